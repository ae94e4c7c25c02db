/*
 * A TextView whose isFocused always returns true, so its marquee keeps running even while another
 * view holds focus.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.widget.TextView;

/**
 * 跑马灯文字：总是视为有焦点，设置为跑马灯省略时无需获得焦点即可滚动
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
