/*
 * Runs the in-book reader menu overlay. initViews inflates the layout into this FrameLayout, finds
 * the views and wires them to this class, which serves as click, gallery-item and seek-bar
 * listener and dispatches by view id. showMenu is the single entry for showing (type 0) one of
 * three panels, chosen by direction: the main top and bottom bars, the settings panel with
 * brightness, text size and themes, or the jump panel with a progress bar. For type 8 it animates
 * the panel out and posts a delayed message to hideHandler. Actions read and change the shared
 * ReaderEngine (text size, theme, night mode, brightness) and call the host through menuCallback.
 * setMenuCallback must come before initViews, and initViews before any other method, because
 * initViews reads the book type and creates every view field. lastProgress and pendingJumpProgress
 * hold the two positions that the jump-back button toggles between.
 */
package com.norveza.activity.viewport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.activity.BookContentMoreSetActivity;
import com.norveza.activity.adapter.ThemeGalleryAdapter;
import com.norveza.common.ThemeColors;
import com.norveza.common.ThemeUtils;
import com.norveza.common.util.ReaderSettings;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.reader.ReaderEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * The view is its own listener for taps, theme gallery items and all four seek bars, so each
 * callback branches on the id of the view that fired it.
 */
public class BookContentMenuView extends FrameLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Set by casting the constructor's context, so building this view from a context that is not
	 * an Activity throws a ClassCastException.
	 */
	private Activity activity;

	/**
	 * Exposed to the host through getMenuVisible and setMenuVisible; inside this class, onClick
	 * only clears it on the actions that close the menu.
	 */
	private boolean menuVisible;

	/**
	 * The four slide animations are loaded lazily on the first showMenu call and reused after
	 * that.
	 */
	private Animation pushBottomIn;

	private Animation pushBottomOut;

	private Animation pushTopIn;

	private Animation pushTopOut;

	// 起始
	private LinearLayout topLayout;
	// 最底部menu
	private LinearLayout menuBottom;
	// 底部第二层
	private LinearLayout settingLayout;
	// 跳转进度条
	norvezaDefineSeekBar jumpSeekBar;
	// 夜间的进度条
	norvezaDefineSeekBar jumpSeekBarNight;
	/**
	 * Horizontal theme list bound to themeAdapter; its item taps reach onItemClick.
	 */
	private HorizontialListView themeGallery;
	/**
	 * Day and night brightness bars. Only one is visible at a time, and onProgressChanged copies
	 * any change to both so they stay equal.
	 */
	private SeekBar lightSeekBar;
	private SeekBar lightSeekBarNight;
	private TextView nightModeText;
	private TextView catalogText;
	private TextView jumpText;
	private TextView settingText;
	private TextView hintText;
	private LinearLayout jumpLayout;
	private ImageView jumpBackImage;

	private View topBackView;
	private View topShelfView;
	private View topCoverView;

	/**
	 * Tap targets for themes 0 to 3; onClick maps each one to changeTheme with its index.
	 */
	private RelativeLayout themeLayout0;
	private RelativeLayout themeLayout1;
	private RelativeLayout themeLayout2;
	private RelativeLayout themeLayout3;

	/**
	 * Theme swatch icons, swapped between day and night drawables by applyDayTheme and
	 * applyNightTheme.
	 */
	private ImageView themeImage0;
	private ImageView themeImage1;

	private ImageView themeImage2;
	private ImageView themeImage3;
	/**
	 * Selection frames around the swatches; showThemeSelection leaves at most one of them visible.
	 */
	private ImageView themeBg0;
	private ImageView themeBg1;
	private ImageView themeBg2;
	private ImageView themeBg3;

	/**
	 * The text size buttons show a greyed "_no" drawable once a size limit is reached;
	 * changeTextSize and updateTextSizeButtons pick the drawable.
	 */
	private ImageView textSizeAddImage;
	private ImageView textSizeReduceImage;
	private TextView preChapterText;
	private TextView nextChapterText;
	private TextView lightSystemText;
	private ImageView lightSmallImage;
	private ImageView lightBigImage;
	/**
	 * Source label in the top bar; it is given text and shown only for book type 2.
	 */
	private TextView chapterSrcUrl;

	private ThemeGalleryAdapter themeAdapter;

	/**
	 * 隐藏动画结束后接收延时消息
	 */
	private Handler hideHandler;

	/**
	 * Fraction of the book from 0 to 1, used as one of the two jump-back positions; it also holds
	 * the bar's percent at the start of a drag.
	 */
	private float lastProgress;
	/**
	 * Panel last opened through onClick (1 settings, 2 jump; 0 until then). Hide calls pass it as
	 * direction, so the panel on screen is the one animated out.
	 */
	public int menuAction;
	/**
	 * Milliseconds, used both as the out-animation duration and as the delay before the hide
	 * message.
	 */
	private long animDuration = 200;
	// 正序或者倒序
	private boolean jumpForward = true;
	/**
	 * Pixel step for one text size change, re-read from the dimension resource on every
	 * changeTextSize call.
	 */
	int textChangeStep;
	/**
	 * Position reached by the latest jump from a drag; -1 means no jump since the jump panel
	 * opened, and the jump-back button does nothing while it is negative.
	 */
	float pendingJumpProgress;

	private final int styleIndex = 0;

	/**
	 * Host interface for book type, progress, brightness and navigation; it must be set before
	 * initViews.
	 */
	MenuActionListener menuCallback;
	/**
	 * Engine passed to initViews and read for every mode, size and theme decision.
	 */
	private ReaderEngine readerSettings;
	boolean ready = true;
	/**
	 * Current chapter-switch worker; switchChapter lets only one run at a time.
	 */
	private ChapterSwitchThread chapterThread;

	/**
	 * Only stores the activity and creates the hide handler bound to this view; no child view
	 * exists until initViews inflates the layout.
	 */
	public BookContentMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (Activity) context;
		hideHandler = new MenuHideHandler(this);
	}

	/**
	 * The shorter constructors chain down to the three-argument one with a null attribute set and
	 * a default style of 0.
	 */
	public BookContentMenuView(Context context) {
		this(context, null);
	}

	public BookContentMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Each call starts a new background thread running ProgressJumpTask for the given fraction, so
	 * it returns at once, and records an analytics event.
	 */
	private void scrollToProgress(float progress) {
		new Thread(new ProgressJumpTask(this, progress)).start();
		MobclickAgent.onEvent(activity, "123");
	}

	/**
	 * changeSize 0 enlarges, 1 shrinks, and any other value does nothing. The new size goes to
	 * readerSettings, and the icons show the limits. With max 30 and step 2, going from 26 to 28
	 * keeps the add icon, because 28 is not above 30-2. Going from 28 to 30 greys it.
	 */
	private void changeTextSize(int changeSize) {

		textChangeStep = activity.getResources().getDimensionPixelSize(
				R.dimen.bookcontent_text_change);

		if (changeSize == 0) {
			readerSettings.setTextSize(readerSettings.getTextSize() + textChangeStep);
			// 放大限制
			if (readerSettings.getTextSize() > ReaderEngine.maxTextSize
					- textChangeStep) {
				if (readerSettings.isNightMode()) {
					textSizeAddImage
							.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.bg_word_change_big_press_night_no));
				} else {
					textSizeAddImage.setImageDrawable(getResources()
							.getDrawable(R.drawable.bg_word_change_big_press_no));
				}
			}

			// After growing, the reduce icon is restored whenever the size is above the minimum,
			// because a step down is possible again.
			if (readerSettings.getTextSize() > ReaderEngine.minTextSize) {
				if (readerSettings.isNightMode()) {
					textSizeReduceImage
							.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.bg_word_change_small_press_night));
				} else {
					textSizeReduceImage.setImageDrawable(getResources()
							.getDrawable(R.drawable.bg_word_change_small_press));
				}
			}

		} else if (changeSize == 1) {
			// Shrinking mirrors growing: the reduce icon greys once the size falls below min+step,
			// and the add icon is restored below the max.
			readerSettings.setTextSize(readerSettings.getTextSize() - textChangeStep);

			// 缩小限制
			if (readerSettings.getTextSize() < ReaderEngine.minTextSize
					+ textChangeStep) {
				if (readerSettings.isNightMode()) {
					textSizeReduceImage
							.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.bg_word_change_small_press_night_no));
				} else {
					textSizeReduceImage
							.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.bg_word_change_small_press_no));
				}
			}

			// 放大限制
			if (readerSettings.getTextSize() < ReaderEngine.maxTextSize) {
				if (readerSettings.isNightMode()) {
					textSizeAddImage
							.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.bg_word_change_big_press_night));
				} else {
					textSizeAddImage.setImageDrawable(getResources()
							.getDrawable(R.drawable.bg_word_change_big_press));
				}
			}
		}
	}

	/**
	 * With isScroll false the icon is reset to the default for the current mode. With isScroll
	 * true, hasData picks the left arrow and false picks the right arrow. onStopTrackingTouch
	 * passes jumpForward as hasData.
	 */
	private void setJumpBackImage(boolean isScroll, boolean hasData) {
		if (readerSettings.isNightMode()) {
			if (isScroll) {
				if (hasData) {
					jumpBackImage
							.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.btn_menu_jump_back_night_left));
				} else {
					jumpBackImage
							.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.btn_menu_jump_back_night_right));
				}

			} else {
				setJumpBackImageDefault(true);
			}
		} else {
			if (isScroll) {
				if (hasData) {
					jumpBackImage.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_menu_jump_back_left));
				} else {
					jumpBackImage.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_menu_jump_back_right));
				}
			} else {
				setJumpBackImageDefault(false);
			}
		}
	}

	/**
	 * progress is a fraction. It is shown as progress*100 through ThemeColors.percentFormat, and a
	 * result of "100.0" is shortened to "100". Types 6 and 7 show the bare number. Types 1, 2 and
	 * 8 add the label only while the bar has a positive max, and all other types always add the
	 * label.
	 */
	private void showProgressHint(float progress) {
		// 处理小数点
		if (menuCallback.getBookType() == 1 || menuCallback.getBookType() == 8
				|| menuCallback.getBookType() == 2) {
			// initViews sets the max to 1000, so after initialisation this branch is always taken.
			if (jumpSeekBar.getMax() > 0) {
				String value = ThemeColors.percentFormat.format(progress * 100);
				if (value.equals("100.0")) {
					value = "100";
				}
				hintText.setText(new StringBuilder()
						.append(getResources().getString(
								R.string.bookcontentmenu_per_toast))
						.append("  ").append(value).append("%").toString());

			}

		} else if (menuCallback.getBookType() == 6 || menuCallback.getBookType() == 7) {
			String value = ThemeColors.percentFormat.format(progress * 100);
			if (value.equals("100.0")) {
				value = "100";
			}
			hintText.setText(new StringBuilder().append(value).append("%")
					.toString());
		} else {

			String value = ThemeColors.percentFormat.format(progress * 100);
			if (value.equals("100.0")) {
				value = "100";
			}

			hintText.setText(new StringBuilder()
					.append(getResources().getString(
							R.string.bookcontentmenu_per_toast)).append("  ")
					.append(value).append("%").toString());
		}

	}

	/**
	 * Hides the menu, moves the selection frame, persists the theme and applies it to the engine.
	 * Choosing a theme while in night mode also switches the engine back to day and restyles the
	 * menu for day.
	 */
	private void changeTheme(int themeId) {
		menuCallback.hideMenu();
		showThemeSelection(themeId);

		ReaderSettings.saveTheme(
				themeId);
		readerSettings.setTheme(themeId);
		if (readerSettings.isNightMode()) {// 如果当前是夜间状态，切换皮肤时，改为白天状态
			readerSettings.switchMode(true, true);
			applyDayTheme();
		}
		// Each of the four theme ids logs its own analytics event; other ids log nothing.
		if (themeId == 0) {
			MobclickAgent.onEvent(activity, "172");
		} else if (themeId == 1) {
			MobclickAgent.onEvent(activity, "173");
		} else if (themeId == 2) {
			MobclickAgent.onEvent(activity, "174");
		} else if (themeId == 3) {
			MobclickAgent.onEvent(activity, "175");
		}
	}

	/**
	 * The four main-bar buttons are disabled when the catalog opens and re-enabled by the next
	 * showMenu call with type 0.
	 */
	private void setMenuButtonsEnabled(boolean enabled) {
		findViewById(R.id.bookcontent_menu_nightmode).setEnabled(enabled);
		findViewById(R.id.bookcontent_menu_catalog).setEnabled(enabled);
		findViewById(R.id.bookcontent_menu_jumb_lin).setEnabled(enabled);
		findViewById(R.id.bookcontent_menu_setting).setEnabled(enabled);
	}

	/**
	 * Hides all four frames first and then shows the one for tag; a tag outside 0 to 3 leaves none
	 * visible.
	 */
	private void showThemeSelection(int tag) {
		themeBg0.setVisibility(View.GONE);
		themeBg1.setVisibility(View.GONE);
		themeBg2.setVisibility(View.GONE);
		themeBg3.setVisibility(View.GONE);
		switch (tag) {
		case 0:
			themeBg0.setVisibility(View.VISIBLE);
			break;
		case 1:
			themeBg1.setVisibility(View.VISIBLE);
			break;
		case 2:
			themeBg2.setVisibility(View.VISIBLE);
			break;
		case 3:
			themeBg3.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * up is true for the next chapter and false for the previous one. A tap while the last worker
	 * still runs is dropped. Otherwise a fresh ChapterSwitchThread is created, since a Java Thread
	 * can be started only once. The jump-back icon returns to its default afterwards.
	 */
	private void switchChapter(boolean up) {
		if (menuCallback != null) {
			if (chapterThread != null) {
				if (chapterThread.isRunning()) {
					return;
				} else {
					chapterThread = new ChapterSwitchThread(
							this, up);
				}
			} else {
				chapterThread = new ChapterSwitchThread(this, up);
			}
			chapterThread.start();
			setJumpBackImageDefault(readerSettings.isNightMode());
		}
	}

	/**
	 * Full screen adds the window flags and sets the content view's top margin to 0. Leaving full
	 * screen clears the flags and pulls the content up by the status bar height, so a 48 px status
	 * bar gives a top margin of -48. The content view's layout params must be
	 * RelativeLayout.LayoutParams, or the cast throws.
	 */
	public final void setFullScreen(boolean fullScreen) {
		if (fullScreen) {
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuCallback
					.getContentView().getLayoutParams();
			layoutParams.topMargin = 0;
			menuCallback.getContentView()
					.setLayoutParams(layoutParams);
		} else {
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuCallback
					.getContentView().getLayoutParams();
			layoutParams.topMargin = -menuCallback.getStatusBarHeight();
			menuCallback.getContentView()
					.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Default, direction-less jump-back icon for night (true) or day (false).
	 */
	private void setJumpBackImageDefault(boolean night) {
		if (night) {
			jumpBackImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_menu_jumb_back_night_default));
		} else {
			jumpBackImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_menu_jumb_back_default));
		}
	}

	/**
	 * Shows the day brightness bar. When brightness follows the system, the icons and label switch
	 * to their system variants and the bar is disabled; otherwise the bar is enabled.
	 */
	private void showLightBar() {
		lightSeekBarNight.setVisibility(View.GONE);
		lightSeekBar.setVisibility(View.VISIBLE);
		if (!ReaderSettings.isAutoBrightness()) {
			lightSystemText.setTextColor(getResources().getColorStateList(
					R.drawable.textcolor_reader_menu_selector));
			lightSmallImage.setImageDrawable(getResources().getDrawable(
					R.drawable.light_less));
			lightBigImage.setImageDrawable(getResources().getDrawable(
					R.drawable.light_bigger));
			lightSeekBar.setEnabled(true);
		} else {
			lightSystemText
					.setTextColor(getResources()
							.getColorStateList(
									R.drawable.textcolor_reader_menu_selector_system));
			lightSmallImage.setImageDrawable(getResources().getDrawable(
					R.drawable.light_less_system));
			lightBigImage.setImageDrawable(getResources().getDrawable(
					R.drawable.light_bigger_system));
			lightSeekBar.setEnabled(false);
		}

	}

	/**
	 * Night counterpart of showLightBar, acting on the night bar and the night drawables.
	 */
	private void showNightLightBar() {
		lightSeekBarNight.setVisibility(View.VISIBLE);
		lightSeekBar.setVisibility(View.GONE);
		if (!ReaderSettings.isAutoBrightness()) {
			lightSystemText
					.setTextColor(getResources()
							.getColorStateList(
									R.drawable.textcolor_reader_menu_night_selector));
			lightSmallImage.setImageDrawable(getResources().getDrawable(
					R.drawable.light_less_night));
			lightBigImage.setImageDrawable(getResources().getDrawable(
					R.drawable.light_bigger_night));
			lightSeekBarNight.setEnabled(true);
		} else {
			lightSystemText
					.setTextColor(getResources()
							.getColorStateList(
									R.drawable.textcolor_reader_menu_selector_night_system));
			lightSmallImage.setImageDrawable(getResources().getDrawable(
					R.drawable.light_less_night_system));
			lightBigImage.setImageDrawable(getResources().getDrawable(
					R.drawable.light_bigger_night_system));
			lightSeekBarNight.setEnabled(false);
		}
	}

	/**
	 * Book type 8 gets both buttons greyed and not clickable. Other types get both buttons
	 * clickable with normal icons, then the add icon greys at or above the max or else the reduce
	 * icon greys at or below the min. Unlike changeTextSize, the thresholds here are the limits
	 * themselves, without the step.
	 */
	private void updateTextSizeButtons() {
		if (menuCallback.getBookType() == 8) {
			if (readerSettings.isNightMode()) {
				textSizeAddImage
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.bg_word_change_big_press_night_no));
				textSizeReduceImage.setImageDrawable(getResources().getDrawable(
						R.drawable.bg_word_change_small_press_night_no));
			} else {
				textSizeAddImage.setImageDrawable(getResources().getDrawable(
						R.drawable.bg_word_change_big_press_no));
				textSizeReduceImage.setImageDrawable(getResources().getDrawable(
						R.drawable.bg_word_change_small_press_no));
			}
			textSizeAddImage.setClickable(false);
			textSizeReduceImage.setClickable(false);
		} else {
			textSizeAddImage.setClickable(true);
			textSizeReduceImage.setClickable(true);
			if (readerSettings.isNightMode()) {
				textSizeReduceImage
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.bg_word_change_small_press_night));
				textSizeAddImage.setImageDrawable(getResources().getDrawable(
						R.drawable.bg_word_change_big_press_night));
			} else {
				textSizeReduceImage.setImageDrawable(getResources().getDrawable(
						R.drawable.bg_word_change_small_press));
				textSizeAddImage.setImageDrawable(getResources().getDrawable(
						R.drawable.bg_word_change_big_press));
			}
			if (readerSettings.getTextSize() >= ReaderEngine.maxTextSize) {
				if (readerSettings.isNightMode()) {
					textSizeAddImage
							.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.bg_word_change_big_press_night_no));
				} else {
					textSizeAddImage.setImageDrawable(getResources()
							.getDrawable(R.drawable.bg_word_change_big_press_no));
				}

			} else if (readerSettings.getTextSize() <= ReaderEngine.minTextSize) {
				if (readerSettings.isNightMode()) {
					textSizeReduceImage
							.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.bg_word_change_small_press_night_no));
				} else {
					textSizeReduceImage
							.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.bg_word_change_small_press_no));
				}
			}
		}
	}

	/**
	 * 
	 * @param type
	 *            0 显示菜单，8 隐藏菜单
	 * @param withAnim
	 *            是否播放动画
	 * @param direction
	 *            0 主菜单，1 设置面板，2 跳转面板
	 */
	public final void showMenu(int type, boolean withAnim, int direction) {
		// Cancels any hide still queued from an earlier type 8 call, so it cannot hide the menu
		// after it has been shown again.
		hideHandler.removeMessages(0);
		if (pushBottomIn == null) {
			pushBottomIn = AnimationUtils.loadAnimation(activity,
					R.anim.menu_push_bottom_in);
		}

		if (pushBottomOut == null) {
			pushBottomOut = AnimationUtils.loadAnimation(activity,
					R.anim.menu_push_bottom_out);
		}

		if (pushTopIn == null) {
			pushTopIn = AnimationUtils.loadAnimation(activity,
					R.anim.menu_push_top_in);
		}

		if (pushTopOut == null) {
			pushTopOut = AnimationUtils.loadAnimation(activity,
					R.anim.menu_push_top_out);
		}

		// Type 0 shows, type 8 hides, and any other type is ignored.
		switch (type) {
		case 0:
			setMenuButtonsEnabled(true);
			// Direction 0 shows the top and bottom bars, 1 shows the settings panel and 2 shows
			// the jump panel. Any other value hides all four sections but still makes this view
			// visible.
			topLayout.setVisibility(direction == 0 ? VISIBLE : GONE);
			menuBottom.setVisibility(direction == 0 ? VISIBLE : GONE);
			settingLayout.setVisibility(direction == 1 ? VISIBLE : GONE);
			jumpLayout.setVisibility(direction == 2 ? VISIBLE : GONE);

			this.setVisibility(View.VISIBLE);
			// Opening the main menu leaves full screen so the top bar sits below the status bar.
			// The settings and jump panels return to full screen when the user preference asks for
			// it.
			if (direction == 0 && withAnim) {
				setFullScreen(false);
				topLayout.startAnimation(pushBottomIn);
				menuBottom.startAnimation(pushTopIn);
			}
			else if (direction == 1 && withAnim) {
				if (ReaderSettings.isFullScreen()) {
					setFullScreen(true);
				}

				topLayout.startAnimation(pushBottomOut);
				settingLayout.startAnimation(pushTopOut);
				settingLayout.startAnimation(pushTopIn);
			}

			else if (direction == 2 && withAnim) {
				if (ReaderSettings.isFullScreen()) {
					setFullScreen(true);
				}
				topLayout.startAnimation(pushBottomOut);
				jumpLayout.startAnimation(pushTopOut);
				jumpLayout.startAnimation(pushTopIn);
			}

			// Opening settings syncs both brightness bars with the host. Opening the jump panel
			// loads the current read progress into the hint and the bars.
			if (menuCallback != null) {
				if (direction == 1) {
					lightSeekBar.setProgress(menuCallback.getBrightness());
					lightSeekBarNight.setProgress(menuCallback.getBrightness());
				} else if (direction == 2) {
					float progress = menuCallback.getReadProgress();
					// Read progress is a fraction, capped at 1. A negative progress leaves the
					// bars and the hint untouched.
					if (progress > 1) {
						progress = 1;
					}
					if (progress >= 0.0f) {
						// 处理小数点
						hintText.setTextSize(17);
						showProgressHint(progress);
						jumpSeekBar.setPercent(progress);
						jumpSeekBarNight.setPercent(progress);
						lastProgress = progress;
					}
					// Reset on every opening of the jump panel, so jump-back stays inactive until
					// the next drag.
					pendingJumpProgress = -1;
				}
			}
			if (menuCallback.getBookType() == 1
					|| menuCallback.getBookType() == 8) {
				jumpSeekBar.setEnabled(true);
				jumpSeekBarNight.setEnabled(true);
			} else {
				jumpSeekBar.setEnabled(true);
				jumpSeekBarNight.setEnabled(true);
			}
			break;
		// Hiding animates only the section named by direction; without animation nothing moves
		// before the delayed hide.
		case 8:
			if (direction == 0) {
				if (withAnim) {
					topLayout.startAnimation(pushBottomOut);
					menuBottom.startAnimation(pushTopOut);
					pushTopOut.setDuration(animDuration);
				}
			} else if (direction == 1) {
				if (withAnim) {
					settingLayout.startAnimation(pushTopOut);
					pushTopOut.setDuration(animDuration);
				}

			} else if (direction == 2) {
				if (withAnim) {
					jumpLayout.startAnimation(pushTopOut);
					pushTopOut.setDuration(animDuration);
					// Closing the jump panel with animation resets the toggle direction to its
					// starting value.
					if (!jumpForward) {
						jumpForward = true;
					}
				}
			}
			// Sent whether or not an animation ran. MenuHideHandler receives it animDuration (200
			// ms) later, and the next showMenu call cancels it if it has not fired.
			hideHandler.sendEmptyMessageDelayed(0, animDuration);
			break;
		default:
			break;
		}
	}

	public final boolean getMenuVisible() {
		return menuVisible;
	}

	public final void setMenuVisible(boolean menuVisible) {
		this.menuVisible = menuVisible;
	}

	/**
	 * The read progress is taken on the calling thread. Each bar's update is queued with View.post
	 * and so runs later on the UI thread.
	 */
	public final void refreshProgressBars() {
		float progress = menuCallback.getReadProgress();
		jumpSeekBar.post(new ProgressUpdateRunnable(this,
				progress));
		jumpSeekBarNight.post(new NightProgressUpdateRunnable(
				this, progress));

	}

	/**
	 * Turns off both touch handling and the enabled state of both jump bars; enableProgressBars
	 * turns them back on.
	 */
	public final void disableProgressBars() {
		jumpSeekBar.setTouchEnabled(false);
		jumpSeekBarNight.setTouchEnabled(false);
		jumpSeekBar.setEnabled(false);
		jumpSeekBarNight.setEnabled(false);
	}

	/**
	 * Must be called before initViews, which reads the book type through this callback.
	 */
	public final void setMenuCallback(MenuActionListener menuCallback) {
		this.menuCallback = menuCallback;
	}

	/**
	 * Hides the view first, so it stays invisible until showMenu. It then inflates the layout with
	 * this view as parent and resolves every field, so any other method called before this one
	 * fails on null views.
	 */
	public final void initViews(ReaderEngine readerSettings) {
		this.readerSettings = readerSettings;
		this.setVisibility(View.GONE);
		LayoutInflater.from(activity).inflate(R.layout.view_bookcontent_menu,
				this);
		topLayout = (LinearLayout) this
				.findViewById(R.id.bookcontent_menu_top_lin);
		menuBottom = (LinearLayout) this.findViewById(R.id.menu_bottom);

		settingLayout = (LinearLayout) this
				.findViewById(R.id.bookcontent_menu_bottom2);
		jumpLayout = (LinearLayout) this
				.findViewById(R.id.bookcontentmenu_jump_lin);
		jumpSeekBar = (norvezaDefineSeekBar) this
				.findViewById(R.id.bookcontent_menu_jump_seekbar);
		// Both jump bars use a max of 1000; showProgressHint depends on this max being positive.
		jumpSeekBar.setMax(1000);
		jumpSeekBarNight = (norvezaDefineSeekBar) this
				.findViewById(R.id.bookcontent_menu_jump_seekbar_night);
		jumpSeekBarNight.setMax(1000);
		hintText = (TextView) this.findViewById(R.id.bookcontent_menu_hint1_tv);
		jumpBackImage = (ImageView) this.findViewById(R.id.btn_menu_jump_back_img);
		jumpBackImage.setOnClickListener(this);
		lightSeekBar = (SeekBar) this
				.findViewById(R.id.bookcontent_menu_jump_lightbar);
		lightSeekBarNight = (SeekBar) this
				.findViewById(R.id.bookcontent_menu_jump_lightbar_night);
		themeGallery = (HorizontialListView) this
				.findViewById(R.id.bookcontent_menu_gallery);
		lightSystemText = (TextView) this
				.findViewById(R.id.bookcontent_menu_lightsystem);
		lightSmallImage = (ImageView) this.findViewById(R.id.light_small);
		lightBigImage = (ImageView) this.findViewById(R.id.light_big);
		textSizeAddImage = (ImageView) this
				.findViewById(R.id.bookcontent_menu_textsize_add);
		textSizeReduceImage = (ImageView) this
				.findViewById(R.id.bookcontent_menu_textsize_reduce);
		preChapterText = (TextView) this
				.findViewById(R.id.bookcontent_menu_prechapter);
		nextChapterText = (TextView) this
				.findViewById(R.id.bookcontent_menu_nextchapter);
		themeLayout0 = (RelativeLayout) this.findViewById(R.id.layout_theme0);
		themeLayout1 = (RelativeLayout) this.findViewById(R.id.layout_theme1);
		themeLayout2 = (RelativeLayout) this.findViewById(R.id.layout_theme2);
		themeLayout3 = (RelativeLayout) this.findViewById(R.id.layout_theme3);
		themeImage0 = (ImageView) this.findViewById(R.id.theme0);
		themeImage1 = (ImageView) this.findViewById(R.id.theme1);
		themeImage2 = (ImageView) this.findViewById(R.id.theme2);
		themeImage3 = (ImageView) this.findViewById(R.id.theme3);
		themeBg0 = (ImageView) this.findViewById(R.id.bg_theme0);
		themeBg1 = (ImageView) this.findViewById(R.id.bg_theme1);
		themeBg2 = (ImageView) this.findViewById(R.id.bg_theme2);
		themeBg3 = (ImageView) this.findViewById(R.id.bg_theme3);

		// The gallery adapter starts in the engine's current day or night mode; the restyle
		// methods keep it in step later.
		themeAdapter = new ThemeGalleryAdapter(activity, readerSettings);
		if (readerSettings.isNightMode()) {
			themeAdapter.setNightMode(true);
		} else {
			themeAdapter.setNightMode(false);
		}
		themeGallery.bindAdapter(themeAdapter);
		themeGallery.setOnItemClickListener(this);

		// The gallery initially selects the engine's current theme index.
		themeGallery.setSelection(readerSettings.getThemeIndex());

		nightModeText = (TextView) this
				.findViewById(R.id.bookcontent_menu_nightmode_tv);
		jumpText = (TextView) this
				.findViewById(R.id.bookcontent_menu__jumb_tv);
		settingText = (TextView) this.findViewById(R.id.bc_menu_b1_setting_tv);
		catalogText = (TextView) this
				.findViewById(R.id.bc_menu_b1_catalogue_tv);

		topBackView = this
				.findViewById(R.id.bookcontent_menu_top_back_view);
		topShelfView = this
				.findViewById(R.id.bookcontent_menu_top_shelf_view);
		topCoverView = this
				.findViewById(R.id.bookcontent_menu_top_cover_view);
		chapterSrcUrl = (TextView) this
				.findViewById(R.id.tv_menutop_chaptersrc_url);

		themeLayout0.setOnClickListener(this);
		themeLayout1.setOnClickListener(this);
		themeLayout2.setOnClickListener(this);
		themeLayout3.setOnClickListener(this);
		lightSystemText.setOnClickListener(this);
		topBackView.setOnClickListener(this);
		topShelfView.setOnClickListener(this);
		topCoverView.setOnClickListener(this);
		chapterSrcUrl.setOnClickListener(this);

		this.findViewById(R.id.bookcontent_menu_gone).setOnClickListener(this);
		this.findViewById(R.id.bookcontent_menu_catalog).setOnClickListener(
				this);
		textSizeAddImage.setOnClickListener(this);
		textSizeReduceImage.setOnClickListener(this);
		this.findViewById(R.id.bookcontent_menu_setting).setOnClickListener(
				this);
		this.findViewById(R.id.bookcontent_menu_nightmode).setOnClickListener(
				this);
		preChapterText.setOnClickListener(this);
		nextChapterText.setOnClickListener(this);
		this.findViewById(R.id.bookcontent_menu_moresetting)
				.setOnClickListener(this);
		this.findViewById(R.id.bookcontent_menu_jumb_lin).setOnClickListener(
				this);
		jumpSeekBar.setOnSeekBarChangeListener(this);
		jumpSeekBarNight.setOnSeekBarChangeListener(this);
		lightSeekBar.setOnSeekBarChangeListener(this);
		lightSeekBarNight.setOnSeekBarChangeListener(this);
		nightModeText.setOnClickListener(this);
		jumpText.setOnClickListener(this);
		settingText.setOnClickListener(this);
		catalogText.setOnClickListener(this);

		// Only book type 2 shows the cover button and the source label; every other type hides the
		// cover button.
		if (menuCallback.getBookType() == 2) {
			topCoverView.setVisibility(View.GONE);
			topCoverView.setVisibility(View.VISIBLE);
			chapterSrcUrl.setText("来源:");
			topCoverView.setOnClickListener(this);
		} else {
			topCoverView.setVisibility(View.GONE);
		}
	}

	public final void enableProgressBars() {
		jumpSeekBar.setTouchEnabled(true);
		jumpSeekBarNight.setTouchEnabled(true);
		jumpSeekBar.setEnabled(true);
		jumpSeekBarNight.setEnabled(true);
	}

	/**
	 * Enables the jump bar if it is off, so the refresh below always runs when a callback is set.
	 * Progress above 1 is clamped, so 1.2 shows "100". A negative progress leaves the hint and
	 * bars as they are, but the pending jump is cleared in every case.
	 */
	public final void refreshJumpProgress() {
		if (menuCallback != null && !jumpSeekBar.isEnabled()) {
			jumpSeekBar.setEnabled(true);
		}

		// The bar is enabled by now, so the progress, hint and bars are refreshed.
		if (menuCallback != null && jumpSeekBar.isEnabled()) {
			jumpSeekBar.setEnabled(true);
			float progress = menuCallback.getReadProgress();

			if (progress > 1) {
				// 设置为最大进度
				progress = 1;
			}

			if (progress >= 0.0f) {
				showProgressHint(progress);
				lastProgress = progress;
				jumpSeekBar.setPercent(progress);
				jumpSeekBarNight.setPercent(progress);
			}

			pendingJumpProgress = -1;
		}
	}

	/**
	 * Restyles every menu part for night: backgrounds, divider colours, text colours, the night
	 * brightness and jump bars, and the theme icons. It also resets the jump-back icon and
	 * refreshes the gallery adapter.
	 */
	public final void applyNightTheme() {
		nightModeText
				.setBackgroundResource(R.drawable.icon_menu_bottom3_light_selector);
		settingText
				.setBackgroundResource(R.drawable.icon_menu_bottom_night_selector);
		catalogText
				.setBackgroundResource(R.drawable.btn_menu_middle_light_selector);
		jumpText.setBackgroundResource(R.drawable.icon_menu_bottom_jump_night_selector);
		topBackView
				.setBackgroundResource(R.drawable.icon_bookcontent_night_back_selector);
		topShelfView
				.setBackgroundResource(R.drawable.icon_bookcontent_night_shelf_selector);
		topCoverView
				.setBackgroundResource(R.drawable.icon_bookcontent_night_cover_selector);

		menuBottom.setBackgroundResource(R.drawable.menu_bottom_night);
		topLayout.setBackgroundResource(R.drawable.menu_up_night);
		settingLayout.setBackgroundResource(R.drawable.menu_setting_night);
		jumpLayout.setBackgroundResource(R.drawable.menu_bottom_night);

		((ImageView) findViewById(R.id.line2))
				.setBackgroundColor(Color.parseColor("#343635"));
		((ImageView) findViewById(R.id.line3))
				.setBackgroundColor(Color.parseColor("#343635"));
		((ImageView) findViewById(R.id.line4))
				.setBackgroundColor(Color.parseColor("#343635"));
		((ImageView) findViewById(R.id.line5))
				.setBackgroundColor(Color.parseColor("#343635"));
		((ImageView) findViewById(R.id.view_left_line))
				.setBackgroundColor(Color.parseColor("#343635"));
		((ImageView) findViewById(R.id.view_right_line))
				.setBackgroundColor(Color.parseColor("#343635"));
		((ImageView) findViewById(R.id.view_bottom_line))
				.setBackgroundColor(Color.parseColor("#343635"));

		chapterSrcUrl.setTextColor(getResources().getColorStateList(
				R.drawable.textcolor_reader_menu_night_selector));
		preChapterText.setTextColor(getResources().getColorStateList(
				R.drawable.textcolor_reader_menu_night_selector));
		nextChapterText.setTextColor(getResources().getColorStateList(
				R.drawable.textcolor_reader_menu_night_selector));

		textSizeReduceImage.setImageDrawable(getResources().getDrawable(
				R.drawable.bg_word_change_small_press_night));
		textSizeAddImage.setImageDrawable(getResources().getDrawable(
				R.drawable.bg_word_change_big_press_night));

		showNightLightBar();
		// 隐藏明亮的进度条
		jumpSeekBar.setVisibility(View.GONE);
		jumpSeekBarNight.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.bookcontent_menu_moresetting))
				.setTextColor(getResources().getColorStateList(
						R.drawable.textcolor_reader_menu_night_selector));
		// ARGB colour for the hint text in night mode.
		hintText.setTextColor(0xff686d6c);
		setJumpBackImage(false, false);
		if (themeAdapter != null) {
			themeAdapter.setNightMode(true);
			themeAdapter.notifyDataSetChanged();
		}
		// Must run after the generic icons set above, so the limit and book-type-8 states override
		// them.
		updateTextSizeButtons();
		themeImage0.setImageResource(R.drawable.icon_them_night0);
		themeImage1.setImageResource(R.drawable.icon_them_night1);
		themeImage2.setImageResource(R.drawable.icon_them_night2);
		themeImage3.setImageResource(R.drawable.icon_them_night3);
		themeBg0.setImageResource(R.drawable.p_bg_menu_theme_box_night);
		themeBg1.setImageResource(R.drawable.p_bg_menu_theme_box_night);
		themeBg2.setImageResource(R.drawable.p_bg_menu_theme_box_night);
		themeBg3.setImageResource(R.drawable.p_bg_menu_theme_box_night);

	}

	/**
	 * Day counterpart of applyNightTheme. It also shows the day brightness and jump bars and
	 * restores the day theme icons.
	 */
	public final void applyDayTheme() {
		nightModeText
				.setBackgroundResource(R.drawable.icon_menu_bottom3_night_selector);
		jumpText.setBackgroundResource(R.drawable.icon_menu_bottom_jump_light_selector);
		settingText
				.setBackgroundResource(R.drawable.icon_menu_bottom_selector);
		catalogText
				.setBackgroundResource(R.drawable.btn_menu_middle_selector);
		topBackView.setBackgroundResource(R.drawable.icon_bookcontent_back_selector);
		topShelfView.setBackgroundResource(R.drawable.icon_bookcontent_shelf_selector);
		topCoverView.setBackgroundResource(R.drawable.icon_bookcontent_cover_selector);

		menuBottom.setBackgroundResource(R.drawable.menu_bottom);
		topLayout.setBackgroundResource(R.drawable.menu_up);
		settingLayout.setBackgroundResource(R.drawable.menu_setting);
		jumpLayout.setBackgroundResource(R.drawable.menu_bottom);
		((ImageView) findViewById(R.id.line2))
				.setBackgroundColor(Color.parseColor("#737474"));
		((ImageView) findViewById(R.id.line3))
				.setBackgroundColor(Color.parseColor("#737474"));
		((ImageView) findViewById(R.id.line4))
				.setBackgroundColor(Color.parseColor("#737474"));
		((ImageView) findViewById(R.id.line5))
				.setBackgroundColor(Color.parseColor("#737474"));
		((ImageView) findViewById(R.id.view_left_line))
				.setBackgroundColor(Color.parseColor("#737474"));
		((ImageView) findViewById(R.id.view_right_line))
				.setBackgroundColor(Color.parseColor("#737474"));
		((ImageView) findViewById(R.id.view_bottom_line))
				.setBackgroundColor(Color.parseColor("#737474"));

		chapterSrcUrl.setTextColor(getResources().getColorStateList(
				R.drawable.textcolor_reader_menu_selector));
		preChapterText.setTextColor(getResources().getColorStateList(
				R.drawable.textcolor_reader_menu_selector));
		nextChapterText.setTextColor(getResources().getColorStateList(
				R.drawable.textcolor_reader_menu_selector));

		textSizeReduceImage.setImageDrawable(getResources().getDrawable(
				R.drawable.bg_word_change_small_press));
		textSizeAddImage.setImageDrawable(getResources().getDrawable(
				R.drawable.bg_word_change_big_press));
		showLightBar();
		jumpSeekBar.setVisibility(View.VISIBLE);
		jumpSeekBarNight.setVisibility(View.GONE);
		((TextView) findViewById(R.id.bookcontent_menu_moresetting))
				.setTextColor(getResources().getColorStateList(
						R.drawable.textcolor_reader_menu_selector));
		// ARGB colour for the hint text in day mode.
		hintText.setTextColor(0xfff8fffd);
		setJumpBackImage(false, false);
		menuBottom.setBackgroundResource(R.drawable.menu_bottom);
		if (themeAdapter != null) {
			themeAdapter.setNightMode(false);
			themeAdapter.notifyDataSetChanged();
		}

		// As in night mode, this runs after the generic icons so the limit states take precedence.
		updateTextSizeButtons();
		themeImage0.setImageResource(R.drawable.icon_them0);
		themeImage1.setImageResource(R.drawable.icon_them1);
		themeImage2.setImageResource(R.drawable.icon_them2);
		themeImage3.setImageResource(R.drawable.icon_them3);
		themeBg0.setImageResource(R.drawable.p_bg_menu_theme_box);
		themeBg1.setImageResource(R.drawable.p_bg_menu_theme_box);
		themeBg2.setImageResource(R.drawable.p_bg_menu_theme_box);
		themeBg3.setImageResource(R.drawable.p_bg_menu_theme_box);
	}

	@Override
	public void onClick(View v) {
		// Paired ids (the layout and its text view) fall through to the same case, so either tap
		// behaves the same.
		int id = v.getId();
		switch (id) {
		case R.id.btn_menu_jump_back_img:
			// Acts only after a drag has recorded a jump since the panel opened. For example, open
			// at 0.2 and drag to 0.7: lastProgress is 0.2 and pending is 0.7. A tap jumps to 0.2
			// and swaps them to last 0.7 and pending 0.2, and a second tap jumps back to 0.7.
			if (pendingJumpProgress >= 0.0f) {
				// Taps are ignored while the host reports chapter analysis in progress.
				if (menuCallback.isChapterAnalyzing()) {
					// 断章分析中不处理
				} else if (menuCallback != null) {
					// Forward order shows the right arrow and reverse order shows the left arrow;
					// the flag flips after the icon is chosen.
					boolean showLeft = true;
					if (jumpForward) {
						// 正序 需要显示向右
						showLeft = false;
					} else {
						// 倒序需要显示向左
						showLeft = true;
					}
					if (readerSettings.isNightMode()) {
						if (showLeft) {
							// 向左

							jumpBackImage
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.btn_menu_jump_back_night_left));
						} else {
							// 向右
							jumpBackImage
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.btn_menu_jump_back_night_right));
						}
					} else {
						if (showLeft) {
							// 向左
							jumpBackImage
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.btn_menu_jump_back_left));
						} else {
							// 向右
							jumpBackImage
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.btn_menu_jump_back_right));
						}
					}

					jumpForward = !jumpForward ? true : false;
					scrollToProgress(lastProgress);
					jumpSeekBar.setPercent(lastProgress);
					jumpSeekBarNight.setPercent(lastProgress);

					// Swaps the two slots so the next tap returns to the position just left.
					float tempProgress = pendingJumpProgress;
					pendingJumpProgress = lastProgress;
					lastProgress = tempProgress;
				}
			}
			break;
		case R.id.bookcontent_menu_nextchapter:
			// Next chapter passes true and previous chapter passes false.
			switchChapter(true);
			break;
		case R.id.bookcontent_menu_prechapter:
			switchChapter(false);
			break;

		case R.id.bookcontent_menu_setting:// 设置

		case R.id.bc_menu_b1_setting_tv:
			// Before the settings panel opens, the text size icons and the theme frame are
			// refreshed from current state; the theme index comes from ThemeUtils rather than from
			// the engine.
			updateTextSizeButtons();
			showThemeSelection(ThemeUtils
					.getThemeIndex(activity));
			menuAction = 1;
			showMenu(0, true, menuAction);
			MobclickAgent.onEvent(activity, "129");
			break;
		case R.id.bookcontent_menu_gone:
			// menuAction is left unchanged, so the panel currently on screen is the one animated
			// out.
			menuCallback.hideMenu();
			showMenu(8, true, menuAction);

			menuVisible = false;
			break;

		case R.id.bookcontent_menu_catalog:// 目录
		case R.id.bc_menu_b1_catalogue_tv: {
			if (ReaderSettings.isFullScreen()) {
				setFullScreen(true);
			}
			// The main buttons stay disabled until the next showMenu with type 0. The menu is
			// hidden without animation before the host opens the catalog.
			setMenuButtonsEnabled(false);
			menuVisible = false;
			menuCallback.hideMenu();
			showMenu(8, false, menuAction);
			menuCallback.openCatalog();
			break;
		}
		case R.id.bookcontent_menu_nightmode:
		case R.id.bookcontent_menu_nightmode_tv:// 夜间模式
		{

			menuVisible = false;
			// After the switch, isNightMode reports the new mode. Entering night applies the night
			// brightness only if none has been stored yet.
			readerSettings.switchMode(true,
					false);
			if (readerSettings.isNightMode()) {

				if (!ReaderSettings.isNightBrightnessSet()) {
					readerSettings.applyNightBrightness();
				}
				applyNightTheme();
			} else {
				applyDayTheme();
			}
			menuCallback.hideMenu();
			showMenu(8, true, menuAction);
			if (ReaderSettings.isFullScreen()) {
				setFullScreen(true);
			}
			MobclickAgent.onEvent(activity, "124");
			break;
		}

		case R.id.bookcontent_menu_jumb_lin:
		case R.id.bookcontent_menu__jumb_tv:
			// Book type 3 opens the jump panel only after chapter splitting has finished for this
			// book id; until then it logs and shows a toast. All other types open the panel at
			// once.
			if (menuCallback.getBookType() == 3) {
				// 断章分析中提示
				if (ReaderSettings.isChapterSplitDone(
						activity,
						menuCallback
								.getBookId())) {
					setJumpBackImage(false, false);
					menuAction = 2;
					showMenu(0, true, menuAction);
					MobclickAgent.onEvent(activity, "207");
				} else {
					Logger.debug("BookMenu",
							"--------------断章还未结束---------------");
					Toast.makeText(activity, "目录分析中，请稍候...", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				setJumpBackImage(false, false);
				menuAction = 2;
				showMenu(0, true, menuAction);
				MobclickAgent.onEvent(activity, "207");
			}
			break;

		case R.id.bookcontent_menu_textsize_add:
			// 放大字体
			changeTextSize(0);
			// The event is logged even when the size is already at a limit.
			MobclickAgent.onEvent(activity, "130");
			break;
		case R.id.bookcontent_menu_textsize_reduce:
			// 缩小字体
			changeTextSize(1);
			MobclickAgent.onEvent(activity, "131");
			break;
		case R.id.bookcontent_menu_lightsystem:
			// 切换亮度跟随系统
			readerSettings.toggleSystemBrightness();
			if (readerSettings.isNightMode()) {
				showNightLightBar();
			} else {
				showLightBar();
			}
			MobclickAgent.onEvent(activity, "133");
			break;
		case R.id.bookcontent_menu_moresetting:// 更多设置
		{

			menuVisible = false;
			menuCallback.hideMenu();
			showMenu(8, true, menuAction);
			// Starts the more-settings screen with the current line space as the
			// "previewLineSpace" extra, then tells the host it opened.
			Intent intent = new Intent();
			intent.setClass(activity,
					BookContentMoreSetActivity.class);
			intent.putExtra("previewLineSpace", readerSettings.getLineSpace());
			activity.startActivity(intent);
			menuCallback.onMoreSettingsOpened();
			MobclickAgent.onEvent(activity, "135");
			break;
		}

		// 切换皮肤
		case R.id.layout_theme0:
			// Each theme tap goes through changeTheme, which hides the menu and also leaves night
			// mode.
			changeTheme(0);
			break;
		case R.id.layout_theme1:
			changeTheme(1);
			break;
		case R.id.layout_theme2:
			changeTheme(2);
			break;
		case R.id.layout_theme3:
			changeTheme(3);
			break;
		case R.id.bookcontent_menu_top_back_view:
			// 顶部
			if (menuCallback != null) {
				// Back, cover and shelf hide the menu through the host before navigating; the
				// source label also animates the current panel out.
				menuCallback.hideMenu();
				menuCallback.goBack();
			}
			break;
		case R.id.tv_menutop_chaptersrc_url:
			if (menuCallback != null) {
				menuCallback.hideMenu();
				showMenu(8, true, menuAction);
				menuCallback.openChapterSource();
				MobclickAgent.onEvent(activity, "169");
			}

			break;
		case R.id.bookcontent_menu_top_cover_view:
			if (menuCallback != null) {
				MobclickAgent.onEvent(activity, "166");
				menuCallback.hideMenu();
				menuCallback.openCover();
			}
			break;
		case R.id.bookcontent_menu_top_shelf_view:
			if (menuCallback != null) {
				menuCallback.hideMenu();
				menuCallback.openShelf();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the theme gallery is handled. The tapped position becomes the saved and applied
		// theme, and the menu is restyled for day.
		if (parent.getId() == R.id.bookcontent_menu_gallery) {
			((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();

			ReaderSettings.saveTheme(
					position);
			readerSettings.setTheme(position);
			readerSettings.switchMode(false,
					true);
			applyDayTheme();
			HashMap<String, String> attriutesmap = new HashMap<String, String>();
			// The analytics attribute is 1-based, so position 0 is sent as "1".
			attriutesmap.put("theme", position + 1 + "");
			MobclickAgent.onEvent(activity, "134", attriutesmap);
			if (attriutesmap.size() > 0) {
				attriutesmap.clear();
			}
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		// Both jump bars refresh the hint from their percent while they move; the jump itself
		// waits for the touch to end.
		case R.id.bookcontent_menu_jump_seekbar:
		case R.id.bookcontent_menu_jump_seekbar_night: {
			norvezaDefineSeekBar jumpSeekBar = (norvezaDefineSeekBar) seekBar;
			if (lastProgress != progress) {
				showProgressHint(jumpSeekBar.getPercent());
			}
			break;
		}
		case R.id.bookcontent_menu_jump_lightbar:
		case R.id.bookcontent_menu_jump_lightbar_night: {
			// A brightness of 0 is bumped to 1. setProgress(1) re-enters this callback with 1,
			// which is then applied, so brightness never reaches 0.
			if (seekBar.getProgress() <= 0) {
				seekBar.setProgress(1);
				return;
			}
			// Copies the value to both day and night bars before passing it to the engine.
			lightSeekBar.setProgress(seekBar.getProgress());
			lightSeekBarNight.setProgress(seekBar.getProgress());
			readerSettings.setBrightness(
					seekBar.getProgress());
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// At the start of a drag on a bar of the custom type, the percent shown before the drag is
		// stored as one jump-back position.
		if (seekBar instanceof norvezaDefineSeekBar) {
			norvezaDefineSeekBar jumpSeekBar = (norvezaDefineSeekBar) seekBar;
			lastProgress = jumpSeekBar.getPercent();
		}

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.bookcontent_menu_jump_seekbar:
		case R.id.bookcontent_menu_jump_seekbar_night: {
			if (menuCallback != null) {
				norvezaDefineSeekBar jumpSeekBar = (norvezaDefineSeekBar) seekBar;
				// Jumps to the release point. The first drag after opening only records it. Later
				// drags move the previous jump into lastProgress, so jump-back returns to where
				// the latest drag began.
				scrollToProgress(jumpSeekBar.getPercent());
				if (pendingJumpProgress < 0) {
					pendingJumpProgress = jumpSeekBar.getPercent();
				} else {
					lastProgress = pendingJumpProgress;
					pendingJumpProgress = jumpSeekBar.getPercent();
				}
				// Shows the directional jump-back arrow matching jumpForward, now that a position
				// to return to exists.
				setJumpBackImage(true, jumpForward);
			}
			break;
		}
		case R.id.bookcontent_menu_jump_lightbar:
		case R.id.bookcontent_menu_jump_lightbar_night:
			// Brightness logs one analytics event per release, not one per move.
			MobclickAgent.onEvent(activity, "132");
			break;
		default:
			break;
		}
	}
}
