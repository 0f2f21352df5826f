package com.melvovio.app.modules.activityFeed1;

import com.melvovio.app.BaseFragment;

/**
 * Screen that picks a speaker for a post (Navigation.SELECT_SPEAKER).
 */
public class SelectSpeakerFragment extends BaseFragment {
}
