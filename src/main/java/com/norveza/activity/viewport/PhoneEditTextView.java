/*
 * An EditText for phone input that sets fixed text and hint colors when built from XML, and
 * returns its text with every hyphen removed.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PhoneEditTextView extends EditText {

	public PhoneEditTextView(Context context) {
		super(context);
	}

	public PhoneEditTextView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTextColor(0xff494949);
		this.setHintTextColor(0xffB9B9B9);
	}
	
	public PhoneEditTextView(final Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		this.setTextColor(0xff494949);
		this.setHintTextColor(0xffB9B9B9);
	}
	
	/**
	 * Only '-' is removed, and other separators stay. For example, "123-45-678" becomes
	 * "12345678".
	 */
	public final String getPhoneNumber() {
		return getText().toString().replace("-", "");
	}
}
