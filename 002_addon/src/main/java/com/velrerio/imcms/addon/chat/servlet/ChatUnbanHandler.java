/*
 * Lets a chat admin lift bans from one or more members and reports the result only as a status
 * code. The caller must pass the access check, be a chat admin, and have joined the chat document
 * given by metaId. Targets come from a single memberId or a repeated memberIds parameter. A
 * positive memberId wins, and memberIds is then ignored. Only ban-type blocks are removed, and any
 * exception from the service is logged and reported as an internal error.
 */
package com.velrerio.imcms.addon.chat.servlet;

import com.velrerio.imcms.addon.chat.dto.BlockDto;
import com.velrerio.imcms.addon.chat.dto.MemberDto;
import com.velrerio.imcms.addon.chat.dto.SessionDto;
import com.velrerio.imcms.addon.chat.service.AdminService;
import com.velrerio.imcms.addon.chat.service.Facade;
import com.velrerio.imcms.addon.chat.util.EnhancedJSONObject;
import com.velrerio.imcms.addon.chat.util.StatusCode;
import com.velrerio.imcms.addon.chat.util.Utils;
import com.velrerio.imcms.api.ContentManagementSystem;
import com.velrerio.imcms.api.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONObject;

/**
 * Handles the unbanning of members.
 */
public class ChatUnbanHandler extends JsonRequestHandler {

    private static final long serialVersionUID = -3132126346394797498L;
    /**
     * This is used only to log failures from the admin service.
     */
    private static final Log log = LogFactory.getLog(ChatUnbanHandler.class);

    @Override
    protected JSONObject handleRequest(HttpServletRequest request,
            HttpServletResponse response, ContentManagementSystem cms,
            Facade facade) throws ServletException, IOException {

        SessionDto sessionDto = Utils.getSessionDto(request);
        User user = cms.getCurrentUser();
        EnhancedJSONObject json = new EnhancedJSONObject();

        if (!Utils.canAccessChat(user)) {
            json.setStatusCode(StatusCode.NO_ACCESS); // user cannot access chat
            return json;
        }

        if (!Utils.isChatAdmin(user)) {
            json.setStatusCode(StatusCode.NOT_ADMIN); // user is not a chat admin
            return json;
        }

        int metaId = NumberUtils.toInt(request.getParameter("metaId"));

        if (metaId <= 0) {
            json.setStatusCode(StatusCode.META_ID_ERROR); // invalid metaId
            return json;
        }

        // The admin must have joined this chat, but the member object is not used beyond this
        // check.
        MemberDto member = sessionDto.getMember(metaId);

        if (member == null) {
            json.setStatusCode(StatusCode.NOT_JOINED); // user hasn't joined chat yet
            return json;
        }

        // A missing or non-numeric memberId gives 0, which counts as not given.
        int memberId = NumberUtils.toInt(request.getParameter("memberId"));
        String[] memberIdStrings = request.getParameterValues("memberIds");
        // This starts as the shared immutable empty list and is replaced below before anything is
        // added, so it is never modified.
        List<Integer> memberIds = Collections.emptyList();

        // ArrayUtils.isEmpty is true for both a null array and a zero-length array.
        if (!ArrayUtils.isEmpty(memberIdStrings)) {
            memberIds = new ArrayList<Integer>(memberIdStrings.length);

            for (String idString : memberIdStrings) {
                int id = NumberUtils.toInt(idString);

                // Non-numeric and non-positive entries are dropped silently. For example,
                // ["3","x","-1","5"] gives [3, 5].
                if (id > 0)
                    memberIds.add(id);
            }
        }

        // This fails only when neither memberId nor memberIds yields a usable id.
        if (memberId <= 0 && memberIds.isEmpty()) {
            json.setStatusCode(StatusCode.MEMBER_ID_ERROR); // invalid memberId
            return json;
        }

        try {
            AdminService adminService = facade.getAdminService();

            // memberId takes precedence: with memberId 4 and memberIds [3, 5], only member 4 is
            // unbanned.
            if (memberId > 0)
                adminService.unblockMember(memberId, BlockDto.BLOCK_TYPE_BAN);
            else
                adminService.unblockMembers(memberIds, BlockDto.BLOCK_TYPE_BAN);

            json.setStatusCode(StatusCode.SUCCESS);
        } catch (Exception ex) {
            // This catches any exception from the service, including runtime ones, and turns it
            // into INTERNAL_ERROR instead of a servlet error.
            log.warn(ex.getMessage(), ex);
            json.setStatusCode(StatusCode.INTERNAL_ERROR);
        }

        return json;
    }

}
