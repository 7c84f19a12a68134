/*
 * Drives the bubble service as a user would. Setup installs Maps, links child bubble 1 to it, taps
 * Start on the main screen and creates BubbleService from the intent that tap recorded. The tests
 * then send touch events straight to the main bubble, which is index 5 in SlydeApp.mBubbleList,
 * while the child bubbles are indexes 0 to 4. They check window positions, the window manager's
 * views, the stored running flag, and the activity and service starts the shadows record.
 */
package privino.slyde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BubbleServiceTest {

	Application app;
	BubbleSetting screen;
	ServiceController<BubbleService> service;
	BubbleLayout main;

	/** Opens the main screen and taps Start, as a user does. */
	@Before
	public void startFromMainScreen() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Start.install("com.example.maps", "Maps");
		// Bubble state lives in static fields of SlydeApp, so it is set here before the screen
		// opens and before the service is created.
		SlydeApp.mBubbleList.get(1).mIsReady = true;
		SlydeApp.mBubbleList.get(1).mLinkAppName = "com.example.maps";
		screen = BubbleSettingTest.open();
		screen.findViewById(R.id.btnStartService).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BubbleService.class.getName(), started.getComponent().getClassName());
		// Only create is run. The six windows checked in the first test are already present after
		// create alone.
		service = Robolectric.buildService(BubbleService.class, started).create();
		main = SlydeApp.mBubbleList.get(5);
	}

	/** The bubble windows among all windows, the screens' ones left out. */
	List<View> windows() {
		// The window manager also holds windows of other screens, so the copied list keeps only
		// BubbleLayout instances. Working on a copy leaves the shadow's list untouched.
		List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(service.get().windowManager)).getViews());
		views.removeIf(view -> !(view instanceof BubbleLayout));
		return views;
	}

	boolean storedRunning() {
		return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("FLIK_SERVICE_ISRUNNING", false);
	}

	/** Touches the main bubble as the window system delivers it. */
	void touch(int action, int x, int y) {
		// Down time and event time are both set to now. Events from obtain come from a pool, so
		// each one is recycled once it has been dispatched.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		main.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Presses the main bubble at its centre, drags through the given points and releases at the last. */
	void slide(int... xy) {
		// The press lands on the bubble's centre, worked out from its window position, so the drag
		// starts on the bubble itself.
		touch(MotionEvent.ACTION_DOWN, main.mParams.x + main.mWidth / 2, main.mParams.y + main.mHeight / 2);
		for (int i = 0; i < xy.length; i += 2) {
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		// The release reuses the last pair, so at least one point must be given. An empty call
		// throws ArrayIndexOutOfBoundsException at xy[-2].
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	void assertAtBackupPoints() {
		for (int i = 0; i < 5; i++) {
			BubbleLayout child = SlydeApp.mBubbleList.get(i);
			// A child bubble at rest sits at the first point in mPointList. The main bubble sits
			// at the first portrait point.
			assertEquals(child.mPointList.get(0), new Point(child.mParams.x, child.mParams.y));
		}
		assertEquals(main.mPointListPortrait.get(0), new Point(main.mParams.x, main.mParams.y));
	}

	@Test
	public void startAddsSixWindowsAndDocksMainBubble() {
		assertTrue(screen.isFinishing());
		assertEquals(6, windows().size());
		assertTrue(windows().containsAll(SlydeApp.mBubbleList));
		// The main bubble docks half off the right edge and centred vertically. For example, a
		// 480-wide screen and a 100-wide bubble give x = 430.
		assertEquals(SlydeApp.mScreenWidth - main.mWidth / 2, main.mParams.x);
		assertEquals((SlydeApp.mScreenHeight - main.mHeight) / 2, main.mParams.y);
		assertAtBackupPoints();
		assertTrue(storedRunning());
	}

	@Test
	public void stopRemovesWindowsAndShowsSlots() {
		BubbleSetting again = BubbleSettingTest.open();
		// The slots are hidden while the service runs. Stopping must make them visible again on
		// this same screen instance.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.layoutBubble0).getVisibility());
		again.findViewById(R.id.btnStopService).performClick();
		assertEquals(BubbleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The shadow only records the stop, so the service is destroyed by hand to run its
		// teardown.
		service.destroy();
		assertTrue(windows().isEmpty());
		assertFalse(storedRunning());
		assertFalse(SlydeApp.mIsServiceRunning);
		assertEquals(View.VISIBLE, again.findViewById(R.id.layoutBubble0).getVisibility());
	}

	@Test
	public void slideOntoChildLaunchesItsAppOnlyWhenLinked() throws Exception {
		// Bubble 3 is linked to a package that was never installed, so releasing on it must start
		// nothing.
		SlydeApp.mBubbleList.get(3).mIsReady = true;
		SlydeApp.mBubbleList.get(3).mLinkAppName = "com.example.gone";
		int x = main.mParams.x + main.mWidth / 2, y = main.mParams.y + main.mHeight / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		// A 50-pixel move to the left puts every child into the SUB move state, with its grab
		// rectangle around its second point.
		touch(MotionEvent.ACTION_MOVE, x - 50, y);
		for (int i = 0; i < 5; i++) {
			BubbleLayout child = SlydeApp.mBubbleList.get(i);
			assertEquals(BubbleLayout.BUBBLE_MOVESTATE_SUB, child.mMoveState);
			assertTrue(child.mGrabRect.contains(child.mPointList.get(1).x, child.mPointList.get(1).y));
		}
		// snapped onto bubble 1, then dragged off it: the snap is dropped and the release starts nothing
		BubbleLayout linked = SlydeApp.mBubbleList.get(1);
		// A point 30 pixels right of and below bubble 1's second point lies inside its grab area.
		// Moving there snaps the main bubble onto bubble 1's window position.
		int lx = linked.mPointList.get(1).x + 30, ly = linked.mPointList.get(1).y + 30;
		Point target = new Point(linked.mParams.x, linked.mParams.y);
		touch(MotionEvent.ACTION_MOVE, lx, ly);
		assertEquals(target, new Point(main.mParams.x, main.mParams.y));
		touch(MotionEvent.ACTION_MOVE, 150, 250);
		// Outside every grab area the main bubble follows the finger: it is centred on x, and its
		// bottom edge sits at y. For example, a finger at 150,250 with a 100 by 100 bubble puts it
		// at 100,150.
		assertEquals(new Point(150 - main.mWidth / 2, 250 - main.mHeight), new Point(main.mParams.x, main.mParams.y));
		touch(MotionEvent.ACTION_UP, 150, 250);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertAtBackupPoints();

		// bubble 2 has no app, bubble 3 one that is no longer installed: releasing on them starts nothing
		for (int id = 2; id <= 3; id++) {
			// Waits past the double-tap interval so the next press is not taken as a second tap,
			// which would hide the bubble instead.
			Thread.sleep(BubbleService.BUBBLE_DBLCLICK_INTERVAL + 50);
			BubbleLayout child = SlydeApp.mBubbleList.get(id);
			slide(x - 50, y, child.mPointList.get(1).x + 30, child.mPointList.get(1).y + 30);
			assertNull(shadowOf(app).getNextStartedActivity());
			assertAtBackupPoints();
		}

		Thread.sleep(BubbleService.BUBBLE_DBLCLICK_INTERVAL + 50);
		// Takes the same path as the first drag but releases while snapped on bubble 1, which
		// starts the Maps app.
		slide(x - 50, y, lx, ly);
		Intent launched = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.maps", launched.getComponent().getPackageName());
		assertAtBackupPoints();

		// a drag cancelled while snapped drops the snap, so a later tap starts nothing
		Thread.sleep(BubbleService.BUBBLE_DBLCLICK_INTERVAL + 50);
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x - 50, y);
		touch(MotionEvent.ACTION_MOVE, lx, ly);
		touch(MotionEvent.ACTION_CANCEL, lx, ly);
		assertAtBackupPoints();
		Thread.sleep(BubbleService.BUBBLE_DBLCLICK_INTERVAL + 50);
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void doubleTapHidesMainBubbleBehindNotification() throws Exception {
		int x = main.mParams.x + main.mWidth / 2, y = main.mParams.y + main.mHeight / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Down, up, then down again within the interval counts as a double tap. The main bubble
		// moves to x equal to the screen width, fully off screen.
		touch(MotionEvent.ACTION_DOWN, x, y);

		assertEquals(SlydeApp.mScreenWidth, main.mParams.x);
		assertTrue(shadowOf(screen).isTaskMovedToBack());
		assertEquals(BubbleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertTrue(windows().isEmpty());
		// Hiding is not the same as stopping: both the stored and the static running flags stay
		// true.
		assertTrue(storedRunning());
		assertTrue(SlydeApp.mIsServiceRunning);

		Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(BubbleService.ID_NOTIFICATION);
		assertEquals(R.drawable.white_icon, note.icon);
		assertEquals("Tap to unhide Slyde", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sending the notification's PendingIntent and then idling the main looper records a new
		// start of BubbleService.
		note.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BubbleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void releaseInDockingColumnMovesDockOnlyThere() throws Exception {
		int x = main.mParams.x + main.mWidth / 2;
		// Released at y 300 in the docking column, the bubble's top becomes 300 minus its height.
		// The landscape point mirrors it as screen height minus that y minus the bubble width. For
		// example, a screen 800 high and a 100 by 100 bubble give y 200 and a landscape x of 500.
		slide(x, 300);
		assertEquals(300 - main.mHeight, main.mParams.y);
		assertEquals(300 - main.mHeight, main.mPointListPortrait.get(0).y);
		assertEquals(SlydeApp.mScreenHeight - (300 - main.mHeight) - main.mWidth, main.mPointListLandscape.get(0).x);

		Thread.sleep(BubbleService.BUBBLE_DBLCLICK_INTERVAL + 50);
		// A release at x 100, away from the docking column, leaves the dock where it was and
		// returns every bubble to its resting point.
		slide(100, 270);
		assertEquals(300 - main.mHeight, main.mParams.y);
		assertEquals(300 - main.mHeight, main.mPointListPortrait.get(0).y);
		assertAtBackupPoints();
	}

	@Test
	public void rotationRelaysBubblesForLandscape() {
		// Changing the qualifiers alone does not notify the app, so the application's
		// onConfigurationChanged is called directly before the relaid bubbles are checked.
		RuntimeEnvironment.setQualifiers("+land");
		app.onConfigurationChanged(app.getResources().getConfiguration());
		assertFalse(SlydeApp.mIsPortrait);
		assertTrue(SlydeApp.mScreenWidth > SlydeApp.mScreenHeight);
		assertEquals((SlydeApp.mScreenWidth - main.mWidth) / 2, main.mParams.x);
		assertEquals(SlydeApp.mScreenHeight - main.mHeight, main.mParams.y);
		BubbleLayout left = SlydeApp.mBubbleList.get(0);
		// In landscape the main bubble docks centred along the bottom edge, and child 0 sits fully
		// off the left edge, centred vertically.
		assertEquals(new Point(-left.mWidth, (SlydeApp.mScreenHeight - left.mHeight) / 2), new Point(left.mParams.x, left.mParams.y));
		assertEquals(6, windows().size());

		// re-docking along the bottom edge mirrors the spot into the portrait point
		slide(100, SlydeApp.mScreenHeight - 20);
		// Released 20 pixels above the bottom, the bubble centres on x 100. The portrait point's y
		// mirrors that x as screen width minus the bubble's x minus its width.
		assertEquals(100 - main.mWidth / 2, main.mParams.x);
		assertEquals(SlydeApp.mScreenWidth - (100 - main.mWidth / 2) - main.mWidth, main.mPointListPortrait.get(0).y);
	}

	@Test
	public void mainBubbleDrawsPressedWhileHeldAndLinkedBubbleItsIcon() {
		final Bitmap[] drawn = new Bitmap[1];
		// The canvas keeps the last bitmap drawn, so each draw can be compared by identity with
		// the bubble's own bitmaps.
		Canvas canvas = new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn[0] = bitmap;
			}
		};
		// a hardware-accelerated window calls onDraw only for views that do not skip drawing
		assertFalse(main.willNotDraw());
		int x = main.mParams.x + main.mWidth / 2, y = main.mParams.y + main.mHeight / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		main.draw(canvas);
		// While held, the main bubble draws mActiveBitmap. After release it draws mBitmap again.
		assertSame(main.mActiveBitmap, drawn[0]);
		touch(MotionEvent.ACTION_UP, x, y);
		main.draw(canvas);
		assertSame(main.mBitmap, drawn[0]);

		BubbleLayout linked = SlydeApp.mBubbleList.get(3);
		linked.mIsReady = true;
		// A linked child draws its plain bitmap and shows its app icon in mImage.
		linked.mIcon = app.getDrawable(android.R.drawable.sym_def_app_icon);
		linked.draw(canvas);
		assertSame(linked.mBitmap, drawn[0]);
		assertSame(linked.mIcon, linked.mImage.getDrawable());
	}
}
