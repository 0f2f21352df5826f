package com.melvovio.app.modules.activityFeed1;

import com.melvovio.app.BaseFragment;

/**
 * Screen that shows a post's image full size (Navigation.FULL_SCREEN_IMAGE).
 */
public class FullScreenImage extends BaseFragment {
}
