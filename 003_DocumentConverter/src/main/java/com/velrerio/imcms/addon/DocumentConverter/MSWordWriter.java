/*
 * Fixes the save format to the FMT_MSWORD_97 filter name. OOWWriter passes that name to
 * TextDocument.saveAs when the document ends.
 */
package com.velrerio.imcms.addon.DocumentConverter;

import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MSWordWriter extends OOWWriter {
    private static final Log log = LogFactory.getLog( MSWordWriter.class );
    public static final String FMT_MSWORD_97 = "MS Word 97";

    protected MSWordWriter() {

    }

    public MSWordWriter( String filename, OpenOfficeConnection connection ) {
        super( filename, connection);
        setSaveFormat( FMT_MSWORD_97 );
    }
}
