/*
 * Keeps user rows by user id: the current user and the accounts that have logged in. The singleton
 * is created lazily under the class lock. Every getInstance call goes through init, so callers
 * never need to call init first.
 */
package com.norveza.database.dao.impl;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.UserInfo;

import java.util.List;

/**
 * user_info 表：当前用户与登录过的账号
 */
public class UserInfoDao extends BaseDao {

	private static UserInfoDao instance;

	public static synchronized void init() {
		if (instance == null) {
			instance = new UserInfoDao();
		}
	}

	public static UserInfoDao getInstance() {
		init();
		return instance;
	}

	/** 表在使用时才取，init 可早于数据库初始化 */
	private RuntimeExceptionDao<UserInfo, String> dao() {
		return getDao(UserInfo.class);
	}

	public void saveUserInfo(UserInfo info) {
		dao().createOrUpdate(info);
	}

	public UserInfo getUserInfo(String userId) {
		// queryForId returns null when no row has this id.
		return dao().queryForId(userId);
	}

	/** 最近登录的在前 */
	public List<UserInfo> getAllUsers() {
		return query(dao(), "login_time", false);
	}

	public void deleteUser(String userId) {
		dao().deleteById(userId);
	}
}
