/*
 * Base class for input readers: it resolves and checks the source file, tracks an initialized
 * flag, and fans each structural event out to every listener in the assigned collection. A caller
 * sets the filename through a subclass and assigns the listeners, then calls init to validate the
 * file and start to run the reader. During start a subclass emits events through the dispatch
 * methods in document order. Finally shutdown clears the resolved file and the flag. The pipeline
 * reference is only stored and returned here.
 */
package com.velrerio.imcms.addon.DocumentConverter;

import java.io.File;
import java.util.Collection;

import org.apache.commons.io.FilenameUtils;

/**
 * The ContentReader is basic abstract class of all application readers. Contains basic functionality like
 * checking of the input file and dispatching of events to the assigned listeners.
 */
public abstract class ContentReader implements EventGenerator {
    /**
     * Listeners receive every dispatched event in the collection's iteration order. The collection
     * must be set before any dispatch method runs, because each loop iterates it directly.
     */
    private Collection<EventListener> listeners;
    /**
     * Stored with platform separators. It may stay null, in which case init skips the file check
     * and file remains null.
     */
    private String filename;
    private File file;
    /**
     * Set by init and cleared by shutdown; start refuses to run while it is false, so start after
     * shutdown needs a new init.
     */
    private boolean isInitialized = false;
    private PipeLine pipeLine;

    public ContentReader() {
    }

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
        // ConverterUtils.getFile resolves a name without a drive or root prefix against user.dir
        // and returns null when the file does not exist. A missing file therefore fails the first
        // check, and a directory fails the second.
        if (filename != null) {
            File file = ConverterUtils.getFile(filename);
            if (file == null || !file.exists()) {
                throw new IllegalArgumentException("Could not find file \"" + filename + "\"");
            }
            if (!file.isFile()) {
                throw new IllegalArgumentException("File \"" + filename + "\" is not a file");
            }
            this.file = file;
        }
        isInitialized = true;
    }

    /**
     * Start processing.
     *
     * @throws Exception if operation encounters some problem.
     */
    public void start() throws Exception {
        // Subclasses that call super.start() get this guard before they emit any events.
        if (!isInitialized) {
            throw new RuntimeException("Content reader for \"" + filename + "\" is not initialized");
        }
    }

    /**
     * Shuts down object.
     *
     * @throws Exception if operation encounters some problem.
     */
    public void shutdown() throws Exception {
        file = null;
        isInitialized = false;
    }

    /**
     * Sets event listeners for the reader.
     *
     * @param listeners The event listeners.
     */
    public synchronized void setEventListeners(Collection<EventListener> listeners) {
        this.listeners = listeners;
    }

    /**
     * Returns collection of event listeners.
     *
     * @return The event listeners.
     */
    public Collection<EventListener> getEventListeners() {
        return listeners;
    }

    protected void setFilename(String filename) {
        // For example, on Windows "docs/a.doc" becomes "docs\a.doc"; the name is not resolved to a
        // file until init.
        this.filename = FilenameUtils.separatorsToSystem(filename);
    }

    protected File getFile() {
        return file;
    }

    //------------------- Event generator -------------------
    // Is used to send events to assigned listeners.

    public void startDocument() throws Exception {
        // Each dispatcher calls listeners in iteration order and stops at the first listener that
        // throws, so later listeners miss that event.
        for (EventListener listener : listeners) {
            listener.onStartDocument();
        }
    }

    public void endDocument() throws Exception {
        for (EventListener listener : listeners) {
            listener.onEndDocument();
        }
    }

    public void documentProperties(DocumentMetadata properties) throws Exception {
        for (EventListener listener : listeners) {
            listener.onDocumentProperties(properties);
        }
    }

    public void startHeader() throws Exception {
        for (EventListener listener : listeners) {
            listener.onStartHeader();
        }
    }

    public void endHeader() throws Exception {
        for (EventListener listener : listeners) {
            listener.onEndHeader();
        }
    }

    public void startBlock(String id, TextMetrics metrics, String headlineText) throws Exception {
        for (EventListener listener : listeners) {
            listener.onStartBlock(id, metrics, headlineText);
        }
    }

    public void endBlock() throws Exception {
        for (EventListener listener : listeners) {
            listener.onEndBlock();
        }
    }

    public void startText(String id, TextMetrics metrics) throws Exception {
        for (EventListener listener : listeners) {
            listener.onStartText(id, metrics);
        }
    }

    public void endText() throws Exception {
        for (EventListener listener : listeners) {
            listener.onEndText();
        }
    }

    public void startParagraph(String id, TextMetrics metrics) throws Exception {
        for (EventListener listener : listeners) {
            listener.onStartParagraph(id, metrics);
        }
    }

    public void endParagraph() throws Exception {
        for (EventListener listener : listeners) {
            listener.onEndParagraph();
        }
    }

    /**
     * applyMetrics is passed through unchanged; what it changes is up to each listener.
     */
    public void text(TextMetrics metrics, String text, boolean applyMetrics) throws Exception {
        for (EventListener listener : listeners) {
            listener.onText(metrics, text, applyMetrics);
        }
    }

    public void startFooter() throws Exception {
        for (EventListener listener : listeners) {
            listener.onStartFooter();
        }
    }

    public void endFooter() throws Exception {
        for (EventListener listener : listeners) {
            listener.onEndFooter();
        }
    }
    //-------------------

}
