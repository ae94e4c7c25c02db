/*
 * Shows a fixed sample passage so the reader can preview the notice bar setting and the line
 * spacing. Each toggle click or spacing step is applied to the preview TextView, written to
 * ReaderSettings and logged as an analytics event. The starting spacing comes from the launching
 * intent rather than from ReaderSettings, so no spacing is saved until a spacing button is
 * pressed.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norveza.common.util.ReaderSettings;
import com.norveza.cont2.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Preview page for the notice bar switch and line spacing. Each change is persisted through
 * ReaderSettings right away.
 */
public class BookContentMoreSetPreviewActivity extends ActivityBase implements View.OnClickListener {
    ToggleButton noticeBarToggle;
    private boolean noticeBarOn;
    private TextView contentText;
    private String previewText = 
    		"一个平庸的山村少年，几经转折最终踏入修仙门派，他如何以平凡的资质修得仙法，如何一步一步走向巅峰，"
            + "跻身枭雄、宗师之列，谱下一曲逆天的仙道之路。";
	// 当前行间距
	private int lineSpace;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bookcontentmoreset_preview);
        noticeBarToggle=(ToggleButton) findViewById(R.id.bookcontentmoresetpreview_notice_bar_on_or_off);
        contentText = (TextView)findViewById(R.id.bookcontentmoresetpreview_content_tv);
        // 初始化是否显示通告栏
        noticeBarOn = ReaderSettings.isNoticeBarOn();
        noticeBarToggle.setChecked(noticeBarOn);
        // When the bar is on, the preview has no top drawable; when it is off, page_top is drawn
        // above the text. onClick applies the same rule to the new toggle state.
        if (noticeBarOn) {
            contentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            contentText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.page_top, 0, 0);
        }
        // This is a click listener, not a checked-change listener. By the time onClick runs, the
        // toggle has already flipped, so isChecked() there gives the new state.
        noticeBarToggle.setOnClickListener(this);
        findViewById(R.id.bookcontentmoresetpreview_back_tv).setOnClickListener(this);
        findViewById(R.id.bookcontentmoresetpreview_linespace_sub_tv).setOnClickListener(this);
        findViewById(R.id.bookcontentmoresetpreview_linespace_add_tv).setOnClickListener(this);
        contentText.setText(previewText);
		// 初始化预览内容
		lineSpace = getIntent().getIntExtra("previewLineSpace", 10);
		contentText.setLineSpacing(lineSpace, 1.0f);
    }

    @Override
    public void onClick( View v ) {
        switch(v.getId()){
            case R.id.bookcontentmoresetpreview_back_tv:
                {
                    finish();
                    break;
                }
            case R.id.bookcontentmoresetpreview_notice_bar_on_or_off:
                {
                    if (noticeBarToggle.isChecked()) {
                        contentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        contentText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.page_top, 0,
                                0);
                    }
                    // 通告栏开关
                    ReaderSettings.setNoticeBarOn(noticeBarToggle.isChecked());
                    MobclickAgent.onEvent(BookContentMoreSetPreviewActivity.this, "142");
                    break;
                }
			case R.id.bookcontentmoresetpreview_linespace_sub_tv:
            {
				// 间距减2
				if (lineSpace > 10) {
					lineSpace -= 2;
					contentText.setLineSpacing(lineSpace, 1.0f);
					ReaderSettings.setLineSpace((float) lineSpace);
					MobclickAgent.onEvent(BookContentMoreSetPreviewActivity.this, "141");
				}
            	break;
            }
			case R.id.bookcontentmoresetpreview_linespace_add_tv:
            {
				// 间距加2
				if (lineSpace < 28) {
					lineSpace += 2;
					contentText.setLineSpacing(lineSpace, 1.0f);
					ReaderSettings.setLineSpace((float) lineSpace);
					MobclickAgent.onEvent(BookContentMoreSetPreviewActivity.this, "140");
				}
            	break;
            }
        }
    }
}
