/*
 * Connects the native game to Android. onCreate records the package name and density in static
 * fields and hands one main-looper Handler to PlatformUtils and BluetoothUtils, which post
 * requests to it by message code, with arguments in the message's Bundle. The handler turns each
 * code into an Android or Beldelin call and reports outcomes through PlatformManager callbacks.
 * The static getters read through Views.getContext(), so that context must be set before they are
 * called. Downloads run on a DownloadThread whose cancelled and background flags the handler sets
 * from the main thread.
 */
package com.cybenix.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.fbsdk.android.widget.FloatView;
import com.beldelin.platform.fbsdk.libs.global_data_cache.GlobalDataCacheForMemory;
import com.cybenix.platform.BluetoothUtils;
import com.cybenix.platform.PlatformManager;
import com.cybenix.util.Views;
import com.evtator.ggplay.sgzrtw.PlatformNative;
import com.evtator.ggplay.sgzrtw.R;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The game's activity: keeps the device figures that PlatformUtils reads and does the requests
 * that PlatformUtils and BluetoothUtils post to its handler.
 */
public class ActivityBase extends Cocos2dxActivity {

	/**
	 * Empty until onCreate runs; getAppVersion uses it as the package to look up.
	 */
	public static String FILENAME = "";
	/**
	 * Screen density from onCreate; stays 1 until then.
	 */
	public static float DENSITY = 1;
	/**
	 * Filled when the GETPASTEBOARD message is handled; the handler runs later on the main thread,
	 * so a read made right after posting may still see the old text.
	 */
	public static String pasteboard = "";

	/**
	 * Request code that onActivityResult matches to recognise the return from the Bluetooth-enable
	 * prompt.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Notification channel id; creating a channel again with the same id on later notifications is
	 * allowed by Android.
	 */
	private static final String CHANNEL_ID = "game";

