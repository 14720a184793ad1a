/*
 * Keeps a single floating overlay button in static fields and adds it to the WindowManager as its
 * own window above the app. Dragging the button moves the window, and a tap toggles a horizontal
 * menu with one item per FloatMenuItemEnum constant. Clicks on menu items are forwarded to the
 * registered OnFlaotMenuItemClickListener. show must run first: it sets mContext, inflates the
 * views and creates the window parameters that every other method reads. The window's width
 * switches between a closed width and an open width that depends on how many menu items are
 * visible.
 */
package com.beldelin.platform.fbsdk.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldelin.platform.fbsdk.android.R;
import com.beldelin.platform.fbsdk.libs.global_data_cache.Configs;
import com.beldelin.platform.fbsdk.libs.global_data_cache.GlobalDataCacheForMemory;
import com.beldelin.platform.fbsdk.libs.tools4kunlun.MResource;
import com.beldelin.platform.fbsdk.libs.toolutils.DebugLog;
import com.beldelin.platform.fbsdk.libs.toolutils.SimplePxDipSpTools;

public class FloatView {
	
	/**
	 * Sentinel for barHeight meaning the visible-frame top has not been measured yet; the global
	 * layout listener replaces it once.
	 */
	private static final int HAS_NOT_INIT_VIEW = 99999;
	
	private static RelativeLayout floatView; 
	private static LinearLayout floatMenuLayout; 
	private static WindowManager windowManager; 
	private static WindowManager.LayoutParams windowParams; 
	
	static OnFlaotMenuItemClickListener onFlaotMenuItemClickListener;
	
	private static View rigthCornerBlock;
	private static ImageView floatPresentImageView;
	
	// 消息中心icon
	private static ImageView messageCenterImageView;
	
	/**
	 * Top of the visible display frame in pixels, subtracted from raw touch Y while dragging.
	 * Because it is static and only set while still at the sentinel, it is measured once per
	 * process.
	 */
	private static int barHeight = HAS_NOT_INIT_VIEW;
	private static Context mContext;
	
	/**
	 * Gesture state shared across the touch events of one press; hasMoved stays true from the
	 * first large move until ACTION_UP.
	 */
	private static boolean hasMoved = false;
    private static boolean isMenuOpen = false;
	private static float startX;
	private static float startY;
	private static float startRawX;
	private static float startRawY;
	
	@SuppressLint("ClickableViewAccessibility")
	private static OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Consumes every event of the gesture so that the MOVE and UP events after DOWN keep
			// arriving here.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// getX/getY is the finger's offset inside the view, and getRawX/getRawY is its
				// screen position at the start of the drag.
				startX = event.getX();
				startY = event.getY();
				startRawX = event.getRawX();
				startRawY = event.getRawY();
				
				break;
			case MotionEvent.ACTION_MOVE:
				// New window origin is the raw pointer minus the offset inside the view, so the
				// spot first touched stays under the finger; for example, raw X 300 touched at X
				// 40 puts the window at 260.
				windowParams.x = (int) (event.getRawX() - startX);
				windowParams.y = (int) (event.getRawY() - startY - barHeight);
				
				windowManager.updateViewLayout(floatView, windowParams);
				
