/*
 * Decides whether the current user of the request may administer a document. Checks run in order:
 * the default user is refused, a superadmin is accepted, and the document's publisher is accepted.
 * Anyone else must belong to the document's client, compared case-insensitively with their
 * company, and hold the client-admin or service-admin role.
 */
package com.velrerio.imcms.addon.imsurvey;

import com.velrerio.imcms.api.Category;
import com.velrerio.imcms.api.CategoryType;
import com.velrerio.imcms.api.ContentManagementSystem;
import com.velrerio.imcms.api.Document;
import com.velrerio.imcms.api.DocumentService;
import com.velrerio.imcms.api.User;
import com.velrerio.imcms.api.UserService;

import javax.servlet.http.HttpServletRequest;

public class RightsChecker {

	public static boolean userMayAdminDocument(Document doc, HttpServletRequest request){

		ContentManagementSystem imcmsSystem = ContentManagementSystem.fromRequest(request);
		UserService userService = imcmsSystem.getUserService();

		User currentUser = imcmsSystem.getCurrentUser();
		if (currentUser.isDefaultUser()) {
			return false;
		}
		if (currentUser.isSuperAdmin()) {
			return true;
		}

		try {
			// Any exception here, such as a null publisher, is ignored and the user falls through
			// to the client and role checks.
			if (doc.getPublisher().getId() == currentUser.getId()) {
				return true;
			}
		} catch (Exception e) {
		}

		String client = "";
		//check if document & user belongs to same client
		try {
		    DocumentService documentService = imcmsSystem.getDocumentService();

			CategoryType clientCategoryType = Utils.getClientCategoryType(documentService);
			// Only the first client category counts. If there is none or the lookup throws, client
			// stays empty and the company check is skipped.
			Category clientCategory = doc.getCategoriesOfType(clientCategoryType)[0];
			client = clientCategory.getName();
		} catch (Exception e) {
		}

		if (!client.isEmpty() && !client.equalsIgnoreCase(currentUser.getCompany())) { //document & user not same client, then false, (no admin rights)
			return false;
		}

		// Holding either admin role is enough.
		if (!currentUser.hasRole(Utils.getClientAdminRole(userService)) &&
				!currentUser.hasRole(Utils.getServiceAdminRole(userService))) //admin role 
		{
			return false;
		}
		return true;
	}

}
