/*
 * Answers a chat refresh request with JSON. It checks access (skipped when the chat is public) and
 * the metaId parameter, then looks for a block on the session member or the remote IP. It then
 * asks the chat service for updates since an optional baseDate and merges them into the response.
 * Each failed check returns early with its own status code. The member comes from the session,
 * keyed by metaId, and may be null; a null member still reaches getBlocked and refreshChat.
 */
package com.velrerio.imcms.addon.chat.servlet;

import com.velrerio.imcms.addon.chat.dto.BlockDto;
import com.velrerio.imcms.addon.chat.dto.MemberDto;
import com.velrerio.imcms.addon.chat.dto.RefreshDto;
import com.velrerio.imcms.addon.chat.dto.SessionDto;
import com.velrerio.imcms.addon.chat.service.Facade;
import com.velrerio.imcms.addon.chat.util.EnhancedJSONObject;
import com.velrerio.imcms.addon.chat.util.StatusCode;
import com.velrerio.imcms.addon.chat.util.Utils;
import com.velrerio.imcms.api.ContentManagementSystem;
import com.velrerio.imcms.api.User;

import java.io.IOException;
import java.sql.Timestamp;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.math.NumberUtils;
import org.json.simple.JSONObject;

/**
 * Handles the refresh chat request.
 */
public class ChatRefreshHandler extends JsonRequestHandler {

    private static final long serialVersionUID = 5263252846285322773L;

    @Override
    protected JSONObject handleRequest(HttpServletRequest request,
                                       HttpServletResponse response, ContentManagementSystem cms,
                                       Facade facade) throws ServletException, IOException {

        SessionDto sessionDto = Utils.getSessionDto(request);
        User user = cms.getCurrentUser();

        EnhancedJSONObject json = new EnhancedJSONObject();

        // When the chat is public anyone may refresh; otherwise the current user must pass the
        // access check.
        if (!Utils.isChatPublic() && !Utils.canAccessChat(user)) {
            json.setStatusCode(StatusCode.NO_ACCESS); // user cannot access chat
            return json;
        }

        // NumberUtils.toInt gives 0 for a missing or non-numeric parameter, so both cases fail the
        // check below.
        int metaId = NumberUtils.toInt(request.getParameter("metaId"));
        if (metaId <= 0) {
            json.setStatusCode(StatusCode.META_ID_ERROR); // invalid metaId
            return json;
        }

        // This can be null when no member is stored for this metaId (the send handler treats that
        // as not joined), and refresh goes on regardless.
        MemberDto member = sessionDto.getMember(metaId);

        // Check if user is blocked.
        BlockDto block = facade.getAdminService().getBlocked(member, Utils.getRemoteIpAddress(request));

        if (block != null) {
            // An expired block no longer stops the request, and the refresh below then runs with a
            // null member.
            if (block.isExpired())
                sessionDto.setMember(metaId, member = null); // expired block: drop the member from the session
            else {
                json.setStatusCode(StatusCode.BLOCKED); // user is blocked
                json.put("block", block);
                return json;
            }
        }

        // The value is epoch milliseconds, and a missing, non-numeric or zero value leaves
        // baseDate null. For example, 1500 becomes a Timestamp 1500 ms after the epoch.
        long baseDateTime = NumberUtils.toLong(request.getParameter("baseDate"));
        Timestamp baseDate = null;

        if (baseDateTime > 0) // provided baseDate is valid
            baseDate = new Timestamp(baseDateTime);

        RefreshDto refreshDto = facade.getChatService().refreshChat(metaId, baseDate, member);

        // A null result from the chat service is the only failure signal here.
        if (refreshDto == null) {
            json.setStatusCode(StatusCode.INTERNAL_ERROR); // internal error
            return json;
        }

        json.setStatusCode(StatusCode.SUCCESS);
        // The refresh fields are copied to the top level of the response beside the status code,
        // not nested under one key.
        json.putAll(refreshDto.toJSON());
        return json;
    }

}
