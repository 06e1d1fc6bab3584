/*
 * Posts a message from the session member of one chat document and returns the stored message as
 * JSON. The checks run in a fixed order: access, metaId, session membership, message text, then
 * block state. Each failure returns early with a distinct status code. Unlike refresh, access is
 * required even for a public chat. An expired block also forces the user to join again instead of
 * letting the request go on. The maximum message length comes from the facade's config.
 */
package com.velrerio.imcms.addon.chat.servlet;

import com.velrerio.imcms.addon.chat.dto.BlockDto;
import com.velrerio.imcms.addon.chat.dto.MemberDto;
import com.velrerio.imcms.addon.chat.dto.MessageDto;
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

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.json.simple.JSONObject;

/**
 * Handles the send chat message request.
 */
public class ChatSendHandler extends JsonRequestHandler {

    private static final long serialVersionUID = 3195196197125139407L;

    @Override
    protected JSONObject handleRequest(HttpServletRequest request,
                                       HttpServletResponse response, ContentManagementSystem cms,
                                       Facade facade) throws ServletException, IOException {

        SessionDto sessionDto = Utils.getSessionDto(request);
        User user = cms.getCurrentUser();

        EnhancedJSONObject json = new EnhancedJSONObject();

        // There is no public-chat shortcut here: sending always needs the access check to pass.
        if (!Utils.canAccessChat(user)) {
            json.setStatusCode(StatusCode.NO_ACCESS); // user cannot access chat
            return json;
        }

        int metaId = NumberUtils.toInt(request.getParameter("metaId"));
        if (metaId <= 0) {
            json.setStatusCode(StatusCode.META_ID_ERROR); // invalid metaId
            return json;
        }

        MemberDto member = sessionDto.getMember(metaId);

        // Sending needs a member stored in the session for this metaId.
        if (member == null) {
            json.setStatusCode(StatusCode.NOT_JOINED); // user hasn't joined chat yet
            return json;
        }

        // stripEnd with a null set removes only trailing whitespace, and a missing parameter stays
        // null. For example, "hi  " becomes "hi", while "   " becomes "" and is rejected below.
        String message = StringUtils.stripEnd(request.getParameter("message"), null);
        int maxMessageLength = facade.getConfig().getMaxMessageLength();

        // Length is measured after trailing whitespace is stripped. With a limit of 200, a
        // 200-character message passes and a 201-character one fails.
        if (message == null || StringUtils.isEmpty(message) || message.length() > maxMessageLength) {
            json.setStatusCode(StatusCode.MESSAGE_ERROR); // invalid message
            return json;
        }

        // The block check follows message validation, so a blocked user who sends an invalid
        // message gets MESSAGE_ERROR.
        BlockDto block = facade.getAdminService().getBlocked(member, Utils.getRemoteIpAddress(request));

        if (block != null) {
            if (block.isExpired())
                sessionDto.setMember(metaId, member = null); // expired block: drop the member from the session
            else {
                json.setStatusCode(StatusCode.BLOCKED); // user is blocked
                json.put("block", block);
                return json;
            }
        }

        // Member can only be null here if the expired-block branch above cleared it.
        if (member == null) {
            json.setStatusCode(StatusCode.NOT_JOINED); // member was removed from the session, must join again
            return json;
        }

        // A missing or non-numeric recipientId becomes 0, the same value used below for a public
        // message.
        int recipientId = NumberUtils.toInt(request.getParameter("recipientId"));

        // For example, member 7 sending with recipientId 7 ends up sending a public message.
        if (member.getId() == recipientId) // do not send messages to himself
            recipientId = 0; // convert to public message

        MessageDto messageDto = facade.getChatService().sendMessage(metaId, message, member, recipientId);

        // A null result from sendMessage is treated as failure.
        if (messageDto == null) {
            json.setStatusCode(StatusCode.INTERNAL_ERROR); // internal error
            return json;
        }

        json.setStatusCode(StatusCode.SUCCESS);
        // The stored message goes under one "message" key rather than being merged in the way
        // refresh results are.
        json.put("message", messageDto);
        return json;
    }

}
