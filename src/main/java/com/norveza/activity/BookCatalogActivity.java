/*
 * Shows a book's chapter list. onCreate gets a CatalogController from the factory, registers this
 * activity as its callback and reads the book id from the intent. Each onResume asks the
 * controller for the catalog again. The controller answers through onEvent, which keeps the result
 * in catalogData and posts a success or error code to uiHandler. showCatalog binds the list and
 * scrolls to the chapter of the user's saved bookmark, or it closes the screen when the book is
 * hidden or its cover status is 0. Tapping a chapter builds a bookmark for that chapter and opens
 * the book there.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norveza.activity.adapter.CatalogAdapter;
import com.norveza.application.NorvezaApplication;
import com.norveza.callback.DataCallback;
import com.norveza.common.BookMarkHelper;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.controller.CatalogController;
import com.norveza.controller.ControllerFactory;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookCataLog;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.reader.bean.CatalogData;
import com.norveza.model.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

/****
 * 图书目录列表
 */
public class BookCatalogActivity extends ActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener, DataCallback {

    /**
     * Read from the "bookId" intent extra and null when that extra is absent. It is passed
     * unchanged to the controller request and to the bookmark lookup and bookmark creation.
     */
    private String bookId;
    private ListView catalogListView;
    /**
     * Assigned in initListView. loadCatalog checks it for null because it may run before the list
     * is set up, but showErrorView uses it without a check.
     */
    View loadingView;
    /**
     * Latest result from onEvent. It becomes null when the controller delivers anything other than
     * CatalogData. showCatalog and onItemClick read the book name, cover and chapters from it.
     */
    private CatalogData catalogData;

    /**
     * Created on the first successful showCatalog and reused afterwards through setData, so later
     * reloads keep the same adapter instance.
     */
    private CatalogAdapter adapter;
    private CatalogController controller;

    /**
     * Message codes for uiHandler. onCreate sends stateLoading, and onEvent sends
     * stateSuccess or stateError.
     */
    private final int stateLoading = 0;
    private final int stateSuccess = 1;
    private final int stateError = 2;

    private Handler uiHandler = new CatalogHandler(this);

