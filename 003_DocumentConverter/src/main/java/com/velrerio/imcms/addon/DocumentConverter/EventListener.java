package com.velrerio.imcms.addon.DocumentConverter;

/**
 * Event Listener interface. Contains methods(aka event types) for processing of reading/writing documents.
 *
 * @see com.velrerio.imcms.addon.DocumentConverter.ContentReader
 * @see com.velrerio.imcms.addon.DocumentConverter.ContentWriter
 */
public interface EventListener {

    /**
     * Starts processing a document
     *
     * @throws Exception if operation fails
     */
    void onStartDocument() throws Exception;

    /**
     * Ends processing a document
     *
     * @throws Exception if operation fails
     */
    void onEndDocument() throws Exception;

    /**
     * Sets document properties
     *
     * @throws Exception if operation fails
     */
    void onDocumentProperties(DocumentMetadata properties) throws Exception;

    /**
     * Starts processing a header information
     *
     * @throws Exception if operation fails
     */
    void onStartHeader() throws Exception;

    /**
     * Ends processing header information
     *
     * @throws Exception if operation fails
     */
    void onEndHeader() throws Exception;

    /**
     * Starts processing of the block. By <i>"block"</i> top-level section is determined that is signed by a heading.
     *
     * @throws Exception if operation fails
     */
    void onStartBlock(String blockName, TextMetrics blockMetrics, String headline) throws Exception;

    /**
     * Ends processing of the block
     *
     * @throws Exception if operation fails
     */
    void onEndBlock() throws Exception;

    /**
     * Starts processing a text information between paragraph elements.
     *
     * @throws Exception if operation fails
     */
    void onStartText(String styleName, TextMetrics textMetrics) throws Exception;

    /**
     * Ends processing a text information
     *
     * @throws Exception if operation fails
     */
    void onEndText() throws Exception;

    /**
     * Starts processing of the paragraph
     *
     * @throws Exception if operation fails
     */
    void onStartParagraph(String styleName, TextMetrics paragraphMetrics) throws Exception;

    /**
     * Ends processing of the paragraph
     *
     * @throws Exception if operation fails
     */
    void onEndParagraph() throws Exception;

    /**
     * Processes new text piece according to the metrics. By <i>"text piece"</i> part of the paragraph that has the same
     * style is determined
     *
     * @throws Exception if operation fails
     */
    void onText(TextMetrics textMetrics, String text, boolean controlStyle) throws Exception;

    /**
     * Starts processing of the footer
     *
     * @throws Exception if operation fails
     */
    void onStartFooter() throws Exception;

    /**
     * Ends processing of the footer
     *
     * @throws Exception if operation fails
     */
    void onEndFooter() throws Exception;

}
