/*
 * Starts BubbleService once boot completes, only if the BootFlag setting in the private Settings
 * preferences is true.
 */
package privino.autoboot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import privino.slyde.BubbleService;

public class MBootReceiver extends BroadcastReceiver{
	
	SharedPreferences bootFlagPref;

	@Override
	public void onReceive(Context context, Intent intent) {
		bootFlagPref = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		
		boolean bootFlag = bootFlagPref.getBoolean("BootFlag", false);
		
		// A never-saved BootFlag reads as false, so nothing starts until it is stored as true.
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) && bootFlag)
		{
			context.startService(new Intent(context.getApplicationContext(),BubbleService.class));
		}
	}
}
