/*
 * Starts whole-book package downloads and looks up their stored state. startDownload reports the
 * waiting state to DownloadService, then on a fresh thread asks the server for the package's url
 * and size, tells the caller, and either hands the resolved URL to DownloadService or reports
 * failure there. All per-user, per-book state lives in DownloadInfoDao and DownloadService; this
 * class keeps none.
 */
package com.norveza.model.manager;

import android.content.Context;

import com.norveza.application.NorvezaApplication;
import com.norveza.callback.DataCallback;
import com.norveza.common.UrlBuilder;
import com.norveza.controller.ActivityController;
import com.norveza.download.core.DownloadService;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 整本书籍包下载的入口
 */
public class DownloadManager {
	private static DownloadManager instance;

	/**
	 * Lazily created; synchronized so two first callers still get one instance.
	 */
	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public DownloadInfo getDownloadInfo(String userId, String bookId) {
		return DownloadInfoDao.getInstance().getDownloadInfo(userId, bookId);
	}

	public void startDownload(String userId, String bookId, DataCallback callback) {
		startDownload(userId, bookId, null, callback);
	}

	/**
	 * 先通知等待状态，再在新线程向服务器要书籍包地址与大小：callback 收到 -1 与 {url,size}，失败时 -102；
	 * 之后的进度经 DownloadService 的监听者送出
	 */
	public void startDownload(final String userId, final String bookId, final String chapterId, final DataCallback callback) {
		// Runs on the caller's thread before the request, so listeners see the waiting state at
		// once.
		DownloadService.getInstance().notifyState(userId, bookId, 0, 0);
		new Thread() {
			@Override
			public void run() {
				Context context = NorvezaApplication.getInstance();
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("bookId", bookId));
				params.add(new BasicNameValuePair("chapterId", chapterId));
				JSONObject result = ActivityController.callApi(context, false, "book/package", params);
				// Only code "200" with a data object counts as success; a null reply, another code
				// or missing data all give null.
				JSONObject data = result != null && "200".equals(result.optString("code")) ? result.optJSONObject("data") : null;
				// The callback runs on this worker thread, not the UI thread.
				callback.onEvent(data != null ? -1 : -102, data);
				if (data == null) {
					DownloadService.getInstance().notifyState(userId, bookId, -1, 0);
				} else {
					// The reply's url goes through UrlBuilder.toServerUrl first; optInt gives 0
					// when size is absent.
					DownloadService.getInstance().download(userId, bookId,
							UrlBuilder.toServerUrl(context, data.optString("url")), data.optInt("size"));
				}
			}
		}.start();
	}
}
