/*
 * Drives the first-run guide in Robolectric in two ways. Started through
 * NewbieGuideActivity.launch, its four pages end in a visible enter button that opens the book
 * shelf and finishes the guide, and back is consumed and leaves it open. Built from its class
 * alone, the last page hides the button and back finishes it.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.AppTestBase;
import com.norveza.cont2.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewbieGuideActivityTest extends AppTestBase {

	private static ViewPager pager(Activity guide) {
		// The pager is the first child of the viewpager container, not the view with that id, so a
		// change to that layout breaks both tests.
		return (ViewPager) ((ViewGroup) guide.findViewById(R.id.viewpager)).getChildAt(0);
	}

	@Test
	public void start5_guidePagesAndEnterOpensShelf() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		NewbieGuideActivity.launch(host);
		// The guide is built from the intent that launch started, so it gets whatever extras
		// launch put on it; the second test builds it without them.
		Intent launched = shadowOf(host).getNextStartedActivity();
		NewbieGuideActivity guide = Robolectric.buildActivity(NewbieGuideActivity.class, launched).setup().get();
		ViewPager pager = pager(guide);
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(guide.isFinishing());

		// Index 3 is the last of the four pages counted above.
		pager.setCurrentItem(3);
		View enter = pager.findViewById(R.id.clickto_enter_button);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertEquals(BookShelfActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void start5_guideOpenedOtherwiseHasNoEnterButtonAndBackCloses() {
		NewbieGuideActivity guide = Robolectric.buildActivity(NewbieGuideActivity.class).setup().get();
		ViewPager pager = pager(guide);
		pager.setCurrentItem(3);
		assertEquals(View.GONE, pager.findViewById(R.id.clickto_enter_button).getVisibility());
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(guide.isFinishing());
	}
}
