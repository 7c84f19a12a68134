/*
 * Application subclass holding process-wide static state: six BubbleLayout objects, screen
 * metrics, a service flag and a SharedPreferences handle. onCreate builds the bubbles, then on
 * first launch stores their state and sets SAVED_FLIK. On later launches it restores each bubble's
 * ready flag and linked package name and copies the matching installed app's icon into it.
 * onConfigurationChanged refreshes orientation and size, reconfigures every bubble and, when the
 * service is marked running and BubbleService.self exists, initialises or redraws its bubbles.
 */
package privino.slyde;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import privino.slyde.lib.libRetrieveApplicationList;

public class SlydeApp extends Application {
	public static boolean mIsPortrait;
	/**
	 * Set to true after every configuration change and reset to false only when initializeFlikApp
	 * runs.
	 */
	public static boolean mIsOrientationChanged = false;
	public static int mScreenWidth;
	public static int mScreenHeight;
	public static int mDPI;
	public static boolean mIsServiceRunning = false; 
	public static boolean mShowSetting;
	/**
	 * Holds the six bubbles created in initializeFlikApp; saving, restoring and configuration
	 * handling all index into it, so it must exist before any of them runs.
	 */
	public static ArrayList<BubbleLayout> mBubbleList;
	public static boolean mAddedBubbles = false;
	public static SharedPreferences mPref;
	@Override
	public void onCreate() {
		// Must precede the preference block below, because saving and restoring index into the
		// bubble list this call creates.
		initializeFlikApp();
		//init shared preference
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		//first run: store the default bubble information once
		if (!mPref.getBoolean("SAVED_FLIK", false)) {			
			// On first launch mIsServiceRunning is still the false set by initializeFlikApp, so
			// the service is stored as not running.
			saveFlikInformation(mIsServiceRunning);
			SharedPreferences.Editor editor = mPref.edit();
			editor.putBoolean("SAVED_FLIK", true);
			editor.commit();
		}else {
			//restore information
			restoreFlikInformation();
			//link and add apps and shortcuts to bubbles
            //we have to traverse the mBubbleList and get the link name and go traverse applications
            //list again to match packagename to set the icons in the respective bubble slots
			libRetrieveApplicationList list = new libRetrieveApplicationList(getApplicationContext());
            // The returned list holds only packages with a launch intent, a non-empty label and
            // package name, and a non-zero icon resource.
            ArrayList<ApplicationNode> apps = list.getInstalledApps(false); /* false = no system packages */
			
            //*******************************************************************************
            if (apps != null) {
            	int idx = 0, t = 0;
            	BubbleLayout bl;
            	for (idx = 0; idx<mBubbleList.size(); idx++) {
            		bl = mBubbleList.get(idx);
                    // Linear scan per bubble: the first app whose package name equals the bubble's
                    // linked name supplies its icon, and a bubble with no match keeps its current
                    // icon.
                    for (t = 0; t<apps.size(); t++)
                	if (bl.mLinkAppName.equals(apps.get(t).pname)) {
                		bl.mIcon = apps.get(t).icon;
                		break;
                	}
            	}//for
            	// Only the list is emptied; the icons already assigned stay referenced by the
            	// bubbles.
            	apps.clear();
        	}
            //*********************************************************************************
		}		
	}
	
