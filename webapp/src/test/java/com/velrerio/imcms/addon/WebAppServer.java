/*
 * Starts the web application from src/main/webapp in an embedded Jetty server the first time any
 * URL is asked for, and gives tests a small HTTP client that carries one session cookie. Every
 * request goes through url, so the first request of any test starts the server and all later ones,
 * from every test class in the JVM, reuse it. Browser.send does not follow redirects and returns
 * status, Location header and body as a Response, so tests can check a 302 and where it points.
 */
package com.velrerio.imcms.addon;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The web application as jetty:run starts it (src/main/webapp with its web.xml), once for all
 * tests, on a free port of 127.0.0.1; and a browser that keeps its session cookie.
 */
public class WebAppServer {

    private static String base;

    public static synchronized String url(String path) throws Exception {
        if (null == base) {
            Server server = new Server();
            ServerConnector connector = new ServerConnector(server);
            connector.setHost("127.0.0.1");
            server.addConnector(connector);
            WebAppContext context = new WebAppContext("src/main/webapp", "/");
            // The web application's class loader asks the test class path first. That lets the
            // tests reach the same static state as the running application, as ChatTest does
            // through Imcms.getApiDataSource and Facade.getInstance.
            context.setParentLoaderPriority(true);
            context.setConfigurations(new Configuration[] {new WebInfConfiguration(), new WebXmlConfiguration(), new AnnotationConfiguration()});
            // Limits the container class path jars that Jetty scans to the apache-jsp and jstl
            // jars.
            context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$|.*/jstl-[^/]*\\.jar$");
            server.setHandler(context);
            server.start();
            // The connector has no port set, so it binds a free one. getLocalPort is read after
            // start because only then is that port known.
            base = "http://127.0.0.1:" + connector.getLocalPort();
        }
        return base + path;
    }

    /**
     * The outcome of one request: the HTTP status, the Location header or null, and the body
     * decoded as UTF-8.
     */
    public static class Response {
        public int status;
        public String location;
        public String body;
    }

    public static class Browser {

        /**
         * Only the "name=value" part of the last Set-Cookie header received, sent back on every
         * later request. It is null until the server sets one.
         */
        public String cookie;

        public Response get(String path) throws Exception {
            return send("GET", path, null, null);
        }

        /** A form post of name, value, name, value ... */
        public Response post(String path, String... nameValues) throws Exception {
            StringBuilder form = new StringBuilder();
            // Only values are URL-encoded, names are sent as given. post(p, "a", "x y", "b", "1")
            // sends "a=x+y&b=1". An odd number of arguments fails on nameValues[i + 1].
            for (int i = 0; i < nameValues.length; i += 2) {
                form.append(i > 0 ? "&" : "").append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
            }
            return send("POST", path, "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8"));
        }

        /**
         * The login servlet's answer comes back unfollowed. On success it carries a session cookie
         * that send keeps for this browser.
         */
        public Response login(String name, String password) throws Exception {
            return post("/login/", "name", name, "password", password);
        }

        public Response send(String method, String path, String contentType, byte[] body) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url(path)).openConnection();
            // Without this, a 302 would be followed and the test would see neither the redirect
            // nor its Location.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(method);
            if (null != cookie) connection.setRequestProperty("Cookie", cookie);
            if (null != body) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            Response response = new Response();
            response.status = connection.getResponseCode();
            response.location = connection.getHeaderField("Location");
            String setCookie = connection.getHeaderField("Set-Cookie");
            if (null != setCookie) cookie = setCookie.split(";")[0];
            InputStream in = response.status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (null != in) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                in.close();
            }
            response.body = bytes.toString("UTF-8");
            return response;
        }
    }
}
