/*
 * Account verification reply: status, user grade, member and quasi-member states, and the
 * account's UserInfo; getUserInfo reads the field named user.
 */
package com.norveza.model.bean;

import com.norveza.database.model.UserInfo;

/** 账户校验应答(user/verify) */
public class VerifyResult {
	private String status;
	private String userGrade;
	private String memberState;
	private String quasiMemberState;
	private UserInfo user;

	public String getStatus() {
		return status;
	}

	public String getUserGrade() {
		return userGrade;
	}

	public String getMemberState() {
		return memberState;
	}

	public String getQuasiMemberState() {
		return quasiMemberState;
	}

	public UserInfo getUserInfo() {
		return user;
	}
}
