/*
 * Builds a new document through TextDocument over an OpenOffice connection from the events a
 * reader emits, and saves it in saveFormat. onStartDocument creates the document from the
 * pipeline's template, so it must come before every other event. onEndDocument saves and closes
 * it. The inherited headerProcessing and footerProcessing flags choose whether text and cursors
 * target the header, the footer or the body. Block headlines always go to the body.
 */
package com.velrerio.imcms.addon.DocumentConverter;

import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.velrerio.imcms.addon.DocumentConverter.openoffice.TextDocument;
import com.sun.star.text.XParagraphCursor;
import com.sun.star.text.XText;
import com.sun.star.text.XTextCursor;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OOWWriter extends ContentWriter {
    private static final Log log = LogFactory.getLog( OOWWriter.class );

    private OpenOfficeConnection connection;
    private TextDocument textDocument = null;

    /**
     * Passed to saveAs exactly as stored. Subclasses set it in their constructors.
     */
    private String saveFormat = "";

    protected OOWWriter() {
    }

    public OOWWriter( String filename, OpenOfficeConnection connection  ) {
        setFilename( filename );
        this.connection = connection;
    }

    public OpenOfficeConnection getConnection() {
        return connection;
    }

    @Override
    public void init() throws Exception {
        super.init();
    }

    @Override
    public void shutdown() throws Exception {
        super.shutdown();
    }

    /**
     * When both flags are set, the header wins.
     */
    private XText getCurrentText() {
        return headerProcessing ? textDocument.getTextHeader() 
                        : ( footerProcessing ? textDocument.getTextFooter()
                                        : textDocument.getTextContent() );
    }

    private XTextCursor getCurrentTextCursor() {
        return headerProcessing ? textDocument.getHeaderCursor()
                        : ( footerProcessing ? textDocument.getFooterCursor()
                                        : textDocument.getTextCursor() );
    }

    private XParagraphCursor getCurrentParagraphCursor() {
        return headerProcessing ? textDocument.getHeaderParagraphCursor()
                        : ( footerProcessing ? textDocument.getFooterParagraphCursor()
                                        : textDocument.getParagraphCursor() );
    }

    @Override
    public void onStartDocument() throws Exception {
        textDocument = new TextDocument( connection );
        PipeLine pipeLine = getPipeLine();
        // Without a pipeline or template, create receives null.
        String templ = null;
        if( pipeLine != null ) {
            templ = pipeLine.getTemplate();
        }
        textDocument.create( templ );
    }

    @Override
    public void onEndDocument() throws Exception {
        // The document is closed and released even when saving fails.
        try {
            textDocument.saveAs( file, saveFormat );
        } finally {
            textDocument.close();
            textDocument = null;
        }
    }

    @Override
    public void onDocumentProperties( DocumentMetadata properties ) throws Exception {
        textDocument.setDocumentMetadata( properties );
    }

    @Override
    public void onStartBlock( String id, TextMetrics metrics, String headlineText ) throws Exception {
        // Strips one trailing carriage return, so "Intro\r" becomes "Intro".
        String text = headlineText.replaceAll( "\r$", "" );
        // The headline is inserted first, and the style is applied to the paragraph that now holds
        // it. Creating a new paragraph afterwards makes the text that follows start fresh instead
        // of inheriting the headline style.
        textDocument.insertText( textDocument.getTextContent(), textDocument.getParagraphCursor(),
                          text, null );
        applyParagraphStyle( metrics );
        textDocument.createParagraph( textDocument.getTextCursor(),
                textDocument.getParagraphCursor(), textDocument.getTextContent() );
    }

    /**
     * Blocks leave no closing mark in the output, because onStartBlock already ended the headline
     * paragraph.
     */
    @Override
    public void onEndBlock() throws Exception {
    }

    @Override
    public void onStartParagraph( String id, TextMetrics metrics ) throws Exception {
        applyParagraphStyle( metrics );
    }

    /**
     * Each paragraph end opens a fresh paragraph in the current area, so the next onStartParagraph
     * styles that new paragraph.
     */
    @Override
    public void onEndParagraph() throws Exception {
        textDocument.createParagraph( getCurrentTextCursor(),
                getCurrentParagraphCursor(), getCurrentText() );
    }

    @Override
    public void onText( TextMetrics metrics, String text, boolean applyMetrics ) throws Exception {
        // Only a carriage return at the very end is removed. One inside a portion is kept.
        String textStr = text.replaceAll( "\r$", "" );
        textDocument.insertText( getCurrentText(), getCurrentParagraphCursor(),
                              textStr, metrics );

    }

    public void setSaveFormat( String saveFormat ) {
        this.saveFormat = saveFormat;
    }

    public String getSaveFormat() {
        return saveFormat;
    }

    /**
     * If the style name is missing from the document, search is enabled and the search format
     * matches a style, that style is used instead. With "^${style}.*" and "Heading", a style named
     * "Heading 1" can match. The name is inserted into the regex quoted. The metrics are
     * cloned, so the caller keeps the original name.
     */
    private void applyParagraphStyle( TextMetrics m ) throws Exception {
        String styleName = m.getStyleName();
        Map styles = textDocument.getStyles();
        PipeLine pipeline = getPipeLine();
        // A style search runs only when the name is not blank, the document lacks that style, a
        // pipeline exists and search is enabled.
        if ( StringUtils.isNotBlank( styleName ) && !styles.containsKey( styleName )
                && pipeline != null && pipeline.isSearchEnabled() ) {
            String styleFormat = StringUtils.replace( pipeline.getSearchFormat(),
                    "${style}", Pattern.quote( styleName ) );
            Pattern pat = Pattern.compile( styleFormat );

            // The first key in the style map's iteration order that matches is used. If "Heading
            // 1" and "Heading 10" both match, the map decides which one is chosen.
            Iterator it = styles.keySet().iterator();
            String sName = null;
            boolean matched = false;
            while ( it.hasNext() ) {
                sName = ( String ) it.next();
                if ( pat.matcher( sName ).matches() ) {
                    matched = true;
                    break;
                }
            }
            // Without a match, the original metrics go through with the missing name unchanged.
            if ( matched ) {
                m = m.clone();
                m.setStyleName( sName );
            }
        }

        textDocument.applyParagraphStyle( getCurrentParagraphCursor(), m );
    }

}
