package com.melvovio.app.modules.activityFeed1;

import com.melvovio.app.BaseFragment;

/**
 * Screen of who liked or shared a post (Navigation.DETAIL_SHARE_LIKE).
 */
public class ShareLikeDetailFragment extends BaseFragment {
}
