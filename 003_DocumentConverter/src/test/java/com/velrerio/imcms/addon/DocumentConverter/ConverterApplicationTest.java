package com.velrerio.imcms.addon.DocumentConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConverterApplicationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String resource( String name ) {
        return new File( "src/test/resources/" + name ).getAbsolutePath();
    }

    static String read( File file ) throws Exception {
        return FileUtils.readFileToString( file, "UTF-8" );
    }

    /** Runs the program and returns what it printed to standard output and error. */
    static String run( String... args ) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut( new PrintStream( buf, true ) );
        System.setErr( new PrintStream( buf, true ) );
        try {
            ConverterApplication.main( args );
        } finally {
            System.setOut( out );
            System.setErr( err );
        }
        return buf.toString();
    }

    @Test
    public void helpWithoutArgumentsOrWithoutInputAndOutput() {
        assertTrue( run().contains( "usage:" ) );
        assertTrue( run( "-h" ).contains( "-i,--input <type=filename>" ) );
        assertTrue( run( "-i", "x=" + resource( "in.xml" ) ).contains( "usage:" ) );
    }

    @Test
    public void errorsWriteNothing() {
        File out = new File( tmp.getRoot(), "out.xml" );
        String in = resource( "in.xml" );
        assertTrue( run( "-i", "q=" + in, "-o", "x=" + out ).contains( "Unknown type \"q\"" ) );
        assertTrue( run( "-i", "x=" + in + ",x=" + in, "-o", "x=" + out ).contains( "more than one input" ) );
        assertTrue( run( "-i", "x=" + tmp.getRoot() + "/none.xml", "-o", "x=" + out ).contains( "Could not find file" ) );
        assertFalse( run( "-i", "x=" + in, "-o", "q=" + out ).contains( "usage:" ) );
        assertFalse( out.exists() );
    }

    @Test
    public void xmlToXmlGivesTheSameDocument() throws Exception {
        File out = new File( tmp.getRoot(), "out.xml" );
        run( "-i", "x=" + resource( "in.xml" ), "-o", "x=" + out );
        assertEquals( read( new File( resource( "in.xml" ) ) ).replaceAll( ">\\s+<", "><" ).trim(),
                read( out ).replaceAll( ">\\s+<", "><" ).trim() );
    }

    @Test
    public void wordHeadingsBecomeBlocks() throws Exception {
        for ( String styles : new String[] { "r=Heading.*", "l=Heading 1,Heading 2" } ) {
            File out = new File( tmp.getRoot(), "word.xml" );
            run( "-i", "w=" + resource( "word.doc" ), "-o", "x=" + out, "-b", styles );
            String xml = read( out ).replaceAll( ">\\s+<", "><" );
            assertTrue( xml, xml.contains( "<created><name>Anna</name><datetime>2009-01-02 13:20:30</datetime>" ) );
            assertTrue( xml, xml.contains( "<title>Word title</title><keywords>k1</keywords>" ) );
            assertTrue( xml, xml.contains( "<content><text><p>Intro</p></text><block format=\"Heading 1\"><headline><p>Chapter</p></headline>" ) );
            assertTrue( xml, xml.contains( "<p>Plain <strong>bold</strong><italic>it</italic><underline>un</underline></p>" ) );
            assertTrue( xml, xml.contains( "<l format=\"UL\"><li>one</li><li>two</li></l></text></block><block format=\"Heading 2\">" ) );
        }
    }

    /** lists.doc has the random list ids and the level formats (1., a., i., ...) that Word gives its lists. */
    @Test
    public void wordListsAreFoundByTheirListIds() throws Exception {
        File out = new File( tmp.getRoot(), "lists.xml" );
        run( "-i", "w=" + resource( "lists.doc" ), "-o", "x=" + out );
        String xml = read( out ).replaceAll( ">\\s+<", "><" );
        assertTrue( xml, xml.contains( "<p>Intro</p><l format=\"OL\"><li>first</li><li>second</li></l><l format=\"UL\"><li>one</li><li>two</li></l><p>After</p>" ) );
    }

    @Test
    public void xmlKeepsNoonTimesAndAllStylesAndText() throws Exception {
        File in = new File( tmp.getRoot(), "in.xml" ), out = new File( tmp.getRoot(), "out.xml" );
        FileUtils.writeStringToFile( in, "<imcms><document><metadata><created><name>A</name><datetime>2009-01-02 12:30:00</datetime></created></metadata>"
                + "<content><text><p>a <strong>b<italic>c</italic></strong></p><p><strong>d</strong></p></text></content></document></imcms>", "UTF-8" );
        run( "-i", "x=" + in, "-o", "x=" + out );
        String xml = read( out ).replaceAll( ">\\s+<", "><" );
        assertTrue( xml, xml.contains( "<datetime>2009-01-02 12:30:00</datetime>" ) );
        assertTrue( xml, xml.contains( "<text><p>a <strong><italic>bc</italic></strong></p><p><strong>d</strong></p></text>" ) );
    }
}
