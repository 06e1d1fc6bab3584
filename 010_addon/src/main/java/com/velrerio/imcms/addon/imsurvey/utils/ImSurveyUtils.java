/*
 * Holds the client-details and rights-checking services and forwards page requests to them.
 * Construction, done through dependency injection, also reads a properties file into the static
 * SystemProperties settings for the remote contract API. Each constructed instance registers
 * itself in a static field, so code that cannot receive an injected instance can reach the most
 * recently built one through getUtils. Those settings stay unset until an instance has been
 * constructed and its file has loaded.
 */
package com.velrerio.imcms.addon.imsurvey.utils;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.velrerio.imcms.addon.imsurvey.SystemProperties;
import com.velrerio.imcms.addon.imsurvey.Utils;
import com.velrerio.imcms.addon.imsurvey.services.ClientDetailsService;
import com.velrerio.imcms.addon.imsurvey.services.RightsChecker;
import com.velrerio.imcms.api.Category;
import com.velrerio.imcms.api.ContentManagementSystem;
import com.velrerio.imcms.api.Document;
import com.velrerio.imcms.api.TextDocument;
import com.velrerio.imcms.api.User;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class ImSurveyUtils {

    private ClientDetailsService clientDetailsService;
    private RightsChecker rightsChecker;

    /**
     * Overwritten by every constructor call, so getUtils returns the latest instance; it is null
     * until the first construction.
     */
    private static ImSurveyUtils imsurveyUtils;

    /**
     * The path comes from a binding named "propertiesPath". Any key absent from the file makes
     * Properties.getProperty return null, and that null is stored in the matching SystemProperties
     * field. The instance is registered statically before the file is read, so it is reachable
     * even if loading fails.
     */
    @Inject
    public ImSurveyUtils(@Named("propertiesPath") String propertiesPath, ClientDetailsService clientDetailsService, RightsChecker rightsChecker) {
        this.clientDetailsService = clientDetailsService;
        this.rightsChecker = rightsChecker;
        imsurveyUtils = this;

        Properties props = new Properties();
        try (FileInputStream propertiesStream = new FileInputStream(propertiesPath)) {
            props.load(propertiesStream);
            SystemProperties.ONEFLOW_BASE_URL = props.getProperty("OneflowBaseURL");
            SystemProperties.ONEFLOW_SECURITY_TOKEN = props.getProperty("OneflowSecurityToken");
            SystemProperties.ONEFLOW_CURRENT_POSITION = props.getProperty("OneflowCurrentPosition");
            SystemProperties.ONEFLOW_CREATOR_POSITION = props.getProperty("OneflowCreatorPosition");
            SystemProperties.ONEFLOW_CREATOR_TYPE = props.getProperty("OneflowCreatorType");
            SystemProperties.ONEFLOW_SYSTEM_POSITION = props.getProperty("OneflowSystemPosition");
            SystemProperties.ONEFLOW_SECURITY_TOKEN_EMAIL = props.getProperty("OneflowSecurityTokenEmail");
            SystemProperties.ONEFLOW_CREATOR_NAME = props.getProperty("OneflowCreatorName");
            SystemProperties.ONEFLOW_CREATOR_IDENTIFICATION_NUMBER = props.getProperty("OneflowCreatorIdentificationNumber");
            SystemProperties.ONEFLOW_CREATOR_COUNTRY_CODE = props.getProperty("OneflowCreatorCountryCode");
            SystemProperties.currentAPI = Utils.getAPI(props.getProperty("ActiveAPI"));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public User getClientUser(HttpServletRequest request) {
        return clientDetailsService.getClient(request);
    }

    public TextDocument getClientDoc(HttpServletRequest request) {
        return clientDetailsService.getClientDoc(request);
    }

    public Category getClientCategory(HttpServletRequest request) {
        return clientDetailsService.getCategory(request);
    }

    public String getClientTitle(HttpServletRequest request) {
        return clientDetailsService.getClientTitle(request);
    }

    public String getClientDescription(HttpServletRequest request) {
        return clientDetailsService.getClientDescription(request);
    }

    /**
     * Resolves the CMS from the request to find the logged-in user, then applies the same rights
     * check as userCanAdminSurvey.
     */
    public boolean currentUserCanAdminSurvey(Document document, ServletRequest request) {
        ContentManagementSystem cms = ContentManagementSystem.fromRequest(request);
        User currentUser = cms.getCurrentUser();
        return userCanAdminSurvey(document, currentUser, request);
    }


    public boolean userCanAdminSurvey(Document document, User user, ServletRequest request) {
        return rightsChecker.userCanAdminSurvey(document, user, request);
    }

    /**
     * Static access point for code outside dependency injection; see the field for when it is
     * null.
     */
    public static ImSurveyUtils getUtils() {
        return imsurveyUtils;
    }

}
