/*
 * Shows a ranking screen: up to three featured rankings, each with a title row, an icon and a grid
 * of books, plus a fourth grid that receives the whole rank data. A RankController fetches the
 * data and reports back through onEvent. On success the ranks and labels are flattened into
 * BookInfo lists, saved to LocalDataCache under two fixed keys, and MSG_LOADED is posted; any
 * failure posts MSG_EMPTY. initViews rebuilds a RankListData from those cached lists so the last
 * result appears before the network answers, and showRankData binds it to the grids and records
 * the ids and names that the header rows open. Views are bound only in initViews, which onResume
 * calls, so showLoading and showRankData depend on it having run first.
 */
package com.norveza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.activity.adapter.RankBookAdapter;
import com.norveza.activity.adapter.RankTopAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.MyGridView;
import com.norveza.common.FeatureUtils;
import com.norveza.common.LocalDataCache;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.CommonUtils;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.RankController;
import com.norveza.cont2.R;
import com.norveza.callback.DataCallback;
import com.norveza.database.model.BookInfo;
import com.norveza.model.bean.RankInfo;
import com.norveza.model.bean.RankListData;
import com.cc.cache.ImageManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行列表
 */
public class RankActivity extends ActivityBase implements View.OnClickListener, DataCallback {

	private CommonTitle mTitleBar;// 标题栏
	LinearLayout errorLayout;// 刷新页面
	LinearLayout loadingLayout;
	private MyGridView rankGrid1;// gridview
	private MyGridView rankGrid2;
	private MyGridView rankGrid3;
	private MyGridView rankGrid4;
	private TextView rankNameText1;// 排行榜title
	private TextView rankNameText2;
	private TextView rankNameText3;
	private ImageView rankIcon1;// 排行榜icon
	private ImageView rankIcon2;
	private ImageView rankIcon3;
	RelativeLayout rankLayout1;// 排行榜item
	RelativeLayout rankLayout2;
	RelativeLayout rankLayout3;
	View lineView1;// 间隔线
	View lineView2;
	View lineView3;
	private View lineView4;

	private Intent detailIntent;// 排行榜详情Intent
	/**
	 * Ids and names of the first three ranks, filled by showRankData and passed as the rankId and
	 * rankName extras when a header row is clicked; they stay null until rank data has been shown.
	 */
	private String firstRankId;// 排行ID
	private String secondRankId;
	private String thirdRankId;
	private String firstRankName;// 排行名称
	private String secondRankName;
	private String thirdRankName;

	/**
	 * Flattened rank list read from the cache in initViews, with each rank header entry followed
	 * by its books; showFailState checks it to decide whether anything is still on screen.
	 */
	List<BookInfo> bookList;// 缓存的图书数据
	/**
	 * Label entries read from the cache in initViews; onEvent saves fresh labels under the same
	 * key through a local list of the same name, so this field only changes when initViews runs
	 * again.
	 */
	List<BookInfo> lableList;// 缓存的排行数据

	/**
	 * Holds whichever of the first three ranks showRankData bound last.
	 */
	private RankInfo rankInfo;
	RankListData mRankListData;// 接口对象

	private RankController mRankController;// 控制类

	private RankTopAdapter topAdapter;// 排行榜适配器
	private RankBookAdapter rankAdapter1;// 书籍适配器
	private RankBookAdapter rankAdapter2;
	private RankBookAdapter rankAdapter3;

