/*
 * Base class for output writers, acting as an event listener whose handlers do nothing by default
 * except track state. init resolves the target file and creates its parent directories. Header and
 * footer events toggle flags that subclasses can read while text arrives, and end of document or
 * shutdown marks the writer finished. Subclasses override the handlers they need and set the
 * filename before init.
 */
package com.velrerio.imcms.addon.DocumentConverter;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The ContentWriter is the basic abstract class of all application writer. Contains basic functionality like
 * preparing the output file and tracking of header and footer processing.
 */
public abstract class ContentWriter implements EventListener {
    private static final Log log = LogFactory.getLog(ContentWriter.class);

    private String filename;
    /**
     * Null until init; after that it points at the target even if the target does not exist yet.
     */
    protected File file;
    private boolean isInitialized = false;
    /**
     * Reset to false by init, set to true by onEndDocument or shutdown, and read through
     * isFinished.
     */
    private boolean finished = false;
    private PipeLine pipeLine;

    /**
     * True between onStartHeader and onEndHeader; an override of either handler keeps this only if
     * it calls super.
     */
    protected boolean headerProcessing = false;
    protected boolean footerProcessing = false;

    public PipeLine getPipeLine() {
        return pipeLine;
    }

    public void setPipeLine(PipeLine pipeLine) {
        this.pipeLine = pipeLine;
    }

    /**
     * Initiates object. Is called before any other method.
     *
     * @throws Exception if operation encounters some problem.
     */
    public void init() throws Exception {
        finished = false;
        // Passing false skips the existence check. A relative name such as "out/a.odt" becomes
        // user.dir plus the separator plus that name, and forceMkdir then creates "out" and any
        // missing parents, throwing if it cannot.
        file = ConverterUtils.getFile(filename, false);
        FileUtils.forceMkdir(file.getParentFile());
        isInitialized = true;
    }

    /**
     * Shuts down object.
     *
     * @throws Exception if operation encounters some problem.
     */
    public void shutdown() throws Exception {
        finished = true;
        isInitialized = false;
    }

    protected void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isFinished() {
        return finished;
    }

//***********************************************************************************************************************
//                                                  EVENT PROCESSORS
//***********************************************************************************************************************

    public void onStartDocument() throws Exception {
    }

    public void onEndDocument() throws Exception {
        finished = true;
    }

    public void onDocumentProperties(DocumentMetadata properties) throws Exception {

    }

    public void onStartHeader() throws Exception {
        headerProcessing = true;
    }

    public void onEndHeader() throws Exception {
        headerProcessing = false;
    }

    public void onStartBlock(String id, TextMetrics metrics, String headlineText) throws Exception {
    }

    public void onEndBlock() throws Exception {
    }

    public void onStartText(String id, TextMetrics metrics) throws Exception {
    }

    public void onEndText() throws Exception {
    }

    public void onStartParagraph(String id, TextMetrics metrics) throws Exception {
    }

    public void onEndParagraph() throws Exception {
    }

    public void onText(TextMetrics metrics, String text, boolean applyMetrics) throws Exception {
    }

    public void onStartFooter() throws Exception {
        footerProcessing = true;
    }

    public void onEndFooter() throws Exception {
        footerProcessing = false;
    }

}
