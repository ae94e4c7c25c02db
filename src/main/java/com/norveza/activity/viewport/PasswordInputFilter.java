/*
 * An InputFilter that keeps only ASCII letters and digits from each inserted span.
 */
package com.norveza.activity.viewport;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 密码输入过滤：只保留字母和数字。
 */
public class PasswordInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder();
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			// The c < 128 test drops letters and digits that isLetterOrDigit would accept, such as
			// Chinese or full-width characters; e.g. inserting "a1!" gives "a1", and inserting
			// "ab" returns null.
			if (c < 128 && Character.isLetterOrDigit(c)) {
				kept.append(c);
			}
		}
		// null 表示原样接受输入
		return kept.length() == end - start ? null : kept;
	}
}
