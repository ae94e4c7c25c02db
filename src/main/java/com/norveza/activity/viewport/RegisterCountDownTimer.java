/*
 * Counts seconds down on a TextView by posting itself on the main thread once a second. start
 * resets the count to 60 and makes the owner unclickable. pause and cancel remove pending posts,
 * and resume posts again only while time remains.
 */
package com.norveza.activity.viewport;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * 注册页获取验证码按钮的 60 秒倒计时，可暂停和继续；结束后恢复为可点击的“获取验证码”。
 */
class RegisterCountDownTimer implements Runnable {
	private final CountDownTimmerViewRegister owner;
	private final TextView textView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int seconds;

	RegisterCountDownTimer(CountDownTimmerViewRegister owner, TextView textView) {
		this.owner = owner;
		this.textView = textView;
	}

	void start() {
		seconds = 60;
		owner.setClickable(false);
		resume();
	}

	void pause() {
		handler.removeCallbacks(this);
	}

	void resume() {
		handler.removeCallbacks(this);
		// Once the count has reached 0 and the label is restored, resume does not restart it.
		if (seconds > 0) {
			handler.post(this);
		}
	}

	void cancel() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (seconds > 0) {
			textView.setText(seconds + "秒后重新获取");
			// Decremented after it is shown, so 60 appears first and 0 never does; the 61st run
			// restores the label and clickability.
			seconds--;
			handler.postDelayed(this, 1000);
		} else {
			textView.setText("获取验证码");
			owner.setClickable(true);
		}
	}
}
