/*
 * Registers a new account from an email address and password. A register click checks the
 * agreement box, the email and a password of 6 to 16 characters, then builds a parameter list with
 * a timestamp-based hash key and sends it through a RegisterController. The controller answers in
 * onEvent, which turns flags into stateSuccess or stateFailure messages for messageHandler.
 * handleRegisterResult treats code "200" as success, merges the returned fields into the stored
 * user and shows the outcome in a LoadingDialog. onCreate sends a stateInit message instead of
 * wiring the views directly.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.LoadingDialog;
import com.norveza.application.NorvezaApplication;
import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.AccountValidator;
import com.norveza.common.utils.CommonUtils;
import com.norveza.controller.RegisterController;
import com.norveza.controller.ControllerFactory;
import com.norveza.cont2.R;
import com.norveza.database.model.UserInfo;
import com.norveza.model.bean.result.RegisterResponse;
import com.norveza.model.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MailRegisterActivity extends ActivityBase implements OnClickListener, OnFocusChangeListener, DataCallback {
    private EditText emailInput;
    private TextView agreementText = null;
    private ImageView visibleToggle = null;
    private TextView registerButton = null;
    private CheckBox agreementCheck = null;
    private TextView emailPoint = null;
    private TextView passwordPoint = null;
    private EditText passwordInput;
    /**
     * Holds 0 while the password is masked and 1 while it is visible; initViews resets it to 0,
     * and the toggle click flips it.
     */
    private int visibilityMode;
    /**
     * These four values are the message codes sent to messageHandler.
     */
    private final int stateInit = 0;
    private final int stateLoading = 1;
    private final int stateSuccess = 2;
    private final int stateFailure = 3;
    private CommonTitle titleBar;
    RegisterController registerController;
    private String email;
    private String password;
    /**
     * Holds the parameter list of the latest register request after it has been sent.
     */
    List<BasicNameValuePair> registerParams;
    RegisterResponse registerResult = null;
    LoadingDialog loadingView;
    private UiHandler messageHandler = new RegisterMessageHandler(this,
            this);

    /**
     * staysLong picks the error colour; false gives the plain hint colour used for the guidance
     * shown when a field gains focus.
     */
    private void showError(TextView textView, String errorMessage,
            boolean staysLong) {
        if (textView != null && !TextUtils.isEmpty(errorMessage)) {
            textView.setVisibility(View.VISIBLE);
            textView.setTextColor(getResources().getColor(
                    staysLong ? R.color.hint_error_color : R.color.hint_color));
            textView.setText(errorMessage);
        }
    }

    /**
     * Does not run the result handling itself; it posts a RegisterResultRunnable to the
     * application handler.
     */
    static void postRegisterResult(MailRegisterActivity activity) {
        RegisterResultRunnable task = new RegisterResultRunnable(activity);
        NorvezaApplication.getHandler().post(task);
    }

    /**
     * Does nothing once the activity is finishing. The dialog cannot be dismissed while loading,
     * and becomes dismissible once a result is shown.
     */
    private void showProgress(boolean isLoading, boolean success,
            String message) {
        if (!isFinishing()) {
            if (loadingView == null) {
                loadingView = new LoadingDialog(this);
                loadingView.setDismissible(false);
            }
            if (isLoading) {
                loadingView.show(message);
            } else {
                loadingView.setDismissible(true);
                loadingView.showResult(success, message);
            }
        }
    }

    /**
     * Empty input and a bad format get different messages; a valid address hides the hint with
     * INVISIBLE so the layout does not shift.
     */
    private boolean checkEmail(String email) {
        boolean valid = false;
        if (TextUtils.isEmpty(email)) {
            showError(emailPoint, "请输入邮箱账号", true);
        } else if (!AccountValidator.isEmail(email)) {
            showError(emailPoint, "邮箱格式错误，请重新输入", true);
        } else {
            emailPoint.setVisibility(View.INVISIBLE);
            valid = true;
        }
        return valid;
    }

    /**
     * Starts with the password masked, attaches this activity as click and focus listener, and
     * keeps the soft keyboard hidden at first.
     */
    public final void initViews() {
        visibilityMode = 0;
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);
        agreementText = (TextView) this.findViewById(R.id.proxy_text2);
        agreementCheck = (CheckBox) this.findViewById(R.id.checkBox_mail);
        emailInput = (EditText) this.findViewById(R.id.edit_email);
        passwordInput = (EditText) this.findViewById(R.id.edit_password);
        visibleToggle = (ImageView) this.findViewById(R.id.img_visible);
        registerButton = (TextView) this.findViewById(R.id.mail_register_ok);
        emailPoint = (TextView) this.findViewById(R.id.mail_point);
        passwordPoint = (TextView) this.findViewById(R.id.pwd_point);
        visibleToggle.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        emailInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 键盘初始为隐藏
        
    }

    @Override
    public final void onEvent(int flag, Object result) {
        // Only -1 counts as success, and its result is cast to RegisterResponse and stored before
        // the message is sent; -102 and every other flag send stateFailure.
        switch (flag) {
        case -102:
            messageHandler.sendEmptyMessage(stateFailure);
            break;
        case -1:
            registerResult = (RegisterResponse) result;
            messageHandler.sendEmptyMessage(stateSuccess);
            break;
        default:
            messageHandler.sendEmptyMessage(stateFailure);
        }
    }

    /**
     * Does nothing when no response is stored. For code "200", only non-empty returned fields
     * overwrite the stored user, and the email is the one captured at click time. If no stored
     * user exists, nothing is saved, but the account page is still marked for refresh and success
     * is shown. Any other code shows the server's message as a failure.
     */
    public final void handleRegisterResult() {
        if (registerResult != null) {
            String msg = registerResult.message;
            String code = registerResult.code;
            if (code.equals("200")) {
                RegisterResponse registerInfo = registerResult;
                UserInfo loginAccountInfo = UserManager
                        .getUserInfo(getApplicationContext());
                if (loginAccountInfo != null) {
                    if (!TextUtils.isEmpty(email)) {
                        loginAccountInfo.setEmail(email);
                    }

                    if (!TextUtils.isEmpty(registerInfo.userId)) {
                        loginAccountInfo.setUserId(registerInfo.userId);
                    }

                    if (!TextUtils.isEmpty(registerInfo.nickName)) {
                        loginAccountInfo.setNickName(registerInfo.nickName);
                    }

                    if (!TextUtils.isEmpty(registerInfo.session)) {
                        loginAccountInfo.setSession(registerInfo.session);
                    }

                    if (!TextUtils.isEmpty(registerInfo.gender)) {
                        loginAccountInfo.setGender(registerInfo.gender);
                    }

                    UserManager.saveUserInfo(getApplicationContext(), loginAccountInfo);
                }
                AccountActivity.markRefreshOnResume();
                showProgress(false, true, "注册成功");
            } else {
                showProgress(false, false, msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left:
            ActivityNavigator.finishActivity(this);
            break;
        case R.id.img_visible:
            // Switches the input type between masked and visible password text, with the icon
            // matching the new state.
            if (visibilityMode == 1) {
                visibilityMode = 0;
                visibleToggle.setImageResource(R.drawable.password_invisible);
                passwordInput
                        .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                                | InputType.TYPE_CLASS_TEXT);
            } else {
                visibilityMode = 1;
                visibleToggle.setImageResource(R.drawable.password_visible);
                passwordInput
                        .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                | InputType.TYPE_CLASS_TEXT);
            }
            break;
        case R.id.proxy_text2:
            WebKitActivity.startAgreement(this);
            break;
        case R.id.mail_register_ok: // 注册
            // The analytics event is sent on every click, before the agreement check. When the box
            // is unchecked, the click does nothing and shows no message.
            MobclickAgent.onEvent(this, "113");
            if (agreementCheck.isChecked()) {
                // flag ends as 2 for an empty password, 1 for a length outside 6 to 16, or 3 when
                // valid; only 3 sends the request. For example, "abc12" (5 characters) gives 1 and
                // the too-short message.
                int flag = 0;
                String email_id = emailInput.getText().toString().trim();
                String password_txt = passwordInput.getText().toString()
                        .trim();
                // Captured before validation, so handleRegisterResult later uses the address from
                // the most recent click.
                email = email_id;
                password = password_txt;
                boolean emailValid = checkEmail(email_id);

                if (emailValid) {
                    if (TextUtils.isEmpty(password_txt)) {
                        flag = 2;
                        showError(passwordPoint, "请设置登录密码", true);
                    } else if (password_txt.length() < 6) { // 密码长度不足
                        flag = 1;
                        showError(passwordPoint, "密码过短，请输入6-16位新密码",
                                true);
                    } else if (password_txt.length() > 16) { // 密码长度超出
                        flag = 1;
                        showError(passwordPoint, "密码过长，请输入6-16位新密码",
                                true);
                    } else {
                        passwordPoint.setVisibility(View.INVISIBLE);
                        flag = 3;
                    }

                    if (flag == 3) {
                        showProgress(true, false, "正在注册");
                        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

                        // The key is the hash of a fixed prefix followed by the millisecond
                        // timestamp, and the same timestamp string is sent as its own parameter.
                        long timestamp = System.currentTimeMillis();
                        String time = String.valueOf(timestamp);
                        StringBuilder sb = new StringBuilder();
                        sb.append("YOUR_REGISTER_SECRET_KEY");
                        sb.append(timestamp);
                        String result = CommonUtils
                                .hash(sb.toString().toString());

                        params.add(new BasicNameValuePair("key", result));
                        params.add(new BasicNameValuePair("timestamp", time));
                        // type is "2" and the account is the email. The password is added only
                        // when non-empty, which the length check above already guarantees on this
                        // path.
                        params.add(new BasicNameValuePair("type", "2"));
                        params.add(new BasicNameValuePair("account", email));
                        if (!TextUtils.isEmpty(password)) {
                            params.add(new BasicNameValuePair("password",
                                    password));
                        }
                        registerParams = params;
                        registerController.request(0, registerParams);
                    }
                }

            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller (id 413) and its callback are set up before super.onCreate runs.
        registerController = (RegisterController) ControllerFactory
                .createController(413, this);
        registerController.setCallback(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_mail_register);
        // View wiring is triggered by this message rather than called directly.
        messageHandler.sendEmptyMessage(stateInit);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Reacts only when a field gains focus: it swaps the focused and normal backgrounds and
        // shows a neutral hint. Focusing the password also checks the untrimmed email text, which
        // replaces the email hint with an error or hides it.
        if (v.getId() == R.id.edit_email && hasFocus) {
            ((RelativeLayout) findViewById(R.id.layout_email))
                    .setBackgroundResource(R.drawable.input_box_f);
            ((RelativeLayout) findViewById(R.id.layout_psw))
                    .setBackgroundResource(R.drawable.input_box_n);
            showError(emailPoint, "请输入真实有效邮箱，可用于密码找回", false);
        } else if (v.getId() == R.id.edit_password && hasFocus) {
            ((RelativeLayout) findViewById(R.id.layout_email))
                    .setBackgroundResource(R.drawable.input_box_n);
            ((RelativeLayout) findViewById(R.id.layout_psw))
                    .setBackgroundResource(R.drawable.input_box_f);
            showError(passwordPoint, "可输入6-16位字母或数字", false);
            checkEmail(emailInput.getText().toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and the screen closes through ActivityNavigator.
        if (keyCode == event.KEYCODE_BACK) {
            ActivityNavigator.finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
