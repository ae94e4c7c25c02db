/*
 * Shows the signed-in user's account page and checks the account with the server each time the
 * page loads. onCreate builds the controller and posts MSG_INIT, and loadAccountData then shows
 * the locally saved user and calls verifyAccount. The controller answers through onEvent, which
 * stores the result in verifyResult and posts MSG_VERIFIED or MSG_FAILED to the handler.
 * refreshVerifyState then either posts MSG_LOGIN_PASSED, which saves and shows the fresh user, or
 * sends the user to the login page. The static refreshOnResume flag lets other screens ask for one
 * more check the next time this page resumes.
 */
package com.norveza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.norveza.activity.viewport.AccountTipsDialog;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.application.NorvezaApplication;
import com.norveza.callback.DataCallback;
import com.norveza.common.RedDotManager;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.controller.ActivityController;
import com.norveza.controller.ControllerFactory;
import com.norveza.database.dao.impl.ConfigKey;
import com.norveza.database.model.UserInfo;
import com.norveza.model.bean.VerifyResult;
import com.norveza.model.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

public class AccountActivity extends ActivityBase implements OnClickListener, DataCallback {

    /**
     * Tag passed to Logger by the instance methods; markRefreshOnResume writes the same text as a
     * literal because it is static.
     */
    private final String logTag = "AccountActivity";

    private TextView autoBuyView = null;

