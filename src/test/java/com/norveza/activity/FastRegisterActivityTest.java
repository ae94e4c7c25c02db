/*
 * Checks the register chooser: each of its two buttons starts its own register activity, and the
 * title's left button finishes the chooser.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norveza.cont2.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FastRegisterActivityTest extends AccountTestBase {

	@Test
	public void acc8_mobileOrEmailOpensItsRegisterPageAndBackCloses() throws Exception {
		FastRegisterActivity chooser = Robolectric.buildActivity(FastRegisterActivity.class).setup().get();
		// Taps on a chooser that is still open start each activity in turn, so both are read from
		// the started-activity queue.
		tap(chooser, R.id.mobile_register);
		assertEquals(MobileRegisterActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		tap(chooser, R.id.mail_register);
		assertEquals(MailRegisterActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		tap(chooser, R.id.title_left);
		assertTrue(chooser.isFinishing());
	}
}
