/*
 * Exercises the font settings screen, whose list has a built-in font row and a downloadable font
 * row, each with one state button. The button text is the observable state: 下载 when the font file
 * is absent, 0% and later percentages while downloading, 启用 once the file exists, and 使用中 for the
 * font in use. A file at fonts/yuanti.ttf under the app's files directory counts as downloaded, so
 * tests create it or let the stub server supply it.
 */
package com.zalratec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.AppTestBase;
import com.norveza.cont2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

public class FontSettingActivityTest extends AppTestBase {

	/**
	 * Kept so a test can take the first screen through pause, stop and destroy before opening a
	 * new one.
	 */
	private ActivityController<FontSettingActivity> screen;

	private FontSettingActivity open() {
		screen = Robolectric.buildActivity(FontSettingActivity.class).setup();
		return screen.get();
	}

	/** The state button of font row i (0 the built-in font, 1 圆体). */
	private static TextView button(FontSettingActivity activity, int row) {
		// getChildAt counts visible child views, so a row index equals the list position only
		// while the list is unscrolled.
		return (TextView) ((ListView) activity.findViewById(R.id.font_setting_list)).getChildAt(row).findViewById(R.id.btn);
	}

	private File downloadedFont() {
		return new File(app.getFilesDir(), "fonts/yuanti.ttf");
	}

	@Test
	public void zal9_enablingAFontMarksItInUseAndKeepsTheChoice() throws Exception {
		downloadedFont().getParentFile().mkdirs();
		downloadedFont().createNewFile();
		FontSettingActivity activity = open();
		assertEquals("使用中", button(activity, 0).getText().toString());
		assertEquals("启用", button(activity, 1).getText().toString());

		button(activity, 1).performClick();
		assertEquals("使用中", button(activity, 1).getText().toString());
		assertEquals("启用", button(activity, 0).getText().toString());

		// Destroying and reopening shows the choice was stored, not just held by the first
		// activity.
		screen.pause().stop().destroy();
		activity = open();
		assertEquals("使用中", button(activity, 1).getText().toString());
		assertEquals("启用", button(activity, 0).getText().toString());
	}

	@Test
	public void zal10_downloadShowsItsProgressThenEnable() throws Exception {
		StubServer.start(StubServer.PORT);
		FontSettingActivity activity = open();
		TextView download = button(activity, 1);
		assertEquals("下载", download.getText().toString());
		List<String> shown = new ArrayList<String>();
		// Records every label the button shows, since the percentages may pass before the wait
		// sees the final text.
		download.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		download.performClick();
		assertEquals("0%", download.getText().toString());
		assertTrue(waitFor(() -> "启用".equals(button(activity, 1).getText().toString())));
		assertTrue(shown.toString(), shown.contains("22%") && shown.contains("88%"));
		// The finished file must have the stub server's full length of 4608 bytes.
		assertEquals(4608, downloadedFont().length());
	}

	@Test
	public void zal10_noNetworkDisabledDownloadManagerOrFailedDownload() throws Exception {
		FontSettingActivity activity = open();
		setNetwork(0, null, null);
		button(activity, 1).performClick();
		// Without a network the click only shows the err_net toast and the label stays 下载.
		assertEquals(app.getString(R.string.err_net), ShadowToast.getTextOfLatestToast());
		assertEquals("下载", button(activity, 1).getText().toString());

		setNetwork(1, "WIFI", null);
		PackageInfo downloads = new PackageInfo();
		downloads.packageName = "com.android.providers.downloads";
		shadowOf(app.getPackageManager()).installPackage(downloads);
		// A download provider disabled by the user makes the click point to its app details
		// settings instead of downloading.
		app.getPackageManager().setApplicationEnabledSetting(downloads.packageName,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
		button(activity, 1).performClick();
		assertEquals(app.getString(R.string.more_setting_plugin_downloadmanager_enable), ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		app.getPackageManager().setApplicationEnabledSetting(downloads.packageName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		// Re-enabling lets the download start, shown as 0%.
		button(activity, 1).performClick();
		assertEquals("0%", button(activity, 1).getText().toString());
		// no server runs: the download fails
		assertTrue(waitFor(() -> app.getString(R.string.download_fail).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("下载", button(activity, 1).getText().toString());
	}
}
