/*
 * Shows a three-page tutorial. The activity sets the splash layout and gives its pager an adapter
 * that returns SpanOne for page 0, SpanTwo for page 1 and SpanThree for any other position, with
 * the page count fixed at 3.
 */
package privino.slyde;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Hosts the tutorial pages SpanOne, SpanTwo and SpanThree in the ViewPager of layout splash.
 */
public class Splash extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Every position other than 0 or 1 gets SpanThree, so getCount must stay 3 for
				// each page to have its own fragment.
				return position == 0 ? new SpanOne() : position == 1 ? new SpanTwo() : new SpanThree();
			}

			@Override
			public int getCount() {
				return 3;
			}
		});
	}
}
