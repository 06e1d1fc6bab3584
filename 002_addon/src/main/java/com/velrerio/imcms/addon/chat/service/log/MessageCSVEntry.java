/*
 * Turns one chat message, its sender and an optional recipient into the eight message columns of a
 * log row, in CSV_HEADER order. The no-argument constructor makes the empty placeholder that
 * LogService uses in block and status rows.
 */
package com.velrerio.imcms.addon.chat.service.log;

import com.velrerio.imcms.addon.chat.dto.MemberDto;
import com.velrerio.imcms.addon.chat.dto.MessageDto;

public class MessageCSVEntry extends CSVEntry {

	public static final String LOG_TYPE_MESSAGE = "message";

	public static final String[] CSV_HEADER = { "message_id",
			"message_content",
			"message_created_date",
			"message_member_name",
			"message_member_user_id",
			"message_member_ip_address",
			"message_recipient_name",
			"message_recipient_user_id" };

	private MessageDto message;
	private MemberDto recipient;

	public MessageCSVEntry() {
		super(true);
	}

	public MessageCSVEntry(MessageDto message, MemberDto recipient) {
		super(false);

		this.message   = message;
		this.recipient = recipient;
	}

	public MessageDto getMessage() {
		return message;
	}

	public void setMessage(MessageDto message) {
		this.message = message;
	}

	public MemberDto getRecipient() {
		return recipient;
	}

	public void setRecipient(MemberDto recipient) {
		this.recipient = recipient;
	}

	@Override
	public String getLogType() {
		return LOG_TYPE_MESSAGE;
	}

	@Override
	public int getFieldCount() {
		return CSV_HEADER.length;
	}

	@Override
	public Object[] toCSV() {
		// Requires a message that has a member. Only the placeholder lacks them, and
		// CSVEntry.toCSV(CSVEntry[]) never calls toCSV on a placeholder.
		Object[] fields = new Object[CSV_HEADER.length];

		fields[0] = message.getId();
		fields[1] = message.getMessage();
		fields[2] = message.getCreatedDate();

		MemberDto member = message.getMember();

		fields[3] = member.getName();
		fields[4] = member.getUserId();
		fields[5] = member.getIpAddress();

		// Without a recipient the two recipient columns stay blank. No recipient IP address is
		// logged in either case.
		if (recipient == null) {
			fields[6] = null;
			fields[7] = null;
		} else {
			fields[6] = recipient.getName();
			fields[7] = recipient.getUserId();
		}

		return fields;
	}
}
