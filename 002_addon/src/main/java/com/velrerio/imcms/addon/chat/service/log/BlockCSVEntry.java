/*
 * Holds one kick or ban event and turns it into the five block columns of a log row, in CSV_HEADER
 * order. LogService builds it in one of two ways: filled, for a block event, or through the
 * no-argument constructor as an empty placeholder. CSVEntry.toCSV(CSVEntry[]) writes the
 * placeholder's columns as blanks without ever calling this class's toCSV.
 */
package com.velrerio.imcms.addon.chat.service.log;

import com.velrerio.imcms.addon.chat.dto.BlockDto;
import com.velrerio.imcms.addon.chat.dto.MemberDto;

import java.sql.Timestamp;

public class BlockCSVEntry extends CSVEntry {

	public static final String LOG_TYPE_BLOCK = "block";

	public static final String[] CSV_HEADER = { "block_type",
			"blocked_date",
			"blocked_member_name",
			"blocked_member_user_id",
			"blocked_member_ip_address" };

	private short blockType;
	private Timestamp blockDate;
	private MemberDto blockedMember;

	/**
	 * Placeholder with no block type, date or member. Its toCSV must not be called, since
	 * blockedMember is null here.
	 */
	public BlockCSVEntry() {
		super(true);
	}

	public BlockCSVEntry(short blockType, Timestamp blockDate, MemberDto blockedMember) {
		super(false);

		this.blockType	   = blockType;
		this.blockDate	   = blockDate;
		this.blockedMember = blockedMember;
	}

	public short getBlockType() {
		return blockType;
	}

	public void setBlockType(short blockType) {
		this.blockType = blockType;
	}

	public Timestamp getBlockDate() {
		return blockDate;
	}

	public void setBlockDate(Timestamp blockDate) {
		this.blockDate = blockDate;
	}

	public MemberDto getBlockedMember() {
		return blockedMember;
	}

	public void setBlockedMember(MemberDto blockedMember) {
		this.blockedMember = blockedMember;
	}

	@Override
	public String getLogType() {
		return LOG_TYPE_BLOCK;
	}

	@Override
	public int getFieldCount() {
		return CSV_HEADER.length;
	}

	@Override
	public Object[] toCSV() {
		// Any blockType other than the kick and ban constants leaves the type column as an empty
		// string; e.g. a value of 3 gives an empty first field.
		Object[] fields  = new Object[CSV_HEADER.length];
		String blockTypeName = "";

		// 1 = kick, 2 = ban
		if (this.blockType == BlockDto.BLOCK_TYPE_KICK) {
			blockTypeName = "kick";
		} else if (this.blockType == BlockDto.BLOCK_TYPE_BAN) {
			blockTypeName = "ban";
		}

		fields[0] = blockTypeName;
		// The date stays a Timestamp so CSVEntry.toCSV formats it with its date pattern instead of
		// toString.
		fields[1] = blockDate;
		fields[2] = blockedMember.getName();
		fields[3] = blockedMember.getUserId();
		fields[4] = blockedMember.getIpAddress();

		return fields;
	}
}
