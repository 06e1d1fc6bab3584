package com.velrerio.imcms.addon.DocumentConverter.example;

import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.velrerio.imcms.addon.DocumentConverter.ConvertInfo;
import com.velrerio.imcms.addon.DocumentConverter.Converter;
import com.velrerio.imcms.addon.DocumentConverter.ConverterUtils;
import com.velrerio.imcms.addon.DocumentConverter.MultiDocsWriter;
import com.velrerio.imcms.addon.DocumentConverter.PipeLine;

import java.util.Arrays;

/**
 * Example for the README: converts one XML document to ODT and PDF with {@link Converter}, then
 * joins two XML documents into one ODT file with {@link MultiDocsWriter}.
 * Arguments: first.xml second.xml outputDirectory; -Doo.connection=socket=host,port (default
 * socket=127.0.0.1,8100) points at the LibreOffice host.
 */
public class ConverterExample {

    public static void main( String[] args ) throws Exception {
        OpenOfficeConnection conn = ConverterUtils.createConnection(
                System.getProperty( "oo.connection", "socket=127.0.0.1,8100" ) );

        Converter converter = new Converter( conn );
        converter.convert( new ConvertInfo( args[0], ConverterUtils.MODE_XML ),
                Arrays.asList( new ConvertInfo( args[2] + "/first.odt", ConverterUtils.MODE_OOWRITER ),
                        new ConvertInfo( args[2] + "/first.pdf", ConverterUtils.MODE_PDF ) ) );

        MultiDocsWriter joined = new MultiDocsWriter( 2, args[2] + "/joined.odt", conn, "writer8" );
        conn.connect();
        for ( int i = 0; i < 2; i++ ) {
            PipeLine pipeLine = new PipeLine();
            pipeLine.setReader( ConverterUtils.createContentReader( new ConvertInfo( args[i], ConverterUtils.MODE_XML ), conn ) );
            pipeLine.addWriter( joined );
            pipeLine.init();
            pipeLine.execute();
            pipeLine.shutdown();
        }
        conn.disconnect();
    }
}
