/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The CMS as a request sees it. The current user is the one the login page keeps in the session,
 * or else the default user.
 */
public class ContentManagementSystem {

    public static final String SESSION_USER_ID = "velrerio.server.user_id";

    private final User currentUser;

    public ContentManagementSystem(User currentUser) {
        this.currentUser = currentUser;
    }

    public static ContentManagementSystem fromRequest(ServletRequest request) {
        HttpSession session = request instanceof HttpServletRequest ? ((HttpServletRequest) request).getSession(false) : null;
        Object userId = null == session ? null : session.getAttribute(SESSION_USER_ID);
        User user = null == userId ? null : UserService.getUser((Integer) userId);
        return new ContentManagementSystem(null == user ? UserService.getUser(User.DEFAULT_USER_ID) : user);
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public DocumentService getDocumentService() {
        return new DocumentService();
    }

    public UserService getUserService() {
        return new UserService();
    }

    public TemplateService getTemplateService() {
        return new TemplateService();
    }

    public MailService getMailService() {
        return new MailService();
    }

    public DatabaseService getDatabaseService() {
        return new DatabaseService();
    }
}
