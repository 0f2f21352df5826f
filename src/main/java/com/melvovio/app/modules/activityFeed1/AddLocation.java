package com.melvovio.app.modules.activityFeed1;

import com.melvovio.app.BaseFragment;

/**
 * Screen that adds a location to a new post (Navigation.ADD_LOCATION).
 */
public class AddLocation extends BaseFragment {
}
