/*
 * Runs the floating bubble overlay as a started service: it adds every view in
 * SlydeApp.mBubbleList to the window manager and handles their touches. Index 5 is the main
 * bubble, and dragging it drives the other bubbles through their mMoveState updates. It snaps onto
 * a child bubble whose grab rectangle holds the finger, and releasing while snapped launches that
 * bubble's linked app. A release near the edge re-anchors the main bubble, and a quick double tap
 * hides everything behind a notification that restarts the service. State is shared through static
 * fields, so onCreate must run before redrawBubbles or any touch.
 */
package privino.slyde;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;

@SuppressLint("HandlerLeak")
public class BubbleService extends Service implements View.OnTouchListener {

	/**
	 * List index of the child bubble the main bubble is snapped onto, or -1 when none; isGrabable
	 * stores bl.mId here and later code indexes mBubbleList with it, so each bubble's mId must
	 * equal its list index.
	 */
	private int grabId = -1;

	/**
	 * Static copy of the window manager so the static redrawBubbles can reach it; it stays null
	 * until onCreate runs.
	 */
	public static WindowManager tempWndMgr;
	public VelocityTracker mTracker;
	/**
	 * Points at the running instance from onCreate until onDestroy clears it.
	 */
	public static BubbleService self = null;
	/**
	 * Longest gap in milliseconds between two ACTION_DOWN events that still counts as a double
	 * tap.
	 */
	public static final int BUBBLE_DBLCLICK_INTERVAL = 300;

	/**
	 * Last raw screen coordinates of the finger, updated on down, move and up; isGrabable tests
	 * them against the grab rectangles.
	 */
	public int mLastX, mLastY;

	// for detecting double click of main bubble
	public long mTimeLastDown = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only; it cannot be bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		self = this;

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		tempWndMgr = windowManager;

		// With an empty list, nothing is added and the service only records itself as running.
		if (SlydeApp.mBubbleList.size() > 0) {
			for (int i = 0; i < SlydeApp.mBubbleList.size(); i++) {
				BubbleLayout bubble = SlydeApp.mBubbleList.get(i);
				bubble.configBubble();
			}

			// Places the main bubble half off the right edge, vertically centred. On a 1080x1920
			// portrait screen with a 200x200 bubble: x = 1080 - 100 = 980 and y = (1920 - 200) / 2
			// = 860. The landscape point uses swapped dimensions: x = 860, y = 1080 - 200 = 880.
			if (SlydeApp.mIsPortrait) {
				SlydeApp.mBubbleList.get(5).mPointListLandscape.get(0).x = (SlydeApp.mScreenHeight - SlydeApp.mBubbleList.get(5).mHeight) / 2;
				SlydeApp.mBubbleList.get(5).mPointListLandscape.get(0).y = SlydeApp.mScreenWidth - SlydeApp.mBubbleList.get(5).mWidth;

				SlydeApp.mBubbleList.get(5).mPointListPortrait.get(0).x = SlydeApp.mScreenWidth - SlydeApp.mBubbleList.get(5).mWidth / 2;
				SlydeApp.mBubbleList.get(5).mPointListPortrait.get(0).y = (SlydeApp.mScreenHeight - SlydeApp.mBubbleList.get(5).mHeight) / 2;

				SlydeApp.mBubbleList.get(5).mPointList.get(0).x = SlydeApp.mScreenWidth - SlydeApp.mBubbleList.get(5).mWidth / 2;
				SlydeApp.mBubbleList.get(5).mPointList.get(0).y = (SlydeApp.mScreenHeight - SlydeApp.mBubbleList.get(5).mHeight) / 2;

				SlydeApp.mBubbleList.get(5).mParams.x = SlydeApp.mBubbleList.get(5).mPointListPortrait.get(0).x;
				SlydeApp.mBubbleList.get(5).mParams.y = SlydeApp.mBubbleList.get(5).mPointListPortrait.get(0).y;
			} else {
				// Landscape mirror: the main bubble is centred horizontally and sits flush with
				// the bottom edge, while the portrait point is derived from swapped dimensions.
				SlydeApp.mBubbleList.get(5).mPointListLandscape.get(0).x = (SlydeApp.mScreenWidth - SlydeApp.mBubbleList.get(5).mWidth) / 2;
				SlydeApp.mBubbleList.get(5).mPointListLandscape.get(0).y = SlydeApp.mScreenHeight - SlydeApp.mBubbleList.get(5).mHeight;

				SlydeApp.mBubbleList.get(5).mPointListPortrait.get(0).x = SlydeApp.mScreenHeight - SlydeApp.mBubbleList.get(5).mHeight / 2;
				SlydeApp.mBubbleList.get(5).mPointListPortrait.get(0).y = (SlydeApp.mScreenWidth - SlydeApp.mBubbleList.get(5).mWidth) / 2;

				SlydeApp.mBubbleList.get(5).mPointList.get(0).x = (SlydeApp.mScreenWidth - SlydeApp.mBubbleList.get(5).mWidth) / 2;
				SlydeApp.mBubbleList.get(5).mPointList.get(0).y = SlydeApp.mScreenHeight - SlydeApp.mBubbleList.get(5).mHeight;

				SlydeApp.mBubbleList.get(5).mParams.x = SlydeApp.mBubbleList.get(5).mPointListLandscape.get(0).x;
				SlydeApp.mBubbleList.get(5).mParams.y = SlydeApp.mBubbleList.get(5).mPointListLandscape.get(0).y;
			}

			// Positions are set first because addView uses each bubble's mParams.
			initBubbles(true);
		}

