/*
 * A 60-second CountDownTimer that ticks once a second. Each tick writes the whole seconds left.
 * onFinish restores the label, white text, the green background and clickability.
 */
package com.norveza.activity.viewport;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.norveza.cont2.R;

/**
 * 获取验证码按钮的 60 秒倒计时；结束后恢复为可点击的“获取验证码”。
 */
class ViewCountDownTimer extends CountDownTimer {
	private final CountDownTimmerView owner;
	private final TextView textView;

	ViewCountDownTimer(CountDownTimmerView owner, TextView textView) {
		super(60000, 1000);
		this.owner = owner;
		this.textView = textView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division rounds down, e.g. 59,990ms left shows 59.
		textView.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		textView.setText("获取验证码");
		textView.setTextColor(Color.WHITE);
		owner.setBackgroundResource(R.drawable.btn_common_green_ok);
		owner.setClickable(true);
	}
}
