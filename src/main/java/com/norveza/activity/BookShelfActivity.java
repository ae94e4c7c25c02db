/*
 * Runs the bookshelf screen: a grid of the current user's bookmarks, with a more-menu, an add-book
 * dialog, a delete dialog and an edit mode for picking several books. onResume reloads bookList
 * from BookMarkDao and hands it to BookShelfAdapter. Grid clicks go through onItemClick to
 * handleBookClick, which either toggles a selection in edit mode or uses the book's
 * DownloadManager record to open it, start or pause its download, or first ask about the network.
 * Download progress arrives through onDownloadStateChanged, which keeps the last state and posts
 * the screen update to the application handler. Dialogs and the menu are inflated on first use and
 * then reused, and bookList, selectedBooks and isEditMode are the state all handlers share.
 */
package com.norveza.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.activity.adapter.BookShelfAdapter;
import com.norveza.activity.viewport.AccountTipsDialog;
import com.norveza.activity.viewport.BookShelfTitle;
import com.norveza.activity.viewport.MoreMenuPopup;
import com.norveza.activity.viewport.UpdateTipsDialog;
import com.norveza.application.NorvezaApplication;
import com.norveza.common.BookMarkSyncer;
import com.norveza.common.BookMarkHelper;
import com.norveza.common.DownloadSwitch;
import com.norveza.common.RedDotManager;
import com.norveza.common.FeatureUtils;
import com.norveza.common.GuideType;
import com.norveza.common.HelpGuideManager;
import com.norveza.common.LoginHelper;
import com.norveza.common.ShelfChecker;
import com.norveza.common.TaskRunner;
import com.norveza.common.util.PathUtils;
import com.norveza.common.util.StringUtil;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.controller.ActivityController;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.dao.impl.ConfigKey;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.download.core.DownloadService;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.download.listener.DownloadListener;
import com.norveza.model.bean.UpdateInfo;
import com.norveza.model.manager.AppExitManager;
import com.norveza.model.manager.DownloadManager;
import com.norveza.model.manager.UserManager;
import com.norveza.model.manager.UserSessionHolder;
import com.norveza.model.net.NetworkUtils;
import com.norveza.model.net.ServerDefaults;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the one click listener for title icons, menu items and dialog buttons, dispatching on
 * view id in onClick. It is also the grid's click and long-click listener, and a download listener
 * that is registered in onPostCreate and removed in onDestroy.
 */
public class BookShelfActivity extends ActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, DownloadListener {

	private TextView accountView;

	private TextView localLoadView;

	private TextView bookManagementView;

	private TextView offlineManagementView;

	private TextView myBookBagView;

	private View myBookBagLine;

	private TextView feedbackView;

	/**
	 * Built on the first download that needs network confirmation and reused after that; its
	 * confirm view gets a new listener on every show, so the listener always targets the book just
	 * clicked.
	 */
	private Dialog networkDialog;

	private View networkConfirmView;

	/**
	 * Looked up only in showMoreMenu. Edit mode is entered only from that menu's book-management
	 * item, so the field is already set whenever edit-mode code touches it.
	 */
	private LinearLayout bottomBar;

	private TextView cancelView;

	private TextView deleteSelectedView;

	private BookShelfTitle titleBar;

	private RelativeLayout hotRecommendItem; //热门书籍推荐

	private RelativeLayout localLoadItem; // 本地加载

	private RelativeLayout wifiTransferItem; // wifi传书

	private AccountTipsDialog addBookDialog; // 添加书籍对话框;

	private TextView deleteDialogTitle;

	private TextView deleteCancelView;

	private TextView deleteConfirmView;

	private AccountTipsDialog deleteDialog;

	CheckBox selectCheckBox;

	/**
	 * Reset to true, together with the checkbox, each time showDeleteDialog runs.
	 */
	boolean checkedAll = true;

	private BookMarkSyncListener userInfoListener;

	public GridView bookGridView; // 书籍列表控件

	List<BookMarkInfo> bookList; // 书籍列表

	BookShelfAdapter bookAdapter; // 书籍适配器

	MoreMenuPopup moreMenu; // 更多菜单

	UpdateTipsDialog updateDialog; // 更新对话框

	private PopupWindow helpPopup; // 帮助菜单

	boolean canExit = false;// 标志是否可以退出应用

	/**
	 * Books chosen for deletion, keyed by getUniqueKey, so choosing the same book twice leaves one
	 * entry; set to null in onDestroy.
	 */
	public HashMap<String, BookMarkInfo> selectedBooks = new HashMap<String, BookMarkInfo>();
	public boolean isEditMode = false;// 标志是否处于编辑模式
	ShelfCheckListener networkListener;

	private Handler handler = new BookShelfHandler(this);

	/**
	 * Download record of the book clicked last, for the current user. It is null when the book has
	 * no id or no record, and a null record sends the click straight to openBook.
	 */
	DownloadInfo currentDownload = null; // 所点击书籍的下载信息
	/**
	 * This class sets it to 1 before pausing a download and to 2 before starting one.
	 */
	int pendingOperation; // 当前进行的操作
	/**
	 * Last state reported by onDownloadStateChanged for whichever book reported, not kept per
	 * book; -1 until the first report. While it is 0, handleBookClick ignores clicks outside edit
	 * mode.
	 */
	private int downloadState = -1;

	private Context currentContext;

	private TextView deleteDialogInfo = null;
	
