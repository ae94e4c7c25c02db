/*
 * Drawer-style table of contents for the reader, built from one inflated layout that holds two
 * lists: a volume-grouped list of catalog rows for formats 1 and 8, and a flat chapter list for
 * every other format. loadCataLog must run first, fetching data for the given format from the
 * DAOs, the source manager or the cache. updateCataLog then picks the list, selects the current
 * chapter, applies the theme and opens the slider. While a source load runs, chapters can arrive
 * in pieces through updateLoadingProgress, and onCataLogUpdated swaps in new catalog rows when the
 * same book changes.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.adapter.LocalCataLogAdapter;
import com.norveza.activity.adapter.CataLogListAdapter;
import com.norveza.application.ReaderCache;
import com.norveza.application.NorvezaApplication;
import com.norveza.common.ThemeColors;
import com.norveza.common.ThemeUtils;
import com.norveza.common.utils.BookSourceManager;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.util.ReaderSettings;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.CataLogDao;
import com.norveza.database.dao.impl.CataLogUpdateListener;
import com.norveza.database.dao.impl.ChapterDao;
import com.norveza.database.model.BookCataLog;
import com.norveza.reader.bean.BookParams;
import com.norveza.reader.model.ChapterPosition;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 类似抽屉状的目录效果 监听阅读模式变换，以及选中效果
 */
public class CataLogLayout extends FrameLayout implements CataLogUpdateListener {

	/** CataLog数据 */
	private List<BookCataLog> bookCataLogs;
	/** cataLogListView */
	ListView payListView;

	/** 本地书籍的ListView */
	private ListView localListView;

	private CataLogListAdapter payAdapter;

	/** local书的adapter **/
	LocalCataLogAdapter adapter;

	/** 左右滑动的layout */
	public LeftSliderLayout slider;

	/** 读取进度提示 */
	TextView tipView;
	/** 目录标题 */
	private TextView titleView;
	View progressView;
	private View loadingView;
	
	private View errorView;
	private ImageView errorIcon;
	private TextView errorText;
	private TextView errorRetry;

	/** 当前的BookId */
	private String bookId;
	/** 当前的SourceId */
	private String sourceId;
	BookSourceManager sourceManager;
	private BookCataLog currentCataLog;
	/** 本地书的数据 */
	List<BookParams> chapters;
	private CataLogCallback callback;
	String bookKey;

	/**
	 * Starts at 0, so the first progress update that carries chapters always refreshes the list.
	 */
	long lastUpdateTime = 0;
	/**阅读页，加载目录时点击的章节id*/
	private String selectedChapterId;

	public CataLogLayout(Context context) {
		super(context);
		initViews();
	}

