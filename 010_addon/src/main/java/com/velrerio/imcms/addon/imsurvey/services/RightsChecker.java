/*
 * Declares one check of whether a user may administer a survey document during a request.
 */
package com.velrerio.imcms.addon.imsurvey.services;

import com.velrerio.imcms.api.Document;
import com.velrerio.imcms.api.User;

import javax.servlet.ServletRequest;

public interface RightsChecker {

    boolean userCanAdminSurvey(Document surveyDoc, User user, ServletRequest request);
}
