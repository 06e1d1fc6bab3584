/*
 * Answers an admin's request for the members banned from one chat, as JSON. Checks run in order:
 * chat access, admin rights, a positive metaId, and that this session has joined that chat. The
 * first check that fails returns its status code with nothing else. Only then is the admin service
 * asked for members with a ban block, and the list goes under "banned"; any exception there is
 * logged and reported as INTERNAL_ERROR.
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
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONObject;

public class ChatBannedHandler extends JsonRequestHandler {

	/**
	 * Generated serialVersionUID.
	 */
	private static final long serialVersionUID = 2202605733586037444L;
	private static final Log log = LogFactory.getLog(ChatBannedHandler.class);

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

		// NumberUtils.toInt returns 0 for a missing or non-numeric parameter, so both cases fall
		// into META_ID_ERROR.
		if (metaId <= 0) {
			json.setStatusCode(StatusCode.META_ID_ERROR);
			return json;
		}

		// If the member has not joined yet
		MemberDto member = sessionDto.getMember(metaId);

		if (member == null) {
			json.setStatusCode(StatusCode.NOT_JOINED);
			return json;
		}

		try {
			// Block type 2 = ban
			List<MemberDto> banned = facade.getAdminService().getBlockedMembers(metaId, BlockDto.BLOCK_TYPE_BAN);

			json.put("banned", banned);
		} catch (Exception ex) {
			log.warn(ex.getMessage(), ex);
			json.setStatusCode(StatusCode.INTERNAL_ERROR);
		}

		return json;
	}
}