	@Override
	public void  onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any other orientation value leaves the stored width and height unchanged, but the
		// bubbles are still reconfigured below.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsPortrait = true;		
			mScreenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			mScreenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;		
		}else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsPortrait = false;
			mScreenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			mScreenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		}
		for(int idx = 0; idx<mBubbleList.size(); idx++) {
			BubbleLayout bl = mBubbleList.get(idx);
			bl.configBubble();
		}
		// Both service calls need the running flag and a non-null BubbleService.self; initBubbles
		// is tried only while no bubbles are recorded as added.
		if (!mAddedBubbles && mIsServiceRunning && BubbleService.self != null) {
			BubbleService.self.initBubbles(true);
		}
		if (mIsServiceRunning && BubbleService.self != null) {
			BubbleService.redrawBubbles();
		}
		mIsOrientationChanged = true;
	}
	
	public static void HandleSetting() {
		BubbleSetting.ShowHideMe();
	}	

	@Override
	public void onTerminate() {	
		saveFlikInformation(mIsServiceRunning);
	}

	/**
	 * Resets all static state: creates bubbles numbered 0 to 5 and reads orientation, width,
	 * height and density from the current resources.
	 */
	public void initializeFlikApp() {
		//create bubbles
		int idx = 0;
		BubbleLayout bl;
		mBubbleList = new ArrayList<BubbleLayout>();		
		mIsServiceRunning = false;
		mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;		
		mScreenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		mDPI = getApplicationContext().getResources().getDisplayMetrics().densityDpi;
		for (idx = 0; idx<6; idx++) {
			bl = new BubbleLayout(getApplicationContext(), idx);
			mBubbleList.add(bl);
		}
		mIsOrientationChanged = false;
		mShowSetting = true;
		mAddedBubbles = false;
	}
	
	/**
	 * Writes bubbles 0 to 4 under FLIK_BUBBLE_<index>_ISREADY and _LINKAPPNAME keys plus the given
	 * service flag, committing synchronously; mPref and mBubbleList must already be set.
	 */
	public static void saveFlikInformation(boolean bIsServiceRunning) {
		SharedPreferences.Editor editor = mPref.edit();
		BubbleLayout bl = mBubbleList.get(0);
		editor.putBoolean("FLIK_BUBBLE_0_ISREADY", bl.mIsReady);
		editor.putString("FLIK_BUBBLE_0_LINKAPPNAME", bl.mLinkAppName);
		bl = mBubbleList.get(1);
		editor.putBoolean("FLIK_BUBBLE_1_ISREADY", bl.mIsReady);
		editor.putString("FLIK_BUBBLE_1_LINKAPPNAME", bl.mLinkAppName);
		bl = mBubbleList.get(2);
		editor.putBoolean("FLIK_BUBBLE_2_ISREADY", bl.mIsReady);
		editor.putString("FLIK_BUBBLE_2_LINKAPPNAME", bl.mLinkAppName);
		bl = mBubbleList.get(3);
		editor.putBoolean("FLIK_BUBBLE_3_ISREADY", bl.mIsReady);
		editor.putString("FLIK_BUBBLE_3_LINKAPPNAME", bl.mLinkAppName);
		bl = mBubbleList.get(4);
		editor.putBoolean("FLIK_BUBBLE_4_ISREADY", bl.mIsReady);
		editor.putString("FLIK_BUBBLE_4_LINKAPPNAME", bl.mLinkAppName);
		editor.putBoolean("FLIK_SERVICE_ISRUNNING", bIsServiceRunning);
		editor.commit();
	}

	/**
	 * Reads the keys written by saveFlikInformation back into bubbles 0 to 4 and the service flag,
	 * using false for unsaved flags.
	 */
	public static void restoreFlikInformation() {
		BubbleLayout bl = mBubbleList.get(0);
		bl.mIsReady = mPref.getBoolean("FLIK_BUBBLE_0_ISREADY", false);
		bl.mLinkAppName = mPref.getString("FLIK_BUBBLE_0_LINKAPPNAME", "");
		bl = mBubbleList.get(1);
		bl.mIsReady = mPref.getBoolean("FLIK_BUBBLE_1_ISREADY", false);
		bl.mLinkAppName = mPref.getString("FLIK_BUBBLE_1_LINKAPPNAME", "");
		bl = mBubbleList.get(2);
		bl.mIsReady = mPref.getBoolean("FLIK_BUBBLE_2_ISREADY", false);
		bl.mLinkAppName = mPref.getString("FLIK_BUBBLE_2_LINKAPPNAME", "");
		bl = mBubbleList.get(3);
		bl.mIsReady = mPref.getBoolean("FLIK_BUBBLE_3_ISREADY", false);
		bl.mLinkAppName = mPref.getString("FLIK_BUBBLE_3_LINKAPPNAME", "");
		bl = mBubbleList.get(4);
		bl.mIsReady = mPref.getBoolean("FLIK_BUBBLE_4_ISREADY", false);
		bl.mLinkAppName = mPref.getString("FLIK_BUBBLE_4_LINKAPPNAME", "");
		mIsServiceRunning = mPref.getBoolean("FLIK_SERVICE_ISRUNNING", false);
	}	
}
