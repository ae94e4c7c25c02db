/*
 * Ring-shaped progress indicator. onDraw paints a full circle in the track colour, then an arc
 * from the top in the progress colour whose sweep is progress out of 100. Both colours are held as
 * colour resource ids and resolved on every draw, and setProgress triggers a redraw.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norveza.application.NorvezaApplication;
import com.norveza.common.utils.CommonUtils;
import com.norveza.cont2.R;

public class CircleProgressBarView extends View {

	private int max = 100;
	private int progress = 0;
	/**
	 * defaultStrokeWidth is static, so it is set before any instance field and this starts at 2
	 * dp.
	 */
	private int strokeWidth = defaultStrokeWidth;
	private int progressColor;
	private int trackColor;
	
	private final static int defaultStrokeWidth = CommonUtils.dip2px(
		NorvezaApplication.getInstance(), 2);
	
	/** 圆弧的范围 */
	RectF arcBounds = new RectF();
	Paint paint = new Paint();

	public CircleProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// These are resource ids, not ARGB values; onDraw passes them to getColor, so
		// setProgressColor and setTrackColor also take ids.
		progressColor = R.color.book_paint_blue;
		trackColor = R.color.book_paint_bg;
	}

	public final void useThickStroke() {
		// There is no invalidate here; the thicker ring appears on the next draw.
		strokeWidth = CommonUtils.dip2px(NorvezaApplication.getInstance(), 3);
	}

	public final void setProgress(int progress) {
		this.progress = progress;
		this.invalidate();
	}

	public final void updateProgress(int progress) {
		// Skips the redraw when the value is unchanged.
		if (progress != this.progress) {
			setProgress(progress);
		}
	}

	public final void setProgressColor(int color) {
		this.progressColor = color;
	}

	public final void setTrackColor(int color) {
		this.trackColor = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = this.getWidth();
		int h = this.getHeight();

		// The ring uses the smaller side, measured from the top-left corner.
		if (w != h) {
			w = h = Math.min(w, h);
		}

		paint.setAntiAlias(true);
		paint.setColor(NorvezaApplication.getInstance().getResources()
						.getColor(trackColor));
		
		canvas.drawColor(0);

		// 第一次要整圆
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		// The bounds are inset by half the stroke (integer division) plus 2 px so the stroke is
		// not cut off at the edge; for example, a 100 px side and a stroke of 6 give bounds from 5
		// to 95.
		arcBounds.left = strokeWidth / 2 + 2;
		arcBounds.top = strokeWidth / 2 + 2;
		arcBounds.right = w - strokeWidth / 2 - 2;
		arcBounds.bottom = h - strokeWidth / 2 - 2;
		canvas.drawArc(arcBounds, -90, 360, false, paint);

		paint.setColor(NorvezaApplication.getInstance().getResources()
				.getColor(progressColor));
		// For example, progress 25 gives 0.25, a 90-degree sweep clockwise from the top.
		float percentage = (float) progress / max;
		canvas.drawArc(arcBounds, -90, 360f * percentage, false, paint);
	}
}
