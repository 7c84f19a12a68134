/*
 * ArrayAdapter over ApplicationNode objects that builds each row from the given layout resource,
 * showing the app's label in itemName and its icon in itemIcon.
 */
package privino.slyde.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import privino.slyde.ApplicationNode;
import privino.slyde.R;

public class libListPopupWindowAdapter extends ArrayAdapter {
	private int resource;
    private LayoutInflater inflater;
    private Context context;
    
    /**
     * The same list backs the adapter, and resourceId is kept so getView can inflate it; that
     * layout must contain itemName and itemIcon.
     */
    public libListPopupWindowAdapter(Context ctx, int resourceId, ArrayList<ApplicationNode> apps) {
    	super(ctx, resourceId, apps);
    	resource = resourceId;
    	inflater = LayoutInflater.from(ctx);
    	context = ctx;
    }   
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view;
    	
    	// A new row is inflated on every call and convertView is never reused.
    	view = inflater.inflate(resource, null);
    	// getItem returns a plain Object because the adapter is declared without a type parameter,
    	// hence the cast to ApplicationNode.
    	ApplicationNode app = (ApplicationNode) getItem(position);
    	
    	/* TextView itemName in the item layout */
    	TextView txtName = (TextView) view.findViewById(R.id.itemName);
    	txtName.setText(app.appname);

    	/* ImageView itemIcon in the item layout */
    	ImageView imageIcon = (ImageView) view.findViewById(R.id.itemIcon);
    	imageIcon.setImageDrawable(app.icon);
    	
    	return view;
    }
}
