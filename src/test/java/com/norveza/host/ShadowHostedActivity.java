/*
 * Shadows Activity.getParent so pages hosted by an ActivityGroup find their parent under
 * Robolectric.
 */
package com.norveza.host;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's gap: Robolectric's ShadowActivity answers getParent() from a field that only a test
 * sets, so a page that an ActivityGroup started (the book store's tabs) has no parent there. As on a
 * device, getParent() here answers the parent the framework attached. ActivityGroup gets the same
 * shadow ({@link Group}), so its own members run as on a device too. Both are registered for every
 * test in robolectric.properties.
 */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		// A parent set by the test still wins; otherwise the real activity's mParent field, filled
		// when the framework attached it, is read by reflection.
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowHostedActivity {
	}
}