		SlydeApp.mIsServiceRunning = true;
		SlydeApp.saveFlikInformation(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Every bubble view is removed, so the next onCreate can add them again; mAddedBubbles is
		// cleared to match.
		for (int idx = 0; idx < SlydeApp.mBubbleList.size(); idx++) {
			BubbleLayout bl = SlydeApp.mBubbleList.get(idx);
			if (bl != null) {
				windowManager.removeViewImmediate(bl);
			}
		}

		SlydeApp.mAddedBubbles = false;

		// A hide by double tap leaves mIsServiceRunning true, because the notification is expected
		// to bring the service back.
		if (!SlydeApp.mBubbleList.get(5).mIsMainBubbleHide) {
			SlydeApp.mIsServiceRunning = false;
			SlydeApp.saveFlikInformation(false);
		}
		SlydeApp.mBubbleList.get(5).mIsMainBubbleHide = false;
		self = null;
	}

	public static int ID_NOTIFICATION = 2018;
	/**
	 * True while a drag of the visible main bubble may still re-anchor it; it turns false once the
	 * finger leaves the edge band, and is cleared after every release.
	 */
	public boolean mMainBubblePosChanged = false;

	public int mAnimationIdx = 0;

	public WindowManager windowManager;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only bubbles registered in initBubbles get this listener, so every v here is a
		// BubbleLayout.
		BubbleLayout bl = (BubbleLayout) v;
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (mTracker == null) {
				mTracker = VelocityTracker.obtain();
			} else {
				mTracker.clear();
			}

			long timeDown = System.currentTimeMillis();
			// mTimeLastDown is updated by a press on any bubble, but only a second press landing
			// on the main bubble hides it.
			long interval = timeDown - mTimeLastDown;

			if ((interval < BUBBLE_DBLCLICK_INTERVAL) && (bl.mId == 5)) {
				// createNotification also stops this service, and its onDestroy runs later on the
				// main thread, when mIsMainBubbleHide below is already true.
				createNotification();
				SlydeApp.mBubbleList.get(5).hideMainBubble();
				SlydeApp.mShowSetting = false;
				SlydeApp.mIsServiceRunning = true;
				SlydeApp.saveFlikInformation(true);
				SlydeApp.mBubbleList.get(5).mIsMainBubbleHide = true;
				SlydeApp.HandleSetting();
			} else {
				SlydeApp.mBubbleList.get(5).mIsMainBubbleHide = false;
			}
			mTimeLastDown = timeDown;
			mTracker.addMovement(event);
			mLastX = (int) event.getRawX();
			mLastY = (int) event.getRawY();

