/*
 * Shows the address of an FTP server that runs on the phone over Wi-Fi, and keeps that server
 * running only while the screen is visible. onStart sets the shared Globals context, then picks
 * one of three states: no SD card (hint shown, content hidden), Wi-Fi connected (status texts, an
 * ftp URL built from the Wi-Fi IP and Defaults.portNumber, and FTPServerService started), or no
 * Wi-Fi (status texts and icon only). onStop undoes onStart by stopping the service and clearing
 * the context, so the two calls must stay paired.
 */
package com.norveza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.common.AppConstants;
import com.norveza.common.utils.CommonUtils;
import com.norveza.cont2.R;
import com.norveza.swiftp.Defaults;
import com.norveza.swiftp.FTPServerService;
import com.norveza.swiftp.Globals;

import java.net.InetAddress;

public class FTPTransferActivity extends ActivityBase implements View.OnClickListener {

    private CommonTitle title;
    private TextView ipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ftp_transfer);
        title = (CommonTitle) findViewById(R.id.title);
        title.setLeftClickListener(this);
        ipText = (TextView) findViewById(R.id.ftp_input_ip_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                ActivityNavigator.finishActivity(this);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Globals.setContext(this);
        // Without an SD card nothing else is checked: the content area is hidden and the server is
        // not started.
        if (!CommonUtils.isSdCardAvailable()) {
            findViewById(R.id.hint_nosdcard).setVisibility(View.VISIBLE);
            findViewById(R.id.ftp_content_scroll).setVisibility(View.GONE);
        } else {
            findViewById(R.id.hint_nosdcard).setVisibility(View.GONE);
            findViewById(R.id.ftp_content_scroll).setVisibility(View.VISIBLE);
            // Wi-Fi is required on top of plain connectivity; a mobile-data connection passes
            // isNetworkAvailable but fails the "wifi" type check and falls to the no-Wi-Fi branch.
            boolean bNetWorkIsHasWifiType = CommonUtils.isNetworkAvailable(this) && "wifi".equals(AppConstants.getNetType(this));
            if (bNetWorkIsHasWifiType) {
                findViewById(R.id.ftp_toast_lin).setVisibility(View.VISIBLE);
                findViewById(R.id.ftp_nonet_toast_tv).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.ftp_toast_tv1)).setText("WIFI服务已开启");
                ((TextView)findViewById(R.id.ftp_toast_tv2)).setText("不用数据线也能将文件传到手机上");
                ((ImageView)findViewById(R.id.ftp_signal_img)).setBackgroundResource(R.drawable.icon_wifi_has_net);
                InetAddress address = FTPServerService.getWifiIp();
                ipText.setText("ftp://"+address.getHostAddress()+":"+Defaults.portNumber+"/");
                // The service is started only in the Wi-Fi branch, after the address is on screen.
                startService(new Intent(this,FTPServerService.class));
            } else {
                findViewById(R.id.ftp_toast_lin).setVisibility(View.GONE);
                findViewById(R.id.ftp_nonet_toast_tv).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.ftp_toast_tv1)).setText("WIFI服务未启用");
                ((TextView)findViewById(R.id.ftp_toast_tv2)).setText("请检查您的WIFI状态");
                ((ImageView)findViewById(R.id.ftp_signal_img)).setBackgroundResource(R.drawable.icon_wifi_no_net);
            }
        }
    }

    @Override
    protected void onStop() {
        // This runs on every stop, including when onStart never started the service; stopService
        // then just has nothing to stop. The context is cleared after the stop.
        stopService(new Intent(this,FTPServerService.class));
        Globals.setContext(null);
        super.onStop();
    }
}
