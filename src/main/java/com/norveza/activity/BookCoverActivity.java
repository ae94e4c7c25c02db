/*
 * Shows one book's cover page. The page loads cover data through a BookController callback, saves
 * it as a local BookInfo row, fills the views, and drives the read, buy and download buttons from
 * the pay mode, the pay state and the download status. onEvent, onDownloadStateChanged, startBuy
 * and sendBuyResult do not touch views themselves; they post Messages to handler, and a
 * msgStateChanged message carries a button-state code in arg1 whose value handleState's cases
 * switch on. pendingAction records which request was issued last, so a failure reported to onEvent
 * goes to the load-failure or favorite-failure message. The download listener is attached in
 * fillBookInfo and detached in onDestroy.
 */
package com.norveza.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cc.cache.ImageManager;
import com.norveza.activity.adapter.OtherBookAdapter;
import com.norveza.activity.viewport.AccountTipsDialog;
import com.norveza.activity.viewport.BuyTask;
import com.norveza.activity.viewport.LoadingDialog;
import com.norveza.activity.viewport.MarqueeTextView;
import com.norveza.activity.viewport.MyScrollView;
import com.norveza.activity.viewport.ToastView;
import com.norveza.application.NorvezaApplication;
import com.norveza.callback.DataCallback;
import com.norveza.common.BookMarkHelper;
import com.norveza.common.DownloadSwitch;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.DialogUtils;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.controller.BookController;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.FavoriteAction;
import com.norveza.controller.FavoriteController;
import com.norveza.database.dao.impl.BookInfoDao;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.download.core.DownloadService;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.listener.DownloadListener;
import com.norveza.model.bean.BookCoverData;
import com.norveza.model.bean.ErrorData;
import com.norveza.model.bean.NoticeData;
import com.norveza.model.bean.OtherBookData;
import com.norveza.model.bean.PurchaseResult;
import com.norveza.model.manager.DownloadManager;
import com.norveza.model.manager.UserManager;
import com.norveza.reader.bean.BuyRequest;
import com.umeng.analytics.MobclickAgent;

/**
 * 书籍封面
 */
