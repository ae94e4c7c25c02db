/*
 * Wraps the single message text of a notice reply, read-only.
 */
package com.norveza.model.bean;

/** 提示应答 */
public class NoticeData {
	private String message;

	public String getMessage() {
		return message;
	}
}