			if ((bl.mId == 5) && (!SlydeApp.mBubbleList.get(5).mIsMainBubbleHide)) {
				mMainBubblePosChanged = true;
				mAnimationIdx = 0;
			}
			break;
		case MotionEvent.ACTION_UP:
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			mLastX = x;
			mLastY = y;
			if (bl.mId == 5) {
				if (SlydeApp.mIsPortrait) {
					// Portrait band: the release must be within one bubble width of the anchor x
					// and at least one bubble height from the top and bottom. With anchor 980 and
					// width 200, a release at x = 700 cancels the re-anchor.
					if ((mLastX < bl.mPointListPortrait.get(0).x - bl.getWidth())
							|| (mLastY < bl.getHeight())
							|| (mLastY > SlydeApp.mScreenHeight - bl.getHeight())) {
						mMainBubblePosChanged = false;
					}
				} else {
					if ((mLastY < bl.mPointListLandscape.get(0).y - bl.getHeight())
							|| (mLastX < bl.getWidth())
							|| (mLastX > SlydeApp.mScreenWidth - bl.getWidth())) {
						mMainBubblePosChanged = false;
					}
				}
			}
			// The main bubble keeps its edge but moves along it to the finger. In portrait, a
			// release at y = 1000 with height 200 gives y = 800, and the landscape x becomes 1920
			// - 800 - 200 = 920.
			if (mMainBubblePosChanged) {
				if (SlydeApp.mIsPortrait) {
					bl.mPointList.get(0).x = SlydeApp.mScreenWidth - bl.mWidth / 2;
					bl.mPointList.get(0).y = mLastY - bl.mHeight;
					bl.mPointListPortrait.get(0).y = mLastY - bl.mHeight;

					bl.mPointListLandscape.get(0).x = SlydeApp.mScreenHeight - bl.mPointListPortrait.get(0).y - bl.mWidth;

					bl.mParams.x = bl.mPointListPortrait.get(0).x;
					bl.mParams.y = bl.mPointListPortrait.get(0).y;
				} else {
					bl.mPointList.get(0).x = mLastX - bl.mWidth / 2;
					bl.mPointList.get(0).y = SlydeApp.mScreenHeight - bl.mHeight;

					bl.mPointListLandscape.get(0).x = mLastX - bl.mWidth / 2;
					bl.mPointListPortrait.get(0).y = SlydeApp.mScreenWidth - bl.mPointListLandscape.get(0).x - bl.mWidth;

					bl.mParams.x = bl.mPointListLandscape.get(0).x;
					bl.mParams.y = bl.mPointListLandscape.get(0).y;
				}
			}
			mMainBubblePosChanged = false;

			if (mTracker != null) {
				mTracker.recycle();
				mTracker = null;
			}
			// A release while snapped onto a child launches that child's app before every bubble
			// returns to its back position.
			if (grabId != -1) {
				execApp(SlydeApp.mBubbleList.get(grabId));
				grabId = -1;
			}
			goBackBubbles();
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture never launches an app.
			grabId = -1;
			goBackBubbles();
			break;
		case MotionEvent.ACTION_MOVE:
			// mTracker is obtained on ACTION_DOWN, so a move is expected to follow a down.
			mTracker.addMovement(event);
			int mx = (int) event.getRawX();
			int my = (int) event.getRawY();
			// The delta is old minus new, so ddx is positive when the finger moves left.
			int ddx = mLastX - mx;
			int ddy = mLastY - my;

