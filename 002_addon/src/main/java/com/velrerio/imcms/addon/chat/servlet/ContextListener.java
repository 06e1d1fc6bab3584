/*
 * Ties the chat's background work to the web application lifecycle. On startup it schedules two
 * repeating tasks on a two-thread pool, one for inactive members and one for cleaning old
 * messages, each starting at once. It also starts the facade's log service. On shutdown it stops
 * the pool and the log service. contextDestroyed depends on contextInitialized having created the
 * pool first.
 */
package com.velrerio.imcms.addon.chat.servlet;

import com.velrerio.imcms.addon.chat.Constants;
import com.velrerio.imcms.addon.chat.service.Facade;
import com.velrerio.imcms.addon.chat.util.CleanMessagesRunnable;
import com.velrerio.imcms.addon.chat.util.InactiveMemberRunnable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Context listener for the chat addon.
 */
public class ContextListener implements ServletContextListener {

    /**
     * This is created in contextInitialized and cleared in contextDestroyed.
     */
    private ScheduledExecutorService pool;

    public void contextInitialized(ServletContextEvent event) {
        // Two threads match the two tasks, so each task can run while the other is busy.
        pool = Executors.newScheduledThreadPool(2);

        // Start chat services
        // Service for handling inactive members
        pool.scheduleAtFixedRate(new InactiveMemberRunnable(), 0, Constants.UPDATE_INACTIVE_MEMBERS_RUN_INTERVAL_SECONDS, TimeUnit.SECONDS);

        // Service for cleaning old messages
        pool.scheduleAtFixedRate(new CleanMessagesRunnable(), 0, Constants.CLEAN_OLD_MESSAGES_AND_MEMBERS_RUN_INTERVAL_SECONDS, TimeUnit.SECONDS);

        // start log service
        Facade.getInstance().getLogService().start();
    }

    public void contextDestroyed(ServletContextEvent event) {
        // shutdownNow interrupts running tasks and cancels all later scheduled runs.
        pool.shutdownNow();
        pool = null;

        Facade.getInstance().getLogService().stop();
    }

}
