/*
 * Shows a list of session records in a RecyclerView, one row each with date, start and end time,
 * name, location and speaker names, and routes a tap on a row to either a rating and review flow
 * or a question screen. The flow depends on the module type id set after construction. Filtering
 * never changes the list in place: it builds a matching subset and attaches a brand-new adapter
 * over it to the RecyclerView captured at attach time. Click handling lives in each ViewHolder and
 * reads the outer adapter's list, settings and activity when the tap happens.
 */
package com.melvovio.app.modules.askaquestion;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.modules.ratingreview.RatingReviewController;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.ModuleUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.ViewHolder> {

    private static final String TAG = "SessionAdapter";
    /**
     * Rows are indexed into this list by adapter position, both when binding and when a row is
     * clicked.
     */
    private List<TCObject> mTcObjectSessionList;
    /**
     * Source list that filter searches. At construction it refers to the same list object as the
     * displayed list, since both fields are assigned the same reference.
     */
    private List<TCObject> mTcObjectListCopy;
    /**
     * Set only in onAttachedToRecyclerView, so resetList and filter can run only after this
     * adapter has been attached.
     */
    private RecyclerView mRecyclerView;
    private TCObject mTcObjectSetting;

    private FragmentActivity mFragmentActivity;

    /**
     * Defaults to an empty string, so unless setModuleTypeId is called every tap takes the
     * question-screen branch rather than the rating and review branch.
     */
    private String moduleTypeId ="";

    /**
     * The module type id is not a constructor argument and must be set separately; resetList does
     * this for the adapters it creates.
     */
    public SessionAdapter(List <TCObject> tcObjectList, FragmentActivity fragmentActivity, TCObject tcObjectSetting){
        mTcObjectSessionList=tcObjectList;
        mTcObjectListCopy=tcObjectList;
        mFragmentActivity = fragmentActivity;
        mTcObjectSetting= tcObjectSetting;
    }

    public void setModuleTypeId(String moduleTypeId ){

        this.moduleTypeId = moduleTypeId;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    /**
     * Replaces this adapter with a new one rather than changing its data. The new adapter's source
     * list is the list passed here, so a later filter call on it searches only that subset, and an
     * empty query restores that subset rather than the earlier full list.
     */
    public void resetList(List<TCObject> tcObjectSessionList) {
        mRecyclerView.setAdapter(null);
        SessionAdapter mSessionAdapter = new SessionAdapter(tcObjectSessionList, mFragmentActivity,mTcObjectSetting);
        // Without this the new adapter would fall back to the empty module type id and send every
        // tap to the question screens.
        mSessionAdapter.setModuleTypeId(moduleTypeId);
        mRecyclerView.setAdapter(mSessionAdapter);
    }

    //function used for filtering and updating the session list on the basis of the query text.
    public void filter(String charText) {
        // An empty query shows this adapter's whole source list again.
        if (charText.isEmpty()) {
            resetList(mTcObjectListCopy);
        } else {
            // Lowercasing both the query and each field makes the match case-insensitive: a query
            // of "HALL" matches a location of "Main Hall".
            charText = charText.toLowerCase(); // convert to lowercase for comparison operation.
            List<TCObject> tcObjects = new ArrayList<>();//used for creating new list.
            for (TCObject item : mTcObjectListCopy) {
                // Because && binds tighter than ||, each field is null-checked before its own
                // contains test. A record is kept if any one of name, location or speaker names
                // contains the query.
                if (item.get("name")!=null && item.get("name").toLowerCase().contains(charText)
                        ||item.get("location")!=null && item.get("location").toLowerCase().contains(charText)
                        ||item.get("speakernames")!=null && item.get("speakernames").toLowerCase().contains(charText)) {
                    // Guards against adding an equal item twice, judged by TCObject's equals.
                    if (!tcObjects.contains(item))
                        tcObjects.add(item);
                }

            }
            resetList(tcObjects);
        }

    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.session_list_ask_a_question_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        Log.d(TAG, "Session position " + position + " clicked ");
        viewHolder.textViewSessionLocation.setVisibility(View.VISIBLE);

        if(mTcObjectSessionList.get(position).get("startdate")!=null) {
            // Each field is parsed as HTML and turned back into plain text with toString, which
            // drops styling and keeps the characters. The text then goes through
            // Converter.unicodeToString before display.
            viewHolder.textViewDate.setText((Converter.unicodeToString(Html.fromHtml(mTcObjectSessionList.get(position).get("startdate")).toString())));
        } else {
            // Date, times and name are cleared to empty text when absent, so their views keep
            // their place. Holders are recycled, and without this a row could show a previous
            // session's value.
            viewHolder.textViewDate.setText("");
        }
        if(mTcObjectSessionList.get(position).get("starttime")!=null) {
            viewHolder.textViewStartTime.setText((Converter.unicodeToString(Html.fromHtml(mTcObjectSessionList.get(position).get("starttime")).toString())));
        } else {
            viewHolder.textViewStartTime.setText("");
        }
        if(mTcObjectSessionList.get(position).get("endtime")!=null) {
            viewHolder.textViewEndTime.setText((Converter.unicodeToString(Html.fromHtml(mTcObjectSessionList.get(position).get("endtime")).toString())));
        } else {
            viewHolder.textViewEndTime.setText("");
        }
        if(mTcObjectSessionList.get(position).get("name")!=null ) {

            viewHolder.textViewSessionName.setText((Converter.unicodeToString(Html.fromHtml(mTcObjectSessionList.get(position).get("name")).toString())));
        } else {
            viewHolder.textViewSessionName.setText("");
        }
        // Location and speaker names collapse with GONE when absent. Each branch sets visibility
        // explicitly because a recycled holder may carry the previous row's visibility.
        if(mTcObjectSessionList.get(position).get("location")!=null) {
            viewHolder.textViewSessionLocation.setVisibility(View.VISIBLE);
            viewHolder.textViewSessionLocation.setText((Converter.unicodeToString(Html.fromHtml(mTcObjectSessionList.get(position).get("location")).toString())));
        } else {
            viewHolder.textViewSessionLocation.setVisibility(View.GONE);

        }
        if(mTcObjectSessionList.get(position).get("speakernames")!=null) {
            viewHolder.textViewSessionSpeakerNames.setVisibility(View.VISIBLE);
            viewHolder.textViewSessionSpeakerNames.setText((Converter.unicodeToString(Html.fromHtml(mTcObjectSessionList.get(position).get("speakernames")).toString())));
        }else{
            viewHolder.textViewSessionSpeakerNames.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Follows the list this instance was built with; filtering changes the count only by
        // swapping in a new adapter.
        return mTcObjectSessionList.size();
    }

    /**
     * Non-static inner class so the click listener can read the outer adapter's session list,
     * module type id, activity and settings.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewDate, textViewStartTime, textViewEndTime, textViewSessionName, textViewSessionLocation,textViewSessionSpeakerNames;
        private View viewLine;

        public ViewHolder(View v) {
            super(v);
            // The listener is set once per holder, so it finds the session from getAdapterPosition
            // at tap time, not from the position the holder was last bound to.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Session position " + getAdapterPosition() + " clicked.");
                    final TCObject tcObjectSession = mTcObjectSessionList.get(getAdapterPosition());
                    // Per-session permissions default to "0" when the key is missing and count as
                    // true only for exactly "1". The keys are looked up with the spelling shown.
                    boolean allowSessionRating =tcObjectSession.get("allowSessionRating","0").equals("1");
                    boolean allowSessionReview =tcObjectSession.get("allowsessionreview","0").equals("1");
                    // "106" is the rating and review module type
                    if("106".equals(moduleTypeId)) {
                        // Global rating and review settings come from the first row of this table
                        // and are combined with the per-session flags below.
                        final TCObject rattingSetting = DB.getFirstObject("ratingsnreviewssettings");
                        String allowAnonymous = rattingSetting.get("anonymous", "0");

                        // When anonymous use is off and no user is logged in, the Login screen
                        // opens and nothing else happens for this tap.
                        if (allowAnonymous.equals("0") && !UserModule.isLoggedIn(mFragmentActivity.getApplicationContext())) {
                            Intent intent = new Intent(mFragmentActivity, Login.class);
                            intent.putExtra("homebutton", true);
                            intent.putExtra("restart", true);
                            mFragmentActivity.startActivityForResult(intent, 0);
                        } else {

                            String sessionId = tcObjectSession.get("id");
                            String sessionName = tcObjectSession.get("name");


                            String allowSessionRatings = rattingSetting.get("allowsessionratings", "0");
                            String allowSessionReviews = rattingSetting.get("allowsessionreviews", "0");
                            String showSessionReviews = rattingSetting.get("showreviews", "0");
                            String showSessionRatings = rattingSetting.get("showratings", "0");

                            // True when either showreviews or showratings is "1", for example
                            // showratings "1" with showreviews "0".
                            boolean showRatingReviewResultScreen = false;
                            if (showSessionReviews.equals("1") || showSessionRatings.equals("1")) {
                                showRatingReviewResultScreen = true;
                            } else {
                                showRatingReviewResultScreen = false;
                            }
                            String deviceId = User.getDeviceId(mFragmentActivity.getApplicationContext());
                            // First looks for a rating of this session made from this device.
                            TCObject rating = DB.getFirstObject("ratings", "ratingid=? AND deviceid=?", new String[]{sessionId, deviceId});
                            if (rating == null || !rating.has("ratingid")) {

                                // If none is found, any rating of the session counts when its
                                // ownrating is non-null and not "", "0.0" or "0", or when its
                                // status is "pending". For example, ownrating "4.0" matches and
                                // "0.0" does not.
                                rating = DB.getFirstObject("ratings", "ratingid=? AND ((ownrating IS NOT NULL AND ownrating !=? AND ownrating !=? AND ownrating !=? ) OR ratingstatus =?)", new String[]{sessionId, "", "0.0", "0", "pending"});
                            }
                            // A rating already exists, so no new rating screen is offered: the
                            // result screen opens if showing is allowed, and otherwise an
                            // already-rated toast appears.
                            if (rating != null && rating.has("ratingid")) {
                                if (showRatingReviewResultScreen) {
                                    RatingReviewController controller = new RatingReviewController();
                                    // Each effective permission is the global setting AND the
                                    // session flag. A global allowsessionratings of "1" with a
                                    // session allowSessionRating of "0" gives false.
                                    controller.showRatingReviewResultScreen(mFragmentActivity, "2", sessionId, sessionName, showSessionRatings.equals("1"), showSessionReviews.equals("1"), "", "", "", allowSessionRatings.equals("1")&&allowSessionRating, allowSessionReviews.equals("1")&&allowSessionReview);
                                } else {
                                    Toast.makeText(mFragmentActivity, Localization.getStringByName(mFragmentActivity, "rating_alert_message_already_rated"), Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                // Reviews are matched by device by default, but by registrant id
                                // when the user has one, so a logged-in user's review is found
                                // regardless of device.
                                String whereCondition = "reviewid=? AND deviceid=?";
                                String args[] = new String[]{sessionId, deviceId};
                                String attendeeID = UserModule.getUserRegistrantId(mFragmentActivity);
                                if (!StringUtil.isNullOREmpty(attendeeID)) {
                                    whereCondition = "reviewid=? AND registrantid=?";
                                    args = new String[]{sessionId, attendeeID};
                                }
                                final TCObject review = DB.getFirstObject("reviews", whereCondition, args);
                                // No review yet: the rating and review screen opens if either
                                // effective permission is true. Otherwise the result screen opens
                                // if showing is allowed, and if not, nothing is shown.
                                if (review == null || !review.has("reviewid")) {


                                    String sessionModeration = rattingSetting.get("sessionmoderation", "0");

                                    final String sessionEventID =Event.getInstance().getId();


                                    // The module title is looked up with the same module type id
                                    // and the current event's id, then passed to the rating and
                                    // review screen.
                                    String moduleName = ModuleUtil.getTitleByModuleId("106", sessionEventID);

                                    if (allowSessionRatings.equals("1") && allowSessionRating || allowSessionReviews.equals("1") && allowSessionReview) {
                                        RatingReviewController ratingController = new RatingReviewController();
                                        ratingController.showRatingReviewScreen(mFragmentActivity, moduleName, "2", sessionId, "", sessionName, "", "", allowSessionRatings.equals("1")&&allowSessionRating, allowSessionReviews.equals("1")&&allowSessionReview, allowAnonymous.equals("1"), sessionModeration.equals("1"), showRatingReviewResultScreen, showSessionReviews.equals("1"), showSessionRatings.equals("1"));
                                    } else {
                                        if (showRatingReviewResultScreen) {
                                            RatingReviewController controller = new RatingReviewController();
                                            controller.showRatingReviewResultScreen(mFragmentActivity, "2", sessionId, sessionName, showSessionRatings.equals("1"), showSessionReviews.equals("1"), "", "", "",allowSessionRatings.equals("1")&&allowSessionRating, allowSessionReviews.equals("1")&&allowSessionReview);
                                        }
                                    }
                                } else {
                                    // A review already exists, so the result screen or the
                                    // already-rated toast follows the same rule as for an existing
                                    // rating.
                                    if (showRatingReviewResultScreen) {
                                        RatingReviewController controller = new RatingReviewController();
                                        controller.showRatingReviewResultScreen(mFragmentActivity, "2", sessionId, sessionName, showSessionRatings.equals("1"), showSessionReviews.equals("1"), "", "", "", allowSessionRatings.equals("1")&&allowSessionRating, allowSessionReviews.equals("1")&&allowSessionReview);
                                    } else {
                                        Toast.makeText(mFragmentActivity, Localization.getStringByName(mFragmentActivity, "rating_alert_message_already_rated"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }else {

                    // Role used when the registrant record has no reg_roles value.
                    String decidedFieldParticipants = Constants.AskAQuestionLabel.REGISTRANT_ROLE_ATTENDEE;
                    String id = UserModule.getRegistrant(mFragmentActivity).get("id");
                    TCObject tcObjectRegistrant = DB.getFirstObject("registrant", "id", id);
                    String mRoleRegistrant = tcObjectRegistrant.get("reg_roles");

                    if (mRoleRegistrant == null) {
                        mRoleRegistrant = decidedFieldParticipants;
                    } else {
                        // Only the first comma-separated role is used. With "speaker,attendee" the
                        // role is "speaker", so this registrant takes the non-attendee path.
                        String roles[] = mRoleRegistrant.split(",");
                        if (roles != null) {
                            mRoleRegistrant = roles[0];
                        }
                    }

                    // If the settings object is null or has no displayquestions key, the tap opens
                    // nothing.
                    if (mTcObjectSetting !=null && mTcObjectSetting.has("displayquestions")) {
                        // Attendees see the question list only when displayquestions is "1" and
                        // otherwise go straight to adding a question. Every other role always gets
                        // the question list.
                        if (mRoleRegistrant.equalsIgnoreCase(Constants.AskAQuestionLabel.REGISTRANT_ROLE_ATTENDEE)) {
                            if (mTcObjectSetting.get("displayquestions").equalsIgnoreCase("1")) {
                                // Every question-screen intent carries the same three extras:
                                // session id, event id and session name. The session name is also
                                // passed to Navigation.open.
                                Intent intent = new Intent();
                                intent.putExtra("sessionid", tcObjectSession.get("id"));
                                intent.putExtra("eventid", tcObjectSession.get("eventid"));
                                intent.putExtra("sessionname", tcObjectSession.get("name"));

                                Navigation.open(mFragmentActivity, intent, Navigation.QUESTION_LIST, tcObjectSession.get("name"));
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("sessionid", tcObjectSession.get("id"));
                                intent.putExtra("eventid", tcObjectSession.get("eventid"));
                                intent.putExtra("sessionname", tcObjectSession.get("name"));
                                Navigation.open(mFragmentActivity, intent, Navigation.ADD_A_QUESTION, tcObjectSession.get("name"));
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("sessionid", tcObjectSession.get("id"));
                            intent.putExtra("eventid", tcObjectSession.get("eventid"));
                            intent.putExtra("sessionname", tcObjectSession.get("name"));

                            Navigation.open(mFragmentActivity, intent, Navigation.QUESTION_LIST, tcObjectSession.get("name"));

                        }
                    }
                    }

                }

            });

            // Views are looked up once per holder. Each id must exist in the inflated row layout,
            // or the styling calls below fail.
            textViewDate = (TextView) v.findViewById(R.id.tv_session_date);
            textViewStartTime = (TextView) v.findViewById(R.id.tv_session_start_time);
            textViewEndTime = (TextView) v.findViewById(R.id.tv_session_end_time);
            textViewSessionName = (TextView) v.findViewById(R.id.tv_session_title);
            textViewSessionLocation = (TextView) v.findViewById(R.id.tv_session_location);
            textViewSessionSpeakerNames = (TextView) v.findViewById(R.id.tv_session_speakers);
            viewLine = v.findViewById(R.id.line);

            // Styling is applied once when the holder is created, not on each bind, so it stays
            // with the holder for every row it later shows.
            viewLine.setBackgroundColor(LO.getLo("cellSeparator"));
            UI.setFont(textViewDate);
            UI.setFont(textViewStartTime);
            UI.setFont(textViewEndTime);
            UI.setFont(textViewSessionName);
            UI.setFont(textViewSessionLocation);
            UI.setFont(textViewSessionSpeakerNames);

            UI.setTextColor(R.id.tv_session_date, LO.getLo("textcolor"), v);
            UI.setTextColor(R.id.tv_session_start_time, LO.getLo("textcolor"), v);
            UI.setTextColor(R.id.tv_session_end_time, LO.getLo("textcolor"), v);
            UI.setTextColor(R.id.tv_session_title, LO.getLo("textcolor"), v);
            UI.setTextColor(R.id.tv_session_location, LO.getLo("textcolor"), v);
            UI.setTextColor(R.id.tv_session_speakers, LO.getLo("textcolor"), v);

            // Zero alpha makes the row background fully transparent, so whatever lies behind the
            // list shows through.
            v.setBackgroundColor(0x00000000);
        }
    }
}
