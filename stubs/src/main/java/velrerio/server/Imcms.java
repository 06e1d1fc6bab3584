/* Stand-in for the CMS (the host program, not on any registry); see README. */
package velrerio.server;

import com.velrerio.imcms.api.DocumentService;
import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.RunScript;

import javax.sql.DataSource;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.Properties;

/**
 * The CMS's start: reads WEB-INF/conf/server.properties under the web application's root, opens
 * the database, runs the schema and seed scripts and loads the seed documents.
 */
public class Imcms {

    private static File path;
    private static DataSource apiDataSource;
    private static Properties serverProperties;

    public static synchronized void start(File webappRoot) {
        try {
            path = webappRoot;
            serverProperties = velrerio.util.Prefs.getProperties("server.properties");
            JdbcDataSource dataSource = new JdbcDataSource();
            dataSource.setURL(serverProperties.getProperty("JdbcUrl"));
            apiDataSource = dataSource;
            Connection connection = dataSource.getConnection();
            try {
                for (String script : serverProperties.getProperty("SqlScripts", "").trim().split("\\s+")) {
                    if (script.length() > 0) {
                        RunScript.execute(connection, new InputStreamReader(open(script), "UTF-8"));
                    }
                }
            } finally {
                connection.close();
            }
            String documents = serverProperties.getProperty("Documents");
            if (documents != null) {
                DocumentService.load(new File(path, documents));
            }
        } catch (Exception e) {
            throw new RuntimeException("The CMS could not start", e);
        }
    }

    /** A file under the web application's root, or else a resource on the class path. */
    private static InputStream open(String name) throws IOException {
        File file = new File(path, name);
        if (file.exists()) {
            return new FileInputStream(file);
        }
        InputStream in = Imcms.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("No such script: " + name);
        }
        return in;
    }

    public static File getPath() {
        return path;
    }

    public static DataSource getApiDataSource() {
        return apiDataSource;
    }

    public static String getServerProperty(String name) {
        return serverProperties.getProperty(name);
    }
}
