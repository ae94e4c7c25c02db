/*
 * Lists Alipay recharge items and starts an Alipay payment for the tapped one. One
 * PayDataController serves two requests: the channel list when the page opens, and a pay order on
 * item click. onEvent tells the replies apart by result type. Handler messages set the order of
 * work: 4 builds the views, 0 requests the list, 1 shows the items, 2 handles a pay order and 3
 * shows the error screen. Globals holds this activity as its context only between onStart and
 * onStop.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.LoadingDialog;
import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.AlipayHelper;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.model.PayDataController;
import com.norveza.model.bean.PayChannelInfo;
import com.norveza.data.model.PayChannelItem;
import com.norveza.model.bean.PayChannelResult;
import com.norveza.data.model.PayItem;
import com.norveza.swiftp.Globals;

import java.util.ArrayList;
import java.util.List;

public class PayAlipayActivity extends ActivityBase implements View.OnClickListener,AdapterView.OnItemClickListener,DataCallback{
	
	private CommonTitle titleBar;
	LinearLayout loadingLayout;
	LinearLayout errorLayout;
	private TextView retryButton;
	private ListView itemListView;
	private PayItemAdapter itemAdapter;
	List<PayItem> itemList = new ArrayList<PayItem>();

	private PayChannelResult channelResult;
	private PayChannelItem channelInfo;
	PayChannelInfo payInfo;
	PayDataController dataController;
	
	private ActivityNavigator presenter;
	private LoadingDialog loadingDialog;
	
	/**
	 * Code "201" opens login and closes this page. "200" hands the order string to AlipayHelper.
	 * Any other code shows the server message as a toast.
	 */
	private void handlePayChannelInfo() {
		if ("201".equals(payInfo.getCode())) {
			LoginActivity.startLoginForResult(this, 201);
			this.finish();
		} else if ("200".equals(payInfo.getCode())) {
			new AlipayHelper(this).pay(payInfo.getOrderInfo());
		} else {
			showToast(payInfo.getMessage());
		}
	}
	
	public final void initViews() {
		this.titleBar = (CommonTitle) this.findViewById(R.id.title);
		this.titleBar.setLeftClickListener(this);
		this.loadingLayout = (LinearLayout) this.findViewById(R.id.include_loading);
		this.loadingDialog = new LoadingDialog(this);
		this.errorLayout = (LinearLayout) this.findViewById(R.id.include_error);
		this.retryButton = (TextView) this.findViewById(R.id.retry);
		this.retryButton.setOnClickListener(this);
		this.itemListView = (ListView) this.findViewById(R.id.lv_paydata);
		itemAdapter = new PayItemAdapter(this,this);
		itemListView.setAdapter(itemAdapter);
		itemListView.setOnItemClickListener(this);
		this.handler.sendEmptyMessage(0);
		this.loadingLayout.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Case 4 falls through into default, which only breaks.
	 */
	private UiHandler handler = new UiHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dataController.requestData();
				break;
			
			case 1:
				showPayItems();
				break;
				
			case 2:
				handlePayChannelInfo();
				break;
			
			case 3:
				loadingLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				break;
			
			case 4:
				initViews();
			default:
				break;
			}
		}
		
	};

	@Override
	public void onEvent(int arg0, Object result) {
		Logger.debug("PayAlipayActivity", "event:"+arg0+",result:"+result);
		switch (arg0) {
			case -1:
				if(result != null) {
					// A PayChannelInfo is the pay-order reply, and any other non-null result is
					// cast to the channel list. Only the first channel is used. If the list is
					// empty, channelInfo keeps its earlier value, which is null on the first load.
					if(result instanceof PayChannelInfo) {
						payInfo = (PayChannelInfo) result;
						handler.sendEmptyMessage(2);
					}else {
						channelResult = (PayChannelResult) result;
						if(channelResult.getChannels() != null && channelResult.getChannels().size() != 0){
							channelInfo = (PayChannelItem) channelResult.getChannels().get(0);
						}
						handler.sendEmptyMessage(1);
					}
				}
				break;
				
			default:
				handler.sendEmptyMessage(3);
			break;
		}
	}
	
	/**
	 * Does nothing when no channel list has arrived. Code 200 with no channel counts as failure
	 * and shows the server message.
	 */
	public final void showPayItems() {
		loadingLayout.setVisibility(View.GONE);
		if(channelResult!=null){
			if ("201".equals(channelResult.getCode())) {
				LoginActivity.startLoginForResult(this, 201);
				this.finish();
			} else if(channelInfo!=null && "200".equals(channelResult.getCode())) {
				errorLayout.setVisibility(View.GONE);
				// itemList now refers to the channel's items. onItemClick indexes into that list
				// by the tapped position.
				itemList = channelInfo.getItems();
				itemAdapter.notifyDataSetChanged();
			} else {
				loadingDialog.showResult(false, channelResult.getMessage());
			}
		}
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_left:
			ActivityNavigator.finishActivity(this);		
			break;
			
		case R.id.retry:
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
		setContentView(R.layout.act_pay_alipay);
		presenter = ActivityNavigator.getInstance();
		dataController = new PayDataController(this);
		dataController.setCallback(this);
		handler.sendEmptyMessage(4);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Globals gets this activity as context while it is visible and is cleared again in
		// onStop.
		Globals.setContext(this);
	}

	@Override
	protected void onStop() {
		Globals.setContext(null);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		itemList = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int arg0, KeyEvent arg1) {
		boolean ret = false;
		// Callback on pressing back
		if (arg0 == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.finishActivity(this);
			ret = true;
		} else {
			ret = super.onKeyDown(arg0, arg1);
		}
		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The position indexes itemList directly. "1" is the mode id sent for Alipay, the same id
		// PayActivity uses for its Alipay row. The reply comes back as a PayChannelInfo and
		// becomes message 2.
		PayItem payItem = itemList.get(position);
		dataController.requestPay("1",channelInfo.getId(),payItem.getId());
		
	}
}
