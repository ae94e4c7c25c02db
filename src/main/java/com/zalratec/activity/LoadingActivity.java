/*
 * Splash screen that asks for permissions on create and may show a splash ad before opening
 * MainActivity. startLoading records the start time and runs LoadingRunnable on a new thread.
 * SplashHandler drives the rest by message code: 100 picks an ad from config slot 1, 101 waits out
 * the minimum display time counted from startLoading, and 102 opens MainActivity and finishes.
 * jumpToMain and the resumed flag let MainActivity be opened from jumpToMain only while this
 * activity is in the foreground.
 */
package com.zalratec.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.SplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.zalratec.utils.StatusBarUtils;
import com.norveza.cont2.R;
import com.utils.DensityUtils;
import com.utils.config.ConfigManager;
import com.utils.permission.PermissionRequester;

import java.util.Random;

import proto.ReaderConfig;

public class LoadingActivity extends BaseActivity
{
    /**
     * Minimum time in milliseconds that the splash stays up, measured from startTime.
     */
    private long minDisplayMillis = 1200;
    private long startTime = 0;
    /**
     * Set by onResume and cleared by onPause. jumpToMain also sets it when called while paused, so
     * that the next onResume performs the jump.
     */
    public boolean resumed = false;
    SplashHandler splashHandler = null;

    @AutoFind(id = R.id.splash_container)
    private ViewGroup splashContainer;
    @AutoFind(id = R.id.skip_view)
    TextView  skipView;

    final void startLoading()
    {
        // The start is recorded before the thread begins, so message 101 measures the whole
        // loading time.
        startTime = System.currentTimeMillis();
        new Thread(new LoadingRunnable(this)).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setDefaultStyleEnabled(false);
        StatusBarUtils.setTranslucent(this);
        prepareFullScreen();

        setContentLayout(R.layout.activity_loading, false);

        splashHandler = new SplashHandler();
        PermissionRequester.with(this).request(new PermissionCallback(this));
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        applyFullScreen();
    }

    /**
     * Opens MainActivity at once when in the foreground. When paused, it only sets resumed, so
     * onResume calls it again and opens MainActivity then.
     */
    final void jumpToMain()
    {
        if (resumed)
        {
            openActivity(MainActivity.class);
            finish();
        }
        else
        {
            resumed = true;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Arriving here with resumed already true means jumpToMain ran while paused and was
        // deferred.
        if (resumed)
        {
            jumpToMain();
        }

        resumed = true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Drops pending messages, such as a delayed 102, so MainActivity is not opened after this
        // activity is destroyed.
        splashHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back and Home are consumed, so a key press cannot leave the splash.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME))
        {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    class SplashHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Entries are tried in order, and each passes with a chance of pri percent: pri 30
                // passes when nextInt(100) returns 0 to 29. The first passing entry with provider
                // 2 or 1 is shown and ends the loop; passing entries with other providers are
                // skipped.
                case 100:
                    boolean isValid = false;

                    ReaderConfig.AdDetail result[] = ConfigManager.getInstance().getAdConfig().get(1);
                    if (result != null)
                    {
                        Random rd = new Random();

                        for (ReaderConfig.AdDetail oneitem : result)
                        {
                            if ((rd.nextInt(100) < oneitem.getPri()))
                            {
                                if (oneitem.getProviderid() == 2)
                                {
                                    isValid = true;

                                    // An info of 0 leaves a 90dp strip free below the ad
                                    // container.
                                    if (oneitem.getInfo() == 0)
                                    {
                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        layoutParams.setMargins(0, 0, 0, DensityUtils.dpToPx(90f));
                                        splashContainer.setLayoutParams(layoutParams);
                                    }

                                    // For provider 2, the skip view is shown on white and handed
                                    // to SplashAD.
                                    skipView.setBackgroundResource(R.color.white);
                                    skipView.setVisibility(View.VISIBLE);

                                    SplashAD splashAD = new SplashAD(LoadingActivity.this, skipView,
                                                   getString(R.string.tencent_appkey), oneitem.getAppplaceid(), new SplashAdListener(LoadingActivity.this), 0);
                                    splashAD.fetchAndShowIn(splashContainer);

                                    break;
                                }
                                else if (oneitem.getProviderid() == 1)
                                {
                                    isValid = true;

                                    if (oneitem.getInfo() == 0)
                                    {
                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        layoutParams.setMargins(0, 0, 0, DensityUtils.dpToPx(90f));
                                        splashContainer.setLayoutParams(layoutParams);
                                    }

                                    // For provider 1, the skip view only gets a click listener,
                                    // and the ad is built with SplashAd.
                                    skipView.setOnClickListener(new SkipClickListener(LoadingActivity.this));

                                    new SplashAd(LoadingActivity.this, splashContainer, new SplashEventListener(LoadingActivity.this), oneitem.getAppplaceid(), true);

                                    break;
                                }
                            }
                        }
                    }

                    // When no ad was shown, the handler moves straight on to the timed exit.
                    if (!isValid)
                    {
                        sendEmptyMessage(101);
                    }
                    break;

                case 101:
                    // Waits only for the rest of minDisplayMillis: 400 ms of loading gives an 800
                    // ms delay, while 1500 ms gives none.
                    long loadingMillis = System.currentTimeMillis() - startTime;
                    sendEmptyMessageDelayed(102, loadingMillis < minDisplayMillis ? minDisplayMillis - loadingMillis : 0);
                    break;

                case 102:
                    openActivity(MainActivity.class);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }
}
