/* Stand-in for the CMS (the host program, not on any registry); see README. */
package velrerio.server;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import java.io.File;

/** Starts the CMS with the web application's root as its path. */
public class ImcmsListener implements ServletContextListener {

    public void contextInitialized(ServletContextEvent event) {
        Imcms.start(new File(event.getServletContext().getRealPath("/")));
    }

    public void contextDestroyed(ServletContextEvent event) {
    }
}
