/*
 * Shows a poll's results one question at a time and refreshes them on a repeating 30-second
 * countdown. onCreateView reads the poll id and poll from the arguments, binds the views, then
 * starts the first load and the timer. Each request runs through the activity's loader manager;
 * onLoadFinished stores the returned question list and renders the current index through
 * updateData. Each time the countdown ends it restarts itself and reloads quietly. The Next and
 * Previous buttons move the shared index and tint or disable themselves at either end.
 * onDestroyView cancels the timer, drops pending reloads and clears the view references, which
 * onLoadFinished checks before touching any view.
 */
package com.melvovio.app.modules.voting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.JSONAsyncLoader;
import com.melvovio.app.utils.network.ParcelableNameValuePair;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

public class PollsResultFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {

    /**
     * Replaced with the loader's list on each successful load; updateData indexes into it with
     * mCurrentQuestionsNumber.
     */
    private List<PollResultObject> mPollResultObjects = new ArrayList<PollResultObject>();
    private Button mButtonNext;
    private Button mButtonPrev;
    private CountDownTimer mCountDownTimer;
    private ProgressBar mProgressBarTimer;
    private TextView mTextViewShowTime;
    /**
     * Length of one countdown cycle, set by setTimer from a count of seconds.
     */
    private long totalTimeCountInMilliseconds;
    private View mViewPollAnswer;
    private int mTotalNumberOfQuestions;
    private TextView mQuestionTextView;
    private TextView mQuestionNumberTextView;
    /**
     * Zero-based index of the shown question. It is not reset on reload, so an auto-refresh stays
     * on the question the user is viewing.
     */
    private int mCurrentQuestionsNumber;
    private ProgressBar mProgressBar;
    private TextView mTotalVotesTextView;
    private RecyclerView mRecyclerViewPollQuestionOptions;
    private String mPollId;
    /**
     * Runs the delayed reload posted when a countdown finishes; onDestroyView clears its queue so
     * no reload fires after the view is gone.
     */
    private Handler mUpdateTimeHandler = new Handler();
    /**
     * Refresh period in seconds, used for every countdown cycle.
     */
    private int mSeconds = 30;
    private RecyclerView mRecyclerViewOptionWithColor;
    private PieChartView mPieChartView;
    private TextView mTextViewAutoRefresh;
    private RelativeLayout mRelativeLayoutTop;
    private PollObject mPollObject;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept because onLoadFinished treats a null root as a destroyed view and
        // returns early.
        mViewPollAnswer = inflater.inflate(R.layout.fragment_poll_answer, container, false);
        mPollId = getArguments().getString("pollid");
        mPollObject = getArguments().getParcelable("poll");
        // Views must be bound before prepareViews, which starts a request that touches
        // mRelativeLayoutTop and mProgressBar.
        initializeViews();
        prepareViews();
        return mViewPollAnswer;
    }

    private void initializeViews() {
        mQuestionTextView = (TextView) mViewPollAnswer.findViewById(R.id.tv_poll_question);
        mQuestionNumberTextView = (TextView) mViewPollAnswer.findViewById(R.id.tv_question_number);
        mButtonNext = (Button) mViewPollAnswer.findViewById(R.id.button_next);
        mButtonPrev = (Button) mViewPollAnswer.findViewById(R.id.button_previous);
        mProgressBar = (ProgressBar) mViewPollAnswer.findViewById(R.id.pb_loading);
        TextView mTextViewNoQuestionAvailable = (TextView) mViewPollAnswer.findViewById(R.id.tv_polls_not_available);
        mRelativeLayoutTop = (RelativeLayout) mViewPollAnswer.findViewById(R.id.rel_poll_answer);

        mRecyclerViewPollQuestionOptions = (RecyclerView) mViewPollAnswer.findViewById(R.id.recycler_view_options);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerViewPollQuestionOptions.setLayoutManager(linearLayoutManager);
        mTotalVotesTextView = (TextView) mViewPollAnswer.findViewById(R.id.tv_poll_question_votes);
        mProgressBarTimer = (ProgressBar) mViewPollAnswer.findViewById(R.id.progressbarCircle);
        mTextViewShowTime = (TextView) mViewPollAnswer.findViewById(R.id.tvTimeCount);

        // The "not available" label is hidden and never shown again in this fragment; only its
        // text is set.
        mTextViewNoQuestionAvailable.setVisibility(View.GONE);
        mTextViewNoQuestionAvailable.setText(Localization.getStringByName(getActivity(), Constants.VotingLabel.LABEL_CONTENT_NOT_UNAVAILABLE));
        mButtonNext.setText(Localization.getStringByName(getActivity(), Constants.VotingLabel.LABEL_VOTING_RESULT_ACTION_NEXT));
        mButtonPrev.setText(Localization.getStringByName(getActivity(), Constants.VotingLabel.LABEL_VOTING_RESULT_ACTION_PREV));

        mRecyclerViewOptionWithColor = (RecyclerView) mViewPollAnswer.findViewById(R.id.recycler_view_option_with_color);
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
        mRecyclerViewOptionWithColor.setLayoutManager(linearLayout);

        mPieChartView = (PieChartView) mViewPollAnswer.findViewById(R.id.pie_chart_view);

        mTextViewAutoRefresh = (TextView) mViewPollAnswer.findViewById(R.id.tv_auto_refresh);
    }

    /**
     * Starts the first load with the spinner shown, styles the question text and buttons with the
     * configured fonts and colours, and starts the first countdown.
     */
    private void prepareViews() {
        requestPollResult(mPollId, true);
        //font
        UI.setFont(mQuestionTextView);
        UI.setFont(mQuestionNumberTextView);
        UI.setFont(mTotalVotesTextView);
        UI.setTextColor(R.id.tv_poll_question_votes, LO.getLo("buttonBackgroundColor"), mViewPollAnswer);
        UI.setButtonTextColor(R.id.button_next, LO.getLo("textcolorButtons"), mButtonNext);
        changeColor(mButtonNext.getBackground(), LO.getLo("buttonBackgroundColor"));
        mButtonNext.setOnClickListener(this);
        UI.setButtonTextColor(R.id.button_previous, LO.getLo("textcolorButtons"), mButtonPrev);
        changeColor(mButtonPrev.getBackground(), LO.getLo("buttonBackgroundColor"));
        mButtonPrev.setOnClickListener(this);
        // Starting the timer here makes the first automatic refresh come one full period (30 s)
        // after the initial load.
        setTimer(mSeconds);
        mTextViewAutoRefresh.setText(Localization.getStringByName(getActivity(), Constants.VotingLabel.LABEL_VOTING_LABEL_AUTO_REFRESH));
    }

    /**
     * Cancelling the timer and clearing the handler queue stops any further reload, whose
     * callbacks would otherwise touch the nulled views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCountDownTimer.cancel();
        mUpdateTimeHandler.removeCallbacksAndMessages(null);
        mButtonNext = null ;
        mButtonPrev = null ;
        mProgressBarTimer = null ;
        mQuestionTextView = null ;
        mQuestionNumberTextView = null ;
        mProgressBar = null ;
        mTotalVotesTextView = null ;
        mTextViewShowTime = null ;
        mProgressBarTimer = null ;
        mRecyclerViewPollQuestionOptions = null ;
        mRecyclerViewOptionWithColor = null ;
        mPieChartView = null ;
        mTextViewAutoRefresh = null ;
        mRelativeLayoutTop = null ;
        mViewPollAnswer = null ;
        loading = null ;
    }

    /**
     * Builds the request from the current event id and pollId. It runs on loader id
     * GET_POLL_RESULT, the id that onLoadFinished switches on.
     */
    private void requestPollResult(String pollId, boolean showProgress) {
        // The spinner replaces the content only on the first load; timed reloads pass false so the
        // current results stay on screen.
        if (showProgress) {
            mRelativeLayoutTop.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        List<ParcelableNameValuePair> mPostParams = new ArrayList<ParcelableNameValuePair>();
        mPostParams.add(new ParcelableNameValuePair("eventid", Event.getInstance().getId()));
        mPostParams.add(new ParcelableNameValuePair("votingpollid", pollId));
        // The credential flag is always true for this request.
        VotingRequestObject votingRequestObject = new VotingRequestObject(mPostParams, true);
        AsyncInputOperations asyncInputOperations = new AsyncInputOperations(Constants.GET_POLL_RESULT, votingRequestObject);
        asyncInputOperations.setQuery("Select * from votingpollquestions where votingpollid = " + pollId);
        Bundle bundle = new Bundle();
        bundle.putParcelable("votingRequestObject", asyncInputOperations);
        // restartLoader makes an existing loader take the new bundle, while initLoader would reuse
        // the old loader and its arguments; forceLoad makes either start fetching at once.
        if (getActivity().getSupportLoaderManager().getLoader(Constants.GET_POLL_RESULT) != null) {
            getActivity().getSupportLoaderManager().restartLoader(Constants.GET_POLL_RESULT, bundle, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(Constants.GET_POLL_RESULT, bundle, this).forceLoad();
        }

    }

    /**
     * Cancels any running countdown before building a new one, so only one timer drives the
     * progress circle. The circle's maximum is the count of seconds, matching the per-second
     * progress set in onTick.
     */
    private void setTimer(int sec) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Example: 30 seconds gives 30000 ms, counted down in 1000 ms ticks.
        totalTimeCountInMilliseconds = sec * 1000;
        mProgressBarTimer.setMax(sec);
        startTimer();
    }

    /**
     * Replaces mCountDownTimer with a new timer of totalTimeCountInMilliseconds and starts it.
     */
    private void startTimer() {
        mCountDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 1000) {
            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // Integer division turns the remaining milliseconds into whole seconds; 25400 ms
                // left gives 25, shown as "00:25", and 75000 ms gives "01:15".
                long seconds = leftTimeInMilliseconds / 1000;
                mProgressBarTimer.setProgress((int) (leftTimeInMilliseconds / 1000));
                mTextViewShowTime.setText(String.format("%02d", seconds / 60)
                        + ":" + String.format("%02d", seconds % 60));
            }

            // On finish the countdown is restarted first, then a quiet reload is posted 100 ms
            // later, so refreshes repeat for as long as the view lives.
            @Override
            public void onFinish() {
                setTimer(mSeconds);
                Runnable mUpdateTimeTask = new Runnable() {
                    @Override
                    public void run() {
                        requestPollResult(mPollId, false);
                    }
                };
                mUpdateTimeHandler.postDelayed(mUpdateTimeTask, 100);
            }

        }.start();

    }

    /**
     * SRC_ATOP draws the colour only where the drawable is opaque, so the button keeps its shape
     * and takes the new colour.
     */
    private void changeColor(Drawable mDrawable, int color) {
        mDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Next and Previous move mCurrentQuestionsNumber by one and redraw; the button at either end
     * is greyed and made unclickable, and moving away from an end colours and enables it again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_next:
                mCurrentQuestionsNumber++;
                if (mCurrentQuestionsNumber < mTotalNumberOfQuestions) {
                    mButtonNext.setClickable(true);
                    updateData(mPollResultObjects, mCurrentQuestionsNumber, mTotalNumberOfQuestions);
                    mButtonPrev.setClickable(true);
                    changeColor(mButtonPrev.getBackground(), LO.getLo("buttonBackgroundColor"));
                    // Example with 3 questions: going from index 1 to 2 reaches 3 - 1, so Next
                    // turns grey and stops responding.
                    if (mCurrentQuestionsNumber == mTotalNumberOfQuestions - 1) {
                        changeColor(mButtonNext.getBackground(), ContextCompat.getColor(getActivity(), R.color.grey));
                        mButtonNext.setClickable(false);
                    }
                }
                break;

            case R.id.button_previous:
                // The index is lowered only while above 0, so it stays 0 or more and the check
                // below always passes.
                if (mCurrentQuestionsNumber > 0) {
                    mCurrentQuestionsNumber--;
                }
                if (mCurrentQuestionsNumber >= 0) {
                    mButtonPrev.setClickable(true);
                    updateData(mPollResultObjects, mCurrentQuestionsNumber, mTotalNumberOfQuestions);
                    mButtonNext.setClickable(true);
                    changeColor(mButtonNext.getBackground(), LO.getLo("buttonBackgroundColor"));
                    // Reaching the first question greys and disables Previous, mirroring the Next
                    // case.
                    if (mCurrentQuestionsNumber == 0) {
                        changeColor(mButtonPrev.getBackground(), ContextCompat.getColor(getActivity(), R.color.grey));
                        mButtonPrev.setClickable(false);
                    }
                }
                break;
        }

    }


    /**
     * Renders one question: its position label, text and vote total, then either a pie chart with
     * a coloured legend or a plain option list, as the poll's chart type decides. currentPosition
     * must be a valid index into pollResultObjects.
     */
    private void updateData(List<PollResultObject> pollResultObjects, int currentPosition, int size) {
        // Example: index 1 of 3 questions shows "2", the localized "of" label, then "3".
        mQuestionNumberTextView.setText((currentPosition + 1) + " " + Localization.getStringByName(getActivity(), Constants.VotingLabel.LABEL_VOTING_OF) + " " + size);
        List<Option> optionList = new ArrayList<>();
        optionList = (pollResultObjects.get(currentPosition).getOptions());
        mQuestionTextView.setText(pollResultObjects.get(currentPosition).getQuestion());
        mTotalVotesTextView.setText(pollResultObjects.get(currentPosition).getQuestionvotecount() + " " + Localization.getStringByName(getActivity(), Constants.VotingLabel.LABEL_VOTING_TOTAL_VOTES));
        PollResultOptionAdapter mPollResultOptionAdapter = new PollResultOptionAdapter(optionList, getActivity(), getActivity());
        PollResultPieChartOptionAdapter mPollResultPieChartOptionAdapter = new PollResultPieChartOptionAdapter(optionList, getActivity());
        // Only chart type "pie" (any case) uses the chart and colour legend; every other type uses
        // the plain option list and hides both.
        if (mPollObject.getCharttype().equalsIgnoreCase("pie")) {
            mPieChartView.setVisibility(View.VISIBLE);
            mRecyclerViewOptionWithColor.setVisibility(View.VISIBLE);
            mRecyclerViewPollQuestionOptions.setVisibility(View.GONE);
            mRecyclerViewOptionWithColor.setAdapter(mPollResultPieChartOptionAdapter);
            mRecyclerViewOptionWithColor.setNestedScrollingEnabled(false);
            ArrayList<PieHelper> pieHelperList = new ArrayList<PieHelper>();
            for (Option option : optionList) {
                // Percentages arrive as text such as "42.5%"; the sign is removed before parsing.
                String percentage = option.getPercentage().replace("%", "");
                Float percentFloat = 0.0f;
                int percentInteger = 0;
                // A value with a decimal point is parsed as a float ("42.5" gives 42.5f);
                // otherwise as an int ("40" gives 40).
                if (percentage.contains(".")) {
                    percentFloat = Float.parseFloat(percentage);
                } else {
                    percentInteger = Integer.parseInt(percentage);
                }
                // Folds the integer case into the float so one value drives the slice: 40 becomes
                // 40.0f.
                if (percentFloat.floatValue() == 0.0f && percentInteger > 0) {
                    percentFloat = Float.valueOf(percentInteger);
                }
                // Only positive percentages become slices, so "0%" options are left out of the
                // chart.
                if (percentFloat > 0.0f) {
                    PieHelper pieHelper = new PieHelper(percentFloat.floatValue(), Color.parseColor(option.getColor()));
                    pieHelperList.add(pieHelper);
                }
            }
            mPieChartView.setData(pieHelperList);
            mPieChartView.showPercentLabel(true);
        } else {
            mPieChartView.setVisibility(View.GONE);
            mRecyclerViewOptionWithColor.setVisibility(View.GONE);
            mRecyclerViewPollQuestionOptions.setVisibility(View.VISIBLE);
            mRecyclerViewPollQuestionOptions.setAdapter(mPollResultOptionAdapter);
            mRecyclerViewPollQuestionOptions.setNestedScrollingEnabled(false);
        }
    }

    /**
     * Unpacks the request parcelled by requestPollResult and hands it to a JSON loader together
     * with a PollsController built with this fragment.
     */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        AsyncInputOperations asyncInputOperations = null;
        if (args != null) {
            asyncInputOperations = args.getParcelable("votingRequestObject");
        }
        return new JSONAsyncLoader<Object>(getActivity(), new PollsController(this), asyncInputOperations);
    }

    /**
     * Handles the poll-result loader. The spinner is hidden and content shown even when data is
     * null, so a failed load does not leave the spinner up.
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // The loader can deliver after onDestroyView has nulled the views; this check skips that
        // delivery.
        if (mViewPollAnswer == null) {
            return;
        }
        switch (loader.getId()) {
            case 200004:
                mProgressBar.setVisibility(View.GONE);
                mRelativeLayoutTop.setVisibility(View.VISIBLE);
                if (data != null) {
                    VotingResponseObject votingResponseObject = (VotingResponseObject) data;
                    if (votingResponseObject.getmStatus() != null && votingResponseObject.getmError() == null) {
                        // A response counts as successful only with no error and status "200" or
                        // "dbsuccess" in any case. A status that is neither, with no error,
                        // changes nothing and shows no message.
                        if (votingResponseObject.getmStatus().equalsIgnoreCase("200") || votingResponseObject.getmStatus().equalsIgnoreCase("dbsuccess")) {
                            // The response is cast to a list of results; an empty list leaves the
                            // question count and shown question unchanged.
                            mPollResultObjects = (List<PollResultObject>) votingResponseObject.getmResponse();
                            if (mPollResultObjects.size() > 0) {
                                mTotalNumberOfQuestions = mPollResultObjects.size();
                                updateData(mPollResultObjects, mCurrentQuestionsNumber, mTotalNumberOfQuestions);
                                // Previous is greyed only on the first question; on later reloads
                                // the buttons keep the state set by onClick.
                                if (mCurrentQuestionsNumber == 0) {
                                    changeColor(mButtonPrev.getBackground(), ContextCompat.getColor(getActivity(), R.color.grey));
                                    mButtonPrev.setClickable(false);
                                }
                            }
                            // With a single question there is nowhere to move, so both buttons are
                            // hidden.
                            if (mPollResultObjects.size() == 1) {
                                mButtonNext.setVisibility(View.GONE);
                                mButtonPrev.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Shown when the status is missing or an error is set.
                        Snackbar.make(mViewPollAnswer, Localization.getStringByName(getActivity(), Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG), Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    /**
     * Legend for the pie chart: each row shows the option's colour as a filled circle beside its
     * name or image.
     */
    private class PollResultPieChartOptionAdapter extends RecyclerView.Adapter<PollResultPieChartOptionAdapter.PollResultOptionViewHolder> {
        private List<Option> optionArrayList = new ArrayList<>();
        private Context mContext;

        public PollResultPieChartOptionAdapter(List<Option> options, Context context) {
            optionArrayList = options;
            mContext = context;
        }

        @Override
        public PollResultOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.poll_result_option_with_color, parent, false);
            PollResultOptionViewHolder vh = new PollResultOptionViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final PollResultOptionViewHolder holder, int position) {
            Option option = optionArrayList.get(position);
            Drawable backgroundImage = holder.mImageViewCircle.getBackground();
            // The cast relies on the holder having set the circle_option_color background, which
            // must inflate to a GradientDrawable.
            GradientDrawable drawableImage = (GradientDrawable) backgroundImage;
            String color = option.getColor();
            drawableImage.setColor(Color.parseColor(color));
            drawableImage.setStroke(2, Color.parseColor(color));
            // Options of type "text" (any case) show their name; every other type shows an image
            // instead.
            if (option.getOptiontype().equalsIgnoreCase("text")) {
                holder.mTextViewName.setVisibility(View.VISIBLE);
                holder.mImageViewOption.setVisibility(View.GONE);
                holder.mTextViewName.setText(option.getName());
            } else {
                holder.mImageViewOption.setVisibility(View.VISIBLE);
                holder.mTextViewName.setVisibility(View.GONE);
                if (!StringUtil.isNullOREmpty(option.getImageurl())) {
                    ImageUtil.showImageWithResize(mContext, option.getImageurl(), holder.mImageViewOption);
                } else {
                    // Clearing the image keeps a recycled row from showing the previous option's
                    // picture when this option has no URL.
                    holder.mImageViewOption.setImageDrawable(null);
                }


            }

        }

        @Override
        public int getItemCount() {
            return optionArrayList.size();
        }

        class PollResultOptionViewHolder extends RecyclerView.ViewHolder {
            private View mImageViewCircle;
            private TextView mTextViewName;
            private ImageView mImageViewOption;

            public PollResultOptionViewHolder(View itemView) {
                super(itemView);
                mImageViewCircle = itemView.findViewById(R.id.image_view_option_color);
                // Setting the background here gives each bind the drawable that onBindViewHolder
                // recolours with the option's colour.
                mImageViewCircle.setBackgroundResource(R.drawable.circle_option_color);
                mTextViewName = (TextView) itemView.findViewById(R.id.text_view_option);
                mImageViewOption = (ImageView) itemView.findViewById(R.id.image_view_option);
            }
        }
    }


}
