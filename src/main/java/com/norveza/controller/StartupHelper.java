/*
 * Writes a single info log line, tagged Loading, when startup completes.
 */
package com.norveza.controller;

import com.norveza.common.utils.Logger;

/**
 * 启动完成的记录
 */
class StartupHelper {

	static void onStartupFinished() {
		Logger.info("Loading", "启动完成");
	}
}
