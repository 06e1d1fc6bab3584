/*
 * Loads a document into a TextDocument through the given OpenOffice connection and emits it as
 * reader events. The order is metadata, then header, then footer, then body. The header and footer
 * are each emitted as a single text section of paragraphs. The body uses a block and text state
 * machine driven by the pipeline's resolvers. TextDocument is closed in a finally block even when
 * processing fails. endDocument is only reached after processing succeeds.
 */
package com.velrerio.imcms.addon.DocumentConverter;

import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.velrerio.imcms.addon.DocumentConverter.openoffice.TextDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OOWReader extends ContentReader {
    private static final Log log = LogFactory.getLog( OOWReader.class );

    private OpenOfficeConnection connection;
    private TextDocument textDocument = null;

    protected OOWReader() {
    }

    public OOWReader( String filename, OpenOfficeConnection connection ) {
        setFilename( filename );
        this.connection = connection;
    }

    @Override
    public void init() throws Exception {
        super.init();
    }

    @Override
    public void shutdown() throws Exception {
        super.shutdown();

    }

    @Override
    public void start() throws Exception {
        super.start();

        // A new TextDocument is created on every start, so each run loads the file again.
        textDocument = new TextDocument( connection );
        textDocument.load( getFile() );

        try {
            startDocument();

            DocumentMetadata meta = textDocument.getDocumentMetadata();
            documentProperties( meta );

            processHeader();

            processFooter();

            processContent();
        } finally {
            // The document is closed before endDocument is sent, so listeners receive endDocument
            // only after the source file is released.
            textDocument.close();
        }
        endDocument();
    }

    /**
     * Emits no events at all when the document has no header. Otherwise every header paragraph is
     * wrapped in one startText/endText pair inside startHeader/endHeader.
     */
    private void processHeader() throws Exception {
        if ( textDocument.getTextHeader() == null ) {
            return;
        }

        startHeader();
        PipeLine pipeLine = getPipeLine();

        // The paragraph enumeration holds cursor state inside TextDocument. nextParagraph advances
        // it, and the paragraph getters read the current paragraph.
        textDocument.startParagraphEnumeration( textDocument.getTextHeader() );
        boolean isTextStarted = false;
        while ( textDocument.nextParagraph() ) {
            textDocument.getParagraphText();
            TextMetrics metrics = textDocument.getParagraphStyle();
            String styleName = metrics.getStyleName();
            // Header styles pass through the block-name replacement even though the header never
            // produces block events.
            styleName = pipeLine.replaceKnownBlockStyle( styleName );
            metrics.setStyleName( styleName );

            if( !isTextStarted ) {
                startText( styleName, metrics );
                isTextStarted = true;
            }
            startParagraph( styleName, metrics );
            // Portions must be enumerated after nextParagraph has moved to the paragraph, and each
            // portion carries its own metrics from getPortionStyle.
            textDocument.startPortionEnumeration();
            while ( textDocument.nextPortion() ) {
                String portionText = textDocument.getPortionText();
                TextMetrics pMetrics = textDocument.getPortionStyle();
                text( pMetrics, portionText, true );
            }
            endParagraph();
        }

        endText();
        endHeader();
    }

    /**
     * Mirrors processHeader for the footer, wrapped in startFooter/endFooter.
     */
    private void processFooter() throws Exception {
        if ( textDocument.getTextFooter() == null ) {
            return;
        }

        startFooter();
        PipeLine pipeLine = getPipeLine();

        textDocument.startParagraphEnumeration( textDocument.getTextFooter() );
        boolean isTextStarted = false;
        while ( textDocument.nextParagraph() ) {
            textDocument.getParagraphText();
            TextMetrics metrics = textDocument.getParagraphStyle();
            String styleName = metrics.getStyleName();
            styleName = pipeLine.replaceKnownBlockStyle( styleName );
            metrics.setStyleName( styleName );

            if ( !isTextStarted ) {
                startText( styleName, metrics );
                isTextStarted = true;
            }
            startParagraph( styleName, metrics );
            textDocument.startPortionEnumeration();
            while ( textDocument.nextPortion() ) {
                String portionText = textDocument.getPortionText();
                TextMetrics pMetrics = textDocument.getPortionStyle();
                text( pMetrics, portionText, true );
            }
            endParagraph();
        }

        endText();
        endFooter();
    }

    /**
     * A paragraph with a known block style closes any open text section and block, then starts a
     * new block with the paragraph text as its headline. Any other styled paragraph joins the
     * current text section, opening one if needed. A paragraph with no style closes whatever is
     * open and is dropped.
     */
    private void processContent() throws Exception {
        PipeLine pipeLine = getPipeLine();
        textDocument.startParagraphEnumeration( textDocument.getTextContent() );
        boolean blockStarted = false;
        boolean textStarted = false;

        while ( textDocument.nextParagraph() ) {
            String paraText = textDocument.getParagraphText();
            TextMetrics metrics = textDocument.getParagraphStyle();
            String styleName = metrics.getStyleName();

            // paragraphs without a style
            if ( styleName == null ) {
                // The paragraph's text is discarded. After it, the next paragraph starts outside
                // any block.
                if ( blockStarted ) {
                    if ( textStarted ) {
                        endText();
                        textStarted = false;
                    }
                    endBlock();
                    blockStarted = false;
                } else {
                    if ( textStarted ) {
                        endText();
                        textStarted = false;
                    }
                }
                continue;
            }
            

            boolean isBlockStyle = pipeLine.isKnownBlockStyle( styleName );
            // The document-title resolver is checked separately from the block resolver. A style
            // can be both, and then the block branch wins.
            boolean isDocTitleStyle = pipeLine.isKnownStyle( styleName );
            if ( isBlockStyle ) {
                styleName = pipeLine.replaceKnownBlockStyle( styleName );
                metrics.setStyleName( styleName );

                if ( blockStarted ) {
                    if ( textStarted ) {
                        endText();
                        textStarted = false;
                    }
                    endBlock();
                } else { // blockStarted==false
                    if ( textStarted ) {
                        endText();
                        textStarted = false;
                    }
                }

                startBlock( styleName, metrics, paraText );
                blockStarted = true;

            } else { // we have a paragraph
                if ( !textStarted ) {
                    startText( styleName, metrics );
                    textStarted = true;
                }
                startParagraph( styleName, metrics );
                textDocument.startPortionEnumeration();
                while ( textDocument.nextPortion() ) {
                    String portionText = textDocument.getPortionText();
                    TextMetrics pMetrics = textDocument.getPortionStyle();
                    // Portions of a title-style paragraph are sent with applyMetrics false. Any
                    // other paragraph's portions are sent with true.
                    text( pMetrics, portionText, !isDocTitleStyle );
                }
                endParagraph();
            }
        }

        // Closing the text section before the block keeps the event nesting balanced.
        if ( textStarted ) {
            endText();
        }
        if ( blockStarted ) {
            endBlock();
            blockStarted = false;
        }
    }
}
