/*
 * Robolectric tests of the float tool bar that PlatformManager.showToolBar shows. Each test finds
 * the floating view among the window manager's views, drives it with synthetic touch events, and
 * checks the menu's visibility, the window's width and the button backgrounds. Setup resets the
 * enum's shared visibilities and the click listener, since both outlive a test, and teardown hides
 * the view so that the next setup finds exactly one.
 */
package com.beldelin.platform.fbsdk.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.beldelin.platform.fbsdk.android.R;
import com.cybenix.platform.PlatformManager;
import com.evtator.ggplay.sgzrtw.GameTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

/**
 * xhdpi fixes the density at 2, so the width formulas below give exact pixel counts.
 */
@Config(qualifiers = "xhdpi")
public class FloatViewTest extends GameTest {

	private View floatView;
	private ViewGroup menu;
	private float density;

	/** The float views in the window, without the activity's own. */
	private static List<View> windowViews() {
		WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().stream()
				.filter(view -> view.findViewById(R.id.beldelin_fb_float_menu_layout) != null).collect(Collectors.toList());
	}

	@Before
	public void showToolBar() {
		FloatMenuItemEnum.FansPage.setVisibility(View.GONE);
		FloatMenuItemEnum.SpreadPage.setVisibility(View.VISIBLE);
		FloatView.setOnFlaotMenuItemClickListener(null);
		PlatformManager.showToolBar("1", "2");
		idle();
		assertEquals(1, windowViews().size());
		floatView = windowViews().get(0);
		menu = floatView.findViewById(R.id.beldelin_fb_float_menu_layout);
		density = activity.getResources().getDisplayMetrics().density;
	}

	@After
	public void hide() {
		FloatView.hide();
		idle();
	}

	private void touch(int action, float x) {
		// Each event uses y 100; only the x position matters to the drag tests.
		floatView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 100, 0));
	}

	private void tap() {
		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_UP, 10);
	}

	private int windowWidth() {
		return ((WindowManager.LayoutParams) floatView.getLayoutParams()).width;
	}

	/** Half the button size, in dp. */
	private int halfButton() {
		// getDimension gives pixels; dividing by density gives dp, which is truncated to an int
		// before halving. Example at density 2 with a 50 dp button: 100 px / 2 = 50 dp, half is
		// 25.
		return (int) (activity.getResources().getDimension(R.dimen.beldelin_float_button_size) / density) / 2;
	}

	private int backgroundOf(View view) {
		// Compares backgrounds by the drawable resource they were created from, which
		// Robolectric's shadow records.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void tapOpensTheMenuWiderAndTapAgainClosesIt() {
		assertEquals(View.GONE, menu.getVisibility());
		tap();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// The open window is 7 half-buttons plus 50 dp wide. Example with halfButton 25 at density
		// 2: (175 + 50) * 2 + 0.5 = 450.5, cast to 450 px.
		assertEquals((int) ((7 * halfButton() + 50) * density + 0.5f), windowWidth());
		// Each menu item is half a button wide; 25 dp gives 50 px.
		assertEquals((int) (halfButton() * density + 0.5f), menu.getChildAt(0).getLayoutParams().width);
		assertEquals(View.VISIBLE, menu.getChildAt(FloatMenuItemEnum.SpreadPage.ordinal()).getVisibility());
		assertEquals(View.GONE, menu.getChildAt(FloatMenuItemEnum.FansPage.ordinal()).getVisibility());
		tap();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals((int) (halfButton() * density + 0.5f), windowWidth());
	}

	@Test
	public void dragPastTenPixelsClosesTheMenuAndShortMoveIsATap() {
		tap();
		touch(MotionEvent.ACTION_DOWN, 10);
		// A 30-pixel move from x 10 to x 40 counts as a drag, which closes the menu and switches
		// the button to the moving background.
		touch(MotionEvent.ACTION_MOVE, 40);
		assertEquals(View.GONE, menu.getVisibility());
		ImageView button = floatView.findViewById(R.id.beldelin_fb_float_present_button);
		assertEquals(R.drawable.beldelin_fb_float_moving, backgroundOf(button));
		touch(MotionEvent.ACTION_UP, 40);
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(R.drawable.beldelin_fb_float_default, backgroundOf(button));

		touch(MotionEvent.ACTION_DOWN, 10);
		// A 5-pixel move stays under the threshold, so the release acts as a tap and opens the
		// menu.
		touch(MotionEvent.ACTION_MOVE, 15);
		touch(MotionEvent.ACTION_UP, 15);
		assertEquals(View.VISIBLE, menu.getVisibility());
	}

	@Test
	public void menuClickClosesTheMenuAndReachesTheListenerIfAny() {
		tap();
		// With no listener set, the click still closes the menu and shrinks the window.
		menu.getChildAt(FloatMenuItemEnum.Share.ordinal()).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals((int) (halfButton() * density + 0.5f), windowWidth());

		final View[] clicked = new View[1];
		FloatView.setOnFlaotMenuItemClickListener(new FloatView.OnFlaotMenuItemClickListener() {
			public void onMessageCenterLayoutClick(View v) {
			}
			public void onUserCenterLayoutClick(View v) {
			}
			public void onShareLayoutClick(View v) {
				clicked[0] = v;
			}
			public void onFriendRequestLayoutClick(View v) {
			}
			public void onFriendCircleLayoutClick(View v) {
			}
			public void onSpreadPageLayoutClick(View v) {
			}
			public void onFansPageLayoutClick(View v) {
			}
			public void onHideButtonLayoutClick(View v) {
			}
		});
		tap();
		menu.getChildAt(FloatMenuItemEnum.Share.ordinal()).performClick();
		// The listener receives the clicked item view itself.
		assertEquals(menu.getChildAt(FloatMenuItemEnum.Share.ordinal()), clicked[0]);
	}

	@Test
	public void fansPageNewMessageIconsAndHide() {
		// Called before the tap, so the menu opens with FansPage shown in SpreadPage's place.
		FloatView.showFansPage();
		tap();
		assertEquals(View.VISIBLE, menu.getChildAt(FloatMenuItemEnum.FansPage.ordinal()).getVisibility());
		assertEquals(View.GONE, menu.getChildAt(FloatMenuItemEnum.SpreadPage.ordinal()).getVisibility());

		FloatView.setNewMessageIcons(activity);
		ViewGroup messageCenter = (ViewGroup) menu.getChildAt(FloatMenuItemEnum.MessageCenter.ordinal());
		// Both the message-center icon and the float button switch to their new-message drawables.
		assertEquals(R.drawable.beldelin_fb_float_message_center_new, backgroundOf(messageCenter.getChildAt(0)));
		assertEquals(R.drawable.beldelin_fb_float_new_message, backgroundOf(floatView.findViewById(R.id.beldelin_fb_float_present_button)));

		PlatformManager.hideToolBar();
		idle();
		// Hiding removes the view from the window; showing it again adds exactly one, not a
		// duplicate.
		assertTrue(windowViews().isEmpty());
		PlatformManager.showToolBar("1", "2");
		idle();
		assertEquals(1, windowViews().size());
	}
}
