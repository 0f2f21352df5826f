/*
 * Shows an event's sessions and speakers under two tabs, so that a question (or, in the "106"
 * mode, a rating or review) can be started for one of them. onCreate reads the arguments; when a
 * speaker id is passed outside the "106" mode, it hands off straight to the question list and
 * finishes the activity. onCreateView builds mSessionQuery first, because prepareViews,
 * checkSessionExist and setDataToViews all run that query. prepareViews then decides which tabs
 * are shown. The mSpeakerSelected flag is shared by the tab clicks, the search menu and
 * setDataToViews. When it is true, an embedded SpeakerListFragment is shown; when it is false, the
 * query's rows fill a SessionAdapter in the RecyclerView.
 */
package com.melvovio.app.modules.askaquestion;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.speakers.SpeakerListFragment;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.MixpanelHandler;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.nbcuus300000594.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * <h1>{@link AskAQuestionFragment}</h1>
 * This class is responsible for handling and representing the data on speaker/session.
 * <br/>
 * If this module is opened from the menu, we show a sessions tab and a speakers tab.
 * <br/>
 * If clicked on speaker/ session item then respective screen will be shown.
 * <br/>
 * We can ask questions on speaker/session if clicked on respective item.
 * <br/>
 * Now if we open this module from speaker list/detail then we can directly ask question for speaker.
 *
 * @see SpeakerListFragment
 * @see SessionAdapter
 */
public class AskAQuestionFragment extends BaseFragment implements View.OnClickListener {
    private String mEventId;
    private String mSpeakerId, mSpeakerName;
    /**
     * The same list instance is reused for every reload. It is cleared before each refill, so
     * switching tabs again does not duplicate rows.
     */
    private List<TCObject> tcObjectSessionList = new ArrayList<>();
    /**
     * True while the speaker tab is the active one. It decides whether setDataToViews shows the
     * speaker fragment or the session list, and whether the search item is visible.
     */
    private boolean mSpeakerSelected;
    private RecyclerView mRecyclerView;
    private TextView mTvSession;
    private TextView mTvSpeaker;
    /**
     * Loaded only outside the "106" mode, so it stays null in that mode when it is handed to
     * SessionAdapter.
     */
    private TCObject tcObjectQuestionSetting;
    private SessionAdapter mSessionAdapter;
    private String moduleTypeId;
    private MenuItem searchItem;
    private FrameLayout mFrameLayout;
    private SpeakerListFragment speakerListFragment;
    private LinearLayout mLinearLayoutTabs;
    private TCObject rattingSetting;
    private String allowReviewSpeaker;
    private String allowRatingSpeaker;
    private String allowRatingSession;
    private String allowReviewSession;
    private boolean disAllowRatingReviewSpeaker;
    private boolean disAllowRatingReviewSession;
    /**
     * Has one "?" placeholder, which is always bound to mEventId. It must be set before
     * prepareViews runs.
     */
    private String mSessionQuery;
    private TextView mTextViewContentNotAvailable;
    private View line;

