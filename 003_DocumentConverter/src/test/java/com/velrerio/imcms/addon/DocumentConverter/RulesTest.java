package com.velrerio.imcms.addon.DocumentConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.artofsolving.jodconverter.openoffice.connection.PipeOpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.connection.SocketOpenOfficeConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RulesTest {

    @Test
    public void createConnection() {
        assertTrue( ConverterUtils.createConnection( "socket=localhost,8100" ) instanceof SocketOpenOfficeConnection );
        assertTrue( ConverterUtils.createConnection( "pipe:office" ) instanceof PipeOpenOfficeConnection );
        assertNull( ConverterUtils.createConnection( "tcp=localhost,8100" ) );
        for ( String bad : new String[] { "socket", "socket=localhost,", "pipe=" } ) {
            try {
                ConverterUtils.createConnection( bad );
                fail( bad );
            } catch ( IllegalArgumentException expected ) {
            }
        }
    }

    @Test
    public void getFileResolvesRelativeNamesAgainstUserDir() {
        String dir = System.getProperty( "user.dir" );
        assertEquals( new File( dir, "pom.xml" ).getPath(), ConverterUtils.getFile( "pom.xml" ).getPath() );
        assertNull( ConverterUtils.getFile( "none.xml" ) );
        assertEquals( new File( dir, "none.xml" ).getPath(), ConverterUtils.getFile( "none.xml", false ).getPath() );
        assertEquals( "/none.xml", ConverterUtils.getFile( "/none.xml", false ).getPath() );
    }

    @Test
    public void convertThrowsWhenTheConversionFails() {
        Converter converter = new Converter( ConverterUtils.createConnection( "socket=localhost,8100" ) );
        try {
            converter.convert( new ConvertInfo( "none.xml", ConverterUtils.MODE_XML ),
                    Arrays.asList( new ConvertInfo( "none-out.xml", ConverterUtils.MODE_XML ) ) );
            fail();
        } catch ( Exception expected ) {
            assertTrue( expected.getMessage().contains( "Could not find file" ) );
        }
    }

    @Test
    public void regexResolverWithAndWithoutReplacement() {
        StyleNameResolver resolver = RegexStyleNameResolver.createInstance( new String[] { "/Heading (\\d)/H$1/", "Title.*" } );
        assertTrue( resolver.isKnownStyle( "Heading 2" ) );
        assertFalse( resolver.isKnownStyle( "My Heading 2" ) );
        assertEquals( "H2", resolver.replace( "Heading 2" ) );
        assertEquals( "Title page", resolver.replace( "Title page" ) );
        assertEquals( "Body", resolver.replace( "Body" ) );
        assertFalse( RegexStyleNameResolver.createInstance( null ).isKnownStyle( "Heading 2" ) );
    }

    @Test
    public void pipeLineInitsWritersFirstAndShutsThemDownFirst() throws Exception {
        final List<String> calls = new ArrayList<String>();
        ContentWriter writer = new ContentWriter() {
            public void init() { calls.add( "writer init" ); }
            public void shutdown() { calls.add( "writer shutdown" ); }
        };
        ContentReader reader = new ContentReader() {
            public void init() { calls.add( "reader init" ); }
            public void shutdown() { calls.add( "reader shutdown" ); }
        };
        PipeLine pipeLine = new PipeLine();
        pipeLine.setReader( reader );
        pipeLine.addWriter( writer );
        pipeLine.addWriter( writer );
        pipeLine.init();
        pipeLine.shutdown();
        assertEquals( "[writer init, reader init, writer shutdown, reader shutdown]", calls.toString() );
        assertSame( pipeLine.getWriters(), reader.getEventListeners() );
        assertEquals( 1, reader.getEventListeners().size() );
        assertSame( pipeLine, writer.getPipeLine() );
    }

    @Test
    public void pipeLineStyleLookups() {
        PipeLine pipeLine = new PipeLine();
        assertFalse( pipeLine.isKnownBlockStyle( "Heading 1" ) );
        assertEquals( "Heading 1", pipeLine.replaceKnownBlockStyle( "Heading 1" ) );
        pipeLine.setBlockNameResolver( RegexStyleNameResolver.createInstance( new String[] { "/Heading (\\d)/H$1/" } ) );
        pipeLine.setDocTitleNameResolver( RegexStyleNameResolver.createInstance( new String[] { "Title" } ) );
        assertTrue( pipeLine.isKnownBlockStyle( "Heading 1" ) );
        assertEquals( "H1", pipeLine.replaceKnownBlockStyle( "Heading 1" ) );
        assertFalse( pipeLine.isKnownStyle( "Heading 1" ) );
        assertTrue( pipeLine.isKnownStyle( "Title" ) );
    }
}
