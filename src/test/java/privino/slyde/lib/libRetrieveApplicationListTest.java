/*
 * Checks which installed packages the app list keeps. A launcher entry, a non-empty label and an
 * icon are all required, so the nameless, iconless and launcher-less packages are dropped while
 * Maps and Slyde itself remain.
 */
package privino.slyde.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privino.slyde.ApplicationNode;
import privino.slyde.Start;

@RunWith(RobolectricTestRunner.class)
public class libRetrieveApplicationListTest {

	@Test
	public void listsOnlyLaunchableAppsWithNameAndIcon() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Start.install("com.example.maps", "Maps");
		Start.install("com.example.nameless", "");
		Start.install("com.example.iconless", "Iconless", 0);
		// This package is installed directly rather than through Start.install, so it has no
		// MAIN/LAUNCHER activity.
		PackageInfo service = new PackageInfo();
		service.packageName = "com.example.service";
		service.applicationInfo = new ApplicationInfo();
		service.applicationInfo.nonLocalizedLabel = "No launcher";
		service.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
		shadowOf(app.getPackageManager()).installPackage(service);

		List<String> names = new ArrayList<>();
		for (ApplicationNode node : new libRetrieveApplicationList(app).getInstalledApps(false)) {
			// Each entry joins package, name and whether an icon is set, so a single list
			// comparison checks all three.
			names.add(node.pname + ":" + node.appname + ":" + (node.icon != null));
		}
		// Sorting by natural order makes the check independent of the order the list comes back
		// in.
		names.sort(null);
		assertEquals(List.of("com.example.maps:Maps:true", "privino.slyde:Slyde:true"), names);
	}
}