public class BookCoverActivity extends ActivityBase implements View.OnClickListener,
		AdapterView.OnItemClickListener, DataCallback, DownloadListener {

	/**
	 * Built on first need in startDownload and reused afterwards. Its cancel and confirm views
	 * route to onClick.
	 */
	private Dialog networkDialog;// 网络设置对话框
	// Controller
	private BookController bookController;
	// data
	BookCoverData bookCover;
	/**
	 * Read from the "bookId" intent extra in onCreate. It keys every cover and favorite request,
	 * the local BookInfo and bookmark lookups, and the DownloadInfo lookups in handleState.
	 */
	String bookId;
	// view
	LinearLayout errorView;// 错误提示视图
	/**
	 * Hidden while loading and shown afterwards by setLoadingState.
	 */
	MyScrollView scrollView;
	/**
	 * Created lazily by showLoading and dismissed by onFavoriteRequestDone.
	 */
	LoadingDialog loadingDialog;// 加载中对话框
	/**
	 * fillBookInfo shows exactly one of the add and remove buttons, chosen by the cover's favorite
	 * state. setButtonWeight changes the layout weight of both.
	 */
	TextView addFavoriteButton;// 添加收藏
	TextView removeFavoriteButton;// 取消收藏
	/**
	 * showFavoriteFullDialog dismisses the current dialog, if it is showing, before it stores a
	 * new one here.
	 */
	Dialog favoriteFullDialog;// 收藏已满对话框
	private FavoriteController favoriteController;
	/**
	 * The last notice received in onEvent. Only its message text is passed on to the handler.
	 */
	private NoticeData notice;
	ErrorData error;
	/**
	 * Tells onEvent which request a failure belongs to. It is written before each request is
	 * issued (the answer comes on a worker thread), so it names the last request started.
	 */
	private int pendingAction;// 0.第一次加载书籍封面数据；1.添加收藏；2.取消收藏

	private final String tag = "BookCover";
	// MessageWhat
	private final int msgInit = 0;
	/**
	 * These are the Message.what codes posted to handler. Only msgStateChanged messages set arg1,
	 * which holds one of the state codes below, and sometimes obj as well.
	 */
	private final int msgCoverLoaded = 1;
	private final int msgLoadFailed = 2;
	private final int msgStateChanged = 3;
	private final int msgErrorShown = 4;
	private final int msgNoticeShown = 5;
	private final int msgFavoriteFailed = 6;

	/**
	 * Every UI update posted from onEvent, onDownloadStateChanged, startBuy, sendBuyResult and
	 * sendStateMessage goes through this handler.
	 */
	Handler handler = new BookCoverHandler(this);
	/**
	 * Read by the purchase-success states. A success toast is shown only when both this and
	 * buyTask are non-null.
	 */
	PurchaseResult purchaseResult = null;

	// 按钮状态
	private final int stateFreeRead = -99;// 免费书阅读
	/**
	 * These values are written into arg1, and handleState switches on the same numbers written as
	 * literals, not on these names. If a value changes here without changing the matching case,
	 * the state falls through to handleState's default branch, which only logs it.
	 */
	private final int stateTrialAndBuy = -100;// 免费试读、购买全本
	private final int stateDownloadAll = -101;// 下载全本
	private final int stateWaiting = -102;// 等待下载
	private final int stateDownloading = -103;// 下载中
	private final int stateDownloadFinish = -107;// 下载完成，可阅读
	private final int stateDownloadPause = -104;// 下载暂停
	private final int stateUnzipPause = -115;// 解压暂停
	private final int stateUnzipping = -116;// 正在解压
	private final int stateDownloadError = -117;// 下载失败
	private final int stateRead = -105;// 阅读
	private final int stateChapterPay = -106;// 按章付费阅读
	private final int stateBuySuccess = -108;// 购买成功
	private final int stateBuyMessage = -109;// 购买对话框中的提示
	private final int stateBought = -110;// 已购买
	private final int stateBuyLogin = -111;// 购买时需要登录
	private final int stateBuySuccessMessage = -112;// 购买成功，带提示语

	/**
	 * 买书
	 */
	BuyTask buyTask = null;
	/**
	 * showBuyDialog replaces this with a new BuyRequest each time the dialog opens.
	 */
	BuyRequest buyRequest = new BuyRequest();

	/**
	 * The login request code that onActivityResult reloads on. readBook and showBuyDialog pass the
	 * literal 100, so they take the same branch. The -111 state passes 200, which matches neither
	 * branch of onActivityResult.
	 */
	private final int requestLogin = 100;
	/**
	 * True until the first onResume. That first resume follows onCreate, which already started a
	 * load, so the pay-state comparison is skipped once.
	 */
	private boolean skipResume = true;
	/**
	 * Inflated on first use in onActivityResult and reused afterwards.
	 */
	AccountTipsDialog accountTipsDialog = null;

	public BookCoverActivity() {
	}

	/**
	 * 收藏请求结束，恢复按钮并关闭加载中对话框
	 */
	static void onFavoriteRequestDone(BookCoverActivity activity) {
		// Re-enables the remove button that showLoading disabled, so the user can start another
		// removal.
		if (activity.removeFavoriteButton != null) {
			activity.removeFavoriteButton.setClickable(true);
		}
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
	}

	/**
	 * 根据状态更新阅读、购买、下载按钮
	 */
	static void handleState(BookCoverActivity activity, int state, Object obj) {
		// Both buttons are looked up on every call. In every case except -100 the buy button is
		// hidden and the read button carries the single action, which is why those cases use the
		// 2to1 weight mode.
		TextView readButton = (TextView) activity.findViewById(R.id.bookcover_bt_read_free);
		TextView buyButton = (TextView) activity.findViewById(R.id.bookcover_bt_read_pay);
		switch (state) {
		case -117: {// 下载失败
			activity.setButtonWeight(ButtonWeightMode._2to1);
			buyButton.setVisibility(View.GONE);
			buyButton.setClickable(false);
			// If a download record exists for this user and book, its stored status decides the
			// button through updateDownloadButton. Otherwise the button offers a retry.
			DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(
					UserManager.getUserInfo(activity).getUserId(), activity.bookId);
			if (downloadInfo != null) {
				activity.updateDownloadButton(downloadInfo, readButton);
				break;
			}
			readButton.setVisibility(View.VISIBLE);
			readButton.setText("继续下载");
			readButton.setOnClickListener(new RetryDownloadClickListener(activity));
			break;
		}
		case -116:// 正在解压
			activity.setButtonWeight(ButtonWeightMode._2to1);
			buyButton.setVisibility(View.GONE);
			buyButton.setClickable(false);
			readButton.setVisibility(View.VISIBLE);
			readButton.setText("正在解压...");
			break;
		case -115:// 解压暂停
			activity.setButtonWeight(ButtonWeightMode._2to1);
			buyButton.setVisibility(View.GONE);
			buyButton.setClickable(false);
			readButton.setVisibility(View.VISIBLE);
			readButton.setText("继续解压");
			readButton.setOnClickListener(new ContinueUnzipClickListener(activity));
			break;
		// obj carries the text passed to sendBuyResult, and an empty text falls back to "购买成功".
		// loadBookData runs even when there is no dialog or result, so the refreshed pay state
		// redraws the buttons.
		case -112:// 购买成功，带提示语
			if (activity.buyTask != null) {
				activity.buyTask.dismiss();
				if (activity.purchaseResult != null) {
					String message = (String) obj;
					ToastView.make(activity, TextUtils.isEmpty(message) ? "购买成功" : message,
							R.drawable.common_icon_success).show();
				}
			}
			activity.loadBookData();
			break;
		case -111:// 购买时需要登录
			// Only a non-null message closes the buy dialog, shows the message and opens login.
			if (obj != null) {
				activity.buyTask.dismiss();
				activity.showToast((String) obj);
				LoginActivity.startLoginForResult(activity, 200);
			}
			break;
		case -110: {// 已购买
			// Shows the price area as bought. It then does the same download-record lookup as
			// -101, but with no record the button downloads through BoughtDownloadClickListener.
			activity.setButtonWeight(ButtonWeightMode._2to1);
			((TextView) activity.findViewById(R.id.bookcover_tv_price)).setText("已购买");
			((TextView) activity.findViewById(R.id.bookcover_tv_price))
					.setTextColor(Color.parseColor("#ffaf10"));
			((TextView) activity.findViewById(R.id.bookcover_tv_price)).setVisibility(View.VISIBLE);
			((TextView) activity.findViewById(R.id.bookcover_tv_oldprice)).setVisibility(View.GONE);
			((TextView) activity.findViewById(R.id.bookcover_tv_discounts)).setVisibility(View.GONE);
			buyButton.setVisibility(View.GONE);
			buyButton.setClickable(false);
			readButton.setVisibility(View.VISIBLE);
			DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(
					UserManager.getUserInfo(activity).getUserId(), activity.bookId);
			if (downloadInfo != null) {
				activity.updateDownloadButton(downloadInfo, readButton);
				break;
			}
			readButton.setText("下载全本");
			readButton.setOnClickListener(new BoughtDownloadClickListener(activity));
			break;
		}
		case -109:// 购买对话框中的提示
			// Shows the text inside the open buy dialog rather than as a toast. startBuy uses this
			// state for the offline message.
			if (obj != null) {
				String message = (String) obj;
				if (activity.buyTask != null) {
					activity.buyTask.showMessage(message);
				}
			}
			break;
		case -108:// 购买成功
			// Same flow as -112, except that the toast text comes from purchaseResult's own
			// message.
			if (activity.buyTask != null) {
				activity.buyTask.dismiss();
				if (activity.purchaseResult != null) {
					ToastView.make(activity,
							TextUtils.isEmpty(activity.purchaseResult.getMessage()) ? "购买成功"
									: activity.purchaseResult.getMessage(),
							R.drawable.common_icon_success).show();
				}
			}
			activity.loadBookData();
			break;
		case -107:// 下载完成，可阅读
			activity.setButtonWeight(ButtonWeightMode._2to1);
			buyButton.setVisibility(View.GONE);
			buyButton.setClickable(false);
			readButton.setVisibility(View.VISIBLE);
			readButton.setText("阅读");
			readButton.setOnClickListener(new DownloadedReadClickListener(activity));
			break;
		case -106:// 按章付费阅读
			// The button text is not set in this state, so it keeps whatever text it last had.
			activity.setButtonWeight(ButtonWeightMode._2to1);
			readButton.setVisibility(View.VISIBLE);
			readButton.setClickable(true);
			readButton.setOnClickListener(new ChapterPayReadClickListener(activity));
			buyButton.setVisibility(View.GONE);
			buyButton.setClickable(false);
			break;
		case -105:// 阅读
			activity.setButtonWeight(ButtonWeightMode._2to1);
			buyButton.setVisibility(View.GONE);
			buyButton.setClickable(false);
			readButton.setVisibility(View.VISIBLE);
			readButton.setText("阅读");
			readButton.setOnClickListener(new ReadClickListener(activity));
			break;
		case -104:// 下载暂停
			activity.setButtonWeight(ButtonWeightMode._2to1);
			buyButton.setVisibility(View.GONE);
			buyButton.setClickable(false);
			readButton.setVisibility(View.VISIBLE);
			// obj is the whole-number percent string built in onDownloadStateChanged. For example,
			// "42" becomes "42%  继续下载". A null obj leaves the previous text in place.
			if (obj != null) {
				String percent = (String) obj;
				readButton.setText(percent + "%  继续下载");
			}
			readButton.setOnClickListener(new ContinueDownloadClickListener(activity));
			break;
		case -103:// 下载中
			activity.setButtonWeight(ButtonWeightMode._2to1);
			buyButton.setVisibility(View.GONE);
			buyButton.setClickable(false);
			readButton.setVisibility(View.VISIBLE);
			// The button is made unclickable so a running download cannot be started twice.
			// updateDownloadButton's status 1 leaves clickability unchanged.
			if (obj != null) {
				String percent = (String) obj;
				readButton.setText(percent + "%  下载中...");
				Log.e("mine", "收到的进度：" + percent);
			}
			readButton.setClickable(false);
			break;
		case -102:// 等待下载
			activity.setButtonWeight(ButtonWeightMode._2to1);
			buyButton.setVisibility(View.GONE);
			buyButton.setClickable(false);
			readButton.setVisibility(View.VISIBLE);
			readButton.setText("等待下载...");
			readButton.setClickable(false);
			break;
		case -101: {// 下载全本
			activity.setButtonWeight(ButtonWeightMode._2to1);
			buyButton.setVisibility(View.GONE);
			buyButton.setClickable(false);
			readButton.setVisibility(View.VISIBLE);
			// With no download record for this user and book, the button offers a full download
			// through DownloadAllClickListener.
			DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(
					UserManager.getUserInfo(activity).getUserId(), activity.bookId);
			if (downloadInfo != null) {
				activity.updateDownloadButton(downloadInfo, readButton);
				break;
			}
			readButton.setText("下载全本");
			readButton.setOnClickListener(new DownloadAllClickListener(activity));
			break;
		}
		case -100:// 免费试读、购买全本
			// This is the only state that shows both buttons, so the favorite buttons get the 1to1
			// weight.
			activity.setButtonWeight(ButtonWeightMode._1to1);
			readButton.setVisibility(View.VISIBLE);
			readButton.setClickable(true);
			readButton.setText("免费试读");
			readButton.setOnClickListener(new FreeTrialClickListener(activity));
			buyButton.setVisibility(View.VISIBLE);
			buyButton.setText("购买全本");
			buyButton.setOnClickListener(new BuyAllClickListener(activity));
			break;
		case -99:// 免费书阅读
			activity.setButtonWeight(ButtonWeightMode._2to1);
			buyButton.setVisibility(View.GONE);
			buyButton.setClickable(false);
			readButton.setVisibility(View.VISIBLE);
			readButton.setText("阅读");
			readButton.setOnClickListener(new FreeReadClickListener(activity));
			break;
		// A Message's arg1 defaults to 0. A pay mode or download status with no mapping therefore
		// lands here and is only logged.
		default:
			Logger.e("BookCover", "errror state= " + state);
			break;
		}
	}

	/**
	 * Recomputes the button state from the given cover data through sendStateMessage. It does not
	 * use the activity's own bookCover field.
	 */
	static void updateBookState(BookCoverActivity activity, BookCoverData data) {
		activity.sendStateMessage(data);
	}

	/**
	 * 阅读此书，未登录时跳转登录
	 */
	static void readBook(BookCoverActivity activity, boolean countEvent) {
		// Logged-in users open the saved bookmark, looked up with book type 9. If none exists, a
		// new bookmark is built at the cover's chapter id. Guests are sent to login instead.
		if (activity.isLoggedIn()) {
			BookMarkInfo markInfo = BookMarkDao.getInstance().getBookMark(null, activity.bookId,
					UserManager.getUserInfo(activity).getUserId(), 9);
			if (markInfo == null) {
				markInfo = new BookMarkInfo();
				markInfo.setUserId(UserManager.getUserInfo(activity).getUserId());
				markInfo.setBookId(activity.bookId);
				markInfo.setChapterId(activity.bookCover.getChapterId());
				markInfo.setBookName(activity.bookCover.getBookName());
				markInfo.setBookType(9);
				markInfo.setBookCoverImgUrl(activity.bookCover.getCoverUrl());
			}
			BookMarkHelper.openBook(activity, markInfo, -1);
		} else {
			LoginActivity.startLoginForResult(activity, 100);
		}
		// The analytics event is recorded whether the book opened or login was started.
		if (countEvent) {
			MobclickAgent.onEvent(activity, "49");
		}
	}

	private void setButtonWeight(ButtonWeightMode mode) {
		// Both favorite buttons must already be found, which initViews does. Before that, the
		// method does nothing.
		if (addFavoriteButton != null && removeFavoriteButton != null) {
			LinearLayout.LayoutParams addButtonParams = (LinearLayout.LayoutParams) addFavoriteButton
					.getLayoutParams();
			LinearLayout.LayoutParams removeButtonParams = (LinearLayout.LayoutParams) removeFavoriteButton
					.getLayoutParams();
			// 1to1 gives each favorite button weight 1.0, and 2to1 gives each weight 0.5. No other
			// view's weight is changed.
			if (mode.equals(ButtonWeightMode._1to1)) {
				addButtonParams.weight = 1.0f;
				removeButtonParams.weight = 1.0f;
			} else if (mode.equals(ButtonWeightMode._2to1)) {
				addButtonParams.weight = 0.5f;
				removeButtonParams.weight = 0.5f;
			}
			addFavoriteButton.setLayoutParams(addButtonParams);
			removeFavoriteButton.setLayoutParams(removeButtonParams);
		}
	}

	/**
	 * 按数据库中的下载状态更新下载按钮
	 */
	private void updateDownloadButton(DownloadInfo downloadInfo,
			TextView downButton) {

		// The status comes from the stored download record, not from a live event.
		Logger.e(tag, "读取数据库的状态：" + downloadInfo.getDownloadStatus());

		// The status codes match onDownloadStateChanged: 0 waiting, 1 downloading, 2 paused, 3
		// unzipping, 4 unzip paused, 5 done. Unknown codes leave the button as it was.
		switch (downloadInfo.getDownloadStatus()) {
		case 0:
			downButton.setText("等待下载...");
			downButton.setClickable(false);
			break;
		// The float percent is cut down to a whole number, so 42.9 shows as "42% 下载中...".
		// Clickability is left as it was.
		case 1:
			downButton.setText(((int) downloadInfo.getDownloadPercent()) + "% 下载中...");
			break;
		case 2:
			downButton.setText(((int) downloadInfo.getDownloadPercent()) + "% 继续下载");
			downButton.setOnClickListener(new PausedDownloadClickListener(this));
			break;
		case 3:
			downButton.setText("正在解压...");
			downButton.setClickable(false);
			break;
		case 4:
			downButton.setText("继续解压");
			downButton.setOnClickListener(new PausedUnzipClickListener(this));
			break;
		case 5:
			downButton.setText("阅读");
			downButton.setOnClickListener(new LocalReadClickListener(this));
			break;

		default:
			break;
		}
	}

	/**
	 * 发送状态消息
	 * @param bookCover
	 */
	private void sendStateMessage(BookCoverData bookCover) {
		// A fresh Message is built on each call. A pay state of "1" maps to the bought state
		// whatever the pay mode is. Otherwise pay mode 0→free read, 1→trial and buy, 2→chapter
		// pay, 3→download all. For example, payState "0" with payMode 2 gives -106.
		Message msg = new Message();
		msg.what = msgStateChanged;
		if ("1".equals(bookCover.getPayState())) {
			msg.arg1 = stateBought;
		} else {
			switch (bookCover.getPayMode()) {
			case 0:
				msg.arg1 = stateFreeRead;
				break;
			case 1:
				msg.arg1 = stateTrialAndBuy;
				break;
			case 2:
				msg.arg1 = stateChapterPay;
				break;
			case 3:
				msg.arg1 = stateDownloadAll;
				break;
			default:
				break;
			}
		}
		handler.sendMessage(msg);
	}

	private void setLoadingState(boolean isLoading) {
		// Shows exactly one of the content and the loading view, and always hides the error view.
		scrollView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		errorView.setVisibility(View.GONE);
		findViewById(R.id.include_loading).setVisibility(
				!isLoading ? View.GONE : View.VISIBLE);
	}

	/**
	 * 显示加载中对话框
	 * @param message
	 */
	private void showLoading(String message) {
		// Disabling the remove button keeps a second removal from starting while one is pending.
		// onFavoriteRequestDone re-enables it.
		if (removeFavoriteButton != null) {
			removeFavoriteButton.setClickable(false);
		}
		// The cancel listener is attached only when the dialog is first created. The dialog is
		// made non-dismissible on every show.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setCancelListener(new FavoriteLoadingListener(this));
		}
		loadingDialog.setDismissible(false);
		loadingDialog.show(message);
	}

	/**
	 * 加载书籍数据
	 */
	final void loadBookData() {
		// Does nothing if the controller is missing. pendingAction is set before the request so
		// that a failure in onEvent becomes msgLoadFailed.
		if (bookController != null) {
			String userId = UserManager.getUserInfo(getApplicationContext(), true).getUserId();
			pendingAction = 0;
			bookController.request(0, bookId, userId);
		}
	}

	/**
	 * 用户是否登录
	 * @return
	 */
	final boolean isLoggedIn() {
		// A user counts as logged in only when not a guest and with a normal account status.
		// Either check failing sends callers to login.
		UserInfo userInfo = UserManager.getUserInfo(this, true);
		return (!UserManager.isGuest(userInfo))
				&& UserManager.isAccountNormal(userInfo);
	}

	/**
	 * 开始下载
	 */
	final void startDownload() {
		Logger.e(tag, "开始准备下载...");
		// Three checks run in order: SD card, then network, then login. The first one that fails
		// shows its message or starts login and ends the attempt.
		if (!CommonUtils.isSdCardAvailable()) {// 判断SD卡是否可用
			showToast("SD卡不可用,请检查...");
			return;
		}
		if (!CommonUtils.isNetworkAvailable(this)) {// 判断网络是否可用
			showToast(getResources().getString(R.string.net_error_text));
			return;
		}

		if (!isLoggedIn()) {
			LoginActivity.startLoginForResult(this, requestLogin);
			return;
		}

		// When no confirmation is needed, the download starts at once. Otherwise the network
		// dialog is shown, and its confirm button in onClick calls setConfirmed(2) and then calls
		// this method again.
		boolean needConfirm = DownloadSwitch.getInstance().needsConfirm(2);
		Message msg = new Message();
		msg.what = msgStateChanged;
		if (!needConfirm) {
			DownloadManager.getInstance().startDownload(
					UserManager.getUserInfo(this).getUserId(), bookId,
					bookCover.getChapterId(), new DownloadStartCallback(this));
			// The waiting state is shown right away. Later changes arrive through
			// onDownloadStateChanged.
			msg.arg1 = stateWaiting;
			handler.sendMessage(msg);
		} else {// 需要用户确认下载的网络
			// The dialog is inflated once. Its cancel and confirm views are handled by this
			// activity's onClick.
			if (networkDialog == null) {
				View view = getLayoutInflater().inflate(
						R.layout.view_dialog_network, null);
				view.findViewById(R.id.dialog_cancel_tv).setOnClickListener(
						this);
				view.findViewById(R.id.dialog_confirm_tv).setOnClickListener(
						this);
				networkDialog = new Dialog(this, R.style.net_dialog);
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
				networkDialog.addContentView(view, params);
				networkDialog.setCanceledOnTouchOutside(true);
			}
			networkDialog.show();
		}
	}

	/**
	 * 收藏夹已满提示
	 */
	static void showFavoriteFullDialog(BookCoverActivity activity) {
		// Dismisses any dialog that is already showing, so repeated calls never stack two of them.
		if (activity.favoriteFullDialog != null && activity.favoriteFullDialog.isShowing()) {
			activity.favoriteFullDialog.dismiss();
		}
		activity.favoriteFullDialog = DialogUtils.showConfirmDialog(activity, "添加收藏提示",
				"您的收藏夹已满，添加新书需要更多空间。",
				"管理收藏", "取消", new ManageFavoriteClickListener(activity),
				new CancelFavoriteDialogClickListener(activity));
	}

	private void dismissNetworkDialog() {
		if (networkDialog != null && networkDialog.isShowing()) {
			networkDialog.dismiss();
		}
	}

	/**
	 * 显示全本购买对话框
	 */
	static void showBuyDialog(BookCoverActivity activity) {
		// Guests go to login with code 100, the same value as requestLogin. Only pay mode 1,
		// whole-book purchase, opens the dialog, and other modes do nothing here.
		if (activity.isLoggedIn()) {
			if (activity.bookCover.getPayMode() == 1) {
				UserInfo userInfo = UserManager.getUserInfo(activity);
				activity.buyRequest = new BuyRequest();
				activity.buyRequest.setUserId(userInfo.getUserId());
				activity.buyRequest.setBookId(activity.bookCover.getBookId());
				activity.buyRequest.setBookName(activity.bookCover.getBookName());
				activity.buyRequest.setPayMode(activity.bookCover.getPayMode());
				// With no discount, the original price is charged. With a discount, the price
				// field is charged instead. This matches how fillBookInfo displays the two prices.
				if (TextUtils.isEmpty(activity.bookCover.getDiscount())) {
					activity.buyRequest.setPrice(activity.bookCover.getOriginalPrice());
				} else {
					activity.buyRequest.setPrice(activity.bookCover.getPrice());
				}
				activity.buyRequest.setTitle("全本");
				Logger.info("BookCover", "---" + activity.buyRequest.toString());
				// A new dialog for each request, so it shows and buys this request.
				activity.buyTask = new BuyTask(activity, activity.buyRequest, false);
				activity.buyTask.show();
				MobclickAgent.onEvent(activity, "69");
			}
		} else {
			LoginActivity.startLoginForResult(activity, 100);
		}
	}

	public final void initViews() {
		// Both favorite buttons are looked up here, and setButtonWeight and fillBookInfo rely on
		// them being set.
		addFavoriteButton = (TextView) findViewById(R.id.bookcover_bt_my_favority_add);
		removeFavoriteButton = (TextView) findViewById(R.id.bookcover_bt_my_favority_remove);
		MobclickAgent.onEvent(this, "41");
		setLoadingState(true);
	}

	@Override
	public final void onEvent(int id, Object data) {
		// id -1 means the request succeeded, and the type of data selects the branch. Any other id
		// is a failure, routed by pendingAction.
		Message msg;
		switch (id) {
		case -1:
			if (data instanceof BookCoverData) {
				// bookCover is assigned before msgCoverLoaded is posted, so the handler can read
				// the new data. The local copy is then saved.
				bookCover = (BookCoverData) data;
				handler.sendEmptyMessage(msgCoverLoaded);

				// 书籍封面 入库
				BookCoverData coverData = bookCover;
				if (coverData != null) {
					String userId = UserManager.getUserInfo(this).getUserId();
					BookInfo newBookInfo = new BookInfo();
					newBookInfo.setUserId(userId);
					newBookInfo.setBookAuthorName(coverData.getAuthor());
					newBookInfo.setBookId(coverData.getBookId());
					newBookInfo.setBookName(coverData.getBookName());
					newBookInfo.setBookType(coverData.getBookType());
					newBookInfo.setBookCoverImgUrl(coverData.getCoverUrl());
					newBookInfo.setBookUpdateTime(System.currentTimeMillis());
					newBookInfo.setBookIntro(coverData.getIntro());
					if (coverData.getPayState() != null) {
						newBookInfo.setBookPayState(Integer
								.valueOf(coverData.getPayState()));
					}
					// The price is parsed inside its own try, so a non-numeric price leaves the
					// stored price unset and the rest of the save still runs.
					try {
						if (!TextUtils.isEmpty(coverData.getPrice())) {
							newBookInfo.setBookPrice(Float
									.valueOf(coverData.getPrice()));
						}
					} catch (Exception e) {
					}
					if (coverData.getBookStatus() != null) {
						newBookInfo.setBookStatus(coverData.getBookStatus());
					}
					// Fixed values for every cover saved from this page.
					newBookInfo.setSourceType(1);
					newBookInfo.setBookHistoryState(1);

					try {
						BookInfo localBookInfo = BookInfoDao.getInstance()
								.getBookInfo("", bookId, userId);
						// A new row takes its pay mode from the cover. An existing row keeps its
						// local catalog-update flag, and the pay mode is only logged for
						// comparison.
						if (localBookInfo == null) {
							newBookInfo.setBookPayMode(coverData.getPayMode());
							Logger.info(tag,
									"first save bookCoverInfo payMode="
											+ coverData.getPayMode());
						} else {
							// 保留本地的目录更新标识
							newBookInfo.setUpdateCatalog(localBookInfo
									.getUpdateCatalog());
							Logger.e(
									tag,
									"bookcatalog isNeedupdate "
											+ (localBookInfo
													.getUpdateCatalog() == 1));
							Logger.e(
									tag,
									"update local bookCoverInfo but payMode: local="
											+ localBookInfo
													.getBookPayMode()
											+ " new="
											+ coverData.getPayMode());
						}
						// A database error here is printed and swallowed, so the page still shows
						// even when the save fails.
						BookInfoDao.getInstance().saveOrUpdateBookInfo(newBookInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (data instanceof NoticeData) {
				notice = (NoticeData) data;
				// Only the message text is passed on, under the bundle key "message". The error
				// branch below does the same.
				msg = Message.obtain();
				msg.what = msgNoticeShown;
				Bundle bundle = new Bundle();
				bundle.putString("message", notice.getMessage());
				msg.setData(bundle);
				handler.sendMessage(msg);
			} else if (data instanceof ErrorData) {
				error = (ErrorData) data;
				msg = Message.obtain();
				msg.what = msgErrorShown;
				Bundle bundle = new Bundle();
				bundle.putString("message", error.getMessage());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			break;
		default:
			// Add-favorite and remove-favorite failures both post msgFavoriteFailed. A load
			// failure posts msgLoadFailed.
			if (pendingAction == 0) {
				handler.sendEmptyMessage(msgLoadFailed);
			} else if (pendingAction == 1) {
				handler.sendEmptyMessage(msgFavoriteFailed);
			} else if (pendingAction == 2) {
				handler.sendEmptyMessage(msgFavoriteFailed);
			}
			break;
		}
	}

	@Override
	public final void onDownloadStateChanged(String userId, String bookId, int status, float percent) {
		// percentStr stays empty for failure, waiting and done, because those states show no
		// percent.
		String percentStr = "";
		Message msg = new Message();
		msg.what = msgStateChanged;
		switch (status) {
		// Download statuses -2 and -1 both show as a download failure.
		case -2:
		case -1:// 下载失败
			msg.arg1 = stateDownloadError;
			break;
		case 0:// 等待下载
			msg.arg1 = stateWaiting;
			break;
		case 1:// 下载中
			msg.arg1 = stateDownloading;
			percentStr = ((int) percent) + "";
			break;
		case 2:// 下载暂停
			msg.arg1 = stateDownloadPause;
			percentStr = ((int) percent) + "";
			break;
		case 3:// 解压中
			percentStr = ((int) percent) + "";
			msg.arg1 = stateUnzipping;
			break;
		case 4:// 解压暂停
			percentStr = ((int) percent) + "";
			msg.arg1 = stateUnzipPause;
			break;
		case 5:// 下载完成
			msg.arg1 = stateDownloadFinish;
			break;

		// An unknown status leaves arg1 at 0, which handleState only logs.
		default:
			break;
		}

		Logger.e(tag, "下载状态监听事件state:" + status + "；进度：" + percent + ";处理后的进度：" + percentStr);

		msg.obj = percentStr;
		// Events for other books or users are dropped. bookCover is non-null here because the
		// listener is only added in fillBookInfo once the cover has loaded.
		if (bookId.equals(bookCover.getBookId())
				&& userId.equals(UserManager.getUserInfo(this).getUserId())) {
			handler.sendMessage(msg);
		}
	}

	/**
	 * 添加收藏
	 * @param v
	 */
	public void addMyfavorit(View v) {
		// The loading dialog goes up and pendingAction is set before the request, so a failure is
		// reported as a favorite failure.
		showLoading("添加收藏中，请稍候...");
		pendingAction = 1;
		favoriteController.request(0, bookId, FavoriteAction.add);
		MobclickAgent.onEvent(this, "265");
	}

	public final void startBuy() {
		// Offline, the message appears inside the buy dialog. Online, BuyBookRunnable runs on a
		// new thread with a message whose arg1 it fills in itself.
		if (!CommonUtils.isNetworkAvailable(this)) {
			Message msg = new Message();
			msg.what = msgStateChanged;
			msg.arg1 = stateBuyMessage;
			msg.obj = getString(R.string.retry_after_connect_network);
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = msgStateChanged;
			new Thread(new BuyBookRunnable(this, msg)).start();
		}
	}

	/**
	 * Posts the purchase-success state with message as obj. handleState's -112 case shows it, or
	 * the default text when it is empty.
	 */
	public final void sendBuyResult(String message) {
		Message msg = new Message();
		msg.what = msgStateChanged;
		msg.arg1 = stateBuySuccessMessage;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * 填入书籍信息
	 */
	public final void fillBookInfo() {
		// A null cover skips all filling, and the loading view is still hidden at the end.
		if (bookCover != null) {
			// Hidden books and books with a closed cover end the activity after a toast, before
			// any view is filled.
			if (bookCover.isHide()) {
				showToast(getString(R.string.error_bookswitch_ishide));
				finish();
				return;
			}
			if (!bookCover.isCoverOpen()) {
				showToast(getString(R.string.error_bookswitch_coverisclose));
				finish();
				return;
			}
			if ("1".equals(bookCover.getFavoriteState())) {
				addFavoriteButton.setVisibility(View.GONE);
				removeFavoriteButton.setVisibility(View.VISIBLE);
				removeFavoriteButton.setClickable(true);
			} else {
				addFavoriteButton.setVisibility(View.VISIBLE);
				removeFavoriteButton.setVisibility(View.GONE);
				removeFavoriteButton.setClickable(false);
			}

			ImageView cover = (ImageView) findViewById(R.id.bookcover_iv_cover);
			// Only http and https URLs are loaded. Any other URL, or none, hides the cover's
			// loading indicator.
			if (cover != null && bookCover != null
					&& bookCover.getCoverUrl() != null
					&& bookCover.getCoverUrl().startsWith("http")) {
				ImageManager.getInstance().displayImage(bookCover.getCoverUrl(), cover,
						new CoverImageLoadingListener(this), "bigPictrue");
			} else {
				findViewById(R.id.bookcover_iv_loading).setVisibility(
						View.GONE);
			}
			// 书籍状态（连载中|已完结）；其他则不显示
			ImageView bookStateImageView = (ImageView) findViewById(R.id.bookcover_iv_state);
			// Status "1" and "2" each get their own icon, and any other status hides the icon.
			if ("1".equals(bookCover.getBookStatus())) {
				bookStateImageView
						.setImageResource(R.drawable.icon_bookcover_bookstate_keep);
			} else if ("2".equals(bookCover.getBookStatus())) {
				bookStateImageView
						.setImageResource(R.drawable.icon_bookcover_bookstate_end);
			} else {
				bookStateImageView.setVisibility(View.GONE);
			}

			// 书名
			((TextView) findViewById(R.id.bookcover_tv_name))
					.setText(bookCover.getBookName());
			// 作者
			((TextView) findViewById(R.id.bookcover_tv_author))
					.setText(Html
							.fromHtml("作者："
									+ "<font color=#14be7b>"
									+ (bookCover.getAuthor() == null ? ""
											: bookCover.getAuthor()) + "</font>"));
			// 类型
			((TextView) findViewById(R.id.bookcover_tv_type))
					.setText(Html
							.fromHtml("类型："
									+ "<font color=#14be7b>"
									+ (bookCover.getBookType() == null ? ""
											: bookCover.getBookType()) + "</font>"));
			// The author and type labels become clickable only when their ids exist, which matches
			// the checks in onClick.
			if (!TextUtils.isEmpty(bookCover.getAuthorId())) {
				findViewById(R.id.bookcover_tv_author)
						.setOnClickListener(this);
			}
			if (!TextUtils.isEmpty(bookCover.getTypeId())) {
				findViewById(R.id.bookcover_tv_type).setOnClickListener(this);
			}
			// 字数
			((TextView) findViewById(R.id.bookcover_tv_words))
					.setText("字数："
							+ ((bookCover.getWordCount() == null) ? "" : bookCover
									.getWordCount()) + "字");
			// 价格
			TextView price = (TextView) findViewById(R.id.bookcover_tv_price);
			TextView oldprice = (TextView) findViewById(R.id.bookcover_tv_oldprice);
			TextView discount = (TextView) findViewById(R.id.bookcover_tv_discounts);
			// Pay modes 0 and 3 show the free label. Pay mode 1 shows either the bought label or a
			// price per book. Pay mode 2 shows a price per thousand characters. When discounted,
			// the price view holds the discounted price, the old-price view holds the
			// struck-through original, and the discount view shows the rate.
			switch (bookCover.getPayMode()) {
			case 0:
			case 3:// 免费
				oldprice.setTextColor(Color.rgb(250, 155, 31));
				oldprice.setText("限时免费");
				price.setVisibility(View.GONE);
				discount.setVisibility(View.GONE);
				break;
			case 1:// 全本购买
				if ("1".equals(bookCover.getPayState())) {// 已购买
					oldprice.setText("已购买");
					oldprice.setTextColor(Color.rgb(250, 155, 31));
					price.setVisibility(View.GONE);
					discount.setVisibility(View.GONE);
				} else {
					if (TextUtils.isEmpty(bookCover.getDiscount())) {// 不打折
						oldprice.setText(bookCover.getOriginalPrice() + "书豆/本");
						oldprice.setTextColor(Color.rgb(250, 155, 31));
						price.setVisibility(View.GONE);
						discount.setVisibility(View.GONE);
					} else {
						String amountStr = bookCover.getPrice();
						price.setText(amountStr + "书豆/本");
						oldprice.setText(bookCover.getOriginalPrice()
								+ "书豆/本");
						oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						discount.setText(bookCover.getDiscount()
								+ "折");
					}
				}
				break;
			case 2:// 千字购买
				if (TextUtils.isEmpty(bookCover.getDiscount())) {
					oldprice.setText(bookCover.getPrice() + "书豆/千字");
					oldprice.setTextColor(Color.rgb(250, 155, 31));
					price.setVisibility(View.GONE);
					discount.setVisibility(View.GONE);
				} else {
					String amountStr = bookCover.getPrice();
					price.setText(amountStr + "书豆/千字");
					oldprice.setText(bookCover.getOriginalPrice()
							+ "书豆/千字");
					oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					discount.setText(bookCover.getDiscount() + "折");
				}
				break;
			default:
				break;
			}
			// 简介
			final TextView des = (TextView) findViewById(R.id.bookcover_tv_des);
			final ImageView desMore = (ImageView) findViewById(R.id.bookcover_tv_des_more);

			String bookIntro = bookCover.getIntro();
			// An empty intro shows a placeholder and hides the "more" arrow. Otherwise the text
			// and the arrow both get listeners for expanding the intro.
			if (TextUtils.isEmpty(bookIntro)) {
				desMore.setVisibility(View.GONE);
				bookIntro = "暂无简介...";
			} else {
				des.getViewTreeObserver().addOnPreDrawListener(
						new IntroPreDrawListener(this, des));
				des.setOnClickListener(new IntroClickListener(this, des, desMore));
				desMore.setOnClickListener(new IntroMoreClickListener(this, des, desMore));
			}

			des.setText(bookIntro);

			// 标签
			LinearLayout tagLayout = (LinearLayout) findViewById(R.id.bookcover_ll_tags);
			tagLayout.removeAllViews();
			// Four tags fit one row. Take the screen width, subtract an 18 dp margin on each side
			// and three 8 dp gaps, and divide by 4. For example, 1080 px at density 3 gives (1080
			// − 108 − 72) / 4 = 225 px.
			int tagWidth = (CommonUtils.getScreenWidth()
					- CommonUtils.dip2px(this, 18.0f) * 2 - CommonUtils
					.dip2px(this, 8.0f) * 3) / 4;
			if (bookCover.getTags() != null
					&& bookCover.getTags().size() > 0) {
				// 横向最多添加四个
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// At most four tags are added. The first gets an 18 dp left margin and the rest 8
				// dp, matching the width formula.
				for (int i = 0; i < bookCover.getTags().size(); i++) {
					if (i >= 4)
						break;
					MarqueeTextView tv = new MarqueeTextView(this);
					tv.setBackgroundResource(R.drawable.btn_bookcover_tag);
					tv.setGravity(Gravity.CENTER);
					tv.setText(bookCover.getTags().get(i).getTagName());
					tv.setTextAppearance(this, R.style.TextColorBlack2White);
					tv.setTextSize(13.32f);
					tv.setSingleLine(true);
					tv.setClickable(true);
					tv.setEllipsize(TextUtils.TruncateAt.END);
					final String tagId = bookCover.getTags().get(i).getTagId();
					final String tagName = bookCover.getTags().get(i).getTagName();
					tv.setOnClickListener(new TagClickListener(this, tagId, tagName));
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(tagWidth,
							CommonUtils.dip2px(this, 36.0f));

					if (i == 0) {
						p.leftMargin = CommonUtils.dip2px(this, 18.0f);
					} else {
						p.leftMargin = CommonUtils.dip2px(this, 8.0f);
					}

					tagLayout.addView(tv, p);
				}
			} else {
				findViewById(R.id.the_second_line).setVisibility(View.GONE);
				((TextView) findViewById(R.id.bookcover_tags_show))
						.setVisibility(View.GONE);
				tagLayout.setVisibility(View.GONE);
			}
			// 最新章节
			if (bookCover.getLatestChapter() != null) {
				((TextView) findViewById(R.id.bookcover_tv_chapter_name))
						.setText(bookCover.getLatestChapter().getChapterName());
				((TextView) findViewById(R.id.bookcover_tv_chapter_time))
						.setText(bookCover.getLatestChapter().getUpdateTime());
				// These views send clicks to onClick. bookcover_newchapter opens the latest
				// chapter and bookcover_tv_chapter_more switches to the catalog tab. onClick has
				// no case for bookcover_newchapter_ll.
				findViewById(R.id.bookcover_newchapter)
						.setOnClickListener(this);
				findViewById(R.id.bookcover_newchapter_ll).setOnClickListener(
						this);
				findViewById(R.id.bookcover_tv_chapter_more)
						.setOnClickListener(this);
			} else {
				findViewById(R.id.bookcover_newchapter_ll).setVisibility(
						View.GONE);
			}
			// 作者的其他书籍
			ListView lv = (ListView) findViewById(R.id.bookcover_lv_otherbook);
			if (bookCover.getOtherBooks() != null
					&& bookCover.getOtherBooks().size() > 0) {
				OtherBookAdapter adapter = new OtherBookAdapter(
						this,
						bookCover.getOtherBooks());
				// Each row is 118 dp plus a 2 px divider, and one divider is taken off for the
				// last row. For example, 3 books at density 3 give (354 + 2) × 3 − 2 = 1066 px.
				// This height shows every row without the list scrolling.
				int height = (CommonUtils.dip2px(this, 118.0f) + 2)
						* adapter.getCount() - 2;// 减去分割线
				ViewGroup.LayoutParams lp = lv.getLayoutParams();
				lp.height = height;
				lv.setLayoutParams(lp);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(this);
			} else {
				findViewById(R.id.the_third_line).setVisibility(View.GONE);
				((TextView) findViewById(R.id.bookcover_other_show))
						.setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
			}
			// The button state is posted before the download listener is added, so later download
			// events override the pay-based state.
			sendStateMessage(bookCover);

			// 监听下载状态
			// Registered on every fill and removed in onDestroy.
			DownloadService.getInstance().addListener(this);

			// 统计免费、计费、打折书籍
			if (bookCover.getPayMode() == 0) {// 免费书籍
				MobclickAgent.onEvent(NorvezaApplication.getInstance(), "52");
			} else if (bookCover.getPayMode() == 1) {// 计费书籍
				MobclickAgent.onEvent(NorvezaApplication.getInstance(), "43");
			} else if (bookCover.getPayMode() == 2) {// 打折书籍
				MobclickAgent.onEvent(NorvezaApplication.getInstance(), "50");
			}

		}

		// Runs for a null cover too, so the loading view never stays up after a fill.
		setLoadingState(false);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info(tag, "requestCode=" + requestCode + ",resultCode=" + resultCode);
		UserInfo userInfo = UserManager.getUserInfo(this, true);
		// After a successful login by a non-guest, the cover reloads, because pay and favorite
		// state depend on the user.
		if (requestCode == requestLogin) {
			if (resultCode == RESULT_OK && !UserManager.isGuest(userInfo)) {// 不是游客，加载书籍数据
				setLoadingState(true);
				loadBookData();
			}
		} else if (requestCode == 50 && resultCode == RESULT_OK
				&& !UserManager.hasBoundAccount(userInfo)
				&& !UserManager.isGuest(userInfo)) {
			// For request code 50, a non-guest with no bound account gets the account tips dialog.
			// It is inflated once, and its bind view and content view get click listeners.
			if (accountTipsDialog == null) {
				View contentView = View.inflate(this,
						R.layout.account_safety_tips, null);
				accountTipsDialog = new AccountTipsDialog(this, contentView);

				// 绑定账户
				contentView.findViewById(R.id.binding_account)
						.setOnClickListener(new BindAccountClickListener(this));

				contentView.setOnClickListener(this);
			}
			accountTipsDialog.show();
			MobclickAgent.onEvent(this, "209");
		}
		// super runs after this handling for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bookcover_tv_author:
			MobclickAgent.onEvent(this, "57");
			if (!TextUtils.isEmpty(bookCover.getAuthorId())) {
				Intent intent = new Intent(this, AuthorListActivity.class);
				intent.putExtra("keywordId", bookCover.getAuthorId());
				intent.putExtra("keywordName", bookCover.getAuthor());
				// The detail screens are started through the parent activity, since this page is
				// hosted inside BookDetailsActivity (see the cast below).
				ActivityNavigator.startActivity(intent, getParent());
			}
			break;

		case R.id.bookcover_tv_type:
			MobclickAgent.onEvent(this, "58");
			if (!TextUtils.isEmpty(bookCover.getTypeId())) {
				Intent intent = new Intent(this, SortDetailsActivity.class);
				intent.putExtra("id", bookCover.getTypeId());
				intent.putExtra("name", bookCover.getBookType());
				ActivityNavigator.startActivity(intent, getParent());
			}
			break;

		case R.id.bookcover_newchapter:// 阅读最新章节
			MobclickAgent.onEvent(this, "61");
			// Guests are sent to login. A logged-in user opens a new bookmark at the latest
			// chapter id, and a missing chapter id is only logged.
			if (isLoggedIn()) {
				if (bookCover != null && bookCover.getLatestChapter() != null
						&& !TextUtils.isEmpty(bookCover.getLatestChapter().getChapterId())) {
					BookMarkInfo markInfo = new BookMarkInfo();
					markInfo.setUserId(UserManager.getUserInfo(this).getUserId());
					markInfo.setBookId(bookId);
					markInfo.setChapterId(bookCover.getLatestChapter().getChapterId());
					markInfo.setBookName(bookCover.getBookName());
					markInfo.setBookType(9);
					markInfo.setBookCoverImgUrl(bookCover.getCoverUrl());

					Logger.e("seekbar", "【markInfo】" + markInfo);

					BookMarkHelper.openBook(this, markInfo, -1);
					break;
				}
				Logger.e("seekbar", "最新章节：数据错误");
				break;
			}
			LoginActivity.startLoginForResult(this, requestLogin);
			break;
		case R.id.bookcover_tv_chapter_more:// 查看章节列表
			((BookDetailsActivity) getParent()).selectCatalogTab();
			MobclickAgent.onEvent(this, "62");
			break;
		// Retry reloads only when the network is up. Otherwise the click does nothing.
		case R.id.retry:
			if (CommonUtils.isNetworkAvailable(this)) {
				setLoadingState(true);
				loadBookData();
			}
			break;
		case R.id.dialog_cancel_tv:
			dismissNetworkDialog();
			break;
		case R.id.dialog_confirm_tv:
			// Records the confirmation before calling startDownload again, so the download
			// proceeds past the network check.
			dismissNetworkDialog();
			DownloadSwitch.getInstance().setConfirmed(2);
			startDownload();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 初始化视图
		setContentView(R.layout.act_bookcover);

		// 初始化Controller
		// The controllers and bookId are set up before super.onCreate. The content view is set
		// first, so every findViewById after it can find its views.
		bookController = (BookController) ControllerFactory.createController(13, this);
		bookController.setCallback(this);

		favoriteController = (FavoriteController) ControllerFactory.createController(41, this);
		favoriteController.setCallback(this);

		// 初始化BookId
		bookId = getIntent().getStringExtra("bookId");

		super.onCreate(savedInstanceState);
		scrollView = (MyScrollView) findViewById(R.id.bookcover_scrollview);
		errorView = (LinearLayout) findViewById(R.id.include_error);
		findViewById(R.id.retry).setOnClickListener(this);

		// msgInit is posted before the first load starts.
		handler.sendEmptyMessage(msgInit);

		// 加载书籍封面数据
		loadBookData();
	}

	@Override
	protected void onDestroy() {
		// The controller is released and the download listener removed, so download events are no
		// longer delivered to this activity after it is destroyed.
		bookController.release();
		DownloadService.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes bookCover's other-book list directly, because the adapter was built
		// from that same list.
		OtherBookData book = bookCover.getOtherBooks().get(position);
		if (book.isHide()) {
			showToast(getString(R.string.error_bookswitch_ishide));
		} else if (!book.isCoverOpen()) {
			showToast(getString(R.string.error_bookswitch_coverisclose));
		} else {
			BookDetailsActivity.launchDirect(getParent(), book.getBookId());
			MobclickAgent.onEvent(this, "63");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is reported as unhandled, and super is not called for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// On later resumes, if the locally stored pay state differs from the cover's, the page
		// reloads. For example, local 1 against cover "0" means the book was bought elsewhere, and
		// the reload shows it as bought.
		if (skipResume) {
			skipResume = false;
		} else {
			String userId = UserManager.getUserInfo(getApplicationContext())
					.getUserId();
			BookInfo bookInfo = BookInfoDao.getInstance().getBookInfo("", bookId, userId);

			if (bookCover != null && bookInfo != null
					&& !String.valueOf(bookInfo.getBookPayState()).equals(bookCover.getPayState())) {
				// 书籍购买状态变化
				Logger.info(tag, "net:" + bookCover.getPayState() + " local:" + bookInfo.getBookPayState());
				setLoadingState(true);
				loadBookData();
			}
		}

		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void removeMyfavorit(View v) {
		// Mirrors addMyfavorit. pendingAction 2 sends a failure to the same favorite-failure
		// message.
		showLoading("取消收藏中，请稍候...");
		pendingAction = 2;
		favoriteController.request(0, bookId, FavoriteAction.remove);
		MobclickAgent.onEvent(this, "266");
	}

}
