/*
 * Connects the Android Bluetooth stack to the native game layer, posting discovery results, peer
 * connection events and received bytes onto the Cocos2d-x GL thread through native callbacks. init
 * must supply the host handler first, since scan, startService and stopScan send it request codes
 * for scanning, enabling Bluetooth and discoverability. Peers are found through getBondedDevices
 * in scan and ACTION_FOUND in mReceiver, and are kept in devices only when their Bluetooth name
 * splits into three pipe-separated fields. startService launches a ServerThread and connectRoom a
 * ClientThread for a found address; both are given LinkDetectedHandler, while sendData and
 * disConnect work on the shared static socket.
 */
package com.cybenix.platform;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cybenix.activity.PlatformUtils;
import com.cybenix.platform.bluetooth.ClientThread;
import com.cybenix.platform.bluetooth.ReadThread;
import com.cybenix.platform.bluetooth.ServerThread;
import com.cybenix.util.Views;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BluetoothUtils {

	public static final String PROTOCOL_SCHEME_RFCOMM = "btspp";
	/**
	 * Devices keyed by MAC address, filled by scan and mReceiver and read by connectRoom; a
	 * rediscovered address overwrites its entry and nothing removes one.
	 */
	private static Map<String, BluetoothDevice> devices = new HashMap<>();
	public static String BlueToothAddress = "";
	public static boolean isOpen = false;
	/**
	 * Cleared by startService and set by stopService.
	 */
	public static boolean isFighting = false;
	public static BluetoothSocket socket = null;
	/**
	 * Taken once when the class loads; it is null on hardware without Bluetooth, which scan,
	 * stopScan, startService and the discovery-finished branch check for.
	 */
	public static BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	public static BluetoothServerSocket mserverSocket = null;
	public static ClientThread clientReadThread;
	public static ReadThread readThread;
	private static ServerThread startServerThread;


	public static native void onBluetoothOpen();
	/**
	 * Called with the device address, the first name field and the two parsed integers, in that
	 * order.
	 */
	public static native void onDiscoveredCallback(String id,String name,int group,int star);
	public static native void onReceiveDataCallback(byte[] socketData);

	/**
	 * Takes messages from the server and client threads. Code 1 carries received bytes;
	 * PEER_CONNECTED and PEER_DISCONNECTED carry a peer address. Any other code must carry a
	 * String, which is only logged.
	 */
	private static Handler LinkDetectedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 1 is a plain literal rather than a PlatformUtils constant; its payload is the
			// byte array read from the peer.
			if (msg.what == 1) {
				onReceiveData((byte[])msg.obj);
			} else if (msg.what == PlatformUtils.PEER_CONNECTED) {
				final String address = (String)msg.obj;
				((Cocos2dxActivity)Views.getContext()).runOnGLThread(new Runnable() {
					@Override
					public void run() {
						BluetoothUtils.onPeerConnected(address);
					}
				});
			} else if (msg.what == PlatformUtils.PEER_DISCONNECTED) {
				final String address = (String)msg.obj;
				((Cocos2dxActivity)Views.getContext()).runOnGLThread(new Runnable() {
					@Override
					public void run() {
						BluetoothUtils.onPeerdisConnected(address);
					}
				});
			} else {
				Log.d("Bluetooth", (String)msg.obj);
			}
		}
	};
	public static final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are skipped here because scan already reports them from
				// getBondedDevices.
				if(device.getBondState() != BluetoothDevice.BOND_BONDED) {
					// The catch covers a null name and non-numeric fields, so one bad device does
					// not stop the broadcast; for example "42|3|15" reports id "42", roleId 3 and
					// level 15, while "42|x|15" throws in parseInt and is dropped.
					try {
						// device name format: id|roleId|level
						String[] parts = device.getName().split("\\|");
						if(parts.length == 3) {
							String idStr = parts[0];
							int roleId = Integer.parseInt(parts[1]);
							int level = Integer.parseInt(parts[2]);
							devices.put(device.getAddress(), device);
							onDiscovered(device.getAddress(), idStr, roleId, level);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				if(mBtAdapter == null) {
					return;
				}
				// Restarting discovery as each round finishes keeps the search running without
				// further calls.
				mBtAdapter.startDiscovery();
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				System.out.println("蓝牙连接已断开");
			}
		}
	};

	private static void onReceiveData(final byte[] socketData) {
		((Cocos2dxActivity)Views.getContext()).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				BluetoothUtils.onReceiveDataCallback(socketData);
			}
		});
	}

	/**
	 * Must run before scan, startService or stopScan, which all post to this handler.
	 */
	public static void init(Handler handler) {
		mHandler = handler;
	}

	private static Handler mHandler;

	public static void scan(String s, String s1) {
		if(mBtAdapter == null) {
			return;
		}

		// Asks the host to start scanning; unbonded peers then arrive through mReceiver, while
		// bonded ones are reported right below.
		Message msg = new Message();
		msg.what = PlatformUtils.SCAN_BLUETOOTH;
		mHandler.sendMessage(msg);
		Set<BluetoothDevice> bondedDevices = mBtAdapter.getBondedDevices();
		if(bondedDevices.size() > 0) {
			for (BluetoothDevice device : bondedDevices) {
				try {
					String[] parts = device.getName().split("\\|");
					if(parts.length == 3) {
						String idStr = parts[0];
						int roleId = Integer.parseInt(parts[1]);
						int level = Integer.parseInt(parts[2]);
						devices.put(device.getAddress(), device);
						onDiscovered(device.getAddress(), idStr, roleId, level);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void onDiscovered(final String strKey,final String strName,final int roleId,final int level) {
		((Cocos2dxActivity)Views.getContext()).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				BluetoothUtils.onDiscoveredCallback(strKey,strName,roleId,level);
			}
		});
	}

	public static void startService(String s, String name) {
		isFighting = false;
		if(mBtAdapter == null) {
			Message noAdapterMsg = new Message();
			noAdapterMsg.what = PlatformUtils.BLUE_UNKNOW;
			mHandler.sendMessage(noAdapterMsg);
		} else {
			// The adapter name is what other devices see when they discover this one, so the
			// caller passes it in the id|roleId|level form that mReceiver parses.
			mBtAdapter.setName(name);
			// When Bluetooth is off the host is asked to enable it and discovery is not started
			// here.
			if(!mBtAdapter.isEnabled()) {
				Message enableMsg = new Message();
				enableMsg.what = PlatformUtils.ENABLE_BLUETOOTH;
				mHandler.sendMessage(enableMsg);
			} else {
				mBtAdapter.startDiscovery();
			}

			if(mBtAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
				Message discoverableMsg = new Message();
				discoverableMsg.what = PlatformUtils.CHANGE_DISCOVERY;
				mHandler.sendMessage(discoverableMsg);
			}

			startServerThread = new ServerThread(LinkDetectedHandler);
			startServerThread.start();
		}
	}

	/**
	 * Returns true as soon as the thread starts; the address should be one already passed to
	 * onDiscoveredCallback, or devices.get yields null.
	 */
	public static boolean connectRoom(String address) {
		clientReadThread = new ClientThread(devices.get(address), LinkDetectedHandler);
		clientReadThread.start();
		return true;
	}

	public static void stopScan() {
		if(mBtAdapter == null) {
			return;
		}

		Message msg = new Message();
		msg.what = PlatformUtils.STOP_SCAN_BLUETOOTH;
		mHandler.sendMessage(msg);
		mBtAdapter.cancelDiscovery();
	}

	public static void stopService() {
		if(startServerThread != null) {
			startServerThread.interrupt();
			startServerThread = null;
		}
		isFighting = true;
	}

	/**
	 * Returns false with no socket, an unconnected socket or a failed write, and true once every
	 * byte is written and flushed.
	 */
	public static boolean sendData(byte[] data) {
		if(socket == null) {
			return false;
		}
		if(!socket.isConnected()) {
			return false;

		}
		try {
			OutputStream os = socket.getOutputStream();
			os.write(data);
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Interrupts both reader threads before closing the streams and socket; a single catch covers
	 * every close, so an IOException skips the steps after it.
	 */
	public static void disConnect() {
		try {
			if (clientReadThread != null){
				clientReadThread.interrupt();
				clientReadThread = null;
			}
			if (readThread != null){
				readThread.interrupt();
				readThread = null;
			}

			if (socket != null){
				if (socket.getInputStream() != null){
					socket.getInputStream().close();
				}
				if (socket.getOutputStream() != null){
					socket.getOutputStream().close();
				}
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static native void onPeerConnected(String strRoomId);
	public static native void onPeerdisConnected(String strRoomId);

	public enum ServerOrCilent {
		NONE,
		SERVICE,
		CILENT
	}

}
