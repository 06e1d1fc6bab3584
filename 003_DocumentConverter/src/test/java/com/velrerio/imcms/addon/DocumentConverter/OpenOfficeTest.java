package com.velrerio.imcms.addon.DocumentConverter;

import static com.velrerio.imcms.addon.DocumentConverter.ConverterApplicationTest.read;
import static com.velrerio.imcms.addon.DocumentConverter.ConverterApplicationTest.resource;
import static com.velrerio.imcms.addon.DocumentConverter.ConverterApplicationTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.velrerio.imcms.addon.DocumentConverter.example.ConverterExample;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs LibreOffice listening where -Doo.connection points (socket=127.0.0.1,8100 by default, as
 * .ci/run starts it); skipped when nothing answers there.
 */
public class OpenOfficeTest {
    static final String CONN = System.getProperty( "oo.connection", "socket=127.0.0.1,8100" );

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void hostAnswers() {
        OpenOfficeConnection conn = ConverterUtils.createConnection( CONN );
        try {
            conn.connect();
            conn.disconnect();
        } catch ( Exception e ) {
            Assume.assumeNoException( e );
        }
    }

    /** Converts the input to XML with the given options and returns it without indentation. */
    private String toXml( String input, String... options ) throws Exception {
        File xml = tmp.newFile();
        String[] args = { "-c", CONN, "-i", input, "-o", "x=" + xml };
        String[] all = new String[args.length + options.length];
        System.arraycopy( args, 0, all, 0, args.length );
        System.arraycopy( options, 0, all, args.length, options.length );
        run( all );
        return read( xml ).replaceAll( ">\\s+<", "><" );
    }

    @Test
    public void writesOdtDocAndPdfAndReadsOdtBack() throws Exception {
        File odt = new File( tmp.getRoot(), "out.odt" ), doc = new File( tmp.getRoot(), "out.doc" ),
                pdf = new File( tmp.getRoot(), "out.pdf" );
        run( "-c", CONN, "-i", "x=" + resource( "in.xml" ), "-o", "o=" + odt + ",w=" + doc + ",p=" + pdf );
        assertTrue( read( pdf ).startsWith( "%PDF" ) );
        assertTrue( toXml( "w=" + doc ).contains( "<p>Plain <strong>bold</strong>, <italic>it</italic>, <underline>un</underline><br/>next</p>" ) );

        String xml = toXml( "o=" + odt );
        assertTrue( xml, xml.contains( "<created><name>Anna</name><datetime>2009-01-02 13:20:30</datetime>" ) );
        assertTrue( xml, xml.contains( "<title>Title</title><keywords>k1 k2</keywords><subject>Subject</subject>" ) );
        assertTrue( xml, xml.contains( "<p>Plain <strong>bold</strong>, <italic>it</italic>, <underline>un</underline>" ) );
        assertTrue( xml, xml.contains( "<p>one</p><p>two</p><p>After</p>" ) );
    }

    @Test
    public void templateStylesAreSearched() throws Exception {
        File odt = new File( tmp.getRoot(), "t.odt" );
        String[] args = { "-c", CONN, "-i", "x=" + resource( "tpl.xml" ), "-o", "o=" + odt, "-t", resource( "template.ott" ), "-ss" };
        run( args );
        String xml = toXml( "o=" + odt, "-b", "r=Rubrik.*" );
        assertTrue( xml, xml.contains( "<header><text><p format=\"Standard\">Head</p>" ) );
        assertTrue( xml, xml.contains( "<block format=\"Rubrik 1\"><headline><p>Chapter</p></headline><text><p>Body</p>" ) );

        run( args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8], "-sf", "^Nothing ${style}$" );
        assertFalse( toXml( "o=" + odt, "-b", "r=Rubrik.*" ).contains( "Rubrik 1" ) );
    }

    @Test
    public void readmeExampleConvertsAndJoins() throws Exception {
        System.setProperty( "oo.connection", CONN );
        File out = tmp.newFolder( "C# out" );
        ConverterExample.main( new String[] { resource( "in.xml" ), resource( "tpl.xml" ), out.getPath() } );
        assertEquals( "[first.odt, first.pdf, joined.odt]", new TreeSet<String>( Arrays.asList( out.list() ) ).toString() );
        assertTrue( read( new File( out, "first.pdf" ) ).startsWith( "%PDF" ) );
        assertTrue( toXml( "o=" + new File( out, "first.odt" ) ).contains( "<p>After</p>" ) );
        String joined = toXml( "o=" + new File( out, "joined.odt" ) );
        assertTrue( joined, joined.matches( "(?s).*<p>Intro</p>.*<p>After</p>.*<p>Chapter</p><p>Body</p>.*" ) );
    }
}
