/*
 * Carries four string credentials and an email-authentication flag, set once by the constructor
 * and read back through getters; no setters exist, so the values never change afterwards.
 */
package com.velrerio.imcms.addon.imsurvey.scrive;

public class ScriveAuthInfo {
    private String consumerKey;
    private String signature;
    private String token;
    private String secretToken;
    private boolean useEmailAuthentication;

    /**
     * Stores each argument as given, with no null or empty checks, so callers must supply valid
     * values.
     */
    public ScriveAuthInfo(String consumerKey, String signature, String token, String secretToken, boolean useEmailAuthentication) {
        this.consumerKey = consumerKey;
        this.signature = signature;
        this.token = token;
        this.secretToken = secretToken;
        this.useEmailAuthentication = useEmailAuthentication;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getSignature() {
        return signature;
    }

    public String getToken() {
        return token;
    }

    public String getSecretToken() {
        return secretToken;
    }

    /**
     * Returns the flag exactly as it was passed to the constructor.
     */
    public boolean getUseEmailAuthentication() {
        return useEmailAuthentication;
    }
}
