/*
 * Fixed set of user fields, each wrapping a lowercase string id. A static map from id to constant
 * is built when the class loads, and isMember tests raw strings against it.
 */
package com.velrerio.imcms.addon.imsurvey.oneflow;

import java.util.HashMap;
import java.util.Map;

public enum UserField {
	NAME("name"), COUNTRY("country"), ORGNR("orgnr"), SELF("self"), FULLNAME("fullname"), 
	POSITION_ID("position_id"), TYPE("type"), TITLE("title"), EMAIL("email"), PHONE_NUMBER("phone_number"),
	DELIVERY_CHANNEL("delivery_channel"), SIGN_METHOD("sign_method");
	
	private final String id;
	private static Map<String, UserField> map = new HashMap<String, UserField>();
	static{
		for (UserField userField : UserField.values()) {
			map.put(userField.id, userField);
		}
	}
	UserField(String id) {
		this.id = id;
	}
	public String getValue() {
		return id;
	}
	
	/**
	 * Scans the map keys in turn, so the match is case-sensitive; a null value returns false.
	 */
	public static boolean isMember(String value) {
		for (String userField : map.keySet()) {
			if (userField.equals(value)) {
				return true;
			}
		}
		return false;
	}

}
