/*
 * Password reset reply with an int code and a message.
 */
package com.norveza.model.response.bean;

/** 手机重设密码应答(password/reset) */
public class FindPasswordResult {
	public int code;
	public String message;
}
