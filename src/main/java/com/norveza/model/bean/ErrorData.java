/*
 * Holds the code and message of a failed reply, both as strings.
 */
package com.norveza.model.bean;

/** 失败应答(code 非 200) */
public class ErrorData {
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
