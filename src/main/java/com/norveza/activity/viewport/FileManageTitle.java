/*
 * Title bar for local file management with a title text, left and right icons and a wifi icon. The
 * attribute constructor inflates file_manage_title into this view, binds the four views, and fills
 * the title and the two side icons from the title styleable. The wifi icon shows and hides
 * together with the right icon and shares the icons' click listener.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.cont2.R;

/**
 * 本地文件管理标题View
 * 
 *
 */
public class FileManageTitle extends LinearLayout {
	/** 根view */
	private View rootView;
	/** 标题 */
	private TextView titleView;
	/** 左边按钮 */
	public ImageView leftIcon;
	/** 右边按钮 */
	private ImageView rightIcon;
	
	/** wifi状态按钮 */
	private ImageView wifiIcon;

	public FileManageTitle(Context context) {
		// Only the attribute constructor inflates and binds the views; with this one, every view
		// field stays null.
		super(context);
	}

	public FileManageTitle(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获得根view
		rootView = layoutInflater.inflate(R.layout.file_manage_title, this);
		titleView = (TextView) rootView.findViewById(R.id.title_text);
		leftIcon = (ImageView) rootView.findViewById(R.id.title_left);
		rightIcon = (ImageView) rootView.findViewById(R.id.title_right);
		wifiIcon = (ImageView) rootView.findViewById(R.id.title_right_wifi_iv);

		// Values are read by index: 0 is the title, 1 the left drawable, 2 the right drawable; the
		// wifi icon keeps whatever image the layout gives it.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.title);
		String title = typedArray.getString(0);
		Drawable leftSrc = typedArray.getDrawable(1);
		Drawable rightSrc = typedArray.getDrawable(2);
		typedArray.recycle();
		titleView.setText(title);
		leftIcon.setImageDrawable(leftSrc);
		rightIcon.setImageDrawable(rightSrc);
	}

	/**
	 * 设置右边按钮和wifi按钮是否可见
	 */
	public final void setRightIconVisible(boolean hasRight) {
		// The left icon is always made visible, while the right and wifi icons are toggled
		// together; INVISIBLE keeps their space.
		leftIcon.setVisibility(View.VISIBLE);
		rightIcon.setVisibility(hasRight ? View.VISIBLE : View.INVISIBLE);
		wifiIcon.setVisibility(hasRight ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 设置标题
	 */
	public final void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * 图标事件
	 */
	public final void setIconClickListener(OnClickListener onClickListener) {
		// One listener serves all three icons and tells them apart by the clicked view; null keeps
		// the existing listeners.
		if (onClickListener != null) {
			leftIcon.setOnClickListener(onClickListener);
			rightIcon.setOnClickListener(onClickListener);
			wifiIcon.setOnClickListener(onClickListener);
		}
	}

}
