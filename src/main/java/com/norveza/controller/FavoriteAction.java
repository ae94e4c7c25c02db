package com.norveza.controller;

/** 收藏操作, 以 action=名称 发送 */
public enum FavoriteAction {
	/**
	 * Passing any of these constants as the first request argument makes FavoriteController pick
	 * its list endpoint.
	 */
	add, remove, getList
}
