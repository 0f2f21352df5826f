/*
 * Shows one question with its current answer, plus an answer editor for any role other than
 * attendee. The question is read from the local question table when the view is created. If that
 * row is missing, onResume asks the server for it, and onLoadFinished redraws from the table when
 * the result arrives. Sending goes through the loader helpers shared with QuestionListFragment,
 * and a successful post closes the hosting activity.
 */
package com.melvovio.app.modules.askaquestion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

/**
 * Screen of a question ("questionid") and its answer (Navigation.ANSWER_QUESTION), from the
 * question list or a link; a speaker or moderator ("registrant_role") answers it there:
 * question/answer.
 */
public class AnswerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {

    private EditText mEtAnswer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer, container, false);
        mEtAnswer = (EditText) view.findViewById(R.id.et_answer);
        // The question is drawn from the stored row straight away. For a question not yet stored,
        // onResume fetches it and onLoadFinished draws it again.
        show(view, DB.getFirstObject("question", "id", getArguments().getString("questionid")));
        TextView send = (TextView) view.findViewById(R.id.btn_send);
        send.setText(QuestionListFragment.label(getActivity(), AskAQuestionLabel.LABEL_SEND, R.string.question_send));
        send.setOnClickListener(this);
        // Attendees read the answer; speakers and moderators write it.
        boolean answers = !AskAQuestionLabel.REGISTRANT_ROLE_ATTENDEE.equals(getArguments().getString("registrant_role", AskAQuestionLabel.REGISTRANT_ROLE_ATTENDEE));
        // A missing "registrant_role" argument counts as attendee, so the editor and the send
        // button stay hidden unless some other role is passed.
        mEtAnswer.setVisibility(answers ? View.VISIBLE : View.GONE);
        send.setVisibility(answers ? View.VISIBLE : View.GONE);
        UI.setFont((ViewGroup) view);
        return view;
    }

    @Override
    public void onResume() {
        // This runs on every resume, but it only requests the question while its row has no "id",
        // so a stored question is not fetched again.
        super.onResume();
        // A question that no list stored (a link's) comes from the server, which stores it as the list's rows.
        if (!DB.getFirstObject("question", "id", getArguments().getString("questionid")).has("id"))
            QuestionListFragment.run(this, this, Constants.GET_QUESTION_REQUEST, new QuestionRequestObject(QuestionListFragment.params("eventid", getArguments().getString("eventid"),
                    "questionid", getArguments().getString("questionid"), "udid", User.getDeviceId(getActivity())), false));
    }

    /**
     * question_anonymous "1" replaces the asker's name with the anonymous label. The editor is
     * prefilled with the current answer, so sending edits that answer rather than starting from an
     * empty field.
     */
    private void show(View view, TCObject question) {
        ((TextView) view.findViewById(R.id.tv_question_description)).setText(question.get("question_description"));
        ((TextView) view.findViewById(R.id.tv_question_asked_by)).setText("1".equals(question.get("question_anonymous"))
                ? QuestionListFragment.label(getActivity(), AskAQuestionLabel.LABEL_Anonymous, R.string.question_anonymous) : question.get("question_askedbyname"));
        ((TextView) view.findViewById(R.id.tv_question_answer)).setText(question.get("question_answer"));
        mEtAnswer.setText(question.get("question_answer"));
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed so that an answer of only spaces counts as empty and is refused with
        // a toast before any request is made.
        String answer = mEtAnswer.getText().toString().trim();
        if (answer.isEmpty()) {
            Toast.makeText(getActivity(), QuestionListFragment.label(getActivity(), AskAQuestionLabel.LABEL_PLEASE_TYPE_ANSWER, R.string.question_fill_in_answer), Toast.LENGTH_LONG).show();
            return;
        }
        QuestionListFragment.run(this, this, Constants.SEND_ANSWER_REQUEST, new QuestionRequestObject(QuestionListFragment.params("eventid", getArguments().getString("eventid"),
                "questionid", getArguments().getString("questionid"), "answer", answer), false));
        loading.show();
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return QuestionListFragment.loader(getActivity(), args);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Results can arrive after the fragment has left its activity. Without this check, the
        // toast, finish and view lookups below would run with no activity.
        if (getActivity() == null)
            return;
        loading.dismiss();
        // The code tells results apart by type. The question fetch returns its request object, so
        // the now stored row is redrawn. A TCObject is handled as the answer post succeeding and
        // closes the screen. Anything else goes to showError.
        if (data instanceof QuestionRequestObject) {
            show(getView(), DB.getFirstObject("question", "id", getArguments().getString("questionid")));
        } else if (data instanceof TCObject) {
            Toast.makeText(getActivity(), QuestionListFragment.label(getActivity(), AskAQuestionLabel.LABEL_ANSWER_SENT, R.string.question_answer_sent), Toast.LENGTH_LONG).show();
            getActivity().finish();
        } else {
            QuestionListFragment.showError(getActivity(), data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }
}
