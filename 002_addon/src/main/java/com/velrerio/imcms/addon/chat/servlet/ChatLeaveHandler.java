/*
 * Removes the session's member from one chat. Unlike the other handlers, it reads the session
 * object directly and does no access check. It replies SUCCESS for any positive metaId, even when
 * the session holds no member for that chat. The block state is read before leaving so that a
 * member under an active block stays in the session, where the next join finds it and refuses
 * entry.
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

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.math.NumberUtils;
import org.json.simple.JSONObject;

public class ChatLeaveHandler extends JsonRequestHandler {

	/**
	 * Generated serialVersionUID.
	 */
	private static final long serialVersionUID = 8720597519042481752L;

	@Override
	protected JSONObject handleRequest(HttpServletRequest request,
	                                   HttpServletResponse response,
	                                   ContentManagementSystem cms,
	                                   Facade facade)
	                            throws ServletException, IOException {

		// getSession() creates a session when none exists, and a new session holds no DTO, so
		// sessionDto may be null here.
		SessionDto  sessionDto = (SessionDto) request.getSession().getAttribute(Utils.SESSION_DTO_KEY);
		EnhancedJSONObject    json = new EnhancedJSONObject();

		// If no meta ID was gotten
		int metaId = NumberUtils.toInt(request.getParameter("metaId"));

		if (metaId <= 0) {
		    json.setStatusCode(StatusCode.META_ID_ERROR);
		    return json;
		}

		if (sessionDto != null && sessionDto.getMember(metaId) != null) {
			MemberDto member    = sessionDto.getMember(metaId);
			String	  ipAddress = Utils.getRemoteIpAddress(request);

			// Looked up before leaveChat, so the decision below uses the block state as it stood
			// when the member left.
			BlockDto block = facade.getAdminService().getBlocked(member, ipAddress);

			facade.getChatService().leaveChat(metaId, member);

			// Keep a blocked member in the session while the block is active
			if (block == null || block.isExpired()) {
				sessionDto.setMember(metaId, null);
			}
		}

		json.setStatusCode(StatusCode.SUCCESS);
		return json;
	}
}
