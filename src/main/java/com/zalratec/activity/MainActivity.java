/*
 * Home screen with a four-tab ViewPager, a more-menu dialog, a password lock and several ad views.
 * Tab order and the default tab depend on Config.isBookStoreMode. startWithTab and openBook either
 * call into an existing MainActivity context or start it with tabindex and bookid extras, which
 * onNewIntent reads. The BookShelfFragment is looked up in onResume and then gets shelf refreshes,
 * the edit panels, edit-mode calls and the first chance at back presses. onResume registers the
 * update listener through checkUpdate, and onPause removes it.
 */
package com.zalratec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mobads.production.BaiduXAdSDKContext;
import com.lechuan.midunovel.view.FoxWallView;
import com.zalratec.control.LockManager;
import com.zalratec.control.UpdateManager;
import com.zalratec.control.WorkPool;
import com.zalratec.dialog.ConfirmDialog;
import com.zalratec.service.MainService;
import com.zalratec.utils.StatusBarUtils;
import com.zalratec.view.MoreMenuDialog;
import com.zalratec.widget.AdManager;
import com.zalratec.widget.ControlledViewPager;
import com.zalratec.widget.FitSystemWindowsLayout;
import com.zalratec.widget.NativeAdManager;
import com.zalratec.widget.PasswordDialog;
import com.zalratec.widget.TabIndicator;
import com.norveza.cont2.R;
import com.umeng.commonsdk.UMConfigure;
import com.utils.DensityUtils;
import com.utils.NetworkUtils;
import com.utils.config.Config;
import com.utils.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import proto.ReaderConfig;

public class MainActivity extends BaseActivity implements FitSystemWindowsLayout.FitSystemWindowsLayoutListener
{
    /**
     * Time of the last back press that showed the quit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long lastBackPressTime;
    /**
     * Found among the fragment manager's fragments in onResume and null until then, so every use
     * checks it.
     */
    BookShelfFragment bookShelfFragment;

    /**
     * Both values point at the bookstore tab in tabTitles: index 1 in bookstore mode, index 2
     * otherwise.
     */
    public static final int defaultTabIndex = Config.isBookStoreMode ? 1 : 2;

    /**
     * Bookstore mode gives shelf, bookstore, tags, web; otherwise the order is shelf, web,
     * bookstore, tags. The shelf is tab 0 in both orders, which showBookInShelf and onBackPressed
     * rely on.
     */
    static final int[] tabTitles =
        {
                R.string.main_tab_bookshelf_name,
                Config.isBookStoreMode ? R.string.main_tab_bookstore : R.string.main_tab_web,
                Config.isBookStoreMode ? R.string.main_tab_tags : R.string.main_tab_bookstore,
                !Config.isBookStoreMode ? R.string.main_tab_tags : R.string.main_tab_web,
        };

    private PasswordDialog passwordDialog;

    @AutoFind(id = R.id.view_status)
    private View statusBarView;

    @AutoFind(id = R.id.moremenu_indicator)
    private View moreMenuIndicator;
    @AutoFind(id = R.id.viewPager)
    private ControlledViewPager viewPager;
    @AutoFind(id = R.id.tabindicator)
    TabIndicator tabIndicator;
    @AutoFind(id = R.id.edit_pannnel)
    ViewGroup editPanel;
    @AutoFind(id = R.id.dir_pannel)
    ViewGroup dirPanel;
    @AutoFind(id = R.id.edit_head)
    ViewGroup editHead;
    @AutoFind(id = R.id.tuia_foxwall)
    private FoxWallView foxWallView;

    // 更多菜单相关
    MoreMenuDialog moreMenuDialog;
    /**
     * Positions are fixed: 0 is the view-mode item set by setViewMode, 4 is the lock item switched
     * by refreshLockMenuItem, and 5 is the settings item that gets the new-version indicator.
     */
    int[] moreMenuItems =
            {
                    R.string.menu_viewmode_grid,
                    R.string.menu_cache_manage,
                    R.string.menu_readrecord,
                    R.string.menu_import_local,
                    R.string.menu_lock_hideen,
                    R.string.menu_more_setting
            };

    private MainService mainService = new MainService();

