/*
 * Uploads the current user's online bookmarks as a JSON array, then saves the merged list the
 * server returns. All work runs on a new thread: bookmarks are read from BookMarkDao and posted to
 * "bookmarks/sync" through ActivityController.callApi. Each merged entry is converted with toBean
 * and saved before the callback fires.
 */
package com.norveza.common;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.callback.DataCallback;
import com.norveza.controller.ActivityController;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签同步：把书架上的在线书籍书签发给服务器，并保存服务器合并后的书签
 */
public class BookMarkSyncer {

	/** 在工作线程同步；callback 收到 -1(成功) 或 -102(失败)，data 为 showTips("yes"/"no") */
	public static void syncBookMarks(final Context context, final UserInfo userInfo, final DataCallback callback,
			final String showTips) {
		new Thread() {
			@Override
			public void run() {
				BookMarkDao dao = BookMarkDao.getInstance();
				JSONArray marks = new JSONArray();
				try {
					for (BookMarkInfo m : dao.getBookMarks(userInfo.getUserId())) {
						// Only bookmarks with a book id are sent, so local-file bookmarks built
						// without one stay out of the upload.
						if (!TextUtils.isEmpty(m.getBookId())) {
							marks.put(new JSONObject().put("sourceId", m.getSourceId()).put("bookId", m.getBookId())
									.put("bookName", m.getBookName()).put("chapterId", m.getChapterId())
									.put("chapterName", m.getChapterName()).put("filePath", m.getFilePath())
									.put("payMode", m.getPayMode()).put("bookCoverImgUrl", m.getBookCoverImgUrl())
									.put("bookReadByte", m.getBookReadByte()).put("percent", m.getPercent())
									.put("bookTotalByte", m.getBookTotalByte()).put("updateFlag", m.getUpdateFlag())
									.put("downCount", m.getDownCount()).put("totalChapter", m.getTotalChapter())
									.put("bookType", m.getBookType()));
						}
					}
				} catch (JSONException e) {
					// A JSON error stops building the array, but the entries added before it are
					// still sent.
					e.printStackTrace();
				}
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("marks", marks.toString()));
				JSONObject result = ActivityController.callApi(context, true, "bookmarks/sync", params);
				// A merged list counts only when the reply has code "200" and a data array. A null
				// reply, another code or a missing array all yield null, which ends in the -102
				// result.
				JSONArray merged = result != null && "200".equals(result.optString("code")) ? result.optJSONArray("data") : null;
				for (int i = 0; merged != null && i < merged.length(); i++) {
					BookMarkInfo m = ActivityController.toBean(merged.opt(i), BookMarkInfo.class);
					if (m != null) {
						// Each merged entry is bound to the syncing user before saving.
						m.setUserId(userInfo.getUserId());
						dao.saveBookMark(m, true);
					}
				}
				// An empty merged array still reports -1 success.
				callback.onEvent(merged != null ? -1 : -102, showTips);
			}
		}.start();
	}
}