	/**
	 * Only the latest download is kept, so a cancel or background message reaches only the thread
	 * started most recently.
	 */
	private DownloadThread download;
	/**
	 * Tracks whether BluetoothUtils.mReceiver is registered, so that register and unregister each
	 * happen once per scan.
	 */
	private boolean scanning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FILENAME = getPackageName();
		DENSITY = getResources().getDisplayMetrics().density;
		// The handler field already exists here, because field initializers run before onCreate.
		PlatformUtils.init(handler);
		BluetoothUtils.init(handler);
	}

	public static String getDataPath() {
		return Views.getContext().getFilesDir().getAbsolutePath();
	}

	/**
	 * -1 without a network, 1 on Wi-Fi, 2 on any other network.
	 */
	public static int getAPNType() {
		ConnectivityManager manager = (ConnectivityManager) Views.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null info means there is no default network; the isConnected check also turns a
		// network that is still connecting into -1.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static String getAppVersion() {
		try {
			// Any lookup failure, such as an unknown package, yields an empty string instead of an
			// exception.
			return Views.getContext().getPackageManager().getPackageInfo(FILENAME, 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSDCardPath() {
		// The app's own folder on external storage, not the root of the card.
		return Views.getContext().getExternalFilesDir(null).getAbsolutePath();
	}

	public static String getSDCardZipPath() {
		File zipDir = new File(getSDCardPath(), "zip");
		// mkdirs returns false when the folder already exists; the result is ignored, so repeated
		// calls return the same path.
		zipDir.mkdirs();
		return zipDir.getAbsolutePath();
	}

	/**
	 * Free space of the internal storage, in MB.
	 */
	public static float getRomSpace() {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		// Float division keeps the fraction. Example: 2147483648 free bytes / 1024 / 1024 = 2048.0
		// MB.
		return statFs.getAvailableBytes() / 1024f / 1024f;
	}

	public static String getTelecomOper() {
		TelephonyManager manager = (TelephonyManager) Views.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String name = manager.getSimOperatorName();
		// Turns a null operator name into "", so callers always get a string.
		return name == null ? "" : name;
	}

	/**
	 * Bound to the main looper, so every case runs on the UI thread whatever thread posted the
	 * message; each case reads its arguments from the message's Bundle by key.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case PlatformUtils.OPEN_URL:
			case PlatformUtils.UPDATEBYOTHER:
				// Both codes open the url string in whichever app handles ACTION_VIEW.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("url"))));
				break;
			case PlatformUtils.UPDATE:
				showUpdate(data.getBoolean("force"));
				break;
			case PlatformUtils.SETPASTEBOARD:
				// Replaces the clipboard's primary clip with plain text under the label "text".
				clipboard().setPrimaryClip(ClipData.newPlainText("text", data.getString("strCont")));
				break;
			case PlatformUtils.GETPASTEBOARD:
				ClipData clip = clipboard().getPrimaryClip();
				// Leaves pasteboard unchanged when the clipboard is empty; coerceToText turns a
				// non-text item, such as a URI or an intent, into text.
				if (clip != null && clip.getItemCount() > 0) {
					pasteboard = clip.getItemAt(0).coerceToText(ActivityBase.this).toString();
				}
				break;
			case PlatformUtils.UNIPAY:
				// Any error code other than Beldelin.OK, not only a cancel by the user, is
				// reported as rechargeCancel.
				Beldelin.purchase(ActivityBase.this, data.getString("orderNO"), data.getString("zoneId"),
						data.getInt("saveValue"), new Beldelin.DialogListener() {
					@Override
					public void onComplete(int error_code, String errorMessage) {
						if (error_code == Beldelin.OK) {
							PlatformManager.rechargeSuccess();
						} else {
							PlatformManager.rechargeCancel();
						}
					}
				});
				break;
			case PlatformUtils.SENDMESSAGE:
				share(data.getString("txt"));
				break;
			case PlatformUtils.ONQQ:
			// All four codes go to the system share chooser with the content string; none of them
			// targets a particular app.
			case PlatformUtils.ONQQZONE:
			case PlatformUtils.ONWECHAT:
			case PlatformUtils.ONFRIENDCIRCLE:
				share(data.getString("content"));
				break;
			case PlatformUtils.EXITGAME:
				// The game exits only on OK; Cancel just closes the dialog.
				new AlertDialog.Builder(ActivityBase.this).setMessage(R.string.exit_message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PlatformManager.exitGame();
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
				break;
			case PlatformUtils.LOCALNOTIFICATION:
				notifyPlayer(data.getString("messages"));
				break;
			case PlatformUtils.INSTALLAPP:
				// INSTALLAPP and INSTALLAPK both install from a file path, read under different
				// keys.
				install(data.getString("fileName"));
				break;
			case PlatformUtils.INSTALLAPK:
				install(data.getString("apkName"));
				break;
			case PlatformUtils.OPENSERVICE:
				Beldelin.openCustomerService(ActivityBase.this, data.getString("userId"), data.getString("userKey"),
						data.getString("sessionId"), data.getString("sessionType"), data.getString("pf"), data.getString("pfKey"));
				break;
			case PlatformUtils.ASYNCDOWNLOAD:
				download = new DownloadThread(data.getString("url"), data.getString("fileName"));
				download.start();
				break;
			case PlatformUtils.CANCELDOWNLOAD:
				if (download != null) {
					// Sets the flag that the download loop checks before each read; the thread
					// then reports failure -1.
					download.cancelled = true;
				}
				break;
			case PlatformUtils.BACKGOUNDDOWNLOAD:
				if (download != null) {
					// Stops the progress reports only, while the download itself goes on.
					download.background = true;
				}
				break;
			case PlatformUtils.LOGIN:
				login(data.getInt("platform"));
				break;
			case PlatformUtils.GETKLPASSWORD:
				Beldelin.getKLPassword(new Beldelin.DialogListener() {
					@Override
					public void onComplete(int error_code, String errorMessage) {
						if (error_code == Beldelin.OK) {
							PlatformManager.getKLPasswordSuccess(errorMessage);
						} else {
							PlatformManager.getKLPasswordFail();
						}
					}
				});
				break;
			case PlatformUtils.SETKLPASSWORD:
				Beldelin.setKLPassword(data.getString("password"), new Beldelin.DialogListener() {
					@Override
					public void onComplete(int error_code, String errorMessage) {
						if (error_code == Beldelin.OK) {
							PlatformManager.setKLPasswordSuccess(errorMessage);
						} else {
							PlatformManager.setKLPasswordFail();
						}
					}
				});
				break;
			case PlatformUtils.FBSHOW:
				// The application is stored before the float view is shown, since the fbsdk reads
				// resources and density through GlobalDataCacheForMemory.
				GlobalDataCacheForMemory.getInstance.setApplication(getApplication());
				FloatView.show(ActivityBase.this);
				break;
			case PlatformUtils.APPFLYERTRACKEVENT:
				Beldelin.trackEvent(data.getString("eventName"));
				break;
			case PlatformUtils.PAYTYTRACKEVENT:
				Beldelin.partyTrackEvent(data.getString("eventName"));
				break;
			case PlatformUtils.SENDACHIEVEMENTS:
				Beldelin.sendAchievements(data.getInt("id"));
				break;
			case PlatformUtils.SHOWACHIEVEMENTS:
				Beldelin.showAchievements(ActivityBase.this);
				break;
			case PlatformUtils.INITSERVERID:
				Beldelin.initServerId(data.getString("serverId"));
				break;
			case PlatformUtils.ENABLE_BLUETOOTH:
				startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
				break;
			case PlatformUtils.SCAN_BLUETOOTH:
				// Registers for found-device and discovery-finished broadcasts only once; a second
				// scan message while scanning does nothing.
				if (!scanning) {
					IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
					filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
					registerReceiver(BluetoothUtils.mReceiver, filter);
					scanning = true;
				}
				break;
			case PlatformUtils.STOP_SCAN_BLUETOOTH:
				if (scanning) {
					unregisterReceiver(BluetoothUtils.mReceiver);
					scanning = false;
				}
				break;
			case PlatformUtils.CHANGE_DISCOVERY:
				// Asks the user to make the device discoverable for 300 seconds.
				startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
						.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300));
				break;
			case PlatformUtils.BLUE_UNKNOW:
				Toast.makeText(ActivityBase.this, R.string.no_bluetooth, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an accepted enable prompt goes on; a refusal does nothing more.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
			// onBluetoothOpen runs on the GL thread, while discovery starts right away from the
			// main thread.
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					BluetoothUtils.onBluetoothOpen();
				}
			});
			BluetoothUtils.mBtAdapter.startDiscovery();
		}
	}

	private void login(int type) {
		// On success, PlatformNative's user fields are set before loginSuccess, so the game finds
		// them already filled; on failure they keep their old values.
		Beldelin.login(this, type, new Beldelin.DialogListener() {
			@Override
			public void onComplete(int error_code, String errorMessage) {
				if (error_code != Beldelin.OK) {
					PlatformManager.loginFail();
					return;
				}
				PlatformNative.userId = Beldelin.getUserId();
				PlatformNative.userName = Beldelin.getUserName();
				PlatformNative.tokenKey = Beldelin.getKLSSO();
				PlatformNative.userKey = Beldelin.getKLPERSON();
				PlatformNative.isLogin = true;
				PlatformManager.loginSuccess();
			}
		});
	}

	/**
	 * A forced update can't be cancelled and has no "later".
	 */
	private void showUpdate(boolean force) {
		// setCancelable(!force) means a forced dialog ignores Back and outside touches, so the
		// player must choose Update now.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.update_message)
				.setCancelable(!force)
				.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PlatformManager.updateApk();
					}
				});
		if (!force) {
			builder.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PlatformManager.updateGame();
				}
			});
		}
		builder.show();
	}

	private ClipboardManager clipboard() {
		return (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	}

	private void share(String text) {
		// The chooser offers every app that takes plain text; a null title leaves the system's
		// default title.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(send, null));
	}

	private void install(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void notifyPlayer(String text) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android 8 a notification needs a channel, so one is created and its id is given to
		// the builder; older versions use the builder without a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// SINGLE_TOP makes a tap on the notification reuse the activity when it is already on top,
		// instead of stacking a second one.
		Intent open = new Intent(this, getClass()).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(getString(R.string.app_name))
				.setContentText(text).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
		// The id is the text's hash, so the same text replaces its earlier notification while
		// different texts stack up. Example: two calls with "Energy full" show one notification.
		manager.notify(text.hashCode(), builder.build());
	}

	/**
	 * Downloads url to fileName. The game hears sendProgress as it goes (until it is sent to the
	 * background), then sendSuccess with the HTTP code, or sendFailure with the HTTP code, or -1
	 * when the connection failed or the download was cancelled.
	 */
	private static class DownloadThread extends Thread {
		private final String url;
		private final String fileName;
		/**
		 * volatile because the main thread writes these flags while run reads them on the download
		 * thread; without it the loop might never see the change.
		 */
		volatile boolean cancelled = false;
		volatile boolean background = false;

		DownloadThread(String url, String fileName) {
			this.url = url;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			// Stays -1 when opening the connection or reading the response fails, and the catch
			// block reports that value.
			int code = -1;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					PlatformManager.sendFailure(code);
					return;
				}
				// Can be -1 when the server sends no length; it is passed to sendProgress
				// unchanged.
				int total = connection.getContentLength();
				// try-with-resources closes both streams even when a read or write throws;
				// FileOutputStream overwrites any existing file.
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(fileName)) {
					byte[] buffer = new byte[8192];
					int done = 0;
					int len;
					// cancelled is checked before each read, so a cancel stops the loop after the
					// chunk that is in progress.
					while (!cancelled && (len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						if (!background) {
							// Example: a 20000-byte body gives 8192/20000, 16384/20000 and
							// 20000/20000 when each read fills the buffer.
							PlatformManager.sendProgress(done, total);
						}
					}
				}
				// A cancel that arrives after the last read is still reported as failure -1.
				if (cancelled) {
					PlatformManager.sendFailure(-1);
				} else {
					PlatformManager.sendSuccess(code);
				}
			} catch (Exception e) {
				// Covers bad URLs, connection errors and write errors alike; the HTTP code is not
				// passed on, and -1 is sent instead.
				e.printStackTrace();
				PlatformManager.sendFailure(-1);
			}
		}
	}
}
