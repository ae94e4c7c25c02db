/*
 * Confirmation dialog for buying, with two paths chosen by whether setBuyListener was called.
 * Without a listener, OK passes the purchase to the owning BookCoverActivity. With a listener, OK
 * stores the auto-buy choice and posts the request to "book/buy" on a new thread. The reply is
 * then handled on the UI thread: the dialog closes on code "200" or shows the server message, and
 * the reader activity gets the result. finished records that this purchase has ended, either
 * successfully or by notifyCancel.
 */
package com.norveza.activity.viewport;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norveza.activity.BookContentActivity;
import com.norveza.activity.BookCoverActivity;
import com.norveza.common.util.ReaderSettings;
import com.norveza.controller.ActivityController;
import com.norveza.cont2.R;
import com.norveza.model.bean.PurchaseResult;
import com.norveza.reader.bean.BuyRequest;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买确认对话框。书籍页确认后由 BookCoverActivity.startBuy 购买；阅读页（设置了 buyListener）由本对话框提交购买，
 * 结果交给 BookContentActivity.showPayResult
 */
public class BuyTask extends Dialog implements View.OnClickListener {

	private final Activity activity;
	private final BuyRequest request;
	private BookContentActivity buyListener;
	private final TextView messageText;
	private final CheckBox autoBuyBox;
	private final View okButton;
	private boolean finished;

	/**
	 * @param autoBuy 自动购买后续章节的初始选择（只在按章购买时显示）
	 */
	public BuyTask(Activity activity, BuyRequest request, boolean autoBuy) {
		// Window feature must be requested before setContentView, so this order is required.
		super(activity);
		this.activity = activity;
		this.request = request;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_content_buy_dialog_view);
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.buy_title_tv)).setText("购买：" + request.getTitle());
		((TextView) findViewById(R.id.buy_bookname_tv)).setText(request.getBookName());
		((TextView) findViewById(R.id.buy_price_tv)).setText("价格：" + request.getPrice() + " 书豆");
		messageText = (TextView) findViewById(R.id.buy_message_tv);
		autoBuyBox = (CheckBox) findViewById(R.id.buy_auto_cb);
		autoBuyBox.setChecked(autoBuy);
		// The auto-buy checkbox is shown only for pay mode 2; onClick saves the choice only while
		// the box is visible.
		autoBuyBox.setVisibility(request.getPayMode() == 2 ? View.VISIBLE : View.GONE);
		okButton = findViewById(R.id.buy_ok_tv);
		okButton.setOnClickListener(this);
		findViewById(R.id.buy_cancel_tv).setOnClickListener(this);
	}

	/** 每次显示时清除上次的提示 */
	@Override
	protected void onStart() {
		super.onStart();
		// Also re-enables OK, since showMessage always enables it.
		showMessage(null);
	}

	public final void setBuyListener(BookContentActivity buyListener) {
		this.buyListener = buyListener;
	}

	public final boolean isFinished() {
		return finished;
	}

	/** 购买已取消：结束本次购买，enabled 为 true 时恢复阅读页的购买按钮 */
	public final void notifyCancel(boolean enabled) {
		finished = true;
		// Resets finished even without a listener; the reader page's button is restored only when
		// both a listener exists and enabled is true.
		if (enabled && buyListener != null) {
			buyListener.enableBuyButton();
		}
	}

	/** 在对话框中显示提示 */
	public final void showMessage(String message) {
		messageText.setText(message);
		messageText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		okButton.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		// Cancel goes through the reader activity when there is a listener, so that activity
		// handles closing the dialog and resetting; otherwise the dialog simply closes.
		if (v.getId() == R.id.buy_cancel_tv) {
			if (buyListener != null) {
				buyListener.cancelBuy(true);
			} else {
				dismiss();
			}
		} else {
			showMessage("正在购买，请稍候...");
			// Must come after showMessage, which enables OK; swapping them would leave OK
			// clickable during the purchase.
			okButton.setEnabled(false);
			// Without a listener the owning activity must be a BookCoverActivity, or this cast
			// fails.
			if (buyListener == null) {
				((BookCoverActivity) activity).startBuy();
				return;
			}
			if (autoBuyBox.getVisibility() == View.VISIBLE) {
				ReaderSettings.setAutoBuy(autoBuyBox.isChecked());
			}
			// The network call runs off the UI thread; purchase then posts its result back with
			// runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					purchase();
				}
			}).start();
		}
	}

	/** 提交购买（工作线程） */
	private void purchase() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("bookId", request.getBookId()));
		params.add(new BasicNameValuePair("payMode", String.valueOf(request.getPayMode())));
		params.add(new BasicNameValuePair("price", request.getPrice()));
		// A null reply means the call failed and is mapped to the network-error message below.
		final JSONObject reply = ActivityController.callApi(activity, true, "book/buy", params);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PurchaseResult result = reply == null ? null : ActivityController.toBean(reply, PurchaseResult.class);
				// On a failed call or unparseable reply the error is shown, OK is enabled again
				// through showMessage, and showPayResult is not called.
				if (result == null) {
					showMessage("网络异常，请稍后重试");
					return;
				}
				if ("200".equals(result.getCode())) {
					finished = true;
					dismiss();
				} else {
					showMessage(result.getMessage());
				}
				// Reached for both success and server-reported failure.
				buyListener.showPayResult(result);
			}
		});
	}
}
