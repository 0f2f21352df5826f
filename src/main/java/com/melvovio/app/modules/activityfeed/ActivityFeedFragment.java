package com.melvovio.app.modules.activityfeed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.activityfeed.view.ActivityFeedView;

/**
 * Screen of the old activity feed (Navigation.ACTIVITY_FEED): the posts of the event in
 * "eventid", fetched again each time the screen comes to the front.
 */
public class ActivityFeedFragment extends BaseFragment {

	private ActivityFeedView afv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		afv = new ActivityFeedView(getActivity(), getArguments().getString("eventid"), null, null);
		return afv;
	}

	@Override
	public void onResume() {
		super.onResume();
		afv.onResume();
	}
}
