/*
 * Helpers the account tests share on top of AppTestBase. They drive views by id, read the loading
 * dialog and the latest toast, fetch SMS codes from the StubServer's AccountArea, and sign users
 * in. Screens are always built through next from the intent the app itself started, so they get
 * the app's extras. signIn starts the StubServer and waits for AccountLoader to fill in the stored
 * user.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.AppTestBase;
import com.norveza.cont2.R;
import com.norveza.database.model.UserInfo;
import com.norveza.model.AccountLoader;
import com.norveza.model.manager.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import stubserver.AccountArea;
import stubserver.StubServer;

/** What the account screens' tests share: typing, tapping, and reading dialogs, toasts and SMS codes. */
abstract class AccountTestBase extends AppTestBase {

	/**
	 * setText fires no key events, but the field's text watchers still run, as the mobile number
	 * formatting shows.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void tap(Activity a, int id) {
		// performClick runs the view's click listener on the test thread; a view without a
		// listener does nothing.
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The message of the loading dialog shown last (LoadingDialog: a spinner and its text). */
	static String dialogText() {
		// Works only for a dialog whose root layout has its text as the second child; the first
		// child is the spinner.
		Dialog d = ShadowDialog.getLatestDialog();
		ViewGroup layout = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		return ((TextView) layout.getChildAt(1)).getText().toString();
	}

	static boolean toasted(String text) throws Exception {
		// Only the latest toast is compared, so an earlier toast with the same text still left as
		// latest also passes.
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The SMS code the stand-in server sent to phone, as the phone received it. */
	static String smsCode(String phone) {
		return StubServer.area(AccountArea.class).smsCode(phone);
	}

	/** On a page with the mobile and code fields: types the number, asks for a code and types the code the phone received. */
	static void getCode(Activity page, String phone) throws Exception {
		type(page, R.id.edit_mobile, phone);
		tap(page, R.id.text_validation);
		assertTrue(toasted("验证码已发送，请注意查收"));
		// The code is read after the send toast, when the StubServer has recorded it for this
		// phone.
		type(page, R.id.edit_validation, smsCode(phone));
	}

	static void logIn(LoginActivity login, String account, String password) {
		type(login, R.id.edit_account, account);
		type(login, R.id.edit_password, password);
		tap(login, R.id.complete_ok);
	}

	/**
	 * Makes the stand-in server's user userId the device's logged-in user: its id, session and
	 * login state, then the rest of it as the app's AccountLoader reads it from the stand-in server
	 * (started here when it is not running).
	 */
	void signIn(String userId) throws Exception {
		// Started here so callers need not start the server first.
		StubServer.start(StubServer.PORT);
		UserInfo user = new UserInfo();
		user.setUserId(userId);
		// "s" followed by the id is the session the StubServer holds for this user.
		user.setSession("s" + userId);
		user.setLoginState(UserInfo.LOGINSTATE_LOGINED);
		UserManager.saveUserInfo(app, user);
		// The load finishes off the main thread; the nickname, which the user saved here lacks,
		// shows it has arrived.
		new AccountLoader(app).load();
		assertTrue(waitFor(() -> UserManager.getUserInfo(app).getNickName() != null));
	}

	/** Changes the device's copy of the current user, a change the server does not know of. */
	void changeLocally(Consumer<UserInfo> change) {
		// Read, changed and saved back, so only the device's copy differs from the server's.
		UserInfo user = UserManager.getUserInfo(app);
		change.accept(user);
		UserManager.saveUserInfo(app, user);
	}

	/** Logs in on a new login page, which must close (the server took the account and password). */
	static void assertLogsIn(String account, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, account, password);
		// A login page that finishes counts as a successful login; on timeout waitFor returns
		// false and the assertion fails.
		assertTrue(waitFor(login::isFinishing));
	}

	/** A plain screen of the host to start the account screens from. */
	static Activity host() {
		// A bare Activity, so the account screens start from a screen with none of the app's own
		// logic.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The next screen the app started, which must be of the given class, opened from its intent. */
	<T extends Activity> T next(Class<T> type) throws Exception {
		Intent intent = nextStartedActivity();
		// If nothing started within the wait, the intent is null and the test fails here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
