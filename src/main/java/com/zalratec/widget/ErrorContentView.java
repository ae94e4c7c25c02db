/*
 * Shows a full-screen error page with a message, a refresh button whose label depends on whether
 * this is the first load, a change-source button and a back label. Built from an Activity, it
 * inflates its layout at once and adds itself to the Activity's content on the first show().
 * Inflated from XML, it binds its children in onFinishInflate and counts as already placed.
 * bindViews must run before setNightTheme and initHandlerAndAnimation, since both use the child
 * fields it fills. hide() resets the first-load and refreshing flags so the next show starts over.
 */
package com.zalratec.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.setting.ReadSetting;
import com.norveza.cont2.R;

/**
 *展示报错页面和错误信息
 */
public class ErrorContentView extends LinearLayout{
    TextView errorTextView;
    ImageView refreshIcon;
    private LinearLayout refreshButton;
    private LinearLayout changeSourceButton;
    private TextView backButtonLabel;
    private TextView refreshButtonLabel;
    /**
     * Latest message given to setText, seeded from the layout's text in initHandlerAndAnimation.
     */
    String defaultText;
    Animation rotateAnimation;
    Context context;
    /**
     * Chooses the refresh label in show(); hide() sets it back to true.
     */
    boolean firstLoad = true;
    boolean refreshing = false;
    private boolean added = false;
    /**
     * Set only by the Activity constructor, and needed only when show() must add the view itself.
     */
    private Activity activity;
    private Handler handler;
    OnClickListener refreshListener;
    public ErrorContentView(Activity activity) {
        super(activity);
        this.activity = activity;
        context = activity;
        bindViews();
    }

    public ErrorContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // A view from a layout already sits in its place, so show() only makes it visible.
        added = true;
    }

    public ErrorContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        added = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    protected void bindViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes v the view itself, so every findViewById below searches the
        // inflated children.
        View v = inflater.inflate(R.layout.view_content_error, this, true);
        errorTextView = (TextView) v.findViewById(R.id.textview_error);
        refreshIcon = (ImageView) v.findViewById(R.id.imageview_error_refresh);
        refreshButtonLabel = (TextView) v.findViewById(R.id.tv_btn_name_1);
        refreshButton = (LinearLayout) v.findViewById(R.id.button_error_refresh);
        changeSourceButton = (LinearLayout) v.findViewById(R.id.button_error_changesource);
        backButtonLabel = (TextView) v.findViewById(R.id.button_error_back);

        // Runs after every child field is assigned because it styles refreshButton,
        // changeSourceButton and the labels directly.
        setNightTheme(v);
        initHandlerAndAnimation();
    }
    protected void initHandlerAndAnimation() {
        // A no-argument Handler binds to the calling thread's looper, so the view must be built on
        // a thread that has one, normally the main thread.
        handler = new Handler();
        defaultText = (String) errorTextView.getText();
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // The button's click handler is fixed here; setRefreshButtonListener only stores its
        // listener in refreshListener and never attaches it to the button.
        refreshButton.setOnClickListener(new ErrorContentRefreshListener(this));
    }
    public void setNightTheme(View v){
        ReadSetting setting = ReadSetting.getInstance();

        // Only night mode recolors; in day mode the layout's own backgrounds and text colors are
        // left as they are.
        if(setting.isNightMode()){
            v.findViewById(R.id.error_root).setBackgroundResource(R.color.white_night);
            v.findViewById(R.id.imageview_error).setBackgroundResource(R.drawable.ic_err_other_night);
            refreshButton.setBackgroundResource(R.drawable.clickable_err_btn_night);
            changeSourceButton.setBackgroundResource(R.drawable.clickable_err_btn_night);
            v.findViewById(R.id.error_divider_1).setBackgroundColor(Color.parseColor("#333333"));
            v.findViewById(R.id.error_divider_2).setBackgroundColor(Color.parseColor("#333333"));
            errorTextView.setTextColor(Color.parseColor("#666666"));
            ((TextView) v.findViewById(R.id.textview_error_hint)).setTextColor(Color.parseColor("#565656"));
            ((TextView) v.findViewById(R.id.tv_btn_info_1)).setTextColor(Color.parseColor("#565656"));
            ((TextView) v.findViewById(R.id.tv_btn_info_2)).setTextColor(Color.parseColor("#565656"));
            refreshButtonLabel.setTextColor(Color.parseColor("#666666"));
            ((TextView)v.findViewById(R.id.tv_btn_name_2)).setTextColor(Color.parseColor("#666666"));
            backButtonLabel.setTextColor(Color.parseColor("#666666"));
        }
    }


    public void show(int topMargin) {
        // Posted on every call, repeated shows included, to run 200 ms later.
        handler.postDelayed(new ErrorContentResetTask(this), 200);
        String msg;

        // firstLoad true gives R.string.refresh, false gives R.string.refresh_again.
        if (firstLoad) msg = context.getString(R.string.refresh);
        else msg = context.getString(R.string.refresh_again);

        refreshButtonLabel.setText(msg);
        // The view is attached once, so topMargin takes effect only on the first call; later calls
        // ignore it.
        if (!added) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.topMargin = topMargin;
            activity.addContentView(this, lp);
            added = true;
        }
        this.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Resetting firstLoad makes the next show() use the first-load label again.
        firstLoad = true;
        refreshing = false;
        this.setVisibility(View.GONE);
    }


    public void setText(String msg) {
        defaultText = msg;
        // While detached or hidden, the new text is only kept in defaultText and the TextView
        // keeps its old text.
        if (added && this.isShown()) {
            errorTextView.setText(defaultText);
        }
    }

    public void setRefreshButtonListener(OnClickListener l) {
        refreshListener = l;
    }

    public void setChangesourceButtonLisntener(OnClickListener l){
        changeSourceButton.setOnClickListener(l);
    }

    public void setBackButtonLisntener(OnClickListener l) {
        backButtonLabel.setOnClickListener(l);
    }

}