    /** 切换目录列表与错误页，并隐藏加载页 */
    void showErrorView(boolean isError) {
        // The retry button gets this activity as its listener only while the error page is
        // visible. The loading view is hidden in both cases.
        if (isError) {
            findViewById(R.id.bookdetails_catalog_listview).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bookdetails_catalog_listview).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.include_error).setVisibility(isError ? View.VISIBLE : View.GONE);
        findViewById(R.id.retry).setOnClickListener(isError ? this : null);
        loadingView.setVisibility(View.GONE);
    }

    /** 加载目录 */
    private void loadCatalog() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        controller.request(0, bookId);
    }

    /** 初始化ListView */
    public final void initListView() {
        catalogListView = (ListView) findViewById(R.id.bookdetails_catalog_listview);
        catalogListView.setOnItemClickListener(this);

        // 系统版本低于19时，通过反射修改快速滚动条的样式
        Logger.e("BookCatalogActivity", "获取到的版本号：" + CommonUtils.getSdkVersion());
        if (CommonUtils.getSdkVersion() < 19) {
            try {
                Class<?> absListView = AbsListView.class;
                // Reads AbsListView's private mFastScroller object from this list, then replaces
                // the mThumbDrawable field declared on that object's type. If either field does
                // not exist on the device, the exception is printed and the default thumb stays.
                Field mFastScroller = absListView.getDeclaredField("mFastScroller");
                mFastScroller.setAccessible(true);
                Object mFastScrollInstance = mFastScroller.get(catalogListView);
                // mThumbDrawable是mFastScroller里的属性，所以要先获取mFastScroller，然后再获取它的属性
                mFastScroller = mFastScroller.getType().getDeclaredField("mThumbDrawable");
                mFastScroller.setAccessible(true);
                Object o = mFastScroller.get(mFastScrollInstance);
                mFastScroller.set(mFastScrollInstance, getResources().getDrawable(R.drawable.fast_bar_normal));// 修改滚动条的样式
            } catch (Exception ef) {
                ef.printStackTrace();
            }
        }
        // From here the loading view stays visible until showErrorView hides it.
        loadingView = findViewById(R.id.include_loading);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry: {
                // While offline a retry does nothing, so the error page stays until a network is
                // available.
                if (CommonUtils.isNetworkAvailable(this)) {
                    loadCatalog();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = (CatalogController) ControllerFactory.createController(14, this);
        // The callback is set before any request is made, so onEvent receives the first result.
        controller.setCallback(this);
        setContentView(R.layout.act_bookcatalog);
        // Without an intent the screen shows a toast and finishes, but the stateLoading message
        // below is still sent.
        if (getIntent() != null) {
            bookId = getIntent().getStringExtra("bookId");
        } else {
            showToast("intent 参数有误");
            finish();
        }
        uiHandler.sendEmptyMessage(stateLoading);
    }

    @Override
    protected void onDestroy() {
        controller.release();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookCataLog catalog = adapter.getCatalog(position);
        // 组装书签信息
        BookMarkInfo bookMarkInfo = new BookMarkInfo();
        bookMarkInfo.setUserId(UserManager.getUserInfo(this).getUserId());
        bookMarkInfo.setBookId(this.bookId);
        bookMarkInfo.setChapterId(catalog.getChapterId());
        bookMarkInfo.setBookName(catalogData.getBookName());
        // Type 9 is the same value showCatalog uses for its bookmark lookup.
        bookMarkInfo.setBookType(9);
        bookMarkInfo.setBookCoverImgUrl(catalogData.getCoverUrl());
        BookMarkHelper.openBook(this, bookMarkInfo, -1);
        MobclickAgent.onEvent(NorvezaApplication.getInstance(), "65");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // 处理手机按键上面的返回键
            case KeyEvent.KEYCODE_BACK:
                // Back is reported as unhandled and super.onKeyDown is skipped for this key.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The catalog is requested again every time the screen comes back to the foreground, not
        // only on first start.
        loadCatalog();
        super.onResume();
    }

    @Override
    public final void onEvent(int requestCode, Object data) {
        // A null result, a result of another type, a missing chapter list or an empty one all lead
        // to stateError.
        catalogData = data instanceof CatalogData ? (CatalogData) data : null;

        if (catalogData != null && catalogData.getCatalogList() != null && catalogData.getCatalogList().size() > 0) {
            uiHandler.sendEmptyMessage(stateSuccess);
        } else {
            uiHandler.sendEmptyMessage(stateError);
        }
    }

    public final void showCatalog() {
        if (catalogData != null) {
            // A hide flag of "Y", or a cover status of 0, closes the screen with a message instead
            // of listing the chapters.
            if ("Y".equals(catalogData.getHideFlag())) {
                showToast(getString(R.string.error_bookswitch_ishide));
                finish();
            } else if (catalogData.getCoverStatus() == 0) {
                showToast(getString(R.string.error_bookswitch_coverisclose));
                finish();
            } else {
                String bookmarkChapterId = null;
                // With no bookmark the index stays 0 and the current chapter stays null, so the
                // list opens at its top.
                int index = 0;
                if (adapter == null) {
                    adapter = new CatalogAdapter(this, catalogData.getCatalogList());
                } else {
                    adapter.setData(catalogData.getCatalogList());
                }

                // The bookmark is looked up by book id, the current user's id and book type 9.
                BookMarkInfo bookMarkInfo = BookMarkDao.getInstance().getBookMark(null, this.bookId, UserManager.getUserInfo(this).getUserId(), 9);
                if (bookMarkInfo != null) {
                    bookmarkChapterId = bookMarkInfo.getChapterId();
                    index = adapter.findPosition(bookmarkChapterId);
                    catalogListView.setSelection(index);
                    adapter.setCurrentChapter(bookmarkChapterId);
                }
                // Selection and current chapter are applied again after setAdapter, because
                // attaching an adapter resets the list's position.
                catalogListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                catalogListView.setSelection(index);
                adapter.setCurrentChapter(bookmarkChapterId);
            }
        }
    }

}
