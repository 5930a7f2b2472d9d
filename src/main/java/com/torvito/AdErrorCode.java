package com.torvito;

/**
 * Why an ad was not received: the HTTP status of the ad request (or -1 when it could not be sent) and its message.
 */
public class AdErrorCode {
	public final int code;
	public final String message;

	public AdErrorCode(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
