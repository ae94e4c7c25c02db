/*
 * Shows a top-up card form for the channel and amount passed in through the intent, checks that
 * the card number and password are filled in, and hands both to a UiHandler as a message. onCreate
 * makes this activity the PayDataController's DataCallback and sends message 3 to the handler.
 * initViews reads the intent extras and binds every view, so it has to run before any click or
 * text watcher fires. onEvent stores a PayResult in payResponse and posts message 1, or posts
 * message 4 for any other event code, and onPayResult reads that shared field to open login, show
 * success and close, or show the server message.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.LoadingDialog;
import com.norveza.application.NorvezaApplication;
import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.model.PayDataController;
import com.norveza.data.model.PayChannelItem;
import com.norveza.data.model.PayItem;
import com.norveza.data.model.PayResult;

import java.util.List;

/**
 * 充值卡界面
 *
 */
public class PayFormActivity extends ActivityBase implements OnClickListener, DataCallback {

    private CommonTitle titleBar;

    private TextView cardNameView;
    private TextView balanceView;
    private EditText cardNoEdit;
    private EditText cardPwEdit;
    private Button submitButton;

    /**
     * Filled by initViews with one inflated pag_item row for each hint string of the selected
     * channel.
     */
    private LinearLayout hintsLayout;
    /**
     * Error labels under the two inputs, written by both onClick and the text watchers. Setting an
     * empty string clears the message.
     */
    TextView cardNoError;
    TextView cardPwError;

    /**
     * Created in initViews, and again in showDialog if it is still null. showDialog makes it
     * dismissible only once a result is shown.
     */
    LoadingDialog loadingDialog;

    PayDataController payManager;

    /**
     * payType and payItem come from the "payTypeInfo" and "payItemInfo" extras. initViews calls
     * methods on both without a null check, so the launching screen must supply them.
     */
    PayChannelItem payType;
    PayItem payItem;
    String modeId;
    /**
     * Holds the latest response. onEvent writes it and onPayResult reads it.
     */
    private PayResult payResponse;

    /**
     * Receives message codes 1 to 4 from this class.
     */
    private UiHandler handler = new PayFormHandler(this, this);

