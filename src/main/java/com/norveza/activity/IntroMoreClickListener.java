/*
 * Gives the intro's arrow button the same toggle as a tap on the text by inheriting
 * IntroClickListener unchanged.
 */
package com.norveza.activity;

import android.widget.ImageView;
import android.widget.TextView;

/** 简介的展开按钮，与点击简介相同 */
class IntroMoreClickListener extends IntroClickListener {

	IntroMoreClickListener(BookCoverActivity activity, TextView textView, ImageView moreView) {
		super(activity, textView, moreView);
	}
}
