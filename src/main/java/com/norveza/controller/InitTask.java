/*
 * Runnable that calls initAccount on the held Loading instance, on whichever thread runs it.
 */
package com.norveza.controller;

/**
 * 启动页的后台初始化：报到并读出当前用户
 */
class InitTask implements Runnable {

	private final Loading activity;

	InitTask(Loading activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.initAccount();
	}
}
