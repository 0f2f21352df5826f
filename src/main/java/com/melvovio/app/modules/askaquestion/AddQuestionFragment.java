/*
 * Collects a question and sends it through the loader helpers in QuestionListFragment, using two
 * loader ids. GET_SPEAKERS_DB runs only when a session is given; it fills the speaker spinner from
 * the local database. SEND_QUESTION_REQUEST sends the question. onLoadFinished branches on the
 * loader id and handles either the speaker list or the server reply. The spinner's entries are
 * shifted by one against mSpeakers, because entry 0 is the "to all" label.
 */
package com.melvovio.app.modules.askaquestion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.Constants.AskAQuestionLabel;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.nbcuus300000594.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that asks a new question (Navigation.ADD_A_QUESTION) on a session ("sessionid"), to all
 * its speakers or one of them, or on a speaker ("speakerid"): the question, an optional name and
 * company, and anonymously where questionsettings allows it. question/add.
 */
public class AddQuestionFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {

    /**
     * Taken from the arguments. mEventId also selects the questionsettings row, and mSpeakerId is
     * the target used when no speaker is picked in the spinner.
     */
    private String mEventId, mSessionId, mSpeakerId;
    private EditText mEtQuestion, mEtName, mEtCompany;
    private CheckBox mCbAnonymous;
    private Spinner mSpinnerSpeaker;
    /**
     * Spinner position p maps to mSpeakers.get(p - 1).
     */
    private final List<TCObject> mSpeakers = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_question, container, false);
        mEventId = getArguments().getString("eventid");
        mSessionId = getArguments().getString("sessionid");
        mSpeakerId = getArguments().getString("speakerid");
        mEtQuestion = (EditText) view.findViewById(R.id.et_question);
        mEtName = (EditText) view.findViewById(R.id.et_name);
        mEtCompany = (EditText) view.findViewById(R.id.et_company);
        mCbAnonymous = (CheckBox) view.findViewById(R.id.cb_anonymous);
        mSpinnerSpeaker = (Spinner) view.findViewById(R.id.spinner_speaker);
        TextView send = (TextView) view.findViewById(R.id.btn_send);
        mEtQuestion.setHint(QuestionListFragment.label(getActivity(), AskAQuestionLabel.LABEL_TYPE_YOUR_QUESTION, R.string.question_type_question));
        mEtName.setHint(QuestionListFragment.label(getActivity(), AskAQuestionLabel.LABEL_NAME_OPTIONAL, R.string.question_name));
        mEtCompany.setHint(QuestionListFragment.label(getActivity(), AskAQuestionLabel.LABEL_COMPANY_OPTIONAL, R.string.question_company));
        mCbAnonymous.setText(QuestionListFragment.label(getActivity(), AskAQuestionLabel.LABEL_POST_YOUR_QUESTION_ANONYMOUSLY, R.string.question_post_anonymously));
        // The settings row is used without a null check. The anonymous box shows only when
        // allowanonymous is "1".
        mCbAnonymous.setVisibility("1".equals(DB.getFirstObject("questionsettings", "eventid", mEventId).get("allowanonymous")) ? View.VISIBLE : View.GONE);
        send.setText(QuestionListFragment.label(getActivity(), AskAQuestionLabel.LABEL_SEND, R.string.question_send));
        send.setOnClickListener(this);
        UI.setFont((ViewGroup) view);
        // Hidden for a speaker question, and for a session until the speaker query below returns a
        // non-empty list, sorted by name, in onLoadFinished.
        mSpinnerSpeaker.setVisibility(View.GONE);
        // The speakers of the session that take questions.
        if (mSessionId != null)
            QuestionListFragment.run(this, this, Constants.GET_SPEAKERS_DB, new QuestionRequestObject("SELECT speakers.* FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid"
                    + " WHERE speaker_session.sessionid = ? AND speakers.allowQandA = 1 ORDER BY speakers.name", mSessionId));
        return view;
    }

    @Override
    public void onClick(View v) {
        String question = mEtQuestion.getText().toString().trim();
        // Nothing is sent for an empty or blank question; a toast asks for one instead.
        if (question.isEmpty()) {
            Toast.makeText(getActivity(), QuestionListFragment.label(getActivity(), AskAQuestionLabel.LABEL_PLEASE_TYPE_QUESTION, R.string.question_fill_in_question), Toast.LENGTH_LONG).show();
            return;
        }
        // Positions above 0 pick a listed speaker. For example, with [To all, Ann, Bob], choosing
        // Bob at 2 gives mSpeakers.get(1). Position 0, or -1 from a spinner without an adapter,
        // falls back to the speakerid argument, which may be null.
        String speakerId = mSpinnerSpeaker.getSelectedItemPosition() > 0 ? mSpeakers.get(mSpinnerSpeaker.getSelectedItemPosition() - 1).get("id") : mSpeakerId;
        // Null session and speaker ids are sent as "", the checkbox as "1" or "0", and the device
        // id as udid.
        QuestionListFragment.run(this, this, Constants.SEND_QUESTION_REQUEST, new QuestionRequestObject(QuestionListFragment.params("eventid", mEventId,
                "sessionid", mSessionId == null ? "" : mSessionId, "speakerid", speakerId == null ? "" : speakerId, "question", question,
                "askbyname", mEtName.getText().toString().trim(), "askbycompany", mEtCompany.getText().toString().trim(),
                "anonymous", mCbAnonymous.isChecked() ? "1" : "0", "udid", User.getDeviceId(getActivity())), false));
        // The dialog stays up until onLoadFinished receives the send reply.
        loading.show();
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Both loader ids are built by the same helper from the bundle that run passes.
        return QuestionListFragment.loader(getActivity(), args);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Results that arrive after the fragment detached are ignored.
        if (getActivity() == null)
            return;
        if (loader.getId() == Constants.GET_SPEAKERS_DB) {
            mSpeakers.clear();
            mSpeakers.addAll((List<TCObject>) data);
            List<String> names = new ArrayList<>();
            // Entry 0 is the "to all" label, which is why spinner positions are offset from
            // mSpeakers.
            names.add(QuestionListFragment.label(getActivity(), AskAQuestionLabel.LABEL_TO_ALL, R.string.question_to_all));
            for (TCObject speaker : mSpeakers)
                names.add((speaker.get("firstname", "") + " " + speaker.get("name", "")).trim());
            mSpinnerSpeaker.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
            // With no speakers, the spinner stays hidden and the question goes to mSpeakerId.
            mSpinnerSpeaker.setVisibility(mSpeakers.isEmpty() ? View.GONE : View.VISIBLE);
            return;
        }
        // Every loader id other than GET_SPEAKERS_DB is handled as the reply to the sent question.
        loading.dismiss();
        JSONObject reply = (JSONObject) data;
        if (reply != null && Constants.Communication.HTTP_STATUS_200.equals(reply.optString("status"))) {
            // A successful reply is read as carrying a data object. Its questionstatus picks the
            // "awaiting approval" message over "sent".
            boolean pending = AskAQuestionLabel.QUESTION_STATUS_PENDING.equals(reply.optJSONObject("data").optString("questionstatus"));
            Toast.makeText(getActivity(), pending ? QuestionListFragment.label(getActivity(), AskAQuestionLabel.LABEL_QUESTION_STATUS_AWAITING_APPROVAL, R.string.question_status_pending)
                    : QuestionListFragment.label(getActivity(), AskAQuestionLabel.LABEL_QUESTION_SENT, R.string.question_sent), Toast.LENGTH_LONG).show();
            // On success, this closes the hosting activity rather than just this fragment.
            getActivity().finish();
        } else {
            // A null reply passes null as the error text; otherwise the reply's error string, or
            // "" if it has none, is passed on.
            QuestionListFragment.showError(getActivity(), reply == null ? null : reply.optString("error"));
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }
}
