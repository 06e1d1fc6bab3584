/*
 * Reads a binary word-processor file with Apache POI's HWPF and replays it as reader events:
 * startDocument, the summary metadata, block, text and paragraph events, then endDocument. start
 * opens the file stream and builds the HWPFDocument and its list tables. It then walks every
 * paragraph of the document range. shutdown drops the document and closes the stream, so the
 * stream stays open from start until shutdown. Paragraphs whose style the pipeline's block
 * resolver knows become blocks. Runs of other paragraphs are grouped into text sections.
 */
package com.velrerio.imcms.addon.DocumentConverter;

import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.ListData;
import org.apache.poi.hwpf.model.ListTables;
import org.apache.poi.hwpf.model.StyleDescription;
import org.apache.poi.hwpf.model.StyleSheet;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.ListEntry;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;

public class MSWordReader extends ContentReader {
    private static final Log log = LogFactory.getLog(MSWordReader.class);

    /**
     * Opened in start and closed only in shutdown.
     */
    private InputStream stream = null;
    private HWPFDocument document = null;
    /**
     * Used only to find the number format of list paragraphs.
     */
    private ListTables listTables = null;

    protected MSWordReader() {
    }

    public MSWordReader( String filename ) {
        setFilename( filename );
    }

    @Override
    public void init() throws Exception {
        super.init();
    }

    @Override
    public void start() throws Exception {
        super.start();
        // The stream is not closed here, because HWPFDocument reads from it and shutdown closes it
        // later.
        stream = new FileInputStream( getFile() );
        document = new HWPFDocument( stream );
        listTables = document.getListTables();

        // Metadata and content events must fall between startDocument and endDocument.
        startDocument();

        // document properties
        SummaryInformation info = document.getSummaryInformation();
        DocumentMetadata props = processProperties( info );
        documentProperties( props );

        // document content
        processContent();
        endDocument();

    }

    @Override
    public void shutdown() throws Exception {
        super.shutdown();
        document = null;
        // IOUtils.closeQuietly ignores a null stream and any close error, so shutdown also runs
        // cleanly when start never opened a file.
        IOUtils.closeQuietly( stream );
        stream = null;
    }

    /**
     * Copies the summary's author, date, title, keywords, subject and comment fields one to one
     * into a new DocumentMetadata.
     */
    private DocumentMetadata processProperties( SummaryInformation info ) {
        DocumentMetadata result = new DocumentMetadata();
        result.setCreationAuthor( info.getAuthor() );
        result.setCreationDate( info.getCreateDateTime() );
        result.setChangedAuthor( info.getLastAuthor() );
        result.setChangedDate( info.getLastSaveDateTime() );

        result.setTitle( info.getTitle() );
        result.setKeywords( info.getKeywords() );
        result.setSubject( info.getSubject() );
        result.setComments( info.getComments() );

        return  result;
    }

    /**
     * Runs a small state machine over the paragraphs. A block paragraph closes any open text
     * section and any open block, then opens a new block. Other paragraphs open a text section if
     * none is open, and each is emitted as startParagraph, text, endParagraph. For example,
     * Heading, Body, Body, Heading, Body gives startBlock, startText, two paragraphs, endText,
     * endBlock, startBlock, startText, one paragraph, endText, endBlock.
     */
    private void processContent() throws Exception {
        Range range = document.getRange();
        int numParagraphs = range.numParagraphs();

        StyleSheet styleSheet = document.getStyleSheet();
        // An empty range emits no content events, but the metadata was already sent.
        if ( numParagraphs > 0 ) {
            boolean blockStarted = false;
            boolean textStarted = false;
            for ( int i = 0; i < numParagraphs; i++ ) {
                Paragraph para = range.getParagraph( i );

                // For text object
                int styleIdx = para.getStyleIndex();
                StyleDescription desc = styleSheet.getStyleDescription (
                        styleIdx );
                String styleName = desc.getName();
                TextMetrics metrics = new TextMetrics();
                metrics.setStyleName( styleName );

                // For bullet list
                if ( para.type() == Paragraph.TYPE_LISTENTRY ) {
                    // The list id is the override index as a string, so entries that share an
                    // override share an id.
                    metrics.setListId( para.getIlfo() + "" );
                    metrics.setNumbering( true );

                    ListEntry le = ( ListEntry ) para;
                    // ilfo indexes the list overrides, whose lsid names the list
                    ListData listData = listTables.getListData( listTables.getOverride( le.getIlfo() ).getLsid() );
                    int numberFormat = listData.getLevel( le.getIlvl() + 1 ).getNumberFormat();
                    // Number format 0 of the paragraph's level marks the list as ordered ("OL").
                    // Any other format makes it unordered ("UL").
                    styleName = numberFormat == 0 ? "OL" : "UL";
                    metrics.setStyleName( styleName );
                }

                // its a block if its style is a known block style
                String paraText = para.text();
                // isBlockStyle is false when there is no pipeline, so getPipeLine() below is only
                // reached when a pipeline exists.
                boolean isBlock = isBlockStyle( desc );

                if ( isBlock ) {
                    styleName = getPipeLine()
                            .replaceKnownBlockStyle( styleName );
                    metrics.setStyleName( styleName );

                    // Both branches close an open text section first, because text must not stay
                    // open across a block boundary.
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

                    // parsing body text (BT) portions and apply formatting
                    int paraCharacterRuns = para.numCharacterRuns();
                    // With several character runs, each run is emitted with its own bold, italic
                    // and underline flags, set on the shared metrics object. Every run sets all
                    // three flags, so no run inherits them from the one before. An underline code
                    // of 0 means not underlined.
                    if ( paraCharacterRuns > 1 ) {
                        for ( int j = 0; j < paraCharacterRuns; j++ ) {
                            CharacterRun chRun = para.getCharacterRun( j );
                            String crText = chRun.text();
                            metrics.setBold( chRun.isBold() );
                            metrics.setItalic( chRun.isItalic() );
                            int undCode = chRun.getUnderlineCode();
                            metrics.setUnderline( undCode != 0 );
                            text( metrics, crText, true );
                        }
                    } else {
                        // A paragraph with a single run sends its whole text, and the metrics keep
                        // their default formatting flags.
                        text( metrics, paraText, true );
                    }

                    endParagraph();
                }

                if ( log.isDebugEnabled() ) {
                    log.debug( paraText );
                }
            }

            // The text section is closed before the block, matching the order in which they were
            // nested.
            if ( textStarted ) {
                endText();
            } 
            if ( blockStarted ) {
                endBlock();
            }
        }
    }

    private boolean isBlockStyle( StyleDescription desc ) {
        String styleName = desc.getName();
        PipeLine pipeLine = getPipeLine();
        return pipeLine != null && pipeLine.isKnownBlockStyle( styleName );
    }
}
