package com.melvovio.app.modules.activityFeed1;

import com.melvovio.app.BaseFragment;

/**
 * Screen that shares a post (Navigation.SCREEN_SHARE).
 */
public class ShareFragment extends BaseFragment {
}
