/*
 * Static helpers shared by the chat addon's request handling and data access. They cover no-cache
 * headers, JSON output with optional gzip, the per-session SessionDto, role checks against the
 * role id sets from Config, quiet JDBC connection cleanup, CSV and placeholder strings, client IP
 * lookup and time arithmetic. The role checks and the IP lookup read Config through the Facade
 * singleton, so it must be initialized before they are called.
 */
package com.velrerio.imcms.addon.chat.util;

import com.velrerio.imcms.addon.chat.Constants;
import com.velrerio.imcms.addon.chat.dto.SessionDto;
import com.velrerio.imcms.addon.chat.service.Facade;
import com.velrerio.imcms.api.ContentManagementSystem;
import com.velrerio.imcms.api.Role;
import com.velrerio.imcms.api.User;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;

/**
 * Miscellaneous functions used at chat addon.
 */
public class Utils {

    /**
     * Prefixed with the class name so it cannot clash with other session attributes, giving
     * "com.velrerio.imcms.addon.chat.util.Utils.sessionDto".
     */
    public static final String SESSION_DTO_KEY = makeKey("sessionDto", Utils.class);

    private Utils() {
    }

    public static void addNoCacheHeaders(HttpServletResponse response) {
        // Together these headers tell browsers and proxies not to reuse a cached copy of the
        // response.
        response.setHeader("Cache-Control", "no-cache, must-revalidate, max_age=0, no-store");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "0");
    }

    public static SessionDto getSessionDto(HttpServletRequest request) {
        return getSessionDto(request.getSession(), ContentManagementSystem.fromRequest(request));
    }

    /**
     * Reuses the stored SessionDto only while it belongs to the current user. If the session holds
     * none, or its user id differs from the current user's, a new one replaces it.
     */
    public static SessionDto getSessionDto(HttpSession session, ContentManagementSystem cms) {
        SessionDto sessionDto = (SessionDto) session.getAttribute(SESSION_DTO_KEY);

        if (sessionDto == null || sessionDto.getUserId() != cms.getCurrentUser().getId()) {
            sessionDto = new SessionDto(cms.getCurrentUser().getId());
            session.setAttribute(SESSION_DTO_KEY, sessionDto);
        }

        return sessionDto;
    }

    /**
     * Super admins always pass. Anyone else needs at least one role id listed in
     * chat.access.roleIds, so an empty set admits only super admins.
     */
    public static boolean canAccessChat(User user) {
        if (user.isSuperAdmin()) {
            return true;
        }

        Set<Integer> accessRoleIds = Facade.getInstance().getConfig().getChatAccessRoleIds();
        for (Role role : user.getRoles()) {
            if (accessRoleIds.contains(role.getId())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isChatPublic() {
        // The chat counts as public when this role id is in chat.access.roleIds.
        final int PUBLIC_ROLE_ID = 2;

        Set<Integer> accessRoleIds = Facade.getInstance().getConfig().getChatAccessRoleIds();
        return accessRoleIds.contains(PUBLIC_ROLE_ID);
    }

    /**
     * Same rule as canAccessChat, but checked against chat.admin.roleIds.
     */
    public static boolean isChatAdmin(User user) {

        if(user.isSuperAdmin()) {
            return true;
        }

        Set<Integer> adminRoleIds = Facade.getInstance().getConfig().getChatAdminRoleIds();
        for (Role role : user.getRoles()) {
            if (adminRoleIds.contains(role.getId())) {
                return true;
            }
        }

        return false;
    }

    public static void writeJSON(JSONObject json, HttpServletRequest request, HttpServletResponse response) throws IOException {

        boolean gzip = false;
        String acceptEncoding = request.getHeader("Accept-Encoding");

        // Any Accept-Encoding value that contains gzip, in any case, turns on compression.
        if (acceptEncoding != null && acceptEncoding.toLowerCase().contains("gzip")) {
            response.setHeader("Content-Encoding", "gzip");
            gzip = true;
        }

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");

        byte[] data = json.toJSONString().getBytes("UTF-8");

        // Content-Length is known only for the uncompressed bytes, so it is left unset when
        // gzipping.
        if (!gzip) {
            response.setContentLength(data.length);
        }

        OutputStream output = null;

        try {
            output = response.getOutputStream();

            if (gzip) {
                output = new GZIPOutputStream(output);
            }

            IOUtils.write(data, output);
            output.flush();

        } finally {
            // Closing finishes the gzip stream and writes its trailer, which flush alone does not
            // do.
            IOUtils.closeQuietly(output);
        }
    }

    /**
     * Each quiet helper ignores a null connection and swallows SQLException, so it can run in a
     * finally block without replacing the original error.
     */
    public static void rollbackQuietly(Connection conn) {
        try {
            if (conn != null) {
                conn.rollback();
            }
        } catch (SQLException ignored) {
        }
    }

    public static void enableAutoCommitQuietly(Connection conn) {
        try {
            if (conn != null) {
                conn.setAutoCommit(true);
            }
        } catch (SQLException ignored) {
        }
    }

    public static void disableReadOnlyQuietly(Connection conn) {
        try {
            if (conn != null) {
                conn.setReadOnly(false);
            }
        } catch (SQLException ignored) {
        }
    }

    /**
     * Prefixes the key with the full class name, as in SESSION_DTO_KEY above.
     */
    public static String makeKey(String key, Class<?> klass) {
        return klass.getName() + "." + key;
    }

    /**
     * Wraps the field in double quotes and doubles each quote inside it, so say "hi" becomes "say
     * ""hi"""; null gives an empty quoted field.
     */
    public static String escapeCsv(CharSequence field) {

        if (field == null) {
            return "\"\"";
        }

        StringBuilder builder = new StringBuilder();
        builder.append('\"');

        int len = field.length();
        for (int i = 0; i < len; i++) {
            char c = field.charAt(i);
            if (c == '\"') {
                builder.append('\"');
            }
            builder.append(c);
        }

        builder.append('\"');
        return builder.toString();
    }

    /**
     * Builds a comma-separated list of ? markers: 3 gives ?,?,?, and the capacity 2*3-1 = 5 fits
     * it exactly. Zero or a negative count gives an empty string.
     */
    public static String repeatPlaceholder(int count) {
        if (count <= 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder(count * 2 - 1);
        for (int i = 0; i < count; i++) {
            builder.append('?');
            if (i < count - 1) {
                builder.append(',');
            }
        }

        return builder.toString();
    }

    /**
     * When X-Forwarded-For is disabled in Config, the socket address is used. Otherwise the last
     * comma-separated entry is taken and trimmed, so "a, b, c" gives "c". A missing or blank
     * header, or a last entry longer than 15 characters, falls back to getRemoteAddr.
     */
    public static String getRemoteIpAddress(HttpServletRequest request) {

        if (!Facade.getInstance().getConfig().isUseXForwardedFor()) {
            return request.getRemoteAddr();
        }

        String forwardedHeader = StringUtils.trimToNull(request.getHeader("X-Forwarded-For"));
        if (forwardedHeader != null) {
            String[] ipAddresses = StringUtils.split(forwardedHeader, ',');
            if (ipAddresses.length != 0) {

                String ipAddress = StringUtils.trimToNull(ipAddresses[ipAddresses.length - 1]);
                if (ipAddress != null && ipAddress.length() <= 15) { // max chars: 000.000.000.000
                    return ipAddress;
                }
            }
        }

        return request.getRemoteAddr();
    }

    /**
     * Whole seconds between two millisecond times, truncated by integer division; when upperMs is
     * before lowerMs the result is 0.
     */
    public static long getDiffSeconds(long lowerMs, long upperMs) {
        long millis = upperMs - lowerMs;
        return Math.max(millis / Constants.MILLISECONDS_PER_SECOND, 0);
    }

    public static Timestamp getCurrentTimestamp() {
        return new Timestamp(new Date().getTime());
    }
}
