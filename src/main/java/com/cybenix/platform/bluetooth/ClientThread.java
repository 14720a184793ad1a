package com.cybenix.platform.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;

/**
 * Links to the room of the player on device, then reads the link like the server side.
 */
public class ClientThread extends Thread {

	private final BluetoothDevice device;
	private final Handler handler;

	public ClientThread(BluetoothDevice device, Handler handler) {
		this.device = device;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			BluetoothSocket link = device.createRfcommSocketToServiceRecord(ServerThread.BATTLE_UUID);
			link.connect();
			ReadThread.linked(link, device.getAddress(), handler);
		} catch (IOException e) {
			handler.obtainMessage(0, "client: " + e.getMessage()).sendToTarget();
		}
	}
}
