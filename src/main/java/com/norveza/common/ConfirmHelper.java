/*
 * Shows a continue/cancel dialog before a third-party page opens. The dialog is posted to the
 * activity's UI thread, so callers on any thread may use it.
 */
package com.norveza.common;

import android.app.Activity;
import android.content.DialogInterface;

import com.norveza.common.utils.DialogUtils;

/**
 * 打开第三方来源网页前的确认（网页脚本的调用也在界面线程上提示）
 */
public class ConfirmHelper {

	public static void confirm(final Activity activity, final DialogInterface.OnClickListener onConfirm) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtils.showConfirmDialog(activity, "提示", "即将访问第三方网页，内容由该网站提供，是否继续？", "继续", "取消",
						onConfirm, null);
			}
		});
	}
}
