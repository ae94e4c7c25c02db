/*
 * Paints a track drawable beneath the standard ProgressBar drawing and a thumb drawable over it at
 * the current progress. The two-argument constructor reads both from styled attributes, onLayout
 * sizes them, and onDraw translates the canvas to place each one.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.norveza.cont2.R;

/*
 * 进度条控件：底部绘制轨道图，进度位置绘制滑块图。
 */
public class WebKitProgressBar extends ProgressBar {
    private Drawable progressThumb;
    private Drawable trackDrawable;
    /**
     * The thumb is this many times the view height wide. With a height of 20 the thumb is 170 px
     * wide (170.77 truncated).
     */
    private float startScale = 8.538462F;
    /**
     * Share of the thumb width shifted left of the progress point, so the point 27/37 of the way
     * across the thumb sits on the progress point.
     */
    private float thumbOffsetRatio = 27.0f/37;

    public WebKitProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(
                attrs,
                R.styleable.webkit_progressbar,
                0, 0);
        // Indices 0 and 1 are positions in the webkit_progressbar styleable array; a missing
        // attribute leaves the field null.
        progressThumb = array.getDrawable(0);
        trackDrawable = array.getDrawable(1);
        array.recycle();
    }

    /**
     * Reads no attributes, so both drawables stay null and only the standard ProgressBar drawing
     * happens.
     */
    public WebKitProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        // 任意图片刷新时重绘整个控件
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int width = getWidth();
        if (width > 0) {
            if (trackDrawable != null) {
                canvas.save();
                canvas.translate(getPaddingLeft(), getPaddingTop());
                trackDrawable.draw(canvas);
                canvas.restore();
            }
        }
        super.onDraw(canvas);
        if (width > 0) {
            if (progressThumb != null) {
                // Example: width 300, progress 50 of 100 and thumb right edge 170 give 150 -
                // 124.05 = 25.95, which the cast turns into 25.
                int x = (int) ((width * (getProgress() * 1.0f / getMax())) - (progressThumb.getBounds().right*thumbOffsetRatio));
                canvas.save();
                canvas.translate(x, 0);
                progressThumb.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (progressThumb != null && trackDrawable != null) {
            int availableHeight = bottom - top;
            progressThumb.setBounds(0, 0, (int) (startScale * availableHeight), availableHeight);
            trackDrawable.setBounds(0, 0, right - left, availableHeight - getPaddingTop() - getPaddingBottom());
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
