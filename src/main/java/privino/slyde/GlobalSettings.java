/*
 * Lets the user switch two saved boolean flags, BootFlag and BackgroundFlag, kept in the
 * "Settings" preferences that BubbleSetting also reads. onCreate loads each flag into its
 * checkbox, writing true when the key is absent, and onCheckedChanged commits every change at
 * once.
 */
package privino.slyde;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class GlobalSettings extends Activity implements CompoundButton.OnCheckedChangeListener {

	private CheckBox bootCheck;
	private CheckBox backgroundCheck;
	private SharedPreferences settingsPref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		settingsPref = getSharedPreferences("Settings", 0);

		bootCheck = (CheckBox)findViewById(R.id.bootCheck);
		backgroundCheck = (CheckBox)findViewById(R.id.backgroundCheck);

		// The listeners are set before the setChecked calls below, so any of those calls that
		// changes a box's state also fires onCheckedChanged and writes the value again.
		bootCheck.setOnCheckedChangeListener(this);
		backgroundCheck.setOnCheckedChangeListener(this);

		if (settingsPref.contains("BootFlag")) {
			bootCheck.setChecked(settingsPref.getBoolean("BootFlag",false));
		}
		else {
			bootCheck.setChecked(true);
			settingsPref.edit().putBoolean("BootFlag", true).commit();
		}

		if (settingsPref.contains("BackgroundFlag")) {
			backgroundCheck.setChecked(settingsPref.getBoolean("BackgroundFlag",true));
		}
		else {
			backgroundCheck.setChecked(true);
			settingsPref.edit().putBoolean("BackgroundFlag", true).commit();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Each box is told apart by view id; any other id is ignored.
		switch(buttonView.getId()) {
		case R.id.bootCheck:
			if (isChecked) 
				settingsPref.edit().putBoolean("BootFlag", true).commit();
			else 
				settingsPref.edit().putBoolean("BootFlag", false).commit();
			break;

		case R.id.backgroundCheck:
			if (isChecked)
				settingsPref.edit().putBoolean("BackgroundFlag", true).commit();
			else 
				settingsPref.edit().putBoolean("BackgroundFlag", false).commit();
			break;
		}	
	}
}
