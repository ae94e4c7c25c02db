/*
 * Loads the payment channels and shows them in an ExpandableListView, with each channel as a group
 * and its amounts as child rows. Picking a child opens PayFormActivity with that channel, the item
 * and the mode id. onCreate sets this activity as the PayDataController's DataCallback and sends
 * message 3; initViews sends message 0 and shows the loading view. onEvent stores the response and
 * its channel list in payListInfo and payTypes, then posts message 1, or message 2 for other event
 * codes; onPayListLoaded reads those fields. Only one group stays expanded at a time, and Globals
 * holds this activity as its context between onStart and onStop.
 */
package com.norveza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.LoadingDialog;
import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.model.PayDataController;
import com.norveza.data.model.PayChannelItem;
import com.norveza.model.bean.PayChannelResult;
import com.norveza.data.model.PayItem;
import com.norveza.swiftp.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * 电信充值
 *
 */
public class PayOtherActivity extends ActivityBase implements OnClickListener, OnChildClickListener, OnGroupExpandListener, DataCallback {
    private ExpandableListView listView;
    LinearLayout loadingLayout;
    LinearLayout errorLayout;
    private TextView retryButton;
    private CommonTitle titleBar;
    private ActivityNavigator navigator;
    /**
     * Replaced by onEvent with the server's channel list and set to null in onDestroy. Group and
     * child positions index into it.
     */
    private List<PayChannelItem> payTypes = new ArrayList<PayChannelItem>();

    private PayTypeAdapter adapter;
    private LoadingDialog loadingDialog;
    PayDataController payManager;
    /**
     * Read from the "modeId" extra. "2" selects the phone title and "3" the game title, and any
     * other value keeps the layout's title. It is passed on to the form unchanged.
     */
    String modeId;
    private static final String TAG = "PayOtherActivity";

    private PayChannelResult payListInfo;

    private UiHandler handler = new PayOtherHandler(this, this);

    /**
     * 初始化界面.
     */
    public final void initViews() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);
        loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
        loadingDialog=new LoadingDialog(PayOtherActivity.this);
        retryButton=(TextView) findViewById(R.id.retry);
        errorLayout = (LinearLayout) findViewById(R.id.include_error);
        retryButton.setOnClickListener(this);
        modeId = getIntent().getStringExtra("modeId");
        if ("2".equals(modeId)) {
            titleBar.setTitle(getResources().getString(R.string.payother_phone_title));
        } else if ("3".equals(modeId)) {
            titleBar.setTitle(getResources().getString(R.string.payother_game_title));
        }
        listView = (ExpandableListView) findViewById(R.id.expandable_list_view);
        listView.setOnChildClickListener(this);
        listView.setOnGroupExpandListener(this);

        // Message 0 starts the load, and the retry button sends the same message.
        handler.sendEmptyMessage(0);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 实体解析完毕回调方法.
     *
     * @param retData 异常码
     * @param ext 实体
     */
    @Override
    public final void onEvent(int retData, Object ext) {
        Logger.debug(TAG, "event" + ":" + retData + ",result" + ":" + ext);
        Logger.e("devuser", "==event===" + retData);
        switch (retData) {
        // For -1 with a non-null result, payTypes is replaced by getChannels(), which may be null,
        // and message 1 is posted. A -1 with a null result posts nothing.
        case -1:
            if (ext != null) {
                payListInfo = (PayChannelResult) ext;
                if (payListInfo != null) {
                    payTypes = payListInfo.getChannels();
                }
                handler.sendEmptyMessage(1);
            }
            break;
        default:
            handler.sendEmptyMessage(2);
            break;
        }
    }

    /**
     * 实体加载成功.
     * 用于更新UI操作
     */
    public final void onPayListLoaded() {
        // The loading view is hidden whatever the outcome. If payListInfo is null, nothing else
        // changes.
        loadingLayout.setVisibility(View.GONE);
        if (payListInfo != null) {
            // Code "201" opens login with request code 201 and closes this screen. Code "200" with
            // a channel list builds a new adapter. Anything else shows the server message as a
            // failure.
            if ("201".equals(payListInfo.getCode())) {
                LoginActivity.startLoginForResult(this, 201);
                finish();
            } else if (payTypes != null && "200".equals(payListInfo.getCode())) {
                errorLayout.setVisibility(View.GONE);
                adapter = new PayTypeAdapter(this, this, payTypes);
                listView.setAdapter(adapter);

                if (payTypes != null && payTypes.size() > 0) {
                    // Expanding the first group fires onGroupExpand, which collapses all the other
                    // groups.
                    listView.expandGroup(0);
                }
            } else {
                loadingDialog.showResult(false, payListInfo.getMessage());
            }
        }
    }

    /**
     * 点击二级目录项的事件响应
     * @param parent ExpandableListView对象
     * @param view View对象
     * @param groupPosition 一级目录位置
     * @param childPosition 二级目录位置
     * @param id 条目ID
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View view, final int groupPosition, final int childPosition, long id) {
        // The positions come from the list view and index payTypes and the channel's items, which
        // the adapter was built from. Returning false leaves the click unconsumed.
        PayChannelItem payType = payTypes.get(groupPosition);
        PayItem payItem = (PayItem) payType.getItems().get(childPosition);
        Intent intent = new Intent(this, PayFormActivity.class);
        intent.putExtra("payTypeInfo", payType);
        intent.putExtra("payItemInfo", payItem);
        intent.putExtra("modeId", modeId);
        ActivityNavigator.startActivity(intent, this);
        return false;
    }

    /**
     * 按钮的点击事件响应.
     *
     * @param v View对象
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left:
            ActivityNavigator.finishActivity(this);
            break;
        case R.id.retry:
            // Retry acts only when the network is available; otherwise the tap does nothing.
            if (CommonUtils.isNetworkAvailable(this)) {
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                handler.sendEmptyMessage(0);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay_other);
        navigator = ActivityNavigator.getInstance();
        payManager = new PayDataController(this);
        payManager.setCallback(this);
        handler.sendEmptyMessage(3);
    }

    @Override
    protected void onDestroy() {

        payTypes = null;
        super.onDestroy();
    }

    /**
     * 关闭二级目录项
     * @param groupPosition 展开的一级目录位置
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses every group except the one just expanded, so at most one stays open. The
        // adapter exists by then, because groups can only be expanded after it is set.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (groupPosition != i) {
                listView.collapseGroup(i);
            }
        }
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

    @Override
    protected void onStart() {
        super.onStart();
        // Set here and cleared in onStop, so Globals refers to this activity only while it is
        // started.
        Globals.setContext(this);
    }

    @Override
    protected void onStop() {
        Globals.setContext(null);
        super.onStop();
    }
}
