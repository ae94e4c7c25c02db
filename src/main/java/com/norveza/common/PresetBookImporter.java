/*
 * Copies the bundled preset books from assets to the TXT folder on the SD card and adds each one
 * as a local bookmark. The i-th name in R.array.preset_books is paired with the asset
 * book(i+1).txt. After every book is copied, the current user's id is marked true in the
 * "preset_books" preferences.
 */
package com.norveza.common;

import android.content.Context;

import com.cc.cache.utils.FileUtils;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.model.manager.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 预置书：assets/preset/book1.txt, book2.txt ... 以 R.array.preset_books 中的书名复制到存储卡，作为本地书加入当前用户的书架
 */
public class PresetBookImporter {

	/** 记录已导入过预置书的用户 */
	public static final String PREFS = "preset_books";

	/** 同步执行 */
	public static void importBooks(Context context) {
		String[] names = context.getResources().getStringArray(R.array.preset_books);
		try {
			for (int i = 0; i < names.length; i++) {
				File file = new File(AppConstants.txtFilePath, names[i] + ".txt");
				file.getParentFile().mkdirs();
				// Asset numbering starts at 1, so names[0] is copied from preset/book1.txt and
				// names[1] from preset/book2.txt.
				InputStream in = context.getAssets().open("preset/book" + (i + 1) + ".txt");
				OutputStream out = new FileOutputStream(file);
				FileUtils.copyStream(in, out);
				in.close();
				out.close();
				BookMarkDao.getInstance().saveBookMark(BookMarkHelper.newLocalBookMark(context, file.getPath()));
			}
			// This flag is written only after all copies succeed. After an IOException it is
			// skipped, while books copied before the failure stay on disk and on the shelf.
			context.getSharedPreferences(PREFS, 0).edit()
					.putBoolean(UserManager.getUserInfo(context).getUserId(), true).commit();
		} catch (IOException e) {
			Logger.e("PresetBookImporter", "预置书导入失败 " + e);
		}
	}
}
