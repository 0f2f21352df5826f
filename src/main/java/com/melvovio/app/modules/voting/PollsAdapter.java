/*
 * Feeds a RecyclerView with poll cards. For each poll it works out a display state from the
 * schedule timestamps, the active flag and the vote and results settings, then shows status text,
 * participant avatars, a countdown and action buttons that open the question or answer screen. For
 * any parent module other than "103", a java.util.Timer fires every second and posts a runnable to
 * a Handler; that runnable walks the holders registered for polls that have not started, refreshes
 * their countdowns and, once a poll leaves that state, drops its holder and rebinds every item.
 * onBindViewHolder is where holders join that shared list and where each card's item view and
 * buttons get the poll as tag, which the countdown and the click handler read back. Module codes
 * "103" and "10" switch to layouts with page dots. Callers control the timer through stopHandler
 * and cancelTimer, and swap data through resetList.
 */
package com.melvovio.app.modules.voting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.nbcuus300000594.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The adapter itself is the click listener for all three buttons on every card; onClick tells them
 * apart by view id and reads the poll from the clicked view's tag.
 */
public class PollsAdapter extends RecyclerView.Adapter<PollsAdapter.PollViewHolder> implements View.OnClickListener {
    /**
     * Backing list; its size is the item count and also the number of page dots drawn per card,
     * and resetList replaces it.
     */
    private List<PollObject> mPollObjectList;
    private Context mContext;
    private FragmentActivity mFragmentActivity;
    /**
     * Module code from the caller. "103" and "10" change layout, the hidden-view rule and the
     * dots, and "103" also keeps the countdown timer from starting.
     */
    private String mParentModule;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the adapter; updateRemainingTimeRunnable runs there, which is what lets it touch
     * views although the Timer fires on its own background thread.
     */
    private Handler mHandler = new Handler();
    private RecyclerView mRecyclerView;
    /**
     * Stays null when the module is "103", and is set back to null by cancelTimer.
     */
    private Timer tmr;
    /**
     * Holders currently showing a poll that has not started; bind adds each one at most once and
     * the runnable removes it when the poll's status changes.
     */
    private volatile List<PollViewHolder> mLstHolders = new ArrayList<>();
    /**
     * Scroll position recorded just before a button opens another screen, exposed through the
     * getter and setter at the end of the class.
     */
    private volatile int mPreviousLastPosition = 0;
    private Runnable updateRemainingTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Iterates over a copy because the else branch removes from mLstHolders inside the
            // loop; removing from the list being iterated would throw
            // ConcurrentModificationException.
            for (PollViewHolder pollViewHolder : new ArrayList<>(mLstHolders)) {
                synchronized (pollViewHolder) {
                    // The poll comes from the item view's tag set in onBindViewHolder, so it is
                    // the poll this holder shows right now, even after the holder was recycled for
                    // another poll that has not started.
                    PollObject pollObject = (PollObject) pollViewHolder.itemView.getTag();
                    PollStatus pollStatus = getPollStatus(pollObject);

                    if (pollStatus.getPollStatus().equalsIgnoreCase("notStarted")) {
                        // Recomputes the time left from the current clock and rewrites the
                        // countdown text of this holder only.
                        pollViewHolder.updateTimeRemaining(pollViewHolder, true);
                    } else {
                        // Once the poll is open or closed, the holder stops being ticked and every
                        // item rebinds, so the card switches to its status and button layout.
                        // removeCallbacks only drops posts still queued; the Timer keeps posting
                        // this runnable every second until cancelTimer is called.
                        mLstHolders.remove(pollViewHolder);
                        notifyDataSetChanged();
                        stopHandler();
                    }
                }
            }
        }
    };


    /**
     * Stores the given list instance itself rather than a copy; resetList later calls clear() on
     * that same instance.
     */
    public PollsAdapter(List<PollObject> pollObjects, Context context, FragmentActivity fragmentActivity, String ParentModule) {
        this.mPollObjectList = pollObjects;
        this.mContext = context;
        this.mFragmentActivity = fragmentActivity;
        this.mParentModule = ParentModule;

        // Only the "103" module runs without the timer; there a card that has not started gets its
        // countdown drawn once at bind time and is not refreshed afterwards.
        if (!mParentModule.equalsIgnoreCase("103")) {
            startUpdateTimer();
        }


    }

    /**
     * Posts the runnable instead of doing the work inside TimerTask.run, because that runs on the
     * Timer's own thread while view updates belong on the Handler's thread. First tick after 1000
     * ms, then every 1000 ms.
     */
    private void startUpdateTimer() {
        tmr = new Timer();
        tmr.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(updateRemainingTimeRunnable);
            }
        }, 1000, 1000);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for the layout manager lookups in onClick and as the anchor view of the offline
        // Snackbar, so both need the adapter to be attached before a click.
        mRecyclerView = recyclerView;
    }

    @Override
    public PollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // All per-module styling happens in the holder constructor, so a recycled view keeps the
        // styling it was given when it was created.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.polls_item, parent, false);
        UI.setTextColor(R.id.tv_poll_time, LO.getLo("buttonBackgroundColor"), v);

        PollViewHolder pollViewHolder = new PollViewHolder(v);
        return pollViewHolder;
    }


    @Override
    public long getItemId(int position) {
        // Defers to the base adapter, which returns RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    public void stopHandler() {
        // Drops only posts of the countdown runnable that are still queued; the Timer is not
        // stopped and posts again on its next tick.
        mHandler.removeCallbacks(updateRemainingTimeRunnable);
    }

    public void cancelTimer() {
        // Only valid when the constructor started the timer, that is for modules other than "103",
        // and only once, because tmr is left null afterwards.
        tmr.cancel();
        tmr = null;

    }

    @Override
    public void onBindViewHolder(PollViewHolder holder, int position) {
        PollObject pollObject = mPollObjectList.get(position);
        List<Participant> participantList = pollObject.getParticipants();
        holder.mTextPollTitle.setText(pollObject.getName());
        PollStatus pollStatus = getPollStatus(pollObject);
        // Visibility used for parts that should disappear: View.GONE by default, but INVISIBLE for
        // modules "103" and "10" so hidden rows keep their space. The button containers below
        // always use View.GONE directly.
        int GONE = View.GONE;

        if (mParentModule.equalsIgnoreCase("103")) // inside
        {
            GONE = View.INVISIBLE;
            // Dots are drawn only when there is more than one poll; with a single poll the dots
            // layout is left as it was.
            if (mPollObjectList.size() > 1) {
                addBottomDots(holder, position);
            }

        } else if (mParentModule.equalsIgnoreCase("10")) // outside
        {
            GONE = View.INVISIBLE;
            if (mPollObjectList.size() > 1) {
                addBottomDots(holder, position);
            }
        }


        // A poll that has not started shows its title, the countdown and a greyed Vote now button,
        // and hides status, vote count and avatars.
        if (pollStatus.getPollStatus().equalsIgnoreCase("notStarted")) {
            holder.mTextPollStatus.setVisibility(GONE);
            holder.mTextPollTime.setVisibility(View.VISIBLE);
            holder.mTextPollParticipantCount.setVisibility(GONE);
            holder.mLinearLayoutParticipants.setVisibility(GONE);
            holder.mLinearLayoutVoteNowAndViewResult.setVisibility(View.GONE);
            holder.mButtonVoteNowOrViewResult.setVisibility(View.VISIBLE);
            holder.mButtonVoteNowOrViewResult.setText(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_VOTE_NOW));
            Drawable backgroundButton = holder.mButtonVoteNowOrViewResult.getBackground();
            // The cast requires the button background to be a GradientDrawable, as the holder
            // constructor also assumes.
            GradientDrawable drawableButton = (GradientDrawable) backgroundButton;
            drawableButton.setColor(ContextCompat.getColor(mContext, R.color.disable_button));
            drawableButton.setStroke(1, ContextCompat.getColor(mContext, R.color.disable_button));

            holder.itemView.setTag(pollObject);
            // Tag and listener are cleared so a recycled button from an open poll cannot open a
            // screen; onClick also ignores views without a tag.
            holder.mButtonVoteNowOrViewResult.setTag(null);
            holder.mButtonVoteNowOrViewResult.setOnClickListener(null);
            holder.setData(pollObject);
            // The item view tag must be set before this call, because updateTimeRemaining reads
            // the poll from that tag rather than from setData.
            holder.updateTimeRemaining(holder, true);

            // Each holder is added once, and the runnable removes it once its poll has started.
            if (!mLstHolders.contains(holder))
                mLstHolders.add(holder);
        } else {
            // Open or closed poll: the countdown is hidden and the status text computed by
            // getPollStatus is shown.
            holder.mTextPollTime.setVisibility(GONE);
            holder.mTextPollStatus.setVisibility(View.VISIBLE);
            holder.mTextPollStatus.setText(pollStatus.getTextStatus());

            // pollcount must be a decimal integer string; Integer.parseInt throws
            // NumberFormatException on anything else, including null or empty text.
            if (Integer.parseInt(pollObject.getPollcount()) > 0) {
                holder.mTextPollParticipantCount.setVisibility(View.VISIBLE);
                holder.mTextPollParticipantCount.setText(pollObject.getPollcount() + " " + Localization.getStringByName
                        (mContext, Constants.VotingLabel.LABEL_VOTING_PEOPLE_TOOK_POLL));
            } else
                holder.mTextPollParticipantCount.setVisibility(GONE);

            // Avatars show only when displayparticipants is "1" and the list is non-empty; there
            // are five slots, filled in list order.
            if (pollObject.getDisplayparticipants().equalsIgnoreCase("1") && participantList.size() > 0) {
                int participantCount = participantList.size();
                holder.mLinearLayoutParticipants.setVisibility(View.VISIBLE);

                // Cases 1 to 5 show exactly that many slots and hide the rest; larger counts match
                // no case and are handled just below by filling all five slots.
                switch (participantCount) {
                    case 1:
                        holder.mParticipantPicOne.setVisibility(View.VISIBLE);
                        setImageParticipant(participantList.get(0), holder.mRoundedImageViewOne, holder.mTextViewInitialParticipantOne);
                        holder.mParticipantPicTwo.setVisibility(GONE);
                        holder.mParticipantThree.setVisibility(GONE);
                        holder.mParticipantFour.setVisibility(GONE);
                        holder.mParticipantFive.setVisibility(GONE);
                        break;
                    case 2:
                        holder.mParticipantPicOne.setVisibility(View.VISIBLE);
                        setImageParticipant(participantList.get(0), holder.mRoundedImageViewOne, holder.mTextViewInitialParticipantOne);
                        setImageParticipant(participantList.get(1), holder.mRoundedImageViewTwo, holder.mTextViewInitialParticipantTwo);
                        holder.mParticipantPicTwo.setVisibility(View.VISIBLE);
                        holder.mParticipantThree.setVisibility(GONE);
                        holder.mParticipantFour.setVisibility(GONE);
                        holder.mParticipantFive.setVisibility(GONE);
                        break;
                    case 3:
                        holder.mParticipantPicOne.setVisibility(View.VISIBLE);
                        holder.mParticipantPicTwo.setVisibility(View.VISIBLE);
                        holder.mParticipantThree.setVisibility(View.VISIBLE);
                        setImageParticipant(participantList.get(0), holder.mRoundedImageViewOne, holder.mTextViewInitialParticipantOne);
                        setImageParticipant(participantList.get(1), holder.mRoundedImageViewTwo, holder.mTextViewInitialParticipantTwo);
                        setImageParticipant(participantList.get(2), holder.mRoundedImageViewThree, holder.mTextViewInitialParticipantThree);
                        holder.mParticipantFour.setVisibility(GONE);
                        holder.mParticipantFive.setVisibility(GONE);
                        break;
                    case 4:
                        holder.mParticipantPicOne.setVisibility(View.VISIBLE);
                        holder.mParticipantPicTwo.setVisibility(View.VISIBLE);
                        holder.mParticipantThree.setVisibility(View.VISIBLE);
                        holder.mParticipantFour.setVisibility(View.VISIBLE);
                        setImageParticipant(participantList.get(0), holder.mRoundedImageViewOne, holder.mTextViewInitialParticipantOne);
                        setImageParticipant(participantList.get(1), holder.mRoundedImageViewTwo, holder.mTextViewInitialParticipantTwo);
                        setImageParticipant(participantList.get(2), holder.mRoundedImageViewThree, holder.mTextViewInitialParticipantThree);
                        setImageParticipant(participantList.get(3), holder.mRoundedImageViewFour, holder.mTextViewInitialParticipantFour);
                        holder.mParticipantFive.setVisibility(GONE);
                        break;
                    case 5:
                        holder.mParticipantPicOne.setVisibility(View.VISIBLE);
                        holder.mParticipantPicTwo.setVisibility(View.VISIBLE);
                        holder.mParticipantThree.setVisibility(View.VISIBLE);
                        holder.mParticipantFour.setVisibility(View.VISIBLE);
                        holder.mParticipantFive.setVisibility(View.VISIBLE);
                        setImageParticipant(participantList.get(0), holder.mRoundedImageViewOne, holder.mTextViewInitialParticipantOne);
                        setImageParticipant(participantList.get(1), holder.mRoundedImageViewTwo, holder.mTextViewInitialParticipantTwo);
                        setImageParticipant(participantList.get(2), holder.mRoundedImageViewThree, holder.mTextViewInitialParticipantThree);
                        setImageParticipant(participantList.get(3), holder.mRoundedImageViewFour, holder.mTextViewInitialParticipantFour);
                        setImageParticipant(participantList.get(4), holder.mRoundedImageViewFive, holder.mTextViewInitialParticipantFive);
                        break;
                }

                // More than five participants: only the first five are shown, the rest of the list
                // is ignored.
                if (participantCount > 5) {
                    holder.mParticipantPicOne.setVisibility(View.VISIBLE);
                    holder.mParticipantPicTwo.setVisibility(View.VISIBLE);
                    holder.mParticipantThree.setVisibility(View.VISIBLE);
                    holder.mParticipantFour.setVisibility(View.VISIBLE);
                    holder.mParticipantFive.setVisibility(View.VISIBLE);
                    setImageParticipant(participantList.get(0), holder.mRoundedImageViewOne, holder.mTextViewInitialParticipantOne);
                    setImageParticipant(participantList.get(1), holder.mRoundedImageViewTwo, holder.mTextViewInitialParticipantTwo);
                    setImageParticipant(participantList.get(2), holder.mRoundedImageViewThree, holder.mTextViewInitialParticipantThree);
                    setImageParticipant(participantList.get(3), holder.mRoundedImageViewFour, holder.mTextViewInitialParticipantFour);
                    setImageParticipant(participantList.get(4), holder.mRoundedImageViewFive, holder.mTextViewInitialParticipantFive);
                }

                // The ellipsis appears only when pollcount exceeds 5 and exactly five participants
                // came in. Example: pollcount 8 with 5 participants shows it; pollcount 8 with 7
                // participants, or pollcount 5 with 5 participants, hides it.
                if (Integer.parseInt(pollObject.getPollcount()) > 5 && participantCount == 5) {
                    holder.mTextViewDots.setVisibility(View.VISIBLE);
                } else {
                    holder.mTextViewDots.setVisibility(GONE);
                }

            } else
                holder.mLinearLayoutParticipants.setVisibility(GONE);

            // hideButton overrides the other flags. Example: an open single-vote poll with results
            // enabled, already voted and pollcount 0 gets the View result text, yet neither button
            // row is visible.
            if (pollStatus.isHideButton()) {
                holder.mLinearLayoutVoteNowAndViewResult.setVisibility(View.GONE);
                holder.mButtonVoteNowOrViewResult.setVisibility(View.GONE);

            } else {
                if (pollStatus.isShowVoteOrViewResultButtonEnable()) {
                    holder.mButtonVoteNowOrViewResult.setVisibility(View.VISIBLE);
                    holder.mButtonVoteNowOrViewResult.setText(pollStatus.getTextButton());
                    // The listener is set again on each bind because the branch for polls that
                    // have not started may have cleared it on this recycled button.
                    holder.mButtonVoteNowOrViewResult.setOnClickListener(this);
                    Drawable backgroundButtonVoteNowOrViewResult = holder.mButtonVoteNowOrViewResult.getBackground();
                    GradientDrawable drawableButtonVoteNowOrViewResult = (GradientDrawable) backgroundButtonVoteNowOrViewResult;
                    int color = LO.getLo("buttonBackgroundColor");
                    // Restores the theme colour, since a bind for a poll that had not started may
                    // have greyed this shared button background.
                    drawableButtonVoteNowOrViewResult.setColor(color);
                    drawableButtonVoteNowOrViewResult.setStroke(0, color);
                } else {
                    holder.mButtonVoteNowOrViewResult.setVisibility(View.GONE);
                }

                // The pair of Vote again and View result buttons appears only for multi-submission
                // polls with in-app results after a vote; their texts were set once in the holder
                // constructor.
                if (pollStatus.isShowBothButtonViewResultAndVoteAgain()) {
                    holder.mLinearLayoutVoteNowAndViewResult.setVisibility(View.VISIBLE);
                    holder.mButtonVoteNow.setOnClickListener(this);
                    holder.mButtonViewResult.setOnClickListener(this);
                } else {
                    holder.mLinearLayoutVoteNowAndViewResult.setVisibility(View.GONE);
                }

            }


            // All three buttons are tagged even when hidden, so whichever one is clicked, onClick
            // reads this poll.
            holder.mButtonVoteNowOrViewResult.setTag(pollObject);
            holder.mButtonVoteNow.setTag(pollObject);
            holder.mButtonViewResult.setTag(pollObject);
        }
    }


    /**
     * Shows the participant's picture when imageurl is non-blank, otherwise two initials built
     * from firstname and name. The callback captures both views, so a failed load swaps the image
     * slot for the initials; onSuccess leaves the visible image as it is.
     */
    private void setImageParticipant(Participant participant, final RoundedImageView roundedImageView, final TextView textViewInitial) {
        if (participant.getImageurl() != null && participant.getImageurl().trim().length() > 0) {
            roundedImageView.setVisibility(View.VISIBLE);
            textViewInitial.setVisibility(View.GONE);


            Callback imageCallback = new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    roundedImageView.setVisibility(View.GONE);
                    textViewInitial.setVisibility(View.VISIBLE);
                    textViewInitial.setText(Converter.getInitial(participant.getFirstname()) + Converter.getInitial(participant.getName()));
                }
            };

            ImageUtil.showImage(mContext, participant.getImageurl(), roundedImageView, imageCallback);
        } else {
            roundedImageView.setVisibility(View.GONE);
            textViewInitial.setVisibility(View.VISIBLE);
            textViewInitial.setText(Converter.getInitial(participant.getFirstname()) + Converter.getInitial(participant.getName()));
        }
    }


    /**
     * Works in two steps: first open, closed or not started from the active flag and the schedule,
     * then button text, button flags and status text from showresultsinapp,
     * allowmultiplesubmission and isvotesubmitted. Anything not set keeps the PollStatus defaults,
     * null texts and false flags, which is all a poll that has not started gets.
     */
    private PollStatus getPollStatus(PollObject pollObject) {
        boolean isPollOpen = false;
        boolean isPollClose = false;
        String startTime = pollObject.getScheduledfromtimestamp();
        String endTime = pollObject.getScheduledtotimestamp();
        DateFormat dateFormat = getDateFormat();
        Date startDate = null;
        Date endDate = null;

        // A zeroed timestamp in either field means the poll has no schedule, so the else branch
        // treats it as open unless it is inactive.
        if (!startTime.equalsIgnoreCase("0000-00-00 00:00:00") && !endTime.equalsIgnoreCase("0000-00-00 00:00:00")) {
            try {
                startDate = dateFormat.parse(startTime);
                endDate = dateFormat.parse(endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long startTimeMillis = startDate.getTime();
            long endTimeMillis = endDate.getTime();

            long currentTimeMillis = System.currentTimeMillis();

            // An inactive poll (isactive "0") counts as closed whatever its dates say.
            if (pollObject.getIsactive().equalsIgnoreCase("0")) {
                isPollClose = true;
            } else if (startTimeMillis == currentTimeMillis) {
                // Example with start 10:00 and end 12:00: at 11:00 both differences are positive,
                // so open; at 13:00 current minus end is positive, so closed; at 09:00 no branch
                // matches, so the poll stays not started.
                isPollOpen = true;
            } else if (currentTimeMillis - startTimeMillis > 0 &&
                    endTimeMillis - currentTimeMillis > 0) {
                isPollOpen = true;
            } else if (currentTimeMillis - endTimeMillis > 0) {
                isPollClose = true;

            }


        } else {
            isPollOpen = true;
            if (pollObject.getIsactive().equalsIgnoreCase("0")) {
                isPollClose = true;
                isPollOpen = false;
            }
        }

        // Each flag is true only when the field equals "1", ignoring case; any other value counts
        // as false.
        boolean isViewResultEnable = (pollObject.getShowresultsinapp().equalsIgnoreCase("1")) ? true : false;
        boolean isMultipleVoteAllow = (pollObject.getAllowmultiplesubmission().equalsIgnoreCase("1")) ? true : false;
        boolean isVoteSubmit = (pollObject.getIsvotesubmitted().equalsIgnoreCase("1")) ? true : false;

        PollStatus pollStatus = new PollStatus();

        String status = "";

        // Open wins over closed, and a poll is not started only when neither flag was set.
        if (isPollOpen) {
            status = "open";
        } else if (isPollClose) {
            status = "close";
        } else {
            status = "notStarted";
        }

        pollStatus.setPollStatus(status);

        if (isPollOpen) {
            // Single-submission polls: after a vote the only possible action is viewing results,
            // and only when results are enabled.
            if (!isMultipleVoteAllow) {
                if (isViewResultEnable) {
                    if (isVoteSubmit) {
                        pollStatus.setShowVoteOrViewResultButtonEnable(true);
                        pollStatus.setTextButton(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_VIEW_RESULT));
                        // With a vote count of 0 there is nothing to show yet, so the View result
                        // button is hidden.
                        if (Integer.parseInt(pollObject.getPollcount()) == 0)
                            pollStatus.setHideButton(true);
                        pollStatus.setTextStatus(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_POLL_OPEN_YOU_HAVE_VOTED));

                    } else {
                        pollStatus.setShowVoteOrViewResultButtonEnable(true);
                        pollStatus.setTextButton(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_VOTE_NOW));
                        pollStatus.setTextStatus(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_POLL_OPEN));
                    }
                } else if (!isViewResultEnable) {
                    if (isVoteSubmit) {
                        // No results in the app and the single vote already used: no action is
                        // left, so the button is hidden.
                        pollStatus.setShowVoteOrViewResultButtonEnable(false);
                        pollStatus.setHideButton(true);
                        pollStatus.setTextStatus(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_POLL_OPEN_YOU_HAVE_VOTED));
                    } else {
                        pollStatus.setShowVoteOrViewResultButtonEnable(true);
                        pollStatus.setTextButton(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_VOTE_NOW));
                        pollStatus.setTextStatus(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_POLL_OPEN));
                    }
                }
            } else {
                // Multi-submission polls keep voting available after a vote.
                if (isViewResultEnable) {
                    if (isVoteSubmit) {
                        pollStatus.setShowVoteOrViewResultButtonEnable(false);
                        // Voted with results enabled: the single button gives way to the pair of
                        // buttons bound in onBindViewHolder.
                        pollStatus.setShowBothButtonViewResultAndVoteAgain(true);
                        pollStatus.setTextStatus(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_POLL_OPEN_YOU_HAVE_VOTED));

                    } else {
                        pollStatus.setShowVoteOrViewResultButtonEnable(true);
                        pollStatus.setTextButton(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_VOTE_NOW));
                        pollStatus.setTextStatus(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_POLL_OPEN));
                    }
                } else if (!isViewResultEnable) {
                    // Without in-app results a multi-submission poll always has one button: Vote
                    // again after a vote, Vote now before.
                    pollStatus.setShowVoteOrViewResultButtonEnable(true);
                    if (isVoteSubmit) {
                        pollStatus.setTextStatus(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_POLL_OPEN_YOU_HAVE_VOTED));
                        pollStatus.setTextButton(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_VOTE_AGAIN));
                    } else {
                        pollStatus.setTextStatus(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_POLL_OPEN));
                        pollStatus.setTextButton(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_VOTE_NOW));
                    }

                }


            }
        } else if (isPollClose) {
            // Closed polls only ever offer results, and only when results are enabled and at least
            // one vote exists.
            if (isViewResultEnable) {
                pollStatus.setShowVoteOrViewResultButtonEnable(true);
                pollStatus.setTextButton(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_VIEW_RESULT));
                if (Integer.parseInt(pollObject.getPollcount()) == 0)
                    pollStatus.setHideButton(true);
                if (isVoteSubmit)
                    pollStatus.setTextStatus(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_POLL_CLOSED_YOU_HAVE_VOTED));
                else
                    pollStatus.setTextStatus(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_POLL_CLOSE));

            } else if (!isViewResultEnable) {
                // Closed without in-app results: no button, only the closed status text, with or
                // without the voted note.
                pollStatus.setShowVoteOrViewResultButtonEnable(false);
                pollStatus.setHideButton(true);
                if (isVoteSubmit)
                    pollStatus.setTextStatus(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_POLL_CLOSED_YOU_HAVE_VOTED));
                else
                    pollStatus.setTextStatus(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_POLL_CLOSE));
            }
        }

        return pollStatus;
    }


    /**
     * Plain holder for what getPollStatus computes and what onBindViewHolder and the countdown
     * runnable read; pollStatus is one of "open", "close" or "notStarted".
     */
    private class PollStatus {
        private String textStatus;
        private String pollStatus;
        private String textButton;
        private boolean hideButton;
        private boolean showVoteOrViewResultButtonEnable;
        private boolean showBothButtonViewResultAndVoteAgain;

        protected PollStatus() {
        }

        public String getTextButton() {
            return textButton;
        }

        public void setTextButton(String textButton) {
            this.textButton = textButton;
        }

        public boolean isShowVoteOrViewResultButtonEnable() {
            return showVoteOrViewResultButtonEnable;
        }

        public void setShowVoteOrViewResultButtonEnable(boolean showVoteOrViewResultButtonEnable) {
            this.showVoteOrViewResultButtonEnable = showVoteOrViewResultButtonEnable;
        }

        public boolean isShowBothButtonViewResultAndVoteAgain() {
            return showBothButtonViewResultAndVoteAgain;
        }

        public void setShowBothButtonViewResultAndVoteAgain(boolean showBothButtonViewResultAndVoteAgain) {
            this.showBothButtonViewResultAndVoteAgain = showBothButtonViewResultAndVoteAgain;
        }

        public boolean isHideButton() {
            return hideButton;
        }

        public void setHideButton(boolean hideButton) {
            this.hideButton = hideButton;
        }

        public String getTextStatus() {
            return textStatus;
        }

        public void setTextStatus(String textStatus) {
            this.textStatus = textStatus;
        }

        public String getPollStatus() {
            return pollStatus;
        }

        public void setPollStatus(String pollStatus) {
            this.pollStatus = pollStatus;
        }

    }

    @Override
    public int getItemCount() {
        // One card per poll in the current backing list.
        return mPollObjectList.size();
    }


    /**
     * Non-static inner class because its constructor reads mParentModule and mContext from the
     * adapter. It looks up every view once, applies module-specific layout and the theme colours
     * from LO, and later draws the countdown into mTextPollTime.
     */
    public class PollViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLinearLayout;
        private CardView mCardView;
        private TextView mTextPollTitle;
        private TextView mTextPollTime;
        private TextView mTextPollStatus;
        private TextView mTextPollParticipantCount;
        private Button mButtonVoteNowOrViewResult;
        private Button mButtonVoteNow;
        private Button mButtonViewResult;
        private LinearLayout mLinearLayoutVoteNowAndViewResult;
        private LinearLayout mLinearLayoutParticipants;
        private View mParticipantPicOne;
        private RoundedImageView mRoundedImageViewOne;
        private TextView mTextViewInitialParticipantOne;
        private View mParticipantPicTwo;
        private RoundedImageView mRoundedImageViewTwo;
        private TextView mTextViewInitialParticipantTwo;
        private View mParticipantThree;
        private RoundedImageView mRoundedImageViewThree;
        private TextView mTextViewInitialParticipantThree;
        private View mParticipantFour;
        private RoundedImageView mRoundedImageViewFour;
        private TextView mTextViewInitialParticipantFour;
        private View mParticipantFive;
        private RoundedImageView mRoundedImageViewFive;
        private TextView mTextViewInitialParticipantFive;
        private TextView mTextViewDots;
        private View mViewSeparator;
        private LinearLayout linearLayoutDotsInside;
        private LinearLayout linearLayoutDotsOutside;
        /**
         * Built by addBottomDots, one TextView per poll in the list.
         */
        private TextView[] dots;
        /**
         * Set by setData; updateTimeRemaining reads the poll from the item view's tag instead.
         */
        private PollObject pollObject;
        private TextView textViewLiveVoting;


        public PollViewHolder(final View itemView) {
            super(itemView);

            mLinearLayout = (LinearLayout) itemView.findViewById(R.id.linear_poll_item);
            linearLayoutDotsInside = (LinearLayout) itemView.findViewById(R.id.ll_dots_inside);
            linearLayoutDotsOutside = (LinearLayout) itemView.findViewById(R.id.ll_dots_outside);
            textViewLiveVoting = (TextView) itemView.findViewById(R.id.tv_live_polling);
            mCardView = (CardView) itemView.findViewById(R.id.card_view_polls);
            mCardView.setBackgroundResource(R.drawable.poll_top_background);
            mTextPollTitle = (TextView) itemView.findViewById(R.id.tv_poll_title);
            mTextPollTime = (TextView) itemView.findViewById(R.id.tv_poll_time);
            mTextPollStatus = (TextView) itemView.findViewById(R.id.tv_poll_status);
            mTextPollParticipantCount = (TextView) itemView.findViewById(R.id.tv_poll_participant_count);
            mButtonVoteNowOrViewResult = (Button) itemView.findViewById(R.id.button_vote_now_or_view_result);
            mButtonVoteNow = (Button) itemView.findViewById(R.id.button_vote_now);
            mButtonViewResult = (Button) itemView.findViewById(R.id.button_view_result);
            mLinearLayoutVoteNowAndViewResult = (LinearLayout) itemView.findViewById(R.id.linear_vote_now_and_view_result);
            mLinearLayoutParticipants = (LinearLayout) itemView.findViewById(R.id.linear_layout_participant_images);
            mParticipantPicOne = itemView.findViewById(R.id.people_pic_one);
            // Each participant slot is an included layout with the same child ids, so its image
            // and initial views are looked up inside the slot rather than in itemView.
            mRoundedImageViewOne = (RoundedImageView) mParticipantPicOne.findViewById(R.id.rounded_image_participant);
            mTextViewInitialParticipantOne = (TextView) mParticipantPicOne.findViewById(R.id.tv_profile_initial);
            mParticipantPicTwo = itemView.findViewById(R.id.people_pic_two);
            mRoundedImageViewTwo = (RoundedImageView) mParticipantPicTwo.findViewById(R.id.rounded_image_participant);
            mTextViewInitialParticipantTwo = (TextView) mParticipantPicTwo.findViewById(R.id.tv_profile_initial);
            mParticipantThree = itemView.findViewById(R.id.people_pic_three);
            mRoundedImageViewThree = (RoundedImageView) mParticipantThree.findViewById(R.id.rounded_image_participant);
            mTextViewInitialParticipantThree = (TextView) mParticipantThree.findViewById(R.id.tv_profile_initial);
            mParticipantFour = itemView.findViewById(R.id.people_pic_four);
            mRoundedImageViewFour = (RoundedImageView) mParticipantFour.findViewById(R.id.rounded_image_participant);
            mTextViewInitialParticipantFour = (TextView) mParticipantFour.findViewById(R.id.tv_profile_initial);
            mParticipantFive = itemView.findViewById(R.id.people_pic_five);
            mRoundedImageViewFive = (RoundedImageView) mParticipantFive.findViewById(R.id.rounded_image_participant);
            mTextViewInitialParticipantFive = (TextView) mParticipantFive.findViewById(R.id.tv_profile_initial);
            mTextViewDots = (TextView) itemView.findViewById(R.id.tv_dots);
            mViewSeparator = itemView.findViewById(R.id.separator);

            // Module "103": the card fills its parent, shows the inner dots and the live voting
            // label, centres the texts and uses a white background.
            if (mParentModule.equalsIgnoreCase("103")) {

                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mLinearLayout.setLayoutParams(linearLayoutParams);
                linearLayoutDotsInside.setVisibility(View.VISIBLE);
                textViewLiveVoting.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textViewLiveVoting.getLayoutParams();
                // -1 is RelativeLayout.TRUE, which switches the CENTER_HORIZONTAL rule on.
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                textViewLiveVoting.setLayoutParams(layoutParams);
                textViewLiveVoting.setGravity(Gravity.CENTER_HORIZONTAL);
                mTextPollTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                mTextPollStatus.setAlpha(0.5f);
                mTextPollStatus.setGravity(Gravity.CENTER_HORIZONTAL);
                mTextPollParticipantCount.setGravity(Gravity.CENTER_HORIZONTAL);
                mCardView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else if (mParentModule.equalsIgnoreCase("10")) {
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mLinearLayout.setLayoutParams(linearLayoutParams);
                linearLayoutDotsOutside.setVisibility(View.VISIBLE);
                mCardView.setBackgroundResource(R.drawable.poll_top_background);

            } else {
                mCardView.setBackgroundResource(R.drawable.poll_top_background);
            }

            //coloring drawables
            Drawable backgroundButtonVoteNowOrViewResult = mButtonVoteNowOrViewResult.getBackground();
            // All three button backgrounds are tinted with the theme button colour and a
            // zero-width stroke.
            GradientDrawable drawableButtonVoteNowOrViewResult = (GradientDrawable) backgroundButtonVoteNowOrViewResult;
            Drawable backgroundButtonVoteNow = mButtonVoteNow.getBackground();
            GradientDrawable drawableButtonVoteNow = (GradientDrawable) backgroundButtonVoteNow;
            Drawable backgroundButtonViewResult = mButtonViewResult.getBackground();
            GradientDrawable drawableButtonViewResult = (GradientDrawable) backgroundButtonViewResult;

            int color = LO.getLo("buttonBackgroundColor");
            drawableButtonVoteNowOrViewResult.setColor(color);
            drawableButtonVoteNowOrViewResult.setStroke(0, color);

            drawableButtonVoteNow.setColor(color);
            drawableButtonVoteNow.setStroke(0, color);

            drawableButtonViewResult.setColor(color);
            drawableButtonViewResult.setStroke(0, color);

            // These texts never change, unlike the combined button, whose text is set on each bind
            // and compared in onClick.
            mButtonVoteNow.setText(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_VOTE_AGAIN));
            mButtonViewResult.setText(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_VIEW_RESULT));

            UI.setFont(mTextPollTitle);
            UI.setFont(mTextPollTime);
            UI.setFont(mTextPollStatus);
            UI.setFont(mTextPollParticipantCount);
            UI.setFont(mTextViewDots);
            UI.setFont(textViewLiveVoting);
            textViewLiveVoting.setText(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_LIVE_VOTING));
            textViewLiveVoting.setAlpha(0.5f);
            // Theme colours come from LO by key and are applied once per created view, not on each
            // bind.
            UI.setTextColor(R.id.tv_poll_title, LO.getLo("textcolor"), itemView);
            UI.setTextColor(R.id.tv_poll_time, LO.getLo("buttonBackgroundColor"), itemView);
            UI.setTextColor(R.id.tv_poll_status, LO.getLo("textcolor"), itemView);
            UI.setTextColor(R.id.tv_poll_participant_count, LO.getLo("textcolor"), itemView);
            UI.setTextColor(R.id.tv_dots, LO.getLo("textcolor"), itemView);
            UI.setTextColor(R.id.tv_live_polling, LO.getLo("textcolor"), itemView);
            UI.setColor(R.id.separator, LO.getLo("cellSeparator"), itemView);
            UI.setButtonTextColor(R.id.button_vote_now, LO.getLo("textcolorButtons"), mButtonVoteNow);
            UI.setButtonTextColor(R.id.button_view_result, LO.getLo("textcolorButtons"), mButtonViewResult);
            UI.setButtonTextColor(R.id.button_vote_now_or_view_result, LO.getLo("textcolorButtons"), mButtonVoteNowOrViewResult);


        }


        public void setData(PollObject pollObject) {
            this.pollObject = pollObject;
        }

        /**
         * With isStart true it measures the time left until the scheduled start. The end timestamp
         * is then an empty string, whose parse throws ParseException after millisecondsStart has
         * already been assigned, so the catch only skips the end value.
         */
        public void updateTimeRemaining(PollViewHolder holder, boolean isStart) {

            PollObject pollObject = (PollObject) holder.itemView.getTag();

            String startTime = "";
            String endTime = "";

            if (isStart) {
                startTime = pollObject.getScheduledfromtimestamp();
            } else {
                endTime = pollObject.getScheduledtotimestamp();
                mTextPollTime.setVisibility(View.GONE);
            }

            DateFormat dateFormat = getDateFormat();

            long millisecondsStart = 0;
            long millisecondsEnd = 0;
            try {

                millisecondsStart = dateFormat.parse(startTime).getTime() - System.currentTimeMillis();
                millisecondsEnd = dateFormat.parse(endTime).getTime() - System.currentTimeMillis();

            } catch (ParseException pe) {
            }

            long milliseconds = isStart ? millisecondsStart : millisecondsEnd;

            // The countdown is redrawn only while the start is still in the future; after that the
            // text keeps its last value until the runnable sees the status change and rebinds.
            if (millisecondsStart > 0) {
                setTimer(milliseconds);
            }
        }

        /**
         * Splits the remaining time into days and a zero-padded HH:mm:ss remainder. Example:
         * 93,784,000 ms gives toDays 1, toHours 26 so hours 2, toMinutes 1563 minus 1560 so
         * minutes 3, toSeconds 93,784 minus 93,780 so seconds 4, giving 1 day and "02:03:04".
         */
        private void setTimer(long milliseconds) {

            if (milliseconds > 0) {
                int days = (int) TimeUnit.MILLISECONDS.toDays(milliseconds);
                long hours = TimeUnit.MILLISECONDS.toHours(milliseconds) - (days * 24);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds) - (TimeUnit.MILLISECONDS.toHours(milliseconds) * 60);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) - (TimeUnit.MILLISECONDS.toMinutes(milliseconds) * 60);

                String time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                // Picks the plural day label above one day and the singular for exactly one; the
                // text goes through Html.fromHtml and Converter.unicodeToString before display.
                if (days > 0) {
                    String daysText = "";

                    if (days > 1)
                        daysText = Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_GENERAL_DAYS_AND);
                    else if (days == 1)
                        daysText = Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_GENERAL_DAY_AND);

                    String timeDateLabel = Converter.unicodeToString(Html.fromHtml(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_POLL_OPEN_IN) + " " + days + " " + daysText + " " + time).toString());
                    mTextPollTime.setText(timeDateLabel);

                } else {
                    String timeLabel = Converter.unicodeToString(Html.fromHtml(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_POLL_OPEN_IN) + " " + time).toString());
                    mTextPollTime.setText(timeLabel);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // When there is no connection, nothing opens and a Snackbar anchored on the RecyclerView
        // shows the offline message instead.
        if (Check.isConnectedToInternet(mContext)) {
            if (view.getTag() != null) {
                PollObject pollObject = (PollObject) view.getTag();
                // Every view with this listener is one of the three buttons, so the cast holds.
                Button button = (Button) view;
                switch (view.getId()) {
                    case R.id.button_view_result:
                        // The results button records the first visible item and the vote buttons
                        // the first completely visible one; both lookups require a
                        // LinearLayoutManager.
                        mPreviousLastPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        Intent intent = new Intent();
                        intent.putExtra("pollid", pollObject.getId());
                        intent.putExtra("poll", pollObject);
                        Navigation.open(mFragmentActivity, intent, Navigation.VOTING_POLL_ANSWER, Localization.getStringByName(mFragmentActivity, Constants.VotingLabel.LABEL_VOTING_RESULTS));
                        break;

                    case R.id.button_vote_now_or_view_result:
                    case R.id.button_vote_now:
                        mPreviousLastPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                        // The combined button does both jobs, so its current text decides the
                        // target: a Vote now or Vote again label, ignoring case, opens the
                        // question screen, and any other text opens the results screen. The paired
                        // Vote again button always matches.
                        if (button.getText().toString().equalsIgnoreCase(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_VOTE_NOW)) ||
                                button.getText().toString().equalsIgnoreCase(Localization.getStringByName(mContext, Constants.VotingLabel.LABEL_VOTING_VOTE_AGAIN))) {
                            Intent intent1 = new Intent();
                            // Both screens receive the poll id and the poll object as extras.
                            intent1.putExtra("pollid", pollObject.getId());
                            intent1.putExtra("poll", pollObject);
                            Navigation.open(mFragmentActivity, intent1, Navigation.VOTING_POLL_QUESTION, pollObject.getName());
                        } else {
                            Intent intent2 = new Intent();
                            intent2.putExtra("pollid", pollObject.getId());
                            intent2.putExtra("poll", pollObject);
                            Navigation.open(mFragmentActivity, intent2, Navigation.VOTING_POLL_ANSWER, Localization.getStringByName(mFragmentActivity, Constants.VotingLabel.LABEL_VOTING_RESULTS));
                        }
                        break;
                }
            }

        } else {
            Snackbar.make(mRecyclerView, Localization.getStringByName(mContext, Constants.VotingLabel.NO_INTERNET_CONNECTION), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Adds page indicator dots at the bottom of the item, highlighting the current page
     */

    private void addBottomDots(PollViewHolder pollViewHolder, int currentPage) {

        // Rebuilds the dots from scratch on each bind; removeAllViews keeps recycled holders from
        // piling up dots. Example with 3 polls at position 1: three light grey dots, with the
        // middle one recoloured with navbarColor.
        pollViewHolder.dots = new TextView[mPollObjectList.size()];

        LinearLayout dotsLayout = null;

        // Only called for modules "103" and "10", which are the only codes that give dotsLayout a
        // value.
        if (mParentModule.equalsIgnoreCase("103"))
            dotsLayout = pollViewHolder.linearLayoutDotsInside;
        else if (mParentModule.equalsIgnoreCase("10"))
            dotsLayout = pollViewHolder.linearLayoutDotsOutside;

        dotsLayout.removeAllViews();

        for (int i = 0; i < pollViewHolder.dots.length; i++) {
            pollViewHolder.dots[i] = new TextView(mContext);
            pollViewHolder.dots[i].setText(Html.fromHtml("&#8226;"));
            // setTextSize(float) takes scaled pixels.
            pollViewHolder.dots[i].setTextSize(35);
            pollViewHolder.dots[i].setTextColor(Color.parseColor("#EEEEEE"));
            dotsLayout.addView(pollViewHolder.dots[i]);
        }

        // currentPage is the bind position, so it is always a valid index into an array sized from
        // the same list.
        if (pollViewHolder.dots.length > 0)
            pollViewHolder.dots[currentPage].setTextColor(LO.getLo("navbarColor"));
    }

    public int getmPreviousLastPosition() {
        return mPreviousLastPosition;
    }

    public void setmPreviousLastPosition(int previousLastPosition) {
        this.mPreviousLastPosition = previousLastPosition;
    }

    /**
     * The new list must be a different instance from the current one, because clear() runs on the
     * current one first and would empty the new list too.
     */
    public void resetList(List<PollObject> pollObjectList) {
        mPollObjectList.clear();
        mPollObjectList = pollObjectList;
        // Rebinds every card; holders of polls that have not started register again in mLstHolders
        // during that pass.
        notifyDataSetChanged();
    }

    private DateFormat getDateFormat() {
        // Timestamps are expected as "yyyy-MM-dd HH:mm:ss"; the English locale keeps the digits
        // independent of the device language.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);

        // Reads the current event's row from the events table on every call, and getPollStatus and
        // each countdown refresh call this method.
        String timeZoneStr = DB.getFirstObject("events", "id", Event.getInstance().getId()).get("timezone");

        if (!StringUtil.isNullOREmpty(timeZoneStr)) {
            // When the event has any timezone value, timestamps are parsed as UTC; without one,
            // the device's default time zone applies.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        }

        return dateFormat;

    }

}
