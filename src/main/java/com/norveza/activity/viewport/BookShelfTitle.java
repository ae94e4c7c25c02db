/*
 * A bookshelf title bar: the two-argument constructor inflates the layout into this view and sets
 * the title and both icons from styled attributes. A red dot beside the left icon is shown or
 * hidden according to a setting read through RedDotManager.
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

import com.norveza.common.RedDotManager;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.ConfigKey;

public class BookShelfTitle extends LinearLayout
{
  /** TITLE */
  private TextView titleText;

  /** TITLE 布局 */
  public View titleLayout;

  /** 左侧ICON */
  public ImageView leftIcon;

  private ImageView rightIcon;

  /** 左侧ICON红点 */
  private ImageView leftRedDot;

  /**
   * Inflates nothing, so the text and icon fields stay null and the setters that don't check for
   * null will throw.
   */
  public BookShelfTitle(Context context)
  {
    super(context);
  }

  public BookShelfTitle(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The layout is attached to this view, so titleLayout is this view itself.
    titleLayout = inflater.inflate(R.layout.bookshelf_title, this);
    titleText = (TextView) titleLayout.findViewById(R.id.title_text);
    leftIcon = (ImageView) titleLayout.findViewById(R.id.title_left);
    rightIcon = (ImageView) titleLayout.findViewById(R.id.title_right);
    leftRedDot = (ImageView) titleLayout.findViewById(R.id.title_left_red_point);

    // Reads attribute index 0 as the title text, index 1 as the left icon and index 2 as the right
    // icon.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.title);
    String title = a.getString(0);
    Drawable left = a.getDrawable(1);
    Drawable right = a.getDrawable(2);
    a.recycle();
    titleText.setText(title);
    leftIcon.setImageDrawable(left);
    rightIcon.setImageDrawable(right);
  }

  /** 根据配置显示或隐藏红点 */
  public final void showRedDot()
  {
    // Shows the dot only when the bookshelf setting says so; otherwise it is removed from layout.
    if (RedDotManager.getInstance().isRedDotShown(ConfigKey.bookshelf_more_red_dot)) {
      leftRedDot.setVisibility(VISIBLE);
    } else {
      hideRedDot();
    }
  }

  public final void setOnIconClickListener(OnClickListener l)
  {
    // A null listener is ignored rather than clearing existing ones; both icons share the same
    // listener.
    if (l != null)
    {
      leftIcon.setOnClickListener(l);
      rightIcon.setOnClickListener(l);
    }
  }

  public final void setTitle(String title)
  {
    titleText.setText(title);
  }
  
  public final void setLeftIconVisible(boolean visible)
  {
    // INVISIBLE keeps the icon's space in the layout, so the title doesn't shift.
    leftIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }
  
  public final ImageView getLeftIcon() {
    return leftIcon;
  }

  public final void hideRedDot()
  {
    if (leftRedDot != null)
    {
      leftRedDot.setVisibility(View.GONE);
    }
  }

  public final void hideRightIcon()
  {
    if (rightIcon != null)
      rightIcon.setVisibility(View.GONE);
  }
  
  public final void showRightIcon()
  {
    if (rightIcon != null)
      rightIcon.setVisibility(View.VISIBLE);
  }
}
