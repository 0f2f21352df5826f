package com.melvovio.tcanalytics.actions.fragment;

import android.support.v4.app.Fragment;

import org.json.JSONObject;

/**
 * The messenger's call page for a device and bundle, with the messaging settings that offer a call
 * ("callButton") or a call back ("callBackButton").
 */
public class CallFragment extends Fragment {
	private String deviceid,bundleid;
	private JSONObject settings;

	public static CallFragment newInstance(String deviceid, String bundleid, JSONObject settings) {
		CallFragment fr = new CallFragment();
		fr.deviceid = deviceid;
		fr.bundleid = bundleid;
		fr.settings = settings;
		return fr;
	}
}
