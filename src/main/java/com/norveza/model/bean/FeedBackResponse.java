/*
 * Feedback reply carrying only a string code and message, read-only.
 */
package com.norveza.model.bean;

/** 意见反馈应答 */
public class FeedBackResponse {
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
