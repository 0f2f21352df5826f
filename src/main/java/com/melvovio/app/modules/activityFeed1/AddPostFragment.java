package com.melvovio.app.modules.activityFeed1;

import com.melvovio.app.BaseFragment;

/**
 * Screen that writes a new post (Navigation.AAD_POST).
 */
public class AddPostFragment extends BaseFragment {
}
