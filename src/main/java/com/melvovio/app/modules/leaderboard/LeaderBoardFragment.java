package com.melvovio.app.modules.leaderboard;

import com.melvovio.app.BaseFragment;

/**
 * Screen of the leaderboard module (Navigation.LEADER_BOARD).
 */
public class LeaderBoardFragment extends BaseFragment {
}
