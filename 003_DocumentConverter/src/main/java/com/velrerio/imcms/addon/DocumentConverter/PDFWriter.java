package com.velrerio.imcms.addon.DocumentConverter;

import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An OpenOffice writer that exports with the "writer_pdf_Export" filter. Only the public
 * constructor sets that format.
 */
public class PDFWriter extends OOWWriter {
    private static final Log log = LogFactory.getLog( PDFWriter.class );
    public static final String FMT_PDF_EXPORT = "writer_pdf_Export";

    protected PDFWriter() {
        
    }

    public PDFWriter( String filename, OpenOfficeConnection connection ) {
        super( filename, connection );
        setSaveFormat( FMT_PDF_EXPORT );
    }
}
