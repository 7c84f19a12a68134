/*
 * Checks what the application does at start-up with the default shared preferences. A first start
 * writes SAVED_FLIK, default values for the five child bubbles and the running flag, and keeps six
 * bubbles. A later start reads the links back, looks up icons only for installed packages and
 * restores the running flag.
 */
package privino.slyde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlydeAppTest {

	@Test
	public void firstStartStoresDefaults() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertTrue(pref.getBoolean("SAVED_FLIK", false));
		for (int i = 0; i < 5; i++) {
			// Each default is the opposite of the expected value, so a key that was never written
			// fails the check.
			assertFalse(pref.getBoolean("FLIK_BUBBLE_" + i + "_ISREADY", true));
			assertEquals("", pref.getString("FLIK_BUBBLE_" + i + "_LINKAPPNAME", null));
		}
		assertFalse(pref.getBoolean("FLIK_SERVICE_ISRUNNING", true));
		assertEquals(6, SlydeApp.mBubbleList.size());
	}

	@Test
	public void laterStartRestoresLinksAndIcons() throws Exception {
		Start.install("com.example.maps", "Maps");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("FLIK_BUBBLE_1_ISREADY", true).putString("FLIK_BUBBLE_1_LINKAPPNAME", "com.example.maps")
				// linked to an app that is no longer installed: no icon
				.putBoolean("FLIK_BUBBLE_3_ISREADY", true).putString("FLIK_BUBBLE_3_LINKAPPNAME", "com.example.gone")
				.putBoolean("FLIK_SERVICE_ISRUNNING", true).commit();

		// Calling onCreate by hand runs start-up again against the edited preferences.
		RuntimeEnvironment.getApplication().onCreate();

		BubbleLayout maps = SlydeApp.mBubbleList.get(1);
		assertTrue(maps.mIsReady);
		assertEquals("com.example.maps", maps.mLinkAppName);
		assertNotNull(maps.mIcon);
		BubbleLayout gone = SlydeApp.mBubbleList.get(3);
		assertTrue(gone.mIsReady);
		// A linked package that is not installed keeps its link but gets no icon.
		assertNull(gone.mIcon);
		assertFalse(SlydeApp.mBubbleList.get(0).mIsReady);
		assertNull(SlydeApp.mBubbleList.get(0).mIcon);
		assertTrue(SlydeApp.mIsServiceRunning);
	}
}
