/*
 * Eager singleton whose only exit work is resetting the CheckMarksUpdateService alarm, using the
 * application context rather than an activity.
 */
package com.norveza.model.manager;

import com.norveza.application.NorvezaApplication;
import com.norveza.service.CheckMarksUpdateService;

/**
 * 退出应用时的收尾
 */
public class AppExitManager {

	private static final AppExitManager instance = new AppExitManager();

	public static AppExitManager getInstance() {
		return instance;
	}

	/** 书籍更新提醒从退出时起重新计时 */
	public void onAppExit() {
		CheckMarksUpdateService.resetAlarm(NorvezaApplication.getInstance());
	}
}
