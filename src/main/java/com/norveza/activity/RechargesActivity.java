/*
 * Lists the user's recharge records page by page and offers a button into PayActivity. initViews
 * binds the views, attaches the RechargeAdapter and a LoadMoreFooter, and requests page 1 through
 * RechargeController. onEvent merges each page into records, parses the total page count and posts
 * a message to the handler. showData then chooses between the refreshed list, the kept list with
 * its footer removed, and the empty layout. Retry re-requests the current page when the network is
 * available, and every resume logs an analytics event.
 */
package com.norveza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.adapter.RechargeAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.LoadMoreFooter;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.util.StringUtil;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.RechargeController;
import com.norveza.cont2.R;
import com.norveza.callback.DataCallback;
import com.norveza.model.bean.RechargeListData;
import com.norveza.model.bean.RechargeRecord;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录
 */
public class RechargesActivity extends ActivityBase implements View.OnClickListener, DataCallback {

	private CommonTitle titleBar;// 标题
	private ListView listView;// 列表对象

	private TextView hintText;// 提示
	/**
	 * The first successful page's list is taken as is, and later non-null pages are appended to
	 * it.
	 */
	List<RechargeRecord> records;// 最终结果集
	List<RechargeRecord> newRecords;// 当前解析
	RechargeController rechargeController; // 业务层
	private RechargeAdapter rechargeAdapter;// 充值记录Adapter
	private RechargeListData rechargeData;// 接口返回对象
	private Intent payIntent;

	LinearLayout loadingLayout;// 进度
	LinearLayout errorLayout;
	LinearLayout emptyLayout;
	private TextView retryButton;

	/**
	 * Message codes posted to RechargeHandler: msgInit from onCreate, msgLoaded after a success,
	 * msgEmpty after a failure with no records, and msgLoading after a failure once records exist.
	 */
	private final int msgInit = 0;
	private final int msgLoaded = 1;
	private final int msgEmpty = 2;
	private final int msgLoading = 3;
	/**
	 * Incremented on every successful response, even one with no data, so the next request moves
	 * on to the following page.
	 */
	int pageIndex = 1;// 当前页面从1开始
	int totalPages;// 总页数

	private UiHandler handler = new RechargeHandler(this, this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (rechargeController == null) {// 如果控制类为空
			rechargeController = (RechargeController) ControllerFactory.createController(50, this);
		}
		rechargeController.setCallback(this);// 传递本类
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_recharges);
		handler.sendEmptyMessage(msgInit);// 初始化
	}

	/**
	 * 分页调用API
	 */
	private void requestPage() {
		loadingLayout.setVisibility(View.VISIBLE);// 加载中
		errorLayout.setVisibility(View.GONE);// 错误Layout隐藏
		// The page number is sent as a string, e.g. "1" for the first request.
		rechargeController.request(0, pageIndex + "");// 加载数据
	}

	public final void initViews() {
		hintText = (TextView) findViewById(R.id.tv_hint);
		titleBar = (CommonTitle) findViewById(R.id.title);
		titleBar.setLeftClickListener(this);// 添加监听
		// 去充值按钮
		findViewById(R.id.act_gorecharges).setOnClickListener(this);

		loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
		errorLayout = (LinearLayout) findViewById(R.id.include_error);
		listView = (ListView) findViewById(R.id.act_recharges_list);
		// 实例化加载进度监听
		RechargeFooterListener listener = new RechargeFooterListener(this);
		loadMoreFooter = new LoadMoreFooter(this, listener);
		listView.addFooterView(loadMoreFooter);

		loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
		emptyLayout = (LinearLayout) findViewById(R.id.act_recharges_null);
		retryButton = (TextView) errorLayout.findViewById(R.id.retry);
		retryButton.setOnClickListener(this);
		// The adapter is set once here, and showData only replaces its records.
		rechargeAdapter = new RechargeAdapter(this);
		listView.setAdapter(rechargeAdapter);
		// requestPage also shows the loading layout and hides the error layout before the footer
		// starts its progress.
		requestPage();// 请求数据
		loadMoreFooter.showLoading();
		emptyLayout.setVisibility(View.GONE);// 空布局隐藏

	}

	/**
	 * 进度布局对象
	 */
	LoadMoreFooter loadMoreFooter;

	/**
	 * 回调函数
	 */
	@Override
	public final void onEvent(int status, Object obj) {
		switch (status) {
		case -1:// 成功
			pageIndex++;
			rechargeData = (RechargeListData) obj;// 赋值
			if (rechargeData != null) {// 数据不为空
				if (!TextUtils.isEmpty(rechargeData.getTotalPages())) {// 总页数不为空
					// A non-numeric total page string makes Integer.parseInt throw out of onEvent.
					totalPages = Integer.parseInt(rechargeData.getTotalPages());// 变量赋值
				}
				newRecords = rechargeData.getRecords();// 得到充值记录List
				// If the first page arrives with a null list, records stays null, and a later
				// failure still posts msgEmpty.
				if (records == null) {
					records = newRecords;// 赋值
				} else if (newRecords != null) {
					records.addAll(newRecords);// 否则合并
				}
			}
			handler.sendEmptyMessage(msgLoaded);
			break;
		default:
			if (records == null) {
				handler.sendEmptyMessage(msgEmpty);
			} else {
				handler.sendEmptyMessage(msgLoading);// 显示加载进度
			}
			break;
		}

	}

	/**
	 * 数据加载后的数据填充
	 */
	public final void showData() {
		// The empty layout is shown only when no records have been listed.
		loadingLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// 数据不为空时展示列表，否则显示空布局
		if (rechargeData != null && rechargeData.getRecords() != null && rechargeData.getRecords().size() > 0) {
			// 是否显示提示
			if (StringUtil.isNotEmpty(rechargeData.getHint())) {
				// The hint is hidden again only in the empty-layout branch, so once shown it stays
				// for later pages.
				hintText.setVisibility(View.VISIBLE);
				hintText.setText(rechargeData.getHint());
			}
			// a copy: later pages are merged into records on the request's thread
			rechargeAdapter.setRecords(new ArrayList<RechargeRecord>(records));
			rechargeAdapter.notifyDataSetChanged();
			errorLayout.setVisibility(View.GONE);
			// 总页数
			if (!TextUtils.isEmpty(rechargeData.getTotalPages())) {
				// totalPages was already parsed from this same response in onEvent.
				totalPages = Integer.parseInt(rechargeData.getTotalPages());
			}
			loadMoreFooter.stopLoading();
		} else if (records != null && records.size() > 0) {
			// an empty later page: the listed records stay, and there is nothing more to load
			listView.removeFooterView(loadMoreFooter);
		} else {
			hintText.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			ActivityNavigator.finishActivity(this);
			break;
		case R.id.retry:
			if (CommonUtils.isNetworkAvailable(this)) {// 如果网络可用
				requestPage();
				// The empty layout is hidden while retrying; requestPage has already hidden the
				// error layout and shown loading.
				emptyLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.act_gorecharges:// 充值
			// Opens PayActivity from this activity itself, where the rank screens pass getParent()
			// instead.
			payIntent = new Intent(this, PayActivity.class);
			ActivityNavigator.startActivity(payIntent, this);
			break;
		default:
			break;
		}
	}

	// 能监听物理键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes through ActivityNavigator and consumes the event, so the default back
		// handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Logs the analytics event on every resume, before super.onResume.
		MobclickAgent.onEvent(this, "86");
		super.onResume();
	}
}
