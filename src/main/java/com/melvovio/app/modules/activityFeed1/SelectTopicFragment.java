package com.melvovio.app.modules.activityFeed1;

import com.melvovio.app.BaseFragment;

/**
 * Screen that picks the topics of a post (Navigation.SELECT_TOPICS).
 */
public class SelectTopicFragment extends BaseFragment {
}
