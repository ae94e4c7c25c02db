/*
 * Unbind reply holding an int code and a message in public fields.
 */
package com.norveza.model.net.response;

/** 解绑新浪微博应答(user/unbind) */
public class SinaUnbindResponse {
	public int code;
	public String message;
}
