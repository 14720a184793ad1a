package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the publisher SDK: its sign-in and billing services are not rebuilt. Only guest
 * sign-in works here (a device account made on first use); every other sign-in type is refused.
 * Payments answer unpaid unless a test's own call sets it paid. What the game hands on to the SDK
 * (customer service, tracking, achievements, server id) is kept in calls.
 */
public class Beldelin {

	public interface DialogListener {
		void onComplete(int error_code, String errorMessage);
	}

	public static final int OK = 0;
	public static final int ERROR_REFUSED = -1;
	public static final int ERROR_NOT_LOGGED_IN = -2;
	public static final int ERROR_NO_PASSWORD = -3;
	public static final int ERROR_CANCELED = -7;

	private static final int GUEST = 5;

	/** What was handed on to the SDK, oldest first. */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	private static String guestId;
	private static String userId = "";
	private static String klsso = "";
	private static boolean paid = false;
	private static final Map<String, String> passwords = new HashMap<String, String>();

	public static void login(Activity activity, int type, DialogListener listener) {
		if (type != GUEST) {
			listener.onComplete(ERROR_REFUSED, "login type " + type + " is not available");
			return;
		}
		if (guestId == null) {
			guestId = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 1000000000L));
		}
		userId = guestId;
		klsso = UUID.randomUUID().toString();
		listener.onComplete(OK, "");
	}

	public static void logout(Context context) {
		userId = "";
		klsso = "";
	}

	public static String getUserId() {
		return userId;
	}

	public static String getUserName() {
		return userId.length() == 0 ? "" : "guest_" + userId;
	}

	public static String getKLSSO() {
		return klsso;
	}

	public static String getKLPERSON() {
		return userId.length() == 0 ? "" : "person_" + userId;
	}

	/** For tests only: whether the next payments go through. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void purchase(Activity activity, String orderNo, String zoneId, int amount, DialogListener listener) {
		calls.add("purchase " + orderNo + " " + zoneId + " " + amount);
		if (paid) {
			listener.onComplete(OK, orderNo);
		} else {
			listener.onComplete(ERROR_CANCELED, "purchase:user canceled");
		}
	}

	public static void getKLPassword(DialogListener listener) {
		if (userId.length() == 0) {
			listener.onComplete(ERROR_NOT_LOGGED_IN, "not logged in");
		} else if (!passwords.containsKey(userId)) {
			listener.onComplete(ERROR_NO_PASSWORD, "no password set");
		} else {
			listener.onComplete(OK, passwords.get(userId));
		}
	}

	public static void setKLPassword(String password, DialogListener listener) {
		if (userId.length() == 0) {
			listener.onComplete(ERROR_NOT_LOGGED_IN, "not logged in");
		} else {
			passwords.put(userId, password);
			listener.onComplete(OK, userId);
		}
	}

	public static void openCustomerService(Activity activity, String userId, String userKey, String sessionId,
			String sessionType, String pf, String pfKey) {
		calls.add("customerService " + userId + " " + userKey + " " + sessionId + " " + sessionType + " " + pf + " " + pfKey);
	}

	public static void trackEvent(String eventName) {
		calls.add("trackEvent " + eventName);
	}

	public static void partyTrackEvent(String eventName) {
		calls.add("partyTrackEvent " + eventName);
	}

	public static void sendAchievements(int achievementId) {
		calls.add("sendAchievements " + achievementId);
	}

	public static void showAchievements(Activity activity) {
		calls.add("showAchievements");
	}

	public static void initServerId(String serverId) {
		calls.add("initServerId " + serverId);
	}
}
