/*
 * Runnable task that asks the Facade's chat service to remove old messages each time it runs.
 */
package com.velrerio.imcms.addon.chat.util;

import com.velrerio.imcms.addon.chat.service.Facade;

/**
 * Used for cleanup old messages.
 */
public class CleanMessagesRunnable implements Runnable {

    public void run() {
        Facade.getInstance().getChatService().removeOldMessages();
    }
}
