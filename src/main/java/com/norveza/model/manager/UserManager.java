/*
 * Tracks the current user: the user id stored in the "user" preferences selects a row through
 * UserInfoDao, and the result is cached in a static field until a reload or change. When the prefs
 * hold no id, or the row is missing, a fresh UserInfo carrying the guest id stands in. Most
 * remaining helpers only inspect a passed UserInfo, classifying it by login state, bound mobile or
 * email, password, server check and session.
 */
package com.norveza.model.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norveza.callback.DataCallback;
import com.norveza.common.TaskRunner;
import com.norveza.database.dao.impl.UserInfoDao;
import com.norveza.database.model.UserInfo;

/**
 * 当前用户：user_info 表中的一行，其 id 记在 prefs "user" 中；没有时为游客 8000000
 */
public class UserManager {

	private static final String GUEST_ID = "8000000";
	/**
	 * Cached current user; null means the next getUserInfo reads storage again.
	 */
	private static UserInfo current;

	private static SharedPreferences prefs(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		return context.getSharedPreferences("user", 0);
	}

	public static UserInfo getUserInfo(Context context) {
		return getUserInfo(context, false);
	}

	/** reload 为 true 时从数据库重新读 */
	public static synchronized UserInfo getUserInfo(Context context, boolean reload) {
		if (current == null || reload) {
			// A missing userId falls back to the guest id, which is then looked up like any other.
			UserInfo user = UserInfoDao.getInstance().getUserInfo(prefs(context).getString("userId", GUEST_ID));
			if (user == null) {
				user = new UserInfo();
				user.setUserId(GUEST_ID);
			}
			current = user;
		}
		return current;
	}

	/** 在工作线程读出当前用户，callback 收到 -1 和 UserInfo */
	public static void loadUserInfo(final Context context, final DataCallback callback) {
		TaskRunner.run(new Runnable() {
			@Override
			public void run() {
				// Forces a reload, so the callback sees the table's row rather than the cache.
				callback.onEvent(-1, getUserInfo(context, true));
			}
		}, true);
	}

	/** 保存用户并设为当前用户 */
	public static synchronized void saveUserInfo(Context context, UserInfo user) {
		UserInfoDao.getInstance().saveUserInfo(user);
		// commit writes synchronously, so the stored id is in place before this returns.
		prefs(context).edit().putString("userId", user.getUserId()).commit();
		current = user;
	}

	/** 退出账号：当前用户变回游客，账号仍留在登录记录中 */
	public static synchronized void clearUserInfo(Context context) {
		// Only the prefs key goes; the user_info row stays, and the next getUserInfo falls back to
		// the guest id.
		prefs(context).edit().remove("userId").commit();
		current = null;
	}

	/** 升级后按新数据重新读当前用户 */
	public static void upgrade(Application application) {
		getUserInfo(application, true);
	}

	public static boolean isGuest(UserInfo user) {
		return user == null || GUEST_ID.equals(user.getUserId());
	}

	public static boolean isLoggedIn(Context context) {
		UserInfo user = getUserInfo(context);
		// Logged in means a non-guest user whose login state equals LOGINSTATE_LOGINED.
		return !isGuest(user) && !isLoginRequired(user);
	}

	/** 未登录(或已退出)的账号要先登录 */
	public static boolean isLoginRequired(UserInfo user) {
		return user == null || user.getLoginState() != UserInfo.LOGINSTATE_LOGINED;
	}

	/** 绑定了手机或邮箱 */
	public static boolean hasBoundAccount(UserInfo user) {
		// Either field non-empty is enough; TextUtils.isEmpty treats null and "" alike.
		return user != null && (!TextUtils.isEmpty(user.getMobile()) || !TextUtils.isEmpty(user.getEmail()));
	}

	public static boolean hasPassword(UserInfo user) {
		// True when the record says a password is set or holds a non-empty password.
		return user != null && (user.isPasswordSet() || !TextUtils.isEmpty(user.getPassword()));
	}

	public static boolean canBindMobile(UserInfo user) {
		return user != null && TextUtils.isEmpty(user.getMobile());
	}

	/** 1 高(手机和邮箱都绑定)、2 中(绑定其一)、3 低 */
	public static int getSecurityLevel(UserInfo user) {
		// No mobile and no email gives low; this also covers a null user.
		if (!hasBoundAccount(user)) {
			return UserInfo.USERSAFELEVEL_LOW;
		}
		// With at least one bound, one empty field gives common; e.g. mobile set and email empty
		// yields USERSAFELEVEL_COMMON.
		return TextUtils.isEmpty(user.getMobile()) || TextUtils.isEmpty(user.getEmail()) ? UserInfo.USERSAFELEVEL_COMMON
				: UserInfo.USERSAFELEVEL_HIGH;
	}

	/** 通过了服务器验证 */
	public static boolean isValidUser(UserInfo user) {
		return user != null && user.getUserState() == UserInfo.USERSTATE_PASSED;
	}

	/** 没有会话，需要重新验证 */
	public static boolean isExpiredUser(UserInfo user) {
		return user == null || TextUtils.isEmpty(user.getSession());
	}

	public static boolean isInvalidAccount(UserInfo user) {
		// && binds tighter than ||: invalid when neither verified nor bound, or whenever there is
		// no session, so a verified user with an empty session is still invalid.
		return !isValidUser(user) && !hasBoundAccount(user) || isExpiredUser(user);
	}

	public static boolean isAccountNormal(UserInfo user) {
		return !isInvalidAccount(user);
	}
}
