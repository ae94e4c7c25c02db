/*
 * Walks the password-recovery entry from the login page: its right title text opens the chooser,
 * the phone choice opens the mobile binding page with intent type 1003 and the phone-recovery
 * title, the email choice starts the email recovery page, and the left title button finishes the
 * chooser. The same chooser is tapped each time, so every step reads the next started activity in
 * turn.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norveza.cont2.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FindPasswordActivityTest extends AccountTestBase {

	@Test
	public void acc9_loginTitleRightOpensTheChooserOfPhoneOrEmail() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.login_title_right_text);
		FindPasswordActivity chooser = next(FindPasswordActivity.class);
		tap(chooser, R.id.findpassword_by_phone);
		AccountMobileBindActivity byPhone = next(AccountMobileBindActivity.class);
		assertEquals(1003, byPhone.getIntent().getIntExtra("intent_type", 0));
		assertEquals(byPhone.getString(R.string.findpassword_phone_find), text(byPhone, R.id.title_text));
		tap(chooser, R.id.findpassword_by_email);
		Intent byEmail = nextStartedActivity();
		assertEquals(FindPasswordByEmailActivity.class.getName(), byEmail.getComponent().getClassName());
		tap(chooser, R.id.title_left);
		assertTrue(chooser.isFinishing());
	}
}
