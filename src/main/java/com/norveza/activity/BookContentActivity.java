/*
 * Runs the book reading screen and passes messages between the views and the reader objects.
 * onCreate gets the ReaderEngine singleton, finds the views and builds a ReaderController from
 * BookParams, taken from saved state or the intent. The menu, content and settings callbacks go
 * from here to the controller, the engine or ReaderSettings. Callbacks that can arrive off the UI
 * thread are wrapped in small task objects and run through runOnUiThread. The buy button starts a
 * BuyTask, which onPause hides and onResume shows again. onResume sets the system screen-off
 * timeout and onPause restores it, while onSaveInstanceState keeps the BookParams for a recreated
 * activity.
 */
package com.norveza.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.activity.viewport.AccountTipsDialog;
import com.norveza.activity.viewport.BookContentBottomView;
import com.norveza.activity.viewport.BookContentMenuView;
import com.norveza.activity.viewport.BookContentView;
import com.norveza.activity.viewport.BuyTask;
import com.norveza.activity.viewport.CataLogLayout;
import com.norveza.activity.viewport.ContentActionListener;
import com.norveza.activity.viewport.MenuActionListener;
import com.norveza.application.ReaderCache;
import com.norveza.application.NorvezaApplication;
import com.norveza.common.ThemeColors;
import com.norveza.common.ThemeUtils;
import com.norveza.common.UrlBuilder;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.util.ReaderSettings;
import com.norveza.common.utils.Logger;
import com.norveza.common.utils.ToastUtil;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.CataLogDao;
import com.norveza.database.model.UserInfo;
import com.norveza.reader.ReaderController;
import com.norveza.reader.ReaderEngine;
import com.norveza.reader.ReaderEventListener;
import com.norveza.reader.SettingsListener;
import com.norveza.reader.bean.BookParams;
import com.norveza.reader.bean.BuyRequest;
import com.norveza.model.bean.PurchaseResult;
import com.norveza.model.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

/**
 * 负责视图显示和控制器消息转发
 */
public class BookContentActivity extends ActivityBase implements View.OnClickListener, ContentActionListener, MenuActionListener, ReaderEventListener, SettingsListener {

    /**
     * Fetched with getInstance in onCreate and torn down with ReaderEngine.destroy in onDestroy.
     */
    public ReaderEngine readerEngine;
    public ReaderController readerController;
    public BookContentView contentView;
    public BookContentMenuView menuView;
    public BookContentBottomView bottomView;
    /**
     * Recorded in onPause so that onResume can show the buy window again only if it was open when
     * the screen was left.
     */
    boolean wasBuyShowing;
    AlertDialog buyDialog;
    private View buyDialogView;
    private ImageView buyButton;
    private CataLogLayout catalogLayout;
    private ImageView helpImage;
    private LinearLayout loadingLayout;
    /**
     * Built once, on the first openChapterSource call, together with urlText, okButton and
     * cancelButton, and reused after that.
     */
    AccountTipsDialog jumpDialog = null;
    private TextView urlText = null;
    private TextView okButton = null;
    private TextView cancelButton = null;
    AccountTipsDialog safetyTipsDialog = null;
    AccountTipsDialog sourceDialog = null;
    /**
     * The source address as shown in the menu, without its label prefix. openChapterSource fills
     * it.
     */
    String sourceUrl;

    /**
     * The system screen-off timeout read in onResume. It stays 0 until a read succeeds, and
     * onPause restores the system value only when it is nonzero.
     */
    private int savedScreenTimeout = 0;
    private BuyTask buyTask;
    //判断是否取消购买
    private boolean buyCancelled = false;

    /**
     * Sets buyCancelled first so onResume will not show this purchase again. If there is no buy
     * task, only the flag changes. Otherwise the window is dismissed and then the task is told of
     * the cancel.
     */
    public final void cancelBuy(boolean enabled) {
        buyCancelled = true;
        if (buyTask != null) {
            buyTask.dismiss();
            checkFinishing();
            buyTask.notifyCancel(enabled);
        }
    }

    public final void checkFinishing() {
        if (isFinishing()) {
            return;
        }
    }

    /**
     * isShown is true only while the image and all of its parents are visible. helpImage must
     * already be assigned by onCreate.
     */
    private boolean isHelpShown() {
        return helpImage.isShown();
    }

