/*
 * Bind reply with public fields; code is an int here, unlike the string codes elsewhere.
 */
package com.norveza.model.net.response;

/** 绑定应答(user/bind) */
public class BindResult {
	public int code;
	public String message;
	public String session;
	public String sinaKey;
	public String sinaName;
}
