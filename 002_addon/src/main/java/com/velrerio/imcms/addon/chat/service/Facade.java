/*
 * Lazily builds one shared instance that owns the Config and creates ChatService, AdminService and
 * LogService. ChatService and AdminService get the data source from Imcms.getApiDataSource(), and
 * all three services receive this Facade so they can reach one another. getInstance is
 * synchronized, so concurrent first calls still create only one instance.
 */
package com.velrerio.imcms.addon.chat.service;

import com.velrerio.imcms.addon.chat.service.log.LogService;
import com.velrerio.imcms.addon.chat.util.Config;

import velrerio.server.Imcms;

import javax.sql.DataSource;

/**
 * Simple singleton.
 */
public class Facade {

    private Config config = new Config();
    private ChatService chatService;
    private LogService logService;
    private AdminService adminService;

    private Facade() {
        DataSource dataSource = Imcms.getApiDataSource();
        // ChatService's constructor only stores this reference, so logService still being null at
        // this point does not affect it.
        chatService = new ChatService(dataSource, this);
        adminService = new AdminService(dataSource, this);
        logService = new LogService(this);
    }

    private static Facade instance = null;

    public static synchronized Facade getInstance() {
        if (null == instance) {
            instance = new Facade();
        }

        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public ChatService getChatService() {
        return chatService;
    }

    public LogService getLogService() {
        return logService;
    }

    public AdminService getAdminService() {
        return adminService;
    }

}
