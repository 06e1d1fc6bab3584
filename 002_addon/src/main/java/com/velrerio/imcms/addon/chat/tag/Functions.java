package com.velrerio.imcms.addon.chat.tag;

import com.velrerio.imcms.addon.chat.util.Utils;
import com.velrerio.imcms.api.ContentManagementSystem;

import javax.servlet.jsp.PageContext;

/**
 * JSTL function definitions for the chat addon.
 */
public class Functions {

    /**
     * Checks whether the current user can access the chat.
     *
     * @param pageContext  The JSP page context
     */
    public static boolean canAccessChat(PageContext pageContext) {
        // Applies the same rule as the send handler, without the public-chat bypass used on
        // refresh.
        ContentManagementSystem cms = ContentManagementSystem.fromRequest(pageContext.getRequest());
        return Utils.canAccessChat(cms.getCurrentUser());
    }

}
