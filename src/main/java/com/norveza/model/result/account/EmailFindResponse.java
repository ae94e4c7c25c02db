/*
 * Mail reset reply; its outcome field is status, not code.
 */
package com.norveza.model.result.account;

/** 邮箱找回密码应答(password/mail) */
public class EmailFindResponse {
	public int status;
	public String message;
}
