/*
 * Checks how PageView.fromRequest picks a view. It looks first at a request parameter, then at a
 * request attribute, then at the session. A view is kept only for requests forwarded from
 * /support_chat/ pages or from listed handlers such as GuideJsonHandler, and a kept view is stored
 * in the session.
 */
package com.velrerio.imcms.addon.system;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PageViewTest {

    /**
     * Sets the attribute that a servlet container puts on a forwarded request. fromRequest reads
     * it as the address the view is judged by.
     */
    private static MockHttpServletRequest forwardedFrom(String uri) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setAttribute("javax.servlet.forward.request_uri", uri);
        return request;
    }

    @Test
    public void viewIsKeptOnlyOnSupportChatPagesAndListedHandlers() {
        MockHttpServletRequest request = forwardedFrom("/support_chat/page");
        request.setParameter(PageView.PARAM_VIEW, "AJAX");
        assertEquals(PageView.View.AJAX, PageView.fromRequest(request));
        // The view taken from the parameter is also saved in the session under PARAM_VIEW, so
        // later requests can find it there.
        assertEquals(PageView.View.AJAX, request.getSession().getAttribute(PageView.PARAM_VIEW));

        // Each of these must give EMPTY and leave the session untouched: no address, the root, a
        // page outside /support_chat/, and a servlet under it that is not listed.
        for (String uri : new String[] {null, "/", "/page", "/support_chat/servlet/Other"}) {
            request = forwardedFrom(uri);
            request.setParameter(PageView.PARAM_VIEW, "AJAX");
            assertEquals(uri, PageView.View.EMPTY, PageView.fromRequest(request));
            assertNull(request.getSession().getAttribute(PageView.PARAM_VIEW));
        }
        request = forwardedFrom("/support_chat/servlet/GuideJsonHandler");
        request.setParameter(PageView.PARAM_VIEW, "JSON");
        assertEquals(PageView.View.JSON, PageView.fromRequest(request));
    }

    @Test
    public void viewComesFromParameterThenRequestThenSession() {
        MockHttpServletRequest request = forwardedFrom("/support_chat/page");
        request.setAttribute(PageView.PARAM_VIEW, PageView.View.JSON);
        assertEquals(PageView.View.JSON, PageView.fromRequest(request));

        MockHttpServletRequest next = forwardedFrom("/support_chat/page");
        // The new request shares the first request's session and has neither a parameter nor an
        // attribute, so the JSON it gets proves the view from the attribute was saved.
        next.setSession(request.getSession());
        assertEquals(PageView.View.JSON, PageView.fromRequest(next));

        // An unknown name gives EMPTY instead of falling back to the session's JSON, so any
        // parameter, once present, decides the result.
        next.setParameter(PageView.PARAM_VIEW, "NO_SUCH_VIEW");
        assertEquals(PageView.View.EMPTY, PageView.fromRequest(next));
    }
}
