/*
 * A title bar that inflates its own layout into this LinearLayout and fills a title text, a left
 * image and a right text from the "title" styleable attributes. Callers reach the left image and
 * right text through getters, give both the same click listener, and switch the right text on or
 * off. Only the two-argument constructor inflates anything; the one-argument constructor leaves
 * all child fields unset.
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

//我的收藏——标题
public class MyFavoritTitle extends LinearLayout {
	private TextView titleText;
	public ImageView leftImage;
	private TextView rightText;
	private View inflatedView;

	public MyFavoritTitle(Context context) {
		super(context);
	}

	public MyFavoritTitle(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With this as root, the layout's children are attached directly to this view, so the
		// returned view is this widget itself.
		inflatedView = inflater.inflate(R.layout.my_favorit_title, this);

		titleText = (TextView) inflatedView.findViewById(R.id.title_text);
		leftImage = (ImageView) inflatedView.findViewById(R.id.title_left);
		rightText = (TextView) inflatedView.findViewById(R.id.title_right);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.title);

		// The attributes are read by position in the styleable array: 0 is the title, 1 the left
		// drawable and 3 the right text, while 2 is never read. A missing attribute yields null,
		// which clears that text or image.
		String title = a.getString(0);
		Drawable leftDrawable = a.getDrawable(1);
		String rightStr = a.getString(3);
		a.recycle();

		titleText.setText(title);
		leftImage.setImageDrawable(leftDrawable);
		rightText.setText(rightStr);
	}
	
	public final ImageView  getLeftImage(){
		return leftImage;
	}

	/**
	 * A null listener is ignored, so this cannot remove earlier listeners. The shared listener can
	 * tell the two views apart by the view it receives.
	 */
	public final void setClickListener(View.OnClickListener listener) {
		if (listener != null) {
			this.leftImage.setOnClickListener(listener);
			this.rightText.setOnClickListener(listener);
		}
	}

	/**
	 * The left image is made visible on every call. Hiding the right text uses INVISIBLE, so it
	 * keeps its place in the layout.
	 */
	public final void setRightVisible(boolean display) {
		leftImage.setVisibility(View.VISIBLE);
		rightText.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
	}

	public final TextView getRightText() {
		return rightText;
	}

}
