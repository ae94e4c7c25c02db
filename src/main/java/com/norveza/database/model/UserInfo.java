/*
 * ORMLite entity for the "user_info" table, with one row per account keyed by a caller-supplied
 * user id. It stores the profile, contact, session, balance and login fields. It also defines
 * integer codes for check results, gender, login state, verification state and safety level,
 * although the only ones this class uses itself are the `INT_DEFAULT` initial values. Two derived
 * getters choose a login account and mask a phone number for display. The password field is not
 * persisted.
 */
package com.norveza.database.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norveza.database.dao.BaseDbModel;

@DatabaseTable(tableName = "user_info")
public class UserInfo extends BaseDbModel {

    public static final int TYPE_CHECKRESULT_VIPUSER_PASSED = 200;// 会员
    public static final int TYPE_CHECKRESULT_USER_PASSED = 201;// 老用户普通用户
    public static final int TYPE_CHECKRESULT_USER_PASSED_NEWUSER = 202;// 新用户
    public static final int TYPE_CHECKRESULT_FAIL_RECHECK = 203;// 普通用户(需再验证)
    public static final int TYPE_CHECKRESULT_FAIL = 204;// 验证失败


    public static final int GENDER_MALE = 1;// 男
    public static final int GENDER_FEMALE = 2;// 女
    /**
     * Starting value for `userState` and `loginState`. It differs from every state code below, so
     * a user whose states were never set can be told apart from one that is unverified or logged
     * out (both 0).
     */
    public static final int INT_DEFAULT = -100;

    public static final int LOGINSTATE_UNLOGIN = 0;// 未登录
    public static final int LOGINSTATE_LOGINED = 1;// 已登录

    public static final int USERSTATE_UNCHECK = 0;// 未验证
    public static final int USERSTATE_PASSED = 1;// 已验证

    public static final int USERSAFELEVEL_HIGH = 1;// 安全-高级
    public static final int USERSAFELEVEL_COMMON = 2;// 安全-普通
    public static final int USERSAFELEVEL_LOW = 3;// 安全-初级

    /**
     * `id = true` makes this the primary key chosen by the caller, not a generated value, so it
     * must be set before the row is stored or looked up by id.
     */
    @DatabaseField(id = true, columnName = "user_id")
    private String userId;
    /**
     * The column name must stay spelled as it is here to keep mapping to the existing column.
     */
    @DatabaseField(columnName = "nike_name")
    private String nickName;
    @DatabaseField(columnName = "gender")
    private String gender;
    @DatabaseField(columnName = "mobile")
    private String mobile;
    @DatabaseField(columnName = "email")
    private String email;
    @DatabaseField(columnName = "user_state")
    private int userState = INT_DEFAULT;// 用户验证状态
    @DatabaseField(columnName = "login_state")
    private int loginState = INT_DEFAULT;// 用户登录状态
    @DatabaseField(columnName = "balance")
    private String balance;
    @DatabaseField(columnName = "session")
    private String session;
    @DatabaseField(columnName = "login_time")
    private long loginTime;
    @DatabaseField(columnName = "sina_name")
    private String sinaName;
    @DatabaseField(columnName = "sina_key")
    private String sinaKey;
    @DatabaseField(columnName = "has_password")
    private boolean hasPassword;// 服务器告知账号设过密码
    private String password;

    public String getBalance() {
        return balance;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the email unchanged, unlike `getMobileShow`, which masks its value.
     */
    public String getEmailShow() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Prefers the mobile number. The email is returned whenever the mobile is null or empty, even
     * if the email itself is null or empty.
     */
    public String getLoginAccount() {
        return !TextUtils.isEmpty(mobile) ? mobile : email;
    }

    public int getLoginState() {
        return loginState;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Replaces characters 3 to 6 with four asterisks, so "13812345678" becomes "138****5678". The
     * length check (> 7) keeps `replace(3, 7)` inside the string; "12345678" gives "123****8".
     * Null, empty or 7-character-or-shorter values are returned unchanged.
     */
    public String getMobileShow() {
        String tmpMobile = mobile;
        if (!TextUtils.isEmpty(tmpMobile) && tmpMobile.length() > 7) {
            StringBuffer buffer = new StringBuffer(tmpMobile);
            buffer.replace(3, 7, "****");
            tmpMobile = buffer.toString();
        }
        return tmpMobile;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Reports the stored `hasPassword` flag, not whether the in-memory `password` field is set.
     */
    public boolean isPasswordSet() {
        return hasPassword;
    }

    public String getSession() {
        return session;
    }

    public String getSinaKey() {
        return sinaKey;
    }

    public String getSinaName() {
        return sinaName;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserState() {
        return userState;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setSinaKey(String sinaKey) {
        this.sinaKey = sinaKey;
    }

    public void setSinaName(String sinaName) {
        this.sinaName = sinaName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

}
