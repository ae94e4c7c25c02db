/*
 * Recommend page data; getFocusItems and getNotices read the fields focus and columns.
 */
package com.norveza.net.bean;

import java.util.List;

/** 推荐页(store/page) */
public class RecommendResponse {
	private List<FocusItem> focus;
	private List<NoticeItem> columns;

	public List<FocusItem> getFocusItems() {
		return focus;
	}

	public List<NoticeItem> getNotices() {
		return columns;
	}
}
