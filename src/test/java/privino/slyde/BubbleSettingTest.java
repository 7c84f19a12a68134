/*
 * Checks the main screen, BubbleSetting, opened through the app's launch intent. open asserts that
 * the intent names BubbleSetting and builds the activity through setup; BubbleServiceTest and
 * GlobalSettingsTest open the screen the same way. The tests set bubble state in the static
 * SlydeApp.mBubbleList before opening. Tapping a slot shows a popup list of launchable apps, and
 * picking a row links that app to the slot's bubble.
 */
package privino.slyde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BubbleSettingTest {

	/**
	 * The launch intent comes from the PackageManager rather than being built here, so it follows
	 * the manifest. The assertion fails if the launcher entry is ever a different activity.
	 */
	static BubbleSetting open() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("privino.slyde");
		assertEquals(BubbleSetting.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(BubbleSetting.class, launch).setup().get();
	}

	@Test
	public void mainScreenShowsLinkedIconsAndHidesSlotsWhileRunning() {
		BubbleLayout linked = SlydeApp.mBubbleList.get(4);
		linked.mIsReady = true;
		linked.mIcon = RuntimeEnvironment.getApplication().getDrawable(android.R.drawable.sym_def_app_icon);
		BubbleSetting screen = open();
		// A linked slot shows the same Drawable object that its bubble holds.
		assertSame(linked.mIcon, ((ImageView) screen.findViewById(R.id.ivBubble4)).getDrawable());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutBubble0).getVisibility());

		SlydeApp.mIsServiceRunning = true;
		// A screen opened while the static running flag is true hides the slots and the main
		// bubble.
		screen = open();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.layoutBubble4).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.layoutMainBubble).getVisibility());
	}

	@Test
	public void tappingSlotAssignsPickedAppAndFooterCloses() throws Exception {
		Start.install("com.example.clock", "clock");
		Start.install("com.example.books", "Books");
		Start.install("com.example.atlas", "atlas");
		BubbleSetting screen = open();
		View slot = screen.findViewById(R.id.layoutBubble2);
		slot.performClick();
		// Idling runs any work the tap posted before the popup is looked up.
		shadowOf(Looper.getMainLooper()).idle();

		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		// The header text has a leading space and ends with the slot index.
		assertEquals(" Set App for Bubble 2", ((TextView) content.findViewById(R.id.textHeader)).getText().toString());
		ListView list = (ListView) content.findViewById(R.id.applistview);
		ListAdapter rows = list.getAdapter();
		// Rows are sorted by label ignoring case, and Slyde itself is included: atlas, Books,
		// clock, Slyde.
		String[] names = {"atlas", "Books", "clock", "Slyde"};
		assertEquals(names.length, rows.getCount());
		for (int i = 0; i < names.length; i++) {
			View row = rows.getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.itemName)).getText().toString());
			assertNotNull(((ImageView) row.findViewById(R.id.itemIcon)).getDrawable());
		}

		// Position 1 is Books. Picking it links bubble 2 to com.example.books, puts the icon in
		// the slot and closes the popup.
		list.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		BubbleLayout bubble = SlydeApp.mBubbleList.get(2);
		assertTrue(bubble.mIsReady);
		assertEquals("com.example.books", bubble.mLinkAppName);
		assertSame(bubble.mIcon, ((ImageView) screen.findViewById(R.id.ivBubble2)).getDrawable());
		assertFalse(popup.isShowing());

		// Tapping the same slot again reopens the same popup, and its footer closes it.
		slot.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(popup.isShowing());
		content.findViewById(R.id.textFooter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
	}
}
