/*
 * Declares lookups that use an HTTP request to find the current client as a user, a text document
 * or a category, plus that document's title and description.
 */
package com.velrerio.imcms.addon.imsurvey.services;

import com.velrerio.imcms.api.Category;
import com.velrerio.imcms.api.TextDocument;
import com.velrerio.imcms.api.User;

import javax.servlet.http.HttpServletRequest;

public interface ClientDetailsService {

    User getClient(HttpServletRequest request);

    TextDocument getClientDoc(HttpServletRequest request);

    Category getCategory(HttpServletRequest request);

    String getClientTitle(HttpServletRequest request);

    String getClientDescription(HttpServletRequest request);
}
