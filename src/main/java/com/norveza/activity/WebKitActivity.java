/*
 * Hosts a web page in a NorvezaWebView with a title bar, a bottom bar of back, refresh and
 * download buttons, and short-lived toasts for download prompts. onCreate can send users who fail
 * the account check to login. Otherwise it wires the views, registers JavaScriptInterface and the
 * client, chrome, edge and download listeners, and loads the target URL after UrlParamsHelper adds
 * its parameters. Those helper classes call back through package-visible fields and the static
 * methods here, and WebKitHandler receives the numbered messages. startDownload either queues a
 * download at once or stores it in pendingDownload and shows a network dialog, whose confirm
 * button starts it again.
 */
package com.norveza.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.activity.viewport.NorvezaWebView;
import com.norveza.common.ConfirmHelper;
import com.norveza.common.DownloadSwitch;
import com.norveza.common.FeatureUtils;
import com.norveza.common.UrlParamsHelper;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.Logger;
import com.norveza.common.utils.ToastUtil;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.TxtDownload;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.TxtDownloadManager;
import com.norveza.model.manager.UserManager;
import com.norveza.model.manager.UserSessionHolder;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;

/**
 * 可以统一使用的WebView功能窗口
 *
 */
public class WebKitActivity extends ActivityBase implements View.OnClickListener {

	View titleBar;
	private View bottomBar;
	LinearLayout errorView;
	private View backButton;
	View bottomPreButton;

	View bottomRefreshButton;

	TextView titleText;
	private View bottomDownloadButton;

	/**
	 * True between onPageLoadStarted and onPageLoadFinished; it decides whether the refresh and
	 * retry buttons stop the load or reload the page.
	 */
	boolean isLoading;

	NorvezaWebView webView;
	private View downloadHint;

	private String loadUrl;
	
	/**目标地址*/
	String targetUrl;
	
	/**当前页面来源地址*/
	String sourceUrl;


	@Override
	protected void onCreate(Bundle savedInstanceState) {



		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_webkit);

		if (CommonUtils.shouldExit(this)) {
			ActivityNavigator.finishActivity(this);
		}

        // When no WebView database instance is available, a throwaway WebView clears the cache and
        // the activity is finished.
        if(WebViewDatabase.getInstance(WebKitActivity.this) == null ){
            WebView webView = new WebView(this);
            webView.clearCache(true);
            ActivityNavigator.finishActivity(this);
        }

		Logger.debug("WebKit","start init webkit");

		// These defaults apply when there is no intent: check the user and keep the bottom bar.
		boolean checkUserState = true;
		boolean hideBottomState = false;
		Intent intent = getIntent();
		if (intent != null) {
			checkUserState = intent.getBooleanExtra("CheckUserState", true);
			hideBottomState = intent.getBooleanExtra("HideBottomState", false);
		}
		if (checkUserState) { // 参数控制是否需要校验用户状态
			UserInfo userInfo = UserManager.getUserInfo(this, true);
			boolean accountState;
			// && binds tighter than ||, so an expired user must log in even when valid, while a
			// non-expired user needs login only if it is neither valid nor bound.
			if (!UserManager.isValidUser(userInfo) && !UserManager.hasBoundAccount(userInfo)
					|| UserManager.isExpiredUser(userInfo)) {
				Logger.debug("WebKit", "用户状态:需要验证");
				accountState = false;
			} else {
				Logger.debug("WebKit", "用户状态:正常");
				accountState = true;
			}
			if (!accountState) {
				Logger.debug("WebKit", "用户状态需要验证");
				// Request code 201 tags the login result; returning here skips all view setup, so
				// no page is loaded.
				LoginActivity.startLoginForResult(
						WebKitActivity.this, 201);
				ActivityNavigator.finishActivity(this);
				return;
			}
		}
		
		// The helper must exist before buildUrl is called below.
		helper = new UrlParamsHelper(this);
		
		webView = (NorvezaWebView) findViewById(R.id.webkit_webview);
		bottomPreButton = findViewById(R.id.webkit_bootom_pre);
		bottomRefreshButton = findViewById(R.id.webkit_bootom_refresh);
		bottomDownloadButton = findViewById(R.id.webkit_bootom_download);
		titleText = (TextView) findViewById(R.id.webkit_top_title);
		backButton = findViewById(R.id.webkit_top_back);
		bottomBar = findViewById(R.id.webkit_bootom);
		titleBar = findViewById(R.id.web_title);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		downloadHint = findViewById(R.id.bubble_hint);

