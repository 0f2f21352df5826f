/*
 * Loads one poll's questions over the network, shows them one at a time with their options, and
 * submits the chosen option for each question in turn. onCreateView reads the poll from the
 * arguments and builds the views, then prepareViews starts the question loader. onLoadFinished
 * handles both the question and vote loaders, switching on the loader id. The options adapter
 * reports the user's choice through updateSelectedOption into mQuestionAnswerId, which the vote
 * button then sends. A successful vote on the last question may show a confirmation dialog, then
 * posts a handler message that closes the fragment and may open the results screen.
 */
package com.melvovio.app.modules.voting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.JSONAsyncLoader;
import com.melvovio.app.utils.network.ParcelableNameValuePair;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vote fragment, shows the question and its options. User select an option and click on vote button.
 */
public class PollsQuestionFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener, CallbackSelectedOptionInf {
    // Loader ids
    private static final int VOTING_POLL_QUESTIONS = 200002;
    /**
     * The two ids must differ so both loaders can live in the activity's loader manager at the
     * same time, and so onLoadFinished can tell their results apart.
     */
    private static final int VOTING_POLL_VOTE = 200003;

    private TextView mQuestionTextView, mQuestionNumberTextView, mTextViewNoQuestionAvailable;
    private RecyclerView mRecyclerViewPollQuestionOptions;
    private RelativeLayout mRelativeLayoutTop;
    private View mViewPollQuestion;
    private ProgressBar mProgressBar;
    private Button mButtonVote;
    /**
     * mQuestionAnswerId is the option id picked in the adapter; null means nothing is picked, and
     * it is reset to null after each successful vote that is not the last. mPollId comes from the
     * "pollid" argument.
     */
    private String mQuestionAnswerId, mPollId;
    private PollObject mPollObject;
    private PollsController pollsController;
    /**
     * Set from the size of the loaded question list; onLoadFinished compares it with
     * mCurrentQuestionsNumber to detect the last question.
     */
    private int mTotalNumberOfQuestions;
    private PollQuestionOptionAdapter mPollQuestionOptionAdapter;
    /**
     * Starts empty and is replaced by the list from a successful question response; onClick
     * indexes into it.
     */
    private List<PollQuestionObject> pollQuestionObjects = new ArrayList<>();
    /**
     * Index in pollQuestionObjects of the question on screen, zero-based.
     */
    private int mCurrentQuestionsNumber = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewPollQuestion = inflater.inflate(R.layout.fragment_poll_question, container, false);
        // Both "pollid" and "poll" must be present in the arguments; getArguments() returns null
        // when none were set, and the call would then throw.
        mPollId = getArguments().getString("pollid");
        mPollObject = (PollObject) getArguments().getParcelable("poll");
        // initializeViews must run first because requestPoll, called from prepareViews, already
        // uses mRelativeLayoutTop and mProgressBar.
        initializeViews();
        prepareViews();
        return mViewPollQuestion;
    }

    /**
     * method to initialize the views used in the Layout
     */
    private void initializeViews() {
        mQuestionTextView = (TextView) mViewPollQuestion.findViewById(R.id.tv_poll_question);
        mQuestionNumberTextView = (TextView) mViewPollQuestion.findViewById(R.id.tv_question_number);
        mButtonVote = (Button) mViewPollQuestion.findViewById(R.id.button_vote);
        mProgressBar = (ProgressBar) mViewPollQuestion.findViewById(R.id.pb_loading);
        mTextViewNoQuestionAvailable = (TextView) mViewPollQuestion.findViewById(R.id.tv_polls_not_available);
        mRelativeLayoutTop = (RelativeLayout) mViewPollQuestion.findViewById(R.id.rel_poll_question);
        mRecyclerViewPollQuestionOptions = (RecyclerView) mViewPollQuestion.findViewById(R.id.recycler_view_options);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerViewPollQuestionOptions.setLayoutManager(linearLayoutManager);

        // Shown only when a successful load returns an empty question list.
        mTextViewNoQuestionAvailable.setVisibility(View.GONE);

        //set the text to views from localisation
        mTextViewNoQuestionAvailable.setText(Localization.getStringByName(getActivity(), Constants.VotingLabel.LABEL_CONTENT_NOT_UNAVAILABLE));
        mButtonVote.setText(Localization.getStringByName(getActivity(), Constants.VotingLabel.LABEL_VOTING_ACTION_VOTE));
    }

    /**
     * Starts the question request before styling, so the spinner becomes visible while the fonts
     * and colors are applied.
     */
    private void prepareViews() {
        requestPoll(mPollId);
        UI.setFont(mQuestionTextView);
        UI.setTextColor(R.id.tv_poll_question, LO.getLo("textcolor"), mViewPollQuestion);
        UI.setFont(mQuestionNumberTextView);
        UI.setTextColor(R.id.tv_question_number, LO.getLo("textcolor"), mViewPollQuestion);
        UI.setButtonTextColor(R.id.button_vote, LO.getLo("textcolorButtons"), mButtonVote);
        mButtonVote.setOnClickListener(this);

        // Apply the configured button background color
        Drawable backgroundButtonVote = mButtonVote.getBackground();
        // The vote button's background in the layout must be a GradientDrawable, otherwise this
        // cast throws ClassCastException.
        GradientDrawable drawableButtonVote = (GradientDrawable) backgroundButtonVote;
        int color = LO.getLo("buttonBackgroundColor");
        drawableButtonVote.setColor(color);
        // A 1 px stroke in the fill color, so the border blends into the fill.
        drawableButtonVote.setStroke(1, color);
    }

    /**
     * method to request the poll and display question and its options
     */
    private void requestPoll(String pollId) {
        // The content stays hidden and the spinner shows until onLoadFinished reverses both for
        // the VOTING_POLL_QUESTIONS loader.
        mRelativeLayoutTop.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        // Request the poll and fetch the questions and options
        // Create a list of ParcelableName value pairs to be added to body of the request
        List<ParcelableNameValuePair> mPostParams = new ArrayList<>();
        mPostParams.add(new ParcelableNameValuePair("eventid", Event.getInstance().getId()));
        mPostParams.add(new ParcelableNameValuePair("pollid", pollId));
        // The device's ANDROID_ID is sent as "udid" along with the event and poll ids.
        String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mPostParams.add(new ParcelableNameValuePair("udid", android_id));
        VotingRequestObject votingRequestObject = new VotingRequestObject(mPostParams, true);
        final AsyncInputOperations asyncInputOperations = new AsyncInputOperations(VOTING_POLL_QUESTIONS, votingRequestObject);
        asyncInputOperations.setQuery("Select * from votingpollquestions where votingpollid = " + pollId);
        Bundle bundle = new Bundle();
        bundle.putParcelable("votingRequestObject", asyncInputOperations);
        FragmentActivity mFragmentActivity;
        mFragmentActivity = getActivity();
        if (mFragmentActivity != null) {
            // If a loader with this id already exists, restartLoader is used so the new bundle is
            // read; initLoader would reuse the old loader and its old arguments. forceLoad starts
            // the load at once. If the activity is null, no request is made and the spinner stays
            // visible.
            if ((Loader) mFragmentActivity.getSupportLoaderManager().getLoader(VOTING_POLL_QUESTIONS) != null) {
                mFragmentActivity.getSupportLoaderManager().restartLoader(VOTING_POLL_QUESTIONS, bundle, this).forceLoad();
            } else
                mFragmentActivity.getSupportLoaderManager().initLoader(VOTING_POLL_QUESTIONS, bundle, this).forceLoad();
        }
    }

    /**
     * method to request to update the data.
     */
    private void updateData(List<PollQuestionObject> pollQuestionObjects, int currentPosition, int size) {
        // Shows a one-based position, e.g. currentPosition 0 and size 3 give "1 <of> 3", where the
        // middle word comes from localization.
        mQuestionNumberTextView.setText((currentPosition + 1) + " " + Localization.getStringByName(getActivity(), Constants.VotingLabel.LABEL_VOTING_OF) + " " + size);
        List<Option> optionList = pollQuestionObjects.get(currentPosition).getOptions();
        mQuestionTextView.setText(pollQuestionObjects.get(currentPosition).getName());
        // Change the poll adapter object with new options
        mPollQuestionOptionAdapter = new PollQuestionOptionAdapter(optionList, getActivity(), getActivity(), this);
        mRecyclerViewPollQuestionOptions.setAdapter(mPollQuestionOptionAdapter);
        // Disables nested scrolling so the option list scrolls with its parent.
        mRecyclerViewPollQuestionOptions.setNestedScrollingEnabled(false);
    }

    /**
     * method to get the list of unanswered questions
     */
    private List<PollQuestionObject> getUnAnsweredQuestion(List<PollQuestionObject> pollQuestionObjects) {
        // Keeps, in order, only the questions whose answered flag equals "0".
        List<PollQuestionObject> pollQuestionListUnAnswered = new ArrayList<>();
        for (PollQuestionObject pollQuestionObject : pollQuestionObjects) {
            if (pollQuestionObject.getIsanswered().equalsIgnoreCase("0")) {
                pollQuestionListUnAnswered.add(pollQuestionObject);
            }
        }
        return pollQuestionListUnAnswered;
    }

    /**
     * method to get the index of the question following the last answered one,
     * starting over at 0 when all questions are answered
     */
    private int getUnAnsweredIndex(List<PollQuestionObject> pollQuestionObjects) {
        // Returns the index after the last question flagged "1". For flags [1,1,0,0] the last "1"
        // is at index 1, giving 2. For [0,1,0] it gives 2, and with no "1" at all it stays 0.
        int position = 0;
        for (PollQuestionObject pollQuestionObject : pollQuestionObjects) {
            if (pollQuestionObject.getIsanswered().equalsIgnoreCase("1")) {
                position = pollQuestionObjects.indexOf(pollQuestionObject) + 1;
            }
        }
        // When the last question is answered, e.g. flags [1,1,1], position equals the size 3 and
        // wraps to 0, so the poll starts again at the first question.
        if (position == pollQuestionObjects.size()) {
            position = 0;
        }
        return position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_vote:
                // A vote needs a selected option first, and then a network connection; each
                // missing condition shows its own localized snackbar.
                if (mQuestionAnswerId != null) {
                    if (Check.isConnectedToInternet(getActivity())) {
                        int questionPosition;
                        questionPosition = mCurrentQuestionsNumber;
                        // Keeps the index at 0 or above before it is used to read from
                        // pollQuestionObjects.
                        if (questionPosition < 0)
                            questionPosition = 0;
                        // Votes on the question currently on screen, at mCurrentQuestionsNumber.
                        requestVote(pollQuestionObjects.get(questionPosition));
                    } else {
                        Snackbar.make(mViewPollQuestion, Localization.getStringByName(getActivity(),
                                Constants.VotingLabel.NO_INTERNET_CONNECTION), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(mViewPollQuestion, Localization.getStringByName(getActivity(), Constants.VotingLabel.LABEL_VOTING_ALERT_EMPTY_VOTE), Snackbar.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * method to request for voting when clicked on vote button.
     */
    private void requestVote(PollQuestionObject pollQuestionObject) {
        // As in requestPoll, the content hides and the spinner shows until the VOTING_POLL_VOTE
        // result arrives.
        mRelativeLayoutTop.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        // Submit the selected answer for the current question
        // Create a list of ParcelableName value pairs to be added to body of the request
        List<ParcelableNameValuePair> mPostParams = new ArrayList<>();
        mPostParams.add(new ParcelableNameValuePair("eventid", Event.getInstance().getId()));
        mPostParams.add(new ParcelableNameValuePair("votingpollid", mPollId));
        mPostParams.add(new ParcelableNameValuePair("votingpollquestionid", pollQuestionObject.getId()));
        // The vote sends the poll id, the current question's id and the chosen option id, along
        // with the event id and the device's udid.
        mPostParams.add(new ParcelableNameValuePair("votingpollquestionanswerid", mQuestionAnswerId));
        String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mPostParams.add(new ParcelableNameValuePair("udid", android_id));
        VotingRequestObject votingRequestObject = new VotingRequestObject(mPostParams, true);
        final AsyncInputOperations mAsyncInputOperations = new AsyncInputOperations(VOTING_POLL_VOTE, votingRequestObject);
        Bundle bundle = new Bundle();
        bundle.putParcelable("votingRequestObject", mAsyncInputOperations);
        FragmentActivity mFragmentActivity;
        mFragmentActivity = getActivity();
        if (mFragmentActivity != null) {
            // Same restart-or-init choice as in requestPoll, so the bundle of every new vote
            // reaches the loader.
            if ((Loader) mFragmentActivity.getSupportLoaderManager().getLoader(VOTING_POLL_VOTE) != null) {
                mFragmentActivity.getSupportLoaderManager().restartLoader(VOTING_POLL_VOTE, bundle, this).forceLoad();
            } else
                mFragmentActivity.getSupportLoaderManager().initLoader(VOTING_POLL_VOTE, bundle, this).forceLoad();
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // With no args the loader is built with null operations. Each loader gets its own
        // PollsController bound to this fragment.
        AsyncInputOperations asyncInputOperations = null;
        if (args != null) {
            asyncInputOperations = args.getParcelable("votingRequestObject");
        }
        return new JSONAsyncLoader<Object>(getActivity(), new PollsController(this), asyncInputOperations);
    }

    /**
     * method to close the current fragment and, if the poll shows its results in the app, open the results screen.
     */
    private void removeFragment() {
        // The fragment is finished first; the results screen opens only when the poll's
        // showresultsinapp flag is "1", and it receives the poll id and the poll object.
        Navigation.finish(PollsQuestionFragment.this);
        Intent intent = new Intent();
        intent.putExtra("pollid", mPollObject.getId());
        intent.putExtra("poll", mPollObject);
        if (mPollObject.getShowresultsinapp().equalsIgnoreCase("1")) {
            Navigation.open(getActivity(), intent, Navigation.VOTING_POLL_ANSWER, mPollObject.getName());
        }
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // After onDestroyView clears mViewPollQuestion, late results are ignored so they do not
        // touch released views.
        if (mViewPollQuestion == null) {
            return;
        }
        VotingResponseObject votingResponseObject;
        switch (loader.getId()) {
            case VOTING_POLL_QUESTIONS:
                // The spinner is hidden whatever the outcome; if data is null nothing else
                // changes.
                mProgressBar.setVisibility(View.GONE);
                mRelativeLayoutTop.setVisibility(View.VISIBLE);
                if (data != null) {
                    votingResponseObject = (VotingResponseObject) data;
                    // Success needs a non-null status and a null error, and then a status of "200"
                    // or "dbsuccess".
                    if (votingResponseObject.getmStatus() != null && votingResponseObject.getmError() == null) {
                        if (!votingResponseObject.getmStatus().equalsIgnoreCase("200") && !votingResponseObject.getmStatus().equalsIgnoreCase("dbsuccess")) {
                            Snackbar.make(mViewPollQuestion, Localization.getStringByName(getActivity(),
                                    Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG), Snackbar.LENGTH_LONG).show();
                        } else {
                            pollQuestionObjects = (List<PollQuestionObject>) votingResponseObject.getmResponse();
                            if (pollQuestionObjects.size() > 0) {
                                // start at the question following the last answered one
                                mTotalNumberOfQuestions = pollQuestionObjects.size();
                                // Starts at the question after the last answered one, using
                                // getUnAnsweredIndex.
                                mCurrentQuestionsNumber = getUnAnsweredIndex(pollQuestionObjects);
                                updateData(pollQuestionObjects, mCurrentQuestionsNumber, mTotalNumberOfQuestions);
                            } else if (pollQuestionObjects.size() == 0) {
                                mRelativeLayoutTop.setVisibility(View.GONE);
                                mTextViewNoQuestionAvailable.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        Snackbar.make(mViewPollQuestion, Localization.getStringByName(getActivity(),
                                Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG), Snackbar.LENGTH_LONG).show();
                        // On an error response the vote button is hidden, so no vote can be sent
                        // for a question list that failed to load.
                        mButtonVote.setVisibility(View.GONE);
                    }
                }
                break;
            case VOTING_POLL_VOTE:
                mRelativeLayoutTop.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                if (data != null) {
                    votingResponseObject = (VotingResponseObject) data;
                    // Only status "200" counts as a successful vote here; any other status shows
                    // the response's error through a snackbar.
                    if (votingResponseObject.getmStatus() != null && votingResponseObject.getmStatus().equalsIgnoreCase("200")) {
                        // Detects the last question. With 3 questions, a vote at index 1 moves to
                        // index 2 and shows "3 <of> 3"; a vote at index 2 equals 3 - 1 and ends
                        // the poll.
                        if (mCurrentQuestionsNumber == (mTotalNumberOfQuestions - 1)) {
                            if (!StringUtil.isNullOREmpty(mPollObject.getConfirmationtext())) {
                                final Dialog dialog = new Dialog(getActivity());
                                // The dialog cannot be cancelled, so the OK button is the only way
                                // to go on to closing the fragment.
                                dialog.setCancelable(false);
                                dialog.setContentView(R.layout.poll_confirmation_dialog);

                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                Window window = dialog.getWindow();
                                lp.copyFrom(window.getAttributes());
                                // Widens the dialog to the full screen width while keeping its
                                // height fitted to its content.
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                window.setAttributes(lp);

                                TextView textViewConfirmationText = (TextView) dialog.findViewById(R.id.text_view_confirmation);
                                Button buttonOk = (Button) dialog.findViewById(R.id.button_confirmation_ok);

                                textViewConfirmationText.setText(mPollObject.getConfirmationtext());
                                // Apply the configured button text and background colors
                                UI.setButtonTextColor(R.id.button_confirmation_ok, LO.getLo("textcolorButtons"), buttonOk);

                                Drawable backgroundButtonVote = buttonOk.getBackground();
                                // Like the vote button, the OK button's background must be a
                                // GradientDrawable for this cast.
                                GradientDrawable drawableButtonOk = (GradientDrawable) backgroundButtonVote;
                                int color = LO.getLo("buttonBackgroundColor");
                                drawableButtonOk.setColor(color);
                                drawableButtonOk.setStroke(1, color);

                                buttonOk.setText(Localization.getStringByName(getActivity(), Constants.VotingLabel.LABEL_GENERAL_ALERT_BUTTON_OK));
                                buttonOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        mRelativeLayoutTop.setVisibility(View.GONE);
                                        mProgressBar.setVisibility(View.GONE);
                                        // Closing runs through the handler, so the fragment is
                                        // removed in a later message rather than inside this click
                                        // callback.
                                        handler.sendEmptyMessage(2);
                                    }
                                });
                                dialog.show();
                            } else {
                                mRelativeLayoutTop.setVisibility(View.GONE);
                                mProgressBar.setVisibility(View.GONE);
                                // With no confirmation text the poll ends at once, through the
                                // same handler message.
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            mCurrentQuestionsNumber++;
                            if (mCurrentQuestionsNumber < mTotalNumberOfQuestions) {
                                updateData(pollQuestionObjects, mCurrentQuestionsNumber, mTotalNumberOfQuestions);
                            }
                            // Clears the selection so the user has to pick an option again for the
                            // next question before voting.
                            updateSelectedOption(null);
                        }
                    } else {
                        // The response's error value is used as the name of the localized string
                        // that is shown.
                        Snackbar.make(mViewPollQuestion, Localization.getStringByName(getActivity(),
                                votingResponseObject.getmError()), Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The handler is bound to the looper of the thread that creates the fragment; only message 2
     * does anything, and it closes the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                removeFragment();
            }
        }
    };

    /**
     * Nothing is cleared here; the question list stays in pollQuestionObjects.
     */
    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    @Override
    public void updateSelectedOption(String id) {
        // Called by the options adapter with the chosen id, and by this fragment with null to
        // clear the choice.
        mQuestionAnswerId = id;
    }


    @Override
    public void onDestroyView() {
        // The view references are dropped when the view is destroyed. Setting mViewPollQuestion to
        // null also makes onLoadFinished ignore results that arrive later.
        super.onDestroyView();
        mButtonVote = null;
        mProgressBar = null;
        mQuestionTextView = null;
        mQuestionNumberTextView = null;
        mRecyclerViewPollQuestionOptions = null;
        mRelativeLayoutTop = null;
        mTextViewNoQuestionAvailable = null;
        mPollQuestionOptionAdapter = null;
        mViewPollQuestion = null;
        loading = null;
    }
}
