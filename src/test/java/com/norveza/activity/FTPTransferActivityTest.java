/*
 * Tests the Wi-Fi transfer screen and its FTP server. openScreen registers the connectivity
 * receiver, gives the Wi-Fi manager a connection with a fixed address, runs the shelf's
 * OpenWifiTransferTask and builds the screen from the intent that task starts. Tests then build
 * FTPServerService from the intent the screen started and log in with an Apache Commons Net client
 * on the loopback. They check transfers under the external storage root in passive and active
 * modes, refusals for paths above that root and for commands with no data connection, and shutdown
 * when the screen stops. Without Wi-Fi or an SD card the screen shows its hints and starts no
 * service.
 */
package com.norveza.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.norveza.AppTestBase;
import com.norveza.cont2.R;
import com.norveza.service.ConnectionChangeReceiver;
import com.norveza.swiftp.FTPServerService;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;

public class FTPTransferActivityTest extends AppTestBase {

	/** The Wi-Fi transfer screen as the shelf's add dialog opens it. */
	private ActivityController<FTPTransferActivity> openScreen() throws Exception {
		ConnectionChangeReceiver.register(app);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
		// The address set on the shadow WifiInfo is what the screen formats into its ftp URL, as
		// the first test asserts.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// The shelf is only created, not started, because running the task is enough to start
		// FTPTransferActivity.
		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).create().get();
		new OpenWifiTransferTask(shelf).run();
		return Robolectric.buildActivity(FTPTransferActivity.class, nextStartedActivity()).setup();
	}

	private static String text(FTPTransferActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static FTPClient login() throws Exception {
		FTPClient ftp = new FTPClient();
		// The server may not be listening yet when the service starts. Connecting is retried up to
		// 51 times, 100 ms apart (about five seconds), and the last ConnectException is rethrown.
		for (int i = 0; !ftp.isConnected(); i++) {
			try {
				ftp.connect("127.0.0.1", 2121);
			} catch (ConnectException e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		assertTrue(ftp.login("anonymous", "reader@example.com"));
		// Binary mode sends the UTF-8 bytes unchanged, so the round trip can be compared byte for
		// byte.
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		return ftp;
	}

	@Test
	public void local8_ftpServerTransfersBooksInPassiveAndActiveModeWhileVisible() throws Exception {
		ActivityController<FTPTransferActivity> screen = openScreen();
		assertEquals("WIFI服务已开启", text(screen.get(), R.id.ftp_toast_tv1));
		assertEquals("ftp://192.168.1.23:2121/", text(screen.get(), R.id.ftp_input_ip_tv));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FTPServerService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the started service, so it is built here from that intent and
		// given startCommand with flags 0 and start id 1.
		ServiceController<FTPServerService> service = Robolectric.buildService(FTPServerService.class, started).create()
				.startCommand(0, 1);

		File books = new File(Environment.getExternalStorageDirectory(), "books");
		books.mkdirs();
		byte[] book = "第一章 开始\n从前有座山。".getBytes("UTF-8");
		FTPClient ftp = login();
		// One client runs both modes. Each round stores, lists, fetches and deletes its own file,
		// so the listing holds exactly one entry.
		for (String mode : new String[] { "pasv", "port" }) {
			if ("pasv".equals(mode)) {
				ftp.enterLocalPassiveMode();
			} else {
				ftp.enterLocalActiveMode();
			}
			String path = "/books/" + mode + ".txt";
			assertTrue(mode, ftp.storeFile(path, new ByteArrayInputStream(book)));
			assertArrayEquals(mode, book, Files.readAllBytes(new File(books, mode + ".txt").toPath()));
			FTPFile[] listed = ftp.listFiles("/books");
			assertEquals(mode, 1, listed.length);
			assertEquals(mode + ".txt", listed[0].getName());
			assertEquals(book.length, listed[0].getSize());
			ByteArrayOutputStream fetched = new ByteArrayOutputStream();
			assertTrue(mode, ftp.retrieveFile(path, fetched));
			assertArrayEquals(mode, book, fetched.toByteArray());
			assertTrue(mode, ftp.deleteFile(path));
			assertFalse(mode, new File(books, mode + ".txt").exists());
		}

		// Stopping the screen stops the service. Once the service is destroyed the open control
		// connection must drop, which shows as sendNoOp returning false or throwing.
		screen.pause().stop();
		assertEquals(FTPServerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertTrue(waitFor(() -> {
			try {
				return !ftp.sendNoOp();
			} catch (IOException e) {
				return true;
			}
		}));
		// The listening socket closes once its accepting thread has woken up.
		assertTrue(waitFor(() -> {
			// try-with-resources closes any socket that does connect, so a server that is still
			// listening returns false and polling goes on.
			try (Socket refused = new Socket("127.0.0.1", 2121)) {
				return false;
			} catch (ConnectException e) {
				return true;
			}
		}));
	}

	@Test
	public void local8_sessionRefusesPathsOutsideTheCardAndTransfersWithoutDataConnection() throws Exception {
		ActivityController<FTPTransferActivity> screen = openScreen();
		ServiceController<FTPServerService> service = Robolectric
				.buildService(FTPServerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		File outside = new File(Environment.getExternalStorageDirectory().getParentFile(), "outside.txt");
		outside.delete();
		FTPClient ftp = login();
		ftp.enterLocalPassiveMode();
		// A raw LIST is sent without a PASV or PORT first, so no data connection exists and the
		// server answers 425.
		assertEquals(425, ftp.sendCommand("LIST"));
		// ".." from the root is refused, and a store to "../outside.txt" fails without creating
		// the file beside the card.
		assertFalse(ftp.changeWorkingDirectory(".."));
		assertFalse(ftp.storeFile("../outside.txt", new ByteArrayInputStream(new byte[] { 1 })));
		assertFalse(outside.exists());
		assertFalse(ftp.retrieveFile("/missing.txt", new ByteArrayOutputStream()));
		assertFalse(ftp.deleteFile("/missing.txt"));
		// A PORT argument with only four numbers has no port bytes and is rejected with 501.
		assertEquals(501, ftp.sendCommand("PORT", "127,0,0,1"));
		ftp.disconnect();
		screen.pause().stop();
		service.destroy();
	}

	@Test
	public void local8_noSdCardOrNoWifiShowsItsHintAndStartsNoServer() throws Exception {
		// On a mobile network the screen shows its disabled texts and no-network view and starts
		// no service.
		setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE", "cmnet");
		FTPTransferActivity screen = openScreen().get();
		assertEquals("WIFI服务未启用", text(screen, R.id.ftp_toast_tv1));
		assertEquals("请检查您的WIFI状态", text(screen, R.id.ftp_toast_tv2));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ftp_nonet_toast_tv).getVisibility());
		assertNull(shadowOf(app).getNextStartedService());

		// With the card removed, even on Wi-Fi, the SD card hint replaces the content and no
		// service starts.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI", null);
		screen = openScreen().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.hint_nosdcard).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.ftp_content_scroll).getVisibility());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
