package com.melvovio.app.modules.askaquestion;

import com.melvovio.app.BaseFragment;

/**
 * Screen of the questions of a session or speaker (Navigation.QUESTION_LIST).
 */
public class QuestionListFragment extends BaseFragment {
}
