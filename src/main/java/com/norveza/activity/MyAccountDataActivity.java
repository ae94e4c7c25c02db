/*
 * Lets the signed-in user view their ID and change their nickname and gender, then sends the
 * change through an account controller and copies it into the locally stored user info. Every UI
 * step runs through messageHandler. A load message fills the views from UserManager, and a save
 * message builds the signed request. The controller's callback, onEvent, stores the result or an
 * error text in fields and posts a message, so handleSaveResult or a toast runs on the handler.
 * The nickname is taken from the editor while it is open and from the label otherwise, for the
 * check, the request and the local save alike.
 */
package com.norveza.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.activity.viewport.AccountTipsDialog;
import com.norveza.callback.DataCallback;
import com.norveza.common.utils.CommonUtils;
import com.norveza.cont2.R;
import com.norveza.controller.AccountController;
import com.norveza.controller.ControllerFactory;
import com.norveza.database.model.UserInfo;
import com.norveza.model.AccountLoader;
import com.norveza.model.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * <b>功能描述：</b> 修改用户资料</br> <b>功能列表:</b></br> 1.保存个人资料</br>
 */
public class MyAccountDataActivity extends ActivityBase implements View.OnClickListener, DataCallback {

    /**
     * Controller for the save request. It is created in onCreate with this activity as its
     * callback, so replies arrive in onEvent.
     */
    private AccountController requestController;

    /**
     * A single progress dialog shared by loading and saving: showLoading replaces it, saveUserData
     * reuses it and onEvent dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * 保存修改后的个人信息
     */
    private TextView saveButton = null;
    /**
     * 用户ID显示
     */
    private TextView myIdText = null;

    /**
     * 昵称编辑
     */
    private EditText nameEdit = null;
    /**
     * 用户昵称显示
     */
    private TextView nameText = null;

    /**
     * 昵称修改
     */
    private TextView nameModifyView = null;

    /**
     * 用户性别显示
     */
    private TextView sexText = null;
    /**
     * 修改用户性别
     */
    private TextView sexModifyView = null;

    /**
     * Change-password row, shown only when the stored user has a password.
     */
    private View passwordView = null;

    /**
     * 返回标题
     */
    private ImageView backButton = null;

    /**
     * 选择性别提示对话框
     */
    private AccountTipsDialog sexDialog = null;

    /**
     * Labels used for the gender text. When saving, index 0 maps to code 1 and index 1 to code 2.
     */
    private final String genders[] = {"男", "女"};

    /**
     * 性别1.男 2.女
     */
    private String genderCode = genders[0];

    /**
     * Built once, together with sexDialog, on the first tap on the gender row.
     */
    private CheckBox maleCheckBox;
    private CheckBox femaleCheckBox;
    private TextView sexOkText;

    // 请求参数
    List<BasicNameValuePair> requestParams;
    // 执行对象结果
    private String resultMessage;
    // 执行错误提示
    String errorTip;

    // 发送消息加载数据
    private final int msgLoadData = 0;
    // 发送消息保存数据
    private final int msgSaveData = 1;
    // 发送消息保存成功
    private final int msgSaveSuccess = 2;
    // 网络不稳定
    private final int msgNetworkError = 3;