    /**
     * get arguments of Intent,
     * moduletype id from launcher, eventid, speaker data from clicked speaker in speaker list/details.
     * For module we need to add search menu item in action bar, for that we call {@link AskAQuestionFragment#setHasOptionsMenu(boolean)}, by default it false, with true value, we receive callback at {@link AskAQuestionFragment#onCreateOptionsMenu(Menu, MenuInflater)}.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        mEventId = bundle.getString("eventid");
        moduleTypeId = bundle.getString("moduletypeid", "");
        // In the "106" mode, onCreate only records a page view for the launcher. The question
        // settings and the direct speaker hand-off apply only to the other mode.
        if ("106".equals(moduleTypeId)) {
            MixpanelHandler.INSTANCE.trackPageView("launcher", getArguments().getString("launcherid", null));
        } else {
            tcObjectQuestionSetting = DB.getFirstObject("questionsettings", "eventid", mEventId);
            // With a non-null speaker id, the question list opens as its own activity with the
            // speaker's id, name and event id, and the host activity is finished. The rest of
            // onCreate still runs afterwards.
            if (bundle.containsKey("speakerid") && bundle.getString("speakerid") != null) {
                mSpeakerId = bundle.getString("speakerid");
                mSpeakerName = bundle.getString("speakername");
                Intent intent = new Intent();
                intent.putExtra("speakerid", mSpeakerId);
                intent.putExtra("eventid", mEventId);
                intent.putExtra("speakername", mSpeakerName);
                Navigation.open(getActivity(), intent, Navigation.QUESTION_LIST, mSpeakerName, Navigation.OpenType.Activity, false);
                getActivity().finish();
            }
        }
        // Without this call, onCreateOptionsMenu would not be called and the search item would
        // never be added.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Method is responsible for creating menu item i.e search for searching in sessions list,
     * while we search any text in sessions then we clear the session list and update with new session list which includes matching substring in the search entity.
     *
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search menu is inflated only while the session tab is active. searchItem keeps a
        // reference to it so that setDataToViews can hide or show it when the tabs switch.
        if (!mSpeakerSelected) {
            inflater.inflate(R.menu.menu_search, menu);
            searchItem = menu.findItem(R.id.search);
            // Tints the search icon with the "navigationColor" value so that it matches the action
            // bar.
            searchItem.setIcon(UI.getColorOverlay(searchItem.getIcon(), LO.getLo("navigationColor")));
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);
            SearchView search = (SearchView) searchItem.getActionView();
            searchItem.setVisible(true);
            search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // mSessionAdapter exists only after the session query has returned at least
                    // one row. Before that, a query is ignored, but true is still returned as
                    // handled.
                    if (mSessionAdapter != null)
                        mSessionAdapter.filter(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filters on every keystroke, not only on submit, so the list narrows as the
                    // user types.
                    if (mSessionAdapter != null)
                        mSessionAdapter.filter(newText);
                    return true;
                }
            });
        } else {
            // In speaker mode, a search item that was created earlier is hidden rather than
            // removed.
            if (searchItem != null) {
                searchItem.setVisible(false);
            }
        }
    }

    /**
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return the fragment's root view
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ask_a_question, null, false);
        initializeViews(view);
        // The query must be chosen here, before prepareViews, because prepareViews runs it through
        // checkSessionExist and setDataToViews.
        if ("106".equals(moduleTypeId)) {
            // Keeps the event's sessions that allow rating or review, and also selects those two
            // flags. speakernames joins each session's speakers, sorted by name, with ", " (e.g.
            // two speakers give "Ann, Bob"). Rows are ordered by start date, then start time, then
            // name.
            mSessionQuery = "SELECT  sessions.name,sessions.id, sessions.location,sessions.allowsessionreview, sessions.allowSessionRating, sessions.starttime, sessions.endtime,sessions.startdate,sessions.eventid,\n" +
                    " (SELECT GROUP_CONCAT(name, ', ') \n" +
                    "FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid\n" +
                    " WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name)) AS speakernames FROM sessions \n Where sessions.eventid=? and (allowSessionRating = 1 OR allowsessionreview = 1 ) " +
                    " ORDER BY\n sessions.startdate COLLATE NOCASE, sessions.starttime, name\n ";
            // The session and speaker rating and review switches are read with "0" as the fallback
            // value. prepareViews later compares them with "0".
            rattingSetting = DB.getFirstObject("ratingsnreviewssettings");
            allowRatingSession = rattingSetting.get("allowsessionratings", "0");
            allowReviewSession = rattingSetting.get("allowsessionreviews", "0");
            allowRatingSpeaker = rattingSetting.get("allowspeakerratings", "0");
            allowReviewSpeaker = rattingSetting.get("allowspeakerreviews", "0");
        } else
            mSessionQuery = "SELECT  sessions.name,sessions.id, sessions.location,sessions.starttime, sessions.endtime,sessions.startdate,sessions.eventid,\n" +
                    " (SELECT GROUP_CONCAT(name, ', ') \n" +
                    "FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid\n" +
                    " WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name)) AS speakernames FROM sessions \n Where sessions.eventid=? and sessions.allowQandA = 1 " +
                    " ORDER BY\n sessions.startdate COLLATE NOCASE,sessions.starttime,name\n ";
        prepareViews();
        return view;
    }

    /**
     * Binds the views, sets up the list divider and listens for clicks on the session/speaker tabs.
     *
     * @param view
     */
    private void initializeViews(View view) {
        mTvSession = (TextView) view.findViewById(R.id.tv_session_label);
        mTvSpeaker = (TextView) view.findViewById(R.id.tv_speaker_label);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view_sessions_speaker);
        mFrameLayout = (FrameLayout) view.findViewById(R.id.frame_layout_session_list);
        mLinearLayoutTabs = (LinearLayout) view.findViewById(R.id.linear_layout_tabs_ask_question);
        line = view.findViewById(R.id.line);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                linearLayoutManager.getOrientation());
        // A 2 by 2 rectangle in the cellSeparator colour serves as the divider, so each divider
        // line is 2 pixels thick.
        GradientDrawable gd = new GradientDrawable();
        gd.setSize(2, 2);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(LO.getLo("cellSeparator"));
        dividerItemDecoration.setDrawable(gd);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mTvSession.setOnClickListener(this);
        mTvSpeaker.setOnClickListener(this);
        view.findViewById(R.id.line).setBackgroundColor(LO.getLo("cellSeparator"));
        mTextViewContentNotAvailable = (TextView) view.findViewById(R.id.tv_content_not_available);
        UI.setFont(mTextViewContentNotAvailable);
        UI.setTextColor(R.id.tv_content_not_available, LO.getLo("textcolor"), view);
    }

    /**
     * When we will start this module we will check speakers and sessions registered for the module and show load the data by default.
     * if data isn't available, then we will display data not found.
     */
    private void prepareViews() {
        // The two tab labels come from the launcher rows with moduletypeid "10" and "40".
        TCObject launcherSessions = DB.getFirstObject("launchers", "moduletypeid", "10");
        mTvSession.setText(launcherSessions.get("title"));
        TCObject launcherSpeakers = DB.getFirstObject("launchers", "moduletypeid", "40");
        mTvSpeaker.setText(launcherSpeakers.get("title"));
        // Each check call runs its database query again. With no speakers and no sessions, only
        // the "content not available" message is shown.
        if (!checkSpeakerExist() && !checkSessionExist()) {
            dataNotAvailable();
        } else {
            // When only one kind of item exists, the single-tab layout for that kind is used. When
            // both exist, the session tab stays active, because mSpeakerSelected starts false.
            if (!checkSessionExist()) {
                if (checkSpeakerExist())
                    speakerSelectedOnly();
            } else if (!checkSpeakerExist())
                sessionSelectedOnly();
            // In the "106" mode, the rating settings can narrow the view further. For example,
            // session ratings "0" with session reviews "1" keep the session tab. Ratings and
            // reviews both "0" for sessions force speaker-only, and both "0" for speakers force
            // session-only. When both pairs are off, the "content not available" message is shown
            // and the method returns before setDataToViews.
            if ("106".equals(moduleTypeId)) {
                if (allowRatingSession.equalsIgnoreCase("0") && allowReviewSession.equalsIgnoreCase("0")) {
                    speakerSelectedOnly();
                    disAllowRatingReviewSession = true;
                }
                if (allowRatingSpeaker.equalsIgnoreCase("0") && allowReviewSpeaker.equalsIgnoreCase("0")) {
                    sessionSelectedOnly();
                    disAllowRatingReviewSpeaker = true;
                }
                if (disAllowRatingReviewSession && disAllowRatingReviewSpeaker) {
                    dataNotAvailable();
                    return;
                }
            }
            // The content is built only when at least one kind of item still exists.
            if (checkSpeakerExist() || checkSessionExist())
                setDataToViews();
        }
    }

    /**
     * When data, is not available, then we need to change UI.
     */
    private void dataNotAvailable() {
        // Hides the tab bar, the separator and both list containers, so that only the message
        // remains.
        mLinearLayoutTabs.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        mFrameLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mTextViewContentNotAvailable.setVisibility(View.VISIBLE);
        // The label key is looked up once, and that result is then used as the name for a second
        // lookup.
        mTextViewContentNotAvailable.setText(Localization.getStringByName(getActivity(), Localization.getStringByName(getActivity(), Constants.AskAQuestionLabel.LABEL_CONTENT_NOT_UNAVAILABLE)));
    }

    /**
     * When data, is available for only session, then we need to change UI.
     */
    private void sessionSelectedOnly() {
        // Makes the session tab the only tab: the speaker tab is hidden, the session tab fills the
        // row with weight 1, and the tab bar itself is hidden.
        mSpeakerSelected = false;
        mTvSpeaker.setVisibility(View.GONE);
        mTvSession.setBackgroundResource(R.drawable.tab_background);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        mTvSession.setLayoutParams(param);
        mLinearLayoutTabs.setVisibility(View.GONE);
    }

    /**
     * When data, is available for only speaker, then we need to change UI.
     */
    private void speakerSelectedOnly() {
        // Mirror of sessionSelectedOnly for speakers. It also sets mSpeakerSelected, so
        // setDataToViews shows the speaker fragment.
        mSpeakerSelected = true;
        mTvSession.setVisibility(View.GONE);
        mTvSpeaker.setBackgroundResource(R.drawable.tab_background);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        mTvSpeaker.setLayoutParams(param);
        mLinearLayoutTabs.setVisibility(View.GONE);
    }

    /**
     * Change the color of text and its background.
     */
    private void setDataToViews() {
        // Both tab backgrounds must be GradientDrawable instances for these casts to succeed. Each
        // gets a 2-pixel border in the "topTabBackgroundcolorHigh" colour.
        Drawable backgroundLeft = mTvSession.getBackground();
        Drawable backgroundRight = mTvSpeaker.getBackground();
        GradientDrawable gradientDrawableLeft = (GradientDrawable) backgroundLeft;
        GradientDrawable gradientDrawableRight = (GradientDrawable) backgroundRight;
        int topTabBackgroundColor = LO.getLo("topTabBackgroundcolorHigh");
        gradientDrawableLeft.setStroke(2, topTabBackgroundColor);
        gradientDrawableRight.setStroke(2, topTabBackgroundColor);
        // These arguments are for the embedded SpeakerListFragment. They pass the event, the
        // module type and a flag marking that it is opened from this screen.
        Bundle bundle = new Bundle();
        bundle.putString("eventid", mEventId);
        bundle.putBoolean("coming_from_askAQuestion", true);
        bundle.putString("moduletypeid", moduleTypeId);
        speakerListFragment = new SpeakerListFragment();
        // Speaker mode shows the fragment container instead of the RecyclerView. The speaker tab
        // is filled with the highlight colour and the session tab is white, with the text colours
        // swapped to match.
        if (mSpeakerSelected) {
            mFrameLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            gradientDrawableRight.setColor(topTabBackgroundColor);
            mTvSpeaker.setTextColor(LO.getLo("textcolorButtons"));
            mTvSession.setTextColor(topTabBackgroundColor);
            gradientDrawableLeft.setColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            speakerListFragment.setAsChildFragment();
            speakerListFragment.setArguments(bundle);
            // The speaker list is placed with the activity's fragment manager under the tag
            // "speaker". The session branch uses that tag to find and remove it.
            FragmentTransaction fragmentManager = getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout_session_list, speakerListFragment, "speaker");
            fragmentManager.commit();
            if (searchItem != null)
                searchItem.setVisible(false);
        } else {
            // Session mode reverses the tab colours and visibility, then removes any speaker
            // fragment found under the "speaker" tag.
            mFrameLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            gradientDrawableLeft.setColor(topTabBackgroundColor);
            mTvSession.setTextColor(LO.getLo("textcolorButtons"));
            mTvSpeaker.setTextColor(topTabBackgroundColor);
            gradientDrawableRight.setColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("speaker");
            if (fragment != null) {
                transaction.remove(fragment);
                transaction.commit();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            }
            if (searchItem != null)
                searchItem.setVisible(true);
            // The session query runs fresh each time the session tab is shown, with mEventId bound
            // to its single placeholder.
            Cursor mCursor = DB.getDatabase().rawQuery(mSessionQuery, new String[]{mEventId});
            try {
            tcObjectSessionList.clear();
            // A new adapter is built only when the query returns at least one row.
            if (mCursor != null && mCursor.moveToNext()) {
                do {
                    TCObject tcObject = new TCObject(mCursor);
                    String startTime;
                    String endTime;
                    // The date and times are rewritten in the row's vars, so the adapter receives
                    // display strings. The start date goes from "yyyy-MM-dd" to an uppercased "MMM
                    // d", and a time such as "14h30" becomes "02:30 PM".
                    String startDate = tcObject.get("startdate");
                    if (startDate != null) {
                        startDate = formatDate(startDate);
                        tcObject.vars.put("startdate", startDate);
                    }
                    startTime = tcObject.get("starttime");
                    endTime = tcObject.get("endtime");
                    if (startTime != null) {
                        startTime = formatTime(startTime);
                        tcObject.vars.put("starttime", startTime);
                    }
                    if (endTime != null) {
                        endTime = formatTime(endTime);
                        tcObject.vars.put("endtime", endTime);
                    }
                    tcObjectSessionList.add(tcObject);
                }
                while (mCursor.moveToNext());
                // The old adapter is detached before the new adapter and the module type id are
                // attached.
                mRecyclerView.setAdapter(null);
                mSessionAdapter = new SessionAdapter(tcObjectSessionList, getActivity(), tcObjectQuestionSetting);
                mSessionAdapter.setModuleTypeId(moduleTypeId);
                mRecyclerView.setAdapter(mSessionAdapter);
            }
            } finally {
                // The cursor is closed in finally, so it is released even if building the rows
                // throws.
                if (mCursor != null)
                    mCursor.close();
            }
        }
    }

    /**
     * Converting time format.
     *
     * @param startTime
     * @return String
     */
    private String formatTime(String startTime) {
        // The input must be "HHhMM": the text before "h" is parsed as an integer hour, and the
        // text after it is copied unchanged. An input without "h" or with a non-numeric hour
        // throws.
        String newTime = null;
        String[] splitStartTime = startTime.split("h");
        int hour = Integer.parseInt(splitStartTime[0]);
        // Afternoon hours 12 to 23 become PM, and 12 maps back to 12: "14h30" gives 2 and so
        // "02:30 PM", and "12h05" gives "12:05 PM". Hour 24 is treated as midnight: "24h00" gives
        // "00:00 AM", and "9h15" gives "09:15 AM".
        if (hour >= 12 && hour != 24) {
            hour = hour - 12;
            if (hour == 0) {
                hour = 12;
            }
            // Hours below 10 get a leading zero, so every result has a two-digit hour.
            if (10 > hour)
                newTime = "0" + hour + ":" + splitStartTime[1] + " PM";
            else
                newTime = hour + ":" + splitStartTime[1] + " PM";
        } else {
            if (hour == 24) {
                hour = 0;
            }
            if (10 > hour)
                newTime = "0" + hour + ":" + splitStartTime[1] + " AM";
            else
                newTime = hour + ":" + splitStartTime[1] + " AM";
        }
        return newTime;
    }

    /**
     * Converting date format.
     *
     * @param date
     * @return String
     */
    private String formatDate(String date) {
        // Parses with Locale.ENGLISH and formats as "MMM d", also in English, so the month
        // abbreviation does not depend on the device language. The result is uppercased.
        Date newDate = null;
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            newDate = spf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat spf1 = new SimpleDateFormat("MMM d", Locale.ENGLISH);
        date = spf1.format(newDate);
        return date.toUpperCase();
    }

    /**
     * Check whether the speaker registered for module is available or not?
     *
     * @return boolean
     */
    private boolean checkSpeakerExist() {
        // Returns true only when the event's question settings do not set
        // "disableaskaquestionforspeakers" to "1" and at least one speaker of the event has
        // allowQandA = 1. The check does not change with the module type.
        boolean exist = false;
        String query = "SELECT * FROM speakers where eventid = ? AND allowQandA = 1";
        TCObject mObjectQuestionSetting = DB.getFirstObject("questionsettings", "eventid", mEventId);
        if (!(mObjectQuestionSetting.get("disableaskaquestionforspeakers", "0").equals("1"))) {
            Cursor mCursor = DB.getDatabase().rawQuery(query, new String[]{mEventId});
            if (mCursor != null) {
                // The cursor is closed on both the found and the not-found branch. Only the first
                // row matters.
                if (!mCursor.moveToNext()) {
                    mCursor.close();
                } else {
                    mCursor.close();
                    exist = true;
                }
            }
        }
        return exist;
    }

    /**
     * Check whether the sessions registered for module is available or not?
     *
     * @return boolean
     */
    private boolean checkSessionExist() {
        // True when mSessionQuery returns at least one row for the event, so mSessionQuery must
        // already be set. The cursor is closed before returning.
        Cursor mCursor = DB.getDatabase().rawQuery(mSessionQuery, new String[]{mEventId});
        boolean exist = mCursor != null && mCursor.moveToNext();
        if (mCursor != null)
            mCursor.close();
        return exist;
    }

    /**
     * Handles the click event only for session/speaker tabs
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // A click on the tab that is already active does nothing. Only a real switch flips
        // mSpeakerSelected and rebuilds the content through setDataToViews.
        switch (v.getId()) {
            case R.id.tv_session_label:
                if (mSpeakerSelected) {
                    mSpeakerSelected = false;
                    setDataToViews();
                }
                break;

            case R.id.tv_speaker_label:
                if (!mSpeakerSelected) {
                    mSpeakerSelected = true;
                    setDataToViews();
                }
                break;
        }
    }
}
