package com.melvovio.app.modules.activityFeed1;

import com.melvovio.app.BaseFragment;

/**
 * Screen of one post with its comments (Navigation.DETAIL_POST).
 */
public class PostDetailFragment extends BaseFragment {
}
