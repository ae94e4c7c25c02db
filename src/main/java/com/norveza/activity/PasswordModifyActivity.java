/*
 * Lets a signed-in user change the account password, using two password fields with show/hide
 * toggles, local checks on the new password, and a signed request through
 * PasswordModifyController. A modify_ok click validates the input and posts msgSubmit to handler.
 * submitModify shows a progress dialog and sends the user id, both processed passwords, a key and
 * a timestamp. The controller answers through onEvent, which stores resultMessage or errorMessage,
 * posts msgSuccess or msgFailure and dismisses the dialog. onModifyResult toasts the outcome. When
 * the text contains "成功", it stores the new password in the user info and finishes with RESULT_OK.
 */
package com.norveza.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.PasswordInputFilter;
import com.norveza.application.PasswordProcess;
import com.norveza.callback.DataCallback;
import com.norveza.common.utils.AccountValidator;
import com.norveza.common.utils.CommonUtils;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.PasswordModifyController;
import com.norveza.cont2.R;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PasswordModifyActivity extends ActivityBase implements
        View.OnClickListener, View.OnFocusChangeListener, DataCallback {

    private CommonTitle titleBar;

    private EditText oldPasswordEdit = null;
    private EditText newPasswordEdit = null;
    private ImageView oldVisibleIcon = null;
    private ImageView newVisibleIcon = null;
    private TextView modifyOkButton = null;

    /**
     * 1 means the field shows plain text and 0 means it is masked. initViews sets both to 1, and
     * each icon click in onClick flips its flag.
     */
    private int oldPasswordVisible;
    private int newPasswordVisible;

    private String resultMessage;
    private ProgressDialog progressDialog;
    /**
     * Holds the last parameter list that submitModify built and sent.
     */
    List<BasicNameValuePair> params;

    String errorMessage;

    private PasswordModifyController passwordController;

    /**
     * Consecutive codes 0 to 3 posted to handler: init from onCreate, submit after validation, and
     * success or failure from onEvent.
     */
    private final static int msgInit = 0;
    private final static int msgSubmit = msgInit + 1;
    private final static int msgSuccess = msgInit + 2;
    private final static int msgFailure = msgInit + 3;
    private Handler handler = new PasswordModifyHandler(this);

    /**
     * Restores the cursor after the transformation method changes. An index below 0 or past the
     * end moves the cursor to the end of the text, so -1 in a 5-character field becomes 5.
     */
    private static void setCursor(EditText editText, int pos) {
        if (pos < 0 || pos > editText.getText().length()) {
            pos = editText.getText().length();
        }
        editText.setSelection(pos);
    }

    public final void initViews() {
        oldPasswordVisible = 1;
        newPasswordVisible = 1;
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);

        oldPasswordEdit = (EditText) findViewById(R.id.edit_old_password);
        newPasswordEdit = (EditText) findViewById(R.id.edit_new_password);
        oldVisibleIcon = (ImageView) findViewById(R.id.img_old_visible);
        newVisibleIcon = (ImageView) findViewById(R.id.img_new_visible);
        modifyOkButton = (TextView) findViewById(R.id.modify_ok);

        oldVisibleIcon.setOnClickListener(this);
        newVisibleIcon.setOnClickListener(this);
        modifyOkButton.setOnClickListener(this);
        oldPasswordEdit.setOnFocusChangeListener(this);
        newVisibleIcon.setOnFocusChangeListener(this);

        // One PasswordInputFilter instance filters the input of both fields.
        InputFilter passwordInputFilter = new PasswordInputFilter();

        InputFilter[] filters = { passwordInputFilter };
        oldPasswordEdit.setFilters(filters);
        newPasswordEdit.setFilters(filters);
    }

    @Override
    public final void onEvent(int state, Object object) {
        switch (state) {
        case -1:
            resultMessage = (String) object;
            handler.sendEmptyMessage(msgSuccess);
            break;
        case -102:
            errorMessage = "请联网..";
            handler.sendEmptyMessage(msgFailure);
            break;
        default:
            errorMessage = "请联网..";
            handler.sendEmptyMessage(msgFailure);
            break;
        }

        // The dialog is dismissed for every state. If onEvent fires before submitModify has
        // created the dialog, isShowing throws NullPointerException, which is caught and printed.
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void submitModify() {
        // The dialog is created once and reused for later submissions.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在修改密码");
        }

        progressDialog.show();
        List<BasicNameValuePair> parames = new ArrayList<BasicNameValuePair>();
        String oldPassword = oldPasswordEdit.getText().toString().trim();
        String newPassword = newPasswordEdit.getText().toString().trim();
        // Both trimmed passwords pass through PasswordProcess.getLgPassword before they are added
        // to the request.
        oldPassword = PasswordProcess.getLgPassword(oldPassword);
        newPassword = PasswordProcess.getLgPassword(newPassword);
        
        UserInfo userInfo = UserManager.getUserInfo(this);
        parames.add(new BasicNameValuePair("userid", userInfo.getUserId()));
        parames.add(new BasicNameValuePair("pwd_old", oldPassword));
        parames.add(new BasicNameValuePair("pwd_new", newPassword));

        // request signature: hash of the salt followed by the timestamp
        long curtime = System.currentTimeMillis();
        String timestamp = curtime + "";
        String md5Key = CommonUtils.hash("YOUR_SIGN_SALT" + curtime);
        parames.add(new BasicNameValuePair("key", md5Key));
        parames.add(new BasicNameValuePair("timestamp", timestamp));

        params = parames;
        // The list is kept in params and sent with request code 0.
        passwordController.request(0, params);
    }

    /**
     * A null or empty resultMessage means no server text arrived, and a generic failure toast is
     * shown. Otherwise the text is always shown, and success is recognised only by the substring
     * "成功". On success the locally stored password becomes the trimmed new text. resultMessage is
     * then cleared so a later call does not repeat it.
     */
    public final void onModifyResult() {

        if (!TextUtils.isEmpty(resultMessage)) {
            Toast.makeText(this, resultMessage, Toast.LENGTH_LONG).show();
            if (resultMessage.contains("成功")) {
                UserInfo userInfo = UserManager.getUserInfo(this);
                String newPassword = newPasswordEdit.getText().toString().trim();
                userInfo.setPassword(newPassword);
                setResult(RESULT_OK);
                finish();
            }
            resultMessage = null;
        } else {
            errorMessage = "修改失败";
            showToast(errorMessage);
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.title_left:
            finish();
            break;
        case R.id.img_old_visible:
            // The flag moves from 1 to 0 to mask the field with PasswordTransformationMethod and
            // the invisible icon, and from 0 to 1 to show plain text with
            // HideReturnsTransformationMethod. The selection is read first because changing the
            // transformation method can move the cursor.
            if (oldPasswordVisible == 1) {
                oldPasswordVisible = 0;
                int index = oldPasswordEdit.getSelectionStart();
                oldVisibleIcon.setImageResource(R.drawable.password_invisible);
                oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                setCursor(oldPasswordEdit, index);
            } else {
                oldPasswordVisible = 1;
                int index = oldPasswordEdit.getSelectionStart();
                oldVisibleIcon.setImageResource(R.drawable.password_visible);
                oldPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                setCursor(oldPasswordEdit, index);

            }
            break;
        case R.id.img_new_visible:
            if (newPasswordVisible == 1) {
                newPasswordVisible = 0;
                int index = newPasswordEdit.getSelectionStart();
                newVisibleIcon.setImageResource(R.drawable.password_invisible);
                newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                setCursor(newPasswordEdit, index);
            } else {
                newPasswordVisible = 1;
                int index = newPasswordEdit.getSelectionStart();
                newVisibleIcon.setImageResource(R.drawable.password_visible);
                newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                setCursor(newPasswordEdit, index);
            }
            break;

        case R.id.modify_ok:
            String oldPassword = oldPasswordEdit.getText().toString().trim();
            String newPassword = newPasswordEdit.getText().toString().trim();
            // Checks run in this order: both fields non-empty, then letters or digits only in the
            // new password, then a length of 6 to 16. For example, "abc12" fails with the
            // too-short message and "abc123" passes. The old password is only checked for
            // emptiness.
            if (!TextUtils.isEmpty(oldPassword)
                    && !TextUtils.isEmpty(newPassword)) {

                if (!AccountValidator.isLettersOrDigits(newPassword)) {
                    showToast("请输入6-16位字母或数字");
                    return;
                }

                if (newPassword.length() < 6) {
                    showToast("密码过短，请输入6-16位新密码");
                    return;
                }

                if (newPassword.length() > 16) {
                    showToast("密码过长，请输入6-16位新密码");
                    return;
                }

                handler.sendEmptyMessage(msgSubmit);
            } else {
                showToast("没填密码呀");
            }

            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller is created and given this activity as its callback before super.onCreate
        // runs. msgInit is posted only after the layout is set.
        passwordController = (PasswordModifyController) ControllerFactory
                .createController(412, this);
        passwordController.setCallback(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_passwordmodify);
        handler.sendEmptyMessage(msgInit);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only edit_old_password changes the backgrounds. Gaining focus highlights the old box and
        // dims the new one, and losing focus does the reverse.
        switch (v.getId()) {
        case R.id.edit_old_password:
            if (hasFocus) {
                ((RelativeLayout) findViewById(R.id.layout_old))
                        .setBackgroundResource(R.drawable.input_box_f);
                ((RelativeLayout) findViewById(R.id.layout_new))
                        .setBackgroundResource(R.drawable.input_box_n);
            } else {
                ((RelativeLayout) findViewById(R.id.layout_old))
                        .setBackgroundResource(R.drawable.input_box_n);
                ((RelativeLayout) findViewById(R.id.layout_new))
                        .setBackgroundResource(R.drawable.input_box_f);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity hides the soft keyboard for both fields before
        // normal touch handling runs.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(oldPasswordEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(newPasswordEdit.getWindowToken(), 0);
        return super.onTouchEvent(event);
    }
}
