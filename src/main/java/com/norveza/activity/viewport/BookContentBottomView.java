/*
 * Draws a status strip along the bottom of a reading page. It shows a battery outline with a fill
 * proportional to batteryLevel and a small head, then the clock after the battery, then the
 * battery percentage right-aligned. The clock is refreshed through a time-tick receiver and the
 * battery through a battery-changed receiver. Each register method is guarded by a flag, so
 * repeated calls register once, and unregisterReceivers releases both and clears the flags. All
 * coordinates come from the screen size read at construction and fixed dimension resources, not
 * from this view's measured size.
 */
package com.norveza.activity.viewport;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.norveza.common.ThemeColors;
import com.norveza.common.ThemeUtils;
import com.norveza.common.utils.CommonUtils;
import com.norveza.cont2.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BookContentBottomView extends View {
	/**
	 * 显示一些辅助信息的画笔
	 */
	private Paint paint = null;
	/**
	 * Clock text in HH:mm, rewritten by updateTime.
	 */
	private String timeText = "";
	/**
	 * Charge from 0 to 100 that scales the fill bar. Setting it does not redraw by itself.
	 */
	private float batteryLevel = 0f;
	/**
	 * Percentage shown as text. setBatteryPercent stores a fraction multiplied by 100.
	 */
	private float batteryPercent = 0f;

	/**
	 * 时间格式
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * 当前日期
	 */
	private Date currentDate = new Date();
	private BroadcastReceiver batteryReceiver;

	/**
	 * These flags stop a receiver from being registered twice, and let unregisterReceivers skip
	 * one that was never registered.
	 */
	private boolean timeReceiverRegistered;
	private boolean batteryReceiverRegistered;

	private Activity activity;
	/**
	 * 绘制区域宽度
	 */
	public int viewWidth;
	/**
	 * 绘制区域高度
	 */
	public int viewHeight;

	private int percentTextWidth;// 显示电池百分比的宽度
	private int paddingLeft;
	private int paddingRight;
	private int textSize;
	private int batteryBorderHeight;
	private int batteryBorderWidth;
	private int paddingBottom;
	private int timeMarginLeft;// 电池右侧到时间的左侧的距离
	private int batteryHeadWidth;
	private int batteryStrokeWidth;
	/**
	 * X where the clock text starts: left padding, then battery body, head and gap. For example,
	 * 10 + 30 + 3 + 8 = 51.
	 */
	private int timeX;

	public BookContentBottomView(Context context) {
		this(context, null);
	}

	public BookContentBottomView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public BookContentBottomView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		// The context must be an Activity, because it is cast here and later used to look up the
		// theme index.
		activity = (Activity) context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		// Screen dimensions rather than layout size, so onDraw places text and icons relative to
		// the screen's bottom and right edges.
		viewWidth = CommonUtils.getScreenWidth();
		viewHeight = CommonUtils.getScreenHeight();
		percentTextWidth = 0;
		paddingLeft = this.getResources().getDimensionPixelSize(
				R.dimen.page_padding_left);
		paddingRight = this.getResources().getDimensionPixelSize(
				R.dimen.page_padding_right);
		textSize = this.getResources().getDimensionPixelSize(
				R.dimen.page_text_size);
		batteryBorderHeight = this.getResources().getDimensionPixelSize(
				R.dimen.page_battery_border_height);
		batteryBorderWidth = this.getResources().getDimensionPixelSize(
				R.dimen.page_battery_border_width);
		paddingBottom = this.getResources().getDimensionPixelSize(
				R.dimen.page_padding_bottom);
		timeMarginLeft = this.getResources().getDimensionPixelSize(
				R.dimen.page_time_text_margin_left);
		batteryHeadWidth = this.getResources().getDimensionPixelSize(
				R.dimen.page_battery_head_width);
		batteryStrokeWidth = this.getResources().getDimensionPixelSize(
				R.dimen.page_battery_border_stroke_width);
		timeX = paddingLeft
				+ batteryBorderWidth + batteryHeadWidth + timeMarginLeft;
	}

	/**
	 * 用于及时更新时间
	 */
	private BroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);

	/**
	 * 用于更新时间
	 */
	final void updateTime() {
		// Reuses one Date object for each tick instead of allocating a new one.
		currentDate.setTime(System.currentTimeMillis());
		timeText = timeFormat.format(currentDate);
		// postInvalidate lets this redraw request come from any thread, including a receiver
		// callback.
		postInvalidate();
	}

	/**
	 * 注册时间广播接收器
	 */
	public final void registerTimeReceiver() {
		// Refreshes the clock immediately, so it is filled before the first tick, which only
		// arrives at the next minute.
		updateTime();
		if (!timeReceiverRegistered) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
			this.getContext().registerReceiver(this.timeTickReceiver, filter);
			this.timeReceiverRegistered = true;
		}
	}

	public final void setBatteryLevel(float batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	/**
	 * 注册电池广播接收器
	 */
	public final void registerBatteryReceiver() {
		if (!batteryReceiverRegistered) {
			// A new receiver object is created each time registration happens after an unregister.
			batteryReceiver = new BatteryReceiver(this);
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			this.getContext().registerReceiver(this.batteryReceiver, filter);
			this.batteryReceiverRegistered = true;
		}
	}

	public final void setBatteryPercent(float percent) {
		// Expects a fraction. For example, 0.83 is stored as 83.0, and the view redraws at once.
		batteryPercent = 100f * percent;
		this.invalidate();
	}

	/**
	 * 注销广播接收器
	 */
	public final void unregisterReceivers() {
		if (this.batteryReceiverRegistered) {
			this.getContext().unregisterReceiver(this.batteryReceiver);
		}
		if (this.timeReceiverRegistered) {
			this.getContext().unregisterReceiver(this.timeTickReceiver);
		}
		// Both flags are cleared even when nothing was registered, so the next register calls
		// start fresh.
		this.timeReceiverRegistered = false;
		this.batteryReceiverRegistered = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setTextSize(textSize);
		paint.setColor(ThemeColors.TEXT_COLORS[ThemeUtils.getThemeIndex(activity)]);
		paint.setTypeface(Typeface.DEFAULT);
		// batteryPercent starts at 0, so 0% is drawn until a value arrives. Only a negative value
		// hides the text.
		if (batteryPercent >= 0) {
			String res = ThemeColors.percentFormat.format(batteryPercent);
			
			// A full charge formatted as 100.0 is shortened to 100 before the percent sign is
			// added.
			if(res.equals("100.0")){
				res = "100";
			}
			res += "%";
			// 获取文字宽度
			int perTextWidth = (int) paint.measureText(res);
			// 绘制电池剩余百分比
			canvas.drawText(res, viewWidth - perTextWidth - percentTextWidth
					- paddingRight, viewHeight - paddingBottom, paint);
		}
		// The outline uses stroke style. The style then switches to fill for the charge bar and
		// the head nub, which is vertically centred on the body's right edge.
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(batteryStrokeWidth);
		// 绘制空心矩形表示电池图标
		canvas.drawRect(paddingLeft, viewHeight - paddingBottom
				- batteryBorderHeight, paddingLeft + batteryBorderWidth,
				viewHeight - paddingBottom, paint);
		// 绘制电池电量
		float width = (batteryBorderWidth - batteryStrokeWidth * 2)
				* (batteryLevel / 100);
		// The fill width is the inner width times the level fraction. For example, border 30,
		// stroke 2 and level 50 give (30 - 4) × 0.5 = 13.
		paint.setStyle(Style.FILL);
		// Inset by the stroke width on the left, top and bottom, so the fill sits inside the
		// outline.
		canvas.drawRect(paddingLeft + batteryStrokeWidth,
				viewHeight - paddingBottom - batteryBorderHeight
						+ batteryStrokeWidth, paddingLeft
						+ batteryStrokeWidth + width, viewHeight
						- paddingBottom
						- batteryStrokeWidth, paint);
		// 绘制一个小实心矩形表示电池顶部
		canvas.drawRect(paddingLeft + batteryBorderWidth, viewHeight
				- paddingBottom - (batteryBorderHeight + batteryHeadWidth) / 2,
				paddingLeft + batteryBorderWidth + batteryHeadWidth,
				viewHeight - paddingBottom
						- (batteryBorderHeight - batteryHeadWidth) / 2, paint);
		// 绘制时间
		canvas.drawText(timeText, timeX, viewHeight - paddingBottom,paint);
	}

}
