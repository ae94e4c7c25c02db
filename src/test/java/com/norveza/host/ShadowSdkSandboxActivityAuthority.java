/*
 * Replaces one hidden platform check with a fixed answer so activity groups can start their pages.
 */
package com.norveza.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's gap: under Robolectric 4.18.1 on SDK 35, an ActivityGroup's LocalActivityManager asks
 * SdkSandboxActivityAuthority whether an intent is an SDK sandbox activity, which fails there. No
 * activity of this app is one, so the answer is false. Registered for every test in robolectric.properties.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	/**
	 * Bound by class name because the class is not in the public SDK; returning false treats every
	 * intent as an ordinary activity intent.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
