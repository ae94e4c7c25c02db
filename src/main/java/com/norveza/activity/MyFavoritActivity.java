/*
 * Shows the user's favorites, deletes one after a confirmation and opens a tapped one either as a
 * book detail page or as a keyword search. Each onResume posts code 0, which rebuilds the views
 * and the adapter and sends a getList request. The controller answers through onEvent, which
 * stores the books on the adapter and posts code 1, 2 or 3 so that view changes run in
 * messageHandler. The title's right button toggles the adapter's edit mode, and back leaves edit
 * mode before it closes the page. The last idle scroll position is kept and restored after each
 * display.
 */
package com.norveza.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.adapter.FavoritAdapter;
import com.norveza.activity.viewport.LoadingDialog;
import com.norveza.activity.viewport.MyFavoritTitle;
import com.norveza.callback.DataCallback;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.DialogUtils;
import com.norveza.cont2.R;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.FavoriteAction;
import com.norveza.controller.FavoriteController;
import com.norveza.model.bean.FavoritItem;
import com.norveza.model.bean.NoticeData;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * <b>功能说明：</b></br> 收藏类</br> <b>功能列表：</b></br> 1.加载我的收藏列表</br> 2.长按单位收藏删除</br> 3.点击进入阅读</br>
 */
public class MyFavoritActivity extends ActivityBase implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DataCallback {

    /**
     * 头布局
     */
    private TextView topText;

    /**
     * Banner with the favorite count, hidden whenever there are no books.
     */
    private LinearLayout topBanner;

    /**
     * 我的收藏列表
     */
    ListView favoritListView;

    /**
     * 无内容
     */
    LinearLayout nullLayout;
    /**
     * 我的收藏适配器
     */
    FavoritAdapter favoritAdapter;

    /**
     * 去书城逛逛
     */
    private TextView goShuchengView;

    /**
     * loading布局提示
     */
    LinearLayout loadingView;

    /**
     * 错误提示布局
     */
    View errorView;

    /**
     * 顶部操作
     */
    MyFavoritTitle titleBar;

    /**
     * 提示对话框
     */
    LoadingDialog tipDialog;

    /**
     * 删除提示对话框
     */
    Dialog deleteDialog;
    /**
     * 请求收藏控制器
     */
    FavoriteController requestController;