	/**
	 * 查找书籍
	 * 
	 * @param bookId
	 * @param filepath
	 * @return 返回书籍在列表中的索引
	 */
	private int findBookIndex(String bookId, String filepath) {
		// Scans from the start and returns the first entry whose book id equals bookId or whose
		// file path equals filepath, checking both on each entry before moving on, so an earlier
		// path match beats a later id match. Example: with entries [id A, path p1] and [id B, path
		// p2], findBookIndex("B", "p1") returns 0 through the first entry's path.
		if (null != bookList || bookList.size() > 0) {
			int size = bookList.size();
			for (int i = 0; i < size; i++) {
				BookMarkInfo info = bookList.get(i);
				if (null != info) {
					if (null != bookId && bookId.equals(info.getBookId())) {
						return i;
					}
					else if (null != filepath && filepath.equals(info.getFilePath())) {
						return i;
					}
				}
			}
		}
		// onActivityResult treats any negative result as no match.
		return -1;
	}

	/**
	 * 清除用户的选择，且将状态切为默认模式
	 */
	void clearSelection() {
		// Sets the selection count label back to zero and disables delete. The bottom bar is
		// hidden only when leaving edit mode, and the adapter is notified so the grid redraws with
		// no selection.
		selectedBooks.clear();
		deleteSelectedView.setText("删除所选(0)");
		deleteSelectedView.setEnabled(false);
		if (isEditMode) {
			bottomBar.setVisibility(View.GONE);
		}
		isEditMode = false;
		bookAdapter.notifyDataSetChanged();
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// Most branches also send an analytics event id to MobclickAgent. Menu items hide the menu
		// through postHideMoreMenu, which posts the hide to the handler instead of dismissing at
		// once.
		switch (v.getId()) {
		case R.id.title_left: // 显示更多下拉菜单
			showMoreMenu();
			MobclickAgent.onEvent(this, "5");
			break;
		case R.id.shelf_cancel_tv: // 取消编辑模式
			clearSelection();
			switchTitleMode(true);
			break;
		case R.id.shelf_del_sel_tv: // 删除所选
			showDeleteDialog("删除书籍", -1, null);
			break;
		case R.id.title_right: // 显示添加书籍菜单
			// The add-book dialog is dismissed first and shown again by ShowAddBookTask, posted
			// with a 400 ms delay on the application handler.
			dismissAddBookDialog();
			NorvezaApplication.getHandler().postDelayed(new ShowAddBookTask(this), 400);
			MobclickAgent.onEvent(this, "180");
			break;

		case R.id.item_bookshelf_hotbookrecommend_tv: // 热门书籍推荐
			MainActivityGroup.launch(this);
			dismissAddBookDialog();
			MobclickAgent.onEvent(this, "182");
			break;

		case R.id.item_bookshelf_localLoad_tv1: // 本地加载
			openLocalBooks();
			dismissAddBookDialog();
			MobclickAgent.onEvent(this, "183");
			break;

		case R.id.item_bookshelf_wifiTransfer_tv1: // wifi传书
			NorvezaApplication.getHandler().post(new OpenWifiTransferTask(this));
			dismissAddBookDialog();
			MobclickAgent.onEvent(this, "184");
			break;

		// Cancel drops whatever the long press or the bottom bar put in selectedBooks, and leaves
		// edit mode.
		case R.id.view_dialog_bottom_bookshelf_sel_cancel_tv: // 单击删除对话框的取消按钮
			switchTitleMode(true);
			deleteDialog.dismiss();
			clearSelection();
			break;

		case R.id.view_dialog_bottom_bookshelf_del_confirm_tv: // 单击删除对话框的确定按钮
			// deleteSelectedBooks must run before clearSelection, because it reads selectedBooks
			// and clearSelection empties it.
			switchTitleMode(true);
			deleteSelectedBooks();
			dismissDeleteDialog();
			clearSelection();
			break;

		case R.id.item_bookshelf_recentlyViewed_tv: // 最近浏览
			Intent browsingIntent = new Intent(this, BrowsingHistoryActivity.class);
			ActivityNavigator.startActivity(browsingIntent, this);
			postHideMoreMenu();
			MobclickAgent.onEvent(this, "7");
			break;
		case R.id.item_bookshelf_purchaseHistory_tv: // 购买记录
			Intent purchaseIntent = new Intent(this, PurchaseHistoryActivity.class);
			ActivityNavigator.startActivity(purchaseIntent, this);
			postHideMoreMenu();
			MobclickAgent.onEvent(this, "8");
			break;

		case R.id.item_bookshelf_bookManagement_tv: // 书籍管理
			postHideMoreMenu();

			// A loaded but empty list only shows a toast. A null list skips both checks and goes
			// straight to hiding the title's red dot and right icon.
			if (bookList != null && bookList.size() == 0) {
				// 如果没有加载任何书籍，则弹出提示
				Toast.makeText(this, getResources().getString(R.string.shelf_no_book_toast), Toast.LENGTH_SHORT).show();
				postHideMoreMenu();
				return;
			}
			// Edit mode is entered only while the bottom bar is hidden, so choosing this item a
			// second time keeps the current selection.
			if (bookList != null && bookList.size() > 0 && bottomBar.getVisibility() != View.VISIBLE) {// 如果书籍不为空，且不是编辑模式，则切换模式
				this.isEditMode = true;
				switchTitleMode(false);
				if (null != bookAdapter) {
					bottomBar.setVisibility(View.VISIBLE);
					bookAdapter.notifyDataSetChanged();
				}
			}
			if (titleBar != null) {
				titleBar.hideRedDot();
				titleBar.hideRightIcon();
			}
			MobclickAgent.onEvent(this, "9");
			break;

		case R.id.item_bookshelf_localLoad_tv: // 本地加载
			postHideMoreMenu();
			openLocalBooks();
			RedDotManager.getInstance().clearRedDot(ConfigKey.localbook_red_dot);
			MobclickAgent.onEvent(this, "10");
			break;
		case R.id.item_bookshelf_offlineManagement_tv: // 离线管理
			postHideMoreMenu();
			NorvezaApplication.getHandler().post(new OpenOfflineManagementTask(this));
			FeatureUtils.setOfflineRedDotShown(this, false);
			MobclickAgent.onEvent(this, "12");
			break;
		case R.id.dialog_cancel_tv: // wifi网络提示对话框取消
			dismissNetworkDialog();
			break;
		case R.id.dialog_confirm_tv: // wifi网络提示对话框确认
			dismissNetworkDialog();
			DownloadSwitch.getInstance().setConfirmed(1);
			break;
		case R.id.item_bookshelf_account_tv: // 个人中心用户选项
			postHideMoreMenu();
			LoginHelper.checkLogin(this, new OpenAccountCallback(this));
			MobclickAgent.onEvent(this, "4");
			break;
		case R.id.item_bookshelf_mybookbag_tv: // 我的书包
			MyBookBagActivity.launch(this);
			RedDotManager.getInstance().clearRedDot(ConfigKey.my_book_bag_red_dot);
			postHideMoreMenu();
			MobclickAgent.onEvent(this, "269");
			break;
		case R.id.item_bookshelf_feedback_tv: // 意见反馈
			postHideMoreMenu();
			NorvezaApplication.getHandler().post(new OpenFeedbackTask(this));
			MobclickAgent.onEvent(this, "185");
			break;
		default:
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bookshelf);

		titleBar = (BookShelfTitle) findViewById(R.id.title);
		titleBar.setOnIconClickListener(this);
		cancelView = (TextView) findViewById(R.id.shelf_cancel_tv);
		deleteSelectedView = (TextView) findViewById(R.id.shelf_del_sel_tv);
		cancelView.setOnClickListener(this);
		deleteSelectedView.setOnClickListener(this);
		bookGridView = (GridView) findViewById(R.id.bookshelf_main_gridview);
		// A transparent selector stops the grid from drawing its default highlight on pressed
		// items.
		bookGridView.setSelector(new ColorDrawable(0));
		bookAdapter = new BookShelfAdapter(this);
		bookGridView.setAdapter(bookAdapter);
		bookGridView.setOnItemClickListener(this);
		bookGridView.setOnItemLongClickListener(this);
		UpdateInfo updateInfo = UserSessionHolder.getUpdateInfo();
		// The update dialog is built only when the stored version is numeric and greater than
		// ActivityController.VERSION, which must also parse as an integer; for example, 12 < 13
		// builds it. Message 100 is then sent to BookShelfHandler after one second.
		if(updateInfo != null && StringUtil.isNumeric(updateInfo.getVersion())){
			if(Integer.valueOf(ActivityController.VERSION) < Integer.valueOf(updateInfo.getVersion())){
				updateDialog = new UpdateTipsDialog(this, "更新提示", updateInfo.getMessage(), "取消", "立即更新");
				updateDialog.setButtonListener(new UpdateDialogListener(this, updateInfo));
				handler.sendEmptyMessageDelayed(100, 1000);
			}
		}
		// A filePath extra, as put by launchWithFile, opens that file right away.
		handleOpenFileIntent();
		// Kept for the analytics call in onResume.
		currentContext = this;
		//同步书签
		syncBookmarks("yes");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration from onPostCreate, so the download service stops calling back
		// into this activity.
		DownloadService.getInstance().removeListener(this);
		if (bookList != null) { // 列表清理
			bookList.clear();
			bookList = null;
		}
		bookAdapter.release();
		if (selectedBooks != null) { // 列表清理
			selectedBooks.clear();
			selectedBooks = null;
		}

		// Teardown order: the download listener and lists first, then every popup and dialog, then
		// the download DAO, and last the application-level exit call.
		postHideMoreMenu();
		dismissAddBookDialog();
		dismissDeleteDialog();
		dismissNetworkDialog();
		DownloadInfoDao.getInstance().clear();

		NorvezaApplication.exitApp();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid positions are shifted by three ahead of the first book, so index 0 is the first
		// entry of bookList and index == bookList.size() is the add tile after the last book. A
		// null bookList counts as empty: only its add tile at index 0 answers.
		int index = position - 3;
		if (bookList != null && (bookList.size() != 0 || index != 0)) {
			boolean isAddItem = index == bookList.size(); // 是否点击到添加项上
			if (isAddItem) {
				if (!isEditMode) {
					showAddBookDialog();
				}
			} else {
				// Negative indexes, the three grid positions ahead of the first book, fall through
				// without any action.
				if (index <= bookList.size() && index >= 0) {
					BookMarkInfo info = bookList.get(index);
					// A user who is not logged in goes through LoginHelper first for every book
					// type except 3 and 4, with a callback that holds the book; types 3 and 4 go
					// straight to handleBookClick.
					if (!UserManager.isLoggedIn(this) && info.getBookType() != 3 && info.getBookType() != 4) {
						LoginHelper.checkLogin(this, new BookClickLoginCallback(this, info));
					} else {
						handleBookClick(info);
					}
				}
			}
		} else if (index == 0) {
			// 添加书籍
			showAddBookDialog();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the same three-position offset as onItemClick. It selects only the pressed book and
		// passes its index, so showDeleteDialog can check the book's type. Returning true consumes
		// the press, so no item click follows it.
		int index = position - 3;
		if (bookList == null || bookList.size() == 0 || index >= bookList.size() || isEditMode) {
			// 书架为空或处于编辑模式时不处理
			return true;
		}
		if (index >= 0) {
			BookMarkInfo info = bookList.get(index);
			selectedBooks.put(info.getUniqueKey(), info);
			MobclickAgent.onEvent(this, "3");
			showDeleteDialog(info.getBookName(), index, "确定删除所选的书籍吗？");
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// A repeat count of 0 ignores key auto-repeat, so holding a key acts once. The menu key
		// toggles the more menu only outside edit mode.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			if (!isEditMode) {
				if (moreMenu == null || !moreMenu.isShowing()) {
					showMoreMenu();
				} else {
					moreMenu.dismiss();
				}
			}
			MobclickAgent.onEvent(this, "6");
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			// Back first leaves edit mode. Outside edit mode, exit needs canExit to be true;
			// otherwise a toast appears and ExitTimeoutTask is run through TaskRunner.
			if (isEditMode) {
				switchTitleMode(true);
				clearSelection();
			} else if (canExit == true) {
				//同步书签信息
				if (CommonUtils.isNetworkAvailable(this)) {
					Logger.info("yjd", "syncBookMark in the app is exit.");
					syncBookmarks("no");
				} 
				AppExitManager.getInstance().onAppExit();
				finish();
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.app_exit), Toast.LENGTH_SHORT).show();
				TaskRunner.run(new ExitTimeoutTask(this), true);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes getIntent return the new intent, so handleOpenFileIntent reads its extra
		// instead of the one the activity was created with.
		setIntent(intent);
		handleOpenFileIntent();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Paired with removeListener in onDestroy.
		DownloadService.getInstance().addListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up books added or removed on other screens.
		this.refreshBookList();
		MobclickAgent.onEvent(currentContext, "264");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Asks for the help guide only while no help popup is showing; helpPopup keeps whatever
		// showGuide returns.
		if (helpPopup == null || !helpPopup.isShowing()) {
			View root = findViewById(R.id.bookshelf_root);
			helpPopup = HelpGuideManager.getInstance().showGuide(this, ConfigKey.view_help_bookshelf, GuideType.layout, root, R.layout.view_help_bookshelf);
		}
	}

