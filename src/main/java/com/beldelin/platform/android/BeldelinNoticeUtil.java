/*
 * Posts push messages as status-bar notifications and sends push-related data to the backend.
 * showNotification with a url picks the target intent, copies selected extras, and then either
 * posts at once through showNewNotification or passes an attachment path to PushPictureTask on a
 * new thread. The two synchronized show methods share one static counter that serves as both
 * notification id and PendingIntent request code, and each cancels older ids to keep a bounded set
 * on screen. The other helpers read the Firebase token by reflection, check the post-notification
 * app op, open the app settings screen, parse push payloads, and start background threads for
 * tracking, reporting and init.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BeldelinNoticeUtil {

	/**
	 * Only the two show methods write this, and they are static synchronized on this class, so
	 * they never step on each other's increments; it is never reset and grows for the life of the
	 * process.
	 */
	private static int notificationId = 0;
	private static boolean pushEnabled = false;
	/**
	 * Replaced by setOnMessageRecived; being static, the last callback set is shared by every
	 * caller.
	 */
	public static PushCallback callback;
	/**
	 * When non-null, showNewNotification attaches it as the large icon; being static, it stays on
	 * every later notification until it is changed.
	 */
	static Bitmap largeIcon;

	/**
	 * Registered through setOnMessageRecived and held in the shared callback field.
	 */
	public interface PushCallback {
		public void onMessageRecived(String title, String content,
				String picurl);
	}

	/**
	 * Handed to GetNoticeThread by getNotice, which reports back through onComplete.
	 */
	public interface GetNoticeListener {
		public void onComplete(int code, String msg, String notice);
	}

	/**
	 * Returns without posting when content is empty or context is null; an empty url opens the
	 * app's launcher intent, otherwise ACTION_VIEW on the parsed url.
	 */
	public static void showNotification(Context context, String content,
			String url, String title, Bundle ext) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		if (context == null) {
			return;
		}
		Intent intent;
		if (TextUtils.isEmpty(url)) {
			intent = BeldelinUtil.getLauncherIntent(context);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		// CLEAR_TOP makes the target come forward with the activities above it closed, instead of
		// stacking a new copy on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		System.out.println("push_dfp_show:" + ext);
		
		// Only the ext, batchId and appEvent keys are carried into the intent; other keys in the
		// bundle are ignored.
		if (ext != null && ext.containsKey("ext")) {
			intent.putExtra("ext", ext.getString("ext"));
		}
		if (ext != null && ext.containsKey("batchId")) {
			intent.putExtra("batchId", ext.getString("batchId"));
		}
		if (ext != null && ext.containsKey("appEvent")) {
			intent.putExtra("appEvent", ext.getString("appEvent"));
		}

		
		
		// A null bundle, a missing key and an empty value all take the direct path on the caller's
		// thread.
		if (ext == null || !ext.containsKey("attachPath")
				|| TextUtils.isEmpty(ext.getString("attachPath"))) {
			showNewNotification(context, content, intent, title);
			return;
		}
		final String url1 = ext.getString("attachPath");
		System.out.println("dfp_pic_url:" + url1);
		// the attached picture is loaded off the calling thread before showing
		Thread thread = new Thread(new PushPictureTask(url1, context, content,
				intent, title));
		thread.start();

	}

	/**
	 * Builds through buildNotification rather than the compat builder, and posts on the shared
	 * push channel.
	 */
	public static synchronized void showNotification(Context context, String content,
			Intent intent, String title) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		if (context == null) {
			return;
		}
		// The request code is the notification's id, so each notification keeps its own
		// PendingIntent and extras, even for intents that differ only in their extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager manager = ((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification notification = buildNotification(context, content, title,
				pendingIntent);
		if (notification != null) {
			try {
				// The post-increment runs before notify, so the id is used up even if notify
				// throws.
				manager.notify(notificationId++, notification);
			} catch (Exception e) {
				BeldelinUtil.logd("BeldelinNoticeUtil", e.getMessage());
			}
		}
		// Keeps the four newest: after posting ids 0 to 4 the counter is 5, so id 0 is cancelled.
		// Ids are shared with showNewNotification, so the cancelled id may belong to either
		// method.
		if (notificationId >= 5) {
			manager.cancel(notificationId - 5);
		}

	}

	/**
	 * The icon is the app icon unless the notifyIcon config value parses as an int; content over
	 * 120 characters uses an expandable big-text style, shorter content a plain title and text.
	 */
	public static synchronized void showNewNotification(Context context, String content,
			Intent intent, String title) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		if (context == null) {
			return;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		int notifyIcon = BeldelinUtil.getApplicationIcon(context);
		// The value must be a decimal resource id; on a NumberFormatException the failure is
		// logged and the app icon stays.
		if (!TextUtils.isEmpty(BeldelinConf.getParam("notifyIcon"))) {
			try {
				notifyIcon = Integer.valueOf(BeldelinConf.getParam("notifyIcon"));
			} catch (Exception e) {
				BeldelinUtil.logd("BeldelinNoticeUtil", e.getMessage());
			}
		}
		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		style.setBigContentTitle(title);
		style.bigText(content);

		// Same channel id as buildNotification, so both methods post to one channel.
		String channelId = "klpush." + context.getPackageName();
		String channelName = "beldelin push";
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context, channelId).setSmallIcon(notifyIcon)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setTicker(title).setDefaults(NotificationCompat.DEFAULT_ALL)
						.setContentIntent(pendingIntent);

		if (largeIcon != null) {
			BeldelinUtil.logd("dfp", "bigIcon is not null");
			builder.setLargeIcon(largeIcon);

		} else {
			BeldelinUtil.logd("dfp", "pic is null");
		}

		// A 121-character message gets the big-text style; a 120-character one gets the plain
		// title and text.
		if (content.length() > 120) {
			builder.setStyle(style);
		} else {
			builder.setContentTitle(title);
			builder.setContentText(content);
		}

		NotificationManager manager = ((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE));
		// The channel is created again on each post from API 26; recreating an existing channel
		// leaves its user-chosen importance as it is.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel notificationChannel = new NotificationChannel(
					channelId, channelName, importance);
			manager.createNotificationChannel(notificationChannel);

		}
		Notification notification = builder.build();
		manager.notify(notificationId++, notification);
		// Window of 100: after posting id 99 the counter is 100 and id 0 is cancelled, so the 99
		// newest stay.
		if (notificationId >= 100) {
			manager.cancel(notificationId - 100);
		}
	}

	/**
	 * An empty title falls back to the app name; the icon is chosen as in showNewNotification.
	 */
	private static Notification buildNotification(Context context,
			String content, String title, PendingIntent pendingIntent) {
		if (TextUtils.isEmpty(title)) {
			title = BeldelinUtil.getApplicationName(context);
		}
		int notifyIcon = BeldelinUtil.getApplicationIcon(context);
		if (!TextUtils.isEmpty(BeldelinConf.getParam("notifyIcon"))) {
			try {
				notifyIcon = Integer.valueOf(BeldelinConf.getParam("notifyIcon"));
			} catch (Exception e) {
				BeldelinUtil.logd("BeldelinNoticeUtil", e.getMessage());
			}
		}

		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Notification.Builder builder = new Notification.Builder(context)
					.setContentText(content).setContentTitle(title)
					.setContentIntent(pendingIntent).setSmallIcon(notifyIcon);
			// From Android 8.0 a notification without a channel is dropped: it takes the push
			// channel of showNewNotification.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String channelId = "klpush." + context.getPackageName();
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
						.createNotificationChannel(new NotificationChannel(channelId, "beldelin push", NotificationManager.IMPORTANCE_DEFAULT));
				builder.setChannelId(channelId);
			}
			// getNotification is the builder's older name for build().
			notification = builder.getNotification();
		} else {
			// Before Honeycomb the content is set by reflection; if that fails the failure is
			// logged and the notification carries only its icon and flags.
			notification = new Notification();
			try {
				Method m = Notification.class.getDeclaredMethod(
						"setLatestEventInfo", new Class[] { Context.class,
								CharSequence.class, CharSequence.class,
								PendingIntent.class });
				m.setAccessible(true);
				m.invoke(notification, new Object[] { context, title, content,
						pendingIntent });
			} catch (Exception e) {
				BeldelinUtil.logd("BeldelinNoticeUtil", e.getMessage());
			}
			notification.icon = notifyIcon;
		}
		if (notification != null) {
			// Flags are OR'd so those already set by the builder are kept, while defaults is
			// overwritten with DEFAULT_ALL for sound, vibration and lights.
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_ALL;
			notification.when = System.currentTimeMillis();
		}
		return notification;
	}

	/**
	 * On success the token is also written to the BeldelinUser preferences under devicetoken with
	 * apply, which writes in the background; any failure, such as the class being absent, is
	 * logged and null is returned.
	 */
	public static String refreshToken(Context context) {
		String deviceToken = null;
		try {
			Class c = Class.forName("com.google.firebase.iid.FirebaseInstanceId");
			Method getInstance = c.getDeclaredMethod("getInstance");
			Method getToken = c.getDeclaredMethod("getToken");
			getToken.setAccessible(true);
			// getInstance is static, so the receiver passed to invoke is ignored.
			deviceToken = (String) getToken.invoke(getInstance.invoke(c));
			context.getSharedPreferences("BeldelinUser", Context.MODE_PRIVATE)
					.edit().putString("devicetoken", deviceToken).apply();
		} catch (Exception e) {
			BeldelinUtil.logd("BeldelinNoticeUtil", "refreshToken:" + e.getMessage());
		}
		return deviceToken;
	}

	/**
	 * Below KitKat it returns true without checking; otherwise it reads the OP_POST_NOTIFICATION
	 * constant and calls checkOpNoThrow by reflection, returning true only for MODE_ALLOWED and
	 * false on any reflection failure.
	 */
	public static boolean isNotificationEnabled(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return true;
		}
		AppOpsManager mAppOps = (AppOpsManager) context
				.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;
		Class appOpsClass = null;
		int value = -1;
		try {
			appOpsClass = Class.forName(AppOpsManager.class.getName());
			Method checkOpNoThrowMethod = appOpsClass.getMethod(
					"checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
			Field opPostNotificationValue = appOpsClass
					.getDeclaredField("OP_POST_NOTIFICATION");

			// The field is static, so the object passed to get is ignored.
			value = (Integer) opPostNotificationValue.get(Integer.class);

			return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid,
					pkg) == AppOpsManager.MODE_ALLOWED);
		} catch (Exception e) {
			BeldelinUtil.logd("BeldelinNoticeUtil", e.getMessage());
		}
		return false;
	}

	/**
	 * NEW_TASK is added, so the settings screen opens as its own task.
	 */
	public static void goToAppSetting(Activity activity) {
		Intent intent = new Intent();

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
			intent.setData(uri);
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName",
					activity.getPackageName());
		}
		activity.startActivity(intent);
	}

	/**
	 * Does nothing when taskId is empty or the BeldelinUser preferences hold no track_url or pid;
	 * a missing uid is sent as an empty string.
	 */
	public static void track(final Context context, String type, String taskId) {
		if (TextUtils.isEmpty(taskId)) {
			return;
		}
		SharedPreferences appPrefs = context.getSharedPreferences(
				"BeldelinUser", Context.MODE_PRIVATE);
		String tackUrl = appPrefs.getString("track_url", "");
		if (TextUtils.isEmpty(tackUrl)) {
			return;
		}
		String productId = appPrefs.getString("pid", "");
		if (TextUtils.isEmpty(productId)) {
			return;
		}
		String uid = appPrefs.getString("uid", "");

		final Bundle params = new Bundle();
		params.putString("type", type);
		params.putString("productId", productId);
		params.putString("packageName", context.getPackageName());
		params.putString("taskId", taskId);
		params.putString("udid", Beldelin.getOpenUDID(context));
		params.putString("uid", uid);
		// A release of "9" gives "android9".
		params.putString("osVersion", "android" + Build.VERSION.RELEASE);
		params.putString("sdkVersion", "6.112.2115");
		params.putString("appVersion",
				BeldelinUtil.getApplicationVersion(context));
		Thread thread = new TrackThread(tackUrl, params);
		thread.start();
	}

	public static void getNotice(final Context context,
			GetNoticeListener getNoticeListener) {
		Thread thread = new GetNoticeThread(getNoticeListener);
		thread.start();
	}

	/**
	 * The request runs on the calling thread; only IOException is caught and logged, and any other
	 * exception reaches the caller.
	 */
	public static void reportMsg(Context context, Bundle params) {
		System.out.println("push_report_dfp:start");
		try {
			String url = BeldelinConf.getConf().getPushReportUrl()
					.append("&deviceType=1");
			String resp = BeldelinUtil.openUrl(url, "GET", params, "");
			BeldelinUtil.logd("push_dfp", "resp:" + resp);
			System.out.println("push_report_dfp:resp:" + resp);
		} catch (IOException e) {
			BeldelinUtil.logd("BeldelinNoticeUtil",
					"request track error:" + e.getMessage());
			System.out.println("push_report_dfp:error:" + e.getMessage());
		}
		System.out.println("push_report_dfp:end");
	}

	/**
	 * Starts its own thread and returns at once, as do reportMsgClosed and initPush.
	 */
	public static void reportMsgOpened(final Context context, String url) {
		new ReportOpenedThread(context, url).start();

	}

	public static void reportMsgClosed(final Context context, String url) {
		new ReportClosedThread(context, url).start();
	}

	public static void initPush(final Context context) {
		new InitPushThread(context).start();

	}

	/**
	 * data must have at least two characters, since its first and last are dropped. "{batch_id=7,
	 * t=3}" becomes "batch_id=7, t=3", then pieces "batch_id=7" and " t=3"; keys are trimmed,
	 * values are not, and a piece such as "a=b=c" that does not split into exactly two parts is
	 * skipped.
	 */
	public static Bundle getPushData(Context context, String data, String status) {
		data = data.substring(1, data.length() - 1);
		Bundle bundle1 = new Bundle();
		String[] args = data.split(",");
		for (int i = 0; i < args.length; i++) {
			if (args[i].split("=").length != 2) {
				continue;
			}
			String key = args[i].split("=")[0].trim();
			String valueString = args[i].split("=")[1];
			bundle1.putString(key, valueString);
		}
		Bundle bundle = new Bundle();
		bundle.putString("batchId", bundle1.getString("batch_id"));
		bundle.putString("sign", bundle1.getString("sign"));
		bundle.putString("appEvent", bundle1.getString("app_event"));
		bundle.putString("isTest", bundle1.getString("is_test"));
		bundle.putString("ext", bundle1.getString("ext"));
		// Appending "" turns a missing t into the string "null".
		bundle.putString("t", bundle1.getString("t") + "");
		bundle.putString("deviceId", BeldelinUtil.getLocalAndroidId(context));
		bundle.putString("package", context.getPackageName());
		bundle.putString("status", status);
		bundle.putString("pid", Beldelin.getProductId());
		System.out.println("push_report_dfp:push_data:" + bundle);
		return bundle;
	}

	/**
	 * Replaces the shared callback; passing null clears it.
	 */
	public static void setOnMessageRecived(PushCallback callback) {
		BeldelinNoticeUtil.callback = callback;
	}

}
