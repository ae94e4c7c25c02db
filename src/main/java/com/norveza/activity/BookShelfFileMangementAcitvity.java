/*
 * Lets the user browse external storage and import book files onto the shelf. The activity keeps a
 * current directory under rootPath and one fileItems list that FileScanAdapter renders.
 * refreshFileList refills that list through SdCardUtil.scanFiles: on the calling thread while
 * browsing (scanType 0), or on a background thread behind a loading dialog once a scan type is
 * picked from the dialog. Back presses and the left title icon climb directories while browsing
 * and leave scan results otherwise. The adapter calls back into openFile, enterDirectory and
 * updateSelection, which drive the bottom import bar, and onResume re-checks the SD card before
 * refreshing.
 */
package com.norveza.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.adapter.FileScanAdapter;
import com.norveza.activity.viewport.AccountTipsDialog;
import com.norveza.activity.viewport.FileManageTitle;
import com.norveza.activity.viewport.LoadingDialog;
import com.norveza.application.NorvezaApplication;
import com.norveza.common.BookMarkHelper;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.Logger;
import com.norveza.common.utils.SdCardUtil;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BookShelfFileMangementAcitvity extends ActivityBase implements View.OnClickListener {
    private TextView pathText;
    private TextView scanPathButton;
    /**
     * Both default in initFileList: rootPath to the external storage path, and currentPath to
     * rootPath when it is empty; after that currentPath moves only through enterDirectory.
     */
    String rootPath; // 顶级路径
    String currentPath; // 当前路径

    /**
     * fileItems is the same list object handed to FileScanAdapter in onCreate, so it is cleared
     * and refilled rather than replaced until onDestroy nulls it; each entry map carries a "path"
     * key read by openFile and enterDirectory.
     */
    List<Map<String, Object>> fileItems;
    List<Map<String, Object>> folderItems;
    FileScanAdapter adapter;

    /**
     * Any nonzero value sends refreshFileList down the background scan path and puts updateTitle
     * into result mode; every back navigation resets it to 0.
     */
    int scanType; // 0:手动浏览, 1:扫描txt, 2:扫描umd, 3:扫描epub, 7:智能扫描
    String scanExtension; // 扫描的扩展名
    /**
     * Starts true and is set false by a resume without a card, so the next resume that finds the
     * card can reset an empty list before refreshing.
     */
    private boolean sdcardWasPresent = true;
    private FileManageTitle fileTitle;

    private TextView txtScanText; // 扫描txt
    private TextView umdScanText; // 扫描umd
    private TextView epubScanText; // 扫描epub

    private TextView smartScanText;//智能扫描
    private AccountTipsDialog scanTypeDialog;

    private View bottomLayout;
    private TextView selectButton;
    /**
     * Filled in onCreate from the file path of every bookmark and passed to the adapter; being a
     * set, duplicate paths collapse into one entry.
     */
    private Set<String> bookFilePaths = new HashSet<String>();
    //菊花框
    LoadingDialog loadingDialog;
    ListView listView;
    /**
     * Handles the title icons, the path-bar button and the import bar buttons, plus the four
     * scan-type choices, because the lazily built dialog registers this same listener on them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 各种返回键的点击事件
            case R.id.title_left:
                // While browsing, the left icon leaves the screen; in scan mode it returns to the
                // directory listing at the unchanged currentPath.
                if (scanType == 0) {
                    // 返回到上个页面
                    ActivityNavigator.finishActivity(this);
                } else {
                    // 退出扫描结果
                    scanType = 0;
                    updateTitle(scanType);
                    refreshFileList();
                }
                break;
            // 点击智能扫描弹出扫描方式对话框
            case R.id.title_right:
                float density = getResources().getDisplayMetrics().density;
                // The dialog is built once and reused; on screens with density at or below 1.5 the
                // four option texts are set to size 15.
                if (scanTypeDialog == null) {
                    View dialogView = View.inflate(this, R.layout.view_dialog_bookshelf_scan, null);
                    scanTypeDialog = new AccountTipsDialog(this, dialogView);
                    smartScanText = (TextView) dialogView.findViewById(R.id.view_dialog_smartscan_tv);
                    txtScanText = (TextView) dialogView.findViewById(R.id.view_dialog_txtscan_tv);
                    epubScanText = (TextView) dialogView.findViewById(R.id.view_dialog_epubscan_tv);
                    umdScanText = (TextView) dialogView.findViewById(R.id.view_dialog_umdscan_tv);
                    smartScanText.setOnClickListener(this);
                    txtScanText.setOnClickListener(this);
                    epubScanText.setOnClickListener(this);
                    umdScanText.setOnClickListener(this);
                    if (density <= 1.5) {// 小屏时调整字体
                        smartScanText.setTextSize(15);
                        txtScanText.setTextSize(15);
                        epubScanText.setTextSize(15);
                        umdScanText.setTextSize(15);
                    }
                    dialogView.setOnClickListener(this);

                }
                // Show is skipped while the dialog is already showing or while the activity is
                // finishing.
                if (scanTypeDialog != null && !scanTypeDialog.isShowing() && !isFinishing()) {
                    scanTypeDialog.show();
                }
				break;
			case R.id.title_right_wifi_iv:
				// The page from the app's bundled assets is opened through a Runnable posted to
				// the handler from NorvezaApplication.getHandler instead of being started inline.
				NorvezaApplication.getHandler().post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent().setClass(BookShelfFileMangementAcitvity.this, WebKitActivity.class);
						intent.putExtra("TargetUrl", "file:///android_asset/h5/shuqilaiwifi.html");
						startActivity(intent);
					}
				});
				MobclickAgent.onEvent(this,"11");
				break;
			case R.id.scan_currentpath_right_tv:
				// Climbing goes through enterDirectory(-1), which also resets scanType to 0, and
				// the no-SD-card hint is hidden.
				goToParentDirectory();
				break;
			case R.id.cancle_button:
				// Drops the adapter's selection and redraws it, then hides the bar and removes the
				// bottom padding that updateSelection added for it.
				adapter.clearSelection();
				adapter.notifyDataSetChanged();
				bottomLayout.setVisibility(View.GONE);
				listView.setPadding(0, 0, 0, 0);
				break;
			case R.id.sure_button:
				adapter.importSelected();
				bottomLayout.setVisibility(View.GONE);
				listView.setPadding(0, 0, 0, 0);
				break;
			/** 各个扫描方式的点击事件 */
			case R.id.view_dialog_smartscan_tv:
				// Smart scan leaves pathText as it is, while the three type scans first reset it
				// to rootPath; in both cases updateTitle overwrites it with the count once results
				// arrive.
				scanType = 7; // 智能扫描类型
				scanTypeDialog.dismiss();
				refreshFileList();
				break;
			case R.id.view_dialog_txtscan_tv:
				scanType = 1; // txt扫描类型
				pathText.setText(rootPath);
				scanTypeDialog.dismiss();
				refreshFileList();
				break;
			case R.id.view_dialog_epubscan_tv:
				scanType = 3; // epub扫描类型
				pathText.setText(rootPath);
				scanTypeDialog.dismiss();
				refreshFileList();
				break;
			case R.id.view_dialog_umdscan_tv:
				scanType = 2; // umd扫描类型
				pathText.setText(rootPath);
				scanTypeDialog.dismiss();
				refreshFileList();
				break;
			default:
				break;
		}
	}

	/**
	 * initFileList must run before the adapter is built because it allocates fileItems, and
	 * bookmark paths are loaded first so the adapter receives them. The listing is first filled by
	 * refreshFileList in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shelf_scan);
		List<BookMarkInfo> list = BookMarkDao.getInstance().getAllBookMarks();
		if (list != null && list.size() > 0) {
			for (BookMarkInfo bookInfo : list) {
				bookFilePaths.add(bookInfo.getFilePath());
			}
		}
		fileTitle = (FileManageTitle) findViewById(R.id.title);
		fileTitle.setIconClickListener(this);
		listView = (ListView) findViewById(R.id.scan_listview);
		Logger.e("CataLogLayout", "获取到的版本号："+CommonUtils.getSdkVersion());
		// Below SDK 19 the fast-scroll thumb is replaced through reflection on AbsListView's
		// private mFastScroller and its mThumbDrawable field; any exception, such as a missing
		// field, is logged and the default thumb stays.
		if (CommonUtils.getSdkVersion() < 19) {
			// 通过反射替换快速滚动条的图片
			try {
				Field mFastScroller = AbsListView.class.getDeclaredField("mFastScroller");
				mFastScroller.setAccessible(true);
				Object obj = mFastScroller.get(listView);

				Field mThumbDrawable = mFastScroller.getType().getDeclaredField("mThumbDrawable");
				mThumbDrawable.setAccessible(true);
				mThumbDrawable.get(obj);
				mThumbDrawable.set(obj, getResources().getDrawable(R.drawable.fast_bar_normal));
			} catch (Exception e) {
				Logger.e("CataLogLayout", e.toString());
			}
		}
		bottomLayout = findViewById(R.id.layout_scan_bottom);
		findViewById(R.id.cancle_button).setOnClickListener(this);
		selectButton = (TextView) findViewById(R.id.sure_button);
		selectButton.setEnabled(true);
		selectButton.setOnClickListener(this);
		pathText = (TextView) findViewById(R.id.scan_currentpath);
		scanPathButton = (TextView) findViewById(R.id.scan_currentpath_right_tv);
		initFileList(); // 初始化界面
		adapter = new FileScanAdapter(this, fileItems, bookFilePaths);
		pathText.setText(currentPath);
		listView.setAdapter(adapter);
		scanPathButton.setOnClickListener(this);
	}

	/**
	 * Positions at or beyond the list size are ignored; otherwise the entry's "path" value is
	 * passed through File.getPath before BookMarkHelper opens it.
	 */
	public final void openFile(int position) {
		if(fileItems != null && fileItems.size() >position){
			String path = new File(fileItems.get(position).get("path").toString()).getPath();
			BookMarkHelper.openFile(this, path);
		}
	}

	/**
	 * The first argument is used as the selected count: 0 hides the import bar and its padding,
	 * and any other count shows the bar with a 42dp bottom padding and the count in the label, so
	 * 3 gives 导入所选(3).
	 */
	public final void updateSelection(int position,int index){
		if(position == 0){
			bottomLayout.setVisibility(View.GONE);
			listView.setPadding(0, 0, 0, 0);
		}else{
			bottomLayout.setVisibility(View.VISIBLE);
			selectButton.setText("导入所选("+position+")");
			listView.setPadding(0, 0, 0, CommonUtils.dip2px(this, 42.0f));
			// When index is the last row, the list scrolls to that row after the padding is
			// applied.
			if(fileItems!= null && index == fileItems.size()-1){
				listView.setSelection(index);
			}
		}
	}
	/**
	 * Position -1 means the parent of currentPath and also resets scanType to 0. The size check
	 * always passes for -1 when fileItems is non-null, even with 0 items, because -1 is less than
	 * any size.
	 */
	public final void enterDirectory(int position) {
		if(position == -1){
			//返回上一层的时候恢复这个状态 
			scanType = 0;
		}
		if(fileItems != null && fileItems.size() >position){
			File file = null;
			if (position == -1) {
				file = TextUtils.isEmpty(currentPath) ? null : new File(currentPath).getParentFile();
			} else {
				file = new File(fileItems.get(position).get("path").toString());
			}
			// Only an existing directory changes currentPath; plain files and missing paths leave
			// the screen unchanged.
			if (file != null && file.isDirectory()) {
				// 进入该目录
				currentPath = file.getPath();
				pathText.setText(currentPath);
				refreshFileList();
			}
		}
	}

    /**
     * Existing lists are cleared instead of recreated, so the adapter's reference to fileItems
     * stays valid. The paths are filled only when empty, so running this again keeps the current
     * directory.
     */
    private void initFileList() {
        if (fileItems == null) {
            fileItems = new ArrayList<Map<String, Object>>();
        } else {
            fileItems.clear();
        }
        if (folderItems == null) {
            folderItems = new ArrayList<Map<String, Object>>();
        } else {
            folderItems.clear();
        }
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = Environment.getExternalStorageDirectory().getPath();
        }
        if (TextUtils.isEmpty(currentPath)) {
            currentPath = rootPath;
        }
    }

    /**
     * 回到上级目录
     */
    private boolean goToParentDirectory() {
        // Returns false when currentPath is empty or has no parent, which lets onKeyDown finish
        // the activity; for example, from /storage the parent is /, but / itself has none.
        if (!TextUtils.isEmpty(currentPath) && new File(currentPath).getParentFile() != null) {
            enterDirectory(-1);
            findViewById(R.id.hint_nosdcard).setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void refreshFileList() {
        // Returns at once until onCreate has built the adapter, and again after onDestroy has
        // nulled fileItems.
        if (adapter == null || rootPath == null || fileItems == null) {
            return;
        }
		// Every refresh hides the import bar and its padding.
		bottomLayout.setVisibility(View.GONE);
		listView.setPadding(0, 0, 0, 0);
		if (scanType != 0) {
			// The loading dialog is created once; cancelling it sets scanType back to 0 and the
			// title back to browse mode.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
				loadingDialog.setCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						scanType = 0;
						updateTitle(scanType);
					}
				});
			}
			loadingDialog.setDismissible(false);
			loadingDialog.show("扫描中，请稍候...");
			new Thread() {
				@Override
				public void run() {
					SdCardUtil.init();
					// The scan fills a separate list, and fileItems, which the adapter reads, is
					// changed only inside the runOnUiThread block below.
					final List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
					SdCardUtil.scanFiles(rootPath, currentPath, scanExtension, scanType, found);
					// fileItems, which the list shows, takes the scan's files on the UI thread,
					// unless onDestroy has nulled it meanwhile. The title then shows the file count.
					runOnUiThread(new Runnable() {
						public void run() {
							if (fileItems == null) {
								return;
							}
							fileItems.clear();
							fileItems.addAll(found);
							updateTitle(scanType);
							adapter.notifyDataSetChanged();
							if (hasFiles()) {
								listView.setSelection(0);
							}
						}
					});
					loadingDialog.dismiss();
				}
			}.start();
        } else {
            // 刷新文件列表
            SdCardUtil.init();
            // While browsing, the scan writes straight into fileItems on the calling thread, and
            // the adapter is notified right after.
            SdCardUtil.scanFiles(rootPath, currentPath, scanExtension, scanType, fileItems);
            adapter.notifyDataSetChanged();
            if (hasFiles()) {
                listView.setSelection(0);
            }
        }
    }

    /**
     * 更新标题头
     */
    final void updateTitle(int scanType) {
        // Browse mode shows the local-import title, the right scan icon, the path button and
        // currentPath. Any scan type shows the result title and the count instead, for example
        // 已扫描到文件: 12个 for 12 files, and hides the icon and the path button.
        if (scanType == 0) {
            fileTitle.setTitle("本地导入");
            fileTitle.setRightIconVisible(true);
            scanPathButton.setVisibility(View.VISIBLE);
            pathText.setText(currentPath);
		} else {
			fileTitle.setTitle("扫描结果");
			fileTitle.setRightIconVisible(false);
			// The count is 0 once onDestroy has nulled fileItems.
			int size = fileItems != null ? fileItems.size() : 0;
			pathText.setText("已扫描到文件: " + size + "个");
			scanPathButton.setVisibility(View.GONE);
		}
	}

    final boolean hasFiles() {
        // Shows the empty hint and returns false when there are no items. Callers scroll to the
        // top only on true.
        if (fileItems.size() == 0) {
            findViewById(R.id.hint_nofile).setVisibility(View.VISIBLE);
            return false;
        } else {
            if (findViewById(R.id.hint_nofile).getVisibility() != View.GONE) {
                findViewById(R.id.hint_nofile).setVisibility(View.GONE);
            }
            return true;
        }
    }

    /**
     * Clears and nulls the lists and the bookmark set, which the null checks in refreshFileList
     * and in the scan callback depend on, then releases the adapter and dismisses both dialogs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fileItems != null) {
            fileItems.clear();
            fileItems = null;
        }
        if (folderItems != null) {
            folderItems.clear();
            folderItems = null;
        }
		if (bookFilePaths != null) {
			bookFilePaths.clear();
			bookFilePaths = null;
		}
		if (adapter != null) {
			adapter.release();
		}

        if (scanTypeDialog != null) {
            scanTypeDialog.dismiss();
        }
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the no-SD-card hint, then climbs one directory while browsing or leaves the
		// scan results; the key is consumed only when there is no parent and the activity
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			findViewById(R.id.hint_nosdcard).setVisibility(View.GONE);
			if (scanType == 0) {
				if (!goToParentDirectory()) {
					// 从头节点的上级返回到上个页面
					ActivityNavigator.finishActivity(this);
					return true;
				}
			} else {
				scanType = 0;
				updateTitle(scanType);
				refreshFileList();
			}
		}
		return false;
	}

    @Override
    public void onPause() {
        CommonUtils.onActivityPause(this);
        super.onPause();
    }

	@Override
	public void onResume() {
		super.onResume();
		// Without a card, the scan icon stops being clickable and the import bar is hidden.
		if (!CommonUtils.isSdCardAvailable()) {
			findViewById(R.id.hint_nosdcard).setVisibility(View.VISIBLE);
			findViewById(R.id.title_right).setClickable(false);
			bottomLayout.setVisibility(View.GONE);
			listView.setPadding(0, 0, 0, 0);
			sdcardWasPresent = false;
		} else {
			findViewById(R.id.hint_nosdcard).setVisibility(View.GONE);
			findViewById(R.id.title_right).setClickable(true);
			boolean refresh;
			// refresh is true only on the first resume with a card after a resume that found none.
			if (!sdcardWasPresent) {
				refresh = true;
				sdcardWasPresent = true;
			} else {
				refresh = false;
			}
			// Scan results are left alone on resume. Browse mode always rescans currentPath, and
			// an empty list after the card returns is first reset through initFileList.
			if (scanType <= 0) {
				if (fileItems.size() == 0 && refresh) {
					initFileList();
				}
				refreshFileList();
			}
		}
	}

}
