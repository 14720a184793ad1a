package com.cybenix.platform.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.cybenix.platform.BluetoothUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * Waits for the other player's RFCOMM link. The accepted socket goes to BluetoothUtils.socket,
 * PEER_CONNECTED is posted with the peer's address, and a ReadThread reads the link.
 */
public class ServerThread extends Thread {

	/** The battle link's service UUID, the same on both sides. */
	public static final UUID BATTLE_UUID = UUID.fromString("6f0b5c2e-8d6a-4f43-9a4e-2b7f1d3c5a90");

	private final Handler handler;

	public ServerThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			BluetoothUtils.mserverSocket = BluetoothUtils.mBtAdapter.listenUsingRfcommWithServiceRecord(
					BluetoothUtils.PROTOCOL_SCHEME_RFCOMM, BATTLE_UUID);
			BluetoothSocket accepted = BluetoothUtils.mserverSocket.accept();
			BluetoothUtils.mserverSocket.close();
			ReadThread.linked(accepted, accepted.getRemoteDevice().getAddress(), handler);
		} catch (IOException e) {
			handler.obtainMessage(0, "server: " + e.getMessage()).sendToTarget();
		}
	}

	/**
	 * Also closes the server socket, so that a waiting accept() ends.
	 */
	@Override
	public void interrupt() {
		super.interrupt();
		try {
			if (BluetoothUtils.mserverSocket != null) {
				BluetoothUtils.mserverSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
