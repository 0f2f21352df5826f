package com.melvovio.app.modules.speakers;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.modules.ratingreview.RatingReviewController;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.ModuleUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the speakers of an event ("eventid" argument) by name (Navigation.SPEAKER_LIST).
 * <br/>
 * With "coming_from_askAQuestion" it is embedded in the ask-a-question tabs: only speakers that
 * allow questions are listed and a tap opens that speaker's question list; in the rating and
 * review tabs (module 106) a tap rates the speaker. Otherwise a tap opens the speaker's detail
 * screen.
 */
public class SpeakerListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private final List<TCObject> mSpeakers = new ArrayList<>();
    private String mEventId;
    private String mModuleTypeId;
    private boolean mComingFromAskAQuestion;
    private boolean mChildFragment;

    /**
     * Marks this list as embedded in another screen, which owns the action bar and its menu.
     */
    public void setAsChildFragment() {
        mChildFragment = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mEventId = bundle.getString("eventid");
            mModuleTypeId = bundle.getString("moduletypeid", "");
            mComingFromAskAQuestion = bundle.getBoolean("coming_from_askAQuestion", false);
        }
        // An embedded list adds no menu items of its own; a standalone one lets the activity
        // build its menu as usual.
        setHasOptionsMenu(!mChildFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speaker_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list_view_speakers);
        TextView emptyView = (TextView) view.findViewById(R.id.tv_speakers_not_available);
        UI.setFont(emptyView);
        emptyView.setTextColor(LO.getLo("textcolor"));
        emptyView.setText(Localization.getStringByName(getActivity(), Constants.AskAQuestionLabel.LABEL_CONTENT_NOT_UNAVAILABLE));
        listView.setEmptyView(emptyView);

        loadSpeakers();
        List<String> names = new ArrayList<>();
        for (TCObject speaker : mSpeakers) {
            names.add(getDisplayName(speaker));
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
        return view;
    }

    /**
     * Reads the event's speakers ordered by name. In the ask-a-question tab only speakers with
     * allowQandA = 1 are kept, the same rule the tab uses to decide whether it is shown.
     */
    private void loadSpeakers() {
        mSpeakers.clear();
        String query = "SELECT * FROM speakers WHERE eventid = ?";
        if (mComingFromAskAQuestion && isAskAQuestion()) {
            query += " AND allowQandA = 1";
        }
        query += " ORDER BY name COLLATE NOCASE";
        Cursor cursor = DB.getDatabase().rawQuery(query, new String[]{String.valueOf(mEventId)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mSpeakers.add(new TCObject(cursor));
            }
            cursor.close();
        }
    }

    /**
     * Module type "106" is rating and review; every other host of the embedded list asks
     * questions.
     */
    private boolean isAskAQuestion() {
        return !"106".equals(mModuleTypeId);
    }

    /**
     * "firstname name", or just the name when there is no first name.
     */
    private String getDisplayName(TCObject speaker) {
        String firstName = speaker.get("firstname", "");
        String name = speaker.get("name", "");
        return (firstName + " " + name).trim();
    }

    /**
     * Rating and review (module 106) of a speaker, by the rules SessionAdapter applies to a
     * session: logged-out users log in first unless the settings allow anonymous use; a speaker
     * this device or registrant rated or reviewed opens the results (where the settings show
     * them), any other the rating screen, with the speaker's and the settings' speaker flags.
     */
    private void rateSpeaker(TCObject speaker, String speakerName) {
        TCObject settings = DB.getFirstObject("ratingsnreviewssettings");
        boolean anonymous = "1".equals(settings.get("anonymous"));
        if (!anonymous && !UserModule.isLoggedIn(getActivity())) {
            Intent intent = new Intent(getActivity(), Login.class);
            intent.putExtra("homebutton", true);
            intent.putExtra("restart", true);
            getActivity().startActivityForResult(intent, 0);
            return;
        }
        String id = speaker.get("id");
        boolean allowRating = "1".equals(settings.get("allowspeakerratings")) && "1".equals(speaker.get(Constants.Speaker.COLUMN_ALLOW_SPEAKER_RATING));
        boolean allowReview = "1".equals(settings.get("allowspeakerreviews")) && "1".equals(speaker.get(Constants.Speaker.COLUMN_ALLOW_SPEAKER_REVIEW));
        boolean showRatings = "1".equals(settings.get("showratings")), showReviews = "1".equals(settings.get("showreviews"));
        String deviceId = User.getDeviceId(getActivity());
        String registrantId = UserModule.getUserRegistrantId(getActivity());
        boolean rated = DB.getFirstObject("ratings", "ratingid=? AND type=? AND (deviceid=? OR (ownrating IS NOT NULL AND ownrating NOT IN (?, ?, ?)) OR ratingstatus=?)",
                new String[]{id, RatingReviewController.TYPE_SPEAKER, deviceId, "", "0.0", "0", "pending"}).has("ratingid")
                || DB.getFirstObject("reviews", "reviewid=? AND type=? AND " + (StringUtil.isNullOREmpty(registrantId) ? "deviceid=?" : "registrantid=?"),
                new String[]{id, RatingReviewController.TYPE_SPEAKER, StringUtil.isNullOREmpty(registrantId) ? deviceId : registrantId}).has("reviewid");
        RatingReviewController controller = new RatingReviewController();
        if (!rated && (allowRating || allowReview)) {
            controller.showRatingReviewScreen(getActivity(), ModuleUtil.getTitleByModuleId("106", mEventId), RatingReviewController.TYPE_SPEAKER, id, speaker.get("imageurl", ""),
                    speakerName, speaker.get("company", ""), speaker.get("function", ""), allowRating, allowReview, anonymous,
                    "1".equals(settings.get("speakermoderation")), showRatings || showReviews, showReviews, showRatings);
        } else if (showRatings || showReviews) {
            controller.showRatingReviewResultScreen(getActivity(), RatingReviewController.TYPE_SPEAKER, id, speakerName, showRatings, showReviews,
                    speaker.get("imageurl", ""), speaker.get("company", ""), speaker.get("function", ""), allowRating, allowReview);
        } else if (rated) {
            Toast.makeText(getActivity(), Localization.getStringByName(getActivity(), "rating_alert_message_already_rated"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TCObject speaker = mSpeakers.get(position);
        String speakerName = getDisplayName(speaker);
        Intent intent = new Intent();
        if (mComingFromAskAQuestion && isAskAQuestion()) {
            // The same extras AskAQuestionFragment passes when it redirects to a speaker.
            intent.putExtra("speakerid", speaker.get("id"));
            intent.putExtra("eventid", mEventId);
            intent.putExtra("speakername", speakerName);
            Navigation.open(getActivity(), intent, Navigation.QUESTION_LIST, speakerName);
        } else if (mComingFromAskAQuestion) {
            rateSpeaker(speaker, speakerName);
        } else {
            intent.putExtra("id", speaker.get("id"));
            Navigation.open(getActivity(), intent, Navigation.SPEAKER_DETAIL, speakerName);
        }
    }
}
