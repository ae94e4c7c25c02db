/*
 * Process-wide entry point. onCreate loads the native libraries, sets up the DAOs, database and
 * caches, configures analytics and installs the crash handler. Static members expose the app
 * context, a shared Handler, the package name and a running flag, which exitApp clears before
 * closing activities and releasing constants.
 */
package com.norveza.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norveza.common.AppConstants;
import com.norveza.common.utils.ApplicationInitializer;
import com.norveza.database.dao.impl.UserInfoDao;
import com.norveza.database.dao.impl.DatabaseHelperManager;
import com.norveza.database.dao.impl.DbCacheInitializer;
import com.umeng.analytics.MobclickAgent;

import net.sqlcipher.database.SQLiteDatabase;

public class NorvezaApplication extends Application {
	
	// the handler
	private volatile static Handler handler = null;
	// the context
	private static NorvezaApplication instance;
	// 包名
	public static String packageName;
	
	/**
	 * Set by markRunning, which Loading calls on create and on each new intent, and cleared by
	 * exitApp; a process that the update alarm starts without Loading is not running.
	 */
	private static boolean running = false;
	
	/**
	 * Runs on the thread that builds the Application, so the Handler binds to that thread's
	 * Looper.
	 */
	public NorvezaApplication(){
		if (handler == null){
			handler = new Handler();
		}
	}
	
	/**
	 * Once an instance has been constructed the handler is set, so the null branch is not reached.
	 */
	public static Handler getHandler() {
		if (handler == null){
			Looper.prepare();
			handler = new Handler();
			Looper.loop();
		}
		return handler;
	}
	
	public static Context getInstance() {
		return instance;
	}
	
	public static void markRunning() {
		running = true;
	}
	
	public static boolean isRunning() {
		return running;
	}
	
	public static void exitApp() {
		Log.e("Config", "退出软件");
		running = false;
		ActivityLifecycleHelper.exitAll();
		AppConstants.release();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		System.loadLibrary("psProcess");
		// SQLCipher needs its libraries loaded before any database is opened, so this comes before
		// the DAO and database setup below.
		SQLiteDatabase.loadLibs(this);
		
		//初始化DAO对象
		UserInfoDao.init();
				
		//数据库初始化
		DatabaseHelperManager.init(this);
		DbCacheInitializer.init(this);
		
		ApplicationInitializer.init(this);
		
		// 5*60*1000 = 300000 ms, five minutes.
		MobclickAgent.setSessionContinueMillis(5*60*1000);
        MobclickAgent.openActivityDurationTrack(true);
        MobclickAgent.setAutoLocation(false);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.updateOnlineConfig(instance);		
		Thread.setDefaultUncaughtExceptionHandler(ActivityLifecycleHelper.getExceptionHandler());
		packageName = getPackageName();
	}
}
