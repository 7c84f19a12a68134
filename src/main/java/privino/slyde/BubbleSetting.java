/*
 * Shows the screen where the user picks an installed app for each of five bubble slots, indexes
 * 0–4 of SlydeApp.mBubbleList, and starts or stops BubbleService. onCreate loads and sorts the
 * installed apps once, then initComponentListener wires the slot clicks and the start, stop and
 * settings buttons, and builds one PopupWindow that every slot reuses. Picking an app writes its
 * package name, icon and ready flag into the slot's BubbleLayout in SlydeApp's static list. Index
 * 5 of that list is the main bubble, which onResume moves to its first stored point for the
 * current orientation.
 */
package privino.slyde;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import privino.slyde.lib.libListPopupWindowAdapter;
import privino.slyde.lib.libRetrieveApplicationList;

@SuppressLint("HandlerLeak")
public class BubbleSetting extends Activity {

	/**
	 * layout0 to layout4 hold bubble slots 0–4 and layout5 holds the main bubble; showLayoutOnOff
	 * shows or hides all six together.
	 */
	private LinearLayout layout0;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;
	private LinearLayout layout4;
	private LinearLayout layout5;

	/**
	 * Built once in initPopupWindow and reused by every slot; showPopupWindow only changes the
	 * header text and the item-click listener before showing it.
	 */
	private PopupWindow popupWindow;
	private ListView listView;
	/**
	 * Item positions from the popup lists are used directly as indexes into this list, so its
	 * order must match the adapters built from it.
	 */
	private ArrayList<ApplicationNode> apps = null;
	private TextView textHeader;
	/**
	 * Null until the first onCreate finishes and again once that screen is destroyed, which is
	 * why ShowHideMe checks it.
	 */
	public static BubbleSetting self = null;
	SharedPreferences settingsPref;
	boolean backgroundFlag = false;
	/**
	 * Ignores case, so "camera" sorts between "Browser" and "Dialer" instead of after every
	 * capitalized name.
	 */
	private static final Comparator<ApplicationNode> appNameComparator = new Comparator<ApplicationNode>() {
		@Override
		public int compare(ApplicationNode obj1, ApplicationNode obj2) {

			return String.CASE_INSENSITIVE_ORDER.compare(obj1.appname, obj2.appname);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {

		apps = null;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bubble_setting);

		// Setting initializations
		settingsPref = getSharedPreferences("Settings", 0);
		// The field is only overwritten when the key exists, so before GlobalSettings first saves
		// it the field stays false.
		if (settingsPref.contains("BackgroundFlag")) {
			backgroundFlag = settingsPref.getBoolean("BackgroundFlag", false);
		}
		// Any orientation other than portrait or landscape leaves mIsPortrait unchanged.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			SlydeApp.mIsPortrait = true;
		} else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			SlydeApp.mIsPortrait = false;
		}

		libRetrieveApplicationList list = new libRetrieveApplicationList(getApplicationContext());
		ArrayList<ApplicationNode> tempApps = list.getInstalledApps(false);
		apps = new ArrayList<ApplicationNode>();
		// The copy is needed because tempApps is cleared just below, while apps must stay filled
		// for sorting and the popups.
		for (int idx = 0 ; idx < tempApps.size() ; idx ++) 
			apps.add(tempApps.get(idx));
		
		if (tempApps != null ) 
			tempApps.clear();

		// Must be sorted before initComponentListener, because initPopupWindow hands apps to the
		// list adapter.
		Collections.sort(apps, appNameComparator);

		// Must run before showLayoutOnOff, which dereferences layout0 to layout5, and those are
		// only assigned in here.
		initComponentListener();

