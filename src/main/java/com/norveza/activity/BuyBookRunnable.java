/*
 * Reads the prepared BuyRequest from the cover activity and sends its fields as form pairs to the
 * API, blocking the calling thread. It then fills the caller's Message and sends it to the cover
 * handler.
 */
package com.norveza.activity;

import android.os.Message;

import com.norveza.cont2.R;
import com.norveza.controller.ActivityController;
import com.norveza.model.bean.PurchaseResult;
import com.norveza.reader.bean.BuyRequest;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Buys the whole book of the cover's buy request on a worker thread (POST book/buy) and posts the outcome as a state message:
 * -108 bought, -111 needs login ("201"), otherwise -109 with the text shown in the buy dialog.
 */
class BuyBookRunnable implements Runnable {
	final BookCoverActivity activity;
	private final Message msg;

	BuyBookRunnable(BookCoverActivity activity, Message msg) {
		this.activity = activity;
		this.msg = msg;
	}

	@Override
	public void run() {
		// buyRequest must be set before this runs; uid, bookId, payMode and price all come from
		// it.
		BuyRequest request = activity.buyRequest;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", request.getUserId()));
		params.add(new BasicNameValuePair("bookId", request.getBookId()));
		params.add(new BasicNameValuePair("payMode", String.valueOf(request.getPayMode())));
		params.add(new BasicNameValuePair("price", request.getPrice()));
		JSONObject result = ActivityController.callApi(activity, true, "book/buy", params);
		// A null result means no usable response, and it is reported like a refused purchase, with
		// the network error text.
		if (result == null) {
			msg.arg1 = -109;
			msg.obj = activity.getString(R.string.net_error_text);
		} else if ("200".equals(result.optString("code"))) {
			// purchaseResult is stored before the message is sent, so the handler can read it when
			// it handles -108.
			activity.purchaseResult = ActivityController.toBean(result, PurchaseResult.class);
			msg.arg1 = -108;
		} else {
			// E.g. code "201" gives -111, and any other code, such as "500", gives -109; both
			// carry the server's message.
			msg.arg1 = "201".equals(result.optString("code")) ? -111 : -109;
			msg.obj = result.optString("message");
		}
		// The Message passed in is filled and sent as is; its what code comes from the caller.
		activity.handler.sendMessage(msg);
	}
}
