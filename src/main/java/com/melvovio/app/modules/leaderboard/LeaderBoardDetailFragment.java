package com.melvovio.app.modules.leaderboard;

import com.melvovio.app.BaseFragment;

/**
 * Screen of one leaderboard entry (Navigation.LEADER_BOARD_DETAILS).
 */
public class LeaderBoardDetailFragment extends BaseFragment {
}
