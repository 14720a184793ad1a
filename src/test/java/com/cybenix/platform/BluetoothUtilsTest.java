/*
 * Exercises BluetoothUtils through Robolectric's Bluetooth shadows, reading and setting its static
 * adapter, server socket and socket fields directly and checking game callbacks in
 * Cocos2dxActivity.heard. Before each test the adapter is switched on and made discoverable, and
 * the server socket field is cleared. After each test the adapter field is restored, the link and
 * service are stopped, and the test waits for any ServerThread to end. linkFromPeer starts the
 * service, waits for its server socket, and has the shadow socket accept PEER, giving later steps
 * a live link.
 */
package com.cybenix.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.cybenix.platform.bluetooth.ServerThread;
import com.evtator.ggplay.sgzrtw.GameTest;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

public class BluetoothUtilsTest extends GameTest {

	/**
	 * The simulated other player's address; tests expect it back in the connect and disconnect
	 * callbacks.
	 */
	private static final String PEER = "00:11:22:33:44:55";
	/**
	 * Kept so endLink can restore BluetoothUtils.mBtAdapter after a test sets it to null.
	 */
	private BluetoothAdapter adapter;

	@Before
	public void adapterOn() {
		adapter = BluetoothUtils.mBtAdapter;
		// Cleared so the wait in linkFromPeer sees only the socket opened by the next
		// startService.
		BluetoothUtils.mserverSocket = null;
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
	}

	@After
	public void endLink() throws InterruptedException {
		// Restored before disConnect and stopService run, so they run on the adapter even after
		// noAdapterTellsThePlayer set it to null.
		BluetoothUtils.mBtAdapter = adapter;
		BluetoothUtils.disConnect();
		BluetoothUtils.stopService();
		awaitServerThreadEnd();
	}

	private static BluetoothDevice device(String address, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		return device;
	}

	private static boolean serverThreadRunning() {
		// Checks every live thread in the JVM, not only the threads this test started.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof ServerThread);
	}

	/** Waits up to five seconds for the server thread to end, so it can't open a socket in the next test. */
	private static void awaitServerThreadEnd() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// Gives up after five seconds without failing; stopServiceEndsTheServerThread checks the
		// result itself.
		while (serverThreadRunning() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	/** Starts the service and links the peer to it, as the other player's device would. */
	private static void linkFromPeer() throws InterruptedException {
		BluetoothUtils.startService("", "7|3|20");
		// There is no time limit: if the service never sets mserverSocket, this loop does not end.
		while (BluetoothUtils.mserverSocket == null) {
			Thread.sleep(10);
		}
		// The shadow server socket hands out a connection from PEER, as if the peer had connected.
		shadowOf(BluetoothUtils.mserverSocket).deviceConnected(device(PEER, "9|1|5"));
		awaitHeard("onPeerConnected(" + PEER + ")");
	}

	@Test
	public void incomingLinkCarriesDataBothWaysUntilDisconnect() throws Exception {
		linkFromPeer();

		// Bytes written to the input feeder arrive as if the peer sent them; the game hears them
		// as a bracketed list.
		shadowOf(BluetoothUtils.socket).getInputStreamFeeder().write(new byte[] { 1, 2, 3 });
		awaitHeard("onReceiveDataCallback([1, 2, 3])");

		assertTrue(BluetoothUtils.sendData(new byte[] { 4, 5 }));
		// What sendData wrote is read back from the shadow socket's output sink.
		InputStream sink = shadowOf(BluetoothUtils.socket).getOutputStreamSink();
		byte[] sent = new byte[2];
		assertEquals(2, sink.read(sent));
		assertArrayEquals(new byte[] { 4, 5 }, sent);

		// After a disconnect the socket field is null, and sendData returns false instead of
		// writing.
		BluetoothUtils.disConnect();
		assertNull(BluetoothUtils.socket);
		assertFalse(BluetoothUtils.sendData(new byte[] { 6 }));
	}

	@Test
	public void brokenLinkTellsTheGame() throws Exception {
		linkFromPeer();
		// Closing the feeder ends the peer's stream, which must be reported as onPeerdisConnected
		// for PEER.
		shadowOf(BluetoothUtils.socket).getInputStreamFeeder().close();
		awaitHeard("onPeerdisConnected(" + PEER + ")");
	}

	@Test
	public void stopServiceEndsTheServerThread() throws Exception {
		BluetoothUtils.startService("", "7|3|20");
		assertTrue(serverThreadRunning());
		BluetoothUtils.stopService();
		awaitServerThreadEnd();
		assertFalse(serverThreadRunning());
		// stopService must also leave isFighting set to true.
		assertTrue(BluetoothUtils.isFighting);
	}

	@Test
	public void scanReportsWellNamedDevicesAndConnectRoomLinks() throws Exception {
		// Of the bonded devices, only 12|4|30, three bar-separated integers, must be reported, as
		// 12, 4, 30; "no bars" and "x|y|1" must be skipped.
		shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device("AA:AA:AA:AA:AA:01", "12|4|30"),
				device("AA:AA:AA:AA:AA:02", "no bars"), device("AA:AA:AA:AA:AA:03", "x|y|1"))));
		BluetoothUtils.scan("", "");
		idle();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));

		// A found device named 8|2|11 must be reported as 8, 2, 11 after the bonded one, while
		// 1|2, which has only two fields, must be dropped.
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device(PEER, "8|2|11"));
		activity.sendBroadcast(found);
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device("AA:AA:AA:AA:AA:04", "1|2")));
		idle();
		assertEquals(Arrays.asList("onDiscoveredCallback(AA:AA:AA:AA:AA:01, 12, 4, 30)", "onDiscoveredCallback(" + PEER + ", 8, 2, 11)"),
				Cocos2dxActivity.heard);

		assertTrue(BluetoothUtils.connectRoom(PEER));
		awaitHeard("onPeerConnected(" + PEER + ")");

		// stopScan must unregister the receiver for ACTION_FOUND that scan registered.
		BluetoothUtils.stopScan();
		idle();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
	}

	@Test
	public void adapterOffAsksToEnableAndToBeDiscoverable() {
		shadowOf(adapter).setEnabled(false);
		shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_NONE);
		BluetoothUtils.startService("", "7|3|20");
		idle();
		// The two requests may start in either order, so they are compared as a set and the enable
		// request is picked out afterwards.
		Intent asked = shadowOf(activity).getNextStartedActivity();
		Intent enable = shadowOf(activity).getNextStartedActivity();
		assertEquals(new HashSet<>(Arrays.asList(BluetoothAdapter.ACTION_REQUEST_ENABLE, BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)),
				new HashSet<>(Arrays.asList(asked.getAction(), enable.getAction())));
		if (!BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(enable.getAction())) {
			enable = asked;
		}

		// Answering the enable request with RESULT_OK must report onBluetoothOpen and leave the
		// adapter discovering.
		shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
		awaitHeard("onBluetoothOpen()");
		assertTrue(adapter.isDiscovering());
	}

	@Test
	public void noAdapterTellsThePlayer() {
		// endLink puts the adapter back after this test.
		BluetoothUtils.mBtAdapter = null;
		BluetoothUtils.startService("", "7|3|20");
		idle();
		assertEquals(activity.getString(com.evtator.ggplay.sgzrtw.R.string.no_bluetooth), ShadowToast.getTextOfLatestToast());
	}
}