    /**
     * These setters can be called off the UI thread, so each one wraps its work in a task for
     * runOnUiThread. That call runs the task at once when already on the UI thread.
     */
    @Override
    public final void setProgressVisible(boolean visible) {
        runOnUiThread(new ProgressVisibleTask(this, visible));
    }

    @Override
    public final void setLoadingState(boolean isLoading) {
        runOnUiThread(new LoadingStateTask(this, isLoading));
    }

    @Override
    public final void setMenuVisible(boolean visible) {
        runOnUiThread(new MenuVisibleTask(this, visible));
    }

    @Override
    public final void setAutoFlip(boolean autoFlip) {
        runOnUiThread(new AutoFlipTask(this, autoFlip));
    }

    /**
     * Undoes what onCreate does on first launch: touch input comes back and the help is recorded
     * as shown, so onCreate will not show it next time.
     */
    final void hideHelp() {
        if (helpImage != null && readerController != null) {
            helpImage.setVisibility(View.GONE);
            readerController.setTouchEnabled(true);
            ReaderSettings.setHelpShown();
        }
    }

    /**
     * The dialog and its view are created once and reused. The custom view is set after show so it
     * replaces the content the dialog installs when it is shown.
     */
    public final void showBuyDialog() {
        if (buyDialog == null) {
            buyDialog = new AlertDialog.Builder(this).create();
            buyDialog.setCanceledOnTouchOutside(false);
            buyDialog.setOnKeyListener(new BuyDialogKeyListener(this));
        }

        if (buyDialogView == null) {
            buyDialogView = getLayoutInflater().inflate(R.layout.book_content_buy_dialog_view, null);
        }
        if (buyDialog != null) {
            buyDialog.show();
            buyDialog.setContentView(buyDialogView);
        }
    }

    /*
     * 实现接口方法
     */
    @Override
    public final void setFontSize(float fontSize) {
        readerController.changeFontSize(fontSize);
    }

    @Override
    public final void showToastRes(int resId) {
        ToastUtil.show(this, getString(resId));
    }