	/**
	 * Indexes into the rank list for the three featured ranks, bound to rankGrid1, rankGrid2 and
	 * rankGrid3 in that order.
	 */
	private final int kindFirst = 0;// 控制显示第几个排行
	private final int kindSecond = 1;
	private final int kindThird = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ranklist);
		// 加载排行控制类
		mRankController = (RankController) ControllerFactory.createController(4, this);
		mRankController.setCallback(this);// 传递本类并订阅
		handler.sendEmptyMessage(MSG_INIT);// 初始化页面
	}

	/**
	 * 加载进度展示
	 */
	final void showLoading() {
		// The request starts first, then the loading layout is shown; loadingLayout must already
		// be bound by initViews, or setVisibility throws a NullPointerException.
		mRankController.request(0, new Object[0]);
		loadingLayout.setVisibility(View.VISIBLE);// 显示
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	public final void initViews() {
		errorLayout = (LinearLayout) findViewById(R.id.include_error);
		// The retry button sits inside the included error layout, and its clicks reach onClick
		// under R.id.retry.
		findViewById(R.id.retry).setOnClickListener(this);
		mTitleBar = (CommonTitle) findViewById(R.id.title);
		mTitleBar.setIconClickListener(this);
		// 初始化不显示右侧图标
		mTitleBar.setRightIconVisible(false);
		// 如果是全局变量表示是开
		if (FeatureUtils.isOfferWallEnabled(this)) {
			mTitleBar.setRightIconVisible(true);
			// 存储红点变量标识
			if (FeatureUtils.hasOfferWallUpdate(this)) {
				mTitleBar.setRightIconResource(R.drawable.bg_icon_offerwall_red_selector);
			}
		}
		lineView1 = findViewById(R.id.line);
		lineView2 = findViewById(R.id.line2);
		lineView3 = findViewById(R.id.line3);
		lineView4 = findViewById(R.id.line4);
		loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
		rankGrid1 = (MyGridView) findViewById(R.id.act_ranklist_gridview1);
		rankGrid2 = (MyGridView) findViewById(R.id.act_ranklist_gridview2);
		rankGrid3 = (MyGridView) findViewById(R.id.act_ranklist_gridview3);
		rankGrid4 = (MyGridView) findViewById(R.id.act_ranklist_gridview4);
		rankNameText1 = (TextView) findViewById(R.id.act_ranklist_name_text1);
		rankNameText2 = (TextView) findViewById(R.id.act_ranklist_name_text2);
		rankNameText3 = (TextView) findViewById(R.id.act_ranklist_name_text3);
		rankLayout1 = (RelativeLayout) findViewById(R.id.ranklist_rela);
		rankLayout2 = (RelativeLayout) findViewById(R.id.ranklist_rela2);
		rankLayout3 = (RelativeLayout) findViewById(R.id.ranklist_rela3);
		rankIcon1 = (ImageView) findViewById(R.id.act_ranklist_icon_image);
		rankIcon2 = (ImageView) findViewById(R.id.act_ranklist_icon_image2);
		rankIcon3 = (ImageView) findViewById(R.id.act_ranklist_icon_image3);

		// 实例化adapter
		topAdapter = new RankTopAdapter(this);// 排行榜
		rankAdapter1 = new RankBookAdapter(this);// 书籍
		rankAdapter2 = new RankBookAdapter(this);
		rankAdapter3 = new RankBookAdapter(this);

		// 添加item监听
		rankGrid1.setOnItemClickListener(new FirstRankItemListener(this));
		rankGrid2.setOnItemClickListener(new SecondRankItemListener(this));
		rankGrid3.setOnItemClickListener(new ThirdRankItemListener(this));
		rankGrid4.setOnItemClickListener(new OtherRankItemListener(this));

		// Clicking a rank header row opens that rank's detail page with the id and name recorded
		// by showRankData.
		rankLayout1.setOnClickListener(this);
		rankLayout2.setOnClickListener(this);
		rankLayout3.setOnClickListener(this);

		// 加载缓存数据 图书
		// These key strings must match the ones passed to save in
		// onDataLoaded, or the cache is never found.
		bookList = LocalDataCache.load("MRANKLISTFRAGMENTBOOKLISTLOCALDATANAME");
		// 加载缓存数据 排行
		lableList = LocalDataCache.load("MRANKLISTFRAGMENTLABLELOCALDATANAME");

		// Cached data is shown only when both lists are non-empty; otherwise the screen waits for
		// the network result.
		if (bookList != null && lableList != null && bookList.size() > 0 && lableList.size() > 0) {
			mRankListData = new RankListData();
			List<BookInfo> cachedBooks = bookList;
			// Rebuilds ranks from the flattened list that onEvent writes: for cached [R1, b1, b2,
			// R2, b3], R1 gets books [b1, b2] and R2 gets [b3]. onEvent writes headers without
			// setting a hide state, which is what marks them apart from books.
			List<RankInfo> rankList = new ArrayList<RankInfo>();
			if (cachedBooks != null) {
				List<BookInfo> rankBooks = null;
				for (int i = 0; i < cachedBooks.size(); i++) {
					// 没有隐藏状态的是排行头部，其后的书籍归属于该排行
					if (TextUtils.isEmpty(cachedBooks.get(i).getBookHideState())) {
						RankInfo headInfo = new RankInfo();
						headInfo.setImageUrl(cachedBooks.get(i).getBookCoverImgUrl());
						headInfo.setId(cachedBooks.get(i).getBookId());
						headInfo.setName(cachedBooks.get(i).getBookName());
						// A fresh list per header, so the books that follow attach to this rank
						// until the next header starts a new one.
						rankBooks = new ArrayList<BookInfo>();
						headInfo.setBooks(rankBooks);
						rankList.add(headInfo);
					} else {
						rankBooks.add(cachedBooks.get(i));
					}
				}
			}
			// Labels were cached as BookInfo by toBookInfoList and are turned back into RankInfo,
			// with only id, name and image restored.
			List<RankInfo> lableInfoList = toRankInfoList(lableList);
			mRankListData.setRanks(rankList);
			mRankListData.setLabels(lableInfoList);
			showRankData();
		}
	}

	/**
	 * 图片加载
	 * 
	 * @param imageView 显示图片的控件
	 * @param imgUrl 图片地址
	 */
	private static void loadCover(ImageView imageView, String imgUrl) {
		ImageManager.getInstance().displayImage(imgUrl, imageView, "cover");
	}

	/**
	 * 打开书籍详情
	 */
	static void openBookDetails(RankActivity activity, BookInfo info) {
		// Opens from the activity returned by getParent(), the activity this screen is embedded
		// in.
		BookDetailsActivity.launch(activity.getParent(), info.getBookId());
	}

	/**
	 * 打开排行详情
	 */
	static void openRankDetails(RankActivity activity, RankInfo info) {
		// Uses the same rankName and rankId extras that onClick sets for the header rows, which
		// RankListDetailsActivity reads back.
		Intent intent = new Intent(activity.getParent(), RankListDetailsActivity.class);
		intent.putExtra("rankName", info.getName());
		intent.putExtra("rankId", info.getId());
		ActivityNavigator.startActivity(intent, activity.getParent());
	}

	/**
	 * 加载失败时：有缓存则继续展示缓存，否则显示错误页面
	 */
	static void showFailState(RankActivity activity) {
		// && binds tighter than ||, so this reads as bookList non-empty or lableList non-empty.
		// Either one keeps the rank rows visible with only loading hidden; with both empty, the
		// rows and separator lines are hidden and the error layout offers a retry.
		if (activity.bookList != null && activity.bookList.size() != 0 || activity.lableList != null
				&& activity.lableList.size() != 0) {
			activity.rankLayout1.setVisibility(View.VISIBLE);
			activity.rankLayout2.setVisibility(View.VISIBLE);
			activity.rankLayout3.setVisibility(View.VISIBLE);
			activity.loadingLayout.setVisibility(View.GONE);
		} else {
			activity.rankLayout1.setVisibility(View.GONE);
			activity.rankLayout2.setVisibility(View.GONE);
			activity.rankLayout3.setVisibility(View.GONE);
			activity.lineView1.setVisibility(View.GONE);
			activity.lineView2.setVisibility(View.GONE);
			activity.lineView3.setVisibility(View.GONE);
			activity.errorLayout.setVisibility(View.VISIBLE);
			activity.loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 将RankInfo转换为BookInfo
	 */
	private static List<BookInfo> toBookInfoList(List<RankInfo> rankList) {
		// Keeps only id, name and cover URL; it is used to cache the labels, and toRankInfoList
		// reverses it.
		List<BookInfo> list = new ArrayList<BookInfo>();
		if (rankList != null) {
			BookInfo sqlBook = null;
			for (int i = 0; i < rankList.size(); i++) {
				sqlBook = new BookInfo();
				sqlBook.setBookId(rankList.get(i).getId());
				sqlBook.setBookName(rankList.get(i).getName());
				sqlBook.setBookCoverImgUrl(rankList.get(i).getImageUrl());
				list.add(sqlBook);
			}
		}
		return list;
	}

	/**
	 * 将BookInfo转换为RankInfo
	 */
	private static List<RankInfo> toRankInfoList(List<BookInfo> bookList) {
		// Reverse of toBookInfoList: cover URL, id and name are copied, and a null or empty input
		// gives an empty list.
		List<RankInfo> list = new ArrayList<RankInfo>();
		if (bookList != null) {
			RankInfo rankInfo = null;
			for (int i = 0; i < bookList.size(); i++) {
				rankInfo = new RankInfo();
				rankInfo.setImageUrl(bookList.get(i).getBookCoverImgUrl());
				rankInfo.setId(bookList.get(i).getBookId());
				rankInfo.setName(bookList.get(i).getBookName());
				list.add(rankInfo);
			}
		}
		return list;
	}

	/**
	 * 排行数据的展示
	 */
	public final void showRankData() {

		// Lines and rows are shown and the error and loading layouts hidden before binding, so
		// cached data and fresh data end in the same visible state.
		lineView1.setVisibility(View.VISIBLE);
		lineView2.setVisibility(View.VISIBLE);
		lineView3.setVisibility(View.VISIBLE);
		lineView4.setVisibility(View.VISIBLE);
		rankLayout1.setVisibility(View.VISIBLE);
		rankLayout1.setVisibility(View.VISIBLE);
		rankLayout1.setVisibility(View.VISIBLE);

		errorLayout.setVisibility(View.GONE);// 进度信息隐藏
		loadingLayout.setVisibility(View.GONE);

		rankLayout1.setVisibility(View.VISIBLE);
		rankLayout2.setVisibility(View.VISIBLE);
		rankLayout3.setVisibility(View.VISIBLE);

		// Only indexes 0 to 2 bind a grid, and further ranks reach the screen only through
		// topAdapter below; with two ranks, rankGrid3 keeps whatever adapter it already had.
		for (int i = 0; i < mRankListData.getRanks().size(); i++) {
			RankInfo item = mRankListData.getRanks().get(i);
			if (i == kindFirst) {// 第一个排行
				rankInfo = mRankListData.getRanks().get(kindFirst);
				rankAdapter1.setBooks(rankInfo.getBooks());// adapter对象
				rankGrid1.setAdapter(rankAdapter1);
				// 排行标题
				rankNameText1.setText(item.getName());
				// 加载图标
				loadCover(rankIcon1, item.getImageUrl());
			} else if (i == kindSecond) {
				rankInfo = mRankListData.getRanks().get(kindSecond);
				rankAdapter2.setBooks(rankInfo.getBooks());
				rankGrid2.setAdapter(rankAdapter2);
				rankNameText2.setText(item.getName());
				loadCover(rankIcon2, item.getImageUrl());
			} else if (i == kindThird) {
				rankInfo = mRankListData.getRanks().get(kindThird);
				rankAdapter3.setBooks(rankInfo.getBooks());
				rankGrid3.setAdapter(rankAdapter3);
				rankNameText3.setText(item.getName());
				loadCover(rankIcon3, item.getImageUrl());
			}
			// Records the names and ids of up to the first three ranks for the header clicks; the
			// loop stops after index 2, and with fewer ranks the missing entries keep their
			// earlier values.
			for (int j = 0; j < mRankListData.getRanks().size(); j++) {
				if (j == 0) {
					firstRankName = mRankListData.getRanks().get(kindFirst).getName();
					firstRankId = mRankListData.getRanks().get(kindFirst).getId();
				}
				if (j == 1) {
					secondRankName = mRankListData.getRanks().get(kindSecond).getName();
					secondRankId = mRankListData.getRanks().get(kindSecond).getId();

				}
				if (j == 2) {
					thirdRankName = mRankListData.getRanks().get(kindThird).getName();
					thirdRankId = mRankListData.getRanks().get(kindThird).getId();
				}
				if (j > 2) {
					break;
				}
			}
		}// 排行榜适配器数量
		// The fourth grid receives the whole RankListData, ranks and labels together.
		topAdapter.setRankData(mRankListData);
		rankGrid4.setAdapter(topAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// 切换到书架
			BookShelfActivity.launch(getParent());
			// Each click branch logs a Umeng analytics event with its own event id.
			MobclickAgent.onEvent(this, "186");
			break;
		// Retry does nothing while the network is unavailable, leaving the error layout on screen.
		case R.id.retry:
			if (CommonUtils.isNetworkAvailable(this)) {// 如果网络可用
				RankActivity.this.showLoading();
				errorLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.ranklist_rela:// 第一个排行
			detailIntent = new Intent(RankActivity.this, RankListDetailsActivity.class);
			detailIntent.putExtra("rankName", firstRankName);
			detailIntent.putExtra("rankId", firstRankId);
			// Launched through ActivityNavigator with the parent activity as host, like the other
			// screens opened from here.
			ActivityNavigator.startActivity(detailIntent, getParent());
			// MobClick
			MobclickAgent.onEvent(RankActivity.this, "252");
			break;
		case R.id.ranklist_rela2:// 第二个排行
			detailIntent = new Intent(RankActivity.this, RankListDetailsActivity.class);
			detailIntent.putExtra("rankName", secondRankName);
			detailIntent.putExtra("rankId", secondRankId);
			ActivityNavigator.startActivity(detailIntent, getParent());
			// MobClick
			MobclickAgent.onEvent(RankActivity.this, "256");
			break;
		case R.id.ranklist_rela3:// 第三个排行
			detailIntent = new Intent(RankActivity.this, RankListDetailsActivity.class);
			detailIntent.putExtra("rankName", thirdRankName);
			detailIntent.putExtra("rankId", thirdRankId);
			ActivityNavigator.startActivity(detailIntent, getParent());
			// MobClick
			MobclickAgent.onEvent(RankActivity.this, "260");
			break;
		case R.id.title_right:
			final Intent intent = new Intent(getParent(), OfferWallTopActivity.class);
			ActivityNavigator.startActivity(intent, getParent());
			MobclickAgent.onEvent(this, "187");
			break;
		default:
			break;
		}
	}

	@Override
	public final void onEvent(int status, Object obj) {
		switch (status) {
		case -1:// 成功
			// The response replaces mRankListData, but the views are not rebound here; the screen
			// changes only through the message posted below.
			mRankListData = (RankListData) obj;
			List<RankInfo> rankList = mRankListData.getRanks();
			List<RankInfo> lables = mRankListData.getLabels();
			// Flattens each rank into a header BookInfo followed by that rank's books, the layout
			// initViews parses back. Text fields a header lacks are set to empty strings, and its
			// hide state is left unset.
			List<BookInfo> temp = new ArrayList<BookInfo>();
			if (rankList != null) {
				for (int i = 0; i < rankList.size(); i++) {
					BookInfo bookInfo = new BookInfo();
					bookInfo.setBookId(rankList.get(i).getId());
					bookInfo.setBookName(rankList.get(i).getName());
					bookInfo.setBookCoverImgUrl(rankList.get(i).getImageUrl());
					bookInfo.setSourceId("");
					bookInfo.setBookAuthorName("");
					bookInfo.setBookType("");
					bookInfo.setBookIntro("");
					temp.add(bookInfo);
					List<BookInfo> list = rankList.get(i).getBooks();
					// getBooks() of every rank is iterated without a null check, so each rank in
					// the response must carry a books list.
					for (int j = 0; j < list.size(); j++) {
						temp.add(list.get(j));
					}
				}
			}
			// This local shadows the lableList field, so a successful load leaves the field
			// unchanged.
			List<BookInfo> lableList = toBookInfoList(lables);

			// 存储排行缓存数据
			LocalDataCache.save(lableList, "MRANKLISTFRAGMENTLABLELOCALDATANAME");

			// Both caches are overwritten on each success, so the next initViews shows this
			// result.
			LocalDataCache.save(temp, "MRANKLISTFRAGMENTBOOKLISTLOCALDATANAME");

			handler.sendEmptyMessage(MSG_LOADED);

			break;
		default:// 加载失败
			// Any status other than -1 counts as a failure.
			handler.sendEmptyMessage(MSG_EMPTY);
			break;
		}
	}

	/**
	 * Message codes posted to RankHandler: MSG_INIT from onCreate, MSG_LOADED after a successful
	 * load and MSG_EMPTY after a failure.
	 */
	private static final int MSG_INIT = 0;
	private static final int MSG_LOADED = 1;
	private static final int MSG_EMPTY = 2;

	/**
	 * Field initialisers run when the instance is constructed, so the handler exists before
	 * onCreate posts MSG_INIT.
	 */
	private UiHandler handler = new RankHandler(this, this);

	// 能监听物理键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as unhandled and super is not called, so this activity does not run its
		// own back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;// 不执行返回操作
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		// A null title bar means initViews has not run yet, so the first resume binds the views
		// and starts the request.
		if (mTitleBar == null) {
			initViews();// 加载
			// 设置加载中
			showLoading();
		}
		// initViews runs on every resume, re-binding the views, creating new adapters and
		// reloading the cache; on the first resume it therefore runs twice.
		initViews();
		topAdapter.notifyDataSetChanged();
		rankAdapter1.notifyDataSetChanged();
		rankAdapter2.notifyDataSetChanged();
		rankAdapter3.notifyDataSetChanged();

		// 存储红点变量标识，如果是NO表示不显示，并修改图标
		if (!FeatureUtils.hasOfferWallUpdate(this)) {
			mTitleBar.setRightIconResource(R.drawable.bg_icon_offerwall_selector);
		}
		super.onResume();

	}

}