		//Check if bubbles are running
		if (SlydeApp.mIsServiceRunning)
			showLayoutOnOff(false);
		else
			showLayoutOnOff(true);
		SlydeApp.mBubbleList.get(5).mIsMainBubbleHide = false;
		// Assigned last, so ShowHideMe cannot reach an instance whose views are not yet set up.
		self = this;
	}

	@Override
	public void onResume() {

		super.onResume();

		// Only when the service already runs: it is started again and the main bubble is reset to
		// the first stored point for the current orientation.
		if (SlydeApp.mIsServiceRunning) {

			startService(new Intent(this, BubbleService.class));
			
			if (SlydeApp.mIsPortrait) {
				SlydeApp.mBubbleList.get(5).mParams.x = SlydeApp.mBubbleList.get(5).mPointListPortrait.get(0).x;
				SlydeApp.mBubbleList.get(5).mParams.y = SlydeApp.mBubbleList.get(5).mPointListPortrait.get(0).y;
			} else {
				SlydeApp.mBubbleList.get(5).mParams.x = SlydeApp.mBubbleList.get(5).mPointListLandscape.get(0).x;
				SlydeApp.mBubbleList.get(5).mParams.y = SlydeApp.mBubbleList.get(5).mPointListLandscape.get(0).y;
			} 

			// The new position is pushed to the on-screen window only once the bubbles were added
			// and the service's window manager exists.
			if (SlydeApp.mAddedBubbles) {

				SlydeApp.mBubbleList.get(5).invalidate();
				if (BubbleService.tempWndMgr != null) 
					BubbleService.tempWndMgr.updateViewLayout(SlydeApp.mBubbleList.get(5), SlydeApp.mBubbleList.get(5).mParams);
			}
		}
	}

	/**
	 * Sends the whole task to the background rather than finishing the activity; does nothing when
	 * mShowSetting is true or no instance is registered.
	 */
	public static void ShowHideMe() {

		if (!SlydeApp.mShowSetting && self != null) { 
			self.moveTaskToBack(true);
		}
	}

	public void onDestroy() {

		// finishing method of the activity.
		super.onDestroy();
		// Clears self only if it still points here, so a newer instance created before this one is
		// destroyed stays registered.
		if (self == this)
			self = null;
	}

	public void loadAppIcon() {

		// Stops one short of the list's end, so its last entry is skipped; only indexes 0–4 have a
		// view in the switch, and slots not yet ready keep their layout's default icon and
		// background.
		for (int idx = 0 ; idx < SlydeApp.mBubbleList.size()-1 ; idx ++) {

			BubbleLayout bl = SlydeApp.mBubbleList.get(idx);

			if (bl.mIsReady) {

				Drawable d = bl.mIcon;
				
				switch (idx) {

				case 0:
					((ImageView)findViewById(R.id.ivBubble0)).setImageDrawable(d);
					((LinearLayout)findViewById(R.id.layoutBubble0)).setBackgroundResource(R.drawable.button_button_blank);
					break;

				case 1:
					((ImageView)findViewById(R.id.ivBubble1)).setImageDrawable(d);
					((LinearLayout)findViewById(R.id.layoutBubble1)).setBackgroundResource(R.drawable.button_button_blank);
					break;

				case 2:
					((ImageView)findViewById(R.id.ivBubble2)).setImageDrawable(d);
					((LinearLayout)findViewById(R.id.layoutBubble2)).setBackgroundResource(R.drawable.button_button_blank);
					break;

				case 3:
					((ImageView)findViewById(R.id.ivBubble3)).setImageDrawable(d);
					((LinearLayout)findViewById(R.id.layoutBubble3)).setBackgroundResource(R.drawable.button_button_blank);
					break;

				case 4:
					((ImageView)findViewById(R.id.ivBubble4)).setImageDrawable(d);
					((LinearLayout)findViewById(R.id.layoutBubble4)).setBackgroundResource(R.drawable.button_button_blank);
					break;

				}
			}
		}
	}

	public void initPopupWindow() {
		
		View popupView = LayoutInflater.from(this).inflate(R.layout.popup, null);
		// Sized from the screen: on 1080x1920 it is 972x1824; the last argument makes it
		// focusable, and outside touches can dismiss it.
		popupWindow = new PopupWindow(popupView, (int)(SlydeApp.mScreenWidth * 0.9), (int)(SlydeApp.mScreenHeight * 0.95), true);
		popupWindow.setOutsideTouchable(true);
		listView = (ListView) popupView.findViewById(R.id.applistview);
		listView.setAdapter(new libListPopupWindowAdapter(getApplicationContext(), R.layout.item, apps));
		textHeader = (TextView)popupView.findViewById(R.id.textHeader);
		TextView textFooter = (TextView)popupView.findViewById(R.id.textFooter);
		// The footer serves as the close control for the popup.
		textFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
			}});
	}

	@SuppressWarnings("deprecation")
	public void initComponentListener() {

		// Safe to call before the layout fields are set, because loadAppIcon looks its views up by
		// id itself.
		loadAppIcon();

		layout5 = (LinearLayout) findViewById(R.id.layoutMainBubble);

		layout0 = (LinearLayout) findViewById(R.id.layoutBubble0);
		layout0.setClickable(true);
		layout0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				showPopupWindow(v, 0);
			}
		});

		layout1 = (LinearLayout) findViewById(R.id.layoutBubble1);
		layout1.setClickable(true);
		layout1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				showPopupWindow(v, 1);
			}
		});

		layout2 = (LinearLayout) findViewById(R.id.layoutBubble2);
		layout2.setClickable(true);
		layout2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				showPopupWindow(v, 2);
			}
		});

		layout3 = (LinearLayout) findViewById(R.id.layoutBubble3);
		layout3.setClickable(true);
		layout3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				showPopupWindow(v, 3);
			}
		});

		layout4 = (LinearLayout) findViewById(R.id.layoutBubble4);
		layout4.setClickable(true);
		layout4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				showPopupWindow(v, 4);
			}
		});

		Button btnStartService = (Button) findViewById(R.id.btnStartService);
		btnStartService.setOnClickListener(new View.OnClickListener() {
			// Hides the slots, starts the service and closes this screen.
			public void onClick(View v) {

				showLayoutOnOff(false);
				startService(new Intent(BubbleSetting.this, BubbleService.class));
				finish();
			}
		});

		Button btnStopService = (Button) findViewById(R.id.btnStopService);
		btnStopService.setOnClickListener(new View.OnClickListener() {
			// Shows the slots again and sets mShowSetting, so ShowHideMe no longer moves this
			// screen to the background.
			public void onClick(View v) {

				showLayoutOnOff(true);
				SlydeApp.mShowSetting = true;
				stopService(new Intent(BubbleSetting.this, BubbleService.class));
			}
		});
		
		Button btnSettings = (Button) findViewById(R.id.btnSettings);
		btnSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				BubbleSetting.this.startActivity(new Intent(BubbleSetting.this, GlobalSettings.class));
			}
		});
		// Slot clicks reach showPopupWindow, which uses popupWindow, listView and textHeader, so
		// these must be set up here.
		initPopupWindow();
	}

	public void showLayoutOnOff(boolean on) {

		// INVISIBLE keeps each view's space in the layout, so the buttons do not shift when slots
		// hide.
		layout0.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
		layout1.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
		layout2.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
		layout3.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
		layout4.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
		layout5.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * A picker anchored to the tapped slot, with a new ListPopupWindow and adapter on each call; a
	 * pick sets the same BubbleLayout fields as showPopupWindow but does not invalidate the
	 * bubble.
	 */
	public void showListPopupWindow(View v, final int id) {

		LinearLayout layout = (LinearLayout) v;
		final BubbleLayout bl = SlydeApp.mBubbleList.get(id);

		// Click Listener on ListPopupWindow
		final ImageView iv = (ImageView) layout.getChildAt(0);
		final ListPopupWindow popup = new ListPopupWindow(this);
		popup.setAnchorView(v);
		popup.setWidth((int)(SlydeApp.mScreenWidth * 0.9));
		popup.setAdapter(new libListPopupWindowAdapter(getApplicationContext(), R.layout.item, apps));
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

				bl.mIsReady = true;
				bl.mLinkAppName = apps.get(position).pname;
				bl.mIcon = apps.get(position).icon;
				iv.setImageDrawable(bl.mIcon);
				layout.setBackgroundResource(R.drawable.button_button_blank);
				
				popup.dismiss();
			}
		});
		popup.show();
	}

	public void showPopupWindow(View v, final int id) {

		LinearLayout layout = (LinearLayout) v;
		final BubbleLayout bl = SlydeApp.mBubbleList.get(id);

		final ImageView iv = (ImageView) layout.getChildAt(0);
		textHeader.setText(" Set App for Bubble "+ id);
		// Replaced on every call, so the shared list writes into whichever slot was tapped last.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

				bl.mIsReady = true;
				bl.mLinkAppName = apps.get(position).pname;
				bl.mIcon = apps.get(position).icon;
				iv.setImageDrawable(bl.mIcon);

				// The blank background marks the slot as assigned.
				switch (id) {

				case 0:
					layout0.setBackgroundResource(R.drawable.button_button_blank);
					break;
				case 1:
					layout1.setBackgroundResource(R.drawable.button_button_blank);
					break;
				case 2:
					layout2.setBackgroundResource(R.drawable.button_button_blank);
					break;
				case 3:
					layout3.setBackgroundResource(R.drawable.button_button_blank);
					break;
				case 4:
					layout4.setBackgroundResource(R.drawable.button_button_blank);
					break;
				}
				// Redraws the bubble with its new icon.
				bl.invalidate();
				popupWindow.dismiss();
				
			}
		});
		// Portrait leaves 5% margins: on 1080x1920 the popup sits at (54, 96). Landscape narrows
		// it to 35% of the width and places it at 35% across: on 1920x1080 it is 672 wide at (672,
		// 54).
		if(SlydeApp.mIsPortrait) {
			popupWindow.showAtLocation((View) findViewById(R.id.bubblesetting),Gravity.TOP|Gravity.LEFT, (int)(SlydeApp.mScreenWidth*0.1/2), (int)(SlydeApp.mScreenHeight*0.1/2));
		} else {
			popupWindow.setWidth((int) (SlydeApp.mScreenWidth*0.35));
			popupWindow.showAtLocation((View) findViewById(R.id.bubblesetting),Gravity.TOP|Gravity.LEFT, (int)(SlydeApp.mScreenWidth*0.7/2), (int)(SlydeApp.mScreenHeight*0.1/2));
		}
		
	}
}
