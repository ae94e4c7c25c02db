/*
 * Fetches one page of a topic's books by topic id and page; the reply holds the book list and the
 * topic intro.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.data.model.TopicInfo;

/** 专题书籍: request(0, topicId, page) */
public class TopicController extends ActivityController {

	private static final Api API = new Api(GET, "books?list=topic", TopicInfo.class, "id", "page");

	public TopicController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
