/*
 * Serves as the base for chat endpoints that answer with JSON. The servlet-level handleRequest
 * sets no-cache headers and gets the facade singleton and the CMS for the request. It then calls
 * the four-argument handleRequest of the subclass and writes the returned object. Subclasses build
 * and return JSON instead of writing output.
 */
package com.velrerio.imcms.addon.chat.servlet;

import com.velrerio.imcms.addon.chat.service.Facade;
import com.velrerio.imcms.addon.chat.util.Utils;
import com.velrerio.imcms.api.ContentManagementSystem;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

/**
 * Template for JSON request handlers.
 */
public abstract class JsonRequestHandler extends RequestHandler {

    private static final long serialVersionUID = 6545673827551941771L;

    /**
     * Returning null skips the write, leaving the response to whatever the subclass did with it.
     */
    protected abstract JSONObject handleRequest(HttpServletRequest request,
            HttpServletResponse response, ContentManagementSystem cms,
            Facade facade) throws ServletException, IOException;

    @Override
    protected void handleRequest(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {

        // The headers are set before the subclass runs, so they apply whichever way the response
        // gets written.
        Utils.addNoCacheHeaders(response);

        Facade facade = Facade.getInstance();
        ContentManagementSystem cms = ContentManagementSystem.fromRequest(request);
        JSONObject json = handleRequest(request, response, cms, facade);

        if (json != null)
            Utils.writeJSON(json, request, response);
    }

}
