/*
 * Turns a member joining or leaving a chat into the four status columns of a log row, with the log
 * type naming which of the two happened.
 */
package com.velrerio.imcms.addon.chat.service.log;

import com.velrerio.imcms.addon.chat.dto.MemberDto;

import java.sql.Timestamp;

public class StatusCSVEntry extends CSVEntry {

	public static final String[] CSV_HEADER = {"status_member_name",
											   "status_member_user_id",
											   "status_member_ip_address",
											   "status_date" };

	public static final String LOG_TYPE_JOIN  = "join";
	public static final String LOG_TYPE_LEAVE = "leave";

	private boolean	 leave;
	private MemberDto member;
	private Timestamp date;

	public StatusCSVEntry() {
		super(true);
	}

	public StatusCSVEntry(boolean leave, MemberDto member, Timestamp date) {
		super(false);

		this.leave	= leave;
		this.member = member;
		this.date   = date;
	}

	@Override
	public int getFieldCount() {
		return CSV_HEADER.length;
	}

	@Override
	public String getLogType() {
		return !leave ? LOG_TYPE_JOIN : LOG_TYPE_LEAVE;
	}

	@Override
	public Object[] toCSV() {
		Object[] fields = new Object[CSV_HEADER.length];

		fields[0] = member.getName();
		fields[1] = member.getUserId();
		fields[2] = member.getIpAddress();
		// The date is kept as a Timestamp so CSVEntry.toCSV formats it with its date pattern
		// rather than toString.
		fields[3] = date;

		return fields;
	}
}
