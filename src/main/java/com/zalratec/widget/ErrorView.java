/*
 * Shows an error page with a message, a refresh button and a back button, using plain Buttons and
 * no night styling. Built from an Activity, it inflates at once and adds itself to the Activity's
 * content on the first show(). Inflated from XML, it binds in onFinishInflate and counts as
 * already placed. showBelowActionBar derives the top margin from the action bar height and, on
 * newer SDKs, the status bar height.
 */
package com.zalratec.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.common.utils.CommonUtils;
import com.norveza.cont2.R;
import com.utils.DensityUtils;

public class ErrorView extends LinearLayout {
    TextView errorTextView;
    ImageView refreshIcon;
    private Button refreshButton;
    private Button backButton;
    String defaultText;
    Animation rotateAnimation;
    Context context;
    boolean firstLoad = true;
    boolean refreshing = false;
    private boolean added = false;
    private Activity activity;
    private Handler handler;
    OnClickListener refreshListener;

    public ErrorView(Activity activity) {
        super(activity);
        this.activity = activity;
        context = activity;
        bindViews();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // A view from a layout already sits in its place, so show() only makes it visible.
        added = true;
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Attaching to this makes v the view itself, so the lookups below search the inflated
        // children.
        View v = inflater.inflate(R.layout.view_error, this, true);
        errorTextView = (TextView) v.findViewById(R.id.textview_error);
        refreshIcon = (ImageView) v.findViewById(R.id.imageview_error_refresh);
        refreshButton = (Button) v.findViewById(R.id.button_error_refresh);
        backButton = (Button) v.findViewById(R.id.button_error_back);
        initHandlerAndAnimation();
    }

    protected void initHandlerAndAnimation() {
        // Bound to the calling thread's looper, so construction must happen on a looper thread
        // such as the main one.
        handler = new Handler();
        defaultText = (String) errorTextView.getText();
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // Refresh clicks go to this handler; setRefreshButtonListener only stores its listener in
        // refreshListener.
        refreshButton.setOnClickListener(new ErrorViewRefreshListener(this));
    }

    public void showBelowActionBar() {
        int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);

        // From SDK 19 the margin adds the status bar height, e.g. a 144 px action bar and a 72 px
        // status bar give 216 px; older versions use the action bar height alone.
        if (CommonUtils.getSdkVersion() >= 19) {
            int topMargin= actionBarHeight+ DensityUtils.getStatusBarHeight(activity);
            show(topMargin);
        }
        else{
            // The margin is used only if the view came from the Activity constructor and has not
            // been added yet.
            show(actionBarHeight);
        }
    }

    public void show(int topMargin) {
        handler.postDelayed(new ErrorViewResetTask(this), 200);
        String msg;

        // firstLoad true labels the button R.string.refresh, otherwise R.string.refresh_again;
        // hide() restores the first case.
        if (firstLoad) msg = context.getString(R.string.refresh);
        else msg = context.getString(R.string.refresh_again);
        refreshButton.setText(msg);
        // Attached once, so only the first call's topMargin is used.
        if (!added) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.topMargin = topMargin;
            activity.addContentView(this, lp);
            added = true;
        }
        this.setVisibility(View.VISIBLE);
    }

    public void hide() {
        firstLoad = true;
        refreshing = false;
        this.setVisibility(View.GONE);
    }


    public void setText(String msg) {
        defaultText = msg;
        // While detached or hidden, the text is only stored in defaultText and the TextView keeps
        // its old text.
        if (added && this.isShown()) {
            errorTextView.setText(defaultText);
        }
    }

    public void setRefreshButtonListener(OnClickListener l) {
        refreshListener = l;
    }

    public void setBackButtonVisibility(boolean isshow) {
        if (isshow == true) {
            backButton.setVisibility(VISIBLE);
        } else{
            backButton.setVisibility(GONE);
        }
    }

    public void setBackButtonLisntener(OnClickListener l) {
        backButton.setOnClickListener(l);
    }


}