		if(FeatureUtils.hasDownloadHint(WebKitActivity.this))
			downloadHint.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		bottomPreButton.setOnClickListener(this);
		bottomRefreshButton.setOnClickListener(this);
		bottomDownloadButton.setOnClickListener(this);

		// A missing TargetUrl extra is null, which StringBuilder.append turns into the text
		// "null".
		targetUrl = getIntent().getStringExtra("TargetUrl");

		// loadUrl is kept because the back key compares the current page with it to decide when to
		// close.
		loadUrl = helper.buildUrl(new StringBuilder(50).append(
				targetUrl));


		errorView = (LinearLayout) findViewById(R.id.include_error);
		findViewById(R.id.retry).setVisibility(View.GONE);
		// JavaScript and DOM storage are enabled so page scripts can run and reach the bridge
		// registered next under jsBridgeName.
		webView.getSettings().setJavaScriptEnabled(true);
		/* web storage */
        webView.getSettings().setDomStorageEnabled(true);
        // The bridge holds this activity, so page calls can reach handler and sourceUrl.
        webView.addJavascriptInterface(new JavaScriptInterface(this), jsBridgeName);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setEdgeListener(new WebKitEdgeListener(this));
        webView.setDownloadListener(new WebKitDownloadListener(this));
		webView.setWebViewClient(new WebKitViewClient(this));
        webView.setWebChromeClient(new WebKitChromeClient(this));


		webView.loadUrl(loadUrl);
		
