/*
 * Finds which device services (internet, Bluetooth, location) the launchers of one event need and
 * shows one swipeable page for each needed service that is currently off. Each page has a button
 * that opens the matching system settings screen. onResume recomputes the list each time the
 * fragment comes back to the front, so returning from a settings screen with everything switched
 * on finishes the activity. A row of marker images under the pager follows the current page
 * through onPageSelected. The static openSettings runs the same check from outside and opens this
 * screen only when something is missing, passing the event id under the same "eventid" key that
 * onResume reads.
 */
package com.melvovio.app.modules.settings;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The inflated view v is kept across view recreation. When it already exists, it is
		// detached from its old parent before being returned, because a view can have only one
		// parent. retained records that case.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_device_settings, container, false);
		} else {
			retained = true;
			if (v.getParent() != null)
				((ViewGroup)v.getParent()).removeView(v);
		}
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Each flag is set if at least one launcher of the event has the matching "...required"
		// column equal to "1". A missing column defaults to "0", so it does not count.
		boolean checkInternet = false;
		boolean checkBleutooth = false;
		boolean checkLocation = false;
		String eventid = getArguments().getString("eventid");
		
		List<TCObject> launchers = DB.getListFromDb("launchers", "eventid", eventid, "order_value +0 DESC, id");
		for(TCObject launcher : launchers){
			//check internet
			if(launcher.get("internetrequired", "0").equals("1"))
				checkInternet = true;
			//check bluetooth
			if(launcher.get("bluetoothrequired", "0").equals("1"))
				checkBleutooth = true;
			//check location
			if(launcher.get("locationservicesrequired", "0").equals("1"))
				checkLocation = true;
		}
		
		// The order of these checks sets the page order. For example, if internet and location are
		// required and both are off, the pages are [Internet, LocationServices] and the Internet
		// page comes first.
		List<Permission> permissions = new ArrayList<Permission>();
		
		if(checkInternet)
			if(!isWifiOrMobileEnabled(getActivity()))
				permissions.add(Permission.Internet);
		if(checkBleutooth)
			if(!isBluetoothEnabled(getActivity()))
				permissions.add(Permission.Bluetooth);
		if(checkLocation)
			if(!isLocationEnabled(getActivity()))
				permissions.add(Permission.LocationServices);
		
		// When no required service is missing, for example after the user has switched everything
		// on and come back, the screen closes itself.
		if(permissions.size() == 0)
			getActivity().finish();
		else {
			
			ViewPager viewPager = (ViewPager) getView().findViewById(R.id.viewerpager);
			ViewGroup pager = (ViewGroup) getView().findViewById(R.id.viewerpager_indicator);
			// Old markers are removed first because onResume runs on every return to the fragment;
			// without this, the dots would pile up each time.
			pager.removeAllViews();
			// With a single page the indicator would be meaningless, so it is hidden.
			if(permissions.size() <= 1)
				pager.setVisibility(View.GONE);
			else
				pager.setVisibility(View.VISIBLE);

			UI.getColorOverlay(getActivity(), R.drawable.viewpager_marker_active, LO.getLo("launcherTextColor"));
			UI.getColorOverlay(getActivity(), R.drawable.viewpager_marker_inactive, LO.getLo("launcherTextColor"));

			// One marker is added per page. Only the first is active, which matches the pager
			// starting at page 0. The 4 is a margin in pixels on each side.
			for(int i = 0; i < permissions.size(); i++) {
				ImageView iv = new ImageView(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = 4;
				lp.rightMargin = 4;
				iv.setLayoutParams(lp);
				
				iv.setBackgroundDrawable(getResources().getDrawable((i == 0) ? R.drawable.viewpager_marker_active : R.drawable.viewpager_marker_inactive));
				pager.addView(iv);
			}
			
			// A fresh adapter is set on every resume, so the pager starts again at page 0 and
			// stays in step with the markers built above.
			viewPager.setAdapter(new SettingsPagerAdapter(permissions));
			viewPager.setOnPageChangeListener(this);
		}

	}
	
	/**
	 * Each value selects one page layout and one system settings action in SettingsPagerAdapter.
	 */
	public enum Permission {
		Bluetooth,
		LocationServices,
		Internet,
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Every marker is redrawn so that only the one at the selected position is active. This
		// relies on the indicator holding exactly one ImageView per page, as built in onResume.
		LinearLayout markers = (LinearLayout)getView().findViewById(R.id.viewerpager_indicator);
		int len = markers.getChildCount();
		
		for (int i = 0; i < len; i++) {
			ImageView iv = (ImageView)markers.getChildAt(i);
			iv.setBackgroundDrawable(getResources().getDrawable((i == position) ? R.drawable.viewpager_marker_active : R.drawable.viewpager_marker_inactive));
		}
	}
	
	/**
	 * Each page's View is also its key object: instantiateItem returns the view, and
	 * isViewFromObject compares by identity.
	 */
	private class SettingsPagerAdapter extends PagerAdapter {
		
		private List<Permission> permissions;
		private LayoutInflater li;
		
		public SettingsPagerAdapter(List<Permission> permissions) {
			this.permissions = permissions;
			li = LayoutInflater.from(getActivity());
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
            View _view = (View) object;
            return view == _view;
		}
		
		@Override
		public int getCount() {
			return permissions.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Permission permission = permissions.get(position);
			
			View view = null;
			// The switch covers all three enum values, so view is always set before it is used
			// below.
			switch (permission) {
			case Bluetooth:
				view = li.inflate(R.layout.view_permission_bluetooth, container, false);
				break;
			case LocationServices:
				view = li.inflate(R.layout.view_permission_location, container, false);
				break;
			case Internet:
				view = li.inflate(R.layout.view_permission_internet, container, false);
				break;
			}

			// Every permission layout must contain a TextView with id button. It is styled from
			// the layout colours and then gets the listener for its permission.
			TextView button = (TextView)view.findViewById(R.id.button);
			button.setTextColor(LO.getLo("textcolorButtons"));
			button.setBackgroundDrawable(UI.getBackground(LO.getLo("buttonBackgroundColor")));
			switch (permission) {
			case Bluetooth:
				button.setOnClickListener(bluetoothClick);
				break;
			case LocationServices:
				button.setOnClickListener(locationClick);
				break;
			case Internet:
				button.setOnClickListener(internetClick);
				break;
			}
			container.addView(view);
			return view;
		}

		/**
		 * Pages hold no state of their own, so a dropped page is simply removed; saveState returns
		 * null for the same reason.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
			ViewPager viewPager = (ViewPager) collection;
	        View _view = (View) view;
	        viewPager.removeView(_view);
		}

		@Override
		public void finishUpdate(View view) {
			
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {
			
		}
		
		
		/**
		 * These listeners only open the system screen. When the user comes back, onResume checks
		 * again and rebuilds or closes this screen.
		 */
		private View.OnClickListener bluetoothClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivity(intent);
			}
		};
		
		private View.OnClickListener locationClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		};	
		
		private View.OnClickListener internetClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		};
	}
	
	//FUNCTION TO CHECK IF WIFI OR MOBILE IS ENABLED
	private static boolean isWifiOrMobileEnabled(Context context) {
		// Any connected active network counts, whatever its type. This returns false when there is
		// no active network at all.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}
	
	private static boolean isBluetoothEnabled(Context context) {
		// A null default adapter means the device has no Bluetooth. That is treated as disabled,
		// so the Bluetooth page is still shown.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			return mBluetoothAdapter.isEnabled();
		} else {
			return false;
		}
	}

	@SuppressLint("NewApi")
	private static boolean isLocationEnabled(Context context) {
		int locationMode = Settings.Secure.LOCATION_MODE_OFF;
		String locationProviders;

		// From KitKat on, the LOCATION_MODE setting is read. If it is not found, locationMode
		// keeps LOCATION_MODE_OFF and the result is false. Older versions count location as on
		// when the allowed-providers string is non-empty.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			return locationMode != Settings.Secure.LOCATION_MODE_OFF;
		} else {
			locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}
	}
	
	/**
	 * Repeats the aggregation done in onResume but reduces it to one boolean, so the settings
	 * screen is opened only when at least one required service is off.
	 */
	public static void openSettings(FragmentActivity act, String eventid) {
		boolean checkInternet = false;
		boolean checkBleutooth = false;
		boolean checkLocation = false;
		List<TCObject> launchers = DB.getListFromDb("launchers", "eventid", eventid, "order_value +0 DESC, id");
		for(TCObject launcher : launchers){
			//check internet
			if(launcher.get("internetrequired", "0").equals("1"))
				checkInternet = true;
			//check bluetooth
			if(launcher.get("bluetoothrequired", "0").equals("1"))
				checkBleutooth = true;
			//check location
			if(launcher.get("locationservicesrequired", "0").equals("1"))
				checkLocation = true;
		}
		boolean openSettings = false;
		if(checkInternet)
			if(!isWifiOrMobileEnabled(act))
				openSettings = true;
		if(checkBleutooth)
			if(!isBluetoothEnabled(act))
				openSettings = true;
		if(checkLocation)
			if(!isLocationEnabled(act))
				openSettings = true;
		
		// The event id goes in as the "eventid" extra; the opened fragment reads it from its
		// arguments in onResume.
		Intent intent = new Intent();
		intent.putExtra("eventid", eventid);
		
		if(openSettings)
			Navigation.open(act, intent, Navigation.SETTINGS_DEVICE, act.getString(R.string.settings));
	}
}
