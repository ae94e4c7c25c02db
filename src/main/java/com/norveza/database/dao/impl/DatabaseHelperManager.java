/*
 * Owns the app's single SQLite database through ORMLite. getHelper lazily creates one helper on
 * the application context, and init forces the database open so that onCreate runs for a new file.
 * onCreate creates every class in TABLES. onUpgrade drops them all and calls onCreate again, so
 * any version change wipes the stored data. TABLES is also read by DbCacheInitializer, so a new
 * table listed there is both created and cached.
 */
package com.norveza.database.dao.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norveza.application.NorvezaApplication;
import com.norveza.common.utils.Logger;
import com.norveza.database.model.BookBagCatalog;
import com.norveza.database.model.BookCataLog;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.SearchHistory;
import com.norveza.database.model.TxtCatalog;
import com.norveza.database.model.TxtDownload;
import com.norveza.database.model.UserInfo;
import com.norveza.database.model.VersionShow;
import com.norveza.download.database.DownloadInfo;

import java.sql.SQLException;

/**
 * 数据库：建表、升级，进程内只有一个实例
 */
public class DatabaseHelperManager extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "norveza.db";
	/**
	 * Raising this number makes onUpgrade run on the next open, which drops and recreates every
	 * table.
	 */
	private static final int DATABASE_VERSION = 1;

	/** 应用的全部表 */
	static final Class<?>[] TABLES = { UserInfo.class, BookInfo.class, BookCataLog.class, BookBagCatalog.class,
			SearchHistory.class, TxtCatalog.class, TxtDownload.class, VersionShow.class, DownloadInfo.class,
			BookMarkInfo.class };

	private static DatabaseHelperManager helper;

	private DatabaseHelperManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/** 打开数据库，首次时建表 */
	public static void init(NorvezaApplication application) {
		getHelper(application).getWritableDatabase();
	}

	public static synchronized DatabaseHelperManager getHelper(Context context) {
		if (helper == null) {
			// The application context is kept instead of the caller's, so a short-lived Activity
			// passed in is not held by the static helper.
			helper = new DatabaseHelperManager(context.getApplicationContext());
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				// An existing table is skipped. The first SQLException ends the loop and is only
				// logged, so tables after it in TABLES are not created in this call.
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			Logger.e("DatabaseHelperManager", "建表失败 " + e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// The true flag ignores errors, so a table missing from the file does not stop the
				// others from being dropped.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			Logger.e("DatabaseHelperManager", "删表失败 " + e);
		}
		// Runs even if dropping failed, relying on createTableIfNotExists to skip tables that are
		// still present.
		onCreate(database, connectionSource);
	}
}
