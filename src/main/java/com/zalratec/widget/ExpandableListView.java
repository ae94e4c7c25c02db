/*
 * Wraps a FixedListView plus a toggle view and icon, capping the list at maxLines rows and
 * animating between the capped and full heights on each tap. readAttributes fills the row limit,
 * duration, fade and icons from XML, and onFinishInflate finds the children. The first measure
 * after inflation or setAdapter decides whether the toggles show and applies the cap. onClick
 * flips expanded, records collapsedHeight before growing, and runs ExpandAnimation, which resizes
 * this layout and the list every frame. While expanded is true the list is capped; false means
 * full height.
 */
package com.zalratec.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.norveza.cont2.R;

public class ExpandableListView extends LinearLayout implements View.OnClickListener {
    /**
     * true is the capped state: onMeasure limits the list to maxLines rows while it is set, and
     * onClick shrinks back to collapsedHeight when it turns true.
     */
    private boolean expanded = true;
    /**
     * Makes onMeasure redo the toggle check once per adapter; setAdapter sets it again.
     */
    private boolean needsMeasure = true;
    private int collapsedHeight;
    int extraHeight;
    float minAlpha;
    private int position;
    private SparseBooleanArray expandedStates;
    /**
     * Once onClick sets it, onInterceptTouchEvent takes every touch from the children for as long
     * as it stays true.
     */
    boolean interceptTouch;
    private int fullHeight;

    private int maxLines;
    private int animationDuration;
    private Drawable expandDrawable;
    private Drawable collapseDrawable;


    protected FixedListView expandableText;
    protected View expandCollapseView;
    protected ImageView expandCollapseIcon;
    private OnStateChangeListener stateListener;
    /**
     * Skips readAttributes, so maxLines, animationDuration and minAlpha stay 0 and both icons stay
     * null.
     */
    public ExpandableListView(Context context) {
        super(context);
    }

