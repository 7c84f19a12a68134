/*
 * Acts as a launcher: it installs three example apps in Robolectric's PackageManager, resolves the
 * app's own launch intent, builds that activity through setup and draws its decor view into a PNG.
 * install records three things: a package, an activity named packageName plus .Main, and a
 * MAIN/LAUNCHER filter on that activity. getLaunchIntentForPackage and launcher queries then
 * resolve against these records. Tests in the other packages call install to stage installed apps
 * before they run.
 */
package privino.slyde;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays Android's launcher under Robolectric, the host. Robolectric creates the app from
 * the manifest; this installs example apps as a device would have them, opens the app's launcher
 * activity and draws its window into target/slyde.png. README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Installs a launchable app with the default app icon in the PackageManager. */
	public static void install(String packageName, String label) throws Exception {
		install(packageName, label, android.R.drawable.sym_def_app_icon);
	}

	/**
	 * The icon is a resource id set on ApplicationInfo. Passing 0 gives an app with no icon, and
	 * libRetrieveApplicationListTest expects such an app to be left out of the list.
	 */
	public static void install(String packageName, String label, int icon) throws Exception {
		PackageInfo pi = new PackageInfo();
		pi.packageName = packageName;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = packageName;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.icon = icon;
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).installPackage(pi);
		// The activity class does not need to exist, because only the PackageManager's records are
		// read. Without the filter added below, getLaunchIntentForPackage finds no launcher
		// activity for the package.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, launcher);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		install("com.example.camera", "Camera");
		install("com.example.clock", "Clock");
		install("com.example.maps", "Maps");
		// Takes the app's own entry from the manifest. The intent is null if no activity declares
		// a MAIN/LAUNCHER filter, and the next line would then throw NullPointerException.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("privino.slyde");
		// The class is loaded by name so the screen drawn is whatever the manifest makes the
		// launcher entry. The cast is unchecked, which is why the warning is suppressed.
		Class<? extends Activity> launched = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible in turn, so the decor view is
		// laid out and has a size before it is drawn.
		View window = Robolectric.buildActivity(launched, intent).setup().get().getWindow().getDecorView();
		// The bitmap takes the laid-out window size. A width or height of zero makes createBitmap
		// throw IllegalArgumentException.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		File png = new File("target/slyde.png");
		// The target directory must already exist, or the FileOutputStream constructor throws
		// FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen drawn to " + png.getAbsolutePath());
	}
}