	public CataLogLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public CataLogLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	/**
	 * 根据当前页资讯查找相应章节
	 */
	private int findChapterIndex(List<ChapterPosition> cps, int page) {
		// Finds the chapter whose range holds the start offset of page `page`, taking each
		// chapter's offset as its start; -1 means there are no chapters or no position for that
		// page. For example, with offsets 0, 100 and 250, a start of 120 lies in [100, 250) and
		// gives 1, a start of 300 is at or past 250 and gives 2, and a start of 0 or below gives
		// 0.
		int start = 0;
		List<BookParams> chapters = this.chapters;
		int size = chapters == null ? 0 : chapters.size();
		if (chapters == null || size == 0) {
			return -1;
		} else if (cps != null && cps.size() > page && cps.get(page) != null) {
			start = cps.get(page).getStartOffset();
		} else {
			return -1;
		}

		if (start < 0)
			start = 0;

		if (start == 0) {
			return 0;
		}

		int preChapterEnd = chapters.get(size - 1).getOffset();

		if (start >= preChapterEnd) {
			return size - 1;
		}

		// If no pair of neighbours brackets start, for example when start is below the second
		// chapter's offset, the result stays 0.
		int result = 0;
		for (int i = 0; i < size - 1; i++) {
			if (start >= chapters.get(i).getOffset()
				&& start < chapters.get(i + 1).getOffset()) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	/**
	 * 通过反射替换快速滚动条的滑块图片
	 */
	private void setFastScrollerThumb(ListView listView,
			int resId) {
		Logger.e("CataLogLayout", "获取到的版本号："+CommonUtils.getSdkVersion());
		// Swaps the thumb drawable through reflection on the list's private fast scroller, and
		// only below SDK 19; on newer versions the call only logs. Any reflection failure is
		// logged and leaves the thumb unchanged.
		if(CommonUtils.getSdkVersion()<19){
			try {
				Field field = AbsListView.class.getDeclaredField("mFastScroller");//必须使用getDeclareField
				field.setAccessible(true);

				Object obj=field.get(listView);
					
				Field fieldThumbDrawable = field.getType().getDeclaredField("mThumbDrawable");
				fieldThumbDrawable.setAccessible(true);
				fieldThumbDrawable.get(obj);
				fieldThumbDrawable.set(obj, getResources().getDrawable(resId));
				
			} catch (Exception e) {
				Logger.e("CataLogLayout", e.toString());
			}
		}
		
	}

	/**
	 * 章节读取过程中刷新目录数据和读取进度
	 */
	static void updateLoadingProgress(CataLogLayout layout, List<BookParams> chapters, int progress) {
		// Stores each non-empty batch in chapters at once, but rebuilds the flat adapter at most
		// once per 5000 ms and only while the slider is open. For example, lastUpdateTime 0 lets
		// the first batch refresh, and a batch 2 s later only replaces chapters. The timestamp
		// advances even when the slider is closed.
		if (chapters != null && chapters.size() > 0) {
			layout.chapters = chapters;
			// 列表最多每5秒刷新一次
			if (System.currentTimeMillis() - layout.lastUpdateTime > 5000L) {
				if (layout.payListView != null && layout.slider.isOpen()) {
					if (layout.adapter == null) {
						layout.adapter = new LocalCataLogAdapter(layout.getContext(), chapters);
					} else {
						layout.adapter.setChapters(chapters);
					}
					layout.adapter.notifyDataSetChanged();
				}
				layout.lastUpdateTime = System.currentTimeMillis();
			}
		}
		// Progress outside 0..100 leaves the tip text as it is; reaching exactly 100 hides the
		// progress view.
		if (layout.tipView != null && progress >= 0 && progress <= 100) {
			layout.tipView.setText("正读取章节进度 : " + progress + "%");
			if (progress == 100) {
				layout.hideProgress();
			}
		}
	}

	/**
	 * 获取指定ID在列表中的位置
	 */
	private int indexOfChapterId(String chapterId) {
		// Returns the first chapter whose id equals chapterId, and 0 when there are no chapters or
		// no match, so an unknown id selects the first row.
		if(chapters != null && chapters.size() > 0) {
			int size = chapters.size();
			for(int i = 0; i < size; i++) {
				BookParams bookParams = chapters.get(i);
				if(bookParams.getChapterId().equals(chapterId)) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Static and package-private, taking the layout as an argument; cancelSourceLoad does nothing
	 * once this has run.
	 */
	static void clearSourceManager(CataLogLayout layout) {
		layout.sourceManager = null;
	}

	static void showProgress(CataLogLayout layout) {
		layout.progressView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {

		// Inflates with this frame as the root, so the layout's children attach to it directly;
		// each view is looked up once here and reused.
		LayoutInflater.from(getContext()).inflate(R.layout.view_catalog_layout,
			this);
		slider = (LeftSliderLayout) findViewById(R.id.main_slider_layout);

		payListView = (ListView) findViewById(R.id.pay_catalog_listView);
		localListView = (ListView) findViewById(R.id.loc_catalog_listView);
		tipView = (TextView) findViewById(R.id.bookcataloglocal_tv_check_tip1);
		titleView = (TextView) findViewById(R.id.catalog_title);
		progressView = findViewById(R.id.catLog_progress_view);
		loadingView = findViewById(R.id.include_loading);
		errorView=findViewById(R.id.include_error);
		errorIcon = (ImageView) findViewById(R.id.error_icon);
		errorText = (TextView) findViewById(R.id.error_text);
		errorRetry = (TextView) findViewById(R.id.error_retry);
		// Begins in the loading state, with both lists hidden until data arrives.
		showLoading();
	}

	/**
	 * 隐藏加载框
	 */
	final void hideProgress() {
		progressView.setVisibility(View.GONE);
	}

	/**
	 * 更新界面，刷新数据
	 */
	final void refreshCataLog() {
		// null means the list is not loaded yet, and an empty list shows the loading view. Only a
		// non-empty list switches to the pay list. The adapter is built from the first non-empty
		// list and then reused, taking each later list.
		if (bookCataLogs == null) {
			showLoading();
		} else if (bookCataLogs.size() > 0) {
			if (payAdapter == null) {
				payAdapter = new CataLogListAdapter(getContext(),
					bookCataLogs);
			} else {
				payAdapter.setCataLogs(bookCataLogs);
			}
			
			String chapterid;
			errorView.setVisibility(View.GONE);
			localListView.setVisibility(View.GONE);
			payListView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			
			// Uses the chapter id recorded by updateCataLog.
			chapterid=selectedChapterId;
			
			payAdapter.collapseAll();//设置所有分卷默认为折叠状态
			payListView.setAdapter(payAdapter);
			// The position is taken after collapseAll and before expandVolumeOf, so the selected
			// row and the single expanded volume both belong to the current chapter.
			int position=payAdapter.getPosition(chapterid);
			payListView.setSelection(position);
			payAdapter.expandVolumeOf(chapterid);//当前章节所在的分卷，置为展开状态
			payAdapter.notifyDataSetChanged();
		} else {
			// An empty list shows the loading view; the pay list's visibility is left as it was.
			loadingView.setVisibility(View.VISIBLE);
			localListView.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 显示loading
	 */
	private void showLoading() {
		localListView.setVisibility(View.GONE);
		payListView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取当前的目录
	 * 
	 * @return current item
	 */
	public final BookCataLog getCataLog(int currentPosition) {
		// Delegates to the pay adapter, which exists only after refreshCataLog has seen a
		// non-empty list.
		return payAdapter.getCataLog(currentPosition);
	}

	/**
	 * 从数据库加载资源URL
	 * 
	 * @param uid
	 *            用户ID
	 * @param sourceID
	 *            来源ID
	 * @param bid
	 *            书ID
	 * @param cid
	 *            章节ID
	 * @return 资源URL
	 */
	public final String loadChapterSourceUrl(String uid, String sourceID,
			String bid, String cid) {
		Logger.e(
				"zhangsan",
				"获取来源uid=" + uid + ",sourceID=" + sourceID + ",bid=" + bid
						+ ",cid=" + cid);
		// Looks up one catalog row by user, book, source and chapter, and returns null when there
		// is none; the row is kept in currentCataLog either way, null included.
		String sourceUrl = null;
		currentCataLog = CataLogDao.getInstance().getCataLog(uid, bid, sourceID, cid);
		if(currentCataLog != null) {
			Logger.e("zhangsan", "获取来源url=" + currentCataLog.getChapterSourceUrl());
			sourceUrl = currentCataLog.getChapterSourceUrl();
		}
		return sourceUrl;
	}

	public final void notifyCallback() {
	}

	public final void loadCataLog(int bookFormat, String bookKey, String bid,
			String cid, String uid, String sourceID, CataLogLoadListener l) {
		// These ids let onCataLogUpdated drop updates for other books.
		this.bookKey = bookKey;
		this.bookId = bid;
		this.sourceId = sourceID;
		// For format 3, chapters come from ChapterDao when the catalog is cached or the source
		// manager has already loaded the book, and the listener runs at once. Otherwise an
		// asynchronous load starts, the listener is handed to the load callback, and the progress
		// view is shown through a posted task.
		if (bookFormat == 3) {
			if (!ReaderSettings.isCatalogCached(this.getContext(),bookKey)) {
				sourceManager = BookSourceManager.getInstance();
				if (!sourceManager.isLoaded(bookKey)) {
					sourceManager.load(bookKey, getContext(),
						new SourceLoadCallback(this, l));
					NorvezaApplication.getHandler().post(
						new ShowProgressTask(this));// 显示进度
				} else {
					this.chapters = ChapterDao.getInstance().getChapters(bookKey);
					if (l != null) {
						l.onLoaded();
					}
				}
			} else {
				this.chapters = ChapterDao.getInstance().getChapters(bookKey);
				if (l != null) {
					l.onLoaded();
				}
			}
		} else if (bookFormat == 1
			|| bookFormat == 8) {
			if (bid != null) {
				Logger.debug("wangwu", "bookId=" + bid);
				List<BookCataLog> tmpCataLogList = CataLogDao.getInstance().getCataLogList(uid, bid,
								sourceID);

				Logger.debug("wangwu",
						"tmpCataLogList=" + (tmpCataLogList == null));

				// A null result becomes an empty list, so refreshCataLog takes its empty branch
				// instead of its not-loaded branch.
				bookCataLogs = tmpCataLogList == null ? new ArrayList<BookCataLog>()
								: tmpCataLogList;
				ReaderCache.getInstance().putCataLogs(bid, sourceID, uid, bookCataLogs);
			}
		} else if (bookFormat == 2) {
			// Format 2 caches whatever the DAO returns, null included, and keeps the current
			// chapter's row; any other format only stores the ids above.
			List<BookCataLog> tmpCataLogList = CataLogDao.getInstance().getCataLogList(uid, bid, sourceID);
			ReaderCache.getInstance().putCataLogs(bid, sourceID, uid, tmpCataLogList);
			currentCataLog = CataLogDao.getInstance().getCataLog(uid, bid, sourceID, cid);
		}

	}

	/**
	 * 更新已打开bookform
	 * 
	 * @param cid
	 *            current chapter id
	 */
	public final void updateCataLog(int bookFormat, String bookName,
			List<ChapterPosition> chapterPositions, int currentPage, String cid, List<BookParams> chapters) {
		int text;
		int bgRes;
		int divider;
		int thumbRes;
		// The theme index picks one entry from each ThemeColors array, so each array needs an
		// entry for every theme.
		int m = ThemeUtils.getThemeIndex(getContext());// 获取目前的模式
		text = ThemeColors.TEXT_COLORS[m];
		bgRes = ThemeColors.BG_COLORS[m];
		divider = ThemeColors.dividerDrawables[m];

		Logger.debug("wangwu", "bookType=" + bookFormat);
		
		if (!TextUtils.isEmpty(bookName)) {
			titleView.setText(bookName);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}


		// Formats 1 and 8 use the grouped pay list; the chapter id is saved first because
		// refreshCataLog reads it.
		if (bookFormat == 1||bookFormat==8) {
			selectedChapterId=cid;//记录点击的章节id
			refreshCataLog();
			
		} else {
			// Format 3 keeps the chapters gathered by loadCataLog or by the progress updates;
			// other formats replace them with the argument.
			if(bookFormat != 3){
				this.chapters = chapters;
			}
			if (this.chapters != null && this.chapters.size() > 0) {
				errorView.setVisibility(View.GONE);
				// The adapter is built once and reused. With no chapters it stays as it was,
				// possibly null, and the empty-catalog message is shown with the night or day icon
				// and colour.
				if (adapter == null) {
					adapter = new LocalCataLogAdapter(getContext(), this.chapters);
				} else {
					adapter.setChapters(this.chapters);
				}
			}else{
				errorView.setVisibility(View.VISIBLE);
				if(ThemeUtils.NIGHT==m){
					errorIcon.setImageResource(ThemeColors.emptyIcons[0]);
					errorText.setTextColor(Color.parseColor("#ff2c2c2c"));
				}else{
					errorIcon.setImageResource(ThemeColors.emptyIcons[1]);
					errorText.setTextColor(Color.parseColor("#ff727272"));
				}
				errorText.setText(R.string.bookcontent_catalog_empty_tip);
				errorRetry.setVisibility(View.GONE);
				
			}
			localListView.setVisibility(View.VISIBLE);
			payListView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			if (adapter != null) {
				adapter.reset();
			}
			localListView.setAdapter(adapter);
			int position = 0;
			// Formats 3 and 5, and any format not listed, map the current page through
			// findChapterIndex. Format 6 reads cid as the index itself, so "4" selects row 4.
			// Format 7 searches by chapter id.
			if (bookFormat == 3 || bookFormat == 5) {
				position = findChapterIndex(chapterPositions, currentPage);
			} else if(bookFormat == 6){
				position = Integer.parseInt(cid);
			} else if (bookFormat == 7){
				position = indexOfChapterId(cid);
			} else {
				position = findChapterIndex(chapterPositions, currentPage); 
			}
			// A position of -1 or one out of range leaves the selection unchanged.
			if (this.chapters != null && position >= 0 && position < this.chapters.size()) {
				localListView.setSelection(position);
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
			}
		}
		
		// Theme colours go to both lists, whichever one is shown.
		if (payListView != null) {
			payListView.setBackgroundColor(bgRes);
			payListView.setDivider(getResources().getDrawable(divider));
		}
		if (localListView != null) {
			localListView.setBackgroundColor(bgRes);
			localListView.setDivider(getResources().getDrawable(divider));
		}		
		
		// The night theme uses thumb 0; every other theme uses 1.
		if(ThemeUtils.NIGHT==m){
			 thumbRes=ThemeColors.scrollThumbDrawables[0];
		}else{
			 thumbRes=ThemeColors.scrollThumbDrawables[1];
		}
		
		setFastScrollerThumb(localListView,thumbRes);
		setFastScrollerThumb(payListView,thumbRes);
		tipView.setTextColor(text);
		titleView.setTextColor(text);
		if (loadingView != null) {
			loadingView.setBackgroundColor(bgRes);
		}
		if (progressView != null) {
			progressView.setBackgroundColor(bgRes);
		}
		
		if (titleView != null) {
			titleView.setBackgroundColor(bgRes);
		}

		// The slider opens only after data, selection and theme are set, and an analytics event is
		// then recorded.
		slider.open();
		MobclickAgent.onEvent(getContext(), "143");

	}

	/**
	 * 设置点击事件
	 * 
	 * @param itemClickListener
	 *            listener
	 */
	public final void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		// Both lists share one listener, which receives whichever list was tapped as its
		// AdapterView argument.
		localListView.setOnItemClickListener(itemClickListener);
		payListView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 设置PayCataLogAdapter
	 * 
	 * @param payAdapter
	 *            PayCataLogAdapter
	 */
	public final void setPayAdapter(PayCataLogAdapter payAdapter) {
		// Hands the adapter to the slider, not to either list.
		this.slider.setPayAdapter(payAdapter);
	}

	public final void setChapterId(String chapterId) {
		// Has no effect until refreshCataLog has created the pay adapter.
		if (payAdapter != null) {
			payAdapter.setSelectedChapterId(chapterId);
		}
	}

	@Override
	public final void onCataLogUpdated(String bid, String sourceID, String uid) {
		// Updates for other books are dropped. The new list replaces bookCataLogs even when it is
		// null or empty. Only a non-empty list is cached and followed by a refresh, which is
		// posted to the application handler rather than run here.
		if (bookId != null && bookId.equals(bid)) {
			List<BookCataLog> tmpCataLogList = CataLogDao.getInstance()
							.getCataLogList(uid, bid, sourceID);
			bookCataLogs = tmpCataLogList;
			if (bookCataLogs != null && bookCataLogs.size() > 0) {
				ReaderCache.getInstance().putCataLogs(bid, sourceID, uid,
					bookCataLogs);
				NorvezaApplication.getHandler().post(new RefreshCataLogTask(this));
			}

		}
	}	
	
	/**
	 * 获取章节偏移量
	 * @param position
	 * @return 返回偏移量
	 */
	public final int getChapterOffset(int position) {
		// Reads from the flat adapter's list, so the adapter must exist and position must be in
		// range; getChapterPages, getChapterName and getChapterId follow the same rule.
		return adapter.chapters.get(position).getOffset();
	}
	
	/**
	 * 如果右边栏打开则关闭
	 * @return 调用前是否已打开
	 */
	public final boolean closeSliderIfOpen() {
		// Returns the state from before the call, so the caller can tell whether closing the
		// slider consumed the action.
		final boolean opened = slider.isOpen();
		if (opened) {
			slider.close();
		}
		return opened;
	}

	/**
	 * 返回指定章节拥有的页面数
	 * @param position 章节位置
	 * @return 返回页面数
	 */
	public final int getChapterPages(int position) {
		return adapter.chapters.get(position).getPageCount();
	}

	public final void cancelSourceLoad() {
		// Only an uncached format 3 load sets sourceManager; otherwise, or after
		// clearSourceManager, this does nothing.
		if (sourceManager != null) {
			sourceManager.cancel();
		}
	}
	
	/**
	 * 返回章节名称	
	 * @param position 章节位置
	 * @return 返回章节名称
	 */
	public final String getChapterName(int position){
		return adapter.chapters.get(position).getChapterName();
	}

	/**
	 * Returns the field itself, which is null before any load.
	 */
	public final List<BookParams> getChapters() {
		return chapters;
	}

	/**
	 * 返回当前章节ID
	 * @param position 章节位置
	 * @return 返回当前章节ID
	 */
	public final String getChapterId(int position) {
		return adapter.chapters.get(position).getChapterId();
	}
	
}