        // The bottom bar is hidden by setting its layout height to 0, not by changing its
        // visibility.
        if (hideBottomState && null!=bottomBar) { // 控制底部导航栏是否显示
			bottomBar.getLayoutParams().height=0;
		}
	}

	/**
	 * titlebar动画定义
	 * bottombar动画定义
	 */
	boolean animating = false;
	private final int stateDefault = 1;
	boolean titleBarShown = true;

    @Override
    public void onClick(View v) {
        // Dialog buttons and the jump button reach this method because startDownload and
        // showJumpToast register the activity as their listener.
        switch (v.getId()) {
            case R.id.webkit_top_back:// title back
                MobclickAgent.onEvent(WebKitActivity.this, "29");
                ActivityNavigator.finishActivity(this);
                break;
            case R.id.retry: // error retry
                if (CommonUtils.isNetworkAvailable(WebKitActivity.this)) {
                    errorView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    // While a load runs the button stops it, otherwise it reloads;
                    // onPageLoadStarted swaps the refresh icon to match.
                    if (isLoading) {
                        webView.stopLoading();
                    } else {
                        webView.reload();
                    }
                }
                break;
            case R.id.webkit_bootom_pre:// bottom pre
                // Back steps through web history and closes the activity once there is none.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ActivityNavigator.finishActivity(this);
                }
                MobclickAgent.onEvent(WebKitActivity.this, "30");
                break;
                
            case R.id.webkit_bootom_refresh: // bottom refresh
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                if (isLoading) {
                    webView.stopLoading();
                } else {
                    webView.reload();
                }
                MobclickAgent.onEvent(WebKitActivity.this, "32");
                break;
                
            case R.id.webkit_bootom_download: // bottom download
                // The hint bubble and its stored flag are cleared on the first tap; startDownload
                // sets them again when it queues a new download.
                if(FeatureUtils.hasDownloadHint(WebKitActivity.this)){
                    downloadHint.setVisibility(View.GONE);
                    FeatureUtils.setDownloadHint(WebKitActivity.this, false);
                }
                BookDownloadActivity.start(this);
                MobclickAgent.onEvent(WebKitActivity.this, "33");
                break;
            case R.id.view_webkit_toast_jump_bt: // 跳转下载界面
                BookDownloadActivity.start(this);
                if(FeatureUtils.hasDownloadHint(WebKitActivity.this)){
                    downloadHint.setVisibility(View.GONE);
                    FeatureUtils.setDownloadHint(WebKitActivity.this, false);
                }
                MobclickAgent.onEvent(WebKitActivity.this, "37");
                
                break;
            case R.id.dialog_cancel_tv: // 取消按钮
                dismissDialog();
                
                break;
            case R.id.dialog_confirm_tv:// 确认按钮
                // 1、消除对话框
                dismissDialog();
                // 2、设置全局变量
                DownloadSwitch.getInstance().setConfirmed(4);
                // 3、开始下载书
                if (null != pendingDownload) {
                    // pendingDownload is not cleared after this call; the next prompt replaces it.
                    Logger.e(logTag, "2G或3G网络下载：" + pendingDownload.getBookName());
                    startDownload(pendingDownload);
                }
                
                break;
                
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                MobclickAgent.onEvent(WebKitActivity.this, "31");
                // Only the first back event (repeat count 0) is handled here; a held key goes
                // straight to super.
                if (event.getRepeatCount() == 0) {
                    // On the initial loadUrl the activity closes instead of stepping back; on any
                    // other page the web history is popped first.
                    if (null != webView && loadUrl.equals(webView.getUrl())) {
                        ActivityNavigator.finishActivity(this);
                        break;
                    }
                    if (null != webView && webView.canGoBack()) {
                        webView.goBack();
                        break;
                    }
                }
                // 未处理的返回键交给父类
            default:
                // The missing break is intended: back events this code does not handle, such as no
                // history or a repeat, fall through to super.onKeyDown.
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    private void dismissDialog() {
        // Does nothing when the dialog was never built or is already hidden.
        if (null != networkDialog && networkDialog.isShowing()) {
            networkDialog.dismiss();
        }
    }

    /**
     * 下载参数
     */
    TxtDownload pendingDownload;


    /**
     * 启动不校验用户状态、隐藏底部导航栏的页面
     *
     * @param activity
     */
    public static void startAgreement(Activity activity) {
        Intent intent = new Intent(activity, WebKitActivity.class);
        intent.putExtra("CheckUserState", false);
        intent.putExtra("HideBottomState", true);

        String serverUrl = UserSessionHolder.getServerUrl(activity, 10);
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = "t.novel.example/i.php?ct=def&ac=bank";
        }

        intent.putExtra("TargetUrl", "http://" + serverUrl);
        ActivityNavigator.startActivity(intent, activity);
    }

    public static void openSourcePage(Activity activity, final String url) {
        // The URL is opened only through the ConfirmHelper confirmation, with
        // OpenSourcePageCallback holding the url and the activity.
        ConfirmHelper.confirm(activity, new OpenSourcePageCallback(url, activity));
    }

	/**
	 * The name under which page JavaScript reaches JavaScriptInterface.
	 */
	private final String jsBridgeName = "anSQForWebJS";
    /**
     * saveWebBookMark only accepts URLs that start with this prefix.
     */
    final String saveBookMarkPrefix = "application:saveBookMark:";
    final String closeAction = "appaction:close";
    @Deprecated
    private final String updateAppPrefix = "application:updateapp:";
    
    /**
     * 启动下载
     * @param download 下载参数
     */
    private void startDownload(TxtDownload download) {
        // A null download or an empty URL is logged and dropped.
        if (null == download || TextUtils.isEmpty(download.getDownloadUrl())) {
            Logger.e(logTag, "下载参数有误：" + download);
            return;
        }
        // When needsConfirm(4) returns true, the dialog path below runs instead of an immediate
        // download.
        boolean result = DownloadSwitch.getInstance().needsConfirm(4);    // 是否要弹出提示
		Logger.e(logTag, "是否需要显示网络弹框：" + result);
		if (!result) { // 可以下载
			// Without an SD card only a toast is shown and nothing is queued.
			if(!CommonUtils.isSdCardAvailable()){
				ToastUtil.show(this, "SD卡不可用,请检查...");
			}else {
				TxtDownloadManager.getInstance().startDownload(download);   // 添加下载
				// The handler is told to hide the redownload toast and to show its download
				// notice.
				handler.sendEmptyMessage(msgHideRedown);  // 隐藏重下载提示
				handler.sendEmptyMessage(msgShowNetwork);	// 显示下载提示
				// The hint bubble and flag are set only when not already set, so repeated
				// downloads do not store them again.
				if(!FeatureUtils.hasDownloadHint(WebKitActivity.this)){
					downloadHint.setVisibility(View.VISIBLE);
					FeatureUtils.setDownloadHint(WebKitActivity.this, true);
				}

                MobclickAgent.onEvent(this, "35");
			}
		} else {
		    // A finishing activity gets no dialog, and the download is dropped.
		    if (!isFinishing()) {
		        pendingDownload = download;
	            // 显示对话框
	            if (null == networkDialog) {
	                View view = getLayoutInflater().inflate(R.layout.view_dialog_network, null);
	                view.findViewById(R.id.dialog_cancel_tv).setOnClickListener(this);
	                view.findViewById(R.id.dialog_confirm_tv).setOnClickListener(this);
	                networkDialog = new Dialog(this, R.style.net_dialog);
	                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
	                        WindowManager.LayoutParams.WRAP_CONTENT,
	                        WindowManager.LayoutParams.WRAP_CONTENT);
	                networkDialog.addContentView(view, params);
	                // Touching outside closes the dialog without confirming, so pendingDownload
	                // stays stored but is not started.
	                networkDialog.setCanceledOnTouchOutside(true);
	            }
	            
	            networkDialog.show();
		    }
		}
    }

    /**
     * 展示重新下载提示窗口，并为其按钮设置事件
     * @param activity
     * @param download 下载参数
     */
    static void showRedownload(WebKitActivity activity, TxtDownload download) {
        // The toast is shown with its auto-hide timer, then fresh confirm and cancel listeners
        // tied to this download replace any earlier ones.
        activity.showRedownToast(true);
        activity.findViewById(R.id.view_webkit_toast_redown_ok).setOnClickListener(
                new RedownloadConfirmListener(activity, download));
        activity.findViewById(R.id.view_webkit_toast_redown_cancle).setOnClickListener(
                new RedownloadCancelListener(activity));
    }

    /**
     * 展示或隐藏跳转下载界面的提示窗口
     * @param activity
     * @param isVisiable
     */
    static void showJumpToast(WebKitActivity activity, boolean isVisiable) {
        if (isVisiable) {
            activity.findViewById(R.id.view_webkit_toast_jump).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.view_webkit_toast_jump_bt).setOnClickListener(activity);
            MobclickAgent.onEvent(activity, "36");
            // Removing the pending hide message before posting it again restarts the 3000 ms
            // timer, so a new show is not cut short.
            activity.handler.removeMessages(activity.msgHideJump);
            activity.handler.sendEmptyMessageDelayed(activity.msgHideJump, activity.jumpToastDelay);
        } else {
            activity.findViewById(R.id.view_webkit_toast_jump).setVisibility(View.GONE);
            // The listener is removed while hidden, so the invisible button does nothing.
            activity.findViewById(R.id.view_webkit_toast_jump_bt).setOnClickListener(null);
        }
    }

    static void setRedownToastVisible(WebKitActivity activity, boolean isVisiable) {
        activity.showRedownToast(isVisiable);
    }

    /**
     * A static wrapper that lets helper classes reach the private startDownload.
     */
    static void requestDownload(WebKitActivity activity, TxtDownload download) {
        activity.startDownload(download);
    }
    
    /**
     * 展示重新下载提示窗口
     * @param isVisiable
     */
    private void showRedownToast(boolean isVisiable) {
        View view = findViewById(R.id.view_webkit_toast_redown);
        if (isVisiable) {
            view.setVisibility(View.VISIBLE);
            handler.removeMessages(msgHideRedown);
            // Auto-hides after 5000 ms; each new show restarts the timer.
            handler.sendEmptyMessageDelayed(msgHideRedown, redownToastDelay);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 解析网页传来的书签数据并保存
     * @param activity
     * @param url 以保存书签前缀开头、以冒号分隔的书签数据
     */
    static void saveWebBookMark(WebKitActivity activity, String url) {
        Logger.e("WebKit", "保存神马网页书签=" + url);
        UserInfo userInfo = UserManager.getUserInfo(activity.getApplicationContext());
        if (!UserManager.isInvalidAccount(userInfo) && !TextUtils.isEmpty(url)
                && url.startsWith(activity.saveBookMarkPrefix)) {
            // For example "application:saveBookMark:id:name:ch:path:cid:src:img:0.5" loses its
            // prefix and splits into 8 fields; each field is URL-decoded afterwards, so colons
            // inside a value must be percent-encoded.
            String[] values = url.replace(activity.saveBookMarkPrefix, "").split(":");
            try {
                // With fewer than 7 fields the error below is logged and nothing is saved.
                if (values != null && values.length >= 7) {
                    for (int i = 0; i < values.length; i++) {
                        values[i] = URLDecoder.decode(values[i], "UTF-8");
                        Logger.debug("WebKit", "书签数据：" + i + " " + values);
                    }
                    BookMarkInfo bookMarkInfo = new BookMarkInfo();
                    // Web bookmarks are stored with book type 10, not the type 8 used by
                    // JavaScriptInterface.
                    bookMarkInfo.setBookType(10);
                    bookMarkInfo.setBookId(values[0]);
                    bookMarkInfo.setBookName(values[1]);
                    bookMarkInfo.setChapterName(values[2]);
                    bookMarkInfo.setFilePath(values[3]);
                    bookMarkInfo.setChapterId(values[4]);
                    bookMarkInfo.setSourceId(values[5]);
                    bookMarkInfo.setBookCoverImgUrl(values[6]);
                    // The optional eighth field is the percent; a non-numeric value throws, the
                    // catch below logs it, and nothing is saved.
                    if (values.length > 7) {
                        bookMarkInfo.setPercent(Float.parseFloat(values[7]));
                    }
                    bookMarkInfo.setUserId(userInfo.getUserId());
                    BookMarkDao.getInstance().saveBookMark(bookMarkInfo);
                    return;
                }
                Logger.e("WebKit", "保存神马网页书签: save error keys < 7 ");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("WebKit", "保存神马网页书签: save error");
            }
        } else {
            Logger.e("WebKit", "保存神马网页书签: error 格式");
        }
    }

    /**
     * 启动titlebar动画
     * @param activity
     * @return 动画正在进行时返回false
     */
    static boolean startTitleBarAnimation(WebKitActivity activity) {
        boolean started;
        // animating blocks overlapping animations and stays true until resetAnimating is called.
        if (activity.animating) {
            started = false;
        } else {
            activity.animating = true;
            int height = activity.titleBar.getHeight();
            // The cast requires the title bar's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.titleBar.getLayoutParams();
            new TitleBarAnimator(activity, layoutParams, height).start();
            started = true;
        }
        return started;
    }

    /**
     * 页面开始加载时更新底部按钮
     * @param activity
     */
    static void onPageLoadStarted(WebKitActivity activity) {
        // The back icon mirrors what the bottom back button will do: step back in history or close
        // the activity.
        if (activity.webView.canGoBack()) {
            activity.bottomPreButton.setBackgroundResource(R.drawable.icon_webkit_bottom_pre_selector);
        } else {
            activity.bottomPreButton.setBackgroundResource(R.drawable.icon_webkit_bottom_back_selector);
        }
        // While loading, the refresh button shows the icon_webkit_top_back_selector drawable,
        // because tapping it then stops the load.
        activity.bottomRefreshButton.setBackgroundResource(R.drawable.icon_webkit_top_back_selector);
        activity.isLoading = true;
    }

    /**
     * 页面加载结束时更新底部按钮
     * @param activity
     */
    static void onPageLoadFinished(WebKitActivity activity) {
        if (activity.webView.canGoBack()) {
            activity.bottomPreButton.setBackgroundResource(R.drawable.icon_webkit_bottom_pre_selector);
        } else {
            activity.bottomPreButton.setBackgroundResource(R.drawable.icon_webkit_bottom_back_selector);
        }
        activity.bottomRefreshButton.setBackgroundResource(R.drawable.icon_webkit_bottom_refresh_selector);
        activity.isLoading = false;
    }

    static void clearSourceUrl(WebKitActivity activity) {
        // Clearing sourceUrl makes later readers see that no source address is known for the
        // current page.
        activity.sourceUrl = null;
    }

    static void resetAnimating(WebKitActivity activity) {
        activity.animating = false;
    }
    
    /**
     * 网络下载弹框
     */
    private Dialog networkDialog;
    
	private final String logTag = "WebKit";
	
	
	
	ProgressBar progressBar;
    
    UrlParamsHelper helper;
    
    
    /**
     * 消息处理
     */
    private final int msgDownloadOk = 1;
    /**
     * JavaScriptInterface posts the literal values 1, 2 and 7, which equal msgDownloadOk,
     * msgDownloadFail and msgShowSourceUrl, so any renumbering here must be matched there.
     */
    private final int msgDownloadFail = 2;
    private final int msgHideJump = 3;
    private final int msgHideRedown = 4;
    private final int msgShowNetwork = 5;
    private final int msgShowSource = 6;
    private final int msgShowSourceUrl = 7;
    
    /**
     * Both toast delays are in milliseconds, as passed to sendEmptyMessageDelayed.
     */
    private final int jumpToastDelay = 3000;  // 下载提示窗口停滞时间
    private final int redownToastDelay = 5000;  // 重新下载提示窗口停滞时间
    
    /**
     * Created during construction, so it is tied to the thread that builds the activity;
     * JavaScriptInterface and startDownload post to it.
     */
    Handler handler = new WebKitHandler(this);
}
