/*
 * Launch splash screen. onCreate flags the app as running, shows a loading image and sends msgInit
 * to a LoadingHandler bound to this activity. The package-visible steps (service setup, account
 * loading, version check, preset book import, moving on) are invoked by that handler and by the
 * task and callback objects that receive this activity. checkUserBooks ends by posting msgTimeout
 * after delayMillis, and goToNextPage opens the guide or the bookshelf and finishes the splash.
 */
package com.norveza.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.norveza.activity.ActivityBase;
import com.norveza.activity.BookShelfActivity;
import com.norveza.activity.NewbieGuideActivity;
import com.norveza.application.NorvezaApplication;
import com.norveza.common.AppConstants;
import com.norveza.common.GuidePreferences;
import com.norveza.common.PresetBookImporter;
import com.norveza.common.TaskRunner;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.Logger;
import com.norveza.common.utils.PresetBookChecker;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.logic.account.AccountService;
import com.norveza.model.manager.UserManager;
import com.norveza.service.CheckMarksUpdateService;
import com.norveza.service.ConnectionChangeReceiver;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class Loading extends ActivityBase {

	/**
	 * 启动Activity
	 */
	
	private final String tag = "Loading"; // Logger标签
	
	

	/**
	 * 延时时间
	 */
	int delayMillis = 500;

	/**
	 * Message codes are negative and distinct; their handling lives in LoadingHandler.
	 */
	private final int msgInit = -1; 

	private final int msgRetry = -2; 

	private final int msgError = -3; 

	private final int msgSkip = -4; 

	private final int msgTimeout = -5; 
	
	
	Handler handler = new LoadingHandler(this);

	/**
	 * Mode 0 is MODE_PRIVATE, and commit writes synchronously. The list includes config, which
	 * holds loadingPic, so after this runs the splash uses the bundled image until that key is
	 * written again.
	 */
	final void clearOldPreferences() {
		String[] prefNames = {
				"checkad2",
				"checkad3",
				"config",
				"info_fail",
				"infos",
				"neterror",
				"pv2",
				"serverlist",
				"setting",
				"settings",
				"shortcut",
				"TxtFileEncodings",
				"TxtTotalCharacters",
				"weburls",
				"acount"
			};
		for(int i=0; i<prefNames.length; i++){
			getSharedPreferences(prefNames[i], 0).edit().clear().commit();
		}
		Logger.e(tag, "清理OldSharedPreferences：完成 ");
	}

	void initServices() {
		Logger.init(this, AppConstants.LOG_TAG);
		ConnectionChangeReceiver.register(this);
		TaskRunner.run(new InitTask(this), true);
	}

	void initAccount() {
		AccountService.getInstance().init(getApplicationContext());
		UserManager.loadUserInfo(getApplicationContext(), new UserInfoCallback(this));
	}

	void checkUserBooks() {
		CheckMarksUpdateService.resetAlarm(getApplicationContext());
		UserInfo info = UserManager.getUserInfo(getApplicationContext());
		// 非游客用户且存储可用时检查是否需要导入预置书
		if (info != null && !"8000000".equals(info.getUserId()) && CommonUtils.isSdCardAvailable()) {
			List<BookMarkInfo> list = BookMarkDao.getInstance().getBookMarks(info.getUserId());
			Logger.e(tag, "预置书导入 info.getUserId() " + info.getUserId());
			Logger.e(tag, "liMarkInfos=" + (list == null ? Boolean.TRUE : Integer.valueOf(list.size())));
			// Import happens only when the checker agrees and the user has no bookmarks; a list of
			// 3 bookmarks skips it.
			if (PresetBookChecker.needImport(getApplicationContext()) && (list == null || list.size() == 0)) {
				PresetBookImporter.importBooks(getApplicationContext());
			}
		}
		// Posted on every path, whether or not books were imported.
		handler.sendEmptyMessageDelayed(msgTimeout, delayMillis);
	}

	void goToNextPage() {
		CommonUtils.prepare(getApplicationContext());
		StartupHelper.onStartupFinished();
		// The guide opens while showedNewVersionTip in tips is false, which is also its value when
		// the key was never written.
		if (!getSharedPreferences("tips", 0).getBoolean("showedNewVersionTip", false)) {
			NewbieGuideActivity.launch(this);
			GuidePreferences.setGuideShown(this, true);
		} else {
			BookShelfActivity.launchWithFile(this);
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		finish();
	}

	/**
	 * Compares the stored versionchange value with ActivityController.VERSION using
	 * String.compareTo, which is lexicographic. On a fresh install the key is missing, so the
	 * second read returns VERSION itself, compareTo gives 0, and only the new values are written.
	 * A stored older value such as 3.1 against 3.2 gives a positive result and runs the upgrade
	 * cleanup.
	 */
	void checkVersionUpgrade() {
		SharedPreferences tips = getSharedPreferences("tips", 0);
		Logger.e(tag, "检查是否为新安装|升级：打开前：" + tips.getString("versionchange", "") + ", 当前：140623");
		if (!ActivityController.VERSION.equals(tips.getString("versionchange", ""))) {
			Logger.e(tag, "新安装|升级 第一次打开--->");
			GuidePreferences.setGuideShown(this, false);
			// 从旧版本升级时清理旧数据
			if (ActivityController.VERSION.compareTo(getSharedPreferences("tips", 0).getString("versionchange", ActivityController.VERSION)) > 0) {
				UserManager.upgrade(getApplication());
				clearOldPreferences();
			}
			SharedPreferences prefs = getSharedPreferences("tips", 0);
			SharedPreferences.Editor editor = prefs.edit();
			// preversion keeps the value from before this launch, which is empty on a fresh
			// install.
			editor.putString("preversion", prefs.getString("versionchange", ""));
			editor.putString("versionchange", ActivityController.VERSION);
			editor.commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NorvezaApplication.markRunning();
		super.onCreate(savedInstanceState);
		this.setContentView(com.norveza.cont2.R.layout.layout_loading);
		View splashView = findViewById(com.norveza.cont2.R.id.loading_splash);
		String dir = AppConstants.imageDir;
		Drawable mDrawable = null;
		String loadingPic = getSharedPreferences("config", 0).getString("loadingPic", "");
		// A custom image is used only when its name is set, storage is available and the file
		// exists; a failed decode also falls back to the bundled image.
		if (TextUtils.isEmpty(loadingPic) == false && CommonUtils.isSdCardAvailable()) {
			File imgFile = new File(dir, loadingPic);
			if (imgFile.exists()){
				mDrawable = Drawable.createFromPath(imgFile.getAbsolutePath());
			}
		}
		if(mDrawable == null){
			mDrawable = getResources().getDrawable(com.norveza.cont2.R.drawable.img_loading);
		}
		splashView.setBackgroundDrawable(mDrawable);
		handler.sendEmptyMessage(msgInit);
		
		MobclickAgent.onEvent(this, "171");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// Back is consumed, so the splash cannot be closed while loading.
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		NorvezaApplication.markRunning();
		Logger.e(tag, "onNewIntent()" + intent);
		super.onNewIntent(intent);
	}
}