    /**
     * Each case runs the step named by a message code. The network-error case clears errorTip
     * after its toast, so the same text is not shown again.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgLoadData:
                    initViews();
                    break;
                case msgSaveData:
                    saveUserData();
                    break;
                case msgSaveSuccess:
                    handleSaveResult();
                    break;
                case msgNetworkError:
                    showToast(errorTip);
                    errorTip = null;
                    break;
            }
        }
    };

    /**
     * 显示等待提示
     * 
     * @param tips 提示信息
     */
    final void showLoading(final String tips) {
        // Posts to the UI thread so it works from any caller. Any dialog still showing is
        // dismissed first, so only one is on screen and the field points at it.
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = ProgressDialog.show(MyAccountDataActivity.this, null, tips);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);

            }
        });
    }

    /**
     * 初始化数据
     */
    public final void initViews() {
        // Runs twice on start: once from onCreate and once when AccountLoader reports a token.
        // Each run refills the labels from the stored user info.
        saveButton = (TextView) findViewById(R.id.title_save);
        backButton = (ImageView) findViewById(R.id.title_left);
        myIdText = (TextView) findViewById(R.id.account_myid_number);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        nameText = (TextView) findViewById(R.id.name_text);
        nameModifyView = (TextView) findViewById(R.id.name_modify);
        sexText = (TextView) findViewById(R.id.sex_text);
        sexModifyView = (TextView) findViewById(R.id.sex_modify);
        passwordView = findViewById(R.id.password);
        UserInfo userInfo = UserManager.getUserInfo(this);
        String userId = userInfo.getUserId();
        String nickName = userInfo.getNickName();
        genderCode = userInfo.getGender();
        myIdText.setText(userId);
        nameText.setText(nickName);
        // A stored code of 2 shows 女. Any other value, null included, shows 男.
        if (genderCode != null && genderCode.equals("2")) {
            sexText.setText("女");
        } else {
            sexText.setText("男");
        }
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nameModifyView.setOnClickListener(this);
        sexModifyView.setOnClickListener(this);
        findViewById(R.id.password).setOnClickListener(this);
        // The row and password_line are shown or hidden together, depending on whether the stored
        // user has a password.
        if (UserManager.hasPassword(UserManager.getUserInfo(getApplicationContext()))) {
            passwordView.setVisibility(View.VISIBLE);
            findViewById(R.id.password_line).setVisibility(View.VISIBLE);
        } else {
            passwordView.setVisibility(View.GONE);
            findViewById(R.id.password_line).setVisibility(View.GONE);
        }
    }

    @Override
    public final void onEvent(int styleCode, Object data) {
        // Code -1 carries the server message as a String. Code -102 and every other code set the
        // same network tip. Only fields change here; the handler does the UI work.
        switch (styleCode) {
            case -102:
                errorTip = "请联网..";
                messageHandler.sendEmptyMessage(msgNetworkError);
                break;
            case -1:
                resultMessage = (String) data;
                messageHandler.sendEmptyMessage(msgSaveSuccess);
                break;
            default:// 加载失败
                errorTip = "请联网..";
                messageHandler.sendEmptyMessage(msgNetworkError);
                break;
        }
        // Dismissal is attempted for every outcome. Any exception it throws, such as from a dialog
        // field that is still null, is caught and printed.
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改个人资料
     */
    public final void saveUserData() {

        // A new dialog with the saving text is built only when none exists. Otherwise the one left
        // by showLoading is shown again, with its earlier text and cancel setting.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("稍等,正修改..");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        List<BasicNameValuePair> loadParams = new ArrayList<BasicNameValuePair>();
        long timeStamp = System.currentTimeMillis();// 含毫秒的时间戳
        String timestamp = Long.toString(timeStamp);
        // The key parameter is a hash of a fixed string joined with the millisecond timestamp, and
        // that same timestamp is sent alongside it.
        String signature = CommonUtils.hash("YOUR_SIGN_KEY" + String.valueOf(timeStamp));
        loadParams.add(new BasicNameValuePair("key", signature));
        loadParams.add(new BasicNameValuePair("timestamp", timestamp));
        loadParams.add(new BasicNameValuePair("userid", UserManager.getUserInfo(this)
                .getUserId()));
        String lastName = nameText.getText().toString();
        // Same choice as the save check in onClick: the editor text while the editor is visible,
        // else the label.
        String name = nameEdit.getVisibility() == View.VISIBLE ? nameEdit.getText().toString() : lastName;// 用户昵称
        loadParams.add(new BasicNameValuePair("nickname", name));
        // genderCode is reset from the label so the stored gender matches what was sent. For
        // example, the label 女 sends gender 2 and sets genderCode to 2.
        if (sexText.getText().equals(genders[0])) {
            loadParams.add(new BasicNameValuePair("gender", "1"));
            genderCode = "1";
        } else {
            loadParams.add(new BasicNameValuePair("gender", "2"));
            genderCode = "2";
        }
        requestParams = loadParams;
        // Request type 0; the reply comes back through onEvent.
        requestController.request(0, requestParams);
    }

    /**
     * 处理保存结果
     */
    public final void handleSaveResult() {
        // A non-empty server message is always shown, but only one that contains 成功 commits the
        // change locally.
        if (!TextUtils.isEmpty(resultMessage)) {// 有返回结果
            showToast(resultMessage);
            if (resultMessage.contains("成功")) {
                UserInfo userInfo = UserManager.getUserInfo(this);
                String lastName = nameText.getText().toString();
                // Recomputed the same way as in saveUserData, so it matches the sent nickname as
                // long as the editor state has not changed since then.
                String name = nameEdit.getVisibility() == View.VISIBLE ? nameEdit.getText()
                        .toString() : lastName;// 用户昵称
                userInfo.setNickName(name);
                userInfo.setGender(genderCode);
                UserManager.saveUserInfo(this, userInfo);
                // RESULT_OK is returned to the caller and AccountActivity is marked for refresh
                // before this screen closes.
                setResult(Activity.RESULT_OK);
                AccountActivity.markRefreshOnResume();
                ActivityNavigator.finishActivity(this);
            }
            // Cleared so the next reply starts from an empty result. On the empty branch it is
            // left as it is.
            resultMessage = null;

        } else {// 保存失败
            // With no server message, the last errorTip is shown instead.
            showToast(errorTip);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:// 左侧关闭键
                ActivityNavigator.finishActivity(this);
                break;

            case R.id.title_save:// 保存
                // This checks the name that saveUserData sends: the editor's text while the editor
                // is open, otherwise the label.
                if ((nameEdit.getVisibility() == View.VISIBLE ? nameEdit.getText() : nameText.getText()).toString().trim().length() <= 0) {
                    showToast("昵称没填呀");
                } else {
                    messageHandler.sendEmptyMessage(msgSaveData);
                }
                break;
            case R.id.name_modify:// 昵称编辑
                InputMethodManager inm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The editor starts with the label's text and the cursor at its end. It replaces
                // the label until a touch or the gender row closes it.
                nameEdit.setText(nameText.getText().toString());
                nameText.setVisibility(View.GONE);
                nameModifyView.setVisibility(View.GONE);
                nameEdit.setVisibility(View.VISIBLE);
                nameEdit.setFocusable(true);
                nameEdit.setFocusableInTouchMode(true);
                nameEdit.requestFocus();
                nameEdit.setSelection(nameText.getText().toString().length());
                inm.showSoftInput(nameEdit, 0);
                break;
            case R.id.sex_modify:// 性别编辑
                // An open editor is closed first and its text copied to the label, so the save
                // reads the edited name from the label.
                if (nameEdit.getVisibility() != View.GONE) {
                    nameText.setVisibility(View.VISIBLE);
                    nameModifyView.setVisibility(View.VISIBLE);
                    nameEdit.setVisibility(View.GONE);
                    nameText.setText(nameEdit.getText().toString());
                }
                // The dialog and its check boxes are built only once. Their checked state is
                // preset from the label at that point and afterwards keeps whatever the user last
                // chose.
                if (sexDialog == null) {
                    View view = View.inflate(this, R.layout.view_sex_bottom_dialog, null);
                    sexDialog = new AccountTipsDialog(this, view);
                    maleCheckBox = (CheckBox) view.findViewById(R.id.view_dialog_male);
                    femaleCheckBox = (CheckBox) view.findViewById(R.id.view_dialog_famale);
                    sexOkText = (TextView) view.findViewById(R.id.view_dialog_ok);
                    if (sexText.getText().toString().equals("男")) {
                        maleCheckBox.setChecked(true);
                    } else if (sexText.getText().toString().equals("女")) {
                        femaleCheckBox.setChecked(true);
                    }
                    maleCheckBox.setOnClickListener(this);
                    femaleCheckBox.setOnClickListener(this);
                    sexOkText.setOnClickListener(this);
                }
                sexDialog.show();
                break;
            case R.id.password:// 修改密码
                Intent passIntent = new Intent(this, PasswordModifyActivity.class);
                ActivityNavigator.startActivity(passIntent, this);
                break;
            case R.id.view_dialog_ok:// 性别确定
                // A checked male box gives 男 and code 1. Any other state, including neither box
                // checked, gives 女 and code 2.
                if (maleCheckBox.isChecked()) {
                    sexText.setText(genders[0]);
                    genderCode = "1";
                } else {
                    sexText.setText(genders[1]);
                    genderCode = "2";
                }
                sexDialog.dismiss();
                break;
            case R.id.view_dialog_male:// 男
                // This case and the next keep the two boxes mutually exclusive.
                maleCheckBox.setChecked(true);
                femaleCheckBox.setChecked(false);
                break;
            case R.id.view_dialog_famale:// 女
                maleCheckBox.setChecked(false);
                femaleCheckBox.setChecked(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller and its callback are set up first, so the save path has them ready before
        // any handler message runs.
        requestController = (AccountController) ControllerFactory.createController(411, this);
        requestController.setCallback(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_data);
        // The views are filled right away from stored data, and the loader's callback fills them
        // again once a token arrives.
        messageHandler.sendEmptyMessage(msgLoadData);
        showLoading("获取中...");
        AccountLoader loader = new AccountLoader(this);
        loader.setCallback(new AccountLoader.Callback() {
            public void onGetToken(String tokenId) {
                messageHandler.sendEmptyMessage(msgLoadData);
                // The loader's callback also closes the loading dialog opened by showLoading just
                // above.
                progressDialog.dismiss();
            }
        });
        loader.load();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes through ActivityNavigator and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The null checks cover touches that arrive before initViews has run.
        if (nameEdit != null && nameModifyView != null && nameText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
            // If the editor is already closed, only the keyboard is hidden and the touch is
            // reported as unhandled.
            if (nameEdit.getVisibility() == View.GONE) {
                return false;
            }
            // Otherwise the editor closes and its text becomes the label, as in the gender case.
            nameText.setVisibility(View.VISIBLE);
            nameModifyView.setVisibility(View.VISIBLE);
            nameEdit.setVisibility(View.GONE);
            nameText.setText(nameEdit.getText().toString());
        }
        return super.onTouchEvent(event);
    }
}
