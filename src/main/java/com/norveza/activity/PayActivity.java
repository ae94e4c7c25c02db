/*
 * Shows the recharge home page: the balance, up to three payment modes and hint lines, all taken
 * from one order-info request. Work runs through a Handler. onCreate sends message 3, which builds
 * the views and sends 0; message 0 asks PayDataController for data, and its reply in onEvent
 * becomes message 1 (show) or 2 (error screen). Tapping a mode opens the Alipay page, or the
 * shared other-payment page with a mode id. When this activity receives a new intent, it returns
 * RESULT_OK, clears the pay callback and closes.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.LoadingDialog;
import com.norveza.callback.DataCallback;
import com.norveza.common.PayCallbackManager;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.model.PayDataController;
import com.norveza.model.bean.PayDetail;
import com.norveza.model.bean.PayOrderInfo;

import java.util.List;

public class PayActivity extends ActivityBase implements View.OnClickListener, DataCallback{

	private CommonTitle titleBar;
	LinearLayout errorLayout;
	private TextView retryButton;

	LinearLayout payLayout;
	private LinearLayout alipayLayout;
	private LinearLayout phoneLayout;
	private LinearLayout gameLayout;
	private LinearLayout hintsLayout;
	
	private TextView alipayText;
	private TextView phoneText;
	private TextView gameText;
	
	private ImageButton alipayIcon;
	private ImageButton phoneIcon;
	private ImageButton gameIcon;
	private TextView balanceText;
	LinearLayout loadingLayout;

	PayDataController dataController;
	PayOrderInfo orderInfo = null;
	
	private ActivityNavigator presenter;
	private LoadingDialog loadingDialog;
	
	/**
	 * Mode ids are the strings "1", "2" and "3". Any other id leaves the icon unchanged. The
	 * method is only called for modes whose isChange is "1".
	 */
	private static void setIconByMode(ImageButton iconBtn, String modeId) {
		if ("1".equals(modeId)) {
			iconBtn.setImageResource(R.drawable.icon_alipay_event);
		} else if ("2".equals(modeId)) {
			iconBtn.setImageResource(R.drawable.icon_phone_event);
		} else if ("3".equals(modeId)) {
			iconBtn.setImageResource(R.drawable.icon_game_event);
		} 
	}
	
	/**
	 * Runs from message 3, after setContentView, and ends by queuing message 0. That way the
	 * request starts only once every view its reply updates has been found.
	 */
	public final void initViews() {
		this.loadingLayout = (LinearLayout) this.findViewById(R.id.include_loading);
		this.loadingDialog = new LoadingDialog(this);
		this.titleBar = (CommonTitle) this.findViewById(R.id.title);
		this.titleBar.setLeftClickListener(this);
		
		this.errorLayout = (LinearLayout) this.findViewById(R.id.include_error);
		this.retryButton = (TextView) this.findViewById(R.id.retry);
		this.retryButton.setOnClickListener(this);
		payLayout = (LinearLayout) this.findViewById(R.id.ll_pay);
		alipayLayout = (LinearLayout) this.findViewById(R.id.ll_b_alipay);
		phoneLayout = (LinearLayout) this.findViewById(R.id.ll_b_phone);
		gameLayout = (LinearLayout) this.findViewById(R.id.ll_b_game);
		hintsLayout = (LinearLayout) this.findViewById(R.id.ll_hints);
		alipayText = (TextView) this.findViewById(R.id.tv_b_alipay);
		phoneText = (TextView) this.findViewById(R.id.tv_b_phone);
		gameText = (TextView) this.findViewById(R.id.tv_b_game);
		alipayIcon = (ImageButton) this.findViewById(R.id.i_b_alipay);
		phoneIcon = (ImageButton) this.findViewById(R.id.i_b_phone);
		gameIcon = (ImageButton) this.findViewById(R.id.i_b_game);
		balanceText = (TextView) this.findViewById(R.id.tv_balance);
		alipayIcon.setOnClickListener(this);
		phoneIcon.setOnClickListener(this);
		gameIcon.setOnClickListener(this);
		handler.sendEmptyMessage(0);
		loadingLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Message codes: 0 requests data, 1 shows it, 2 shows the error screen, 3 builds the views.
	 * Case 3 falls through into default, which only breaks. The no-argument Handler uses the
	 * looper of the thread that creates the activity.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dataController.requestData();
				break;
			
			case 1:
				showPayInfo();
				break;
				
			case 2:
				loadingLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				break;
				
			case 3:
				initViews();
				
			default:
				break;
			}
		}
		
	};


	@Override
	public void onEvent(int arg0, Object obj) {
		Logger.debug("PayActivity", "event:"+arg0+",result:"+obj);
		switch (arg0) {
		case -1:
			if(obj != null) {
				orderInfo = (PayOrderInfo) obj;
				handler.sendEmptyMessage(1);
			}
			break;

		default:
			handler.sendEmptyMessage(2);
		break;
	}
}
	/**
	 * Code "201" opens login and closes this page. "200" fills the page. Any other code leaves the
	 * pay layout hidden and shows the server message through the loading dialog.
	 */
	public final void showPayInfo() {
		loadingLayout.setVisibility(View.GONE);
		if ("201".equals(orderInfo.getCode())) {
			LoginActivity.startLoginForResult(this, 201);
			this.finish();
		} else if ("200".equals(orderInfo.getCode())) {
			payLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			
			// Appending an empty string turns the balance into text whatever its type.
			balanceText.setText(orderInfo.getBalance()+"");
			
			List<PayDetail> payDetailLists = orderInfo.getPayModes();
			String modeId;
			String modeName;
			String isChange;
			// A mode row is shown only when its id appears in the reply, and rows for absent modes
			// are left as they are. For example, a single mode with id "2", name "X" and isChange
			// "1" makes the phone row visible with text X and the phone event icon, leaving the
			// Alipay and game rows untouched.
			for (PayDetail detail : payDetailLists) {
				modeId = detail.getModeId();
				modeName = detail.getModeName();
				isChange = detail.getIsChange();
				if ("1".equals(modeId)) {
					
					alipayLayout.setVisibility(View.VISIBLE);
					alipayText.setText(modeName);
				} else if ("2".equals(modeId)) {
					
					phoneLayout.setVisibility(View.VISIBLE);
					phoneText.setText(modeName);
				} else if ("3".equals(modeId)) {
					
					gameLayout.setVisibility(View.VISIBLE);
					gameText.setText(modeName);
				} 
				if ("1".equals(isChange)) {
					if ("1".equals(modeId)) {
						setIconByMode(alipayIcon, modeId);
					} else if ("2".equals(modeId)) {
						setIconByMode(phoneIcon, modeId);
					} else if ("3".equals(modeId)) {
						setIconByMode(gameIcon, modeId);
					}
				}
			}
			
			List<String> descLists = orderInfo.getDescriptions();
			// Each call appends one inflated row per description to hintsLayout, without clearing
			// earlier rows.
			for (String desc : descLists) {
				View descView = LayoutInflater.from(this).inflate(R.layout.pag_item, null, false);
				TextView descText = (TextView) descView.findViewById(R.id.pay_desc);
				descText.setText(desc);
				hintsLayout.addView(descView);
			}
		} else {
			this.loadingDialog.showResult(false, orderInfo.getMessage());
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_left:
			ActivityNavigator.finishActivity(this);
			break;
			
		case R.id.retry:
			// With no network the tap does nothing. Otherwise the views already exist, so only
			// message 0 is resent.
			if (CommonUtils.isNetworkAvailable(this)) {
				loadingLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				handler.sendEmptyMessage(0);
			}
			break;
			
		case R.id.i_b_alipay:
			// The Alipay page needs no extra. The phone and game modes share PayOtherActivity and
			// are told apart by the "modeId" extra.
			Intent payIntent = new Intent(this,PayAlipayActivity.class);
			ActivityNavigator.startActivity(payIntent, this);
			break;
			
		case R.id.i_b_phone:
			Intent phoneIntent = new Intent(this,PayOtherActivity.class);
			phoneIntent.putExtra("modeId", "2");			
			ActivityNavigator.startActivity(phoneIntent, this);
			break;
			
		case R.id.i_b_game:
			Intent ganmeIntent = new Intent(this,PayOtherActivity.class);
			ganmeIntent.putExtra("modeId", "3");			
			ActivityNavigator.startActivity(ganmeIntent, this);
			break;

		default:
			break;
		}		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Any non-null new intent is treated as a finished recharge. The intent itself is returned
		// as the result data before the pay callback is cleared and the page closes.
		if (intent != null) {
			Logger.info("PayActivity", "充值完成，关闭充值首页，并刷新余额...");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			setResult(Activity.RESULT_OK, intent);
			PayCallbackManager.getInstance().setCallback(null);
			PayActivity.this.finish();
		}
	}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.act_pay);
			presenter = ActivityNavigator.getInstance();
			// The controller and its callback are set before message 3 is queued, so the
			// controller exists when message 0 calls requestData.
			dataController = new PayDataController(this);
			dataController.setCallback(this);
			handler.sendEmptyMessage(3);
		}
		
		@Override
		public boolean onKeyDown(int arg0, KeyEvent arg1) {
			// Back is consumed and routed through ActivityNavigator, like the title's left button.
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
		
}
