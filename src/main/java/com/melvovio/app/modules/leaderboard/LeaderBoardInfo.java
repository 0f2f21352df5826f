package com.melvovio.app.modules.leaderboard;

import com.melvovio.app.BaseFragment;

/**
 * Screen that explains the leaderboard (Navigation.LEADER_BOARD_INFO).
 */
public class LeaderBoardInfo extends BaseFragment {
}
