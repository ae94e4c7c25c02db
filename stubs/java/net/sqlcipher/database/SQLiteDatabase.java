/*
 * Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteDatabase): only loadLibs, which
 * loads nothing. The served AAR needs Android's native libraries, which the JVM host has not; the
 * app's database is opened by ORMLite on android.database.sqlite.
 */
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {

	public static void loadLibs(Context context) {
	}
}