	/**
	 * 处理被点击的书籍
	 * 
	 * @param info
	 */
	private void handleBookClick(final BookMarkInfo info) {

		if (this.isEditMode) {
			// Edit mode toggles the book in and out of selectedBooks. Example: with two books
			// chosen, tapping one of them gives "删除所选(1)" with delete still enabled, and tapping
			// the last one gives (0) with delete disabled.
			if (this.selectedBooks.containsKey(info.getUniqueKey())) {
				this.selectedBooks.remove(info.getUniqueKey());
			} else {
				this.selectedBooks.put(info.getUniqueKey(), info);
			}
			deleteSelectedView.setText("删除所选(" + this.selectedBooks.size() + ")");
			deleteSelectedView.setEnabled(!(this.selectedBooks.size() <= 0));
			bookAdapter.notifyDataSetChanged();
		} else {
			// Uses the last reported state of any download, not the clicked book's.
			if (downloadState == 0) {
				Logger.e("BookShelfActivity", "When handling a wait state, click is invalid");
				return;
			}
			
			//点击一下代表看过了
			info.setUpdateFlag(0);
			// Without a book id there is no download lookup, and the book is opened directly.
			if (!TextUtils.isEmpty(info.getBookId())) {
				currentDownload = DownloadManager.getInstance().getDownloadInfo(
						UserManager.getUserInfo(NorvezaApplication.getInstance()).getUserId(), info.getBookId());
			}
			else{
				currentDownload = null;
			}
			Logger.e("yjd", "点击Item doInfo is null="+(currentDownload == null));
			if (currentDownload != null) {
				int downLoadState = currentDownload.getDownloadStatus();
				Logger.e("yjd","downLoadState="+downLoadState);
				// When isNeedDown is false, the book is opened instead of downloaded.
				boolean isDown = info.isNeedDown(downLoadState);
				Logger.e("yjd","isDown="+isDown);
				
				if(isDown){
					//等待中的下载不处理
					if (downLoadState == 0) {
						Logger.e("BookShelfActivity", "downLoadState == DownloadStatus.STATE_WAIT");
						return;
					}else if (downLoadState == 2 && bookList != null && bookList.size() > 0
							&& bookList.get(0) != info) {
						//下载成功的移到最上边
						bookList.remove(info);
						bookList.add(0, info);
						bookAdapter.setBookList(bookList);
						
						BookMarkDao bookMarkDao = BookMarkDao.getInstance();
						// Type 0 books are moved but not saved. Type 4 records are looked up by
						// file path, and all other types by source id, book id, user id and type.
						if (null != info && info.getBookType() != 0) {
							BookMarkInfo oldInfo = null;
							if(info.getBookType() == 4){
								oldInfo = bookMarkDao.findByFilePath(info.getFilePath());
							}
							else{
								oldInfo = bookMarkDao.getBookMark(info.getSourceId(), info.getBookId(), info.getUserId(), info.getBookType());
							}
							// The stored record keeps each field unless the clicked entry has a
							// value: strings must be non-empty, byte counts and percent
							// non-negative, and flags and counts positive. Example: stored percent
							// 40 and clicked percent 55 gives 55, while an empty clicked chapter
							// name keeps the stored one. With no stored record, the clicked entry
							// is saved as it is.
							BookMarkInfo newInfo = oldInfo;
							if (null == newInfo) {
								newInfo = info;
							} else {
								if (!TextUtils.isEmpty(info.getSourceId()))
									newInfo.setSourceId(info.getSourceId());
								if (!TextUtils.isEmpty(info.getBookId()))
									newInfo.setBookId(info.getBookId());
								if (!TextUtils.isEmpty(info.getBookName()))
									newInfo.setBookName(info.getBookName());
								if (!TextUtils.isEmpty(info.getChapterId()))
									newInfo.setChapterId(info.getChapterId());
								if (!TextUtils.isEmpty(info.getChapterName()))
									newInfo.setChapterName(info.getChapterName());
								if (!TextUtils.isEmpty(info.getFilePath()))
									newInfo.setFilePath(info.getFilePath());
								if (!TextUtils.isEmpty(info.getPayMode()))
									newInfo.setPayMode(info.getPayMode());
								if (!TextUtils.isEmpty(info.getUserId()))
									newInfo.setUserId(info.getUserId());
								if (!TextUtils.isEmpty(info.getBookCoverImgUrl()))
									newInfo.setBookCoverImgUrl(info.getBookCoverImgUrl());
								if (info.getBookReadByte() >= 0)
									newInfo.setBookReadByte(info.getBookReadByte());
								if (info.getPercent() >= 0)
									newInfo.setPercent(info.getPercent());
								if (info.getBookTotalByte() >= 0)
									newInfo.setBookTotalByte(info.getBookTotalByte());
								if (info.getUpdateFlag() > 0)
									newInfo.setUpdateFlag(info.getUpdateFlag());
								if (info.getDownloadFlag() > 0)
									newInfo.setDownloadFlag(info.getDownloadFlag());
								if (info.getDownCount() > 0)
									newInfo.setDownCount(info.getDownCount());
								if (info.getTotalChapter() > 0)
									newInfo.setTotalChapter(info.getTotalChapter());
							}
							bookMarkDao.saveBookMark(newInfo, true);
						}
					}
					
					// States 1 and 3 pause the download. Every other state starts one, including 2
					// after the move above.
					if(downLoadState != 1 && downLoadState != 3){
						//执行下载
						boolean isNoWifi = DownloadSwitch.getInstance().needsConfirm(3);//需要弹出
						Logger.e("yjd","isNoWifi="+isNoWifi);
						Logger.e("yjd","isShow="+isNoWifi);
						if(!isNoWifi){//wifi网
							startDownloadBook(info);
						}
						else{
							Logger.e("yjd","changeNet="+info.isNeedDownChangeNet(currentDownload.getDownloadStatus()));
							if (networkDialog == null) { // 网络发生改变时的提示 -- start
								View view = getLayoutInflater().inflate(R.layout.view_dialog_network, null);
								view.findViewById(R.id.dialog_cancel_tv).setOnClickListener(this);
								networkConfirmView = view.findViewById(R.id.dialog_confirm_tv);
								networkDialog = new Dialog(this, R.style.net_dialog);
								android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(
										WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
								networkDialog.addContentView(view, lp);
								networkDialog.setCanceledOnTouchOutside(true);
							}
				
							// The listener is replaced on each show so that confirming downloads
							// the book just clicked, not one from an earlier click.
							if (networkConfirmView != null) {
								networkConfirmView.setOnClickListener(new NetworkConfirmClickListener(this, info));
							}
							networkDialog.show();
							// 网络发生改变时的提示 -- end
						}
					}
					else{
						//停止正在进行的下载
						pendingOperation = 1;
						PauseDownloadTask pauseTask = new PauseDownloadTask(this, info);
						NorvezaApplication.getHandler().post(pauseTask);
						String userId = UserManager.getUserInfo(NorvezaApplication.getInstance()).getUserId();
						String bookId = info.getBookId();
						DownloadService.getInstance().stopDownload(userId, bookId);
					}
				}else{
					// 是否可以直接阅读，或者网络书籍，不在服务器上
					openBook(info);
					MobclickAgent.onEvent(this, "2");
				}
			} else {
				openBook(info);
				MobclickAgent.onEvent(this, "2");
			}
				
		}

	}

	// 供同包的回调类调用
	static void downloadBook(BookShelfActivity activity, BookMarkInfo info) {
		activity.startDownloadBook(info);
	}

	static void onBookClick(BookShelfActivity activity, BookMarkInfo info) {
		activity.handleBookClick(info);
	}

	static void postShelfUpdate(BookShelfActivity activity) {
		NorvezaApplication.getHandler().post(new ShelfUpdateTask(activity));
	}

	static boolean hasNetwork(BookShelfActivity activity) {
		// A network type of -1 counts as no network.
		return NetworkUtils.getNetworkType(activity) != -1;
	}
	
	private void openBook(BookMarkInfo info) {
		// Types 1, 3, 4, 8 and 9 open through BookMarkHelper with request code 1001, whose result
		// onActivityResult handles. Type 7 opens a web page, type 10 always opens a server page,
		// and any other type does nothing.
		if (info != null) {
			int bookType = info.getBookType();
			if (4 == bookType || 9 == bookType || 1 == bookType
					|| 8 == bookType || 3 == bookType) {
				BookMarkHelper.openBook(BookShelfActivity.this, info, 1001);
			} 
			else if(7 == bookType){
				// The file path itself is the page to open. When PathUtils.parse gives a non-empty
				// value, the path is replaced by a server page URL built the same way as in the
				// type 10 branch; an empty path opens nothing.
				String url = info.getFilePath();
				if (!TextUtils.isEmpty(url)) {
					if(!TextUtils.isEmpty(PathUtils.parse(info.getFilePath()))){
						Context context = NorvezaApplication.getInstance();
						String bookId = info.getBookId();
						String sourceId = info.getSourceId();
						String chapterId = info.getChapterId();
						final String PROTOCOL = "http://";
						final String DEFAULT_URL = "reader.example/i.php?ct=book&ac=in";
						final String TEST_URL = "reader-test.example/i.php?ct=book&ac=in";
						String serverUrl = UserSessionHolder.getServerUrl(context, 4);
						if (TextUtils.isEmpty(serverUrl)) {
							serverUrl = DEFAULT_URL;
						}
						// A test server overrides both the configured URL and the default.
						serverUrl = ServerDefaults.isTestServer(context)?TEST_URL:serverUrl;
						
						url = PROTOCOL + serverUrl + "&bid="+bookId+"&sourceid="+sourceId+"&chapterid="+chapterId+"&type=1";
					}
					WebKitActivity.openSourcePage(BookShelfActivity.this, url);
				}	
			}
			else if (10 == bookType) {
				Context context = NorvezaApplication.getInstance();
				String bookId = info.getBookId();
				String sourceId = info.getSourceId();
				String chapterId = info.getChapterId();
				final String PROTOCOL = "http://";
				final String DEFAULT_URL = "reader.example/i.php?ct=book&ac=in";
				final String TEST_URL = "reader-test.example/i.php?ct=book&ac=in";
				String serverUrl = UserSessionHolder.getServerUrl(context, 4);
				if (TextUtils.isEmpty(serverUrl)) {
					serverUrl = DEFAULT_URL;
				}
				serverUrl = ServerDefaults.isTestServer(context)?TEST_URL:serverUrl;
				// Same URL layout as the type 7 branch, built here without any path check.
				String url = PROTOCOL + serverUrl + "&bid="+bookId+"&sourceid="+sourceId+"&chapterid="+chapterId+"&type=1";
				
				WebKitActivity.openSourcePage(BookShelfActivity.this, url);
			}
		}
	}

	/* 开始下载书籍 */
	private void startDownloadBook(final BookMarkInfo info) {
		// Checks run in order: SD card, then network, then user id. Only the first two show a
		// toast; without a user id the method does nothing.
		if(!CommonUtils.isSdCardAvailable()){
			showToast("SD卡不可用,请检查...");
		} else {
			if(!CommonUtils.isNetworkAvailable(this)){
				showToast(getResources().getString(R.string.net_error_text));
			}
			else{
				UserInfo userInfo = UserManager.getUserInfo(NorvezaApplication.getInstance());
				//有用户ID时才开始下载
				if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
					// Marks a start before asking DownloadManager; StartDownloadCallback receives
					// the outcome.
					pendingOperation = 2;
					Logger.info("yjd","开始下载uid="+userInfo.getUserId()+",bid="+info.getBookId());
					DownloadManager.getInstance().startDownload(userInfo.getUserId(), info.getBookId(), new StartDownloadCallback(this));
				} 
			}
		}
	}


	
	/**
	 * 选择了要删除的书籍后，弹出确认对话框，当点击确认后，调用此方法进行删除
	 */
	private void deleteSelectedBooks() {
		// Copies the chosen books into a new list and removes each from bookList, which compares
		// by equals. The background thread gets the copy, because onClick calls clearSelection
		// right after this and empties selectedBooks.
		Iterator<Map.Entry<String, BookMarkInfo>> iter = this.selectedBooks.entrySet().iterator();
		List<BookMarkInfo> books = new ArrayList<BookMarkInfo>();
		while (iter.hasNext()) {
			Map.Entry<String, BookMarkInfo> entry = iter.next();
			books.add(entry.getValue());
			if (null != this.bookList) {
				this.bookList.remove(entry.getValue());
			}
		}

		DeleteBooksTask deleteTask = new DeleteBooksTask(this, books);
		new Thread(deleteTask).start();

		// The adapter and the toast are updated at once, before DeleteBooksTask has finished on
		// its thread.
		bookAdapter.setBookList(bookList);
		this.showToast("删除成功");
	}


