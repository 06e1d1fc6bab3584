/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

import javax.servlet.ServletRequest;

/** The text document a request shows: the one its meta_id parameter names. */
public class TextDocumentViewing {

    private final TextDocument textDocument;

    private TextDocumentViewing(TextDocument textDocument) {
        this.textDocument = textDocument;
    }

    public static TextDocumentViewing fromRequest(ServletRequest request) {
        return new TextDocumentViewing(new DocumentService().getTextDocument(Integer.parseInt(request.getParameter("meta_id"))));
    }

    public TextDocument getTextDocument() {
        return textDocument;
    }
}
