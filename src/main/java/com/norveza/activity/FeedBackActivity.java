/*
 * Lets a user type feedback and optional contact details and submits them through a
 * FeedBackController created in onCreate. onClick checks the text, fills the contact with the user
 * id when it is empty, sends the request and shows a loading dialog that can't be dismissed. The
 * controller answers through onEvent, which only picks the message text and a msg code for the
 * handler; the UI work then happens in the handler, and showSubmitResult closes the progress UI,
 * optionally clears the text and shows the message. initViews wires the buttons plus a touch
 * listener and a text watcher on the content box.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norveza.activity.viewport.LoadingDialog;
import com.norveza.application.NorvezaApplication;
import com.norveza.callback.DataCallback;
import com.norveza.common.utils.CommonUtils;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.FeedBackController;
import com.norveza.cont2.R;
import com.norveza.model.bean.FeedBackResponse;
import com.norveza.model.manager.UserManager;

/**
 * 反馈页
 */
public class FeedBackActivity extends ActivityBase implements View.OnClickListener,
        DataCallback {

    private final int msgInit = 0;

    private final int msgSuccess = 1;

    private final int msgFailure = 2;

    /**
     * Cap on feedback length; remainingCount starts equal to it, so an empty box has 250
     * characters left.
     */
    private final int maxLength = 250;

    /**
     * onEvent only sets message and sends one of the msg codes. The UI work runs in this handler.
     */
    private Handler handler = new FeedBackHandler(this);

    private FeedBackController feedBackController;

    private EditText contactEdit;

    EditText contentEdit;

    TextView numberText;

    LoadingDialog loadingDialog;

    /**
     * Set by onEvent before it sends a msg code, and read by showSubmitResult for the toast.
     */
    String message;

    int remainingCount = maxLength;

    private String contact, content;

    private FeedBackResponse response;

    // Runs after a submission: closes the progress UI, optionally clears the input and shows the message
    static void showSubmitResult(FeedBackActivity activity, boolean clearContent) {
        // The done-runnable goes through the application handler, so it runs later, after the
        // clearing and toast below, which happen straight away in this call.
        FeedBackSubmitDoneRunnable runnable = new FeedBackSubmitDoneRunnable(activity);
        NorvezaApplication.getHandler().post(runnable);
        if (clearContent) {
            ((EditText) activity.findViewById(R.id.feedback_content_edit)).setText("");
        }
        activity.showToast(activity.message);
    }

    public final void initViews() {

        contentEdit = (EditText) findViewById(R.id.feedback_content_edit);
        contentEdit.setOnTouchListener(new FeedBackContentTouchListener(this));

        contactEdit = (EditText) findViewById(R.id.feedback_contact_edit);

        numberText = (TextView) findViewById(R.id.feedback_number_text);
        contactEdit.setSelected(false);
        contentEdit.setSelected(true);

        findViewById(R.id.feedback_commit_text).setOnClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);

        contentEdit.addTextChangedListener(new FeedBackContentWatcher(this));
    }

    @Override
    public final void onEvent(int statusCode, Object object) {
        // Cleared first so a message from an earlier submission never carries over into this
        // result.
        message = null;
        switch (statusCode) {
        case -2:
            message = getResources()
                    .getString(R.string.retry_after_connect_network);
            handler.sendEmptyMessage(msgFailure);
            break;
        case -1:
            response = (FeedBackResponse) object;
            // Success needs both a response and code "200". A response with any other code still
            // supplies its own message, and a null response falls back to the fixed failure text.
            if (response != null && "200".equals(response.getCode())) {
                message = response.getMessage();
                handler.sendEmptyMessage(msgSuccess);
            } else {
                if (response != null) {
                    message = response.getMessage();
                } else {
                    message = "提交失败";
                }

                handler.sendEmptyMessage(msgFailure);
            }
            break;
        default:
            message = getResources().getString(R.string.net_error_text);
            handler.sendEmptyMessage(msgFailure);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left:
            ActivityNavigator.finishActivity(this);
            break;
        case R.id.feedback_commit_text:
            CommonUtils.hideSoftInput(this);
            // Only the content is trimmed; a body of nothing but spaces becomes empty and stops
            // the submission here.
            content = contentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                showToast("请输入反馈内容");
                return;
            }
            contact = ((EditText) findViewById(R.id.feedback_contact_edit))
                    .getText().toString();
            // An empty contact field is replaced by the signed-in user's id before the request is
            // built.
            if (contact.equals("")) {
                contact = UserManager.getUserInfo(FeedBackActivity.this)
                        .getUserId();
            }

            feedBackController.request(0, "submit",
                    content, contact);
            // The dialog is created once and reused across submissions.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setDismissible(false);
            }
            loadingDialog.show("正在提交反馈");

            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller and its callback are set up before super.onCreate, so a callback target
        // exists before the rest of creation runs.
        feedBackController = (FeedBackController) ControllerFactory.createController(
                45, this);
        feedBackController.setCallback(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);

        // msgInit is sent after setContentView, so the setup it triggers finds the inflated views.
        handler.sendEmptyMessage(msgInit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
