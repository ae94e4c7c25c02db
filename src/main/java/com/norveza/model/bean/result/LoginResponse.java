/*
 * Login reply with public fields, including the session and the bound Sina name and key, read and
 * written directly.
 */
package com.norveza.model.bean.result;

/** 登录应答(user/login) */
public class LoginResponse {
	public String code;
	public String message;
	public String userId;
	public String email;
	public String mobile;
	public String nickName;
	public String gender;
	public String sinaName;
	public String sinaKey;
	public String session;
}
