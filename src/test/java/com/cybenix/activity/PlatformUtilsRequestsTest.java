/*
 * Drives PlatformUtils and PlatformManager calls on the activity that GameTest launches, and
 * checks what reaches the game through Cocos2dxActivity.heard, the Beldelin call log,
 * Robolectric's dialog, intent and notification shadows, and a local HTTP server. Each test starts
 * a request, runs the main looper with idle so posted work runs, then waits with awaitHeard for
 * the expected callback string. The download tests share one HttpServer field, which serve creates
 * and stopServer stops after each test. A latch held by the test decides when the server sends the
 * second half of the body, so a test can act while a download is half done.
 */
package com.cybenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.beldelin.platform.android.Beldelin;
import com.cybenix.platform.PlatformManager;
import com.evtator.ggplay.sgzrtw.GameTest;
import com.evtator.ggplay.sgzrtw.PlatformNative;
import com.evtator.ggplay.sgzrtw.sgzrtw;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PlatformUtilsRequestsTest extends GameTest {

	/**
	 * Set by serve; only the latest server is stopped after a test, so a test that calls serve
	 * twice must stop the first one itself.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		// Tests that never call serve leave this null.
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves a 1000-byte file at /file, in two halves with gate opened between them. */
	private String serve(final CountDownLatch gate) throws Exception {
		// Port 0 lets the system pick a free port, which is read back into the returned URL; a
		// backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only paths under /file have a handler, so any other path, such as /missing, gets the
		// server's own 404 reply.
		server.createContext("/file", exchange -> {
			byte[] half = new byte[500];
			Arrays.fill(half, (byte) 'x');
			// The full 1000-byte length is declared up front, so the client can report progress
			// against 1000 while only 500 bytes have arrived.
			exchange.sendResponseHeaders(200, 1000);
			OutputStream out = exchange.getResponseBody();
			out.write(half);
			// Flushing pushes the first 500 bytes to the client before the handler blocks, which
			// lets a test see sendProgress(500, 1000) mid-transfer.
			out.flush();
			try {
				// Waits at most ten seconds; if the gate is never opened, the second half is still
				// sent once the wait times out.
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// On interrupt the body stays short of its declared 1000 bytes.
				return;
			}
			out.write(half);
			out.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Every download in this class writes to the same file in the activity's files directory.
	 */
	private File target() {
		return new File(activity.getFilesDir(), "download.bin");
	}

	@Test
	public void downloadWritesTheFileAndReportsProgress() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		// Opening the latch before the request lets the server send all 1000 bytes without
		// pausing.
		gate.countDown();
		PlatformUtils.asyncDownload(serve(gate) + "/file", target().getPath());
		idle();
		awaitHeard("sendSuccess(200)");
		assertTrue(Cocos2dxActivity.heard.contains("sendProgress(1000, 1000)"));
		assertEquals(1000, Files.readAllBytes(target().toPath()).length);
	}

	@Test
	public void downloadOfAMissingUrlFails() throws Exception {
		// The /missing path has no context on the server, so the reply is 404, which the game is
		// expected to hear as sendFailure(404).
		PlatformUtils.asyncDownload(serve(new CountDownLatch(0)) + "/missing", target().getPath());
		idle();
		awaitHeard("sendFailure(404)");
	}

	@Test
	public void cancelledDownloadFailsAndBackgroundDownloadStopsProgress() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		String url = serve(gate) + "/file";
		PlatformUtils.asyncDownload(url, target().getPath());
		idle();
		// The server is now blocked on the gate after 500 bytes, so the cancel below lands
		// mid-transfer.
		awaitHeard("sendProgress(500, 1000)");
		PlatformUtils.cancelDownload();
		idle();
		// The gate opens only after cancelDownload has run, so the rest of the body arrives after
		// the cancel. The download must still end in sendFailure(-1) and never in success.
		gate.countDown();
		awaitHeard("sendFailure(-1)");
		assertFalse(Cocos2dxActivity.heard.contains("sendSuccess(200)"));

		// Cleared so the checks below see only callbacks from the second download.
		Cocos2dxActivity.heard.clear();
		gate = new CountDownLatch(1);
		// The field is about to be overwritten by serve, and stopServer would then stop only the
		// new server.
		server.stop(0);
		url = serve(gate) + "/file";
		PlatformUtils.asyncDownload(url, target().getPath());
		idle();
		awaitHeard("sendProgress(500, 1000)");
		// After backGroundDownload the download must still finish with success, but it must not
		// report progress again, so sendProgress(1000, 1000) must be absent.
		PlatformUtils.backGroundDownload();
		idle();
		gate.countDown();
		awaitHeard("sendSuccess(200)");
		assertFalse(Cocos2dxActivity.heard.contains("sendProgress(1000, 1000)"));
	}

	@Test
	public void rechargeIsCancelledUnlessPaid() {
		// GameTest.launch sets paid to false, so this purchase must end in rechargeCancel. The
		// call log shows the price as 6, the integer part of 6.99.
		PlatformManager.recharge("order1", 1, "gems", "zone", 6.99f, 0, "u");
		idle();
		awaitHeard("rechargeCancel()");
		assertTrue(Beldelin.calls.contains("purchase order1 zone 6"));

		Beldelin.setPaid(true);
		PlatformManager.recharge("order2", 1, "gems", "zone", 30f, 0, "u");
		idle();
		awaitHeard("rechargeSuccess()");
	}

	@Test
	public void passwordNeedsALoggedInUser() {
		// With nobody logged in, both the set and the get must report failure.
		PlatformUtils.setKLPassword("secret");
		PlatformUtils.getKLPassword();
		idle();
		awaitHeard("setKLPasswordFail()");
		awaitHeard("getKLPasswordFail()");

		// A guest login gives a user id; set must then succeed with that id, and get must return
		// the password stored just before.
		PlatformManager.login(PlatformNative.ePlatformType_GUESS);
		idle();
		// Clears the earlier failures so they can't satisfy the awaits below.
		Cocos2dxActivity.heard.clear();
		PlatformUtils.setKLPassword("secret");
		PlatformUtils.getKLPassword();
		idle();
		awaitHeard("setKLPasswordSuccess(" + PlatformManager.getPlatformUserId() + ")");
		awaitHeard("getKLPasswordSuccess(secret)");
	}

	@Test
	public void pasteboardRoundTrips() {
		// Each call is followed by idle, so work posted to the main looper runs before the next
		// step.
		PlatformUtils.setPasteboard("copied text");
		idle();
		PlatformUtils.getPasteboard();
		idle();
		assertEquals("copied text", PlatformUtils.getPasteboard());
	}

	/**
	 * Fails the test if no dialog has been shown yet.
	 */
	private static AlertDialog latestDialog() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog;
	}

	@Test
	public void updateDialogForcedOrLater() {
		// The second argument picks the dialog. With 1 it can't be cancelled, its negative button
		// is hidden, and the positive button must report updateApk. With 0 it can be cancelled,
		// and the negative button must report updateGame.
		PlatformManager.updata("http://update.example/app.apk", 1, "app.apk");
		idle();
		AlertDialog forced = latestDialog();
		assertFalse(shadowOf(forced).isCancelable());
		assertFalse(forced.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitHeard("updateApk()");

		PlatformManager.updata("http://update.example/app.apk", 0, "app.apk");
		idle();
		AlertDialog later = latestDialog();
		assertTrue(shadowOf(later).isCancelable());
		later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		awaitHeard("updateGame()");
	}

	@Test
	public void exitGameAsksFirst() {
		// The game must hear exitGame only after the positive button of the dialog shown here is
		// clicked.
		PlatformUtils.exitGame();
		idle();
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitHeard("exitGame()");
	}

	@Test
	public void intentsForUrlShareAndInstall() {
		// Started activities are taken in order: a view intent for the URL, then a chooser, then
		// an install intent typed as a package archive with the file path as its data.
		PlatformUtils.onOpenURL("http://game.example/news");
		idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://game.example/news", view.getDataString());

		PlatformUtils.onWeChat("come and play");
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser carries the actual send intent as its EXTRA_INTENT, and the message is that
		// intent's text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("come and play", send.getStringExtra(Intent.EXTRA_TEXT));

		PlatformUtils.installApk("/sdcard/game.apk");
		idle();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("/sdcard/game.apk", install.getData().getPath());
	}

	@Test
	public void localNotificationOpensTheGame() {
		PlatformUtils.localNotification("energy is full");
		idle();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("energy is full", notification.extras.getString(Notification.EXTRA_TEXT));
		// The notification's content intent must target the sgzrtw activity, so tapping it opens
		// the game.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(sgzrtw.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void valuesReachThePublisherSdk() {
		// Logs in first so customerService can be logged with a real user id and pay token.
		PlatformManager.login(PlatformNative.ePlatformType_GUESS);
		idle();
		// Cleared so the list below holds only the calls made after it.
		Beldelin.calls.clear();
		PlatformManager.openService();
		PlatformUtils.appFlyerTrackEvent("level_up");
		PlatformUtils.partyTrackEvent("pay");
		PlatformUtils.sendAchievements(7);
		PlatformUtils.showAchievements();
		PlatformUtils.initServerId("s12");
		idle();
		// The expected list is in call order, and the trailing spaces are part of the logged
		// customerService string.
		assertEquals(Arrays.asList("customerService " + PlatformManager.getPlatformUserId() + " "
				+ PlatformManager.getPlatformPayToken() + "    ", "trackEvent level_up", "partyTrackEvent pay",
				"sendAchievements 7", "showAchievements", "initServerId s12"), Beldelin.calls);
	}
}
