/*
 * Builds screens from an intent with name/value extras, and reads visibility, the load-more footer
 * and started intents. It also chains the failure checks: retryOnceTheServerIsBack is the common
 * first step, after which assertErrorThenEmpty expects the empty view, and assertErrorThenLogin,
 * having cleared the user first, expects login for request 201 and the page closed. In
 * openWhileTheServerIsAway the reader is signed in before the server stops, and only then is the
 * page built.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.viewport.LoadMoreFooter;
import com.norveza.cont2.R;
import com.norveza.model.manager.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** What the tests of the recharge, history, favourites and feedback screens share. */
abstract class PayTestBase extends AccountTestBase {

	/** The screen as the account page and the other callers open it, with the given extras (name, value ...). */
	<T extends Activity> T open(Class<T> type, String... extras) {
		Intent intent = new Intent(app, type);
		// Extras come in pairs, so an odd count makes extras[i + 1] throw
		// ArrayIndexOutOfBoundsException; ("bookId", "102", "chapterTotal", "2") puts two string
		// extras.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen opened by the reader (10001, logged in) while the server is away. */
	<T extends Activity> T openWhileTheServerIsAway(Class<T> type, String... extras) throws Exception {
		signIn("10001");
		StubServer.stop();
		return open(type, extras);
	}

	/**
	 * No user logged in. A worker thread that a former test left behind may have loaded that
	 * test's user as the current one since this test began.
	 */
	void asGuest() {
		UserManager.clearUserInfo(app);
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The load-more footer below the rows of a list. */
	static LoadMoreFooter footer(ListView list) {
		// The footer is the adapter's last view, so this holds only for lists that end in one.
		return (LoadMoreFooter) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** The footer's text, which tells loading from done. */
	static String footerText(ListView list) {
		// Assumes the footer's text sits at child 1.
		return ((TextView) footer(list).getChildAt(1)).getText().toString();
	}

	/** The next screen started, of the given class. */
	Intent started(Class<? extends Activity> type) throws Exception {
		Intent intent = nextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A page opened while its server is away shows the error layout; its retry asks again once the server is back. */
	static void retryOnceTheServerIsBack(Activity page) throws Exception {
		assertTrue(waitFor(() -> shown(page, R.id.include_error)));
		StubServer.start(StubServer.PORT);
		tap(page, R.id.retry);
	}

	/** As above, for a list whose answer is empty: the empty view (emptyId) takes the error layout's place. */
	static void assertErrorThenEmpty(Activity page, int emptyId) throws Exception {
		retryOnceTheServerIsBack(page);
		assertTrue(waitFor(() -> shown(page, emptyId)));
		assertFalse(shown(page, R.id.include_error));
	}

	/**
	 * A pay page opened while its server is away shows the error layout; once the server is back,
	 * its retry meets a guest, which opens the login page for request 201 and closes the page.
	 */
	void assertErrorThenLogin(Activity page) throws Exception {
		// The user is cleared before the retry so that the retry, not the first load, meets a
		// guest.
		asGuest();
		retryOnceTheServerIsBack(page);
		assertTrue(waitFor(page::isFinishing));
		ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(201, login.requestCode);
		assertEquals(201, login.intent.getIntExtra("loginType", 0)); // the verify login
	}
}
