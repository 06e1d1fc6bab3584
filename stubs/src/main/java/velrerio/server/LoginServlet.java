/* Stand-in for the CMS (the host program, not on any registry): its login page; see README. */
package velrerio.server;

import com.velrerio.imcms.api.ContentManagementSystem;
import com.velrerio.imcms.api.User;
import com.velrerio.imcms.api.UserService;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;

/** Checks name and password against the users table and keeps the user in the session. */
public class LoginServlet extends HttpServlet {

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        form(request, response, "");
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        User user = UserService.login(request.getParameter("name"), request.getParameter("password"));
        if (user == null) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            form(request, response, "<p>Wrong name or password.</p>");
        } else {
            request.getSession().setAttribute(ContentManagementSystem.SESSION_USER_ID, user.getId());
            response.sendRedirect(StringUtils.defaultIfEmpty(request.getParameter("next"), request.getContextPath() + "/"));
        }
    }

    private void form(HttpServletRequest request, HttpServletResponse response, String message) throws IOException {
        Object next = request.getAttribute("javax.servlet.forward.request_uri");
        response.setContentType("text/html; charset=UTF-8");
        response.getWriter().write("<html><body><h1>Log in</h1>" + message
                + "<form method=\"post\" action=\"" + request.getContextPath() + "/login/\">"
                + "<input type=\"hidden\" name=\"next\" value=\"" + StringEscapeUtils.escapeHtml(StringUtils.defaultString(next == null ? request.getParameter("next") : (String) next)) + "\"/>"
                + "Name <input name=\"name\"/> Password <input type=\"password\" name=\"password\"/>"
                + "<input type=\"submit\" value=\"Log in\"/></form></body></html>");
    }
}
