package com.melvovio.tcanalytics.actions.fragment;

import android.support.v4.app.Fragment;

/**
 * The messenger's chat page for a device and bundle.
 */
public class ChatFragment extends Fragment {
	private String deviceid,bundleid;

	public static ChatFragment newInstance(String deviceid, String bundleid) {
		ChatFragment fr = new ChatFragment();
		fr.deviceid = deviceid;
		fr.bundleid = bundleid;
		return fr;
	}
}