				// 移动距离大于10个像素后隐藏menu
				if(Math.abs(event.getRawX()-startRawX) > 10 || Math.abs(event.getRawY()-startRawY) > 10) {
					closeFloatMenu();
					updateFloatViewWith(getCloseFloatViewWith());
					
					floatPresentImageView.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "beldelin_fb_float_moving"));
					hasMoved = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// A release after a drag only restores the default icon and does not toggle the
				// menu.
				if(hasMoved) {
					floatPresentImageView.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "beldelin_fb_float_default"));
					hasMoved = false;
				} else {
					// 打开或关闭menu
					if(isMenuOpen) {
						closeFloatMenu();
						
						updateFloatViewWith(getCloseFloatViewWith());
					} else {
						openFloatMenu();
					}
				}
				break;
			}
			return true;
		}
	};
	
	/**
	 * Only changes the enum's stored visibility. It takes effect the next time openFloatMenu or
	 * initFloatMenuItemData reads it, and it also changes the open width computed by
	 * getShowFloatViewWith.
	 */
	public static void showFansPage() {
		FloatMenuItemEnum.FansPage.setVisibility(View.VISIBLE);
		FloatMenuItemEnum.SpreadPage.setVisibility(View.GONE);
	}
	
	/**
	 * Rebuilds the overlay on the UI thread: any attached view is removed first, and an exception
	 * from that removal is ignored so the new view is still inflated and added.
	 */
	public static void show(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					removeFloatBttonFromWindow();
				} catch (Exception e) {
					
				} finally {
					try {
						// Views and system services come from the application context, not from
						// the activity passed in.
						mContext = activity.getApplicationContext();
						initView();
						
						windowManager.addView(floatView, windowParams);
						DebugLog.e("DebugLog_T", "    ============== windowManager.addView()成功!  ==============");
					} catch (Exception innerException) {
						DebugLog.e("DebugLog_T", "    >>>>>>>>>>>>>>  windowManager.addView()失败  <<<<<<<<<<<<<<");
						DebugLog.e("DebugLog_T", "    原因: " + ((innerException != null) ? innerException.getMessage() : ""));
					}
				}
			}
		});
	}
	
	/**
	 * Detaches the window but keeps the static views and window parameters; a later show inflates
	 * fresh views.
	 */
	public static void hide() {
		try {
			removeFloatBttonFromWindow();
		} catch (Exception e) {
			
		}
	}
	
	private static void removeFloatBttonFromWindow() {
		if (floatView != null) {
			// removeView throws if floatView is not currently attached, and both callers swallow
			// that.
			windowManager.removeView(floatView);
		}
	}
	
	/**
	 * Relies on views built by show; the message center icon is the one kept by
	 * initFloatMenuItemData.
	 */
	public static void setNewMessageIcons(Context context) {
		floatPresentImageView.setBackgroundResource(MResource.getIdByName(context, "drawable", "beldelin_fb_float_new_message"));
		messageCenterImageView.setBackgroundResource(MResource.getIdByName(context, "drawable", "beldelin_fb_float_message_center_new"));
	}
	
	public static void setDefaultMessageCenterIcon(Context context) {
		messageCenterImageView.setBackgroundResource(MResource.getIdByName(context, "drawable", "beldelin_fb_float_message_center"));
	}
	
	public static void setOnFlaotMenuItemClickListener(OnFlaotMenuItemClickListener onFlaotMenuItemClickListener) {
		FloatView.onFlaotMenuItemClickListener = onFlaotMenuItemClickListener;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private static void initView() {
		// Steps run in order: inflate, attach the touch handler, look up child views, register the
		// bar-height listener, prepare window parameters, build the menu, then collapse it so the
		// button starts closed.
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		floatView = (RelativeLayout) layoutInflater.inflate(MResource.getIdByName(mContext, "layout", "beldelin_fb_float_button_layout"), null);
		
		floatView.setOnTouchListener(onTouchListener);
		
		rigthCornerBlock = floatView.findViewById(MResource.getIdByName(mContext, "id", "beldelin_fb_right_corner_block"));
		floatPresentImageView = (ImageView) floatView.findViewById(MResource.getIdByName(mContext, "id", "beldelin_fb_float_present_button"));
		
		floatMenuLayout = (LinearLayout) floatView.findViewById(MResource.getIdByName(mContext, "id", "beldelin_fb_float_menu_layout"));
		
		floatView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener stays registered but acts only while barHeight is still the
				// sentinel.
				if (barHeight == HAS_NOT_INIT_VIEW) {
					Rect frame = new Rect();
					floatView.getWindowVisibleDisplayFrame(frame);
					barHeight = frame.top;
				}
			}
		});
		
		initWindowManager();
		initFloatMenu();
		closeFloatMenu();
	}
	
	private static void initWindowManager() {
		// The WindowManager and its parameters are created once and reused by every later show, so
		// the last dragged position and width carry over.
		if (windowManager == null) {
			windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			windowParams = new WindowManager.LayoutParams();
			
			// TYPE_PHONE places the button in its own overlay window, and FLAG_NOT_FOCUSABLE
			// leaves key input with the window underneath.
			windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			windowParams.format = PixelFormat.RGBA_8888;
			windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			windowParams.gravity = Gravity.START | Gravity.TOP;
			windowParams.height = LayoutParams.WRAP_CONTENT;
			// Initial width is the open width, computed from the items visible at the first show.
			windowParams.width = SimplePxDipSpTools.dipToPx(getShowFloatViewWith());
			
			// Start position in pixels from the top-left corner, given the START|TOP gravity.
			windowParams.x = 0;
			windowParams.y = 200;
		}
	}
	
	@SuppressLint("InflateParams")
	private static void initFloatMenu() {
		// Adds items in enum declaration order. Each item is as wide as the closed width, and only
		// the first gets a 20 dp left margin.
		if (floatMenuLayout != null) {
			for (FloatMenuItemEnum floatMenuItemEnum : FloatMenuItemEnum.values()) {
				LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ViewGroup menuItemViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.beldelin_fb_float_button_menu_item, null);
			
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SimplePxDipSpTools.dipToPx(getCloseFloatViewWith()), LayoutParams.MATCH_PARENT);			
				
				if (floatMenuItemEnum.ordinal() == 0) {
					layoutParams.leftMargin = SimplePxDipSpTools.dipToPx(20);
				}
				
				floatMenuLayout.addView(menuItemViewGroup, layoutParams);
				
				initFloatMenuItemData(menuItemViewGroup, floatMenuItemEnum);
			}
		}
	}
	
	private static void initFloatMenuItemData(ViewGroup menuItemViewGroup, FloatMenuItemEnum floatMenuItemEnum) {
		// The tag lets the click handler and openFloatMenu recover the item's enum constant later.
		menuItemViewGroup.setTag(floatMenuItemEnum);
		menuItemViewGroup.setVisibility(floatMenuItemEnum.getVisibility());
		
		// Expects the item layout's first child to be the icon ImageView and its second the title
		// TextView.
		ImageView icnImageView = (ImageView) menuItemViewGroup.getChildAt(0);
		icnImageView.setBackgroundResource(MResource.getIdByName(mContext, "drawable", floatMenuItemEnum.getIcnImageViewId()));
		
		TextView titleTextView = (TextView) menuItemViewGroup.getChildAt(1);
		titleTextView.setText(Configs.getString(floatMenuItemEnum.getTitle()));
		
		// Keeps the message center icon so setNewMessageIcons and setDefaultMessageCenterIcon can
		// swap its drawable.
		if (floatMenuItemEnum == FloatMenuItemEnum.MessageCenter) {
			messageCenterImageView = icnImageView;
		}
		
		menuItemViewGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu closes, and the window shrinks, before the click is dispatched. With no
				// listener set, a click only closes the menu.
				closeFloatMenu();
				updateFloatViewWith(getCloseFloatViewWith());
				if (onFlaotMenuItemClickListener != null) {
					// The clicked view is the item group, so its tag is the constant set above.
					FloatMenuItemEnum floatMenuItemEnum = (FloatMenuItemEnum)v.getTag();
					switch (floatMenuItemEnum) {
					case MessageCenter:
						onFlaotMenuItemClickListener.onMessageCenterLayoutClick(v);
						break;
					case UserCenter:
						onFlaotMenuItemClickListener.onUserCenterLayoutClick(v);
						break;
					case Share:
						onFlaotMenuItemClickListener.onShareLayoutClick(v);
						break;
					case FriendRequest:
						onFlaotMenuItemClickListener.onFriendRequestLayoutClick(v);
						break;
					case FriendCircle:
						onFlaotMenuItemClickListener.onFriendCircleLayoutClick(v);
						break;
					case SpreadPage:
						onFlaotMenuItemClickListener.onSpreadPageLayoutClick(v);
						break;
					case FansPage:
						onFlaotMenuItemClickListener.onFansPageLayoutClick(v);
						break;
					case HideButton:
						onFlaotMenuItemClickListener.onHideButtonLayoutClick(v);
						break;
					default:
						break;
					}
				}
			}
		});
	}
	
	/**
	 * Hides each item, the container and the corner block and resets the icon, but leaves the
	 * window width unchanged; callers shrink it themselves.
	 */
	private static void closeFloatMenu() {
		for (int i = 0; i<floatMenuLayout.getChildCount(); i++) {
			View floatButtonItem = floatMenuLayout.getChildAt(i);
			floatButtonItem.setVisibility(View.GONE);
		}
		floatMenuLayout.setVisibility(View.GONE);
		
		rigthCornerBlock.setVisibility(View.GONE);
		floatPresentImageView.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "beldelin_fb_float_default"));
		
		isMenuOpen = false;
	}
	
	private static void openFloatMenu() {
		// The window widens before the items become visible. Each item's visibility comes from its
		// enum constant at this moment, so changes from showFansPage appear here.
		updateFloatViewWith(getShowFloatViewWith());
		
		floatMenuLayout.setVisibility(View.VISIBLE);
		
		rigthCornerBlock.setVisibility(View.VISIBLE);
		for (int i = 0; i<floatMenuLayout.getChildCount(); i++) {
			View floatMenuItem = floatMenuLayout.getChildAt(i);
			
			FloatMenuItemEnum floatMenuItemEnum = (FloatMenuItemEnum)floatMenuItem.getTag();
			floatMenuItem.setVisibility(floatMenuItemEnum.getVisibility());
		}
		floatPresentImageView.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "beldelin_fb_float_left"));
		
		isMenuOpen = true;
	}
	
	private static void updateFloatViewWith(float newWidth) {
		// newWidth is in dp and is converted to pixels for the window parameters.
		windowParams.width = SimplePxDipSpTools.dipToPx(newWidth);
		windowManager.updateViewLayout(floatView, windowParams);
	}
	
	private static float getShowFloatViewWith() {
		float floatButtonSize = getCloseFloatViewWith();
		
		int shownButtonNumber = 0;
		for (FloatMenuItemEnum floatMenuItemEnum : FloatMenuItemEnum.values()) {
			if (floatMenuItemEnum.getVisibility() == View.VISIBLE) {
				shownButtonNumber++;
			}
		}
		
		// Width in dp is visible items times the closed width plus 50; for example, 6 visible
		// items with a closed width of 24 gives 6 * 24 + 50 = 194.
		return shownButtonNumber*floatButtonSize+50;
	}
	
	/**
	 * Half the button size in dp, as callers pass it through dipToPx. getDimension gives pixels.
	 */
	private static float getCloseFloatViewWith() {
		Resources resources = GlobalDataCacheForMemory.getInstance.getApplication().getResources();
		// For example, a 96 px dimension at density 2 is 48 dp, which is halved to 24.
		return resources.getDimension(R.dimen.beldelin_float_button_size)/resources.getDisplayMetrics().density/2;
	}
	
	public enum FLOAT_BUTTON_STATE{
		SHOW,HIDE
	}
	
	/**
	 * One callback per menu item kind; each receives the clicked item's view.
	 */
	public interface OnFlaotMenuItemClickListener {
		public abstract void onMessageCenterLayoutClick(View v);
		public abstract void onUserCenterLayoutClick(View v);
		public abstract void onShareLayoutClick(View v);
		public abstract void onFriendRequestLayoutClick(View v);
		public abstract void onFriendCircleLayoutClick(View v);
		public abstract void onSpreadPageLayoutClick(View v);
		public abstract void onFansPageLayoutClick(View v);
		public abstract void onHideButtonLayoutClick(View v);
	}
}
