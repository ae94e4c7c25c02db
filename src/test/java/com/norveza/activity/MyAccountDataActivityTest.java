/*
 * Tests the account data page. The first test reaches it from the account page, waits for its
 * fetching dialog to close, edits the nickname, picks female in the gender dialog, saves, and
 * checks the stored user and the RESULT_OK result; the account page, resumed after the local name
 * is changed, must show the saved name again. The second shows the password row opens the change
 * page for one user and is hidden for the other. The third stops the server to check the
 * empty-nickname refusal and the offline toast.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.norveza.cont2.R;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class MyAccountDataActivityTest extends AccountTestBase {

	@Test
	public void acc18_editTheNicknameAndGenderThenTheAccountPageShowsThem() throws Exception {
		signIn("10001");
		AccountActivity.openAccountPage(host());
		ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class, nextStartedActivity()).setup();
		tap(account.get(), R.id.account_top_show);
		MyAccountDataActivity data = next(MyAccountDataActivity.class);
		Dialog fetching = ShadowDialog.getLatestDialog();
		assertTrue(waitFor(() -> !fetching.isShowing()));
		assertEquals("10001", text(data, R.id.account_myid_number));
		assertEquals("男", text(data, R.id.sex_text));
		tap(data, R.id.name_modify);
		type(data, R.id.name_edit, "夜读者");
		tap(data, R.id.sex_modify);
		Dialog sex = ShadowDialog.getLatestDialog();
		sex.findViewById(R.id.view_dialog_famale).performClick();
		sex.findViewById(R.id.view_dialog_ok).performClick();
		assertEquals("女", text(data, R.id.sex_text));
		tap(data, R.id.title_save);
		assertTrue(toasted("修改成功"));
		assertTrue(data.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(data).getResultCode());
		UserInfo user = UserManager.getUserInfo(app, true);
		assertEquals("夜读者", user.getNickName());
		// The female choice is stored as gender "2".
		assertEquals("2", user.getGender());
		// Overwriting the local name first proves the resumed account page replaces it with the
		// saved one.
		changeLocally(local -> local.setNickName("旧名字"));
		account.pause().resume();
		assertTrue(waitFor(() -> text(account.get(), R.id.account_top_username).equals("夜读者")));
	}

	@Test
	public void acc18_thePasswordRowOpensTheChangeOnlyWithAPassword() throws Exception {
		signIn("10001");
		MyAccountDataActivity data = Robolectric.buildActivity(MyAccountDataActivity.class).setup().get();
		tap(data, R.id.password);
		assertEquals(PasswordModifyActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		// the page's own account refresh ("获取中...") ends before the next user signs in
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		signIn("10002");
		data = Robolectric.buildActivity(MyAccountDataActivity.class).setup().get();
		assertEquals(View.GONE, data.findViewById(R.id.password).getVisibility());
	}

	@Test
	public void acc18_anEmptyNicknameIsRefusedAndAFailureToasts() throws Exception {
		signIn("10002");
		StubServer.stop();
		MyAccountDataActivity data = Robolectric.buildActivity(MyAccountDataActivity.class).setup().get();
		tap(data, R.id.name_modify);
		type(data, R.id.name_edit, "");
		tap(data, R.id.title_save);
		assertTrue(toasted("昵称没填呀"));
		// The toast record is cleared so the second check cannot pass on the first toast.
		ShadowToast.reset();
		tap(data, R.id.sex_modify);
		ShadowDialog.getLatestDialog().dismiss();
		tap(data, R.id.title_save);
		assertTrue(toasted("昵称没填呀"));
		type(data, R.id.name_text, "小雨点");
		tap(data, R.id.title_save);
		assertTrue(toasted("请联网.."));
		assertFalse(data.isFinishing());
		// The failed save leaves the stored nickname of 10002 unchanged.
		assertEquals("小雨", UserManager.getUserInfo(app, true).getNickName());
	}
}