	/** 刷新书籍列表 */
	final void refreshBookList() {
		// With no user info, the current list and adapter are left as they were.
		UserInfo userInfo = UserManager.getUserInfo(getApplicationContext());
		if (null != userInfo) {
			bookList = BookMarkDao.getInstance().getBookMarks(userInfo.getUserId());
			bookAdapter.setBookList(bookList);
		}
		// The title's red dot is shown again only while its left icon is visible.
		if (titleBar != null && titleBar.getLeftIcon().getVisibility() == View.VISIBLE) {
			titleBar.showRedDot();
		}
	}

	/**
	 * 处理打开文件的意图
	 */
	private void handleOpenFileIntent() {
		if (getIntent() != null) {
			// Reads the filePath extra that launchWithFile puts on the intent.
			String filePath = getIntent().getStringExtra("filePath");
			if (!TextUtils.isEmpty(filePath)) {
				Logger.e("MainActivityGroup", filePath);
				BookMarkHelper.openFile(this, filePath);
			}
		}
	}

	private void dismissDeleteDialog() {
		if (deleteDialog != null) {
			deleteDialog.dismiss();
		}
	}

	public static void launch(Context context) {
		// Plain start with the left-push transition; a non-Activity context starts without the
		// animation override.
		Intent start = new Intent(context, BookShelfActivity.class);
		context.startActivity(start);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	public static void launchClearTop(Context context) {
		Intent start = new Intent(context, BookShelfActivity.class);
		// CLEAR_TOP brings an existing shelf forward and finishes the activities above it.
		start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(start);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	public static void launchWithFile(Context context) {
		// The context must be an Activity, because its intent is read through a cast. The
		// extension is checked case-insensitively after trimming, so /sdcard/Book.EPUB passes as
		// .epub, but the untrimmed path is what gets stored. An unsupported extension or a missing
		// file only shows a toast, and the shelf still starts without the extra. Exceptions, such
		// as a data URI with no path, are printed and handled the same way.
		Intent start = new Intent(context, BookShelfActivity.class);
		start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent intent = ((Activity) context).getIntent();
		if (intent != null) {
			try {
				Uri data = intent.getData();
				if (data != null) {
					String filePath = data.getPath();
					String lowerPath = filePath.toLowerCase().trim();
					if (lowerPath.endsWith(".txt") || lowerPath.endsWith(".sqb.zip") || lowerPath.endsWith(".sqd.zip") || lowerPath.endsWith(".epub") || lowerPath.endsWith(".umd")) {
						File file = new File(filePath);
						if (file.exists()) {
							start.putExtra("filePath", filePath);
						} else {
							Toast.makeText((Activity) context, "关联打开文件不存在,请检查路径.", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText((Activity) context, "关联打开非支持格式", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		context.startActivity(start);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	final void dismissNetworkDialog() {
		// Dismisses only while the dialog is showing, so it can be called at any time, including
		// from onDestroy.
		if (networkDialog != null && networkDialog.isShowing()) {
			networkDialog.dismiss();
		}
	}

	static void checkShelfUpdates(BookShelfActivity activity) {
		// Creates one ShelfCheckListener per activity on the first check and reuses it after that.
		if (activity.networkListener == null) {
			activity.networkListener = new ShelfCheckListener(activity);
		}
		ShelfChecker.check(NorvezaApplication.getInstance(), activity.networkListener);
	}

	private void openLocalBooks() {
		Runnable runnable = new OpenLocalBooksTask(this);
		NorvezaApplication.getHandler().post(runnable);
	}

	final void dismissAddBookDialog() {
		if (addBookDialog != null && addBookDialog.isShowing()) {
			addBookDialog.dismiss();
		}
	}

	/** 显示一个对话框供用户添加书籍 */
	void showAddBookDialog() {
		MobclickAgent.onEvent(this, "181");
		// The first call inflates the dialog and wires its three items to onClick; later calls
		// only show it again. The analytics event above is sent on every call.
		if (addBookDialog == null) {
			View view = View.inflate(this, R.layout.view_dialog_bottom_bookshelf_addbook, null);
			addBookDialog = new AccountTipsDialog(this, view);
			hotRecommendItem = (RelativeLayout) view.findViewById(R.id.item_bookshelf_hotbookrecommend_tv);
			localLoadItem = (RelativeLayout) view.findViewById(R.id.item_bookshelf_localLoad_tv1);
			wifiTransferItem = (RelativeLayout) view.findViewById(R.id.item_bookshelf_wifiTransfer_tv1);

			hotRecommendItem.setOnClickListener(this);
			localLoadItem.setOnClickListener(this);
			wifiTransferItem.setOnClickListener(this);
			view.setOnClickListener(this);
		}
		addBookDialog.show();
	}

	private void postHideMoreMenu() {
		// Posting defers the hide until after the current click handler returns.
		Runnable run = new HideMoreMenuTask(this);
		NorvezaApplication.getHandler().post(run);
	}

	private void showMoreMenu() {
		// Inflated on the first call; bottomBar is also looked up here.
		if (moreMenu == null) {
			View menuView = View.inflate(this, R.layout.view_popwindow_bookshelf_more, null);
			moreMenu = new MoreMenuPopup(this, menuView);
			bottomBar = (LinearLayout) findViewById(R.id.bookshelf_bottom_lin);
			
			accountView = (TextView) menuView.findViewById(R.id.item_bookshelf_account_tv);
			feedbackView = (TextView) menuView.findViewById(R.id.item_bookshelf_feedback_tv);

			bookManagementView = (TextView) menuView.findViewById(R.id.item_bookshelf_bookManagement_tv);
			localLoadView = (TextView) menuView.findViewById(R.id.item_bookshelf_localLoad_tv);
			offlineManagementView = (TextView) menuView.findViewById(R.id.item_bookshelf_offlineManagement_tv);
			myBookBagView = (TextView) menuView.findViewById(R.id.item_bookshelf_mybookbag_tv);
			myBookBagLine = menuView.findViewById(R.id.item_bookshelf_mybookbag_line);
			feedbackView.setOnClickListener(this);
			accountView.setOnClickListener(this);

			bookManagementView.setOnClickListener(this);
			localLoadView.setOnClickListener(this);
			offlineManagementView.setOnClickListener(this);
			menuView.findViewById(R.id.item_bookshelf_recentlyViewed_tv).setOnClickListener(this);
			menuView.findViewById(R.id.item_bookshelf_purchaseHistory_tv).setOnClickListener(this);
			menuView.setOnClickListener(this);
		}
		
		//是否显示我的书包
		boolean myBookBagVisibel = FeatureUtils.isMyBookBagEnabled();
		myBookBagLine.setVisibility(myBookBagVisibel ? View.VISIBLE : View.GONE);
		myBookBagView.setVisibility(myBookBagVisibel ? View.VISIBLE : View.GONE);
		myBookBagView.setOnClickListener(myBookBagVisibel ? this : null);
		
		
		// Red dots for the book bag, local loading and the account are recomputed on every show,
		// for whichever of those items is visible. The offline dot always follows FeatureUtils.
		if(myBookBagView.getVisibility() == View.VISIBLE){
			boolean visibility_my_bag = RedDotManager.getInstance().isRedDotShown(ConfigKey.my_book_bag_red_dot);
			if (visibility_my_bag) {
				myBookBagView.setCompoundDrawablesWithIntrinsicBounds( R.drawable.icon_bookshelf_more_bag_selector, 0, R.drawable.red_point_mini, 0);
			} else {
				myBookBagView.setCompoundDrawablesWithIntrinsicBounds( R.drawable.icon_bookshelf_more_bag_selector, 0, 0, 0);
			}
		}
		if(localLoadView.getVisibility() == View.VISIBLE){
			boolean visibility_local = RedDotManager.getInstance().isRedDotShown(ConfigKey.localbook_red_dot);
			if (visibility_local) {
				localLoadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_localbook_selector, 0, R.drawable.red_point_mini, 0);
			} else {
				localLoadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_localbook_selector, 0, 0, 0);
			}
		}
		if(accountView.getVisibility() == View.VISIBLE){
			boolean visibility_setting = RedDotManager.getInstance().isRedDotShown(ConfigKey.personal_center_red_dot);
			if (visibility_setting) {
				accountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_personal_center_selector, 0, R.drawable.red_point_mini, 0);
			} else {
				accountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_personal_center_selector, 0, 0, 0);
			}
		}
		if (FeatureUtils.isOfflineRedDotShown(this)) {
			offlineManagementView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_offlinemanagement_selector, 0, R.drawable.red_point_mini, 0);
		} else {
			offlineManagementView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_offlinemanagement_selector, 0, 0, 0);
		}
		// Anchored to the title layout; the more-menu help guide is requested only while no help
		// popup is showing.
		moreMenu.showAtAnchor(titleBar.titleLayout);
		if (null == helpPopup || !helpPopup.isShowing()) {
			View root = findViewById(R.id.bookshelf_root);
			helpPopup = HelpGuideManager.getInstance().showGuide(this, ConfigKey.view_help_bookshelf_more, GuideType.layout, root, R.layout.view_help_bookshelf_more);
		}
	}
	
	//当长按item时，选择编辑模式，弹出的dialog
	private void showDeleteDialog(String title,int postion, String disinfo) {
		// A position of -1 means the bottom bar's multi-delete; any other position must be a valid
		// bookList index. A null disinfo leaves the message text from the previous show in place.
		if (deleteDialog == null) {
			View view = View.inflate(this, R.layout.view_dialog_bottom_bookshelf_del, null);
			deleteDialog = new AccountTipsDialog(this, view);
			deleteDialogTitle = (TextView) view.findViewById(R.id.del_dialog_title);
			deleteCancelView = (TextView) view.findViewById(R.id.view_dialog_bottom_bookshelf_sel_cancel_tv);
			deleteConfirmView = (TextView) view.findViewById(R.id.view_dialog_bottom_bookshelf_del_confirm_tv);
			selectCheckBox = (CheckBox) view.findViewById(R.id.view_dialog_bottom_bookshelf_sel_checkbox);
			deleteDialogInfo = (TextView) view.findViewById(R.id.del_dialog_disInfo);
			deleteConfirmView.setOnClickListener(this);
			deleteCancelView.setOnClickListener(this);
			selectCheckBox.setOnClickListener(new DeleteCheckBoxClickListener(this));
			view.setOnClickListener(this);
			//这个事件是在dismiss是触发的，没有取消和确定事件，所以如果是dismiss是切换到标题模式
			deleteDialog.setOnDismissListener(new DeleteDialogDismissListener(this));
		}
		if(disinfo!= null && deleteDialogInfo != null){
			deleteDialogInfo.setText(disinfo);
		}
		deleteDialogTitle.setText(title);
		selectCheckBox.setChecked(true);
		checkedAll = true;
		selectCheckBox.setVisibility(View.VISIBLE);
		// Type 10 books hide the checkbox; it is made visible again on the next show.
		if(postion != -1 && 10 == bookList.get(postion).getBookType()){
			selectCheckBox.setVisibility(View.GONE);
		} 
		deleteDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1001: {
			// Request 1001 matches the code passed to
			// BookMarkHelper.openBook, and the returned book is offered for deletion.
			if (resultCode == RESULT_OK) {
				int bookType = data.getIntExtra("booktype", -1);
				String bookName = data.getStringExtra("bookname");
				String filePath = data.getStringExtra("filepath");
				String bookId = data.getStringExtra("bookid");

				Log.d("BookShelfActivity", "bookName : " + bookName + " bookType : " + bookType + " filePath : " + filePath + " bookId : " + bookId);

				// Only a non-empty list is searched. A match is selected, so the dialog's confirm
				// button deletes it.
				if (bookList != null && bookList.size() != 0) {
					int idx = findBookIndex(bookId, filePath);
					if (idx >= 0) {
						BookMarkInfo info = bookList.get(idx);
						selectedBooks.put(info.getUniqueKey(), info);
						showDeleteDialog("书籍格式有误", idx, "书籍格式有误无法阅读，是否删除该书籍？");
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}

	void switchTitleMode(boolean normalMode) {
		// Normal mode restores the shelf title, the left and right icons and the red dot;
		// management mode hides the left icon and the dot.
		if (normalMode) {
			titleBar.setTitle("我的书架");
			titleBar.setLeftIconVisible(true);
			titleBar.showRightIcon();
			titleBar.showRedDot();
		} else {
			titleBar.setTitle("书籍管理");
			titleBar.setLeftIconVisible(false);
			titleBar.hideRedDot();
		}
	}

	@Override
	public void onDownloadStateChanged(String taskId, String bookId, int state, float percent) {
		// Keeps the state for handleBookClick's wait check and posts DownloadProgressTask with the
		// state, book id and percent.
		this.downloadState = state;
		Runnable r = new DownloadProgressTask(this, state, bookId, percent);
		NorvezaApplication.getHandler().post(r);
	}

	private void syncBookmarks(String showTips) {
		UserInfo userInfo = UserManager.getUserInfo(getApplicationContext());
		// Guests are not synced. The listener is created on the first sync and reused after that.
		if (!UserManager.isGuest(userInfo)) {
			if (userInfoListener == null) {
				userInfoListener = new BookMarkSyncListener(this);
			}
			BookMarkSyncer.syncBookMarks(NorvezaApplication.getInstance(), userInfo, userInfoListener, showTips);
		}
	}
}
