package com.jalvatia.exception;

/**
 * An SDK error with its code: -400 AdMob absent, -500 empty or failed response,
 * -600 app switch off, -700 SDK too old, -800 close drawable missing, or the
 * server's own error code or HTTP status.
 */
public class PBException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public PBException(int errorCode) {
		super("JalvaTia error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
