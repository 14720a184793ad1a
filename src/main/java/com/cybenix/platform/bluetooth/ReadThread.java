package com.cybenix.platform.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.cybenix.activity.PlatformUtils;
import com.cybenix.platform.BluetoothUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads BluetoothUtils.socket and posts code 1 with each run of bytes read. A link that breaks
 * posts PEER_DISCONNECTED with the peer's address; one ended by interrupt() posts nothing.
 */
public class ReadThread extends Thread {

	private final Handler handler;
	private final String address;

	public ReadThread(Handler handler, String address) {
		this.handler = handler;
		this.address = address;
	}

	/**
	 * Keeps a new link to the peer at address as BluetoothUtils.socket, posts PEER_CONNECTED and
	 * starts reading it.
	 */
	static void linked(BluetoothSocket link, String address, Handler handler) {
		BluetoothUtils.socket = link;
		handler.obtainMessage(PlatformUtils.PEER_CONNECTED, address).sendToTarget();
		BluetoothUtils.readThread = new ReadThread(handler, address);
		BluetoothUtils.readThread.start();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[1024];
		try {
			InputStream in = BluetoothUtils.socket.getInputStream();
			int len;
			while (!isInterrupted() && (len = in.read(buffer)) != -1) {
				handler.obtainMessage(1, Arrays.copyOf(buffer, len)).sendToTarget();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!isInterrupted()) {
			handler.obtainMessage(PlatformUtils.PEER_DISCONNECTED, address).sendToTarget();
		}
	}
}
