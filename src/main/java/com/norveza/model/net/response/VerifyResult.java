/*
 * SMS check reply; besides code and message it carries a user id and token.
 */
package com.norveza.model.net.response;

/** 短信验证码校验应答(sms/verify) */
public class VerifyResult {
	public String code;
	public String message;
	public String userId;
	public String token;
}
