/*
 * Implements the client lookups by reading a client name string from the HTTP session and passing
 * it to services of the CMS taken from the request. The user service resolves the user, the
 * document service resolves the text document, and the category comes from the client category
 * type. The title and description come from two text fields of that document, or are an empty
 * string when no document is found.
 */
package com.velrerio.imcms.addon.imsurvey.services;

import com.google.inject.Singleton;
import com.velrerio.imcms.addon.imsurvey.Utils;
import com.velrerio.imcms.api.Category;
import com.velrerio.imcms.api.CategoryType;
import com.velrerio.imcms.api.ContentManagementSystem;
import com.velrerio.imcms.api.DocumentService;
import com.velrerio.imcms.api.TextDocument;
import com.velrerio.imcms.api.User;
import com.velrerio.imcms.api.UserService;

import javax.servlet.http.HttpServletRequest;

@Singleton
public class SessionClientDetailsServiceImpl implements ClientDetailsService {

    /**
     * Session key under which the client name is stored; every lookup here reads it, and nothing
     * in this class writes it.
     */
    public static final String SESSION_ATTRIBUTE_NAME = "com.velrerio.imcms.addon.imsurvey.client";

    @Override
    public User getClient(HttpServletRequest request) {
        ContentManagementSystem cms = ContentManagementSystem.fromRequest(request);
        UserService userService = cms.getUserService();
        // getSession() creates a session if none exists, and the cast throws ClassCastException if
        // the attribute is not a String.
        String clientName = (String) request.getSession().getAttribute(SESSION_ATTRIBUTE_NAME);
        return userService.getUser(clientName);
    }

    @Override
    public TextDocument getClientDoc(HttpServletRequest request) {
        ContentManagementSystem cms = ContentManagementSystem.fromRequest(request);
        DocumentService ds = cms.getDocumentService();
        String clientName = (String) request.getSession().getAttribute(SESSION_ATTRIBUTE_NAME);
        // The same name string is passed as the document lookup key, so the session value must
        // also match the client's text document.
        return ds.getTextDocument(clientName);
    }

    @Override
    public Category getCategory(HttpServletRequest request) {
        ContentManagementSystem cms = ContentManagementSystem.fromRequest(request);
        DocumentService ds = cms.getDocumentService();
        CategoryType clientCategoryType = Utils.getClientCategoryType(ds);
        String clientName = (String) request.getSession().getAttribute(SESSION_ATTRIBUTE_NAME);
        return ds.getCategory(clientCategoryType, clientName);
    }

    @Override
    public String getClientTitle(HttpServletRequest request) {
        TextDocument doc = getClientDoc(request);
        if (doc == null) {
            return "";
        }
        return doc.getTextField(95).getHtmlFormattedText();
    }

    @Override
    public String getClientDescription(HttpServletRequest request) {
        TextDocument doc = getClientDoc(request);
        if (doc == null) {
            return "";
        }
        return doc.getTextField(96).getHtmlFormattedText();
    }
}
