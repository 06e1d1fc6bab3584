package com.velrerio.imcms.addon.chat.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the chat's handlers: GET and POST are handled alike.
 */
public abstract class RequestHandler extends HttpServlet {

    private static final long serialVersionUID = -2016870440365392178L;

    protected abstract void handleRequest(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        handleRequest(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        handleRequest(request, response);
    }
}
