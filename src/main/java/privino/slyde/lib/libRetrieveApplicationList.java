package privino.slyde.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import privino.slyde.ApplicationNode;

public class libRetrieveApplicationList {
	private Context _ctx;

	/**
	 * @param ctx Needed for package manager.
	 */
	public libRetrieveApplicationList(Context ctx) {
		_ctx = ctx;
	}

	/**
	 * Get list of launchable applications
	 * @param getSysPackages not used
	 * @return List with application node
	 */
	public ArrayList<ApplicationNode> getInstalledApps(boolean getSysPackages) {
		ArrayList<ApplicationNode> res = new ArrayList<ApplicationNode>();   

		PackageManager manager = _ctx.getPackageManager();     
		// Flags 0 requests only basic package info.
		List<PackageInfo> packs = manager.getInstalledPackages(0);

		for (int i = 0; i < packs.size(); i++) {
			try {
			    PackageInfo p = packs.get(i);

			    Intent intent = manager.getLaunchIntentForPackage(p.packageName);   
				// Packages with no launcher entry are skipped.
				if (intent == null) {
					continue; /* continue to next installed app */
				}
				 	  	
			    ApplicationNode newInfo = new ApplicationNode();
			    if (!"".equals(p.applicationInfo.loadLabel(manager).toString())) {
			    	newInfo.appname = p.applicationInfo.loadLabel(manager).toString();
			    }
			    else
			    	continue; /* continue to next installed app */			    
			    if (!"".equals(p.packageName.toString())) {
			    	newInfo.pname = p.packageName;
			    }
			    else 
	    			continue; /* continue to next installed app */        
			    // An icon resource of 0 means no icon is set. That package is skipped, so every
			    // added node has a name, a package and an icon.
			    if (p.applicationInfo.icon != 0) {
			    	newInfo.icon = p.applicationInfo.loadIcon(manager);
			    }
			    else
	    			continue; /* continue to next installed app */
			    res.add(newInfo);
			} catch (Exception e) {
				// An exception skips only this package, for example when applicationInfo is null.
				continue; /* continue to next installed app */
			}
		}
		// Never null; the list is empty when no package qualifies.
		return res; 
	}
}
