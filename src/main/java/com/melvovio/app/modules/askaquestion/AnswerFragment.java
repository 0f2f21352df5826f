package com.melvovio.app.modules.askaquestion;

import com.melvovio.app.BaseFragment;

/**
 * Screen that answers a question (Navigation.ANSWER_QUESTION).
 */
public class AnswerFragment extends BaseFragment {
}
