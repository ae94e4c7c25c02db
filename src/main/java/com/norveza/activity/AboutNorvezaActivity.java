/*
 * onCreate fills the screen once from the intent and keeps the UpdateInfo in a field. onClick
 * later reads the download URL from that field, and the update button is wired only when the field
 * passed the version check.
 */
package com.norveza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.common.util.StringUtil;
import com.norveza.cont2.R;
import com.norveza.controller.ActivityController;
import com.norveza.model.bean.UpdateInfo;
import com.norveza.service.UpdateService;

/**
 * 关于页：应用名称与版本；有新版本（extra "AppUpdateInfo"，可为空）时显示更新说明与“立即更新”，
 * 点击后由 UpdateService 下载安装包。
 */
public class AboutNorvezaActivity extends ActivityBase implements View.OnClickListener {
	private UpdateInfo updateInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about_norveza);
		((CommonTitle) findViewById(R.id.title)).setLeftClickListener(this);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + "  版本号：" + ActivityController.VERSION);
		// getSerializableExtra returns null when the extra is absent, which keeps the update views
		// hidden.
		updateInfo = (UpdateInfo) getIntent().getSerializableExtra("AppUpdateInfo");
		// 与设置页的新版本标记相同：有下载地址且版本号大于内置版本
		if (updateInfo != null && StringUtil.isNotEmpty(updateInfo.getDownloadUrl())
				&& Integer.valueOf(updateInfo.getVersion()).intValue() > 140623) {
			TextView newVersion = (TextView) findViewById(R.id.about_new_version);
			newVersion.setText("发现新版本：" + updateInfo.getVersion() + "\n" + updateInfo.getMessage());
			newVersion.setVisibility(View.VISIBLE);
			View update = findViewById(R.id.about_update);
			update.setVisibility(View.VISIBLE);
			// The click listener is set only here, so the update case in onClick is reached only
			// after the check above succeeded.
			update.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// The left title button closes the page with the slide-back animation.
			ActivityNavigator.finishActivity(this);
			break;
		case R.id.about_update:
			// The service receives the package address under the "url" extra.
			startService(new Intent(this, UpdateService.class).putExtra("url", updateInfo.getDownloadUrl()));
			showToast("正在后台下载新版本");
			break;
		}
	}
}
