/*
 * Maps each user field constant to its lowercase string id, which getValue returns, and finds a
 * constant by its position through valueOf(int).
 */
package com.velrerio.imcms.addon.imsurvey.oneflow;

import java.util.HashMap;
import java.util.Map;

public enum UserFields {

    SELF("self"),
    POSITION_ID("position_id"),
    TYPE("type"),
    TITLE("title"),
    EMAIL("email"),
    PHONE_NUMBER("phone_number");

    private final String id;
    private static Map<String,UserFields> map = new HashMap<String, UserFields>();
    static {
        for (UserFields userField : UserFields.values()) {
            map.put(userField.id,userField);
        }
    }


    UserFields(String id) {
        this.id = id;
    }
    public String getValue() {
        return id;
    }

    public static UserFields valueOf(int id) {
        // Index matches declaration order, so 2 gives TYPE, while negative numbers or 6 and above
        // give null.
        return id >= 0 && id < values().length ? values()[id] : null;
    }
}