    /**
     * 处理收藏加载消息
     */
    private Handler messageHandler = new Handler() {
        // Code 1 ends in showFavorites, which chooses between the list and the empty view; code 2
        // shows the error view. Code 3 only refreshes the count banner.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:// 初始化并加载收藏

                initViews();
                break;
            case 1:// 加载收藏成功
                if (msg.arg1 == 2) {
                    showToast(msg.getData().getString("message"));
                }
                showFavorites();
                break;
            case 2:// 加载失败
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;
            case 3:// 刷新

                updateTopBanner();
                break;
            default:
                break;
            }
        }
    };

    /**
     * 显示等待提示
     * 
     * @param msg 信息
     */
    static void showTipDialog(MyFavoritActivity activity, String msg) {
        // 加载数据的提示信息
        if (activity.tipDialog == null) {
            // The dialog is created once, with a cancel listener that does nothing. Each call
            // makes it non-dismissible again and shows the given text.
            activity.tipDialog = new LoadingDialog(activity);
            activity.tipDialog.setCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {

                }
            });
        }
        activity.tipDialog.setDismissible(false);
        activity.tipDialog.show(msg);
    }

    /**
     * 显示收藏数目
     */
    final void updateTopBanner() {

        // For 3 books the banner reads 共收藏3本书, with the count part in a colored span.
        if (favoritAdapter.getBooks() == null || favoritAdapter.getBooks().isEmpty()) {
            topBanner.setVisibility(View.GONE);
            return;
        }
        topBanner.setVisibility(View.VISIBLE);
        String topTip = "共收藏<font color=\"#479af8\">" + favoritAdapter.getBooks().size() + "本</font>书";
        topText.setText(Html.fromHtml(topTip));

    }

    /**
     * 取消等待
     */
    static void dismissTipDialog(MyFavoritActivity activity) {
        // Nothing happens if the dialog was never created.
        if (activity.tipDialog != null) {
            activity.tipDialog.dismiss();
        }
    }

    /**
     * 处理模式切换
     */
    private void toggleMode() {
        // The current mode is read from the adapter, which holds it.
        if (favoritAdapter.isEditMode()) {
            exitEditMode();
        } else {
            enterEditMode();
        }
    }

    /**
     * 切换到操作模式
     */
    private void enterEditMode() {
        // Edit mode changes the right text to the done string and hides the back image. INVISIBLE
        // keeps the image's space, so the title layout does not move.
        TextView modeText = titleBar.getRightText();
        String modeTip = this.getString(R.string.my_favorit_top_right_done);
        favoritAdapter.setEditMode(true);
        modeText.setText(modeTip);
        titleBar.getLeftImage().setVisibility(View.INVISIBLE);
        // Rows are redrawn so they pick up the new mode; exitEditMode does the same.
        favoritAdapter.notifyDataSetChanged();
    }

    /**
     * 切换到管理模式
     */
    final void exitEditMode() {
        TextView modeText = titleBar.getRightText();
        String modeTip = this.getString(R.string.my_favorit_top_right_admin);
        favoritAdapter.setEditMode(false);
        modeText.setText(modeTip);
        titleBar.getLeftImage().setVisibility(View.VISIBLE);
        favoritAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化界面并加载收藏
     */
    public final void initViews() {
        // Runs on every resume, so the views are looked up again and a fresh adapter replaces the
        // old one, dropping any books or edit mode it held.
        loadingView = (LinearLayout) findViewById(R.id.include_loading);
        errorView = (LinearLayout) findViewById(R.id.include_error);
        titleBar = (MyFavoritTitle) findViewById(R.id.title);
        titleBar.setClickListener(this);
        // The right button stays hidden until showFavorites finds books.
        titleBar.setRightVisible(false);
        topText = (TextView) findViewById(R.id.act_my_favorit_top_text);
        topBanner = (LinearLayout) findViewById(R.id.act_my_favorit_top_banner);
        favoritListView = (ListView) findViewById(R.id.my_favorit_lv);
        nullLayout = (LinearLayout) findViewById(R.id.act_my_favorit_null);
        goShuchengView = (TextView) findViewById(R.id.act_my_favorit_goshucheng);
        goShuchengView.setOnClickListener(this);
        favoritListView.setOnItemClickListener(this);
        favoritListView.setOnItemLongClickListener(this);
        favoritListView.setOnItemLongClickListener(this);
        favoritListView.setOnScrollListener(this);
        findViewById(R.id.retry).setOnClickListener(this);
        // The adapter exists before the request is sent, since its answer may come at once.
        favoritAdapter = new FavoritAdapter(this.getApplicationContext(), messageHandler);
        requestController.request(0, FavoriteAction.getList);
        loadingView.setVisibility(View.VISIBLE);
    }

    /** 记录列表页面当前的位置 **/
    private int scrollPosition;

    /**
     * Runs as the controller's callback. It only updates the adapter and posts messages, leaving
     * all view changes to messageHandler.
     */
    @Override
    public final void onEvent(int styleCode, Object data) {
        switch (styleCode) {
        case -1:
            if (data instanceof List) {
                List<FavoritItem> items = (List) data;
                // 第一次加载数据
                if (favoritAdapter.getBooks() == null) {
                    favoritAdapter.setBooks(items);
                } else {
                    favoritAdapter.setBooks(items);
                }
                // 加载收藏成功
                Message msg = Message.obtain();
                msg.what = 1;
                msg.arg1 = 1;
                messageHandler.sendMessage(msg);
            } else if (data instanceof NoticeData) {
                NoticeData msgData = (NoticeData) data;
                Message noticeMsg = Message.obtain();
                noticeMsg.what = 1;
                noticeMsg.arg1 = 2;
                Bundle bundle = new Bundle();
                bundle.putString("message", msgData.getMessage());
                noticeMsg.setData(bundle);
                messageHandler.sendMessage(noticeMsg);
            }
            break;
        default:// 加载失败
            // On failure with no books yet, code 2 shows the error view. If books are already
            // loaded, code 3 only refreshes the banner.
            if (favoritAdapter.getBooks() == null) {
                messageHandler.sendEmptyMessage(2);
            } else {
                messageHandler.sendEmptyMessage(3);
            }
            break;
        }
    }

    /**
     * 获取收藏列表数据成功
     */
    public final void showFavorites() {
        // The list is shown and the loading and error views hidden before the empty check decides
        // the final state.
        favoritListView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        // 没有收藏
        if (favoritAdapter.getBooks() == null || favoritAdapter.getBooks().isEmpty()) {
            // With no books, the empty layout replaces the list, the right button is hidden and
            // edit mode is left.
            topBanner.setVisibility(View.GONE);
            nullLayout.setVisibility(View.VISIBLE);
            favoritListView.setVisibility(View.GONE);
            titleBar.setRightVisible(false);
            exitEditMode();
        } else {
            // Otherwise the banner is updated, the adapter attached, and the title text reapplied
            // to match the adapter's current mode.
            updateTopBanner();
            favoritAdapter.setBooks(favoritAdapter.getBooks());
            favoritListView.setAdapter(favoritAdapter);
            titleBar.setRightVisible(true);
            if (favoritAdapter.isEditMode()) {
                enterEditMode();
            } else {
                exitEditMode();
            }
        }
        // 恢复收藏列表的位置
        favoritListView.setSelection(scrollPosition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left:// 返回键
            ActivityNavigator.finishActivity(MyFavoritActivity.this);
            break;
        case R.id.title_right:// 操作
            toggleMode();
            break;
        case R.id.act_my_favorit_goshucheng:// 去书城逛逛
            MainActivityGroup.launch(MyFavoritActivity.this);
            break;
        case R.id.retry:
            // Retry sends a new request only when the network is up; otherwise the tap does
            // nothing.
            if (CommonUtils.isNetworkAvailable(this)) {
                requestController.request(0, FavoriteAction.getList);
                loadingView.setVisibility(View.VISIBLE);
            }
            break;
        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_favorit);
        // Controller type 41 answers through onEvent. It must exist before onResume posts code 0,
        // because initViews sends the request.
        requestController = (FavoriteController) ControllerFactory.createController(41, this);
        requestController.setCallback(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Type 1 with state N opens the book's detail page; anything else searches by the item's
        // title. Every tap is also recorded as an analytics event through MobclickAgent.
        FavoritItem item = favoritAdapter.getBooks().get(position);
        if ("1".equals(item.getType()) && "N".equals(item.getState())) {// 正常书籍
            BookDetailsActivity.launch( MyFavoritActivity.this, item.getBookId());
        } else {
            // 关键字搜索
            Intent intent = new Intent(MyFavoritActivity.this, BookSearchResultActivity.class);
            intent.putExtra("keyword", item.getTitle());
            ActivityNavigator.startActivity(intent, MyFavoritActivity.this);
        }
        MobclickAgent.onEvent(this, "267");
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        FavoritItem item = favoritAdapter.getBooks().get(position);
        if (item != null) {
            String title = item.getTitle();
            // 处理对话框
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            String messageTips = "确定删除所选的书籍吗？";
            String cancel = "取消";
            String okString = "确定";
            deleteDialog = DialogUtils.showConfirmDialog(this, title, messageTips, okString, cancel,
                    new DeleteFavoriteListener(this, item, position), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteDialog.dismiss();
                        }
                    });
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public boolean onKeyDown(int keydown, KeyEvent event) {
        if (keydown == KeyEvent.KEYCODE_BACK) {
            // In edit mode, back only leaves edit mode; otherwise it closes the page. The key is
            // consumed either way.
            if (favoritAdapter.isEditMode()) {
                toggleMode();
            } else {
                ActivityNavigator.finishActivity(this);
            }
            return true;
        } else {
            return super.onKeyDown(keydown, event);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 记录收藏列表的位置
        if (scrollState == 0) {
            // State 0 is SCROLL_STATE_IDLE, so the position is saved only once scrolling stops.
            // showFavorites restores it.
            scrollPosition = favoritListView.getFirstVisiblePosition();
        }

    }

    /**
     * 页面恢复显示时加载数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Posting code 0 rather than calling initViews directly makes it run after onResume
        // returns.
        messageHandler.sendEmptyMessage(0);
    }

}
