/*
 * Lets the user turn the notification bar on or off, clear a cache directory and pick one of the
 * backup server lines. onCreate reads server groups from the "serverlist" preferences into
 * serverList, with built-in defaults for the first three. The choice dialog records a pick in
 * selectedLine, and its confirm button copies that entry's twelve addresses and its index into the
 * "config" preferences. showCurrentServer reads those same "config" values back to label the
 * current line, at creation and on every resume. The choice dialog is created on first open and
 * then reused.
 */
package com.norveza.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norveza.activity.viewport.AccountTipsDialog;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.common.FeatureUtils;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.model.bean.ServerInfo;
import com.norveza.model.net.ServerDefaults;
import com.norveza.service.CheckMarksUpdateService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SoftwareSettingActivity extends ActivityBase implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ToggleButton noticeToggle;
	private AccountTipsDialog serverDialog = null;
	private CheckBox mobileCheckBox;
	private CheckBox unicom1CheckBox;
	private CheckBox unicom2CheckBox;
	/**
	 * Takes the shown line when the dialog is first built, then the clicked checkbox. The confirm
	 * handler maps any unmatched value to index 0.
	 */
	private String selectedLine = "";
	private TextView currentServerText;
	private CommonTitle titleBar;
	/**
	 * Backup server groups in "serverlist" order. onCreate always fills indexes 0 to 2, which the
	 * confirm handler and server_index rely on, and adds later groups only while all twelve of
	 * their keys are present.
	 */
	private List<ServerInfo> serverList = new ArrayList<ServerInfo>();

	/**
	 * Makes the three boxes behave as a radio group by checking only the one that matches
	 * selectedLine. A value matching none of the three labels leaves every box as it was.
	 */
	private void updateCheckBoxes() {
		if (selectedLine.equals("正用移动线路")) {
			mobileCheckBox.setChecked(true);
			unicom1CheckBox.setChecked(false);
			unicom2CheckBox.setChecked(false);
		} else if (selectedLine.equals("正用联通线路1")) {
			mobileCheckBox.setChecked(false);
			unicom1CheckBox.setChecked(true);
			unicom2CheckBox.setChecked(false);
		} else if (selectedLine.equals("正用联通线路2")) {
			mobileCheckBox.setChecked(false);
			unicom1CheckBox.setChecked(false);
			unicom2CheckBox.setChecked(true);
		}
	}

	// 按保存的线路序号显示当前线路，没有序号时比较已保存的服务器地址
	private void showCurrentServer() {
		// A saved index of 0, 1 or 2 picks the label directly. The default -1, used when the
		// confirm button has never saved an index, falls through to comparing addresses, as does
		// any other value.
		int index = this.getSharedPreferences("config",
				MODE_PRIVATE).getInt("server_index", -1);
		if (index == 0) {
			currentServerText.setText("正用移动线路");
		} else if (index == 1) {
			currentServerText.setText("正用联通线路1");
		} else if (index == 2) {
			currentServerText.setText("正用联通线路2");
		} else {
			SharedPreferences config = getSharedPreferences("config",
					MODE_PRIVATE);
			SharedPreferences serverlist = getSharedPreferences("serverlist",
					MODE_PRIVATE);
			// Only the first address of each of the three groups is compared, against keys i+"00",
			// i+"10" and i+"20" for each line i, and a line matches when all three are equal; for
			// example, config values equal to the "100", "110" and "120" entries give the second
			// label.
			String server0 = config.getString("standby_server",
					ServerDefaults.DEFAULT_SERVERS[0][0][0]);
			String server10 = config.getString("standby_server1_0",
					ServerDefaults.DEFAULT_SERVERS[0][1][0]);
			String server20 = config.getString("standby_server2_0",
					ServerDefaults.DEFAULT_SERVERS[0][2][0]);
			if (server0.equals(serverlist.getString("000",
					ServerDefaults.DEFAULT_SERVERS[0][0][0]))
					&& server10.equals(serverlist.getString("010",
							ServerDefaults.DEFAULT_SERVERS[0][1][0]))
					&& server20.equals(serverlist.getString("020",
							ServerDefaults.DEFAULT_SERVERS[0][2][0]))) {
				currentServerText.setText("正用移动线路");
			} else if (server0.equals(serverlist.getString("100",
					ServerDefaults.DEFAULT_SERVERS[1][0][0]))
					&& server10.equals(serverlist.getString("110",
							ServerDefaults.DEFAULT_SERVERS[1][1][0]))
					&& server20.equals(serverlist.getString("120",
							ServerDefaults.DEFAULT_SERVERS[1][2][0]))) {
				currentServerText.setText("正用联通线路1");
			} else if (server0.equals(serverlist.getString("200",
					ServerDefaults.DEFAULT_SERVERS[2][0][0]))
					&& server10.equals(serverlist.getString("210",
							ServerDefaults.DEFAULT_SERVERS[2][1][0]))
					&& server20.equals(serverlist.getString("220",
							ServerDefaults.DEFAULT_SERVERS[2][2][0]))) {
				currentServerText.setText("正用联通线路2");
			} else {
				currentServerText.setText("正用移动线路");
			}
		}
	}

	/**
	 * Deletes everything inside dirPath recursively but keeps dirPath itself. A path that is
	 * missing or is not a directory is ignored without logging.
	 */
	final void clearDirectory(String dirPath) {
		File file;
		String[] tempArray;
		File fileDir = new File(dirPath);
		if (!fileDir.exists() || !fileDir.isDirectory()) {
			return;
		}
		tempArray = fileDir.list();
		for (int i = 0; i < tempArray.length; i++) {
			// Joins the name to the path without doubling the separator when dirPath already ends
			// with one.
			if (dirPath.endsWith(File.separator)) {
				file = new File(dirPath + tempArray[i]);
			} else {
				file = new File(dirPath + File.separator + tempArray[i]);
			}
			if (file.isFile()) {
				file.delete();
			}
			// A subdirectory is emptied first because File.delete removes only empty directories;
			// plain files were already handled above.
			if (file.isDirectory()) {
				clearDirectory(dirPath + "/" + tempArray[i]);// 删除目录同时删除空文件夹
				file.delete();
			}

		}
		// Logged after the loop whatever each delete call returned.
		Logger.info("clearCache", "clear success: " + dirPath);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the notice toggle reports here. Turning it on enables the bar and re-arms the
		// update alarm, turning it off disables both, and each change reports an analytics event.
		switch (buttonView.getId()) {
		case R.id.notice_bar_onoroff:
			if (isChecked) {
				FeatureUtils.enableNoticeBar(getApplicationContext());
				CheckMarksUpdateService.resetAlarm(getApplicationContext());
			} else {
				FeatureUtils.disableNoticeBar(getApplicationContext());
				CheckMarksUpdateService.cancelAlarm(getApplicationContext());
			}
			MobclickAgent.onEvent(this, "90");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			ActivityNavigator.finishActivity(this);
			break;
		case R.id.clean_cache:
			// The dialog is shown before the thread starts and is handed to CacheClearTask, which
			// runs off the UI thread.
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("稍等,正清除...");
			progressDialog.show();
			new Thread(new CacheClearTask(this, progressDialog)).start();

			MobclickAgent.onEvent(this, "92");
			break;
		case R.id.alternative_server:
			// The dialog is built once and reused. The initial check and line come from the displayed
			// text only on the first build, and later openings keep the last box state.
			if (serverDialog == null) {
				selectedLine = currentServerText.getText().toString();
				View v1 = View.inflate(this, R.layout.view_dialog_choose_server, null);
				serverDialog = new AccountTipsDialog(this, v1);
				mobileCheckBox = (CheckBox)v1.findViewById(R.id.view_dia_but_selmobile_checkbox);
				unicom1CheckBox = (CheckBox)v1.findViewById(R.id.view_dia_but_selunicom1_checkbox);
				unicom2CheckBox = (CheckBox)v1.findViewById(R.id.view_dia_but_selunicom2_checkbox);
				if (currentServerText.getText().toString().equals("正用移动线路")) {
					mobileCheckBox.setChecked(true);
				} else if (currentServerText.getText().toString().equals("正用联通线路1")) {
					unicom1CheckBox.setChecked(true);
				} else if (currentServerText.getText().toString().equals("正用联通线路2")) {
					unicom2CheckBox.setChecked(true);
				}
				mobileCheckBox.setOnClickListener(this);
				unicom1CheckBox.setOnClickListener(this);
				unicom2CheckBox.setOnClickListener(this);
				v1.findViewById(R.id.view_dia_but_sure).setOnClickListener(this);
				v1.setOnClickListener(this);
			}
			serverDialog.show();
			break;
		// Each box click sets selectedLine and re-syncs the boxes; nothing is saved until the
		// confirm button is pressed.
		case R.id.view_dia_but_selmobile_checkbox:
			selectedLine = "正用移动线路";
			updateCheckBoxes();
			break;
		case R.id.view_dia_but_selunicom1_checkbox:
			selectedLine = "正用联通线路1";
			updateCheckBoxes();
			break;
		case R.id.view_dia_but_selunicom2_checkbox:
			selectedLine = "正用联通线路2";
			updateCheckBoxes();
			break;
		case R.id.view_dia_but_sure:
			currentServerText.setText(selectedLine);
			// Any selectedLine that is not one of the three labels maps to index 0, the first
			// group.
			int index = 0;
			SharedPreferences.Editor edit = this.getSharedPreferences("config",
					MODE_PRIVATE).edit();
			if (selectedLine.equals("正用移动线路")) {
				index = 0;
			} else if (selectedLine.equals("正用联通线路1")) {
				index = 1;
			} else if (selectedLine.equals("正用联通线路2")) {
				index = 2;
			} else {
				index = 0;
			}
			// The first group's keys are "standby_server" and "standby_server1" to
			// "standby_server3", while "standby_server1_0" and "standby_server2_0" onward hold the
			// second and third groups. showCurrentServer reads back standby_server,
			// standby_server1_0 and standby_server2_0.
			edit.putString("standby_server", serverList.get(index).getServer00());
			edit.putString("standby_server1", serverList.get(index).getServer01());
			edit.putString("standby_server2", serverList.get(index).getServer02());
			edit.putString("standby_server3", serverList.get(index).getServer03());

			edit.putString("standby_server1_0", serverList.get(index).getServer10());
			edit.putString("standby_server1_1", serverList.get(index).getServer11());
			edit.putString("standby_server1_2", serverList.get(index).getServer12());
			edit.putString("standby_server1_3", serverList.get(index).getServer13());

			edit.putString("standby_server2_0", serverList.get(index).getServer20());
			edit.putString("standby_server2_1", serverList.get(index).getServer21());
			edit.putString("standby_server2_2", serverList.get(index).getServer22());
			edit.putString("standby_server2_3", serverList.get(index).getServer23());
			// server_index lets showCurrentServer skip address matching next time. commit writes
			// synchronously before the dialog closes.
			edit.putInt("server_index", index);
			edit.commit();
			serverDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_software_setting);
		
		titleBar = (CommonTitle)findViewById(R.id.title);
		titleBar.setLeftClickListener(this);
		
		currentServerText = (TextView) findViewById(R.id.useing_which_server);
		
		noticeToggle = (ToggleButton) findViewById(R.id.notice_bar_onoroff);
		noticeToggle.setChecked(FeatureUtils.isNoticeBarEnabled(getApplicationContext()));
		noticeToggle.setOnCheckedChangeListener(this);

		findViewById(R.id.clean_cache).setOnClickListener(this);

		findViewById(R.id.alternative_server).setOnClickListener(this);

		// Runs before serverList is filled, since it reads only preferences and not serverList.
		showCurrentServer();
		String server00, server01, server02, server03, server10, server11, server12, server13, server20, server21, server22, server23, name;
		// Reads groups until one is incomplete; Integer.MAX_VALUE only bounds the index. Key i +
		// "jk" holds address k of part j, so for i = 1 key "112" falls back to
		// DEFAULT_SERVERS[1][1][2].
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			ServerInfo serverInfo = new ServerInfo();
			SharedPreferences sharedPrefer = this.getSharedPreferences(
					"serverlist", MODE_PRIVATE);
			server00 = sharedPrefer.getString(i + "00", null);
			if (TextUtils.isEmpty(server00)) {
				// For indexes 0 to 2 an empty value takes the default, so those groups are always
				// complete. From index 3 on, the first empty key ends the loop, and the partly
				// filled ServerInfo is dropped because add is never reached.
				if (i >= 3) {
					break;
				}
				server00 = ServerDefaults.DEFAULT_SERVERS[i][0][0];
			}

			serverInfo.setServer00(server00.trim());
			server01 = sharedPrefer.getString(i + "01", null);
			if (TextUtils.isEmpty(server01)) {
				if (i >= 3) {
					break;
				}
				server01 = ServerDefaults.DEFAULT_SERVERS[i][0][1];
			}
			serverInfo.setServer01(server01.trim());
			server02 = sharedPrefer.getString(i + "02", null);
			if (TextUtils.isEmpty(server02)) {
				if (i >= 3) {
					break;
				}
				server02 = ServerDefaults.DEFAULT_SERVERS[i][0][2];
			}
			serverInfo.setServer02(server02.trim());
			server03 = sharedPrefer.getString(i + "03", null);
			if (TextUtils.isEmpty(server03)) {
				if (i >= 3) {
					break;
				}
				server03 = ServerDefaults.DEFAULT_SERVERS[i][0][3];
			}
			serverInfo.setServer03(server03.trim());

			server10 = sharedPrefer.getString(i + "10", null);
			if (TextUtils.isEmpty(server10)) {
				if (i >= 3) {
					break;
				}
				server10 = ServerDefaults.DEFAULT_SERVERS[i][1][0];
			}
			serverInfo.setServer10(server10.trim());
			server11 = sharedPrefer.getString(i + "11", null);
			if (TextUtils.isEmpty(server11)) {
				if (i >= 3) {
					break;
				}
				server11 = ServerDefaults.DEFAULT_SERVERS[i][1][1];
			}
			serverInfo.setServer11(server11.trim());
			server12 = sharedPrefer.getString(i + "12", null);
			if (TextUtils.isEmpty(server12)) {
				if (i >= 3) {
					break;
				}
				server12 = ServerDefaults.DEFAULT_SERVERS[i][1][2];
			}
			serverInfo.setServer12(server12.trim());
			server13 = sharedPrefer.getString(i + "13", null);
			if (TextUtils.isEmpty(server13)) {
				if (i >= 3) {
					break;
				}
				server13 = ServerDefaults.DEFAULT_SERVERS[i][1][3];
			}
			serverInfo.setServer13(server13.trim());

			server20 = sharedPrefer.getString(i + "20", null);
			if (TextUtils.isEmpty(server20)) {
				if (i >= 3) {
					break;
				}
				server20 = ServerDefaults.DEFAULT_SERVERS[i][2][0];
			}
			serverInfo.setServer20(server20.trim());
			server21 = sharedPrefer.getString(i + "21", null);
			if (TextUtils.isEmpty(server21)) {
				if (i >= 3) {
					break;
				}
				server21 = ServerDefaults.DEFAULT_SERVERS[i][2][1];
			}
			serverInfo.setServer21(server21.trim());
			server22 = sharedPrefer.getString(i + "22", null);
			if (TextUtils.isEmpty(server22)) {
				if (i >= 3) {
					break;
				}
				server22 = ServerDefaults.DEFAULT_SERVERS[i][2][2];
			}
			serverInfo.setServer22(server22.trim());
			server23 = sharedPrefer.getString(i + "23", null);
			if (TextUtils.isEmpty(server23)) {
				if (i >= 3) {
					break;
				}
				server23 = ServerDefaults.DEFAULT_SERVERS[i][2][3];
			}
			serverInfo.setServer23(server23.trim());

			// The display name is a fixed prefix plus the index.
			name = "备用服务器" + i;
			serverInfo.setName(name.trim());
			serverList.add(serverInfo);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes through ActivityNavigator and is consumed, so the default back handling
		// does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		// Re-reads the label on every resume, so "config" changes saved elsewhere show when the
		// user returns.
		showCurrentServer();
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
