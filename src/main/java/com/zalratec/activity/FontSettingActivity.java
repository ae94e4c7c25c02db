/*
 * Shows the font list and lets the user apply a font or download a new one. FontListAdapter binds
 * each FontManager.FontItem to a row and puts the row's button into one of four states: in use,
 * enable, download, or a percentage while a download runs. Its DownloadQueue is registered in the
 * adapter constructor and unregistered from onDestroy through release. While registered, it
 * forwards progress to updateProgress, which repaints only a row that is currently on screen. The
 * activity also sizes a status-bar spacer view from the window insets.
 */
package com.zalratec.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.control.FontManager;
import com.zalratec.control.PluginInstaller;
import com.zalratec.setting.ReadSetting;
import com.zalratec.utils.FontUsageStats;
import com.zalratec.utils.StatusBarUtils;
import com.zalratec.widget.FitSystemWindowsLinearLayout;
import com.norveza.cont2.R;
import com.utils.DensityUtils;
import com.utils.NetworkUtils;

import java.util.List;

public class FontSettingActivity extends BaseActivity implements FitSystemWindowsLinearLayout.FitSystemWindowsLinearLayoutListener {

    @AutoFind(id = R.id.font_setting_list)
    private ListView fontListView;
    @AutoFind(id = R.id.view_status)
    private View statusBarView;
    /**
     * Built in onCreate. onDestroy checks it for null before calling release, so release runs only
     * once the adapter exists.
     */
    private FontListAdapter fontAdapter;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The status bar is made transparent, and the spacer view under it is sized later in
        // onFitSystemWindows.
        StatusBarUtils.setStatusBarColor(this, R.color.transparent);
        setContentLayout(R.layout.activity_font_setting, false);

        FitSystemWindowsLinearLayout mainLayout = (FitSystemWindowsLinearLayout) findViewById(R.id.main_layout);
        // Registering here is what makes onFitSystemWindows receive the insets.
        mainLayout.setFitsListener(this);

        // The adapter is handed the list view so updateProgress can map a font to the row showing
        // it.
        fontAdapter = new FontListAdapter(this, FontManager.getInstance().getFontList(), fontListView);
        fontListView.setAdapter(fontAdapter);

