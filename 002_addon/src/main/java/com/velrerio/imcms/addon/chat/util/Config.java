/*
 * Loads chat.properties once, in the constructor, into typed fields that the rest of the addon
 * reads through getters. Role lists become integer sets. Numeric and boolean settings fall back to
 * 0 or false when absent or unparsable. The log directory is the only required setting. Any
 * failure while reading, including a missing log directory, surfaces as a RuntimeException from
 * the constructor, so a Config either holds every value or is never created.
 */
package com.velrerio.imcms.addon.chat.util;

import velrerio.server.Imcms;
import velrerio.util.Prefs;

import java.io.File;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple Chat component chat.properties config file counterpart.
 */
public class Config {

    private static final Log log = LogFactory.getLog(Config.class);
    private Set<Integer> chatAccessRoleIds = new HashSet<Integer>();
    private Set<Integer> chatAdminRoleIds = new HashSet<Integer>();
    private int showLastComments;
    private int kickSeconds;
    private boolean blockUsingIpAddress;
    private boolean useXForwardedFor;
    private long maxLogSize;
    private int maxMessageLength;
    private File logDirectory;

    public Config() {
        try {
            Properties props = Prefs.getProperties("chat.properties");

            // read roles
            convertIds("chat.access.roleIds", chatAccessRoleIds, props);
            convertIds("chat.admin.roleIds", chatAdminRoleIds, props);

            // lets imagine some whitespaces...
            String showLastCommentsProp = StringUtils.trimToNull(props.getProperty("chat.showLastComments"));
            // Stays at the field default of 0 when absent or blank; NumberUtils.toInt also yields
            // 0 for non-numeric text.
            if (showLastCommentsProp != null) {
                showLastComments = NumberUtils.toInt(showLastCommentsProp);
            }

            String kickSecondsProp = StringUtils.trimToNull(props.getProperty("chat.kick.seconds"));
            if (kickSecondsProp != null) {
                kickSeconds = NumberUtils.toInt(kickSecondsProp);
            }

            String blockUsingIpAddressProp = StringUtils.trimToNull(props.getProperty("chat.block.usingIpAddress"));
            // BooleanUtils.toBoolean is false for null and true only for words such as "true",
            // "on" or "yes", in any case.
            blockUsingIpAddress = BooleanUtils.toBoolean(blockUsingIpAddressProp);

            String useXForwardedForProp = StringUtils.trimToNull(props.getProperty("chat.use.xForwardedFor"));
            useXForwardedFor = BooleanUtils.toBoolean(useXForwardedForProp);

            String maxLogSizeProp = StringUtils.trimToNull(props.getProperty("chat.max.logSize"));
            // No null check is needed here: toLong(null) and toInt(null) return 0, so an absent
            // limit becomes 0.
            maxLogSize = NumberUtils.toLong(maxLogSizeProp);

            String maxMessageLengthProp = StringUtils.trimToNull(props.getProperty("chat.max.messageLength"));
            maxMessageLength = NumberUtils.toInt(maxMessageLengthProp);

            String logDirectoryProp = StringUtils.trimToNull(props.getProperty("chat.logDirectory.path"));
            if (logDirectoryProp == null) {
                throw new RuntimeException("Invalid chat.logDirectory.path property");
            }

            logDirectory = new File(logDirectoryProp);
            // Relative paths are resolved against Imcms.getPath().
            if (!logDirectory.isAbsolute()) {
                logDirectory = new File(Imcms.getPath(), logDirectoryProp);
            }

        } catch (Exception ex) {
            // Also wraps the RuntimeException thrown above, so callers see a single unchecked
            // failure.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds each comma-separated integer to ids; an absent or blank property leaves the set
     * unchanged. Parts are not trimmed, so "1, 2,x" adds 1, while " 2" and "x" fail parseInt and
     * are logged and skipped. StringUtils.split drops the empty part in "1,,2".
     */
    private static void convertIds(String key, Set<Integer> ids, Properties props) {

        String property = StringUtils.trimToNull(props.getProperty(key));
        if (property == null) {
            return;
        }

        String[] parts = StringUtils.split(property, ',');
        for (String part : parts) {

            try {
                ids.add(Integer.parseInt(part));
            } catch (Exception ex) {
                log.warn(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Returns the field itself, which canAccessChat and isChatPublic read on every call.
     */
    public Set<Integer> getChatAccessRoleIds() {
        return chatAccessRoleIds;
    }

    public Set<Integer> getChatAdminRoleIds() {
        return chatAdminRoleIds;
    }

    public int getShowLastComments() {
        return showLastComments;
    }

    public int getKickSeconds() {
        return kickSeconds;
    }

    public boolean isBlockUsingIpAddress() {
        return blockUsingIpAddress;
    }

    public boolean isUseXForwardedFor() {
        return useXForwardedFor;
    }

    public long getMaxLogSize() {
        return maxLogSize;
    }

    public int getMaxMessageLength() {
        return maxMessageLength;
    }

    public File getLogDirectory() {
        return logDirectory;
    }
}
