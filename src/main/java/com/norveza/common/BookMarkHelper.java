/*
 * Opens the reader screen for a book, either from a saved bookmark or from a local file path.
 * Bookmark fields are copied into a BookParams placed in the intent extra "params". The screen is
 * then started through ActivityNavigator, with or without a result request. openFile reuses the
 * bookmark already stored for the path, and otherwise builds a fresh local one with
 * newLocalBookMark.
 */
package com.norveza.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norveza.activity.ActivityNavigator;
import com.norveza.activity.BookContentActivity;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.manager.UserManager;
import com.norveza.reader.bean.BookParams;

import java.io.File;

/**
 * 打开阅读页：按书签或本地文件，阅读页从 extra "params" 取 BookParams
 */
public class BookMarkHelper {

	/** requestCode < 0 时不等待结果；1001 时阅读页对无法阅读的书返回 booktype/bookname/filepath/bookid */
	public static void openBook(Activity activity, BookMarkInfo bookMark, int requestCode) {
		BookParams params = new BookParams();
		params.setUserId(bookMark.getUserId());
		params.setBookId(bookMark.getBookId());
		params.setBookName(bookMark.getBookName());
		params.setBookType(bookMark.getBookType());
		params.setFilePath(bookMark.getFilePath());
		params.setSourceId(bookMark.getSourceId());
		params.setChapterId(bookMark.getChapterId());
		params.setChapterName(bookMark.getChapterName());
		params.setPayMode(bookMark.getPayMode());
		// The saved byte position becomes the reader's starting offset, narrowed from long to int.
		params.setOffset((int) bookMark.getBookReadByte());
		Intent intent = new Intent(activity, BookContentActivity.class);
		intent.putExtra("params", params);
		// Zero counts as a valid request code, so only negative values start the screen without
		// waiting for a result.
		if (requestCode >= 0) {
			ActivityNavigator.startForResult(intent, requestCode, activity);
		} else {
			ActivityNavigator.startActivity(intent, activity);
		}
	}

	/** 打开本地文件，书架上已有该文件时用它的书签 */
	public static void openFile(Activity activity, String path) {
		BookMarkInfo bookMark = BookMarkDao.getInstance().findByFilePath(path);
		openBook(activity, bookMark != null ? bookMark : newLocalBookMark(activity, path), -1);
	}

	/** 本地文件的书签：书包压缩包(.sqb.zip/.sqd.zip)为类型3，其余为类型4，书名取文件名 */
	public static BookMarkInfo newLocalBookMark(Context context, String path) {
		String name = new File(path).getName();
		BookMarkInfo bookMark = new BookMarkInfo();
		bookMark.setBookType(name.endsWith(".sqb.zip") || name.endsWith(".sqd.zip") ? 3 : 4);
		// Strips the last extension together with any .sqb or .sqd before it: "novel.sqb.zip"
		// becomes "novel", "story.txt" becomes "story", and "a.b.txt" becomes "a.b".
		bookMark.setBookName(name.replaceAll("(\\.sq[bd])?\\.[^.]*$", ""));
		bookMark.setFilePath(path);
		// The bookmark is owned by the current user as reported by UserManager.
		bookMark.setUserId(UserManager.getUserInfo(context).getUserId());
		return bookMark;
	}
}