        // Adds a full-width line, 2 pixels high and colored color_ebebeb, under the last row;
        // AbsListView.LayoutParams takes pixels, not dp.
        View footerView = new View(this);
        footerView.setBackgroundResource(R.color.color_ebebeb);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 2));
        fontListView.addFooterView(footerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fontAdapter != null) {
            // Unregisters the download queue so progress callbacks stop reaching the rows of a
            // destroyed list.
            fontAdapter.release();
        }
    }

    /**
     * Each row's button carries its FontItem as a tag, and onClick reads that tag to decide
     * between applying and downloading. Shared state is currentFontName and selectedButton, which
     * only getView and onClick change.
     */
    class FontListAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Button of the row last bound or tapped as in use; onClick sets it back to the enable
         * state when another font is applied. Because list rows are recycled, it refers to a view,
         * not to a font.
         */
        private TextView selectedButton;
        private Context context;
        private LayoutInflater inflater;
        private List<FontManager.FontItem> fonts;
        private ListView listView;
        private FontManager.DownloadQueue downloadQueue;
        /**
         * fontId of the applied font, read from ReadSetting at construction and replaced on every
         * apply in onClick; getView compares each row's fontId against it.
         */
        private String currentFontName;

        public FontListAdapter(Context ctx, List<FontManager.FontItem> fonts, ListView listView) {
            context = ctx;
            inflater = LayoutInflater.from(context);
            this.fonts = fonts;
            this.listView = listView;
            // The anonymous subclass routes each progress callback for a font to updateProgress on
            // this adapter.
            downloadQueue = new FontManager.DownloadQueue(context, this.fonts) {
                @Override
                public void onProgress(FontManager.FontItem key, FontManager.DownloadProgress progress) {
                    updateProgress(key, progress);
                }
            };
            // Must be balanced by release, which the activity calls from onDestroy.
            downloadQueue.register();

            currentFontName = ReadSetting.getInstance().getFontName();
        }

        public void release() {
            downloadQueue.unregister();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getFont(position);
        }

        public FontManager.FontItem getFont(int position) {
            return fonts.get(position);
        }

        @Override
        public int getCount() {
            return fonts.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            FontItemHolder holder;

            // Child views are looked up and cached in a holder only when a new row is inflated;
            // recycled rows reuse the holder stored in their tag.
            if (view == null) {
                view = inflater.inflate(R.layout.font_setting_item, parent, false);
                holder = new FontItemHolder();
                holder.icon = (ImageView) view.findViewById(R.id.font_icon);
                holder.name = (TextView) view.findViewById(R.id.font_name);
                holder.size = (TextView) view.findViewById(R.id.font_size);
                holder.button = (TextView) view.findViewById(R.id.btn);
                view.setTag(holder);
            } else {
                holder = (FontItemHolder) view.getTag();
            }

            FontManager.FontItem font = getFont(position);

            holder.icon.setImageResource(font.iconRes);
            holder.name.setText(font.name);

            // The default font has no file, so it shows a fixed string instead of a formatted
            // size.
            holder.size.setText("default".equals(font.fontId) ?
                    context.getString(R.string.more_setting_font_default_size) : DensityUtils.formatSize(font.fileSize));

            // The font is stored on the button itself so onClick can find it without a position.
            holder.button.setTag(font);

            // States are tested in priority order: first the applied font, then the default or an
            // already downloaded font, then a font with no download id (-1) in the queue, and last
            // a font with an active download.
            if (font.fontId.equals(currentFontName)) {
                setInUseState(holder.button);
                selectedButton = holder.button;

            } else if ("default".equals(font.fontId) || FontManager.getInstance().isDownloaded(font)) {
                // 默认字体或者已下载的字体
                setEnableState(holder.button);

            } else if (downloadQueue.getDownloadId(font) == -1) {
                // 未下载字体
                setDownloadState(holder.button);

            } else {
                // 下载中的字体，显示当前进度
                FontManager.DownloadProgress progress = FontManager.getInstance().getDownloadProgress(downloadQueue.getDownloadId(font));
                // A download id without a progress record falls back to the download state, so the
                // button stays tappable.
                if (progress == null) {
                    setDownloadState(holder.button);
                } else {
                    setProgressState(holder.button, progress);
                    // Also runs updateProgress, which turns a complete download into the enable
                    // state or a failed one into the download state through the row it finds on
                    // screen.
                    updateProgress(font, progress);
                }
            }

            return view;
        }


        /**
         * Maps a font to its on-screen row by subtracting the first visible position from the
         * font's index in fonts: a font at index 5 with first visible position 3 is child 2. A
         * font not in the list, off screen, or without a child view is ignored and gets its state
         * at the next getView.
         */
        private void updateProgress(FontManager.FontItem key, FontManager.DownloadProgress progress) {
            int index = fonts.indexOf(key);
            if (index == -1) {
                return;
            }

            int visibleStart = listView.getFirstVisiblePosition();
            if (index > listView.getLastVisiblePosition() || index < visibleStart) {
                return ;
            }

            View view = listView.getChildAt(index - visibleStart);
            if (view == null) {
                return;
            }

            FontItemHolder holder = (FontItemHolder) view.getTag();

            // downloaded equal to total means finished and switches to enable; otherwise the
            // integer percentage is shown, so 512 of 2048 gives 25%. A null progress or a
            // downloaded value of -1 counts as failure: a toast is shown and the button returns to
            // download.
            if (progress != null && progress.downloaded != -1) {
                if (progress.downloaded == progress.total) {
                    setEnableState(holder.button);
                } else {
                    holder.button.setText((int) (progress.downloaded * 100.0f / progress.total) + "%");
                }

            } else {
                DensityUtils.showToast(context, R.string.download_fail);
                setDownloadState(holder.button);
            }
        }

        /**
         * Each set*State method sets text, background, text color and click listener together.
         * Only the download and enable states keep this adapter as listener, so taps on the in-use
         * and progress buttons do nothing.
         */
        private void setDownloadState(TextView textView) {
            textView.setText("下载");
            textView.setBackgroundResource(R.drawable.font_bg_download);
            textView.setTextColor(ContextCompat.getColor(context, R.color.color_999));
            textView.setOnClickListener(this);
        }

        private void setProgressState(TextView textView, FontManager.DownloadProgress progress) {
            // A null progress shows 0%; onClick passes null right after a download is queued.
            if (progress == null) {
                textView.setText("0%");
            } else {
                textView.setText((int) (progress.downloaded * 100f / progress.total) + "%");
            }
            textView.setBackgroundResource(R.drawable.font_bg_use);
            textView.setTextColor(ContextCompat.getColor(context, R.color.app_main_color));
            textView.setOnClickListener(null);
        }

        private void setEnableState(TextView textView) {
            textView.setText("启用");
            textView.setBackgroundResource(R.drawable.font_bg_use);
            textView.setTextColor(ContextCompat.getColor(context, R.color.app_main_color));
            textView.setOnClickListener(this);
        }

        private void setInUseState(TextView textView) {
            textView.setText("使用中");
            textView.setBackgroundResource(R.color.transparent);
            textView.setTextColor(ContextCompat.getColor(context, R.color.color_999));
            textView.setOnClickListener(null);
        }

        @Override
        public void onClick(View v) {
            // The font comes from the button tag, and taps on a view without a tag or a view that
            // is not a TextView are ignored.
            FontManager.FontItem font = (FontManager.FontItem) v.getTag();
            if (font == null || !(v instanceof TextView)) {
                return;
            }

            // Applying records the usage and marks this button in use. It then resets the previous
            // in-use button to enable unless it is this same view, and stores the font as current.
            if ("default".equals(font.fontId) || FontManager.getInstance().isDownloaded(font)) {
                // 默认字体或者已下载字体点击启用事件
                FontUsageStats.recordFontUsed(font.fontId);
                setInUseState((TextView) v);
                if (selectedButton != null && selectedButton != v) {
                    setEnableState(selectedButton);
                }
                currentFontName = font.fontId;
                selectedButton = (TextView) v;

            } else {
                // A download needs a network and an enabled system download manager. If either is
                // missing, a toast explains why, the download manager case also opens its settings
                // screen, and no download starts.
                if (!NetworkUtils.isNetworkAvailable()) {
                    DensityUtils.showToast(context, R.string.err_net);
                    return;
                }

                if (!PluginInstaller.isDownloadManagerEnabled(context)) {
                    DensityUtils.showToast(context, R.string.more_setting_plugin_downloadmanager_enable);
                    PluginInstaller.openDownloadManagerSettings(context);
                    return;
                }

                // 下载字体
                FontManager.getInstance().download(font, downloadQueue);
                // Shows 0% until the first progress callback arrives through the queue.
                setProgressState((TextView) v, null);
            }

            // Rebinds every row so the others reflect the new current font or download state.
            notifyDataSetChanged();
        }

        /**
         * Caches a row's child views in the row's tag; updateProgress reads it back to reach the
         * button.
         */
        private class FontItemHolder {
            ImageView icon;
            TextView name;
            TextView size;
            TextView button;
        }
    }

    @Override
    public boolean onFitSystemWindows(Rect insets) {
        // Stretches the top spacer to the status bar height: a top inset of 72 pixels makes it 72
        // pixels tall. A missing view or missing layout params leave it unchanged.
        if (statusBarView != null) {
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = insets.top;
                statusBarView.setLayoutParams(layoutParams);
            }
        }

        return true;
    }
}
