package com.velrerio.imcms.addon.DocumentConverter;

import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.velrerio.imcms.addon.DocumentConverter.openoffice.TextDocument;

import java.io.File;
import java.util.UUID;

/**
 * This writer opens several temporary odt-documents and sends the data of each processed document to its own odt-document.
 * When the last document has ended, it composes PART_1 + PART_2 + ... + PART_N into the target file.
 */
public class MultiDocsWriter extends ContentWriter {

    private OOWWriter[] writers;
    private int writerIndex = 0;
    private OpenOfficeConnection connection;
    private String outputFormat;

    /**
     * Instantiates new writer for obtaining a document composed of several parts.
     * 
     * @param documentsNumber number of parts to obtain
     * @param filename of target document, all docs will be consolidated in this file
     * @param connection OpenOffice connection used by the part writers and for consolidation
     * @param outputFormat format of the target document
     * @throws Exception if a part writer cannot be initialized
     */
    public MultiDocsWriter(int documentsNumber, String filename, OpenOfficeConnection connection, String outputFormat) throws Exception {
        this.writers = new OOWWriter[documentsNumber];
        String directory = new File(filename).getParent(); // we need directory path for temporary output files
        for (int i = 0; i < writers.length; i++) {
            // A random name in the target's directory keeps the part files from colliding with
            // each other or with existing files there.
            writers[i] = new OOWWriter(directory + "/" + UUID.randomUUID().toString() + ".odt", connection);
            writers[i].init();
        }
        this.connection = connection;
        this.outputFormat = outputFormat;
        this.setFilename(filename);
    }

    public void setPipeLine(PipeLine pipeLine) {
        super.setPipeLine(pipeLine);
        // Every part writer gets the same pipeline, since any of them may become the active one.
        for (int i = 0; i < writers.length; i++) {
            writers[i].setPipeLine(pipeLine);
        }
    }

    /**
     * This and every handler below forward the event to the part for the current document, chosen
     * by writerIndex.
     */
    public void onStartDocument() throws Exception {
        writers[writerIndex].onStartDocument();
    }

    public void onEndDocument() throws Exception {
        writers[writerIndex].onEndDocument();
        // Advancing here sends every later event to the next part, so the caller must deliver
        // exactly documentsNumber start/end document pairs.
        writerIndex++;
        // Consolidation runs once, when the last expected part has ended. Parts are joined in the
        // order their documents arrived: part 0 is loaded as the base and the later parts are
        // appended after it.
        if (writerIndex >= writers.length) { // if writer is last then it's moment to consolidate all docs
            TextDocument td = new TextDocument(connection);
            td.load(writers[0].file);
            for (int i = 1; i < writers.length; i++) {
                td.insertFile(writers[i].file);
            }
            td.saveAs(file, outputFormat);
            td.close();
            // the parts were temporary
            for (int i = 0; i < writers.length; i++) {
                writers[i].shutdown();
                writers[i].file.delete();
            }
        }

    }

    public void onDocumentProperties(DocumentMetadata properties) throws Exception {
        writers[writerIndex].onDocumentProperties(properties);
    }

    public void onStartHeader() throws Exception {
        writers[writerIndex].onStartHeader();
    }

    public void onEndHeader() throws Exception {
        writers[writerIndex].onEndHeader();
    }

    public void onStartBlock(String id, TextMetrics metrics, String headlineText) throws Exception {
        writers[writerIndex].onStartBlock(id, metrics, headlineText);
    }

    public void onEndBlock() throws Exception {
        writers[writerIndex].onEndBlock();
    }

    public void onStartText(String id, TextMetrics metrics) throws Exception {
        writers[writerIndex].onStartText(id, metrics);
    }

    public void onEndText() throws Exception {
        writers[writerIndex].onEndText();
    }

    public void onStartParagraph(String id, TextMetrics metrics) throws Exception {
        writers[writerIndex].onStartParagraph(id, metrics);
    }

    public void onEndParagraph() throws Exception {
        writers[writerIndex].onEndParagraph();
    }

    public void onText(TextMetrics metrics, String text, boolean applyMetrics) throws Exception {
        writers[writerIndex].onText(metrics, text, applyMetrics);
    }

    public void onStartFooter() throws Exception {
        writers[writerIndex].onStartFooter();
    }

    public void onEndFooter() throws Exception {
        writers[writerIndex].onEndFooter();
    }
}
