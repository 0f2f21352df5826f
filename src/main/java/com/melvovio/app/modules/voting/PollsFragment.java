/*
 * Lists the polls of one event, passed in the "eventid" argument, in a RecyclerView with pull to
 * refresh. Polls are requested through PollsController when the view is built (with a spinner), on
 * every resume, and on a swipe while online. Loader results are handled in onLoadFinished, which
 * drops the polls flagged as hidden. It then either feeds the list to one PollsAdapter, created on
 * the first successful load and reset on later ones, or shows the no-content view. View fields are
 * nulled in onDestroyView, and the adapter's handler and timer are stopped in onDestroy.
 */
package com.melvovio.app.modules.voting;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.JSONAsyncLoader;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

public class PollsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object> {

    private View mViewPolls;
    private RecyclerView mRecyclerViewPolls;
    private ProgressBar mProgressBar;
    private TextView mTextViewNoQuestionAvailable;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PollsAdapter mPollsAdapter;
    private String mEventId;
    private List<PollObject> pollObjects = new ArrayList<>();
    private LinearLayout mNoContent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The event id is read before super.onCreate. The fragment must be created with an
        // arguments Bundle, or this line throws.
        mEventId = getArguments().getString("eventid");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewPolls = inflater.inflate(R.layout.fragment_polls, container, false);
        // initializeViews must run first, because prepareViews starts a request that shows
        // mProgressBar.
        initializeViews();
        prepareViews();
        return mViewPolls;
    }

    private void initializeViews() {
        mRecyclerViewPolls = (RecyclerView) mViewPolls.findViewById(R.id.recycle_view_polls);
        mProgressBar = (ProgressBar) mViewPolls.findViewById(R.id.pb_loading);
        mTextViewNoQuestionAvailable = (TextView) mViewPolls.findViewById(R.id.tv_polls_not_available);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mViewPolls.findViewById(R.id.SwipeRefreshLayout);
        //set layout manager for rsyclerview
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
                    private static final float SPEED = 300f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return SPEED / displayMetrics.densityDpi;
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // The direction toward the target comes from the layout manager the
                        // scroller is attached to.
                        return ((LinearLayoutManager) getLayoutManager()).computeScrollVectorForPosition(targetPosition);
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        mRecyclerViewPolls.setLayoutManager(linearLayoutManager);
        mNoContent = (LinearLayout) mViewPolls.findViewById(R.id.view_no_content);
        mNoContent.setVisibility(View.GONE);
        mTextViewNoQuestionAvailable.setText(Localization.getStringByName(getActivity(), "activityfeed_label_no_content_yet"));
        // With nested scrolling off, the list does not pass its scroll events up to a nested
        // scrolling parent.
        mRecyclerViewPolls.setNestedScrollingEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The polls reload without the spinner each time the fragment resumes. On first display
        // this runs right after the spinner request made from onCreateView, so two requests go
        // out.
        requestPolls(false);
    }

    private void prepareViews() {
        requestPolls(true);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // An offline swipe makes no request. The refresh indicator is stopped by
                        // hand because no load will finish to stop it.
                        if (Check.isConnectedToInternet(getActivity())) {
                            requestPolls(false);
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                            Snackbar.make(mViewPolls, Localization.getStringByName(getActivity(), Constants.VotingLabel.NO_INTERNET_CONNECTION), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
        );
    }

    /**
     * Request polls
     */
    private void requestPolls(boolean isFirstTime) {
        //con true value if we need to show progressbar
        if (isFirstTime)
            mProgressBar.setVisibility(View.VISIBLE);
        // A new controller is made for each request and is given this fragment.
        new PollsController(this).requestPolls();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's handler and timer are halted before the reference to the adapter is
        // dropped.
        if (mPollsAdapter != null) {
            mPollsAdapter.stopHandler();
            mPollsAdapter.cancelTimer();
        }
        mPollsAdapter = null;
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        AsyncInputOperations asyncInputOperations = null;
        // The loader's input comes from the "votingRequestObject" parcelable in args. Without
        // args, the loader gets null input.
        if (args != null)
            asyncInputOperations = (AsyncInputOperations) args.getParcelable("votingRequestObject");
        return new JSONAsyncLoader<Object>(getActivity(), new PollsController(this), asyncInputOperations);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // A load can finish after onDestroyView has nulled the views, and returning here keeps it
        // from touching them.
        if (mViewPolls == null) {
            return;
        }
        switch (loader.getId()) {
            // Only loader id GET_LIST_POLL_REQUEST is handled; results from other ids are ignored.
            case Constants.GET_LIST_POLL_REQUEST:
                // The spinner and the refresh indicator are cleared for every result of this
                // loader, whether it succeeds or fails.
                mProgressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                if (data != null) {
                    VotingResponseObject votingResponseObject = (VotingResponseObject) data;
                    if (votingResponseObject != null) {
                        // Success needs a non-null status and no error. A status other than "200"
                        // or "dbsuccess", ignoring case, updates nothing and shows no message.
                        if (votingResponseObject.getmStatus() != null && votingResponseObject.getmError() == null) {
                            if (votingResponseObject.getmStatus().equalsIgnoreCase("200") || votingResponseObject.getmStatus().equalsIgnoreCase("dbsuccess")) {
                                // The response list is used directly and is pruned in place by the
                                // loop below.
                                pollObjects = (List<PollObject>) votingResponseObject.getmResponse();
                                // The loop walks a copy so it can remove polls from pollObjects.
                                // Removing from the list that a for-each is walking would throw
                                // ConcurrentModificationException.
                                List<PollObject> mPollObjectArrayList = new ArrayList<>();
                                mPollObjectArrayList.addAll(pollObjects);
                                for (PollObject pollObject : mPollObjectArrayList) {
                                    // Polls flagged "0" are hidden from the overview.
                                    // Emptiness is checked after this filter, so a list where
                                    // every poll is hidden shows the no-content view.
                                    if (pollObject.getShowinpolloverviewinapp().equalsIgnoreCase("0"))
                                        pollObjects.remove(pollObject);
                                }
                                if (pollObjects.size() > 0) {
                                    mRecyclerViewPolls.setVisibility(View.VISIBLE);
                                    mNoContent.setVisibility(View.GONE);
                                    mSwipeRefreshLayout.setEnabled(true);

                                    // Later loads reuse the attached adapter through resetList
                                    // instead of replacing it.
                                    if (mPollsAdapter != null) {
                                        mPollsAdapter.resetList(pollObjects);
                                    } else {
                                        mPollsAdapter = new PollsAdapter(pollObjects, getActivity(), getActivity(), "105");
                                        mRecyclerViewPolls.setAdapter(mPollsAdapter);
                                    }
                                } else if (pollObjects.size() == 0) {
                                    // INVISIBLE, unlike GONE, keeps the list's space in the layout
                                    // while the no-content view shows.
                                    mRecyclerViewPolls.setVisibility(View.INVISIBLE);
                                    mNoContent.setVisibility(View.VISIBLE);
                                    // Swipe refresh is turned off when there are no polls, until
                                    // a later load from onResume returns polls.
                                    mSwipeRefreshLayout.setEnabled(false);
                                }
                            }
                        } else {
                            // This alert shows when the status is missing or an error text is
                            // present.
                            Snackbar.make(mViewPolls, Localization.getStringByName(getActivity(), Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(mViewPolls, Localization.getStringByName(getActivity(), Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // A null result from the loader gets the same generic alert.
                    Snackbar.make(mViewPolls, Localization.getStringByName(getActivity(), Constants.VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG), Snackbar.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //set null
        mRecyclerViewPolls = null;
        mViewPolls = null;
        mProgressBar = null;
        mTextViewNoQuestionAvailable = null;
        mSwipeRefreshLayout = null;
        mEventId = null;
        loading = null;
        mNoContent = null;
    }
}