    public ExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(attrs);
    }

    public ExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readAttributes(attrs);
    }

    private void initViews() {
        expandableText = (FixedListView) findViewById(R.id.expandable_text);
        expandCollapseView = findViewById(R.id.expand_collapse_view);
        if (this.expandCollapseView != null) {
            this.expandCollapseView.setOnClickListener(this);
        }
        expandCollapseIcon = (ImageView) findViewById(R.id.expand_collapse);
        if (expandCollapseIcon != null) {
            expandCollapseIcon.setImageDrawable(this.expanded ? this.expandDrawable : this.collapseDrawable);
            expandCollapseIcon.setOnClickListener(this);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // Indices into R.styleable.ExpandableTextView; the defaults are 8 rows, 300 ms and a
        // starting alpha of 0.7.
        this.maxLines = typedArray.getInt(6, 8);
        this.animationDuration = typedArray.getInt(1, 300);
        this.minAlpha = typedArray.getFloat(0, 0.7f);
        this.expandDrawable = typedArray.getDrawable(4);
        this.collapseDrawable = typedArray.getDrawable(2);
        if (this.expandDrawable == null) {
            this.expandDrawable = ContextCompat.getDrawable(this.getContext(), R.drawable.icon_down);
        }
        if (this.collapseDrawable == null) {
            this.collapseDrawable = ContextCompat.getDrawable(this.getContext(), R.drawable.icon_up);
        }
        typedArray.recycle();
    }

    @Override
    public void onClick(View v) {
        // Toggles only while every present toggle view is shown, and
        // onMeasure shows them only when the list has more than maxLines rows.
        if ((this.expandCollapseIcon == null || this.expandCollapseIcon.getVisibility() == View.VISIBLE) && (this.expandCollapseView == null || this.expandCollapseView.getVisibility() == View.VISIBLE)) {
            this.expanded = !this.expanded;
            if (expandCollapseIcon != null) {
                expandCollapseIcon.setImageDrawable(this.expanded ? this.expandDrawable : this.collapseDrawable);
            }
            if (this.expandedStates != null) {
                expandedStates.put(this.position, this.expanded);
            }
            this.interceptTouch = true;

            Animation animation;
            if (this.expanded) {
                animation = new ExpandAnimation(this, this.getHeight(), this.collapsedHeight);
            } else {
                // Recorded before growing so the next tap shrinks back to exactly this height.
                this.collapsedHeight = this.getHeight();
                // Growth keeps the other children's space: a 600 px layout with a 480 px list and
                // fullHeight 1200 animates to 600 + 1200 - 480 = 1320 px.
                animation = new ExpandAnimation(this, this.getHeight(), this.getHeight() + this.fullHeight - this.expandableText.getHeight());
            }
            if (this.stateListener != null) {
                // Called as the animation starts, not when it ends.
                this.stateListener.onStateChanged(this.expanded);
            }
            animation.setFillAfter(true);
            animation.setAnimationListener(new ExpandableListAnimationListener(this));
            // Clearing first stops a running toggle, so the new one starts from the current
            // height.
            this.clearAnimation();
            this.startAnimation(animation);
        }
    }
    @Override
    protected void onFinishInflate() {
        this.initViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.interceptTouch;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The expandable_text child must exist, since the list is used here without a null check.
        if (this.needsMeasure && this.getVisibility() != View.GONE) {
            this.needsMeasure = false;
            if (this.expandCollapseView != null) {
                // Toggles are hidden before the first pass, so a short list is measured without
                // them and keeps them hidden.
                this.expandCollapseView.setVisibility(View.GONE);
            }
            if (this.expandCollapseIcon != null) {
                this.expandCollapseIcon.setVisibility(View.GONE);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Only lists with more than maxLines rows get toggles.
            if (this.expandableText.getChildCount() > this.maxLines) {
                this.fullHeight = this.expandableText.getMaxHeight();
                if (this.expanded) {
                    // Divides before multiplying, so the cap assumes equal rows: fullHeight 1200
                    // over 20 rows with maxLines 8 gives 1200 / 20 * 8 = 480 px.
                    this.expandableText.setMaxViewHeight(this.fullHeight / this.expandableText.getChildCount() * this.maxLines);
                }
                if (this.expandCollapseIcon != null) {
                    this.expandCollapseIcon.setVisibility(View.VISIBLE);
                }
                if (this.expandCollapseView != null) {
                    this.expandCollapseView.setVisibility(View.VISIBLE);
                }
                // Measured again so the cap and the now-visible toggles are reflected.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                if (this.expanded) {
                    expandableText.post(new ExpandableListHeightTask(this));
                }
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    public void setAdapter(ListAdapter adapter) {
        // Set before the new adapter so the next measure rechecks the row count; expanded is not
        // reset.
        this.needsMeasure = true;
        this.expandableText.setAdapter(adapter);
    }

    public void setOnItemClickLinstener(FixedListView.OnListItemClickListener listener) {
        this.expandableText.setOnItemClickListener(listener);
    }

    public void setOnStateChangeListener(ExpandableListView.OnStateChangeListener onStateChangeListener) {
        this.stateListener = onStateChangeListener;
    }

    public interface OnStateChangeListener {
        void onStateChanged(boolean expanded);}

    protected class ExpandAnimation extends Animation {
        private final View target;
        private final int startHeight;
        private final int endHeight;

        public ExpandAnimation(View target, int startHeight, int endHeight) {
            this.target = target;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            this.setDuration(animationDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Linear height between the endpoints, e.g. 480 to 1320 at interpolatedTime 0.5 gives
            // 900.
            float newHeight = (this.endHeight - this.startHeight) * interpolatedTime + this.startHeight;
            // The list's cap trails the layout height by extraHeight.
            expandableText.setMaxViewHeight((int) newHeight - extraHeight);
            // Alpha fades from minAlpha up to 1 across the animation; a minAlpha of exactly 1
            // skips the change.
            if (Float.compare(minAlpha, 1.0F) != 0) {
                expandableText.setAlpha(minAlpha + (1.0F - minAlpha) * interpolatedTime);
            }

            this.target.getLayoutParams().height = (int) newHeight;
            // Writing the height into the layout params and requesting layout each frame is what
            // resizes the view, which is also why willChangeBounds returns true.
            this.target.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }}
}
