package com.velrerio.imcms.addon.chat.servlet;

import com.velrerio.imcms.addon.chat.dto.BlockDto;
import com.velrerio.imcms.addon.chat.dto.MemberDto;
import com.velrerio.imcms.addon.chat.dto.SessionDto;
import com.velrerio.imcms.addon.chat.service.Facade;
import com.velrerio.imcms.addon.chat.service.exception.MemberNameInUseException;
import com.velrerio.imcms.addon.chat.util.EnhancedJSONObject;
import com.velrerio.imcms.addon.chat.util.StatusCode;
import com.velrerio.imcms.addon.chat.util.Utils;
import com.velrerio.imcms.api.ContentManagementSystem;
import com.velrerio.imcms.api.User;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.json.simple.JSONObject;

/**
 * Joins the current user to one chat and stores the resulting member in the session under that
 * chat's metaId. After the access and metaId checks it refuses users under an active block and
 * drops a member whose block has expired. It then builds or reuses the member: logged-in users get
 * a name from their profile, while guests must send a nickname. The chat service joins the member,
 * and the session entry is replaced by the result, or cleared when the name is taken.
 */
public class ChatJoinHandler extends JsonRequestHandler {

	/**
	 * Generated serialVersionUID.
	 */
	private static final long serialVersionUID = -8373224095104799918L;
	/**
	 * Matches a run of two or more whitespace characters and captures the first, so replacing with
	 * $1 keeps only that one; e.g. "a  \t b" becomes "a b".
	 */
	private static final Pattern WHITESPACE_PATTERN = Pattern.compile("(\\s)\\s+");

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

		// If no meta ID was gotten
		int metaId = NumberUtils.toInt(request.getParameter("metaId"));

		if (metaId <= 0) {
		    json.setStatusCode(StatusCode.META_ID_ERROR);
		    return json;
		}

		MemberDto member = sessionDto.getMember(metaId);
		String    ipAddress = Utils.getRemoteIpAddress(request);

		// Check if the member is blocked and not expired
		BlockDto block = facade.getAdminService().getBlocked(member, ipAddress);

		if (block != null) {
			// An expired block is not an error: the stale member is removed from the session so a
			// new one is built below.
			if (!block.isExpired()) {
			    json.setStatusCode(StatusCode.BLOCKED);
			    json.put("block", block);
			    return json;
			} else {
				// Wipe the old member from the session
				sessionDto.setMember(metaId, null);
				member = null;
			}
		}

		if (!user.isDefaultUser()) {
			// A member already in the session for a logged-in user is reused as is, so its name is
			// not rebuilt from the profile.
			if (member == null) {
				// Extract name from firstname + lastname
				String username	 = "";
				String firstName = StringUtils.trimToNull(user.getFirstName());
				String lastName	 = StringUtils.trimToNull(user.getLastName());

				// A last name is used only together with a first name. For example, first " Ann "
				// and last "Lee" give "Ann Lee", while a last name alone falls back to the login
				// name.
				if (firstName != null) {
					username += firstName;

					if (lastName != null) {
						username += " " + lastName;
					}

					// The 128-character limit applies only to the built name; the login name is
					// used without a length check.
					if (username.length() > 128) {
						// If too long, use login name instead
						username = user.getLoginName();
					}
				} else {
					// If no first name, use login name instead
					username = user.getLoginName();
				}

				member = new MemberDto();
				member.setUserId(user.getId());
				member.setName(username);
			}
		} else {
			// Trim and set a blank nickname to null
			String nickname = StringUtils.trimToNull(request.getParameter("nickname"));

			// Length is checked before whitespace is collapsed, and collapsing only shortens, so
			// the stored nickname never exceeds 128 characters.
			if (nickname == null || nickname.length() > 128) {
			    json.setStatusCode(StatusCode.NICKNAME_ERROR);
			    return json;
			}

			// Collapse runs of whitespace into a single character
			nickname = WHITESPACE_PATTERN.matcher(nickname).replaceAll("$1");

			// A guest already in the session keeps its member object and only takes the new
			// nickname.
			if (member == null) {
				member = new MemberDto();
				member.setGuest(true);
			}

			member.setName(nickname);
		}

		// Every member, guest or logged in, carries the current request IP into joinChat.
		member.setIpAddress(ipAddress);

		try {
			MemberDto joinedMember = facade.getChatService().joinChat(metaId, member, ipAddress);

			// The session entry is overwritten even when joinChat returns null, which clears it.
			sessionDto.setMember(metaId, joinedMember);

			if (joinedMember == null) {
				json.setStatusCode(StatusCode.INTERNAL_ERROR);
			} else {
				joinedMember.setAdmin(Utils.isChatAdmin(user));

				json.setStatusCode(StatusCode.SUCCESS);
				json.put("member", joinedMember);
			}
		} catch (MemberNameInUseException ex) {
			// A taken name clears the session entry, so the next attempt starts from a fresh
			// member. Other exceptions from joinChat are not caught here.
			json.setStatusCode(StatusCode.NICKNAME_IN_USE);
			sessionDto.setMember(metaId, null);
		}

		return json;
	}
}
