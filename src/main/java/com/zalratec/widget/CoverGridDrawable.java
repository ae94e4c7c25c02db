/*
 * Draws up to four book covers in a two-by-two grid over a filled background with a solid border.
 * Each cell without a cover shows a dashed outline and a 1-based number. setLayout must run first:
 * it positions the cells, creates the array that setCover writes into, sets the bounds that draw
 * needs, and discards any covers already set. Cells below the highest index passed to setCover
 * count as loaded, and each shows its cover or, if its slot is empty, a shared placeholder.
 */
package com.zalratec.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;

import com.zalratec.ReaderApplication;
import com.norveza.cont2.R;
import com.utils.DensityUtils;

/*
 * 书籍封面组图Drawable
 */
public class CoverGridDrawable extends Drawable {

	private final int cellCount = 4; // 显示的封面个数

	private Bitmap[] covers = null; // 封面图数组
	private int loadedCount = 0; // 已加载的封面个数
	private Bitmap placeholderCover = null; // 默认封面图

	private int cellHeight = 0; // 封面格子的高度
	private int cellWidth = 0; // 封面格子的宽度

	private GridCell[] cells = null; // 封面格子数组

	private Rect bounds = null; // Drawable的尺寸Rect

	private Paint backgroundPaint = null;
	private Paint borderPaint = null;
	private Paint dashPaint = null;

	private Path path = null;

	private TextPaint numberPaint = null;
	private float textOffset = 0;

	/*
	 * 构造函数
	 */
	public CoverGridDrawable() {

	    int bgColor = ContextCompat.getColor(ReaderApplication.getAppContext(), R.color.bg_gray_white);
	    int borderColor = ContextCompat.getColor(ReaderApplication.getAppContext(), R.color.img_bg_color);

		// 背景颜色设置
		backgroundPaint = new Paint();
		backgroundPaint.setColor(bgColor);
		backgroundPaint.setStyle(Paint.Style.FILL);

		// Drawable的边界框的Paint
		borderPaint = new Paint();
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Paint.Style.STROKE);

		// 空格子虚线边框的Paint
		dashPaint = new Paint();
		dashPaint.setColor(borderColor);
		dashPaint.setStyle(Paint.Style.STROKE);
		// Dashes are 5 px on and 5 px off, starting 1 px into the pattern.
		dashPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 1));
		dashPaint.setAntiAlias(true);
		dashPaint.setStrokeWidth(1);

		// 空格子虚线边框的Path
		path = new Path();

		// 格子序号Paint设置
		numberPaint = new TextPaint();
		numberPaint.setColor(borderColor);
		numberPaint.setTextAlign(Paint.Align.CENTER);
		numberPaint.setTextSize(DensityUtils.dpToPx(16.0F));
		// Added to the cell's centre y when drawing the number, which puts the text baseline 6 dp
		// below the centre.
		textOffset = DensityUtils.dpToPx(6.0F);
	}

    /**
     * Alpha and colour filters are ignored, and the opacity is reported as unknown.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

	/*
	 * 设置大小
	 */
	public void setLayout(int width, int height, int cellWidth, int cellHeight) {
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		// 修正padding
		float horizontalPadding = (width - this.cellWidth * 2) / 3.0F;
		float verticalPadding = (height - this.cellHeight * 2) / 3.0F;
		// 初始化各层Bitmap数据
		this.covers = new Bitmap[cellCount];
		// 初始化cell
		this.cells = new GridCell[cellCount];
		this.cells[0] = new GridCell(horizontalPadding, verticalPadding);
		this.cells[1] = new GridCell(horizontalPadding * 2 + this.cellWidth, verticalPadding);
		this.cells[2] = new GridCell(horizontalPadding, verticalPadding * 2 + this.cellHeight);
		this.cells[3] = new GridCell(horizontalPadding * 2 + this.cellWidth, verticalPadding * 2 + this.cellHeight);

		this.loadedCount = 0;

		this.bounds = new Rect(0, 0, width, height);

        float density = ReaderApplication.getAppContext().getResources().getDisplayMetrics().density;
        // width / density is the width in dp. Widths of 80 dp or more get a 3 dp border, narrower
        // ones 2 dp. Example: width 200 at density 2 is 100 dp, so the stroke is 6 px.
        if (width / density >= 80) {
            this.borderPaint.setStrokeWidth(density * 3.0f);

        } else {
            this.borderPaint.setStrokeWidth(density*2.0f);
        }
	}

	/**
	 * 设置封面图
	 */
	public void setCover(int index, Bitmap cover) {
		if (index >= 0 && index < cellCount) {
			this.covers[index] = cover;
			// loadedCount tracks the highest index set plus one, so setting only index 2 also
			// makes cells 0 and 1 count as loaded and show the placeholder. Out-of-range indexes
			// are ignored.
			if (index >= loadedCount) {
				loadedCount = index + 1;
			}
		}
	}

	/*
	 * 绘制函数
	 */
	@Override
	public void draw(Canvas canvas) {
		// Nothing is drawn until setLayout has set the bounds.
		if(bounds == null){
			return;
		}
		// 绘制背景
		canvas.drawRect(bounds, backgroundPaint);

		// 绘制boarder
		canvas.drawRect(bounds, borderPaint);

		for (int i = 0; i < cellCount; i++) {
			if (i < loadedCount) {
				if (covers[i] != null) {
					// A scaled copy is created on every draw for each loaded cell; the stored
					// bitmap itself is never resized.
					Bitmap realBitmap = Bitmap.createScaledBitmap(covers[i], cellWidth, cellHeight, false);
					canvas.drawBitmap(realBitmap, this.cells[i].x, this.cells[i].y, null);
				} else {
					if (placeholderCover == null) {
						// The placeholder is decoded once and cached. The no_cover drawable must
						// be a BitmapDrawable for this cast.
						placeholderCover = ((BitmapDrawable)ContextCompat.getDrawable(ReaderApplication.getAppContext(), R.drawable.no_cover)).getBitmap();
					}
					if (placeholderCover != null) {
						Bitmap realBitmap = Bitmap.createScaledBitmap(placeholderCover, cellWidth, cellHeight, false);
						canvas.drawBitmap(realBitmap, this.cells[i].x, this.cells[i].y, null);
					}
				}
			} else {

				// cell的左上角坐标
				float rectLeft = this.cells[i].x;
				float rectTop = this.cells[i].y;

				// top; the shared path starts empty for each cell
				path.reset();
				path.moveTo(rectLeft, rectTop);
				path.lineTo(rectLeft + cellWidth, rectTop);
				canvas.drawPath(path, dashPaint);
				// bottom
				path.moveTo(rectLeft, rectTop + cellHeight);
				path.lineTo(rectLeft + cellWidth, rectTop + cellHeight);
				canvas.drawPath(path, dashPaint);
				// left
				path.moveTo(rectLeft, rectTop);
				path.lineTo(rectLeft, rectTop + cellHeight);
				canvas.drawPath(path, dashPaint);
				// right
				path.moveTo(rectLeft + cellWidth, rectTop);
				path.lineTo(rectLeft + cellWidth, rectTop + cellHeight);
				canvas.drawPath(path, dashPaint);
				// 文字
				canvas.drawText(String.valueOf((i + 1)), rectLeft + cellWidth / 2, rectTop + cellHeight / 2 + textOffset, numberPaint);
			}
		}

	}

	/**
	 * 封面格子
	 */
	private class GridCell {
		/**
		 * Top-left corner of the cell in drawable coordinates, in pixels.
		 */
		float x;
		float y;

		public GridCell(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}
}
