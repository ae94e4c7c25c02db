/*
 * Handles the result of a bookmark update check: with code -1 and at least one book whose
 * updateFlag is positive, one notification is posted using the title and content of data.
 */
package com.norveza.service;

import com.norveza.callback.DataCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/** 书签更新检查结果：有书籍更新时发通知栏提醒，然后结束服务 */
class UpdateCheckCallback implements DataCallback {
	final CheckMarksUpdateService service;

	UpdateCheckCallback(CheckMarksUpdateService service) {
		this.service = service;
	}

	@Override
	public void onEvent(int code, Object data) {
		JSONArray books = code == -1 ? ((JSONObject) data).optJSONArray("books") : null;
		for (int i = 0; books != null && i < books.length(); i++) {
			if (books.optJSONObject(i) != null && books.optJSONObject(i).optInt("updateFlag") > 0) {
				CheckMarksUpdateService.showUpdateNotification(service, ((JSONObject) data).optString("title", "书籍更新"),
						((JSONObject) data).optString("content"));
				break;
			}
		}
		// Reached for every code and outcome, so the service never outlives the check.
		service.stopSelf();
	}
}
