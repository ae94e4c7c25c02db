/*
 * Draws text as a small badge in a corner of a layout. Both constructors call init with no anchor
 * and gravity 2. That path gives the view a rounded, semi-transparent red background when none is
 * set, places it top-right through FrameLayout parameters, and marks it shown. applyTo runs only
 * when init receives a non-null target. It wraps the target in a new FrameLayout, or for a
 * TabWidget inserts one into a tab, and adds the badge there hidden. isShown reports the internal
 * shown flag instead of the usual View visibility check.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * 圆点显示在右上角
 * 
 *  
 */
public class BadgeView extends TextView {

    /**
     * 默认圆点颜色：半透明红色
     */
    private static final int badgeColor = Color.parseColor("#CCFF0000");
    /**
     * Context used to build the wrapper FrameLayout in applyTo.
     */
    private Context context;
    /**
     * View the badge decorates. For a TabWidget it is replaced by the tab child at tabIndex.
     */
    private View anchor;
    private ShapeDrawable background;
    /**
     * Position code from 1 to 5 as listed on init. Other values leave the layout gravity unset.
     */
    private int gravity;
    /**
     * Margins in pixels, derived from 5dip in init.
     */
    private int horizontalMargin;
    private int verticalMargin;

    /**
     * BadgeView的显示与隐藏
     */
    private boolean shown;
    /**
     * Static, so each init call rebuilds the pair that every badge instance shares.
     */
    private static Animation showAnimation;
    private static Animation hideAnimation;

    /**
     * 实际显示的背景色
     */
    private int backgroundColor;
    /**
     * Index of the TabWidget child that receives the badge. init sets it to 0.
     */
    private int tabIndex;

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Always starts without an anchor and with gravity 2 (top-right).
        init(context, null, 2);
    }

    /**
     * gravity取值：1左上，2右上，3左下，4右下，5居中
     */
    private void init(Context context, View target, int gravity) {
        this.context = context;
        this.anchor = target;
        tabIndex = 0;

        this.gravity = gravity;
        // For example, 5dip at a display density of 2.0 gives 10 pixels for both margins.
        this.horizontalMargin = dipToPixels(5);
        this.verticalMargin = this.horizontalMargin;
        this.backgroundColor = badgeColor;

        setTypeface(Typeface.DEFAULT_BOLD);
        int paddingPixels = dipToPixels(5);
        setPadding(paddingPixels, 0, paddingPixels, 0);
        setTextColor(Color.WHITE);

        showAnimation = new AlphaAnimation(0, 1);
        showAnimation.setInterpolator(new DecelerateInterpolator());
        showAnimation.setDuration(200);
        hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setDuration(200);

        shown = false;

        if (this.anchor != null) {
            // 将圆点附加到anchor上
            applyTo(this.anchor);
        } else {
            // A background coming from XML attributes or style is kept. The rounded shape is built
            // only when there is none.
            if (getBackground() == null) {
                if (background == null) {
                    int dp8 = dipToPixels(8);
                    // Eight values give the x and y radius for each of the four corners, all 8dip
                    // here.
                    float[] radius = new float[] { dp8, dp8, dp8, dp8, dp8, dp8, dp8, dp8 };
                    RoundRectShape roundedRectangle = new RoundRectShape(radius, null, null);
                    background = new ShapeDrawable(roundedRectangle);
                    background.getPaint().setColor(this.backgroundColor);
                }
                setBackgroundDrawable(background);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margin is applied only on the sides the gravity hugs. For example, gravity 4
            // sets right and bottom margins.
            switch (this.gravity) {
                case 1:
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    params.setMargins(this.horizontalMargin, this.verticalMargin, 0, 0);
                    break;
                case 2:
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    params.setMargins(0, this.verticalMargin, this.horizontalMargin, 0);
                    break;
                case 3:
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    params.setMargins(this.horizontalMargin, 0, 0, this.verticalMargin);
                    break;
                case 4:
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    params.setMargins(0, 0, this.horizontalMargin, this.verticalMargin);
                    break;
                case 5:
                    params.gravity = Gravity.CENTER;
                    params.setMargins(0, 0, 0, 0);
                    break;
                default:
                    break;
            }
            this.setLayoutParams(params);
            // With no anchor, the badge is visible immediately and counted as shown.
            this.setVisibility(View.VISIBLE);
            shown = true;
        }
    }

    /**
     * 在anchor上新增一个新的圆点位置，并使圆点显示目标位置上
     * 
     * @param anchor
     *            被圆点修饰的新布局
     */
    private void applyTo(final View anchor) {
        // Captured before the anchor is removed, so the wrapper can take the anchor's place with
        // the same layout parameters.
        ViewGroup.LayoutParams lp = anchor.getLayoutParams();
        ViewParent parent = anchor.getParent();
        // 新增一个FrameLayout布局，该布局是圆点的父视图
        FrameLayout container = new FrameLayout(context);

        // A TabWidget is not wrapped. The badge container is added inside the tab view at
        // tabIndex, which must itself be a ViewGroup.
        if (anchor instanceof TabWidget) {
            // 设置TabWidget的圆点图片
            this.anchor = ((TabWidget) anchor).getChildTabViewAt(tabIndex);
            ((ViewGroup) this.anchor).addView(container, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            this.setVisibility(View.GONE);
            container.addView(this);
        } else {
            // Requires the anchor to have a ViewGroup parent, or this cast fails.
            ViewGroup group = (ViewGroup) parent;
            // Saving the index keeps the wrapper at the anchor's original place among its
            // siblings.
            int index = group.indexOfChild(anchor);
            group.removeView(anchor);
            // 设置FrameLayout为anchor的父视图，并和原有的父视图关系绑定；
            group.addView(container, index, lp);
            // 设置anchor布局视图为FrameLayout布局的子视图，并设置并和FrameLayout布局关系绑定；
            container.addView(anchor);

            // 将圆点作为FrameLayout布局的子视图，并设置并和FrameLayout布局关系绑定；隐藏圆点布局，直到设置圆点显示位置时再显示
            this.setVisibility(View.GONE);
            // Added after the anchor, so the badge draws above it in the FrameLayout.
            container.addView(this);
            group.invalidate();
        }
    }

    /**
     * 单位转换：dip转像素
     * 
     * @param dip
     *            dip数
     * @return 像素数
     */
    private int dipToPixels(int dip) {
        Resources r = getResources();
        // The result is truncated by the int cast. For example, 5dip at density 1.5 is 7.5 and
        // becomes 7.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r
                .getDisplayMetrics());
        return (int) px;
    }

    /**
     * 判断圆点是否显示
     * 
     * @return is圆点控件显示
     */
    @Override
    public boolean isShown() {

        // Reflects only the flag set in init, not whether a parent is hidden.
        return shown;

    }
}
