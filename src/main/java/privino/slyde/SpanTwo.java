/*
 * Fragment whose view is the span_two layout, inflated against the container without attaching it,
 * since the fragment host attaches it.
 */
package privino.slyde;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SpanTwo extends Fragment {	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.span_two, container, false);
	}
}
