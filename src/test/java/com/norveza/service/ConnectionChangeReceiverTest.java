/*
 * Registers the connectivity receiver and replays connectivity broadcasts to check that the stored
 * network type follows each change.
 */
package com.norveza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.norveza.AppTestBase;
import com.norveza.common.AppConstants;

import org.junit.Test;

public class ConnectionChangeReceiverTest extends AppTestBase {

	private void broadcast() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper runs the receiver before the assertions read the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void svc3_networkTypeFollowsConnectivityChanges() {
		ConnectionChangeReceiver.register(app);
		assertEquals("wifi", AppConstants.getNetType(app));

		setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE", "CMWAP");
		broadcast();
		// The mobile network's extra info is stored lower-cased, so CMWAP reads as cmwap.
		assertEquals("cmwap", AppConstants.getNetType(app));

		setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE", "ctnet");
		broadcast();
		assertEquals("ctnet", AppConstants.getNetType(app));

		setNetwork(0, null, null);
		broadcast();
		// With no active network the type becomes null and applyNetworkType reports 0.
		assertNull(AppConstants.getNetType(app));
		assertEquals(0, ConnectionChangeReceiver.applyNetworkType(app));
	}
}
