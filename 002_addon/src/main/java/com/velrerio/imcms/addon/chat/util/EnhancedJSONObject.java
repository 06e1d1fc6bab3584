/*
 * JSON object for chat responses that adds a helper storing a StatusCode's integer under the
 * shared status key.
 */
package com.velrerio.imcms.addon.chat.util;

import com.velrerio.imcms.addon.chat.Constants;

import org.json.simple.JSONObject;

/**
 * Enhanced with methods specific at chat, JSONObject.
 */
public class EnhancedJSONObject extends JSONObject {

    private static final long serialVersionUID = -3548172956666780139L;

    public void setStatusCode(StatusCode statusCode) {
        put(Constants.STATUS_CODE_KEY, statusCode.getCode());
    }
}
