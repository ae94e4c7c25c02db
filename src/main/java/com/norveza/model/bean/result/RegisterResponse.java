/*
 * Registration reply with public fields: code, message, user id, nick name, session and gender.
 */
package com.norveza.model.bean.result;

/** 注册应答(user/register) */
public class RegisterResponse {
	public String code;
	public String message;
	public String userId;
	public String nickName;
	public String session;
	public String gender;
}
