/*
 * Shows the home recommendation page: a header with an auto-scrolling image gallery, dot
 * indicators and a notice bar, above a list of recommended books grouped into notice sections. On
 * view creation it posts message 0, and initViews first fills the gallery and list from the local
 * cache, then asks the controller for "recommend". The controller reports back through onEvent. A
 * page reply is flattened by handleRecommendData into focusItems and noticeBooks, cached, and
 * shown by showNoticeData, which then asks for "notice" and relies on the noticeShowing flag to
 * read the next reply as notice text. UI work goes through the handler's message codes 0 to 3.
 */
package com.norveza.activity.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.ActivityNavigator;
import com.norveza.activity.BookDetailsActivity;
import com.norveza.activity.FragmentActivityBase;
import com.norveza.activity.MoreRecommengActivity;
import com.norveza.activity.adapter.FocusGalleryAdapter;
import com.norveza.activity.adapter.NoticeAdapter;
import com.norveza.activity.viewport.RecommendGallery;
import com.norveza.callback.DataCallback;
import com.norveza.common.AdUtils;
import com.norveza.common.FeatureUtils;
import com.norveza.common.LocalDataCache;
import com.norveza.common.utils.CommonUtils;
import com.norveza.cont2.R;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.RecommendController;
import com.norveza.database.model.BookInfo;
import com.norveza.net.bean.FocusItem;
import com.norveza.net.bean.NoticeItem;
import com.norveza.net.bean.RecommendResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页精品页Fragment页
 */
public class RecommendFragment extends FragmentBase implements View.OnClickListener, AdapterView.OnItemClickListener, DataCallback {

	/** 当前Fragment页所在的主Activity页引用 */
	FragmentActivityBase activity;

	/** 接收从网站返回的首页推荐数据，包括有滚动设置，和书籍推荐 */
	private RecommendResponse recommendResult;

	/** 首页精品页精品推荐控制器，负责获取首页精品推荐翻页图片展示数据、书籍推荐数据等网络请求 */
	private RecommendController recommendController;
	
	/** 精品推荐主页书籍简短信息展示ListView */
	private ListView listView;
	/** 精品推荐ListView页的头部（图片翻页展示Gallery+书籍推荐展示） */
	private View headerView;
	
	/** 精品推荐图片自动翻页展示Gallery */
	private RecommendGallery gallery;
	/** 精品推荐图片自动翻页展示Gallery适配器 */
	private FocusGalleryAdapter focusAdapter;
	List<FocusItem> focusItems;// 存放首页焦点图的类
	LinearLayout indicatorContainer;// 焦点图下显示当前页面的圆点
	/**
	 * Number of gallery images and of indicator dots. It is set from the cache or from a reply
	 * with at least one image, and it is the modulo that maps a gallery position to a dot.
	 */
	int focusCount = 0;// 焦点图个数
	int currentFocusIndex = 0;// 当前显示焦点图位置
	/** 滚动公告展示布局 */
	LinearLayout headerNoticeLayout;
	/** 精品推荐主页滚动公告文字 */
	TextView headerNoticeText;

	private ViewPager viewPager;

	private final int typeFirst = 0;
	private final int typeSecond = 1;
	private final int typeThird = 2;
	private final int typeFourth = 3;

	/** 加载失败时，重新加载布局 */
	LinearLayout errorLayout;
	/** 获取网络推荐数据前，显示正在加载布局 */
	LinearLayout loadingLayout;
	/** Fragment根布局 */
	private View rootView;

	List<BookInfo> cachedImageBooks = new ArrayList<BookInfo>();
	private List<BookInfo> cachedBooks = new ArrayList<BookInfo>();
	/**
	 * True from showNoticeData's "notice" request until the next onEvent call, which it marks as
	 * the notice reply rather than a page reply.
	 */
	private boolean noticeShowing;// 滚动公告是否查看过

	private NoticeAdapter noticeAdapter;// 滚动公告适配器
    /** 焦点图的宽度和高度 */
	private int screenWidth;
	private int galleryHeight;

	public RecommendFragment() {
	}