    private AdManager bookCoverView;
    private NativeAdManager readPageView;
    private NativeAdManager secondaryReadView;

    public AdManager getBookCoverView() {
        return bookCoverView;
    }

    public NativeAdManager getReadView() {
        return readPageView;
    }

    public NativeAdManager getSecondaryReadView() {
        return secondaryReadView;
    }

    {
        // Runs at construction, before onCreate. Both native ad managers take their auto-refresh
        // setting from bookCoverView, which is built from network availability at that moment.
        bookCoverView = new AdManager(NetworkUtils.isNetworkAvailable());
        readPageView = new NativeAdManager(bookCoverView.isAutoRefresh());
        secondaryReadView = new NativeAdManager(bookCoverView.isAutoRefresh());
    }

    /**
     * Registered with UpdateManager in onResume and removed in onPause.
     */
    private UpdateManager.OnUpdateListener updateListener = new UpdateListenerImpl(this);

    /**
     * 切换到指定页面
     */
    public static void startWithTab(Context context, int tabIndex)
    {
        // Inside MainActivity the tab changes directly. Elsewhere the tab index travels as the
        // tabindex extra of an intent with FLAG_ACTIVITY_CLEAR_TOP.
        if (context instanceof MainActivity)
        {
            ((MainActivity) context).selectTab(tabIndex);
        }
        else
        {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("tabindex", tabIndex);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * 切换到指定页面
     */
    private void selectTab(int tabIndex)
    {
        // Setting the current page only when it differs leaves an already shown tab untouched.
        if (viewPager.getCurrentItem() != tabIndex)
        {
            viewPager.setCurrentItem(tabIndex);
        }
    }

    /**
     * 打开指定书籍
     */
    public static void openBook(Context context, String bookId)
    {
        // Same routing as startWithTab, but always to tab 0 and with the book id as a second
        // extra.
        if (context instanceof MainActivity)
        {
            ((MainActivity) context).showBookInShelf(0, bookId);
        }
        else
        {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("tabindex", 0);
            intent.putExtra("bookid", bookId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * 通知书架显示指定bookid
     */
    private void showBookInShelf(int tabIndex, String bookId)
    {
        // Switches without animation. A null or empty bookId stops after the switch; otherwise the
        // first BookShelfFragment found gets showBook.
        viewPager.setCurrentItem(tabIndex, false);

        if (!TextUtils.isEmpty(bookId))
        {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null)
            {
                for (int i = 0; i < fragments.size(); i++)
                {
                    if (fragments.get(i) instanceof BookShelfFragment)
                    {
                        BookShelfFragment fragment = (BookShelfFragment) fragments.get(i);
                        fragment.showBook(bookId);
                        break;
                    }
                }
            }
        }
    }

    private boolean updateDialogShown = false;

    /**
     * Shows at most once per activity instance. The same flag is passed to the update
     * check in onResume.
     */
    void showUpdateDialog(String version, final boolean force)
    {
        if (updateDialogShown)
        {
            return;
        }

        // A forced update gets no cancel button and no dismiss listener, and an outside touch
        // cannot cancel it, so only the confirm button closes it.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.update_dialog_title);
        dialog.setMessage(version);
        dialog.setPositiveButton(R.string.system_ok, new ConfirmClickListener(this, force));
        dialog.setCanceledOnTouchOutside(!force);

        if (!force)
        {
            dialog.setNegativeButton(R.string.system_cancel, null);
            dialog.setOnDismissListener(new UpdateDismissListener(this));
        }

        dialog.show();

        updateDialogShown = true;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new MainPageChangeListener(this);

    private FragmentPagerAdapter pagerAdapter;

    private void initPagerAdapter()
    {
        pagerAdapter = new PagerAdapterImpl(this, getSupportFragmentManager());
    }

    /**
     * One tab per entry of tabTitles, in the same order as the pager pages.
     */
    private ArrayList<TabIndicator.Tab> buildTabs()
    {
        ArrayList<TabIndicator.Tab> tabs = new ArrayList<TabIndicator.Tab>();
        for (int i = 0; i < tabTitles.length; i += 1)
        {
            tabs.add(new TabIndicator.Tab(tabTitles[i]));
        }

        return tabs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setDefaultStyleEnabled(false);
        StatusBarUtils.setStatusBarColor(this, R.color.transparent);

        setContentLayout(R.layout.activity_home, false);

        FitSystemWindowsLayout mainLayout = (FitSystemWindowsLayout) findViewById(R.id.main_layout);
        // Registering here is what makes onFitSystemWindows receive the insets.
        mainLayout.setFitsListener(this);

        // The adapter has to exist before viewPager.setAdapter below.
        initPagerAdapter();

        // 设置标题的搜索和更多按钮
        findViewById(R.id.actionbar_imagebutton_search).setOnClickListener(new SearchClickListener(this));
        findViewById(R.id.actionbar_imagebutton_more).setOnClickListener(new MoreClickListener(this));

        passwordDialog = new PasswordDialogImpl(this, this);
        passwordDialog.setListener(new PasswordCallback(this));
        // Syncs the lock item's text with LockManager before the menu dialog is first built.
        refreshLockMenuItem();

        tabIndicator.setLineRateInWidth(0.8f);
        tabIndicator.setOneStrRateInWeight(0.3f);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setTitle(buildTabs());

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Starts on the shelf tab.
        viewPager.setCurrentItem(0);

        // Balanced by detach in onDestroy.
        mainService.attach(this);

        // UM
        UMConfigure.init(this, getString(R.string.umeng_appkey), getString(R.string.channel_simple), UMConfigure.DEVICE_TYPE_PHONE, null);
        if (Config.isDebug)
        {
            UMConfigure.setLogEnabled(true);
        }

        // 推啊的广告展示
        ReaderConfig.AdDetail result[] = ConfigManager.getInstance().getAdConfig().get(2);
        // Config slot 2: each entry passes with a chance of pri percent. The first passing entry
        // with provider 3 makes the wall view visible and loads its placement id parsed as an
        // integer. A parse failure or any other exception from loadAd also ends the loop, with the
        // view already visible.
        if (result != null)
        {
            Random rd = new Random();

            for (ReaderConfig.AdDetail oneitem : result)
            {
                if (rd.nextInt(100) < oneitem.getPri())
                {
                    if (oneitem.getProviderid() == 3)
                    {
                        foxWallView.setVisibility(View.VISIBLE);

                        try
                        {
                            foxWallView.loadAd(Integer.valueOf(oneitem.getAppplaceid()));
                            break;
                        }
                        catch (Exception e)
                        {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理跳转参数
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A missing tabindex extra means tab 0.
        int switchTabIndex = intent.getIntExtra("tabindex", 0);
        showBookInShelf(switchTabIndex, intent.getStringExtra("bookid"));
    }

    @Override
    public void onBackPressed()
    {
        // On the shelf tab, the fragment may consume the press first, for example to leave its own
        // mode.
        if ((viewPager != null) && (viewPager.getCurrentItem() == 0) && (bookShelfFragment != null) && (bookShelfFragment.handleBackPressed()))
        {
            return;
        }

        long clickTime = System.currentTimeMillis();
        // Exiting takes two presses within 2000 ms: presses at 10000 and 11500 finish, while
        // presses at 10000 and 12500 show the hint twice.
        if ((clickTime - lastBackPressTime) > 2000)
        {
            Toast.makeText(this, R.string.system_quit_hint, Toast.LENGTH_SHORT).show();
            lastBackPressTime = clickTime;
        }
        else
        {
            finish();
        }

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The service is refreshed on every start, not only on the first.
        mainService.refresh();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Removes the listener that checkUpdate registered in onResume, so no update callback
        // arrives while paused.
        UpdateManager.getInstance(this).removeListener(updateListener);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The pager creates its fragments after onCreate, so the shelf fragment is searched for on
        // each resume until it is found.
        if (bookShelfFragment == null)
        {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null)
            {
                for (int i = 0; i < fragments.size(); i++)
                {
                    if (fragments.get(i) instanceof BookShelfFragment)
                    {
                        bookShelfFragment = (BookShelfFragment) fragments.get(i);
                        break;
                    }
                }
            }
        }

        if (bookShelfFragment != null)
        {
            bookShelfFragment.refreshShelf();
            bookShelfFragment.setEditPanels(editPanel, dirPanel, editHead);
        }

        // Passing updateDialogShown tells UpdateManager whether this instance has already shown
        // the update dialog.
        UpdateManager.getInstance(this).checkUpdate(true, updateListener, updateDialogShown);
        if (moreMenuIndicator != null)
        {
            // The dot on the more button is visible only while UpdateManager reports a newer
            // version.
            moreMenuIndicator.setVisibility(UpdateManager.getInstance(this).hasNewVersion() ? View.VISIBLE : View.GONE);
        }

        WorkPool.getInstance().sendMessage(WorkPool.WorkPoolMsg.CHECK_PERSONAL_INFO, null);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (foxWallView != null)
        {
            foxWallView.destroy();
        }

        // Releases the ad SDK context and every ad view created in the instance initializer, then
        // detaches the service attached in onCreate.
        BaiduXAdSDKContext.exit();
        bookCoverView.destroyAll();
        readPageView.destroyViews();
        secondaryReadView.destroyViews();
        mainService.detach(this);
    }

    final void showMoreMenu()
    {
        // The dialog and its window layout are built once and reused on later calls.
        if (moreMenuDialog == null)
        {
            moreMenuDialog = new MoreMenuDialog(this, moreMenuItems);
            WindowManager.LayoutParams layoutParams = moreMenuDialog.getWindow().getAttributes();
            // The dialog is 150dp wide and pinned to the top end corner. Its y offset is the
            // action bar height minus 4dp, so it overlaps the bar's bottom edge by 4dp, and
            // background dimming is turned off.
            layoutParams.width = DensityUtils.dpToPx(150f);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.TOP | Gravity.END;
            layoutParams.x = DensityUtils.dpToPx(0f);
            layoutParams.y = getResources().getDimensionPixelSize(R.dimen.actionbar_height) - DensityUtils.dpToPx(4f);
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            moreMenuDialog.setListener(new MoreMenuListener(this));
        }

        // The new-version dot on item 5 is refreshed on every show, not only when the dialog is
        // built.
        moreMenuDialog.setIndicatorVisible(5, UpdateManager.getInstance(this).hasNewVersion());
        moreMenuDialog.show();
    }


    final void toggleLock()
    {
        // When locked, unlocking needs the password dialog. When unlocked, the app locks at once,
        // switches the shelf into edit mode and updates the menu text.
        if (LockManager.isLocked())
        {
            passwordDialog.show();
        }
        else
        {
            LockManager.setLocked(true);
            enterEditMode();
            refreshLockMenuItem();
        }
    }

    final void refreshLockMenuItem()
    {
        // Item 4 reads unlock while locked and lock otherwise; a dialog that is already built is
        // updated in place.
        moreMenuItems[4] = LockManager.isLocked() ? R.string.menu_unlock_show : R.string.menu_lock_hideen;
        if (moreMenuDialog != null)
        {
            moreMenuDialog.setItemText(4, moreMenuItems[4]);
        }
    }

    public void setViewMode(int res)
    {
        // Stores the text resource for item 0 in moreMenuItems, the array handed to
        // MoreMenuDialog.
        moreMenuItems[0] = res;
    }

    final void enterEditMode()
    {
        if (bookShelfFragment != null)
        {
            bookShelfFragment.enterEditMode();
        }
    }

    final void exitEditMode()
    {
        if (bookShelfFragment != null)
        {
            bookShelfFragment.exitEditMode();
        }
    }

    public void setPagingEnabled(boolean enabled)
    {
        if (viewPager != null)
        {
            // Turns swiping between tabs on or off; a pager that is not yet found is skipped.
            viewPager.setScrollble(enabled);
        }
    }

    @Override
    public boolean onFitSystemWindows(Rect insets)
    {
        if (statusBarView != null)
        {
            // Same spacer sizing as the font screen: the status bar view takes the top inset as
            // its height.
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            if (layoutParams != null)
            {
                layoutParams.height = insets.top;
                statusBarView.setLayoutParams(layoutParams);
            }
        }

        return true;
    }
}
