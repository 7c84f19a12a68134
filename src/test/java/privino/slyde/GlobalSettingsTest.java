/*
 * Checks the settings screen opened from the main screen's Settings button. On first open,
 * BootFlag and BackgroundFlag in the Settings preferences are both true and both boxes are
 * checked. A click writes its flag at once, and a new screen reads the stored values back.
 * BackgroundFlag also picks the child bubbles' image, which is applied when the application's
 * onCreate runs; the main bubble keeps main_bubble either way.
 */
package privino.slyde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalSettingsTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Mode 0 is Context.MODE_PRIVATE. This is the same file the boot receiver test writes BootFlag
	 * to.
	 */
	SharedPreferences settings = app.getSharedPreferences("Settings", 0);

	GlobalSettings openFromMainScreen() {
		BubbleSettingTest.open().findViewById(R.id.btnSettings).performClick();
		// The tap only records the start, so the activity is built from that recorded intent.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(GlobalSettings.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(GlobalSettings.class, started).setup().get();
	}

	@Test
	public void firstOpenChecksBothAndTogglesAreStored() {
		GlobalSettings screen = openFromMainScreen();
		CheckBox boot = (CheckBox) screen.findViewById(R.id.bootCheck);
		CheckBox background = (CheckBox) screen.findViewById(R.id.backgroundCheck);
		assertTrue(boot.isChecked() && background.isChecked());
		assertTrue(settings.getBoolean("BootFlag", false) && settings.getBoolean("BackgroundFlag", false));
		assertTrue(boot.getText().length() > 0 && background.getText().length() > 0);

		boot.performClick();
		// The default of true makes the check fail if the click wrote nothing.
		assertFalse(settings.getBoolean("BootFlag", true));
		assertTrue(settings.getBoolean("BackgroundFlag", false));

		screen = openFromMainScreen();
		assertFalse(((CheckBox) screen.findViewById(R.id.bootCheck)).isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.backgroundCheck)).isChecked());
	}

	@Test
	public void backgroundFlagPicksChildBubbleImage() {
		// getCreatedFromResId gives the drawable resource a bitmap was decoded from.
		assertEquals(R.drawable.button_button_blank, shadowOf(SlydeApp.mBubbleList.get(0).mBitmap).getCreatedFromResId());

		((CheckBox) openFromMainScreen().findViewById(R.id.backgroundCheck)).performClick();
		assertFalse(settings.getBoolean("BackgroundFlag", true));
		// Running onCreate again re-reads the flag and rebuilds the bubbles' bitmaps.
		app.onCreate();
		assertEquals(R.drawable.transparent, shadowOf(SlydeApp.mBubbleList.get(0).mBitmap).getCreatedFromResId());
		assertEquals(R.drawable.main_bubble, shadowOf(SlydeApp.mBubbleList.get(5).mBitmap).getCreatedFromResId());

		settings.edit().putBoolean("BackgroundFlag", true).commit();
		app.onCreate();
		assertEquals(R.drawable.button_button_blank, shadowOf(SlydeApp.mBubbleList.get(4).mBitmap).getCreatedFromResId());
	}
}
