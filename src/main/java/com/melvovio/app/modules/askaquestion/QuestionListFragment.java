/*
 * Lists the questions of one session, or of one speaker when no session id is given, and lets
 * users vote on them or act on them according to their role. Each refresh first shows the rows
 * from the local question table, then asks the server for a page of PAGE_SIZE. When that page
 * returns, the table is read again, and binding the last row of a full page asks for the next
 * page. Votes, moderation and answering all go through the static run and loader helpers, which
 * AnswerFragment also uses, and every finished action reloads the table. The role is read once in
 * onCreate and decides which buttons, status labels and tap actions appear.
 */
package com.melvovio.app.modules.askaquestion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.Constants.AskAQuestionLabel;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.JSONAsyncLoader;
import com.melvovio.app.utils.network.ParcelableNameValuePair;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen of the questions of a session ("sessionid") or speaker ("speakerid") of an event
 * (Navigation.QUESTION_LIST): the cached rows first, then the server's pages, most recent or most
 * popular first. Attendees ask, like and dislike as questionsettings allows; a tap gives a
 * speaker or a moderator (the first of the registrant's reg_roles) their actions on the question.
 */
public class QuestionListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {

    /**
     * This value is sent as the limit and compared with the size of each returned page. A page of
     * exactly 10 rows sets mMore.
     */
    private static final int PAGE_SIZE = 10;

    private String mEventId, mSessionId, mSpeakerId, mRole;
    /**
     * Sent to the server as viewtype and used by showCached to choose the sort order.
     */
    private String mViewType = AskAQuestionLabel.VIEW_TYPE_RECENT;
    /**
     * The questionsettings row of the event. An allowlike or allowdislike value of "1" shows the
     * matching vote button.
     */
    private TCObject mSettings;
    /**
     * The adapter's backing list. Only the GET_QUESTIONS_DB result replaces it.
     */
    private final List<TCObject> mQuestions = new ArrayList<>();
    // The last page was full: reaching the end of the list asks for the next one.
    private boolean mMore;
    private RecyclerView.Adapter<QuestionHolder> mAdapter;
    private TextView mTvRecent, mTvPopular, mTvEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mEventId = bundle.getString("eventid");
        mSessionId = bundle.getString("sessionid");
        mSpeakerId = bundle.getString("speakerid");
        mSettings = DB.getFirstObject("questionsettings", "eventid", mEventId);
        mRole = AskAQuestionLabel.REGISTRANT_ROLE_ATTENDEE;
        // reg_roles may hold several comma-separated roles, and only the first one counts: "x,y"
        // gives "x". A registrant without reg_roles keeps the attendee default.
        if (UserModule.isLoggedIn(getActivity()))
            mRole = UserModule.getRegistrant(getActivity()).get("reg_roles", mRole).split(",")[0];
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_list, container, false);
        mTvRecent = (TextView) view.findViewById(R.id.tv_recent);
        mTvPopular = (TextView) view.findViewById(R.id.tv_popular);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_no_questions);
        TextView ask = (TextView) view.findViewById(R.id.btn_ask_question);
        mTvRecent.setText(label(getActivity(), AskAQuestionLabel.LABEL_RECENT, R.string.question_recent));
        mTvPopular.setText(label(getActivity(), AskAQuestionLabel.LABEL_POPULAR, R.string.question_popular));
        mTvEmpty.setText(label(getActivity(), AskAQuestionLabel.LABEL_CONTENT_NOT_UNAVAILABLE, R.string.question_none));
        ask.setText(label(getActivity(), AskAQuestionLabel.LABEL_ASK_A_QUESTION, R.string.question_ask));
        // Only attendees may ask a question. Speakers and moderators get the tap actions of
        // showActions instead.
        ask.setVisibility(AskAQuestionLabel.REGISTRANT_ROLE_ATTENDEE.equals(mRole) ? View.VISIBLE : View.GONE);
        mTvRecent.setOnClickListener(this);
        mTvPopular.setOnClickListener(this);
        ask.setOnClickListener(this);
        UI.setFont((ViewGroup) view);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rv_questions);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(mAdapter = new QuestionAdapter());
        showViewType();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached rows appear at once, then page 0 is requested. Its result triggers another
        // showCached, so the list is drawn twice on each resume.
        showCached();
        request(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ask_question:
                Intent intent = new Intent();
                // The ask screen receives the same event, session or speaker arguments as this
                // list.
                intent.putExtras(getArguments());
                Navigation.open(getActivity(), intent, Navigation.ADD_A_QUESTION, label(getActivity(), AskAQuestionLabel.LABEL_ASK_A_QUESTION, R.string.question_ask));
                // Returning here means that opening the ask screen does not reload the list.
                return;
            case R.id.tv_recent:
                mViewType = AskAQuestionLabel.VIEW_TYPE_RECENT;
                break;
            case R.id.tv_popular:
                mViewType = AskAQuestionLabel.VIEW_TYPE_POPULAR;
                break;
        }
        // After a tab tap, the new sort is applied to the cached rows and paging restarts from
        // offset 0.
        showViewType();
        showCached();
        request(0);
    }

    private void showViewType() {
        boolean recent = AskAQuestionLabel.VIEW_TYPE_RECENT.equals(mViewType);
        mTvRecent.setTextColor(recent ? LO.getLo("topTabBackgroundcolorHigh") : LO.getLo("textcolor"));
        mTvPopular.setTextColor(recent ? LO.getLo("textcolor") : LO.getLo("topTabBackgroundcolorHigh"));
    }

    /** The stored questions of the session or speaker, in the order of the view type. */
    private void showCached() {
        // When a session id is given, it wins over the speaker id, both for the column and for the
        // bound value.
        String column = mSessionId != null ? "question_sessionid" : "question_speakerid";
        // The popular view sorts by likes first. CAST makes like_count and id compare as numbers,
        // because text comparison would put "10" before "9". Ties fall back to newest first.
        String order = AskAQuestionLabel.VIEW_TYPE_POPULAR.equals(mViewType) ? "CAST(like_count AS INTEGER) DESC, " : "";
        // The two ? placeholders are bound in order to the session or speaker id and the event id.
        // The query runs on the GET_QUESTIONS_DB loader, whose result onLoadFinished casts to a
        // list of rows.
        run(this, this, Constants.GET_QUESTIONS_DB, new QuestionRequestObject("SELECT * FROM question WHERE " + column + " = ? AND eventid = ? ORDER BY "
                + order + "question_timestampcreated DESC, CAST(id AS INTEGER) DESC", mSessionId != null ? mSessionId : mSpeakerId, mEventId));
    }

    /**
     * offset is the number of rows already listed: 0 for a fresh load, mQuestions.size() when
     * paging.
     */
    private void request(int offset) {
        run(this, this, Constants.GET_QUESTION_REQUEST, new QuestionRequestObject(params(mSessionId != null ? "sessionid" : "speakerid",
                mSessionId != null ? mSessionId : mSpeakerId, "eventid", mEventId, "viewtype", mViewType, "limit", String.valueOf(PAGE_SIZE),
                "udid", User.getDeviceId(getActivity()), "offset", String.valueOf(offset)), false));
    }

    /** Posts one of the question calls of QuestionController on a question. */
    private void send(int id, TCObject question) {
        // Every vote and moderation call sends the same three parameters, and only the request id
        // picks the action.
        run(this, this, id, new QuestionRequestObject(params("eventid", mEventId, "questionid", question.get("id"), "udid", User.getDeviceId(getActivity())), false));
    }

    private void vote(TCObject question, boolean like) {
        // like_dislike holds this device's current vote and defaults to "". Tapping the vote
        // already given takes it back. For example, tapping like on a liked question sends
        // QUESTION_REMOVE_LIKE_REQUEST, while tapping dislike sends QUESTION_DISLIKE_REQUEST.
        String mine = question.get("like_dislike", "");
        if (like)
            send(Constants.LIKE_STATUS.equals(mine) ? Constants.QUESTION_REMOVE_LIKE_REQUEST : Constants.QUESTION_LIKE_REQUEST, question);
        else
            send(Constants.DISLIKE_STATUS.equals(mine) ? Constants.QUESTION_REMOVE_DISLIKE_REQUEST : Constants.QUESTION_DISLIKE_REQUEST, question);
    }

    /** A speaker's or moderator's actions on a question, by its status. */
    private void showActions(final TCObject question) {
        // add keeps labels and ids parallel, so the index the dialog reports picks the matching
        // request id.
        final List<String> labels = new ArrayList<>();
        final List<Integer> ids = new ArrayList<>();
        String status = question.get("question_questionstatus", "");
        // Only moderators get the status, screen and delete entries, so a speaker sees just the
        // answered toggle and the answer entry. A moderator looking at a pending question that is
        // not on screen and not answered gets six entries: approve, deny, show on screen, mark
        // answered, answer and delete.
        boolean moderator = AskAQuestionLabel.REGISTRANT_ROLE_MODERATOR.equals(mRole);
        if (moderator) {
            // Approve is offered unless the question is already approved or sent to the speaker.
            // Send to speaker requires an approved question, and pull back requires one already
            // sent.
            if (!AskAQuestionLabel.QUESTION_STATUS_APPROVED.equals(status) && !AskAQuestionLabel.QUESTION_STATUS_SENT_TO_SPEAKER.equals(status))
                add(labels, ids, label(getActivity(), AskAQuestionLabel.LABEL_APPROVE_QUESTION, R.string.question_approve), Constants.QUESTION_APPROVED_REQUEST);
            if (!AskAQuestionLabel.QUESTION_STATUS_DENIED.equals(status))
                add(labels, ids, label(getActivity(), AskAQuestionLabel.LABEL_DENY_QUESTION, R.string.question_deny), Constants.QUESTION_DENY_REQUEST);
            if (AskAQuestionLabel.QUESTION_STATUS_APPROVED.equals(status))
                add(labels, ids, label(getActivity(), AskAQuestionLabel.LABEL_SEND_A_QUESTION_TO_THE_SPEAKER, R.string.question_send_to_speaker), Constants.QUESTION_SEND_TO_SPEAKER_REQUEST);
            if (AskAQuestionLabel.QUESTION_STATUS_SENT_TO_SPEAKER.equals(status))
                add(labels, ids, getString(R.string.question_pull_back), Constants.QUESTION_PULL_BACK_FROM_SPEAKER_REQUEST);
            // question_showonexternalscreen "1" offers removal from the screen, and any other
            // value offers sending to it, so exactly one of the two appears.
            if ("1".equals(question.get("question_showonexternalscreen")))
                add(labels, ids, getString(R.string.question_remove_from_screen), Constants.QUESTION_REMOVE_FROM_SCREEN_REQUEST);
            else
                add(labels, ids, label(getActivity(), AskAQuestionLabel.LABEL_SEND_TO_MONITOR, R.string.question_show_on_screen), Constants.QUESTION_SEND_TO_SCREEN_REQUEST);
        }
        // question_isanswered "1" offers marking the question unanswered, and any other value
        // offers marking it answered.
        if ("1".equals(question.get("question_isanswered")))
            add(labels, ids, getString(R.string.question_mark_unanswered), Constants.QUESTION_MARK_UNANSWERED_REQUEST);
        else
            add(labels, ids, label(getActivity(), AskAQuestionLabel.LABEL_MARK_AS_ANSWERED, R.string.question_mark_answered), Constants.QUESTION_MARK_ANSWERED_REQUEST);
        // SEND_ANSWER_REQUEST is never posted from this dialog. Picking this entry opens the
        // answer screen instead.
        add(labels, ids, getString(R.string.question_answer), Constants.SEND_ANSWER_REQUEST);
        if (moderator)
            add(labels, ids, label(getActivity(), AskAQuestionLabel.LABEL_DELETE_QUESTION, R.string.question_delete), Constants.QUESTION_DELETE_REQUEST);
        new AlertDialog.Builder(getActivity()).setItems(labels.toArray(new String[0]), (dialog, which) -> {
            // The answer screen receives the role so that it shows its editor to speakers and
            // moderators. Its title is this list's "title" argument.
            if (ids.get(which) == Constants.SEND_ANSWER_REQUEST) {
                Intent intent = new Intent();
                intent.putExtra("questionid", question.get("id"));
                intent.putExtra("eventid", mEventId);
                intent.putExtra("registrant_role", mRole);
                Navigation.open(getActivity(), intent, Navigation.ANSWER_QUESTION, getArguments().getString("title"));
            } else if (ids.get(which) == Constants.QUESTION_DELETE_REQUEST) {
                // A delete asks for confirmation and is only sent on the positive button; the
                // negative button just closes the dialog.
                new AlertDialog.Builder(getActivity()).setMessage(label(getActivity(), AskAQuestionLabel.LABEL_ARE_YOU_SURE, R.string.question_are_you_sure))
                        .setPositiveButton(label(getActivity(), AskAQuestionLabel.LABEL_YES, R.string.question_yes), (d, w) -> send(Constants.QUESTION_DELETE_REQUEST, question))
                        .setNegativeButton(label(getActivity(), AskAQuestionLabel.LABEL_NO, R.string.question_no), null).show();
            } else {
                // Every other action is posted at once, and its result makes onLoadFinished reload
                // the list.
                send(ids.get(which), question);
            }
        }).show();
    }

    private static void add(List<String> labels, List<Integer> ids, String label, int id) {
        labels.add(label);
        ids.add(id);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return loader(getActivity(), args);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader<Object> loader, Object data) {
        if (getActivity() == null)
            return;
        // Results are told apart by loader id first, because the cached query returns a plain
        // list. After that they are told apart by type: a page request returns its request object,
        // an action returns a TCObject, and anything else is shown as an error.
        if (loader.getId() == Constants.GET_QUESTIONS_DB) {
            mQuestions.clear();
            mQuestions.addAll((List<TCObject>) data);
            mAdapter.notifyDataSetChanged();
            mTvEmpty.setVisibility(mQuestions.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (data instanceof QuestionRequestObject) {
            // The returned page is only counted here. For example, 10 rows means more may follow
            // and 7 means the end. The rows shown are then read again from the table.
            mMore = ((List<TCObject>) ((QuestionRequestObject) data).getmResponse()).size() == PAGE_SIZE;
            showCached();
        } else if (data instanceof TCObject) {
            // An action's result reloads the table so that vote and status changes appear.
            showCached();
        } else {
            showError(getActivity(), data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    private class QuestionAdapter extends RecyclerView.Adapter<QuestionHolder> {

        @Override
        public QuestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QuestionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.question_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(QuestionHolder holder, int position) {
            final TCObject question = mQuestions.get(position);
            holder.description.setText(question.get("question_description"));
            // The company is appended only when the row has one: askedbyname "N" with company "C"
            // gives "N, C".
            String by = question.get("question_askedbyname", "") + (question.has("question_askedbycompany") ? ", " + question.get("question_askedbycompany") : "");
            holder.askedBy.setText("1".equals(question.get("question_anonymous")) ? label(getActivity(), AskAQuestionLabel.LABEL_Anonymous, R.string.question_anonymous) : by);
            String status = question.get("question_questionstatus", "");
            holder.status.setText(statusLabel(status));
            // Attendees see no status on approved questions. Every other status is shown to them,
            // and other roles always see the status.
            holder.status.setVisibility(AskAQuestionLabel.REGISTRANT_ROLE_ATTENDEE.equals(mRole) && AskAQuestionLabel.QUESTION_STATUS_APPROVED.equals(status) ? View.GONE : View.VISIBLE);
            // A question with no answer text but question_isanswered "1" shows the
            // answered-during-presentation label. A question that has neither an answer nor that
            // flag hides the answer view.
            holder.answer.setText(question.has("question_answer") ? question.get("question_answer")
                    : label(getActivity(), AskAQuestionLabel.LABEL_QUESTION_ANSWERED_DURING_PRESENTATION, R.string.question_answered_during_presentation));
            holder.answer.setVisibility(question.has("question_answer") || "1".equals(question.get("question_isanswered")) ? View.VISIBLE : View.GONE);
            holder.like.setText("\u25B2 " + question.get("like_count", "0"));
            holder.dislike.setText("\u25BC " + question.get("dislike_count", "0"));
            // The device's own vote takes the highlight colour, and the other button keeps the
            // plain text colour.
            holder.like.setTextColor(Constants.LIKE_STATUS.equals(question.get("like_dislike")) ? LO.getLo("topTabBackgroundcolorHigh") : LO.getLo("textcolor"));
            holder.dislike.setTextColor(Constants.DISLIKE_STATUS.equals(question.get("like_dislike")) ? LO.getLo("topTabBackgroundcolorHigh") : LO.getLo("textcolor"));
            holder.like.setVisibility("1".equals(mSettings.get("allowlike")) ? View.VISIBLE : View.GONE);
            holder.dislike.setVisibility("1".equals(mSettings.get("allowdislike")) ? View.VISIBLE : View.GONE);
            holder.like.setOnClickListener(v -> vote(question, true));
            holder.dislike.setOnClickListener(v -> vote(question, false));
            // Attendees get no row tap, only the vote buttons.
            holder.itemView.setOnClickListener(AskAQuestionLabel.REGISTRANT_ROLE_ATTENDEE.equals(mRole) ? null : v -> showActions(question));
            // Binding the last row of a full page fetches the next page at offset
            // mQuestions.size(); with 10 rows, binding position 9 asks for offset 10. mMore is
            // cleared first so that rebinding the row does not send the same request again, and
            // the next full page sets it again.
            if (position == mQuestions.size() - 1 && mMore) {
                mMore = false;
                request(mQuestions.size());
            }
        }

        @Override
        public int getItemCount() {
            return mQuestions.size();
        }
    }

    /**
     * Pending, denied and sent to speaker each have their own label. Any other value, including an
     * empty one, shows as approved.
     */
    private String statusLabel(String status) {
        if (AskAQuestionLabel.QUESTION_STATUS_PENDING.equals(status))
            return label(getActivity(), AskAQuestionLabel.LABEL_QUESTION_STATUS_AWAITING_APPROVAL, R.string.question_status_pending);
        if (AskAQuestionLabel.QUESTION_STATUS_DENIED.equals(status))
            return label(getActivity(), AskAQuestionLabel.LABEL_QUESTION_STATUS_DENIED, R.string.question_status_denied);
        if (AskAQuestionLabel.QUESTION_STATUS_SENT_TO_SPEAKER.equals(status))
            return label(getActivity(), AskAQuestionLabel.LABEL_QUESTION_STATUS_SEND_TO_SPEAKER, R.string.question_status_sent_to_speaker);
        return label(getActivity(), AskAQuestionLabel.LABEL_QUESTION_STATUS_APPROVED, R.string.question_status_approved);
    }

    /**
     * Holds the views of one row, looked up once when the row is created. Font and text colours
     * are set here rather than on every bind.
     */
    private static class QuestionHolder extends RecyclerView.ViewHolder {
        final TextView description, askedBy, status, answer, like, dislike;

        QuestionHolder(View v) {
            super(v);
            description = (TextView) v.findViewById(R.id.tv_question_description);
            askedBy = (TextView) v.findViewById(R.id.tv_question_asked_by);
            status = (TextView) v.findViewById(R.id.tv_question_status);
            answer = (TextView) v.findViewById(R.id.tv_question_answer);
            like = (TextView) v.findViewById(R.id.tv_like);
            dislike = (TextView) v.findViewById(R.id.tv_dislike);
            UI.setFont((ViewGroup) v);
            description.setTextColor(LO.getLo("textcolor"));
            answer.setTextColor(LO.getLo("textcolor"));
        }
    }

    // What the three question screens share: the texts, the parameters and the loader that runs
    // QuestionController.

    static String label(Context context, String key, int defaultText) {
        return Localization.getStringByName(context, key, defaultText);
    }

    static List<ParcelableNameValuePair> params(String... namesAndValues) {
        // The arguments are read as name and value pairs, so ("eventid", "7", "udid", "u") gives
        // two pairs. An odd count throws ArrayIndexOutOfBoundsException at the last name.
        List<ParcelableNameValuePair> params = new ArrayList<>();
        for (int i = 0; i < namesAndValues.length; i += 2)
            params.add(new ParcelableNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        return params;
    }

    /** Runs the request on the fragment's loader of that id, which the callbacks receive. */
    static void run(Fragment fragment, LoaderManager.LoaderCallbacks<Object> callbacks, int id, QuestionRequestObject request) {
        // The request id serves both as the loader id and as part of the AsyncInputOperations that
        // the loader reads back from args.
        Bundle args = new Bundle();
        args.putParcelable(Constants.PARAMS.PARAM_QUESTION_REQUEST_OBJECT, new AsyncInputOperations(id, request));
        // restartLoader replaces any loader already registered under that id, so a newer request
        // of one kind supersedes an older one. forceLoad starts it at once.
        fragment.getLoaderManager().restartLoader(id, args, callbacks).forceLoad();
    }

    static Loader<Object> loader(Context context, Bundle args) {
        // The controller receives the application context rather than the activity, since a loader
        // can outlive the activity that started it.
        return new JSONAsyncLoader<Object>(context, new QuestionController(context.getApplicationContext()),
                (AsyncInputOperations) args.getParcelable(Constants.PARAMS.PARAM_QUESTION_REQUEST_OBJECT));
    }

    /** The server's error text, else that something went wrong. */
    static void showError(Context context, Object error) {
        // Only a non-empty String counts as the server's text. null, an empty string or any other
        // object shows the generic message.
        String text = error instanceof String && !((String) error).isEmpty() ? (String) error
                : label(context, Constants.Strings.SOMETHING_WRONG, R.string.message_unknown_error);
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
