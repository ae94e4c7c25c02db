/*
 * Shows how the account is bound to a mobile number, an email and a Sina Weibo account, with a
 * security level, and starts binding or unbinding. refreshBindInfo redraws everything from the
 * saved UserInfo on every resume, so changes made on the mobile and email bind pages appear on
 * return. A Sina bind starts in SinaLoginHelper with authListener. An unbind goes through
 * SinaBindController. Controller answers reach onEvent, which hands BindResult and
 * SinaUnbindResponse objects to tasks posted on the application handler. The package-private
 * helpers read and write the saved UserInfo and the loading dialog.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.LoadingDialog;
import com.norveza.application.NorvezaApplication;
import com.norveza.callback.DataCallback;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.controller.AccountBindController;
import com.norveza.controller.SinaBindController;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;
import com.norveza.model.net.response.BindResult;
import com.norveza.model.net.response.SinaUnbindResponse;
import com.norveza.sina.SinaLoginHelper;
import com.umeng.analytics.MobclickAgent;

// 绑定帐户
public class AccountBindActivity extends ActivityBase implements OnClickListener, DataCallback {
    private final String logTag = "AccountBindActivity";

    /**
     * Built on the first requestSinaBind call and reused after that, with this activity as its
     * callback.
     */
    AccountBindController bindController;
    private SinaBindController sinaBindController;

    private CommonTitle titleBar;
    LoadingDialog loadingDialog = null;

    /**
     * Without saved user info, the listeners are never attached and the page stays empty. The
     * listeners are attached before setBindButtonState runs because setOnClickListener makes a
     * view clickable. Setting the state afterwards keeps the "bound" buttons unclickable.
     */
    final void refreshBindInfo() {
        UserInfo userInfo = UserManager.getUserInfo(getApplicationContext(), true);
        if (userInfo != null) {
            titleBar = (CommonTitle) findViewById(R.id.title);
            titleBar.setLeftClickListener(this);

            findViewById(R.id.account_binner_bind_mobile_bt).setOnClickListener(this);
            findViewById(R.id.account_binner_bind_email_bt).setOnClickListener(this);
            findViewById(R.id.account_binner_bind_sina_bt).setOnClickListener(this);

            Logger.debug(this.logTag, "显示用户绑定信息");
            int bindLevel = UserManager.getSecurityLevel(userInfo);
            View bindsafe = findViewById(R.id.account_bind_level_show);
            TextView  safeMsg = (TextView)findViewById(R.id.account_bind_level_tips);
            if (bindLevel == 1) {
                bindsafe.setBackgroundResource(R.drawable.icon_account_bind_level_high);
                safeMsg.setText("您账户的安全级别为：高");
            } else if (bindLevel == 2) {
                bindsafe.setBackgroundResource(R.drawable.icon_account_bind_level_common);
                safeMsg.setText("您账户的安全级别为：中");
            } else {
                bindsafe.setBackgroundResource(R.drawable.icon_account_bind_level_low);
                safeMsg.setText("您账户的安全级别为：低");
            }

            View bindtips = findViewById(R.id.account_top_bindtips);

            TextView mobileBtn = (TextView)findViewById(R.id.account_binner_bind_mobile_bt);
            TextView mobileshow = (TextView)findViewById(R.id.account_binner_bind_mobileshow);
            // A number that has been bound can't be unbound here. Mode 2 leaves its button
            // unclickable.
            if (TextUtils.isEmpty(userInfo.getMobile())) {
                mobileshow.setVisibility(View.GONE);
                setBindButtonState(1, mobileBtn);
            } else {
                mobileshow.setVisibility(View.VISIBLE);
                mobileshow.setText(userInfo.getMobileShow());
                setBindButtonState(2,mobileBtn);
            }

            TextView emailBtn = (TextView)findViewById(R.id.account_binner_bind_email_bt);
            View emailhead = findViewById(R.id.account_binner_bind_email);
            TextView emailshow = (TextView)findViewById(R.id.account_binner_bind_emailshow);
            // With no email, the email header, value and divider line are all hidden, not only the
            // value.
            if (TextUtils.isEmpty(userInfo.getEmail())) {
                emailshow.setVisibility(View.GONE);
                emailhead.setVisibility(View.GONE);
                findViewById(R.id.account_binner_bind_email_line).setVisibility(View.GONE);
                setBindButtonState(1, emailBtn);
            } else {
                emailshow.setVisibility(View.VISIBLE);
                emailhead.setVisibility(View.VISIBLE);
                findViewById(R.id.account_binner_bind_email_line).setVisibility(View.VISIBLE);
                emailshow.setText(userInfo.getEmailShow());
                setBindButtonState(2, emailBtn);
            }

            TextView sinaBtn = (TextView)findViewById(R.id.account_binner_bind_sina_bt);
            TextView sinaShow = (TextView)findViewById(R.id.account_binner_bind_sinashow);
            // Only Sina uses mode 3, so it is the one binding this page can undo.
            if (TextUtils.isEmpty(userInfo.getSinaKey())) {
                sinaShow.setVisibility(View.GONE);
                setBindButtonState(1, sinaBtn);
            } else {
                sinaShow.setVisibility(View.VISIBLE);
                sinaShow.setText(userInfo.getSinaName());
                setBindButtonState(3, sinaBtn);
            }

            Logger.debug(this.logTag, userInfo.toString());
        } else {
            Logger.debug(this.logTag, "userInfo = null");
        }
    }

    /**
     * Mode 1 is unbound: green, clickable "bind". Mode 2 is bound: transparent, unclickable. Mode
     * 3 is bound but removable: red, clickable "unbind". Any other mode leaves the button as it
     * is.
     */
    private static void setBindButtonState(int mode, TextView button) {
        switch (mode) {
            case 1:
                button.setText("绑定");
                button.setBackgroundResource(R.drawable.btn_common_green_ok);
                button.setTextColor(0xffffffff);
                button.setClickable(true);
                break;
            case 2:
                button.setText("已绑定");
                button.setBackgroundColor(0);
                button.setTextColor(0xff14be7d);
                button.setClickable(false);
                break;
            case 3:
                button.setText("解绑");
                button.setBackgroundResource(R.drawable.btn_common_red);
                button.setTextColor(0xffffffff);
                button.setClickable(true);
                break;
        }
    }

    public static void openBindPage(Activity activity) {
        Intent intent = new Intent(activity, AccountBindActivity.class);
        ActivityNavigator.startActivity(intent, activity);
    }

    /** 将新浪微博绑定结果写入本地用户信息 */
    void saveSinaBindInfo(BindResult response) {
        // Only non-empty fields from the response overwrite saved values. A result with sinaKey
        // set and an empty sinaName keeps the old name but stores the new key.
        UserInfo userInfo = UserManager.getUserInfo(getApplicationContext());
        if (userInfo != null) {
            if (!TextUtils.isEmpty(response.sinaKey)) {
                userInfo.setSinaKey(response.sinaKey);
            }
            if (!TextUtils.isEmpty(response.sinaName)) {
                userInfo.setSinaName(response.sinaName);
            }
            if (!TextUtils.isEmpty(response.session)) {
                userInfo.setSession(response.session);
            }
            UserManager.saveUserInfo(getApplicationContext(), userInfo);
        }
    }

    /** 请求服务器绑定新浪微博账户 */
    void requestSinaBind(String account, String token) {
        if (bindController == null) {
            bindController = new AccountBindController(this);
            bindController.setCallback(this);
        }
        // Unlike the unbind path, this shows no loading dialog. The answer comes back to onEvent
        // as a BindResult.
        bindController.bind(account, null, 3, null, token);
    }

    /** 清除本地的新浪微博绑定信息 */
    void clearSinaBindInfo() {
        UserInfo userInfo = UserManager.getUserInfo(getApplicationContext());
        if (userInfo != null) {
            // Empty strings are what refreshBindInfo reads as "not bound", so the next refresh
            // shows Sina as unbound.
            userInfo.setSinaKey("");
            userInfo.setSinaName("");
            UserManager.saveUserInfo(getApplicationContext(), userInfo);
        }
    }

     
    /**
     * Passed to SinaLoginHelper.login when the user starts a Sina bind.
     */
    private AccountBindAuthListener authListener = new AccountBindAuthListener(this);
    
    /** 显示loading框 */
    final void showLoadingDialog(String text) {
        // Showing a dialog on a finishing activity is skipped. The same dialog, which the user
        // can't dismiss, is reused with new text each time.
        if(isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setDismissible(false);
        }
        loadingDialog.show(text);
    }
    
    /**
     * 是否存在有效的用户：用户ID不为空且不是默认用户8000000
     */
    private boolean hasValidUserId() {
        // False for a missing user, an empty id or the id 8000000. The Sina bind and unbind
        // actions in onClick do nothing in any of these cases.
        UserInfo userInfo = UserManager.getUserInfo(getApplicationContext());
        if(userInfo != null){
            String userId = userInfo.getUserId();
            return !TextUtils.isEmpty(userId) && !"8000000".equals(userId);
        } else {
            return false;
        }
    }
    
    /** 网络超时 */
    final void onNetworkTimeout() {
        // The timeout work runs as a task on the application handler, not inside the callback.
        Runnable r = new AccountBindTimeoutTask(this);
        NorvezaApplication.getHandler().post(r);
    }

    @Override
    public final void onEvent(int what, Object arg) {
        // Answers that arrive after the page has started finishing are dropped, so no task is
        // posted against a closing activity.
        if(isFinishing()) {
            return;
        }
        Runnable r;
        switch (what) {
            case -1: {
                    // A -1 event with a null argument or any other type is ignored without a
                    // message. Every other event code is treated as a timeout and shows a toast.
                    if(arg != null && arg instanceof BindResult){
                        r = new AccountBindResultTask(this, arg);
                        NorvezaApplication.getHandler().post(r);
                    }else if(arg != null && arg instanceof SinaUnbindResponse){
                        r = new AccountUnbindResultTask(this, arg);
                        NorvezaApplication.getHandler().post(r);
                    }
                }
                break;
            default:{
                    onNetworkTimeout();
                    this.showToast("网络连接超时");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_binner_bind_mobile_bt:
                MobclickAgent.onEvent(NorvezaApplication.getInstance(), "77");
                // Request code 1002 identifies this launch to whatever reads the mobile bind
                // page's result.
                AccountMobileBindActivity.launch(this, 1002);
                break;

            case R.id.account_binner_bind_email_bt:
                MobclickAgent.onEvent(NorvezaApplication.getInstance(), "80");
                AccountMailBindActivity.launch(this);
                break;

            case R.id.title_left:
                ActivityNavigator.finishActivity(this);
                break;
            case R.id.account_binner_bind_sina_bt:
                UserInfo userInfo = UserManager.getUserInfo(getApplicationContext());
                // Whether the account is bound is read again from the saved user at click time,
                // not taken from the button label.
                boolean isBinded = userInfo!= null && !TextUtils.isEmpty(userInfo.getSinaKey());
                if(isBinded){//已经绑定，解除绑定
                    MobclickAgent.onEvent(NorvezaApplication.getInstance(), "83");
                    if(hasValidUserId()){//存在有效用户,执行解绑操作
                        if (sinaBindController == null) {
                            sinaBindController = new SinaBindController(this);
                            sinaBindController.setCallback(this);
                        }
                        showLoadingDialog("正在解绑新浪微博");
                        // The user is read again after the dialog is shown, and the unbind request
                        // sends its id and Sina key.
                        userInfo = UserManager.getUserInfo(getApplicationContext());
                        sinaBindController.unbind(userInfo.getUserId(), userInfo.getSinaKey());
                    }
                }else{//进行绑定
                    MobclickAgent.onEvent(NorvezaApplication.getInstance(), "82");
                    if(hasValidUserId()){//存在有效用户，可以执行绑定用户
                        // Passing authListener routes the Sina login result back to this page's
                        // bind flow.
                        SinaLoginHelper.login(this, true, authListener);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_bind);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed on destroy so a showing dialog isn't left attached to a
        // destroyed window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.finishActivity(this);
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any non-null intent delivered to an instance that is already running closes that
        // instance.
        if(intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Redraws before super.onResume, so every return to this page shows the current saved
        // bindings.
        refreshBindInfo();
        super.onResume();
    }

}
