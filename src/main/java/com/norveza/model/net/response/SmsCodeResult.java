/*
 * SMS send reply with string code and message in public fields.
 */
package com.norveza.model.net.response;

/** 发送短信验证码应答(sms/send) */
public class SmsCodeResult {
	public String code;
	public String message;
}