    /**
     * Returns the book's type, name, file path and id as result extras, or RESULT_CANCELED when
     * there is no book, and then closes the screen.
     */
    @Override
    public final void finishWithBook(BookParams bookParams) {
        if (bookParams != null) {
            Intent intent = new Intent();
            intent.putExtra("booktype", bookParams.getBookType());
            intent.putExtra("bookname", bookParams.getBookName());
            intent.putExtra("filepath", bookParams.getFilePath());
            intent.putExtra("bookid", bookParams.getBookId());
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public final void showPayResult(PurchaseResult payResult) {
        readerController.onPayResult(payResult, true);
    }

    @Override
    public final void runOnUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * The click listener is attached only when the button is shown. Hiding it changes only its
     * visibility.
     */
    public final void setBuyButtonVisible(boolean show) {
        if (show) {
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener(this);
        } else {
            buyButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final float getReadProgress() {

        return readerController.getReadProgress();
    }

    // 按当前主题设置文字颜色后切换主题
    @Override
    public final void changeTheme(int theme) {
        readerEngine.setTextColor(ThemeColors.TEXT_COLORS[ThemeUtils.getThemeIndex(this)]);
        readerController.changeTheme(theme);
    }

    @Override
    public final void showMessage(String message) {
        runOnUiThread(new ToastTask(this, message));
    }

    /**
     * Loading colors come from the current theme index. Page flipping is off while loading, and
     * afterwards it comes back only if the menu is not visible.
     */
    public final void setLoading(boolean isLoading) {

        if (isLoading) {
            int colorType = ThemeUtils.getThemeIndex(this);
            loadingLayout.setBackgroundColor(ThemeColors.BG_COLORS[colorType]);
            TextView progressTv = (TextView) findViewById(R.id.tv_loading);
            progressTv.setTextColor(ThemeColors.TEXT_COLORS[colorType]);
            loadingLayout.setVisibility(View.VISIBLE);
            contentView.setFlipEnabled(false);
        } else {
            loadingLayout.setVisibility(View.GONE);
            contentView.setFlipEnabled(!menuView.getMenuVisible());
        }
    }

    /**
     * Posted on the application's handler instead of run here, so it runs later on that handler's
     * thread. onDestroy uses this.
     */
    public final void postRefresh() {

        NorvezaApplication.getHandler().post(new RefreshTask(this));
    }

    // 设置屏幕亮度
    @Override
    public final void setScreenBrightness(int brightness) {

        // -1 lets the window follow the system brightness. Otherwise the 0 to 100 setting is
        // scaled to 0 to 1; for example 40 gives 0.4. The value is stored even in auto mode, so
        // toggleBrightnessMode can apply it again later.
        WindowManager.LayoutParams params = getWindow().getAttributes();

        if (ReaderSettings.isAutoBrightness()) {
            params.screenBrightness = -1F;
        } else if (brightness == 0) {
            params.screenBrightness = -1F;
        } else {
            params.screenBrightness = brightness * 1.0f / 100;
        }

        ReaderSettings.setBrightness(brightness);
        getWindow().setAttributes(params);
    }

    @Override
    public final void setChapterSource(String srcUrl) {
        // An empty source gives a blank label. Otherwise the source gets a prefix that ends in
        // ":", which openChapterSource removes again.
        srcUrl = (TextUtils.isEmpty(srcUrl) ? "" : "来源:" + srcUrl);
        ((TextView) findViewById(R.id.tv_menutop_chaptersrc_url)).setText(srcUrl);

    }

    @Override
    public final int getPageIndex() {
        return contentView.getPageIndex();
    }

    @Override
    public final void refreshPage() {
        readerController.setTouchEnabled(true);
    }

    @Override
    public final void toggleLayout() {
        readerController.switchLayout();

    }

    @Override
    public final float getFontSize() {

        return readerController.getFontSize();
    }

    @Override
    public final void toggleBrightnessMode() {
        // Switching auto mode off applies the stored manual brightness with the same scaling as
        // setScreenBrightness, and a stored 0 still means follow the system.
        boolean newState = !ReaderSettings.isAutoBrightness();
        ReaderSettings.setAutoBrightness(newState);
        WindowManager.LayoutParams params = getWindow().getAttributes();

        if (newState) {
            params.screenBrightness = -1F;
        } else {
            int brightness = ReaderSettings.getBrightness();
            if (brightness == 0) {
                params.screenBrightness = -1F;
            } else {
                params.screenBrightness = brightness * 1.0f / 100;
            }
        }

        getWindow().setAttributes(params);
    }

    @Override
    public final void previousPage() {
        readerController.prevPage();

    }

    @Override
    public final void nextPage() {
        readerController.nextPage();
    }

    @Override
    public final void goNextChapter() {
        readerController.nextChapter();
    }


    @Override
    public final void openCatalog() {
        readerController.showCatalog();
    }

    @Override
    public final void enableBuyButton() {
        if (buyButton != null) {
            buyButton.setEnabled(true);
        }
    }

    @Override
    public final void hideLoading() {
        readerController.setTouchEnabled(true);
    }

    @Override
    public final boolean isMenuShowing() {
        return readerController.isMenuShowing();
    }

    @Override
    public final void openWebPage() {
        WebKitActivity.openSourcePage(this, UrlBuilder.buildSourceUrl(readerController.getBookParams().getBookId(), readerController.getBookParams().getSourceId(), this));
    }

    @Override
    public final void openShelf() {
        BookShelfActivity.launchClearTop(this);

        MobclickAgent.onEvent(NorvezaApplication.getInstance(), "119");
    }

    @Override
    public final void goBack() {
        finish();

        MobclickAgent.onEvent(NorvezaApplication.getInstance(), "120");

    }

    @Override
    public final void openChapterSource() {

        TextView sourceUrlTV = (TextView) findViewById(R.id.tv_menutop_chaptersrc_url);
        String sourceUrl = sourceUrlTV.getText().toString();
        // Keeps the text after the first ":". For example "来源:abc" gives "abc". With no colon,
        // indexOf returns -1 and the whole text is kept.
        this.sourceUrl = sourceUrl.substring(sourceUrl.indexOf(":") + 1);
        if (jumpDialog == null) {
            View safetyView = View.inflate(this, R.layout.view_jump_from_resource, null);
            jumpDialog = new AccountTipsDialog(this, safetyView);
            urlText = (TextView) safetyView.findViewById(R.id.url);
            okButton = (TextView) safetyView.findViewById(R.id.ok_tv);
            cancelButton = (TextView) safetyView.findViewById(R.id.cancel_tv);
            okButton.setOnClickListener(new OkClickListener(this));
            cancelButton.setOnClickListener(new CancelClickListener(this));
        }
        // The address is written on every call, also when the dialog already existed, and the
        // dialog task then runs after a 600 ms delay.
        urlText.setText(this.sourceUrl);

        NorvezaApplication.getHandler().postDelayed(new JumpDialogTask(this), 600);
    }

    @Override
    public final View getContentView() {
        return contentView;
    }

    @Override
    public final String getBookId() {
        return readerController.getBookId();
    }

    @Override
    public final int getEngineMode() {
        return readerEngine.getMode();
    }

    @Override
    public final int getBookType() {
        return readerController.getBookFormat();
    }

    @Override
    public final int getBrightness() {
        return ReaderSettings.getBrightness();
    }

    @Override
    public final int getStatusBarHeight() {
        // Looks up the platform's status bar height dimension and gives 0 when the resource is not
        // found.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    @Override
    public final void hideMenu() {
        menuView.setMenuVisible(false);
        contentView.setFlipEnabled(true);
        // Full screen mode is applied again after the menu closes, but only when that setting is
        // on.
        if (ReaderSettings.isFullScreen()) {
            menuView.setFullScreen(true);
        }
    }

    @Override
    public final boolean isChapterAnalyzing() {
        // True only for books of format 3 whose chapter split is not yet marked done for this book
        // id.
        return getBookType() == 3 && !ReaderSettings.isChapterSplitDone(this, getBookId());
    }

    @Override
    public final void onMoreSettingsOpened() {
        // 菜单已收起，书页恢复响应翻页
        readerController.setTouchEnabled(true);
    }

    @Override
    public final void openCover() {
        BookDetailsActivity.launchDirect(this, readerController.getBookParams().getBookId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the login started from the buy button, and the book is reloaded only on
        // RESULT_OK with result data. For code 50, a successful result reads the user info again,
        // and if no account is bound, the safety tips dialog is built once and then shown.
        switch (requestCode) {
            // 登录返回
            case 100:

                if (resultCode == RESULT_OK && data != null) {
                    readerController.reload();
                }
                break;
            // 判断账号是否绑定手机号或邮箱,如果没有,弹窗提示
            case 50:

                if (resultCode == RESULT_OK) {
                    UserInfo userInfo = UserManager.getUserInfo(this, true);
                    if (!UserManager.hasBoundAccount(userInfo)) {
                        if (safetyTipsDialog == null) {
                            View safetyView = View.inflate(this, R.layout.account_safety_tips, null);
                            safetyTipsDialog = new AccountTipsDialog(BookContentActivity.this, safetyView);
                            View bindingView = safetyView.findViewById(R.id.binding_account);
                            bindingView.setOnClickListener(new BindingAccountListener(BookContentActivity.this));
                            safetyView.setOnClickListener(this);
                        }
                        safetyTipsDialog.show();

                        MobclickAgent.onEvent(NorvezaApplication.getInstance(), "209");
                    }
                }
                break;

            default:

                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bookcontent_buy_btn:
                // Checks run in order. Source type "10" first asks for login, with request code
                // 100. Data state 1 opens the book details and closes the reader, and state 2
                // shows the deleted tip. An open buy window makes the tap do nothing, and only
                // then is a purchase started.
                final BookParams params = readerController.getBookParams();
                if ("10".equals(params.getSourceType())) {
                    LoginActivity.startLoginForResult(this, 100);
                } else {
                    if (readerController.getDataState() == 1) {
                        BookDetailsActivity.launchForced(this, params.getBookId());
                        MobclickAgent.onEvent(this, "150");
                        finish();
                    } else if (readerController.getDataState() == 2) {
                        readerController.showDeletedTip();
                    } else if (buyTask != null && buyTask.isShowing()) {
                        // 购买窗口已在显示，不再处理
                    } else {

                        if (buyButton != null) {
                            // The button stays disabled until enableBuyButton turns it on again.
                            buyButton.setEnabled(false);
                        }
                        BuyRequest request = new BuyRequest();
                        request.setBookId(params.getBookId());
                        request.setChapterName(params.getChapterName());
                        request.setBookName(params.getBookName());


                        // An empty pay mode gives 2, and a non-numeric one keeps 2 after the parse
                        // error. For example "3" gives 3, and the title becomes "全本".
                        int fee = 2;
                        try {
                            fee = TextUtils.isEmpty(params.getPayMode()) ? 2 : Integer.parseInt(params.getPayMode());
                        } catch (NumberFormatException exception) {
                            exception.printStackTrace();
                        }

                        request.setPayMode(fee);
                        request.setPrice(params.getPrice());

                        // Mode 2 uses the pay title from the book params, mode 3 uses "全本", and
                        // any other mode uses the chapter name.
                        if (request.getPayMode() == 2) {
                            request.setTitle(params.getPayTitle());
                            MobclickAgent.onEvent(NorvezaApplication.getInstance(), "152");
                        } else if (request.getPayMode() == 3) {
                            request.setTitle("全本");
                            MobclickAgent.onEvent(NorvezaApplication.getInstance(), "159");
                        } else {
                            request.setTitle(request.getChapterName());
                        }

                        // The flag is cleared for each new purchase so onResume may show this task
                        // again after a pause.
                        buyCancelled = false;
                        buyTask = new BuyTask(this, request, readerEngine.getPayConfig());
                        buyTask.setBuyListener(this);
                        buyTask.show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        /** 初始化引擎 */
        readerEngine = ReaderEngine.getInstance(this);

        readerEngine.setSettingsListener((SettingsListener) this);
        readerEngine.setDisplayParam(CommonUtils.getDisplayParam(this));

        // 通过反射将系统栏设为低调模式
        if (CommonUtils.getSdkVersion() >= 14) {

            WindowManager.LayoutParams attr = getWindow().getAttributes();
            Field visibilityField;
            try {
                // Both lookups are public fields found through reflection. If either field is
                // missing, the exception is logged and the window keeps its flags. Because the
                // constant is static, getInt ignores the object passed to it.
                visibilityField = attr.getClass().getField("systemUiVisibility");

                Field lowProfileField = View.class.getField("SYSTEM_UI_FLAG_LOW_PROFILE");

                visibilityField.setAccessible(true);
                lowProfileField.setAccessible(true);

                visibilityField.set(attr, lowProfileField.getInt("SYSTEM_UI_FLAG_LOW_PROFILE"));

                Logger.debug("BookContentActivity", "f2=" + lowProfileField.getInt("SYSTEM_UI_FLAG_LOW_PROFILE"));
            } catch (Exception e) {
                Logger.debug("BookContentActivity", e.toString());
                e.printStackTrace();
            }
        }

        bottomView = (BookContentBottomView) findViewById(R.id.time);
        contentView = (BookContentView) findViewById(R.id.page_widget);
        contentView.setPageBackground(ThemeColors.PAGE_BG[ThemeUtils.getThemeIndex(this)]);
        menuView = (BookContentMenuView) findViewById(R.id.view_menu);
        buyButton = (ImageView) findViewById(R.id.bookcontent_buy_btn);
        catalogLayout = (CataLogLayout) findViewById(R.id.act_main_left_layout);
        helpImage = (ImageView) findViewById(R.id.bookcontent_help_img);
        loadingLayout = (LinearLayout) findViewById(R.id.include_loading);

        BookParams params;
        // Saved state wins over the intent, so a recreated activity reopens the book stored by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            params = (BookParams) savedInstanceState.getSerializable("params");
        } else {
            Intent intent = getIntent();
            params = (BookParams) intent.getSerializableExtra("params");
        }

        // Without params the activity finishes and returns at once, before any code below uses
        // readerController, which is still null then.
        if (params == null) {
            Toast.makeText(getApplicationContext(), "初始化异常", Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else {

            //create reader controller
            readerEngine.setTextColor(ThemeColors.TEXT_COLORS[ThemeUtils.getThemeIndex(this)]);
            readerController = new ReaderController(this, readerEngine, contentView);
            readerController.setBookParams(params);
            readerController.setBottomView(this.bottomView);

            menuView.setMenuCallback(this);
            menuView.initViews(readerEngine);
            // The night theme uses the first mode color and every other theme uses the second.
            if (ThemeUtils.getThemeIndex(this) == ThemeUtils.NIGHT) {
                menuView.applyNightTheme();
                readerEngine.setMode(readerEngine.getMode());
                readerEngine.setModeColor(ThemeColors.MODE_COLORS[0]);
            } else {
                menuView.applyDayTheme();
                readerEngine.setMode(readerEngine.getMode());
                readerEngine.setModeColor(ThemeColors.MODE_COLORS[1]);
            }
            readerController.setMenuView(menuView);
            readerController.setCatalogLayout(catalogLayout);
            readerController.setReaderListener(this);
            readerController.loadBook();
        }

        if (readerController.needsPurchase()) {
            setBuyButtonVisible(true);
        }

        // On first launch page touches are off while the help image is shown, until hideHelp runs.
        if (!ReaderSettings.isHelpShown()) {
            readerController.setTouchEnabled(false);
            helpImage.setVisibility(View.VISIBLE);
            helpImage.setOnClickListener(new HelpClickListener(this));
        }
        // The listener added here is removed by clearListener in onDestroy.
        CataLogDao.getInstance().addListener(catalogLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy. The controller is null-checked because onCreate leaves it
        // unset when no params were given.
        postRefresh();

        ReaderEngine.destroy();

        if (readerController != null) {
            readerController.release();
        }

        CataLogDao.getInstance().clearListener();
        ReaderCache.getInstance().clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press is handled. Repeat events are consumed, so holding a key does not
        // keep flipping pages or toggling the menu.
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                // 菜单键
                case KeyEvent.KEYCODE_MENU:
                    if (helpImage != null && helpImage.isShown()) {
                        hideHelp();
                        return true;
                    }

                    // The menu key always consumes the event. It closes the help first, and
                    // otherwise toggles the menu only when the catalog slider is closed and
                    // loading is not showing.
                    if (!catalogLayout.slider.isOpen()) {
                        Logger.debug("zhangsan", "isShowloading()=" + loadingLayout.isShown());
                        if (!loadingLayout.isShown()) {

                            readerController.toggleMenu();
                        }
                    }
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    if (helpImage != null && helpImage.isShown()) {
                        hideHelp();
                        return true;
                    }
                    if (readerController.handleBack()) {
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_VOLUME_UP:
                    // With volume paging off, false is returned so the key keeps its normal volume
                    // role. When the page is busy or help is shown, the event goes on to super.
                    if (!ReaderSettings.isVolumeKeyPageTurn()) {
                        return false;
                    }
                    if (contentView.isIdle() && !isHelpShown()) {
                        readerController.pageUp();
                        readerController.setTouchEnabled(true);
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (!ReaderSettings.isVolumeKeyPageTurn()) {
                        return false;
                    }
                    if (contentView.isIdle() && !isHelpShown()) {
                        readerController.pageDown();
                        readerController.setTouchEnabled(true);
                        return true;
                    }
                    break;

                default:
                    break;
            }
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume key releases are consumed whenever volume paging is on, to match the presses
        // handled in onKeyDown.
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (ReaderSettings.isVolumeKeyPageTurn()) {
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (ReaderSettings.isVolumeKeyPageTurn()) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        readerController.pause();

        if (buyTask != null) {
            if (buyTask.isShowing()) {
                // Remembers whether the buy window was open, then dismisses it either way.
                wasBuyShowing = true;

            } else {
                wasBuyShowing = false;
            }
            buyTask.dismiss();
        }

        // Puts back the system timeout that onResume saved before changing it.
        if (savedScreenTimeout != 0) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, savedScreenTimeout);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        readerController.afterCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The current system value is saved first so onPause can restore it. A reader timeout
            // of -2 keeps that value.
            savedScreenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            int newValue = readerEngine.getScreenOffTimeout();
            // -2 表示沿用系统原有的息屏时间
            if (-2 == newValue) {
                newValue = savedScreenTimeout;
            }
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, newValue);
        } catch (Settings.SettingNotFoundException e) {

            e.printStackTrace();
        }
        readerController.resume();

        readerEngine.setMode(ReaderSettings.getReadMode());
        // The buy window comes back only if it was open at pause, the task has not finished, and
        // the user has not cancelled.
        if (buyTask != null && wasBuyShowing && !buyTask.isFinished() && !buyCancelled) {
            buyTask.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Stored under the same "params" key that onCreate reads back.
        BookParams params = readerController.getBookParams();
        outState.putSerializable("params", params);
    }

}