    /**
     * Message codes for the handler below. Each callback step posts one of these codes, so the UI
     * work for that step runs in handleMessage on the handler's thread.
     */
    private final int MSG_INIT = 0;
    private final int MSG_VERIFIED = 1;
    private final int MSG_LOGIN_PASSED = 2;
    private final int MSG_FAILED = 3;
    private ActivityController controller;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this activity. Any
     * message posted from the controller callback therefore runs there, not on the calling thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    loadAccountData();
                    break;
                case MSG_FAILED:
                    onNetworkError();
                    break;
                case MSG_VERIFIED:
                    refreshVerifyState();
                    break;
                case MSG_LOGIN_PASSED:
                    onCheckUserStatePassed();
                    break;
            }
        }

    };
    private CommonTitle titleBar;

    public AccountActivity() {
    }

    /** 为true时在onResume中重新校验账户 */
    private static boolean refreshOnResume = false;

    /** 在UI层主动告知刷新账户 */
    public static void markRefreshOnResume() {
        Logger.debug("AccountActivity", "callRefreshAccountOnResume");
        // The flag is static, so it applies to whichever instance resumes next. That resume sets
        // it back to false, so one mark verifies once.
        refreshOnResume = true;
    }

    /**
     * Guests go to the login page instead of this page. FLAG_ACTIVITY_CLEAR_TOP brings back an
     * instance already in the task and closes the pages above it, so the task keeps only one
     * account page.
     */
    public static void openAccountPage(Activity activity) {
        UserInfo userInfo = UserManager.getUserInfo(activity);
        if (UserManager.isGuest(userInfo)) {
            LoginActivity.startLogin(activity);// 未登录 去登录页面
        } else {
            Intent intent = new Intent(activity, AccountActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityNavigator.startActivity(intent, activity);
        }
    }

    /** 校验通过：保存并展示最新的用户资料 */
    private void onCheckUserStatePassed() {
        // Reads the shared verifyResult field, so it must only run after onEvent has stored a
        // non-null result. That holds because MSG_LOGIN_PASSED is posted only from
        // refreshVerifyState, after its null check.
        UserInfo userInfo = verifyResult.getUserInfo();
        UserManager.saveUserInfo(getApplicationContext(), userInfo);
        showUserInfo(userInfo);
        Logger.debug(this.logTag, "onCheckUserStatePassed: 验证通过：展示最新的用户资料");
    }

    /** 根据登录情况设置控件的点击监听 */
    private void updateClickPermissions(UserInfo user) {
        // A null user is logged as the text "null". Otherwise the id and state are joined with no
        // separator.
        String userInfo =user == null ? "null" : user.getUserId() + user.getUserState();
        Logger.debug(this.logTag, "updateClickPermissions: user="+userInfo);

        // Guests and users who must log in again get every listed entry detached. Only the title
        // bar, wired in loadAccountData, stays active for them.
        if (UserManager.isLoginRequired(user) || UserManager.isGuest(user)) {
        	Logger.debug(this.logTag, "updateClickPermissions: 禁止点击");
            findViewById(R.id.account_top_show).setOnClickListener(null);
            findViewById(R.id.account_binner_bind).setOnClickListener(null);
            findViewById(R.id.account_binner_pay).setOnClickListener(null);
            findViewById(R.id.account_binner_buyhistory).setOnClickListener(null);
            findViewById(R.id.account_binner_payhistory).setOnClickListener(null);
            findViewById(R.id.account_recentlyViewed_tv).setOnClickListener(null);
            findViewById(R.id.account_my_favorit_layout).setOnClickListener(null);
            autoBuyView.setOnClickListener(null);
        } else {
            Logger.debug(this.logTag, "updateClickPermissions: 允许点击");
            findViewById(R.id.account_top_show).setOnClickListener(this);
            findViewById(R.id.account_binner_bind).setOnClickListener(this);
            findViewById(R.id.account_binner_pay).setOnClickListener(this);

            findViewById(R.id.account_binner_buyhistory).setOnClickListener(this);
            findViewById(R.id.account_binner_payhistory).setOnClickListener(this);
            findViewById(R.id.account_recentlyViewed_tv).setOnClickListener(this);
            findViewById(R.id.account_my_favorit_layout).setOnClickListener(this);
            autoBuyView.setOnClickListener(this);
        }
    }

    /** 网络异常：提示并按本地账户状态处理 */
    private void onNetworkError() {
        // The network-error path may run after the page is closing, so nothing is shown then. If
        // the saved user still needs a login, the page redirects. Otherwise the buttons are
        // enabled or disabled from the saved state.
        if (!isFinishing()) {
            showToast("网络异常");
            if (UserManager.isLoginRequired(UserManager.getUserInfo(getApplicationContext()))) {
                redirectToLogin();
            } else {
                updateClickPermissions(UserManager.getUserInfo(getApplicationContext(), true));
            }
        }
    }

    /** 显示用户信息 */
    final void showUserInfo(UserInfo user) {
        // The scroll area is shown even when user is null. The click state is still updated at the
        // end, so a null user gets the guest treatment if UserManager treats null that way.
        findViewById(R.id.account_top_scroll).setVisibility(View.VISIBLE);

        Logger.debug(this.logTag, "显示账户信息");
        if (user != null) {
            TextView login_text = (TextView) findViewById(R.id.account_top_username);
            login_text.getPaint().setFakeBoldText(true);

            login_text.setText(user.getNickName());

            // Only gender "2" gets the girl icon. Every other value, including null, gets the boy
            // icon.
            if ("2".equals(user.getGender())) {
                ((TextView) findViewById(R.id.account_top_username)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.icon_account_gender_girl, 0);
            } else {
                ((TextView) findViewById(R.id.account_top_username)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.icon_account_gender_boy, 0);
            }
            TextView bindtips = (TextView) findViewById(R.id.account_top_bindtips);
            if (!UserManager.hasBoundAccount(user)) {
                bindtips.setVisibility(View.VISIBLE);
                bindtips.setText("您还未绑定过任何账号");
            } else {
                bindtips.setVisibility(View.GONE);
            }

            // Level 1 shows high and level 2 shows medium. Every other value, such as 0 or 3,
            // falls through to low.
            int bindLevel = UserManager.getSecurityLevel(user);
            TextView bindsafe = ((TextView) findViewById(R.id.account_binner_bind_safe));
            if (bindLevel == 1) {
                bindsafe.setText(Html.fromHtml("账户安全级别：<font color=#14be7d>高</font>"));
            } else if (bindLevel == 2) {
                bindsafe.setText(Html.fromHtml("账户安全级别：<font color=#ffa01b>中</font>"));
            } else {
                bindsafe.setText(Html.fromHtml("账户安全级别：<font color=#ff361b>低</font>"));
            }

            String balance = user.getBalance();
            // An empty or null balance is shown as 0, so the label always has a number.
            if (TextUtils.isEmpty(balance)) {
                balance = "0";
            }
            ((TextView) findViewById(R.id.account_binner_pay_balance)).setText(Html.fromHtml("<font color=#14be7d>" + balance
                    + " </font>书豆"));
        }
        updateClickPermissions(user);
    }
    

    /** 同步校验在线账户的结果 */
    VerifyResult verifyResult;

    /** 开始校验 */
    private void verifyAccount() {
        // Fires the request only. The answer arrives later through onEvent.
        controller.request(0, "");
    }

    final void redirectToLogin() {
        // The login page opens 400 ms later on the application handler, not this activity's
        // handler. It is still launched from this activity even if the activity has finished in
        // the meantime.
        NorvezaApplication.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                LoginActivity.startLogin(AccountActivity.this);
            }
        }, 400L);
    }
    

    /**
     * 处理同步校验完成后的结果
     */

    public final void refreshVerifyState() {
        // Grade "1" passes only with member state "1". Grade "2" passes for quasi states "200" to
        // "203". Any other grade or state goes to login. For example, status "200", grade "2" and
        // quasi state "202" save the new user info here, and onCheckUserStatePassed then saves
        // verifyResult's user again and shows it.
        if (verifyResult != null && "200".equals(verifyResult.getStatus())) {
            if ("1".equals(verifyResult.getUserGrade())) {
                if ("1".equals(verifyResult.getMemberState())) {
                    Logger.e(this.logTag, "会员，验证通过：" + verifyResult.getMemberState());
                    handler.sendEmptyMessage(MSG_LOGIN_PASSED);
                } else {
                    Logger.e(this.logTag, "会员，验证失败，需要登录：" + verifyResult.getMemberState());
                    redirectToLogin();  // 跳转到账号登录页面
                }
            } else if ("2".equals(verifyResult.getUserGrade())) {
                String vgrade = verifyResult.getQuasiMemberState();
                if ("200".equals(vgrade)) {
                    Logger.e(this.logTag, "准会员，验证通过" + verifyResult.getQuasiMemberState());
                    handler.sendEmptyMessage(MSG_LOGIN_PASSED);
                } else if ("201".equals(vgrade)) {
                    Logger.e(this.logTag, "准会员，验证通过，绑定sn：" + verifyResult.getQuasiMemberState());
                    handler.sendEmptyMessage(MSG_LOGIN_PASSED);
                } else if ("202".equals(vgrade)) {
                    Logger.e(this.logTag, "准会员验证通过，分配新的userid：" + verifyResult.getQuasiMemberState());
                    UserManager.saveUserInfo(getApplicationContext(), verifyResult.getUserInfo());
                    handler.sendEmptyMessage(MSG_LOGIN_PASSED);
                } else if ("203".equals(vgrade)) {
                    Logger.e(this.logTag, "准会员验证，服务器绑定sn失败，下次需要重新验证" + verifyResult.getQuasiMemberState());
                    handler.sendEmptyMessage(MSG_LOGIN_PASSED);
                } else {
                    // The local user is deleted before the redirect, so the login page starts from
                    // an empty user.
                    UserManager.clearUserInfo(getApplicationContext());      //删除用户信息，用户变为800万
                    redirectToLogin();   // 跳转到账号登录页面
                    Logger.e(this.logTag, "验证失败：" + vgrade + "，降级为800万");
                }
            } else {
                redirectToLogin();
                Logger.e(this.logTag, "error userGrade grade=" + verifyResult.getUserGrade());
            }
        } else if (UserManager.isLoginRequired(UserManager.getUserInfo(this))) {
        	redirectToLogin();
        }
    }

    // 返回成功时，若账户尚未绑定则显示安全提示
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request that returns RESULT_OK, including the pay page started with request
        // code 0. The safety tip appears only when the user is logged in but has no bound account.
        if (resultCode == RESULT_OK) {
            UserInfo userInfo = UserManager.getUserInfo(this, true);
            if (UserManager.hasBoundAccount(userInfo)) {
            } else if (UserManager.isLoginRequired(userInfo)) {
            } else {
                // The dialog and its view are built once and then reused, so later results only
                // call show again.
                if (safetyTipsDialog == null) {
                    View tipsView = View.inflate(this, R.layout.account_safety_tips, null);
                    this.safetyTipsDialog = new AccountTipsDialog(this, tipsView);
                    View confirmBtn = tipsView.findViewById(R.id.binding_account);
                    confirmBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 绑定帐户 帐户管理界面
                            AccountBindActivity.openBindPage(AccountActivity.this);
                        }
                    });
                    tipsView.setOnClickListener(this);
                }
                safetyTipsDialog.show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created lazily in onActivityResult and kept for the life of the activity.
     */
    AccountTipsDialog safetyTipsDialog = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_my_favorit_layout:
                RedDotManager.getInstance().clearRedDot(ConfigKey.my_favorite_red_dot);
                View liveView = findViewById(R.id.account_my_favorit_red_point);
                if(liveView != null) {
                	liveView.setVisibility(View.GONE);
                }
                Intent favoriteIntent = new Intent(AccountActivity.this, MyFavoritActivity.class);
                ActivityNavigator.startActivity(favoriteIntent, this);
                MobclickAgent.onEvent(this, "268");
                break;
            // Opens the bookshelf first and then closes this page. The back key does the same two
            // steps in the opposite order.
            case R.id.title_left:
                BookShelfActivity.launchClearTop(this);
                ActivityNavigator.finishActivity(this);
                break;
            case R.id.title_right:
                MobclickAgent.onEvent(NorvezaApplication.getInstance(), "75");
                Intent intent = new Intent(AccountActivity.this, UserSettingActivity.class);
                ActivityNavigator.startActivity(intent, this);
                MobclickAgent.onEvent(this, "87");
                break;
            case  R.id.account_top_show:
                Intent modifyUserDataIntent = new Intent(AccountActivity.this, MyAccountDataActivity.class);
                ActivityNavigator.startActivity(modifyUserDataIntent, this);
                break;
            case R.id.retry:
                verifyAccount();
                break;
            case R.id.account_binner_pay: {
                Intent payIntent = new Intent(AccountActivity.this, PayActivity.class);
                ActivityNavigator.startForResult(payIntent, 0, this);

                MobclickAgent.onEvent(NorvezaApplication.getInstance(), "84");
            }
                break;
            case R.id.account_binner_bind:
                MobclickAgent.onEvent(NorvezaApplication.getInstance(), "76");
                AccountBindActivity.openBindPage(AccountActivity.this);
                break;
            case R.id.account_recentlyViewed_tv:
                Intent recentlyViewIntent = new Intent(AccountActivity.this, BrowsingHistoryActivity.class);
                ActivityNavigator.startActivity(recentlyViewIntent, this);
                MobclickAgent.onEvent(this, "7");
                break;
            case R.id.account_binner_buyhistory:
                Intent purchaseIntent = new Intent(AccountActivity.this, PurchaseHistoryActivity.class);

                ActivityNavigator.startActivity(purchaseIntent, this);

                MobclickAgent.onEvent(this, "85");
                break;

            case R.id.account_cancel_auto_buy:  // 取消自动购买
                // Reuses the intent variable declared in the title_right branch. All cases of a
                // switch share one scope, and the variable is given a value here before it is
                // used.
                intent = new Intent();
                intent.setClass(this, CancleBuyActivity.class);
                ActivityNavigator.startActivity(intent, this);
                MobclickAgent.onEvent(this, "188");
                break;
            case R.id.account_binner_payhistory:
                Intent rechargeIntent = new Intent(AccountActivity.this, RechargesActivity.class);
                ActivityNavigator.startActivity(rechargeIntent, this);
                MobclickAgent.onEvent(NorvezaApplication.getInstance(), "86");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is set before MSG_INIT is posted, so the answer to the first verifyAccount
        // call always has somewhere to go.
        controller = ControllerFactory.createController(71, this);
        controller.setCallback(this);

        setContentView(R.layout.act_account);
        autoBuyView = (TextView) findViewById(R.id.account_cancel_auto_buy);
        // loadAccountData runs on a later pass of the message loop, after onCreate has returned,
        // not inside it.
        handler.sendEmptyMessage(MSG_INIT);

        MobclickAgent.onEvent(NorvezaApplication.getInstance(), "73");

    }

    public final void loadAccountData() {
        // The title bar's click listener is set here rather than in updateClickPermissions, so
        // title clicks work whatever the login state.
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setIconClickListener(this);
        UserInfo userInfo = UserManager.getUserInfo(getApplicationContext());
        // The saved data is shown before the server check. The answer to that check may then
        // replace it or redirect to login.
        if (UserManager.isLoginRequired(userInfo)) {
        	redirectToLogin();
        } else {
            showUserInfo(userInfo);
            Logger.debug(this.logTag, "onCreate: 验证前：展示用户资料");

            View liveView = findViewById(R.id.account_my_favorit_red_point);
            if(liveView != null) {
                // The red dot on the favorites entry follows the flag in RedDotManager. onClick
                // clears that flag when the entry is opened.
                boolean isShow = RedDotManager.getInstance().isRedDotShown(ConfigKey.my_favorite_red_dot);
                if(isShow) {
                	liveView.setVisibility(View.VISIBLE);
                } else {
                	liveView.setVisibility(View.GONE);
                }
            }
            verifyAccount();   // 开始校验账户
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing the controller on destroy stops it from holding this activity as its callback
        // once the page is gone.
        if (controller != null) {
            controller.release();
        }
        super.onDestroy();
    }
    

    @Override
    protected void onResume() {
        // The flag is read and cleared before super.onResume. One markRefreshOnResume call
        // therefore starts exactly one extra check.
        if (refreshOnResume) {
            refreshOnResume = false;
            verifyAccount();
        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Back closes this page and opens the bookshelf. Returning true stops the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.finishActivity(this);
            BookShelfActivity.launchClearTop(this);
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }


    @Override
    public final void onEvent(int what, Object arg) {
        switch (what) {
            // Event -1 carries the check result. A null result counts as a failure, just like any
            // other event code.
            case -1:
                verifyResult = (VerifyResult)arg;
                if(verifyResult != null)
                    handler.sendEmptyMessage(MSG_VERIFIED);
                else
                    handler.sendEmptyMessage(MSG_FAILED);
                Logger.debug(logTag, String.valueOf(verifyResult));
                break;
            default:
                handler.sendEmptyMessage(MSG_FAILED);
                Logger.debug(logTag, "error event=" + what);
                break;
        }
    }
    
}