			if (bl.mId == 5) {
				bl.updateToSubPosition(ddx, ddy);
				updateBubble(bl, false);
				mLastX = mx;
				mLastY = my;
				if (SlydeApp.mIsPortrait) {
					if (mLastX < bl.mPointListPortrait.get(0).x - bl.getWidth()) {
						mMainBubblePosChanged = false;
					}
				} else {
					if (mLastY < bl.mPointListLandscape.get(0).y - bl.getHeight()) {
						mMainBubblePosChanged = false;
					}
				}
				// While the finger is over a child's grab rectangle, the main bubble is centred on
				// that child.
				if (isGrabable()) {
					bl.mParams.x = SlydeApp.mBubbleList.get(grabId).mParams.x
							+ (SlydeApp.mBubbleList.get(grabId).mWidth - bl.mWidth) / 2;
					bl.mParams.y = SlydeApp.mBubbleList.get(grabId).mParams.y
							+ (SlydeApp.mBubbleList.get(grabId).mHeight - bl.mHeight) / 2;
					updateBubble(bl, false);
				} else {

					// Leaving a grab rectangle unsnaps the bubble and puts it centred on the
					// finger horizontally with its bottom at the finger.
					if (grabId >= 0) {
						bl.mParams.x = mLastX - bl.mWidth / 2;
						bl.mParams.y = mLastY - bl.mHeight;
						grabId = -1;

						updateBubble(bl, false);
					}
				}
			}
			// Each move also steps children in state 1 toward the main position and shakes those
			// in state 2 by the same delta.
			moveBubblesToTarget();
			vibrateBubbles(ddx, ddy);

