package com.melvovio.app.modules.activityFeed1;

import com.melvovio.app.BaseFragment;

/**
 * Screen of the activity feed module (Navigation.NEW_ACTIVITY_FEED).
 */
public class ActivityFeedBase extends BaseFragment {
}
