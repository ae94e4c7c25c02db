/*
 * Reformats the phone input into 3-4-4 groups whenever the activity's formatPhoneText flag is on.
 */
package com.norveza.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 手机号输入按 3-4-4 格式加横线显示；满 7 位数字后才加横线。
 */
class PhoneNumberWatcher implements TextWatcher {
	private final AccountMobileBindActivity activity;

	PhoneNumberWatcher(AccountMobileBindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (activity.formatPhoneText) {
			// Dashes are stripped first so the digits are regrouped from scratch: "13812345678"
			// becomes "138-1234-5678", exactly seven digits give "138-1234-", and fewer stay
			// plain.
			String digits = s.toString().replace("-", "");
			String text = digits.length() >= 7 ? digits.substring(0, 3) + "-" + digits.substring(3, 7) + "-"
					+ digits.substring(7) : digits;
			// setPhoneText is called only when the text differs from that shape, so already
			// formatted text leads to no call; "138-12" becomes "13812" and is passed with false.
			if (!text.equals(s.toString())) {
				AccountMobileBindActivity.setPhoneText(activity, digits, digits.length() >= 7);
			}
		}
	}
}
