package com.melvovio.app.modules.sessions;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.voting.PollObject;
import com.melvovio.app.modules.voting.PollsAdapter;
import com.melvovio.app.modules.voting.PollsController;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen of one session (Navigation.SESSION_DETAIL), opened with the session's "id".
 * Shows its name, date, time, location and description, followed by the active voting polls
 * attached to the session. The polls are requested from the server once the view exists;
 * PollsController calls updateVotingPoll when they have been cached.
 */
public class SessionDetailFragment extends BaseFragment {

    private String mSessionId;
    private RecyclerView mRecyclerViewPolls;
    private PollsAdapter mPollsAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session_detail, container, false);
        mSessionId = getArguments() != null ? getArguments().getString("id") : null;
        TCObject session = DB.getFirstObject("sessions", "id", mSessionId);

        setText(view, R.id.tv_session_detail_title, session.get("name"));
        setText(view, R.id.tv_session_detail_date, session.get("startdate"));
        String startTime = session.get("starttime", "");
        String endTime = session.get("endtime", "");
        setText(view, R.id.tv_session_detail_time, endTime.length() > 0 ? startTime + " - " + endTime : startTime);
        setText(view, R.id.tv_session_detail_location, session.get("location"));
        setText(view, R.id.tv_session_detail_description, session.get("description"));

        mRecyclerViewPolls = (RecyclerView) view.findViewById(R.id.recycler_view_session_polls);
        mRecyclerViewPolls.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewPolls.setNestedScrollingEnabled(false);
        mPollsAdapter = new PollsAdapter(new ArrayList<PollObject>(), getActivity(), getActivity(), "10");
        mRecyclerViewPolls.setAdapter(mPollsAdapter);
        // Cached polls are shown at once; the request refreshes them when the server answers.
        updateVotingPoll();
        new PollsController(this).requestPolls();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerViewPolls = null;
        mPollsAdapter = null;
    }

    /**
     * Reloads this session's active polls from the cache into the list. Nothing happens once the
     * view is gone.
     */
    public void updateVotingPoll() {
        if (mPollsAdapter == null) {
            return;
        }
        String query = "SELECT * FROM votingpolls WHERE sessionid = ? AND isactive = 1 ORDER BY sortorder";
        Cursor cursor = DB.getDatabase().rawQuery(query, new String[]{String.valueOf(mSessionId)});
        List<PollObject> polls = new PollObject().fromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        mPollsAdapter.resetList(polls);
        mRecyclerViewPolls.setVisibility(polls.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the text in the given view, or hides the view when there is none.
     */
    private void setText(View root, int id, String text) {
        TextView textView = (TextView) root.findViewById(id);
        UI.setFont(textView);
        textView.setTextColor(LO.getLo("textcolor"));
        if (text == null || text.trim().length() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }
}
