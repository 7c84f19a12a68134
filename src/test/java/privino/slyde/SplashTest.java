/*
 * Checks that the tutorial has its own launcher entry, listed second after BubbleSetting and
 * labelled Slyde Tutorial. Its pager opens on the first page, shows the third after switching, and
 * keeps that page across a recreate.
 */
package privino.slyde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void tutorialOpensFromItsLauncherEntryAndPages() {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage limits the query to this app's own launcher entries.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(main, 0);
		assertEquals(BubbleSetting.class.getName(), entries.get(0).activityInfo.name);
		ResolveInfo tutorial = entries.get(1);
		assertEquals(Splash.class.getName(), tutorial.activityInfo.name);
		assertEquals("Slyde Tutorial", tutorial.loadLabel(app.getPackageManager()).toString());

		// The launcher intent is reused with the Splash class set on it, so setup builds that
		// activity.
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class, main.setClassName(app, Splash.class.getName())).setup();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(controller.get().findViewById(R.id.imageView1).isShown());

		// Passing false moves to the page without a scroll animation. Idling then lets the
		// adapter's fragment for page 2 show.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().findViewById(R.id.imageView3).isShown());

		// recreate builds a new activity from saved state, so the pager is looked up again; the
		// old reference belongs to the destroyed activity.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		pager = (ViewPager) controller.get().findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		// After recreation only the presence of page 3's view is checked, not that it is shown.
		assertNotNull(controller.get().findViewById(R.id.imageView3));
		pager.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().findViewById(R.id.imageView1).isShown());
	}
}
