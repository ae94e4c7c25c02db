/*
 * Tests the change-password screen for signed-in reader 10001 through the change helper, which
 * fills the old and new fields and taps OK. On success the page shows a progress dialog and a
 * toast, returns RESULT_OK and finishes, and from then on only the new password logs in. The other
 * test walks the checks in order: empty, under 6 characters, over 16 characters, wrong old
 * password, no server, and an event reported as a failure.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;

import com.norveza.cont2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class PasswordModifyActivityTest extends AccountTestBase {

	private static void change(PasswordModifyActivity page, String oldPassword, String newPassword) {
		type(page, R.id.edit_old_password, oldPassword);
		type(page, R.id.edit_new_password, newPassword);
		tap(page, R.id.modify_ok);
	}

	@Test
	public void acc17_changeThePasswordThenTheNewOneLogsIn() throws Exception {
		signIn("10001");
		PasswordModifyActivity page = Robolectric.buildActivity(PasswordModifyActivity.class).setup().get();
		change(page, "123456", "read2024");
		assertTrue(waitFor(page::isFinishing));
		assertEquals("正在修改密码", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals("read2024", StubServer.last("/api/user/password").params.get("pwd_new"));
		assertLogsIn("13800000001", "read2024");
	}

	@Test
	public void acc17_theRulesRefusalsFailureAndAnEmptyReply() throws Exception {
		signIn("10001");
		PasswordModifyActivity page = Robolectric.buildActivity(PasswordModifyActivity.class).setup().get();
		change(page, "123456", "");
		assertTrue(toasted("没填密码呀"));
		change(page, "123456", "12345");
		assertTrue(toasted("密码过短，请输入6-16位新密码"));
		// 17 characters, one more than the 16 allowed.
		change(page, "123456", "12345678901234567");
		assertTrue(toasted("密码过长，请输入6-16位新密码"));
		change(page, "654321", "read2024");
		assertTrue(toasted("原密码错误"));
		StubServer.stop();
		change(page, "123456", "read2024");
		assertTrue(toasted("请联网.."));
		// The event is fed straight to the page as a failed reply with empty content, which must
		// show a toast and leave the page open.
		page.onEvent(-1, "");
		assertTrue(toasted("修改失败"));
		assertFalse(page.isFinishing());
	}
}
