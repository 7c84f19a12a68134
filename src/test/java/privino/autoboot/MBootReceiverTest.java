/*
 * Checks the boot receiver by the services it starts. A boot broadcast starts nothing while
 * BootFlag in the Settings preferences is missing or false. An explicit broadcast of another
 * action starts nothing even with the flag set. A boot broadcast with the flag true starts
 * BubbleService.
 */
package privino.autoboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privino.slyde.BubbleService;

@RunWith(RobolectricTestRunner.class)
public class MBootReceiverTest {

	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Sends the broadcast and runs the main looper so the receivers run. It returns the next
	 * recorded service start, or null when nothing was started.
	 */
	Intent broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void bootStartsBubblesOnlyWhenBootFlagIsSet() {
		assertNull(broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)));
		app.getSharedPreferences("Settings", 0).edit().putBoolean("BootFlag", false).commit();
		assertNull(broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)));

		app.getSharedPreferences("Settings", 0).edit().putBoolean("BootFlag", true).commit();
		assertNull(broadcast(new Intent(Intent.ACTION_TIME_CHANGED).setClass(app, MBootReceiver.class)));
		Intent started = broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(BubbleService.class.getName(), started.getComponent().getClassName());
	}
}
