/*
 * Describes the float menu's entries as fixed constants, and each constant's ordinal is also its
 * child index in the menu layout, which the tests read back with getChildAt(ordinal()). Only
 * visibility can change after the class loads, and that state is shared by the whole process, so
 * the tests reset FansPage and SpreadPage before each run.
 */
package com.beldelin.platform.fbsdk.android.widget;

import android.view.View;

import com.beldelin.platform.fbsdk.android.R;

/**
 * The float menu's items, in menu order: whether each is shown, its icon's drawable name and its
 * title. FansPage starts hidden; FloatView.showFansPage swaps it with SpreadPage.
 */
public enum FloatMenuItemEnum {
	MessageCenter(View.VISIBLE, "beldelin_fb_float_message_center", R.string.beldelin_fb_float_message_center),
	UserCenter(View.VISIBLE, "beldelin_fb_float_user_center", R.string.beldelin_fb_float_user_center),
	Share(View.VISIBLE, "beldelin_fb_float_share", R.string.beldelin_fb_float_share),
	FriendRequest(View.VISIBLE, "beldelin_fb_float_friend_request", R.string.beldelin_fb_float_friend_request),
	FriendCircle(View.VISIBLE, "beldelin_fb_float_friend_circle", R.string.beldelin_fb_float_friend_circle),
	SpreadPage(View.VISIBLE, "beldelin_fb_float_spread_page", R.string.beldelin_fb_float_spread_page),
	FansPage(View.GONE, "beldelin_fb_float_fans_page", R.string.beldelin_fb_float_fans_page),
	HideButton(View.VISIBLE, "beldelin_fb_float_hide_button", R.string.beldelin_fb_float_hide_button);

	/**
	 * Not final, unlike the other two fields: it is the only state that changes, and since each
	 * constant is a single instance, a change is seen everywhere.
	 */
	private int visibility;
	/**
	 * Holds a resource name as a string, not a numeric id.
	 */
	private final String icnImageViewId;
	/**
	 * A string resource id, not the text itself.
	 */
	private final int title;

	FloatMenuItemEnum(int visibility, String icnImageViewId, int title) {
		this.visibility = visibility;
		this.icnImageViewId = icnImageViewId;
		this.title = title;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public String getIcnImageViewId() {
		return icnImageViewId;
	}

	public int getTitle() {
		return title;
	}
}
