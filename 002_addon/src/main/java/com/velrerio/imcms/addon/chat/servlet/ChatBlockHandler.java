/*
 * Lets a chat admin kick or ban another member of one chat. The request passes the same gate as
 * the banned-list handler: access, admin rights, a positive metaId, and the admin's own membership
 * of that chat. It then needs a positive memberId for the target and a blockType of kick or ban.
 * The block itself is done by the admin service; success gives SUCCESS, and any exception is
 * logged and turned into INTERNAL_ERROR.
 */
package com.velrerio.imcms.addon.chat.servlet;

import com.velrerio.imcms.addon.chat.dto.BlockDto;
import com.velrerio.imcms.addon.chat.dto.MemberDto;
import com.velrerio.imcms.addon.chat.dto.SessionDto;
import com.velrerio.imcms.addon.chat.service.Facade;
import com.velrerio.imcms.addon.chat.util.EnhancedJSONObject;
import com.velrerio.imcms.addon.chat.util.StatusCode;
import com.velrerio.imcms.addon.chat.util.Utils;
import com.velrerio.imcms.api.ContentManagementSystem;
import com.velrerio.imcms.api.User;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONObject;

public class ChatBlockHandler extends JsonRequestHandler {

	/**
	 * Generated serialVersionUID.
	 */
	private static final long serialVersionUID = -3301416214155826642L;
	private static final Log log = LogFactory.getLog(ChatBlockHandler.class);

	@Override
	protected JSONObject handleRequest(HttpServletRequest request,
	                                   HttpServletResponse response,
	                                   ContentManagementSystem cms,
	                                   Facade facade)
	                            throws ServletException, IOException {

		SessionDto  sessionDto = Utils.getSessionDto(request);
		User        user       = cms.getCurrentUser();
		EnhancedJSONObject json = new EnhancedJSONObject();

		// If the user is not even allowed to access the chat
		if (!Utils.canAccessChat(user)) {
			json.setStatusCode(StatusCode.NO_ACCESS);
			return json;
		}

		// If the user is not a chat admin
		if (!Utils.isChatAdmin(user)) {
			json.setStatusCode(StatusCode.NOT_ADMIN);
			return json;
		}

		// If no meta ID was gotten
		int metaId = NumberUtils.toInt(request.getParameter("metaId"));

		if (metaId <= 0) {
			json.setStatusCode(StatusCode.META_ID_ERROR);
			return json;
		}

		// If the member has not joined yet
		MemberDto member = sessionDto.getMember(metaId);

		// The admin's own member is only checked for presence; the member to block is named by
		// memberId below.
		if (member == null) {
			json.setStatusCode(StatusCode.NOT_JOINED);
			return json;
		}

		// If no member ID was gotten
		int memberId = NumberUtils.toInt(request.getParameter("memberId"));

		if (memberId <= 0) {
			json.setStatusCode(StatusCode.MEMBER_ID_ERROR);
			return json;
		}

		// If no valid block type was given (1 = kick, 2 = ban)
		short blockType = (short) NumberUtils.toInt(request.getParameter("blockType"));

		// A missing or non-numeric blockType parses to 0, which matches neither constant, so it
		// gets BLOCK_TYPE_ERROR.
		if (blockType != BlockDto.BLOCK_TYPE_KICK &&
		    blockType != BlockDto.BLOCK_TYPE_BAN) {

			json.setStatusCode(StatusCode.BLOCK_TYPE_ERROR);
			return json;
		}

		try {
			facade.getAdminService().blockMember(metaId, memberId, blockType);
			json.setStatusCode(StatusCode.SUCCESS);
		} catch (Exception ex) {
			log.warn(ex.getMessage(), ex);
			json.setStatusCode(StatusCode.INTERNAL_ERROR);
		}

		return json;
	}
}
