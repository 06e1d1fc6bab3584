package com.velrerio.imcms.addon.chat.service.exception;

/**
 * Unchecked exception thrown when a chat member name is already in use.
 */

public class MemberNameInUseException extends RuntimeException {

	/**
	 * Generated serialVersion UID.
	 */
	private static final long serialVersionUID = 4967858344220803439L;

	/**
	 * Unchecked, so it passes through joinChat without a throws clause; ChatJoinHandler catches it
	 * and answers NICKNAME_IN_USE.
	 */
	public MemberNameInUseException() {
		super();
	}

	public MemberNameInUseException(String message, Throwable cause) {
		super(message, cause);
	}

	public MemberNameInUseException(String message) {
		super(message);
	}

	public MemberNameInUseException(Throwable cause) {
		super(cause);
	}
}
