/*
 * Builds a list of bookId:totalChapter pairs from the current user's online bookmarks, posts it to
 * "book/updates" and applies the reply. Bookmarks named in the reply with a positive updateFlag
 * get the new flag and chapter count saved through BookMarkDao. The whole reply data then goes to
 * the callback.
 */
package com.norveza.common;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.callback.DataCallback;
import com.norveza.controller.ActivityController;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架更新检查：问服务器哪些在线书籍有新章节，并给这些书签打上更新标记
 */
public class ShelfChecker {

	/**
	 * 阻塞调用(在工作线程)。callback 收到 -1 与应答 data({title,content,books})，无在线书籍时 0，失败时 -102
	 */
	public static void check(Context context, DataCallback callback) {
		UserInfo userInfo = UserManager.getUserInfo(context);
		BookMarkDao dao = BookMarkDao.getInstance();
		// A missing user yields an empty list, which ends in the 0 result below.
		List<BookMarkInfo> marks = userInfo == null ? new ArrayList<BookMarkInfo>() : dao.getBookMarks(userInfo.getUserId());
		StringBuilder books = new StringBuilder();
		for (BookMarkInfo m : marks) {
			if (!TextUtils.isEmpty(m.getBookId())) {
				// Two books, 12 with 30 chapters and 45 with 8, give "12:30,45:8"; the comma is
				// added only after the first entry.
				books.append(books.length() > 0 ? "," : "").append(m.getBookId()).append(':').append(m.getTotalChapter());
			}
		}
		if (books.length() == 0) {
			callback.onEvent(0, null);
			return;
		}
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("books", books.toString()));
		JSONObject result = ActivityController.callApi(context, true, "book/updates", params);
		JSONObject data = result != null && "200".equals(result.optString("code")) ? result.optJSONObject("data") : null;
		// A null reply, a code other than "200" or a missing data object all report -102.
		if (data == null) {
			callback.onEvent(-102, null);
			return;
		}
		JSONArray updates = data.optJSONArray("books");
		for (int i = 0; updates != null && i < updates.length(); i++) {
			JSONObject u = updates.optJSONObject(i);
			for (BookMarkInfo m : marks) {
				// Entries whose updateFlag is 0 or missing are skipped, so flags are never cleared
				// here. Every local bookmark with a matching id is updated, duplicates included.
				if (u != null && u.optInt("updateFlag") > 0 && u.optString("bookId").equals(m.getBookId())) {
					m.setUpdateFlag(u.optInt("updateFlag"));
					m.setTotalChapter(u.optInt("totalChapter"));
					dao.saveBookMark(m, true);
				}
			}
		}
		// Success is reported even when the books array is absent or nothing matched.
		callback.onEvent(-1, data);
	}
}
