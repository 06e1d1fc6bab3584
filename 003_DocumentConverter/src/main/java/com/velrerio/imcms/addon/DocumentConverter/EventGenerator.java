package com.velrerio.imcms.addon.DocumentConverter;

/**
 * Event Generator interface. Contains all possible methods of the registration in the {@link PipeLine}
 * for the generation events for {@link EventListener}
 */
public interface EventGenerator {
    /**
     * Initializes reader
     *
     * @throws Exception if operation fails
     */
    void init() throws Exception;

    /**
     * Starts reading a document
     *
     * @throws Exception if operation fails
     */
    void start() throws Exception;

    /**
     * Shuts down reader
     *
     * @throws Exception if operation fails
     */
    void shutdown() throws Exception;

    /**
     * Throws event that document has been started
     *
     * @throws Exception if operation fails
     */
    void startDocument() throws Exception;

    /**
     * Throws event that document has been finished
     *
     * @throws Exception if operation fails
     */
    void endDocument() throws Exception;

    /**
     * Throws event that document needs to set document properties
     *
     * @throws Exception if operation fails
     */
    void documentProperties(DocumentMetadata properties) throws Exception;

    /**
     * Throws event that header has been started
     *
     * @throws Exception if operation fails
     */
    void startHeader() throws Exception;

    /**
     * Throws event that header has been finished
     *
     * @throws Exception if operation fails
     */
    void endHeader() throws Exception;

    /**
     * Throws event that block has been started
     *
     * @throws Exception if operation fails
     */
    void startBlock(String blockName, TextMetrics blockMetrics, String headline) throws Exception;

    /**
     * Throws event that block has been finished
     *
     * @throws Exception if operation fails
     */
    void endBlock() throws Exception;

    /**
     * Throws event that run has been started
     *
     * @throws Exception if operation fails
     */
    void startText(String styleName, TextMetrics textMetrics) throws Exception;

    /**
     * Throws event that run has been finished
     *
     * @throws Exception if operation fails
     */
    void endText() throws Exception;

    /**
     * Throws event that paragraph has been started
     *
     * @throws Exception if operation fails
     */
    void startParagraph(String styleName, TextMetrics paragraphMetrics) throws Exception;

    /**
     * Throws event that paragraph has been finished
     *
     * @throws Exception if operation fails
     */
    void endParagraph() throws Exception;

    /**
     * Throws event that new text has been detected
     *
     * @throws Exception if operation fails
     */
    void text(TextMetrics textMetrics, String text, boolean controlStyle) throws Exception;

    /**
     * Throws event that footer has been started
     *
     * @throws Exception if operation fails
     */
    void startFooter() throws Exception;

    /**
     * Throws event that footer has been finished
     *
     * @throws Exception if operation fails
     */
    void endFooter() throws Exception;

}
