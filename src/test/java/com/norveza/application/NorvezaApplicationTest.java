/*
 * Boots the application under the test runner and checks in one pass what process start leaves
 * behind: the singleton instance, the password helper, the database schema, a working user DAO,
 * the named image cache options and the default crash handler. The test only reads state that
 * start-up has already set.
 */
package com.norveza.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.cc.cache.ImageManager;
import com.norveza.AppTestBase;
import com.norveza.database.dao.impl.DatabaseHelperManager;
import com.norveza.database.dao.impl.UserInfoDao;
import com.norveza.database.model.UserInfo;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class NorvezaApplicationTest extends AppTestBase {

	@Test
	public void start1_processStartSetsUpLibraryDatabaseImagesAndCrashHandler() {
		assertSame(app, NorvezaApplication.getInstance());
		assertEquals("pwd", PasswordProcess.getLgPassword("pwd"));

		Set<String> tables = new HashSet<String>();
		// Lists every table through sqlite_master, and the set's text is the failure message, so a
		// missing table shows what does exist.
		Cursor cursor = DatabaseHelperManager.getHelper(app).getReadableDatabase()
				.rawQuery("select name from sqlite_master where type = 'table'", null);
		while (cursor.moveToNext()) {
			tables.add(cursor.getString(0));
		}
		cursor.close();
		assertTrue(tables.toString(), tables.containsAll(Arrays.asList("user_info", "book_info", "book_catalog",
				"book_bag_catalog", "search_history", "txt_catalog", "txt_download", "version_show", "download_info",
				"book_mark")));

		UserInfo user = new UserInfo();
		user.setUserId("10001");
		UserInfoDao.getInstance().saveUserInfo(user);
		assertEquals("10001", UserInfoDao.getInstance().getAllUsers().get(0).getUserId());

		for (String option : new String[] { "default", "cover", "bigPictrue" }) {
			assertEquals(option, ImageManager.getInstance().getImageCacheOption(option).getCacheOptionName());
		}
		// startsWith also accepts nested or anonymous classes of ActivityLifecycleHelper, whose
		// names extend its name with a dollar suffix.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName()
				.startsWith(ActivityLifecycleHelper.class.getName()));
	}
}
