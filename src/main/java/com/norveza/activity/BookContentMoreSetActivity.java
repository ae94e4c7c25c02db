/*
 * Lets the reader change two page-turn switches and the screen timeout, writing each change to
 * ReaderSettings at once and logging a MobclickAgent event for it. onCreate reads the stored
 * values, shows them on the toggles and the four timeout labels, and only then attaches listeners,
 * so restoring state writes nothing back. The four timeout labels act as a radio group.
 * selectTimeOption paints one label as selected and the rest as plain. onClick pairs each label
 * with a fixed stored timeout, so the value read on the next visit selects the same label again.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.common.util.ReaderSettings;
import com.norveza.cont2.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Reader settings screen for side-tap page turning, volume-key page turning and screen timeout.
 * Each change is written through ReaderSettings as soon as it happens. There is no separate save
 * step.
 */
public class BookContentMoreSetActivity extends ActivityBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Its left-side clicks arrive in onClick, which finishes the activity on the title_left id.
     */
    private CommonTitle title;
    ToggleButton volumeTurnPageToggle=null;
    ToggleButton clickSideTurnPageToggle=null;
    private TextView twoMinuteText, fiveMinuteText, tenMinuteText, foreverLightText; 
    /**
     * Read once in onCreate and not updated when the toggles change, so the toggles themselves
     * hold the live state.
     */
    private boolean volumeTurnPageOn,clickSideTurnPageOn;  
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bookcontentmoreset);

        volumeTurnPageToggle=(ToggleButton) findViewById(R.id.volume_turnpage_on_or_off);
        clickSideTurnPageToggle=(ToggleButton) findViewById(R.id.click_side_turnpage_on_or_off);
        twoMinuteText = (TextView)findViewById(R.id.bookcontentmoreset_two_minute_tv);
        fiveMinuteText = (TextView)findViewById(R.id.bookcontentmoreset_five_minute_tv);
        tenMinuteText = (TextView)findViewById(R.id.bookcontentmoreset_ten_minute_tv);
        foreverLightText = (TextView)findViewById(R.id.bookcontentmoreset_foreverLight_tv);
        title = ( CommonTitle )findViewById( R.id.title );
        title.setLeftClickListener( this );
        // 五分钟文字高亮
        fiveMinuteText.setTextColor(getResources().getColor(R.color.common_white));
        fiveMinuteText.setBackgroundResource(R.drawable.btn_sel);
        // 初始化点击边缘翻页开关
        clickSideTurnPageOn = ReaderSettings.isClickSideTurnPage();
        clickSideTurnPageToggle.setChecked(clickSideTurnPageOn);
        // The listener is attached after setChecked so that restoring the stored value does not
        // call onCheckedChanged, which would rewrite the setting and log an event.
        clickSideTurnPageToggle.setOnCheckedChangeListener(this);
        // 初始化音量键翻页开关
        volumeTurnPageOn = ReaderSettings.isVolumeKeyPageTurn();
        volumeTurnPageToggle.setChecked(volumeTurnPageOn);
        volumeTurnPageToggle.setOnCheckedChangeListener(this);
        // 屏幕常亮
        int screenTimeOut = ReaderSettings.getScreenTimeout();
        
        // Indexes follow label order: 0 two-minute, 1 five-minute, 2 ten-minute, 3 forever-light.
        // A stored value matching none of the four cases falls back to index 1. Example: a stored
        // 600000 selects index 1, the same index that onClick uses when it writes that value.
        int selectOption = 1;   //默认选中第二项
        switch(screenTimeOut){
        case 300000:
            selectOption = 0;
            break;
        case 600000: 
            selectOption = 1;
            break;
        case -2:
            selectOption = 2;
            break;
        case 36000000:
            selectOption = 3;
            break;
        }
        selectTimeOption(selectOption);

        // 设置监听
        twoMinuteText.setOnClickListener(this);
        fiveMinuteText.setOnClickListener(this);
        tenMinuteText.setOnClickListener(this);
        foreverLightText.setOnClickListener(this);
    }
    /**
     * Repaints all four timeout labels, so for an index from 0 to 3 exactly one label shows white
     * text on btn_sel and the others show the plain color and background. Any other index leaves
     * the labels unchanged.
     */
    private void selectTimeOption(int selectOption) {
        switch(selectOption){
        case 0:
            twoMinuteText.setTextColor(getResources().getColor(R.color.common_white));
            fiveMinuteText.setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
            tenMinuteText.setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
            foreverLightText.setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
            
            twoMinuteText.setBackgroundResource(R.drawable.btn_sel);
            fiveMinuteText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
            tenMinuteText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
            foreverLightText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
            break;
        case 1:
            twoMinuteText.setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
            fiveMinuteText.setTextColor(getResources().getColor(R.color.common_white));
            tenMinuteText.setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
            foreverLightText.setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
            
            twoMinuteText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
            fiveMinuteText.setBackgroundResource(R.drawable.btn_sel);
            tenMinuteText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
            foreverLightText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
            break;
        case 2:
            twoMinuteText.setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
            fiveMinuteText.setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
            tenMinuteText.setTextColor(getResources().getColor(R.color.common_white));
            foreverLightText.setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
            
            twoMinuteText.setBackgroundResource(R.drawable.icon_menu_more_set_btn); 
            fiveMinuteText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
            tenMinuteText.setBackgroundResource(R.drawable.btn_sel);
            foreverLightText.setBackgroundResource(R.drawable.icon_menu_more_set_btn); 
            break;
        case 3:
            twoMinuteText.setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
            fiveMinuteText.setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
            tenMinuteText.setTextColor(getResources().getColor(R.color.menu_set_light_time_text));
            foreverLightText.setTextColor(getResources().getColor(R.color.common_white));
            
            twoMinuteText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
            fiveMinuteText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
            tenMinuteText.setBackgroundResource(R.drawable.icon_menu_more_set_btn);
            foreverLightText.setBackgroundResource(R.drawable.btn_sel);
            break;
        }
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches on the toggle's id and persists that toggle's current state. Reading
        // isChecked() from the field gives the same value as the isChecked argument. Other ids are
        // ignored.
        switch (buttonView.getId()) {
            case R.id.volume_turnpage_on_or_off:
            {
                ReaderSettings.setVolumeTurnPage(volumeTurnPageToggle.isChecked());
                MobclickAgent.onEvent(this, "136");
                break;
            }
            case R.id.click_side_turnpage_on_or_off:
            {
                ReaderSettings.setClickSideTurnPage(clickSideTurnPageToggle.isChecked());
                MobclickAgent.onEvent(this, "137");
                break;
            }
        }
    }

    @Override
    public void onClick( View v ) {
        Map<String, String> map = null;
        switch(v.getId()){    
            case R.id.title_left:
            {
                finish();
                break;
            }
            // Each label writes one value that onCreate's switch maps back to the same index. This
            // label stores 5*60*1000 = 300000 ms, which is read back as index 0.
            case R.id.bookcontentmoreset_two_minute_tv:
            {
                //高亮
                selectTimeOption(0);
                ReaderSettings.setScreenTimeout(5*60*1000);
                map = new HashMap<String, String>();
                map.put("screenTime", "5");
                MobclickAgent.onEvent(BookContentMoreSetActivity.this, "176");
                if (map.size() > 0) {
                    map.clear();
                }
                break;
            }
            case R.id.bookcontentmoreset_five_minute_tv:
            {
                //高亮 
                selectTimeOption(1);
                // 10*60*1000 = 600000 ms, which is read back as index 1.
                ReaderSettings.setScreenTimeout(10*60*1000);
                map = new HashMap<String, String>();
                map.put("screenTime", "10");
                MobclickAgent.onEvent(BookContentMoreSetActivity.this, "177");
                if (map.size() > 0) {
                    map.clear();
                }
                break;
            }
            case R.id.bookcontentmoreset_ten_minute_tv:
            {
                //高亮 
                selectTimeOption(2);
                // Stores -2 as is, not as a millisecond count; onCreate maps it back to index 2.
                ReaderSettings.setScreenTimeout(-2);
                map = new HashMap<String, String>();
                map.put("screenTime", "10");
                MobclickAgent.onEvent(BookContentMoreSetActivity.this, "179");
                if (map.size() > 0) {
                    map.clear();
                }
                break;
            }
            case R.id.bookcontentmoreset_foreverLight_tv:
            {
                //高亮    
                selectTimeOption(3);
                // 10*60*60*1000 = 36000000 ms, which fits in an int and matches onCreate's case
                // for index 3.
                ReaderSettings.setScreenTimeout(10*60*60*1000);
                map = new HashMap<String, String>();
                map.put("screenTime", "-1");
                MobclickAgent.onEvent(BookContentMoreSetActivity.this, "178");
                if (map.size() > 0) {
                    map.clear();
                }
                break;
            }
        }
    }
}