	public RecommendFragment(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0 :
					initViews();
					break;

				case 1 :
					showNoticeData();    //显示有滚动公告下的推荐数据
					
					break;

				case 2 :
					showLoadError();
					break;
					
				case 3 :
					// The notice strings are joined with four spaces into one line for the notice
					// bar; a reply of ["a","b"] becomes "a    b".
					headerNoticeText.setText(TextUtils.join("    ", msg.getData().getStringArrayList("noticeInfo")));
					break;
					
				default :
					break;
			}
		}
	};

	/**
	 * 网络请求失败时，有本地焦点图数据则隐藏差错布局，否则显示差错布局
	 */
	private void showLoadError() {
		// With cached gallery images the cached page stays on screen, so a failed refresh only
		// hides the spinner instead of covering the page with the error layout.
		if (cachedImageBooks != null && cachedImageBooks.size() > 0) {
			loadingLayout.setVisibility(View.GONE);// 加载布局不可见
			errorLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);// 加载布局不可见
			errorLayout.setVisibility(View.VISIBLE);// 加载失败布局可见
		}
	}

	/**
	 * 将滚动公告信息转化为书籍推荐信息，以让两者合二为一，方便显示
	 *
	 * @param notices 滚动公告原始信息
	 * @return 转化后的书籍列表
	 */
	private static List<BookInfo> convertNoticeToBooks(List<NoticeItem> notices) {
		List<BookInfo> convertBooks = new ArrayList<BookInfo>();
		// A null input yields an empty list, not null, so callers can test the size alone.
		if (notices == null) {
			return convertBooks;
		}
		for (int i = 0; i < notices.size(); i++) {
			// Each notice becomes a header row, then its books, then a trailer row; two notices
			// holding 3 and 0 books give 1+3+1 + 1+0+1 = 7 rows. The header has an empty book id
			// and an empty discount, which onItemClick uses to tell it apart from real books.
			BookInfo firstBook = new BookInfo();
			//标题
			firstBook.setBookName(notices.get(i).getTitle());
			firstBook.setBookStatus(notices.get(i).getColor());
			//栏目名称
			firstBook.setBookAuthorName(notices.get(i).getColumnId());
			//书籍ID做标识，不显示
			firstBook.setBookId("");
			firstBook.setBookCoverImgUrl("");
			firstBook.setBookType("");
			firstBook.setBookIntro("");
			firstBook.setBookHideState("");
			firstBook.setDiscount("");
			convertBooks.add(firstBook);

			if(notices.get(i).getBooks() != null) {
				for(int j = 0; j < notices.get(i).getBooks().size(); j++){
					// The notice's own book objects are given the notice colour in place before
					// they are added; they are not copies.
					notices.get(i).getBooks().get(j).setBookStatus(notices.get(i).getColor());
					convertBooks.add(notices.get(i).getBooks().get(j));
				}
			}
			
			// The trailer row keeps the column id in the author field and the notice title in the
			// discount field. onItemClick recognises it by its fixed name and passes these values
			// to the more-books screen.
			BookInfo lastBook = new BookInfo();
			lastBook.setBookName("查看更多书籍");
			lastBook.setBookAuthorName(notices.get(i).getColumnId());
			lastBook.setDiscount(notices.get(i).getTitle());
			lastBook.setBookStatus(notices.get(i).getColor());
			lastBook.setBookId("");
			lastBook.setBookCoverImgUrl("");
			lastBook.setBookType("");
			lastBook.setBookIntro("");
			lastBook.setBookHideState("");
			convertBooks.add(lastBook);
		}
		return convertBooks;
	}

	/**
	 * 处理接收网络请求的书籍推荐数据
	 *
	 * @param recommendResult 从网站返回的首页推荐数据，包括有滚动设置，和书籍推荐
	 */
	private void handleRecommendData(RecommendResponse recommendResult) {
		//初始化焦点图
        List<FocusItem> focusList = recommendResult.getFocusItems();
        // Server focus items without an image URL are dropped, so the gallery shows no blank
        // slides.
        if ((focusList != null) && (focusList.size() > 0)) {
            for (int i = 0; i < focusList.size(); i++) {
                FocusItem item = focusList.get(i);
                if (!TextUtils.isEmpty(item.getImageUrl())) {
                    focusItems.add(item);
                }
            }
        }
		//积分墙广告处理
		if ((AdUtils.isAdEnabled(activity)) && (FeatureUtils.isOfferWallEnabled(activity)) ) {
            // Offer-wall slides come from the "offerwall" preferences as id_i, name_i and url_i
            // keys. At most the first three are read, and entries without a URL are skipped.
            SharedPreferences sp = activity.getSharedPreferences(
                    "offerwall",0);
            int offerwallCount = sp.getInt("offerwallCount",0);
            if(offerwallCount != 0) {
            	if(offerwallCount > 3) {
            		offerwallCount = 3;
            	}
            	for(int i = 0; i < offerwallCount; i++) {
                    String id = sp.getString("id_" + i,null);
                    String name = sp.getString("name_" + i,null);
                    String url = sp.getString("url_" + i,null);
                    if(!TextUtils.isEmpty(url)) {
                    	FocusItem item = new FocusItem();
                    	
                        item.setId(id);
                        item.setName(name);
                        item.setImageUrl(url);
                        // Type "2" marks an offer-wall slide; the gallery click handler opens it
                        // with state 1.
                        item.setType("2");
                        focusItems.add(item);
                    }
                }
            }
        }
		List<BookInfo> focusBooks = new ArrayList<BookInfo>();
		// focusCount changes only when there is at least one slide, so an empty reply keeps the
		// previous count. In the cached copy, any type other than "2" is stored as "1".
		if (focusItems != null && focusItems.size() > 0) {
			focusCount = focusItems.size();
			for (int i = 0; i < focusItems.size(); i++) {
				BookInfo book = new BookInfo();
				if ("2".equals(focusItems.get(i).getType()))
					book.setBookType("2");
				else
					book.setBookType("1");
				book.setBookCoverImgUrl(focusItems.get(i).getImageUrl());
				book.setBookId(focusItems.get(i).getId());
				book.setBookName(focusItems.get(i).getName());
				focusBooks.add(book);
			}
			// Saved under the same key that initViews reads, so the next launch can show these
			// slides before the network answers.
			LocalDataCache.save(focusBooks, "MSQUARERECOMMENDFRAGMENTIMGSLOCALDATANAME");// 将推荐图片数据写入本地
		}

		List<NoticeItem> systemNotices = recommendResult.getNotices();
		if (systemNotices != null && systemNotices.size() > 0) {
			// noticeBooks is replaced only when the reply has notices; otherwise the earlier list
			// stays in use.
			noticeBooks = convertNoticeToBooks(systemNotices);
			LocalDataCache.save(noticeBooks, "MSQUAREADDRECOMMENDFRAGMENTBOOKINFOLOCALDATANAME");// 将推荐书籍数据写入本地
		}

		// Display goes through message 1 so that showNoticeData runs on the handler's thread.
		handler.sendEmptyMessage(1);
	}

	/**
	 * 焦点图刷新
	 */
	private void refreshFocusIndicators() {
		// Old dots are removed first so that repeated calls do not pile up indicators.
		indicatorContainer.removeAllViews();

		for (int i = 0; i < focusCount; i++) {
			ImageView imgView = new ImageView(activity);
			// Each dot's id and child index equal its slide index, which onItemSelected relies on
			// when highlighting.
			imgView.setId(i);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			imgView.setLayoutParams(layoutParams);
			imgView.setPadding(5, 5, 5, 5);
			imgView.setImageResource(R.drawable.ic_focus);
			indicatorContainer.addView(imgView);
		}
	}

	/**
	 * Fragment页切换为当前页时调用，开始焦点图轮播
	 */
	@Override
	public final void loadData() {
		MobclickAgent.onEvent(activity, "14");
		if (gallery != null) {
			// Auto-scroll is turned on each time the page becomes current; pauseGallery turns it
			// off again.
			gallery.enableAutoScroll();
		}
		super.loadData();
	}

	/**
	 * 网络请求数据完成后，控制器层所调用的函数
	 *
	 * @param dataType 请求操作码
	 * @param result 请求返回结果
	 */
	@Override
	public final void onEvent(int dataType, Object result) {
		switch (dataType) {
			case -1 :
				
				if (result != null) {
					// After showNoticeData sets noticeShowing and requests "notice", the next
					// successful result is the notice reply, not a RecommendResponse. It is passed
					// on as message 3, which fills the notice bar, and the flag is cleared.
					if (noticeShowing) {
						Message msg = new Message();
						msg.what = 3;
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("noticeInfo", (ArrayList<String>) result);
						msg.setData(bundle);
						handler.sendMessage(msg);
						noticeShowing = false;
					} else {
						
						recommendResult = (RecommendResponse) result;
						
						// The list is cleared before it is refilled, so slides loaded from the
						// cache are replaced, not duplicated.
						focusItems.clear();
						handleRecommendData(recommendResult);// 从网络数据中加载数据
					}
				}
				break;
			default : {
				
				// 网络请求失败
				if (!noticeShowing) {
					handler.sendEmptyMessage(2);
				}
				// A failed notice request clears the flag too, so the next reply is read as a page
				// again.
				noticeShowing = false;

				break;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Stops auto-scroll without stopping the gallery timer; only onDestroy stops the timer.
	 */
	public final void pauseGallery(){
		if (gallery != null) {
			gallery.disableAutoScroll();
		}
	}
	/**
	 * Fragment页初始化时，获取控件和加载本地数据，包括有：
	 * <p>1.精品推荐主页面页主列表</p>
	 * <p>2.本地缓存的焦点图数据和推荐书籍数据</p>
	 */
	public final void initViews() {
		// Created here, before the gallery listeners or the cache code use it.
		focusItems = new ArrayList<FocusItem>();

		rootView.findViewById(R.id.retry).setOnClickListener(this);
		errorLayout = (LinearLayout) rootView.findViewById(R.id.include_error);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.include_loading);
		
		screenWidth = CommonUtils.getScreenWidth();
		
		galleryHeight = CommonUtils.dip2px(activity, 135.0f);

		headerView = View.inflate(activity, R.layout.recommend_header, null);
		headerNoticeLayout = (LinearLayout) headerView.findViewById(R.id.recommend_notice_layout);
		headerNoticeText = (TextView) headerView.findViewById(R.id.recommend_notice_textview);
		headerView.findViewById(R.id.recommend_notice_closedbut).setOnClickListener(this);
		indicatorContainer = (LinearLayout) headerView.findViewById(R.id.recommend_larger_project_gallery_focus_indicator_container);
		
		listView = (ListView) rootView.findViewById(R.id.act_recommend_list);
		noticeAdapter = new NoticeAdapter(activity);
		
		gallery = (RecommendGallery) headerView.findViewById(R.id.recommend_larger_project_gallery);
		gallery.setFocusable(true);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                // Gallery positions run far past the item count, so the position is reduced modulo
                // the list size; with 4 items, position 1073741821 maps to slide 1.
                int itemPosition = position % focusItems.size();
            	int state = 0;
            	 // Offer-wall slides open with state 1 and others with state 0. An id that is null
            	 // or the text "null" opens nothing.
            	 if("2".equals(focusItems.get(itemPosition).getType())){
                	state = 1;
                	String focusId=focusItems.get(itemPosition).getId();
                	if(focusId != null && !"null".equals(focusId)) {
                		ActivityNavigator.openActivity(activity, focusId, null, null, state);
                	}
                }else {
                	String focusId = focusItems.get(itemPosition).getId();
                	if(focusId != null && !"null".equals(focusId)) {
                		ActivityNavigator.openActivity(activity, focusId, null, null, state);
                	}
                }
            }
        });
		gallery.setViewPager(viewPager);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(
					AdapterView<?> parent, View view, int position, long id) {
				// 焦点图片自动轮播，水平平滑展示
				currentFocusIndex = position % focusCount;
				if (indicatorContainer != null) {// 焦点图下显示当前页面的圆点
					for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
						ImageView focusImageIndicaotr = (ImageView) indicatorContainer.getChildAt(i);
						if (i == currentFocusIndex)
							focusImageIndicaotr
									.setImageResource(R.drawable.ic_focus_indicator_focused_ex);
						else
							focusImageIndicaotr
									.setImageResource(R.drawable.ic_focus);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
				
		});

		// Cached slides and books are read before the network request so the page can show
		// something at once.
		cachedImageBooks = LocalDataCache.load("MSQUARERECOMMENDFRAGMENTIMGSLOCALDATANAME");

		cachedBooks = LocalDataCache.load("MSQUAREADDRECOMMENDFRAGMENTBOOKINFOLOCALDATANAME");
		// The cached book list is used only when cached slides also exist. Without cached slides,
		// the header and list are first attached in showNoticeData.
		if (cachedImageBooks != null && cachedImageBooks.size() > 0) {
			focusCount = cachedImageBooks.size();
			refreshFocusIndicators();
			if (cachedImageBooks != null && cachedImageBooks.size() > 0) {
				for (int i = 0; i < cachedImageBooks.size(); i++) {
					FocusItem item = new FocusItem();
					item.setImageUrl(cachedImageBooks.get(i).getBookCoverImgUrl());
			        item.setId(cachedImageBooks.get(i).getBookId());
			        item.setName(cachedImageBooks.get(i).getBookName());
			        item.setType(cachedImageBooks.get(i).getBookType());
			      
			         focusItems.add(item);
				}
			}
			// noticeBooks is read back from the adapter so that clicks index the same list the
			// adapter shows.
			if (cachedBooks != null && cachedBooks.size() > 0) {
				noticeAdapter.setBooks(cachedBooks);
				noticeAdapter.notifyDataSetChanged();
				noticeBooks = noticeAdapter.getBooks();
			}
			
			focusAdapter = new FocusGalleryAdapter(activity,focusItems,screenWidth,galleryHeight);
			gallery.setAdapter(focusAdapter);
			listView.addHeaderView(headerView);
			// Starts the selection far from zero at a multiple of the slide count, so the user can
			// scroll both ways and the modulo maps the start to slide 0. With 4 slides,
			// Integer.MAX_VALUE / 2 = 1073741823 gives 1073741820.
			gallery.setSelection((Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % focusItems.size()));
			listView.setAdapter(noticeAdapter);
			listView.setOnItemClickListener(this);
		}

		// The request is sent even when cached content was shown; its reply arrives in onEvent.
		recommendController.request(0,"recommend");
		loadingLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * 书籍推荐列表数据（由滚动公告信息转化而来）
	 */
	private List<BookInfo> noticeBooks = new ArrayList<BookInfo>();

	/**
	 * 显示有滚动公告下的书籍推荐数据，包括有图片翻页展示和书籍信息展示
	 *
	 */
	public final void showNoticeData() {
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		focusAdapter = new FocusGalleryAdapter(activity,focusItems,screenWidth,galleryHeight);
        gallery.setAdapter(focusAdapter);
        if (focusItems != null && focusItems.size() != 0) {
			// Selection again starts at a large multiple of the slide count, so the modulo maps it
			// to the first slide; this step is skipped when there are no slides.
			gallery.setSelection((214748364 - 214748364 % focusItems.size()));
		}
		// 如果Header未添加，先添加Header
		if (listView.getHeaderViewsCount() == 0) {
			listView.addHeaderView(headerView);
		}
		if (noticeBooks != null && noticeBooks.size() > 0) {
			noticeAdapter.setBooks(noticeBooks);
			listView.setAdapter(noticeAdapter);
			listView.setOnItemClickListener(this);
			
		}
		// The flag is set before the request so that onEvent reads the reply that follows as the
		// notice text.
		noticeShowing = true;
		recommendController.request(0,"notice");
		// Dots are rebuilt for the new focusCount after the gallery adapter is replaced.
		refreshFocusIndicators();
	}

	@Override
	public void onAttach(Activity activity) {
		// Only the first attached activity is kept, and the cast requires a FragmentActivityBase.
		if (this.activity == null) {
			this.activity = (FragmentActivityBase) activity;
		}
		super.onAttach(activity);

	}

	/**
	 * 点击事件
	 * 
	 * @param view 当前点击的View
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.retry :// 重新获取数据布局
				// Without a network nothing happens, and the error layout stays up.
				if (CommonUtils.isNetworkAvailable(activity)) {
					recommendController.request(0,"recommend");
					loadingLayout.setVisibility(View.VISIBLE);// 加载布局可见
				}
				
				break;

			case R.id.recommend_notice_closedbut :// 滚动公告关闭按钮
				headerNoticeLayout.setVisibility(View.GONE);
				break;

			default :
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The controller is created once per instance, but the callback is set again on each view
		// creation.
		if (recommendController == null) {
			recommendController = (RecommendController) ControllerFactory.createController(2,activity);
		}

		recommendController.setCallback(this);

		// Without a container no layout is inflated and no init message is sent.
		if (container == null) {
			return null;
		}

		if (inflater == null) {
			inflater = LayoutInflater.from(activity);
		}
		if (savedInstanceState == null)
			savedInstanceState = getArguments();
		rootView = inflater.inflate(R.layout.act_recommend,container,false);
		// initViews runs from the handler after this method has returned the root view.
		handler.sendEmptyMessage(0);

		return rootView;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the gallery timer so auto-scroll does not continue after the fragment is gone.
		if (gallery != null) {
			gallery.stopTimer();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击切换到详情页统计需求
		switch (position) {
			// Positions 2 to 30, except 7, 13, 19 and 25, each send a fixed analytics event id;
			// other positions send none.
			case 2 :
				MobclickAgent.onEvent(activity, "219");
				break;
			case 3 :
				MobclickAgent.onEvent(activity, "220");
				break;
			case 4 :
				MobclickAgent.onEvent(activity, "221");
				break;
			case 5 :
				MobclickAgent.onEvent(activity, "222");
				break;
			case 6 :
				MobclickAgent.onEvent(activity, "223");
				break;
			case 8 :
				MobclickAgent.onEvent(activity, "224");
				break;
			case 9 :
				MobclickAgent.onEvent(activity, "225");
				break;
			case 10 :
				MobclickAgent.onEvent(activity, "226");
				break;
			case 11 :
				MobclickAgent.onEvent(activity, "227");
				break;
			case 12 :
				MobclickAgent.onEvent(activity, "228");
				break;
			case 14 :
				MobclickAgent.onEvent(activity, "229");
				break;
			case 15 :
				MobclickAgent.onEvent(activity, "230");
				break;
			case 16 :
				MobclickAgent.onEvent(activity, "231");
				break;
			case 17 :
				MobclickAgent.onEvent(activity, "232");
				break;
			case 18 :
				MobclickAgent.onEvent(activity, "233");
				break;
			case 20 :
				MobclickAgent.onEvent(activity, "234");
				break;
			case 21 :
				MobclickAgent.onEvent(activity, "235");
				break;
			case 22 :
				MobclickAgent.onEvent(activity, "236");
				break;
			case 23 :
				MobclickAgent.onEvent(activity, "237");
				break;
			case 24 :
				MobclickAgent.onEvent(activity, "238");
				break;
			case 26 :
				MobclickAgent.onEvent(activity, "239");
				break;
			case 27 :
				MobclickAgent.onEvent(activity, "240");
				break;
			case 28 :
				MobclickAgent.onEvent(activity, "241");
				break;
			case 29 :
				MobclickAgent.onEvent(activity, "242");
				break;
			case 30 :
				MobclickAgent.onEvent(activity, "243");
				break;
			default :
				break;
		}
		// 第0项为列表头部，不对应书籍
		if (noticeBooks !=  null && noticeBooks.size() > 0 && position > 0) {
			// The list position minus one skips the header; position 3 reads noticeBooks[2].
			BookInfo book = noticeBooks.get(position-1);
			if (TextUtils.isEmpty(book.getBookId())) {
				// A row without a book id is either a trailer, found by its fixed name, or a
				// section header, found by its empty discount. Both open the more-books screen for
				// that column with its title and colour.
				if (book.getBookName().equals("查看更多书籍")) {
					Intent intent = new Intent(activity,MoreRecommengActivity.class);
					intent.putExtra("columnId", book.getBookAuthorName());
					intent.putExtra("title", book.getDiscount());
					intent.putExtra("color", book.getBookStatus());
					ActivityNavigator.startActivity(intent, activity);
				}
				else if(TextUtils.isEmpty(book.getDiscount())) {
					Intent intent = new Intent(activity,MoreRecommengActivity.class);
					intent.putExtra("columnId", book.getBookAuthorName());
					intent.putExtra("title", book.getBookName());
					intent.putExtra("color", book.getBookStatus());
					ActivityNavigator.startActivity(intent, activity);
				}
				
			}
			else {// 开启详情页
				// A real book opens its details only when its hide state is "N" and its cover
				// state is 1; otherwise a message explains why.
				if ("N".equals(book.getBookHideState())) {// 当前书籍为正常显示
					if(1 == book.getCoverHideState()){
						BookDetailsActivity.launch(activity, book.getBookId());
					}
					else {
						activity.showMessage(getString(R.string.error_bookswitch_coverisclose));
					}
				}
				else {
					activity.showMessage(getString(R.string.error_bookswitch_ishide));
				}
			}
		}
	}
}
