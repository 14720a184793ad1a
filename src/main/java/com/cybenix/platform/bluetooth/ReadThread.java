package com.cybenix.platform.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.cybenix.platform.BluetoothUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads BluetoothUtils.socket and posts code 1 with each run of bytes read. A link that breaks
 * posts 55 with the peer's address; one ended by interrupt() posts nothing.
 */
public class ReadThread extends Thread {

	private final Handler handler;

	public ReadThread(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Keeps a new link as BluetoothUtils.socket, posts 53 and starts reading it.
	 */
	static void linked(BluetoothSocket link, Handler handler) {
		BluetoothUtils.socket = link;
		handler.obtainMessage(53, link.getRemoteDevice().getAddress()).sendToTarget();
		BluetoothUtils.readThread = new ReadThread(handler);
		BluetoothUtils.readThread.start();
	}

	@Override
	public void run() {
		BluetoothSocket link = BluetoothUtils.socket;
		byte[] buffer = new byte[1024];
		try {
			InputStream in = link.getInputStream();
			int len;
			while (!isInterrupted() && (len = in.read(buffer)) != -1) {
				handler.obtainMessage(1, Arrays.copyOf(buffer, len)).sendToTarget();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!isInterrupted()) {
			handler.obtainMessage(55, link.getRemoteDevice().getAddress()).sendToTarget();
		}
	}
}
