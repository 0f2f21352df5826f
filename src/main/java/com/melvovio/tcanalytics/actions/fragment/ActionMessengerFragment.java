/*
 * Shows a chat page, a call page, or both in a ViewPager, depending on settings fetched from a
 * server. Once the activity exists, SettingsThread posts the bundle id and reads the "settings"
 * JSON object. It creates ChatFragment and CallFragment only for the features the settings turn
 * on, then posts setupPage to the UI thread. setupPage adds action bar tabs when both pages exist
 * and installs FragmentAdapter. The two fragment fields are written on the worker thread and read
 * on the UI thread. Tab and page selection are kept in step through the listener callbacks.
 */
package com.melvovio.tcanalytics.actions.fragment;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ActionMessengerFragment extends Fragment implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
	private String deviceid,bundleid;
	/**
	 * Stores the ids that the settings request and both child fragments are built with.
	 */
	public static ActionMessengerFragment newInstance(String deviceid, String bundleid) {
		ActionMessengerFragment fr = new ActionMessengerFragment();
		fr.deviceid = deviceid;
		fr.bundleid = bundleid;
		return fr;
	}
	
	/**
	 * Each stays null unless the server settings enable it; these nulls decide the page count and
	 * whether tabs appear.
	 */
	private CallFragment callFragment;
	private ChatFragment chatFragment;
	
	/**
	 * Kept across view destruction so onCreateView can hand back the same pager instead of
	 * building a new one.
	 */
	private ViewPager viewpager;
	
	public ActionMessengerFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		if (viewpager == null) {
			viewpager = new ViewPager(getActivity());
			viewpager.setId(View.generateViewId()); // FragmentStatePagerAdapter needs its pager's id
			viewpager.setOnPageChangeListener(this);
		} else {
			// reuse the existing pager; detach it from its old parent first
			ViewGroup parent = (ViewGroup) viewpager.getParent();
			if (parent != null) {
				parent.removeView(viewpager);
			}
		}
		return viewpager;
	} 

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Pages only appear after this request completes; until then the pager has no adapter.
		new SettingsThread().start();
	}

	@Override
	public void onDestroyView() {
		// Tabs are added again by setupPage when the view is recreated.
		if (callFragment != null && chatFragment != null && getActivity() != null) {
			ActionBar ab = getActivity().getActionBar();
			// Back to standard mode so the host activity's action bar does not keep showing tabs
			// for this fragment.
			ab.removeAllTabs();
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		super.onDestroyView();
	}
	
	/**
	 * Posted through runOnUiThread because the action bar and pager must be changed on the main
	 * thread.
	 */
	Runnable setupPage = new Runnable() {
		
		@Override
		public void run() {
			// tabs are only needed when both chat and call are available
			if (callFragment != null && chatFragment != null) {
				ActionBar ab = getActivity().getActionBar();
				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				// Clearing first keeps tabs from doubling if this runs again. Chat is added before
				// Call to match adapter positions 0 and 1, so a tab's position equals its page
				// index.
				ab.removeAllTabs();
				ab.addTab(ab.newTab().setText("Chat").setTabListener(ActionMessengerFragment.this));
				ab.addTab(ab.newTab().setText("Call").setTabListener(ActionMessengerFragment.this));
			}

			// A fresh adapter each run; with neither fragment enabled the count is 0 and the pager
			// stays empty.
			viewpager.setAdapter(new FragmentAdapter(getChildFragmentManager()));	
		}
	};
	
	
	private class FragmentAdapter extends FragmentStatePagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// With both enabled, position 0 is chat and 1 is call; with one enabled, the only
			// non-null fragment is returned for position 0.
			if (getCount() > 1) { // both fragments shown
				return position == 0 ? chatFragment : callFragment;
			} else { // only one fragment shown
				if (chatFragment == null) 
					return callFragment;
				else
					return chatFragment;
			}
		}
		
		@Override
		public int getCount() {
			// Result is 0, 1 or 2, one for each non-null fragment.
			int count = 0;
			if (chatFragment != null) 
				count++;
			if (callFragment != null) 
				count++;
			return count;
		}
	}
	
	private class SettingsThread extends Thread{ 
  		
  		@Override
  		public void run(){
  			try {
  				// The endpoint path is appended to the api_url string resource.
  				HttpPost post = new HttpPost(getContext().getString(R.string.api_url)+"0.1/messagingservice/getSettings");
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("bundle", bundleid));
				// Form-encoded body holding a single bundle parameter, UTF-8.
				post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
				
				HttpClient client = new DefaultHttpClient();
				try {
				HttpResponse response = client.execute(post);
				// Any other status leaves both fragments null and skips setupPage.
				if(response.getStatusLine().getStatusCode() == 200){
					String resp = EntityUtils.toString(response.getEntity());
					JSONObject json = new JSONObject(resp);
					// getJSONObject throws when "settings" is missing; the catch below handles it.
					JSONObject set = json.getJSONObject("settings");
					
					// optString gives an empty string for a missing key, so a feature is enabled
					// only when its value reads exactly "1".
					if (set.optString("chat").equals("1")) {
						chatFragment = ChatFragment.newInstance(deviceid, bundleid);
					}
					// Either call flag enables the call page; the whole settings object goes to
					// CallFragment.
					if (set.optString("callButton").equals("1") || set.optString("callBackButton").equals("1")) {
						callFragment = CallFragment.newInstance(deviceid, bundleid, set);
					}
					
					// The fragment may already be detached when the response arrives, and then
					// there is no activity to run the UI step on.
					if (getActivity() == null) return;
					getActivity().runOnUiThread(setupPage);
				}
				} finally {
					// Runs whether execute succeeds or throws, releasing the client's connections.
					client.getConnectionManager().shutdown();
				}
  			}
  			catch(Exception e){
  				// Network and JSON failures are only logged, so no pages are shown.
  				e.printStackTrace();
  			}
  			super.run();
  		}
  	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab positions equal page indices because setupPage adds Chat before Call.
		viewpager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Tabs exist only when both fragments do; with a single page the action bar is not in tab
		// mode.
		if (callFragment != null && chatFragment != null) {
			getActivity().getActionBar().setSelectedNavigationItem(position);
		}
	}
}
