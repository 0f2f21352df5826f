package com.melvovio.app.modules.askaquestion;

import com.melvovio.app.BaseFragment;

/**
 * Screen that asks a new question (Navigation.ADD_A_QUESTION).
 */
public class AddQuestionFragment extends BaseFragment {
}