			break;
		}

		// Returning false leaves the event unconsumed by this listener.
		return false;
	}

	/**
	 * Pushes each bubble's current mParams to the window and redraws it.
	 */
	public static void redrawBubbles() {

		for (int i = 0; i < SlydeApp.mBubbleList.size(); i++) {

			BubbleLayout bl = SlydeApp.mBubbleList.get(i);
			tempWndMgr.updateViewLayout(bl, bl.mParams);
			bl.invalidate();
		}
	}

	/**
	 * Moves the first five bubbles to frame nAnimationIdx of their orientation's animation path,
	 * setting both the view position and the window parameters; the index must be valid for every
	 * list.
	 */
	public void animateChildBubble(int nAnimationIdx) {

		if (SlydeApp.mIsPortrait) {
			for (int i = 0; i < 5; i++) {
				BubbleLayout bl = SlydeApp.mBubbleList.get(i);
				bl.setX(bl.mAnimationPointListPortrait.get(nAnimationIdx).x);
				bl.setY(bl.mAnimationPointListPortrait.get(nAnimationIdx).y);
				bl.mParams.x = bl.mAnimationPointListPortrait.get(nAnimationIdx).x;
				bl.mParams.y = bl.mAnimationPointListPortrait.get(nAnimationIdx).y;
				updateBubble(bl, false);
			}
		} else {
			for (int i = 0; i < 5; i++) {
				BubbleLayout bl = SlydeApp.mBubbleList.get(i);
				bl.setX(bl.mAnimationPointListLandscape.get(nAnimationIdx).x);
				bl.setY(bl.mAnimationPointListLandscape.get(nAnimationIdx).y);
				bl.mParams.x = bl.mAnimationPointListLandscape.get(nAnimationIdx).x;
				bl.mParams.y = bl.mAnimationPointListLandscape.get(nAnimationIdx).y;
				updateBubble(bl, false);
			}
		}
	}

	/**
	 * When isGoBack is true, the bubble recomputes its back position before its layout is pushed.
	 */
	public void updateBubble(BubbleLayout bl, boolean isGoBack) {
		if (isGoBack) {
			bl.updateToBackPosition();
		}

		windowManager.updateViewLayout(bl, bl.mParams);
		bl.invalidate();
	}

	public void moveBubblesToTarget() {
		// The last entry is skipped, and only bubbles with mMoveState 1 move.
		for (int i = 0; i < SlydeApp.mBubbleList.size() - 1; i++) {
			BubbleLayout bl = SlydeApp.mBubbleList.get(i);
			if (bl.mMoveState == 1) {
				bl.updateToMainPosition();
				updateBubble(bl, false);
			}
		}
	}

	public void vibrateBubbles(int dx, int dy) {
		// Only bubbles with mMoveState 2 shift, and the last entry is skipped.
		for (int i = 0; i < SlydeApp.mBubbleList.size() - 1; i++) {
			BubbleLayout bl = SlydeApp.mBubbleList.get(i);
			if (bl.mMoveState == 2) {
				bl.updateToSubPosition(dx, dy);
				updateBubble(bl, false);
			}
		}
	}

	/**
	 * Picks the first bubble, in list order and excluding the last entry, whose grab rectangle
	 * contains the last finger point. A miss leaves grabId unchanged.
	 */
	public boolean isGrabable() {
		boolean grabable = false;
		for (int i = 0; i < SlydeApp.mBubbleList.size() - 1; i++) {
			BubbleLayout bl = SlydeApp.mBubbleList.get(i);
			if (bl.mGrabRect.contains(mLastX, mLastY)) {
				grabId = bl.mId;
				grabable = true;
				break;
			}
		}

		return grabable;
	}

	/**
	 * Sends every bubble, the main one included, back to its back position.
	 */
	public void goBackBubbles() {
		for (int i = 0; i < SlydeApp.mBubbleList.size(); i++) {
			BubbleLayout bl = SlydeApp.mBubbleList.get(i);
			updateBubble(bl, true);
		}
	}

	/**
	 * True adds the views on the first call and updates them afterwards; false only updates them.
	 * mAddedBubbles guards against adding a view that is already attached.
	 */
	public void initBubbles(boolean bAddOrUpdate) {
		for (int idx = 0; idx < SlydeApp.mBubbleList.size(); idx++) {
			BubbleLayout bl = SlydeApp.mBubbleList.get(idx);

			bl.setOnTouchListener(this);

			if (bAddOrUpdate) {
				if (!SlydeApp.mAddedBubbles) {
					windowManager.addView(bl, bl.mParams);
				} else {
					windowManager.updateViewLayout(bl, bl.mParams);
				}
			} else {
				windowManager.updateViewLayout(bl, bl.mParams);
			}
		}

		if (bAddOrUpdate) {
			SlydeApp.mAddedBubbles = true;
		}
	}

	public void execApp(BubbleLayout bl) {
		if (bl != null) {
			// Bubbles that are not ready ignore the release.
			if (!bl.mIsReady) {
				return;
			}
			try {
				PackageManager pm = getPackageManager();
				Intent i = pm.getLaunchIntentForPackage(bl.mLinkAppName);
				// A package with no launch intent is turned into an exception, so it takes the
				// same logged path as any other launch failure and nothing propagates.
				if (i == null) {
					throw new PackageManager.NameNotFoundException();
				}
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				startActivity(i);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void createNotification() {
		Intent notificationIntent = new Intent(getApplicationContext(),
				BubbleService.class);
		// The service is stopped here; tapping the notification starts it again through the
		// PendingIntent, and onCreate re-adds the bubbles.
		stopService(new Intent(getApplicationContext(), BubbleService.class));
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getService(
				getApplicationContext(), 0, notificationIntent, 0);
		Notification notification = new Notification(R.drawable.white_icon,
				"Tap to unhide Slyde", System.currentTimeMillis());

		notification.setLatestEventInfo(getApplicationContext(), "Slyde",
				"Tap to unhide Slyde", pendingIntent);

		// The ongoing flag keeps the notification in place until it is tapped, and auto-cancel
		// removes it on that tap.
		notification.flags = Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNotificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// total unique id for the notification
		mNotificationManager.notify(ID_NOTIFICATION, notification);
	}
}
