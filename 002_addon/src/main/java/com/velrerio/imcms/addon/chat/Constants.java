package com.velrerio.imcms.addon.chat;

public class Constants
{
    public final static String STATUS_CODE_KEY = "statusCode";
    
    /**
     * Private so the class is never instantiated; it only holds shared values.
     */
    private Constants() {}
    
    // Period fields equivalents in seconds.
    
    public final static int SECONDS_PER_MINUTE = 60;
    /**
     * Multiply second-based values by this where milliseconds are expected. Both 30-minute
     * intervals below work out to 30 * 60 = 1800 seconds.
     */
    public final static int MILLISECONDS_PER_SECOND = 1000;
    
    /**
     * Interval between update inactive members runs in seconds. 
     */
    public final static int UPDATE_INACTIVE_MEMBERS_RUN_INTERVAL_SECONDS = 20;
    
    /**
     * Interval between clean old messages and members runs in seconds. 
     */
    public final static int CLEAN_OLD_MESSAGES_AND_MEMBERS_RUN_INTERVAL_SECONDS = 30 * SECONDS_PER_MINUTE;
    
    /**
     * The message temporary storage limit in seconds. All messages left at storage that are older will not be viewable in chat, 
     * and by this reason, should be cleaned or archived. 
     */
    public final static int OLDEST_KEPT_MESSAGE_SECONDS = 30 * SECONDS_PER_MINUTE;

    /**
     * The member time in seconds elapsed since he was last seen in chat. If at that time it's not logging out from chat,
     * then it should be considered as inactive.  
     */
    public final static int OLDEST_KEPT_ACTIVE_MEMBER_SECONDS = 20;
}
