/*
 * A focusable PopupWindow half the screen wide and as tall as its content, shown as a drop-down
 * under an anchor view.
 */
package com.norveza.activity.viewport;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 书架的更多菜单，显示在标题栏下方，点外部关闭
 */
public class MoreMenuPopup extends PopupWindow {

	public MoreMenuPopup(Activity activity, View contentView) {
		super(contentView, activity.getResources().getDisplayMetrics().widthPixels / 2,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Gives the popup a transparent background drawable, which PopupWindow needs before
		// outside touches can dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	public void showAtAnchor(View anchor) {
		showAsDropDown(anchor);
	}
}
