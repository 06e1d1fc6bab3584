/* Stand-in for the CMS (the host program, not on any registry); see README. */
package velrerio.util;

import velrerio.server.Imcms;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Settings files of the web application: WEB-INF/conf/&lt;name&gt; under the CMS's path. */
public class Prefs {

    public static Properties getProperties(String name) throws IOException {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(new File(Imcms.getPath(), "WEB-INF/conf/" + name));
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return properties;
    }
}
