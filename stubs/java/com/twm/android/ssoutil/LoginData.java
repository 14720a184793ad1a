package com.twm.android.ssoutil;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the SSO SDK's login data: the signed-in user's uid, subscriber id and extra
 * values (the SSO token among them), as the SSO sign-in would hand them over.
 */
public class LoginData {

	private final String uid;
	private final String subscrId;
	private final Map<String, String> extraInfo = new HashMap<String, String>();

	public LoginData(String uid, String subscrId) {
		this.uid = uid;
		this.subscrId = subscrId;
	}

	public void putExtraInfo(String key, String value) {
		extraInfo.put(key, value);
	}

	public String getExtraInfo(String key) {
		return extraInfo.get(key);
	}

	public String getSubscrId() {
		return subscrId;
	}

	public String getUid() {
		return uid;
	}
}