    /**
     * 显示提示信息
     *
     * @param isHandling 是否正在处理请求
     * @param flag 是否提交成功
     * @param showMessage 显示的消息
     */
    final void showDialog(boolean isHandling, boolean flag, String showMessage) {
        // Returns early once the activity is finishing, so nothing is shown on a closing screen.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setDismissible(false);
        }
        // While a request is running, show() is used on the non-dismissible dialog. Otherwise the
        // dialog becomes dismissible and showResult shows success or failure according to flag.
        // For example, onPayResult on success calls showDialog(false, true, ok text).
        if (isHandling) {
            loadingDialog.show(showMessage);
        } else {
            loadingDialog.setDismissible(true);
            loadingDialog.showResult(flag, showMessage);
        }
    }

    public final void initViews() {
        loadingDialog = new LoadingDialog(this);
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);

        /* 获得充值卡等数据 */
        modeId = getIntent().getStringExtra("modeId");
        payType = (PayChannelItem) getIntent().getSerializableExtra("payTypeInfo");
        payItem = (PayItem) getIntent().getSerializableExtra("payItemInfo");

        cardNameView = (TextView) findViewById(R.id.tv_card_name);
        balanceView = (TextView) findViewById(R.id.tv_balance);
        cardNoEdit = (EditText) findViewById(R.id.et_card_no);
        cardPwEdit = (EditText) findViewById(R.id.et_card_pw);
        cardNoError = (TextView) findViewById(R.id.tv_card_no_error);
        cardPwError = (TextView) findViewById(R.id.tv_card_pw_error);
        submitButton = (Button) findViewById(R.id.btn_form_submit);
        hintsLayout = (LinearLayout) findViewById(R.id.ll_hints);

        TextView title = (TextView) findViewById(R.id.tv_title);

        // The title is built as HTML so that the channel name plus the card suffix, and the amount
        // plus the balance suffix, appear in color #14be7d. Html.fromHtml turns the font tags into
        // styled spans.
        String titleStr = "当前选择为" + "<font color=#14be7d>" + payType.getName() + getResources().getString(R.string.payform_card) + "</font>" + "，"
                + "充值金额为" + "<font color=#14be7d>" + payItem.getAmount() + getResources().getString(R.string.payform_balance) + "</font>";
        title.setText(Html.fromHtml(titleStr));
        cardNameView.setText(payType.getName() + getResources().getString(R.string.payform_card));
        balanceView.setText(payItem.getAmount() + getResources().getString(R.string.payform_balance));

        submitButton.setOnClickListener(this);
        // The watchers re-check the fields on every edit. An error set by a failed submit clears
        // as soon as the field holds non-blank text.
        cardNoEdit.addTextChangedListener(cardNoWatcher);
        cardPwEdit.addTextChangedListener(cardPwWatcher);

        // 加载充值提示内容
        List<String> payDestList = payType.getHints();
        // Adds one row per hint, in list order. getHints() must return a list, because the loop
        // iterates it directly.
        for (String payMsg : payDestList) {
            // The row is inflated with no parent, so the layout_* attributes on its root are not
            // applied; then it is appended to hintsLayout.
            View layout = LayoutInflater.from(this).inflate(R.layout.pag_item, null, false);
            TextView hintsTextView = (TextView) layout.findViewById(R.id.pay_desc);
            hintsTextView.setText(payMsg);
            hintsLayout.addView(layout);
        }

    }// end initViews

    @Override
    public final void onEvent(int event, Object result) {
        Logger.debug("PayFormActivity", "event" + ":" + event + ",result" + ":" + result);
        // Event -1 means success. A non-null result is cast to PayResult and message 1 is posted;
        // a null result with -1 posts nothing. Every other event code posts message 4.
        switch (event) {
        case -1:
            if (result != null) {
                payResponse = (PayResult) result;
                handler.sendEmptyMessage(1);
            }
            break;
        default:
            handler.sendEmptyMessage(4);
            break;
        }
    }

    /**
     * 提交充值返回的结果
     */
    public final void onPayResult() {
        // State "201" is checked first. It opens login with request code 201 and closes this form.
        // Only state "200" together with payState "200" counts as success.
        if (payResponse != null && "201".equals(payResponse.getState())) {
            LoginActivity.startLoginForResult(this, 201);
            finish();
        } else if (payResponse != null && "200".equals(payResponse.getState()) && "200".equals(payResponse.getPayState())) {
            showDialog(false, true, getResources().getString(R.string.payform_submit_ok));
            // The finish is posted on the application handler with a 1000 ms delay, so the success
            // result stays visible for a second before the form closes.
            NorvezaApplication.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        } else {
            // Any other response, including state 200 with a payState other than 200, shows the
            // server message as a failure.
            showDialog(false, false, payResponse.getMessage());
            Log.d("devuser", "=========" + payResponse.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // The title bar's left button and the back key both close the screen through
        // ActivityNavigator.finishActivity.
        switch (v.getId()) {
        case R.id.title_left:
            ActivityNavigator.finishActivity(this);
            break;
        case R.id.btn_form_submit:
            String cardNo = cardNoEdit.getText().toString();
            String cardPwd = cardPwEdit.getText().toString();
            String cardNoStr = cardNoEdit.getText().toString();
            String cardPwStr = cardPwEdit.getText().toString();
            boolean checkResult;
            // The checks run in order, and a blank (after trim) card number skips the password
            // check. For example, if both fields are blank, only the card number error is shown,
            // and cardPwError keeps its previous text.
            if ("".equals(cardNoStr.trim())) {
                cardNoError.setText(getResources().getString(R.string.payform_no_card));
                checkResult = false;
            } else {
                cardNoError.setText("");
                if ("".equals(cardPwStr.trim())) {
                    cardPwError.setText(getResources().getString(R.string.payform_no_pwd));
                    checkResult = false;
                } else {
                    cardPwError.setText("");
                    checkResult = true;
                }
            }

            // For a valid form, the loading dialog is shown first, then the keyboard is hidden,
            // then message 2 carrying "card_no" and "card_pw" goes to the handler. The values sent
            // are the untrimmed field text.
            if (checkResult) {
                showDialog(true, false, getResources().getString(R.string.payform_submiting));

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS hides the soft keyboard only if the user did not force it open.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Message message = new Message();
                message.what = 2;
                Bundle data = new Bundle();
                data.putString("card_no", cardNo);
                data.putString("card_pw", cardPwd);
                message.setData(data);
                handler.sendMessage(message);
            }

            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay_form);
        // The callback is set before any message is sent, so responses from payManager reach
        // onEvent.
        payManager = new PayDataController(this);
        payManager.setCallback(this);
        handler.sendEmptyMessage(3);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * afterTextChanged reads the whole field again rather than the Editable it is given. Blank or
     * whitespace-only text shows payform_no_card.
     */
    TextWatcher cardNoWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String cardNoStr = cardNoEdit.getText().toString();

            if ("".equals(cardNoStr.trim())) {
                cardNoError.setText(getResources().getString(R.string.payform_no_card));
            } else {
                cardNoError.setText("");
            }
        }
    };

    /**
     * Works the same way for the password field, showing payform_no_pwd when the text is blank
     * after trim.
     */
    TextWatcher cardPwWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String cardPwStr = cardPwEdit.getText().toString();

            if ("".equals(cardPwStr.trim())) {
                cardPwError.setText(getResources().getString(R.string.payform_no_pwd));
            } else {
                cardPwError.setText("");
            }
        }
    };
}
