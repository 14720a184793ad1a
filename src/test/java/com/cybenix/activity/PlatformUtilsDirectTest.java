/*
 * Calls PlatformUtils' static methods directly on the test's activity and checks what they return:
 * device figures, the network type codes and the MD5 of a shipped asset. It also checks the log
 * and tombstone zips, which are announced as uploadLog(path) calls recorded in
 * Cocos2dxActivity.heard, and checkCrack's matching.
 */
package com.cybenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evtator.ggplay.sgzrtw.GameTest;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

public class PlatformUtilsDirectTest extends GameTest {

	@Test
	public void deviceFigures() {
		assertEquals("com.evtator.ggplay.sgzrtw", PlatformUtils.getPackageName());
		assertEquals("17.0.6", PlatformUtils.getAppVersion());
		assertEquals(activity.getResources().getDisplayMetrics().density, PlatformUtils.getDensity(), 0f);
		assertTrue(new File(PlatformUtils.getSDCardPath()).isDirectory());
		assertTrue(new File(PlatformUtils.getSDCardZipPath()).isDirectory());
		assertEquals(activity.getFilesDir().getAbsolutePath(), PlatformUtils.getDataPath());
		assertNotNull(PlatformUtils.getTelecomOper());
		assertTrue(PlatformUtils.getRomSpace() >= 0);
		assertTrue(PlatformUtils.getMemory().startsWith("MemTotal:"));
	}

	@Test
	public void networkTypeIsMobileWifiOrNone() {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The default shadow network is a connected mobile network, which gives 2; Wi-Fi gives 1
		// and no network gives -1.
		assertEquals(2, PlatformUtils.getNetwork());
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, PlatformUtils.getNetwork());
		shadowOf(manager).setActiveNetworkInfo(null);
		assertEquals(-1, PlatformUtils.getNetwork());
	}

	@Test
	public void dbMd5HashesTheShippedAsset() throws Exception {
		byte[] asset = Files.readAllBytes(new File("src/main/assets/test_con_p.jpg").toPath());
		// Hex form through BigInteger, which drops leading zero digits; getDBMD5's text is
		// compared with this form.
		String expected = new BigInteger(1, MessageDigest.getInstance("MD5").digest(asset)).toString(16);
		assertEquals(expected, PlatformUtils.getDBMD5());
	}

	@Test
	public void endLogZipsTheLogAndUploadsIt() throws Exception {
		PlatformUtils.startLog();
		// Gives the logger time to write before it is stopped.
		Thread.sleep(200);
		PlatformUtils.endLog();
		idle();
		String upload = Cocos2dxActivity.heard.get(0);
		assertTrue(upload, upload.startsWith("uploadLog(" + PlatformUtils.getSDCardPath() + "/log_"));
		// Strips "uploadLog(" and the closing parenthesis to get the zip path.
		String zip = upload.substring("uploadLog(".length(), upload.length() - 1);
		try (ZipFile file = new ZipFile(zip)) {
			assertNotNull(file.getEntry("log.txt"));
		}
		// logcat ends with the log, so the file grows no more
		File log = new File(PlatformUtils.getSDCardPath(), "log.txt");
		// Two length reads 300 ms apart must match, which shows the log stopped growing.
		Thread.sleep(300);
		long length = log.length();
		Thread.sleep(300);
		assertEquals(length, log.length());
	}

	@Test
	public void endLogWithoutALogUploadsNothing() {
		new File(PlatformUtils.getSDCardPath(), "log.txt").delete();
		PlatformUtils.endLog();
		idle();
		// No log file means no upload call at all.
		assertTrue(Cocos2dxActivity.heard.isEmpty());
	}

	@Test
	public void sendTombZipsTheTombstonesButNotItsOwnArchive() throws Exception {
		// The path is built by hand under /data/data; the finally block removes it together with
		// everything under its parent.
		File tomb = new File("/data/data/" + activity.getPackageName() + "/app_tomb");
		tomb.mkdirs();
		Files.write(new File(tomb, "tombstone_00").toPath(), "crash".getBytes());
		try {
			PlatformUtils.sendTomb();
			idle();
			String upload = Cocos2dxActivity.heard.get(0);
			try (ZipFile file = new ZipFile(upload.substring("uploadLog(".length(), upload.length() - 1))) {
				// Exactly one entry, since the zip made inside the folder is not packed into
				// itself.
				assertEquals(1, file.size());
				assertTrue(file.entries().nextElement().getName().endsWith("tombstone_00"));
			}
		} finally {
			try (Stream<Path> files = Files.walk(tomb.getParentFile().toPath())) {
				// Reverse order deletes files before their folders, since a folder must be empty
				// before it can be deleted.
				files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
			// File.delete fails on a folder that isn't empty, so these calls only remove folders
			// left empty.
			new File("/data/data").delete();
			new File("/data").delete();
		}
	}

	@Test
	public void checkCrackMatchesRunningPackagesAndSkipsEmptyFragments() {
		// A list containing ggplay matches the running package and gives 1; a list of unmatched
		// and empty fragments gives 0, so an empty fragment does not match every package.
		assertEquals(1, PlatformUtils.checkCrack("other.cheat,ggplay"));
		assertEquals(0, PlatformUtils.checkCrack("other.cheat,,"));
	}
}
