/*
 * Shows an event's activity feed as a paged, pull-to-refresh list of posts, with an optional
 * horizontal strip of polls, and sends taps on a post to the detail, comment, like, share and
 * full-screen image screens. onCreate reads the arguments into either hashtag mode or
 * topic-and-filter mode, then starts two background tasks: one loads the signed-in registrant's
 * avatar and the other loads a page of posts. Each finished page passes through setPostData into
 * postList, which the fragment owns and the static adapter reads through a weak reference. The
 * count record at the head of each page feeds postCountWithoutSocialPost, which becomes the offset
 * of the next page when the list is scrolled to its end. Sort, filter and refresh reset the offset
 * to zero and force a fresh load. Results returned from the post, comment and detail screens are
 * merged into the cached list without a reload.
 */
package com.melvovio.app.modules.activityFeed1;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.modules.voting.PollObject;
import com.melvovio.app.modules.voting.PollsAdapter;
import com.melvovio.app.modules.voting.PollsController;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.Dateparser;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.ModuleUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.ShareUtil;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.UrlUtil;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.app.views.MelvovioTextView;
import com.melvovio.nbcuus300000594.R;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance is retained across configuration changes (setRetainInstance in onCreate), so
 * postList, the running tasks and the filter flags outlive the views. onDestroyView drops the
 * view-bound references, and onViewCreated re-attaches the list to the new views.
 */
public class ActivityFeedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Value of the "type" argument that switches the fragment into hashtag mode; the hashtag
     * itself is then read from KEY_EXTRA_DATA.
     */
    public static final String KEY_SOURCE_HASHTAG = "KEY_SOURCE_HASHTAG";

    /**
     * Ids for the two action-bar items and the two sort choices in the context menu;
     * onOptionsItemSelected and onContextItemSelected switch on them.
     */
    private final int MENU_SORT = 1;
    private final int MENU_FILTER = 2;
    private final int MENU_MOST_RECENT = 3;
    private final int MENU_MOST_POPULAR = 4;

    private RoundedImageView profilePic;
    private TextView initial;

    /**
     * Read from LO.getLo("textcolor") in onCreateView and passed to the adapter when it is first
     * built, which applies it to the text views of every row.
     */
    private int textColor;

    private RecyclerView postRecyclerView;
    private TextView postTextView;
    private RecyclerView pollRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ActivityFeedAdapter adapter;
    private PollsAdapter mPollsAdapter;

    /**
     * Null in hashtag mode, otherwise the "id" argument, passed to the topic load as params[0].
     * Null, empty or TOPIC_ID_GENERAL_ marks the general feed, the only case in which polls are
     * shown.
     */
    private String topicId;

    private LoadRegistrantDetailsTask registrantDetailsTask;
    private LoadActivityFeedTask activityFeedTask;

    /**
     * Offset of the page being requested: zero on first load, sort, filter and refresh, and
     * postCountWithoutSocialPost when scrolling reaches the end of the list.
     */
    private int offset = 0;
    /**
     * Either "mostrecent" or "mostpopular", set from the sort context menu and sent with every
     * page request.
     */
    private String sort = "mostrecent";
    
    private String hashtag;
    
    /**
     * Set once in onCreate when a launcher with module type 105 exists for the current event; it
     * gates the poll icon and the poll strip.
     */
    private boolean isVotingLauncherOn;

    /**
     * Sources to include in the feed. In hashtag mode the three people sources are on and the
     * three social sources off; otherwise the values come from the arguments or from
     * loadUpdatedPost. The Instagram flag is stored, but the loadPosts calls here pass only the
     * other five.
     */
    private boolean filterOrganizerSelected = true;
    private boolean filterSpeakerSelected = true;
    private boolean filterAttendeeSelected = true;
    private boolean filterTwitterSelected = true;
    private boolean filterFacebookSelected = true;
    private boolean filterInstagramSelected = true;
    
    /**
     * Written by LoadActivityFeedTask from the event's activityfeedsettings row, where "1"
     * disables the control, and read by the adapter to hide the like or reply controls.
     */
    private boolean disableLike = false;
    private boolean disableComment = false;

    /**
     * Parses TimeStampCreated values in the pattern yyyy-MM-dd HH:mm:ss as UTC; the adapter turns
     * the result into a relative time.
     */
    private SimpleDateFormat dateFormat;

    /**
     * True when the fragment is opened for a hashtag. In that mode there is no sort or filter
     * menu, no pull-to-refresh and no add-post row, and pages load through the hashtag variant of
     * loadPosts.
     */
    private boolean showingHashtag = false;
    /**
     * Whether module 103 has social sharing for this event. It decides whether rows show a share
     * button and is forwarded to the post and detail screens.
     */
    private boolean shareEnabled = false;

    //region swipe UI
    private ImageView mPostTypeImageVoting;
    /**
     * Polls currently shown in the strip, rebuilt from getPollDataFromDb by setPollData and by
     * updateVotingPoll.
     */
    private List<PollObject> mPollObjectList;
    private RelativeLayout mRelativePostTypeImageVoting;
    private View mSideLine;
    //endregion

    private Drawable messageDrawable;
    /**
     * Post-type icons, one per source, with messageDrawable above as the default.
     * LoadActivityFeedTask fills them in before each page is delivered, and the adapter reads them
     * when binding rows.
     */
    private Drawable twitterDrawable;
    private Drawable facebookDrawable;
    private Drawable instagramDrawable;
    private Drawable speakerDrawable;
    private Drawable attendeeDrawable;
    private Drawable organizerDrawable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The options menu is needed for sort and filter. Because the instance is retained,
        // onCreate runs once per instance and not on rotation, so the loads started below are not
        // repeated then.
        setHasOptionsMenu(true);
        setRetainInstance(true);
        
        if (getArguments() != null) {
            // A missing "type" defaults to an empty string, so equals is never called on null and
            // the fragment falls into topic mode.
            showingHashtag = getArguments().getString("type", "").equals(KEY_SOURCE_HASHTAG);
            if (showingHashtag) {
                hashtag = getArguments().getString("KEY_EXTRA_DATA", "");
                
                // Hashtag mode fixes the filters instead of reading them from the arguments:
                // people sources on, social sources off.
                filterOrganizerSelected = true;
                filterSpeakerSelected = true;
                filterAttendeeSelected = true;
                
                filterFacebookSelected = false;
                filterTwitterSelected = false;
                filterInstagramSelected = false;
            } else {
                topicId = getArguments().getString("id");
                
                // When these keys are missing, the people sources default to on and the social
                // sources to off.
                filterOrganizerSelected = getArguments().getBoolean("organizer", true);
                filterSpeakerSelected = getArguments().getBoolean("speaker", true);
                filterAttendeeSelected = getArguments().getBoolean("attendee", true);

                filterFacebookSelected = getArguments().getBoolean("facebook", false);
                filterTwitterSelected = getArguments().getBoolean("twitter", false);
                filterInstagramSelected = getArguments().getBoolean("instagram", false);
            }
        }
        
        // Parsing as UTC makes the parsed instant independent of the device time zone.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The offline toast is only a notice; the registrant and post loads below still start.
        if(!Check.isConnectedToInternet(getContext())) {
            Toast.makeText(getContext(), Localization.getStringByName(getActivity(), "checkin_label_no_internet"), Toast.LENGTH_LONG).show();
        }
        // Any earlier registrant task is cancelled first, so only one task can deliver to
        // setRegistrantData.
        if (registrantDetailsTask != null) {
            registrantDetailsTask.cancel(true);
            registrantDetailsTask = null;
        }
        registrantDetailsTask = new LoadRegistrantDetailsTask(this);
        registrantDetailsTask.execute();
        
        if (showingHashtag) {
            // First page: a forced load at offset zero. Hashtag mode asks for feed posts only.
            // Topic mode shows no progress dialog, because the layout's own progress bar stays
            // visible until setPostData hides it.
            loadPosts(true, offset, sort, hashtag, true);
        } else {
            loadPosts(true, offset, sort, filterOrganizerSelected, filterAttendeeSelected, filterSpeakerSelected, filterFacebookSelected, filterTwitterSelected, false, false);
        }
        //region Swipe-Right UI
        String mEventId = Event.getInstance().getId();
        // A size above zero from DB.getSize, for launchers of this event with moduletypeid 105,
        // turns the poll UI on; otherwise isVotingLauncherOn stays false.
        if (DB.getSize("launchers", "eventid == '" + mEventId + "' AND moduletypeid", "105") > 0) {
            isVotingLauncherOn = true;
        }
        //endregion
    }

    /**
     * Entry point for the filter screen. It stores all six flags, resets to the first page and
     * forces a reload with a progress dialog. The parameter order here (twitter before facebook)
     * differs from loadPosts, which takes facebook and then twitter.
     */
    public void loadUpdatedPost(boolean filterOrganizerSelected, boolean filterAttendeeSelected, boolean filterSpeakerSelected, boolean filterTwitterSelected, boolean filterFacebookSelected, boolean filterInstagramSelected) {
        this.filterOrganizerSelected = filterOrganizerSelected;
        this.filterAttendeeSelected = filterAttendeeSelected;
        this.filterSpeakerSelected = filterSpeakerSelected;
        this.filterTwitterSelected = filterTwitterSelected;
        this.filterFacebookSelected = filterFacebookSelected;
        this.filterInstagramSelected = filterInstagramSelected;
        
        offset = 0;
        loadPosts(true, offset, sort, filterOrganizerSelected, filterAttendeeSelected, filterSpeakerSelected, filterFacebookSelected, filterTwitterSelected, true, false);
    }
    
    /**
     * Starts a topic-mode page load. With forceLoad false, a request for the offset the current
     * task is already loading is dropped, so repeated end-of-list scroll events do not load the
     * same page twice. Any other request cancels the running task first, and a cancelled AsyncTask
     * never reaches onPostExecute, so stale pages never reach setPostData.
     */
    private void loadPosts(boolean forceLoad, int offset, String sort, boolean includeOrganizer, boolean includeAttendee, boolean includeSpeaker, boolean includeFacebook, boolean inCludeTwitter, boolean showLoadingDialog, boolean isOnlyActivityFeedPost) {
        if (activityFeedTask != null) {
            // Example: a task is loading offset 20 and a scroll asks for 20 again with forceLoad
            // false, so the request is skipped. A refresh asks for 0 with forceLoad true, so the
            // task is cancelled and replaced.
            if (!forceLoad && offset == activityFeedTask.getOffset()) {
                Log.i("TC : ActivityFeedFragment", "loading post skip : Already loading");
                return;
            } else {
                activityFeedTask.cancel(true);
                activityFeedTask = null;
            }
        }
        // The task constructor takes speaker before attendee, the reverse of this method's
        // parameters; the values are passed by name, so they still line up.
        activityFeedTask = new LoadActivityFeedTask(this, offset, sort, includeOrganizer, includeSpeaker, includeAttendee, includeFacebook, inCludeTwitter, forceLoad, showLoadingDialog, isOnlyActivityFeedPost);
        // topicId goes in as params[0]; doInBackground uses it only when the task has no hashtag.
        activityFeedTask.execute(topicId);
    }
    
    /**
     * Same skip-or-cancel rule as the topic version. It builds the hashtag task, which shows no
     * progress dialog and is executed with no params.
     */
    private void loadPosts(boolean forceLoad, int offset, String sort, String hashTag, boolean isOnlyActivityFeedPost) {
        if (activityFeedTask != null) {
            //If data is being loaded again (in order to prevent double loading)
            if (!forceLoad && offset == activityFeedTask.getOffset()) {
                Log.i("TC : ActivityFeedFragment", "loading post skip : Already loading");
                return;
            } else {
                activityFeedTask.cancel(true);
                activityFeedTask = null;
            }
        }
        activityFeedTask = new LoadActivityFeedTask(this, offset, sort, hashTag, forceLoad, isOnlyActivityFeedPost);
        activityFeedTask.execute();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only finds and styles views here. The post list is attached later: in onViewCreated when
        // posts are already cached, or in setPostData when a load finishes.
        View view = inflater.inflate(R.layout.layout_activity_feed, container, false);
        profilePic = (RoundedImageView) view.findViewById(R.id.iv_profile_picture);
        initial = (TextView) view.findViewById(R.id.tv_initial);
        
        postRecyclerView = (RecyclerView) view.findViewById(R.id.rv_posts);
        postTextView = (TextView) view.findViewById(R.id.tv_post);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.view_swipe_refresh);

        //region Swipe-Right UI
        pollRecyclerView = (RecyclerView)view.findViewById(R.id.recycle_view_poll);
        //endregion
        
        //region Swipe-Right UI
        mPostTypeImageVoting = (ImageView)view.findViewById(R.id.iv_post_type);
        mRelativePostTypeImageVoting = (RelativeLayout) view.findViewById(R.id.rel_poll_vote);
        // selectedColor is worked out the same way in LoadActivityFeedTask and in the speaker
        // branch of the adapter; here it is passed to UI.getColorOverlay for the poll icon.
        int selectedColor = LO.getLo("navbarColor");
        int imageOverlayColor = LO.getLo("actionImageOverlayColor");
        if (imageOverlayColor == -1) {
            selectedColor = imageOverlayColor;
        }
        // The poll icon is shown only when the poll launcher exists; onResume can hide it again
        // for topic feeds.
        if(isVotingLauncherOn) { // Poll Module
            mRelativePostTypeImageVoting.setVisibility(View.VISIBLE);
            Drawable pollLiveIcon = UI.getColorOverlay(getActivity(), R.drawable.poll_icon_live, selectedColor);
            mPostTypeImageVoting.setImageDrawable(pollLiveIcon);
        }
        //endregion
        
        UI.setFont((ViewGroup) view);

        textColor = LO.getLo("textcolor");
        initial.setTextColor(textColor);

        mSideLine = view.findViewById(R.id.side_line);

        // Computed before the adapter exists, because setPostAdapter passes it to the adapter
        // constructor and showScreen forwards it to the post screen.
        shareEnabled = ModuleUtil.hasSocialShareForModule("103", Event.getInstance().getId());
        
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hashtag mode adds no items. MENU_SORT opens the sort context menu, and MENU_FILTER hands
        // filtering to the ActivityFeedBase that hosts this fragment.
        if (showingHashtag) {
            super.onCreateOptionsMenu(menu, inflater);
        } else {
            MenuItem item = menu.add(0, MENU_SORT, 0, Localization.getStringByName(getActivity(),"session_action_filter"));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(UI.getColorOverlay(getActivity(), R.drawable.icon_sessionfilter, LO.getLo("navigationColor")));

            item = menu.add(0, MENU_FILTER, 1, Localization.getStringByName(getActivity(), "session_action_filter"));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(UI.getColorOverlay(getActivity(), R.drawable.ic_filter, LO.getLo("navigationColor")));
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hashtag feeds cannot be refreshed or posted to; only topic feeds get the add-post row
        // and a refresh listener.
        if (showingHashtag) {
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            (view.findViewById(R.id.view_add_post)).setVisibility(View.VISIBLE);
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        view.setBackgroundColor(Color.parseColor("#eeeeee"));
        // After a configuration change the retained postList is still filled, so the list is shown
        // at once instead of waiting for a new load.
        if (postList != null) {
            (view.findViewById(R.id.pb_loading)).setVisibility(View.GONE);
            (view.findViewById(R.id.view_data)).setVisibility(View.VISIBLE);
            setPostAdapter(false);
        }
        postTextView.setText(Localization.getStringByName(getActivity(),"activityfeed_label_on_your_mind"));
        postTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs a signed-in user; otherwise the login screen opens, and the tap is
                // not replayed after login.
                if (isUserLogin()) {
                    showScreen(2, Localization.getStringByName(getActivity(), "activityfeed_action_post"), topicId);
                } else {
                    doLogin();
                }
            }
        });
    }

    /**
     * Opens the post editor. The callers use screenType 1 for a comment, with extra holding the
     * PostId, and 2 for a new post, with extra holding the topic id. The share flag travels along
     * so the editor knows whether sharing is available.
     */
    private void showScreen(int screenType, String title, String extra) {
        Intent intent = new Intent();
        intent.putExtra("KEY_SCREEN_TYPE", screenType);
        intent.putExtra("shareEnabled", shareEnabled);
        intent.putExtra("KEY_EXTRA_DATA", extra);
        Navigation.open(getActivity(), intent, Navigation.AAD_POST, title, Navigation.OpenType.Activity, true);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 carries the outcome of the post, comment and detail screens in the "type"
        // extra. Whatever the result, commentData and postDetailData are cleared afterwards, so
        // each pending row is updated at most once.
        switch (requestCode) {
            case 0:
                if (Activity.RESULT_OK == resultCode) {
                    if (data == null) {
                        break;
                    }
                    String result = data.getStringExtra("type");
                    if (StringUtil.isNullOREmpty(result)) {
                        break;
                    }
                    // KEY_COMMENT_SUCCESS adds one to the reply count of commentData.
                    // KEY_POST_SUCCESS inserts the new post, read back by id. KEY_UPDATE_POST
                    // copies the counts from the detail screen into postDetailData.
                    if ("KEY_COMMENT_SUCCESS".equals(result)) {
                        processCommentResult();
                    } else if ("KEY_POST_SUCCESS".equals(result)) {
                        processPostResult(data.getStringExtra("KEY_EXTRA_DATA"));
                    } else if ("KEY_UPDATE_POST".equals(result)) {
                        processUpdatePost(data.getStringExtra("KEY_LIKE_COUNT"), data.getStringExtra("KEY_COMMENT_COUNT"), data.getStringExtra("KEY_POST_LIKED_BY_USER"));
                    }
                }
                commentData = null;
                postDetailData = null;
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Runs on every return to the fragment, so polls are requested again each time while
        // online. Topic feeds other than TOPIC_ID_GENERAL_ always hide the poll icon.
        super.onResume();
        //region Swipe-Right UI
        if(isVotingLauncherOn && Check.isConnectedToInternet(getActivity())) { // Poll Module ON
            if (!StringUtil.isNullOREmpty(topicId) && !"TOPIC_ID_GENERAL_".equals(topicId)) {
                mRelativePostTypeImageVoting.setVisibility(View.GONE);
            } else {
                new PollsController(this).requestPolls();
                mRelativePostTypeImageVoting.setVisibility(View.VISIBLE);
            }
        }
        //endregion
    }
    
    /**
     * Writes the values from the detail screen straight into the cached TCObject of the tapped
     * row, so the list updates without a reload. Only non-empty extras are applied, and nothing
     * changes if all three are empty or no row is pending. Example: likeCount "5", an empty
     * commentCount and isLikedByUser "1" set LikeCount to 5 and Like to 1 and leave ReplyCount
     * unchanged.
     */
    private void processUpdatePost(String likeCount, String commentCount, String isLikedByUser) {
        if (postDetailData == null || (StringUtil.isNullOREmpty(likeCount) && StringUtil.isNullOREmpty(commentCount) && StringUtil.isNullOREmpty(isLikedByUser))) {
            return;
        }
        if (!StringUtil.isNullOREmpty(likeCount)) {
            postDetailData.vars.put("LikeCount", likeCount);
        }
        if (!StringUtil.isNullOREmpty(commentCount)) {
            postDetailData.vars.put("ReplyCount", commentCount);
        }
        if (!StringUtil.isNullOREmpty(isLikedByUser)) {
            postDetailData.vars.put("Like", isLikedByUser);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the just-created post back by id and inserts it without a reload: at the top under the
     * most-recent sort, at the end otherwise. The no-content view is hidden because the list now
     * has at least one entry.
     */
    private void processPostResult(String postId) {
        TCObject newlyAddedPost = new ActivityFeedController().getPostDetailsFromDB(postId);
        if (postList == null) {
            postList = new ArrayList<>();
        }
        if ("mostrecent" == sort) {
            postList.add(0, newlyAddedPost);
        } else {
            postList.add(postList.size(), newlyAddedPost);
        }
        // Without a view, for example between onDestroyView and the next onCreateView, the post is
        // still kept in postList and appears when the view is rebuilt.
        if (getView() != null) {
            (getView().findViewById(R.id.view_no_content)).setVisibility(View.GONE);
            (getView().findViewById(R.id.view_data)).setVisibility(View.VISIBLE);
            mSideLine.setVisibility(View.VISIBLE);
            mPostTypeImageVoting.setVisibility(View.VISIBLE);
            setPostAdapter(false);
        }
    }
    
    /**
     * Adds one to the ReplyCount of the row that opened the comment screen. Example: "3" becomes
     * "4". An empty or non-numeric count is left unchanged, and the list is not redrawn.
     */
    private void processCommentResult() {
        if (commentData == null) {
            return;
        }
        String replyCount = commentData.vars.get("ReplyCount");
        if (!StringUtil.isNullOREmpty(replyCount)) {
            try {
                int tempReplyCount = Integer.parseInt(replyCount);
                tempReplyCount += 1;
                commentData.vars.put("ReplyCount", String.valueOf(tempReplyCount));
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (NumberFormatException ignore) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SORT: //Sort
                processSort();
                break;
            case MENU_FILTER: //Filter
                processFilter();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Filtering is handled by the fragment in R.id.contentbox1 when it is an ActivityFeedBase; if
     * another fragment occupies that container, nothing happens.
     */
    private void processFilter() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.contentbox1);
        if (fragment instanceof ActivityFeedBase) {
            ActivityFeedBase activityFeedBase = (ActivityFeedBase) fragment;
            activityFeedBase.processFilter();
        }
    }

    /**
     * Registers the root view for a context menu and opens it at once, so the two sort choices
     * appear as a popup; onContextItemSelected unregisters it again.
     */
    private void processSort() {
        if (getView() == null || getActivity() == null) {
            return;
        }
        registerForContextMenu(getView());
        getActivity().openContextMenu(getView());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the fragment's own root view gets the sort choices; other views keep the default
        // menu contents.
        if (getView() != null && v.equals(getView())) {
            menu.add(0, MENU_MOST_RECENT, 0, Localization.getStringByName(getActivity(),"activityfeed_action_most_recent"));
            menu.add(0, MENU_MOST_POPULAR, 0, Localization.getStringByName(getActivity(),"activityfeed_action_most_popular"));
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (getView() != null) {
            // Unregistered first, so a later long press on the root view does not reopen the sort
            // menu.
            unregisterForContextMenu(getView());
        }
        switch (item.getItemId()) {
            case MENU_MOST_RECENT:
                sort = "mostrecent";
                offset = 0;
                loadPosts(true, offset, sort, filterOrganizerSelected, filterAttendeeSelected, filterSpeakerSelected, filterFacebookSelected, filterTwitterSelected, true, false);
                break;
            case MENU_MOST_POPULAR:
                // Most-popular needs the network; when offline, the current sort and list stay as
                // they are. Most-recent reloads whether online or not.
                if(!Check.isConnectedToInternet(getContext())) {
                    Toast.makeText(getContext(), Localization.getStringByName(getActivity(), "checkin_label_no_internet"), Toast.LENGTH_LONG).show();
                } else {
                    sort = "mostpopular";
                    offset = 0;
                    loadPosts(true, offset, sort, filterOrganizerSelected, filterAttendeeSelected, filterSpeakerSelected, filterFacebookSelected, filterTwitterSelected, true, false);
                }
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRefresh() {
        offset = 0;
        loadPosts(true, offset, sort, filterOrganizerSelected, filterAttendeeSelected, filterSpeakerSelected, filterFacebookSelected, filterTwitterSelected, false, false);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Owned by the fragment and read by the adapter by position. Forced loads replace it and
     * paging appends to it, and it survives configuration changes because the instance is
     * retained.
     */
    private List<TCObject> postList;
    /**
     * Running total of the KEY_POST_COUNT values from the count record at the head of each page,
     * used as the next page's offset. Paging therefore advances by the reported post count, not by
     * postList size. Example: the first page reports 10 and the second 10, so the next offset is
     * 20.
     */
    private int postCountWithoutSocialPost;
    /**
     * Delivers a loaded page to the UI. forceLoad means the page replaces the list; otherwise it
     * is appended. Nothing happens without a view, and the page is then lost, since the task has
     * already finished.
     */
    private void setPostData(List<TCObject> data, boolean forceLoad) {
        if (getView() == null) {
            return;
        }
        //Hide progressbar
        (getView().findViewById(R.id.pb_loading)).setVisibility(View.GONE);
        // The empty branch is taken when the page has no rows and either the list is being
        // replaced or nothing is cached yet. An empty page while paging through a filled list goes
        // to the else branch and just appends nothing.
        if ((forceLoad || postList == null || postList.isEmpty()) && (data == null || data.isEmpty())) {
            //Show no content view
            (getView().findViewById(R.id.view_no_content)).setVisibility(View.VISIBLE);
            (getView().findViewById(R.id.view_data)).setVisibility(View.VISIBLE);

            //region Swipe-Right UI
            mSideLine.setVisibility(View.GONE);
            mPostTypeImageVoting.setVisibility(View.GONE);
            //endregion
            
            if (postList != null) {
                // When rows are already cached, a forced empty page clears or replaces them and
                // the adapter is refreshed, so stale posts do not stay on screen; when nothing is
                // cached there is no adapter to update yet.
                if (forceLoad) {
                    if (data == null) {
                        postList.clear();
                    } else {
                        postList = data;
                    }
                } else {
                    if (data != null) {
                        postList.addAll(data);
                    }
                }
                setPostAdapter(forceLoad);
            }
        } else {
            //Show data view
            (getView().findViewById(R.id.view_no_content)).setVisibility(View.GONE);
            (getView().findViewById(R.id.view_data)).setVisibility(View.VISIBLE);

            //region Swipe-Right UI
            mSideLine.setVisibility(View.VISIBLE);
            mPostTypeImageVoting.setVisibility(View.VISIBLE);
            //endregion
            
            if (postList == null) {
                postList = new ArrayList<>();
            }
            //Remove extra info record from data list
            if (data != null && !data.isEmpty() && data.get(0).has("KEY_POST_COUNT")) {
                //Save overall post count
                int tempCount = Integer.valueOf(data.get(0).get("KEY_POST_COUNT", "0"));
                if (offset == 0) {
                    postCountWithoutSocialPost = tempCount;
                } else {
                    postCountWithoutSocialPost += tempCount;
                }
                data.remove(0);
            }
            // A forced load swaps in the page's list object itself; the adapter reads postList
            // through the fragment, so it sees the new rows on the next notify. A forced page
            // holding only the count record leaves an empty list in the data view.
            if (forceLoad) {
                postList = data;
            } else {
                if (data != null) {
                    postList.addAll(data);
                }
            }
            setPostAdapter(forceLoad);
        }

        //region Swipe-Right UI
        if(isVotingLauncherOn && (StringUtil.isNullOREmpty(topicId) || "TOPIC_ID_GENERAL_".equals(topicId))) { // Poll module on and it is general activity feed
            setPollData();
        }
        //endregion
    }
    
    /**
     * The first call builds the layout manager, the adapter and the end-of-list listener; later
     * calls only notify. On a forced load the list jumps back to the top, so the new first page is
     * visible.
     */
    private void setPostAdapter(boolean forceLoad) {
        if (adapter == null) {
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            adapter = new ActivityFeedAdapter(this, textColor, shareEnabled);
            postRecyclerView.setLayoutManager(layoutManager);
            postRecyclerView.setAdapter(adapter);

            // Paging trigger. The flag set when the user starts a drag is consumed when a downward
            // scroll shows the last item, so one drag starts at most one page request. Example: 3
            // visible items, first visible at 17, 20 items in total: 3 + 17 >= 20, so the next
            // page loads.
            postRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        scroll = true;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0) {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                        if (scroll) {
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                scroll = false;
                                checkNeedToUpdatePosts();
                            }
                        }

                    }
                }
            });
        } else {
            adapter.notifyDataSetChanged();
            if (forceLoad && adapter.getItemCount() > 0) {
                postRecyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Scroll bookkeeping for the listener in setPostAdapter. scroll is true from the start of a
     * drag until it triggers a page load.
     */
    private int totalItemCount;
    private int visibleItemCount;
    private int pastVisiblesItems;
    private boolean scroll;
    /**
     * Requests the next page at the running post count without forcing, so a repeat for the same
     * offset while that page loads is dropped. Topic paging asks for activity-feed posts only and
     * shows no dialog, and hashtag paging keeps the same hashtag. Nothing happens before the first
     * page has arrived.
     */
    private void checkNeedToUpdatePosts() {
        if (postList != null) {
            offset = postCountWithoutSocialPost;

            if (showingHashtag) {
                loadPosts(false, offset, sort, hashtag, true);
            } else {
                //Update activity feed with previous same filter
                loadPosts(false, offset, sort, filterOrganizerSelected, filterAttendeeSelected, filterSpeakerSelected, filterFacebookSelected, filterTwitterSelected, false, true);
            }
        }
    }
    
    private boolean isUserLogin() {
        return UserModule.isLoggedIn(getContext());
    }
    
    /**
     * Login is started from the activity with request code 0, so its result reaches the activity's
     * onActivityResult, not this fragment's directly.
     */
    private void doLogin() {
        Intent loginIntent = Login.getLoginIntent(getActivity());
        loginIntent.putExtra("homebutton", true);
        loginIntent.putExtra("restart", true);
        getActivity().startActivityForResult(loginIntent, 0);
    }
    
    /**
     * Row whose reply button was tapped, kept until onActivityResult so its ReplyCount can be
     * raised on success.
     */
    private TCObject commentData;
    private void processReply(TCObject data) {
        commentData = data;
        showScreen(1, Localization.getStringByName(getActivity(),"activityfeed_action_comment"), data.vars.get("PostId"));
    }
    
    /**
     * Remembers the row so that KEY_UPDATE_POST results can be written back into it, then opens
     * the detail screen for its PostId.
     */
    private void showPostDetails(TCObject data, boolean isShareEnabled) {
        postDetailData = data;
        Intent intent = new Intent();
        intent.putExtra("KEY_EXTRA_DATA", data.vars.get("PostId"));
        intent.putExtra("shareEnabled", isShareEnabled);
        Navigation.open(getActivity(), intent, Navigation.DETAIL_POST, Localization.getStringByName(getActivity(),"attendee_title_detail"), Navigation.OpenType.Activity, true);
    }

    private TCObject postDetailData;
    
    /**
     * Share request held while storage permission is requested; onRequestPermissionsResult uses it
     * and clears it.
     */
    private TCObject sharePost;
    private View sharePostView;
    /**
     * Only the post's image-and-text view is shared; the adapter stores it on the share button
     * under R.id.view_post_image_text, and any other view shows a generic error. From API level M,
     * both storage permissions must already be granted; otherwise the request is saved and
     * permission is requested.
     */
    private void processShare(TCObject data, View sharePostImageTextView) {
        if (R.id.view_post_image_text != sharePostImageTextView.getId()) {
            Toast.makeText(getContext(), Localization.getStringByName(getContext(),"general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    processSharePost(data, sharePostImageTextView);
                } else {
                    sharePost = data;
                    sharePostView = sharePostImageTextView;
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_STORAGE);
                }
            } else {
                processSharePost(data, sharePostImageTextView);
            }
        }
    }

    /**
     * Request code that links the permission request in processShare to its result.
     */
    private static final int REQUEST_CODE_PERMISSION_STORAGE = 77;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_STORAGE:
                //User granted permission - so process pending request
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    processSharePost(sharePost, sharePostView);
                }
                sharePost = null;
                sharePostView = null;
                break;
        }
    }

    private ShareUtil.ShareTask shareTask;
    /**
     * Builds the post link from the webapp URL pattern, putting the event id and the PostId into
     * %1$s and %2$s. It passes the link, the row view and, for picture posts, the image URL to
     * ShareUtil.ShareTask. Any share still running is cancelled first, so only the latest tap is
     * shared.
     */
    private void processSharePost(TCObject data, View sharePostImageTextView) {
        String postImage = "";

        String type = data.vars.get("Type");
        if (!StringUtil.isNullOREmpty(type) && "picture".equals(type)) {
            postImage = data.vars.get("PostImage");
        }
        if (shareTask != null) {
            shareTask.cancel(true);
            shareTask = null;
        }
        String deepLinkUrl = UrlUtil.webappUrl(getContext(), "activityfeed2/event/%1$s/post/%2$s");
        String postUrl = String.format(deepLinkUrl, Event.getInstance().getId(), data.get("PostId"), "");
        shareTask = new ShareUtil.ShareTask(this, postUrl, sharePostImageTextView);
        shareTask.execute(postImage);
    }
    
    /**
     * Runs the like request on a plain background thread, and ActivityFeedController reports back
     * through responseCallBack with the post and the result. When offline, only a toast is shown.
     */
    private void processLike(final Context context, final TCObject post, final ActivityFeedController.IResponseCallBack responseCallBack) {
        if(!Check.isConnectedToInternet(getContext())) {
            Toast.makeText(getContext(), Localization.getStringByName(getActivity(), "checkin_label_no_internet"), Toast.LENGTH_LONG).show();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new ActivityFeedController().likePost(context, post, responseCallBack);
                }
            }).start();
        }
    }
    
    /**
     * Passes the author's name and avatar along with the image URL. When both name parts are
     * empty, UserName is sent as the first name, and posts that are not pictures open without
     * KEY_IMAGE_URL.
     */
    private void showFullScreenImage(TCObject data) {
        String firstName = data.vars.get("FirstName");
        String lastName = data.vars.get("name");
        if (StringUtil.isNullOREmpty(firstName) && StringUtil.isNullOREmpty(lastName)) {
            firstName = data.get("UserName", "");
        }
        String postImage = "";
        String type = data.vars.get("Type");
        if (!StringUtil.isNullOREmpty(type) && "picture".equals(type)) {
            postImage = data.vars.get("PostImage");
        }
        Intent intent = new Intent();
        intent.putExtra("KEY_FIRST_NAME", firstName);
        intent.putExtra("KEY_LAST_NAME", lastName);
        intent.putExtra("KEY_PROFILE_URL", data.vars.get("imageurl"));
        if (!StringUtil.isNullOREmpty(postImage)) {
            intent.putExtra("KEY_IMAGE_URL", postImage);
        }

        Navigation.open(getActivity(), intent, Navigation.FULL_SCREEN_IMAGE, " ", Navigation.OpenType.Activity, true);
    }

    @Override
    public void onDestroy() {
        // Both tasks are cancelled so neither runs its completion step against a destroyed
        // fragment; the weak references cover the case where the fragment has already been
        // collected.
        super.onDestroy();
        if (registrantDetailsTask != null) {
            registrantDetailsTask.cancel(true);
            registrantDetailsTask = null;
        }
        if (activityFeedTask != null) {
            activityFeedTask.cancel(true);
            activityFeedTask = null;
        }
    }

    /**
     * Binds the rows of the fragment's postList. The fragment is held weakly, so the adapter and
     * its click handling do not keep a destroyed fragment alive. One listener instance serves
     * every clickable view, dispatching on the view id and taking the post from the view's tag.
     */
    private static class ActivityFeedAdapter extends RecyclerView.Adapter<ActivityFeedPostViewHolder> implements View.OnClickListener {

        private WeakReference<ActivityFeedFragment> fragmentReference;
        
        private int textColor;
        private boolean shareEnabled;
        
        private ActivityFeedAdapter(ActivityFeedFragment fragment, int textColor, boolean shareEnabled) {
            fragmentReference = new WeakReference<>(fragment);
            this.textColor = textColor;
            this.shareEnabled = shareEnabled;
        }

        @Override
        public ActivityFeedPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_activity_feed_post, parent, false);
            // All rows share one layout; the text color is applied once per holder, not on each
            // bind.
            return new ActivityFeedPostViewHolder(view, textColor);
        }

        //region Set Post Data
        @Override
        public void onBindViewHolder(ActivityFeedPostViewHolder holder, int position) {
            if (fragmentReference.get() == null) {
                return;
            }
            // The position indexes straight into the fragment's postList, so the list and
            // getItemCount must change together before any notify.
            TCObject post = fragmentReference.get().postList.get(position);
            holder.postText.setModeType(2);
            holder.postText.setModeType(0);
            
            // Mentions is a JSON array. Each entry becomes a token such as @First_Last, and the
            // tokens go to the text view as a custom pattern under mode 5. Example: FirstName "A"
            // and name "B C" give "@A_B_C"; only a name "B" gives "@B". Malformed JSON leaves the
            // default mode.
            String mentions = post.vars.get("Mentions");
            if (!StringUtil.isNullOREmpty(mentions)) {
                try {
                    JSONArray mentionArray = new JSONArray(mentions);
                    int length = mentionArray.length();
                    if (length > 0) {
                        ArrayList<String> nameList = new ArrayList<>(length);
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = mentionArray.getJSONObject(i);
                            StringBuilder mentionName = new StringBuilder();
                            String temp = obj.optString("FirstName");
                            if (!StringUtil.isNullOREmpty(temp)) {
                                mentionName.append("@").append(temp);
                            }
                            temp = obj.optString("name");
                            if (!StringUtil.isNullOREmpty(temp)) {
                                if (StringUtil.isNullOREmpty(mentionName.toString())) {
                                    mentionName.append("@");
                                } else {
                                    mentionName.append("_");
                                }
                                mentionName.append(temp);
                            }
                            nameList.add(mentionName.toString().replaceAll(" ", "_"));
                        }
                        if (!nameList.isEmpty()) {
                            holder.postText.setModeType(5);
                            holder.postText.setCustomPattern(nameList);
                        }
                    }
                } catch (JSONException ignore) {
                }
            }
            
            String firstName = post.vars.get("FirstName");
            String lastName = post.vars.get("name");
            String registrantProfileUrl = post.vars.get("imageurl");
            // Without an avatar URL the row shows up to two upper-cased initials, from FirstName
            // and name; for example "a" and "b" give "AB". With a URL the image loads, with a
            // fallback drawable.
            if (StringUtil.isNullOREmpty(registrantProfileUrl)) {
                holder.profilePic.setVisibility(View.GONE);
                holder.initialText.setVisibility(View.VISIBLE);
                StringBuilder initials = new StringBuilder();
                if (!StringUtil.isNullOREmpty(firstName)) {
                    initials.append(Character.toUpperCase(firstName.charAt(0)));
                }
                if (!StringUtil.isNullOREmpty(lastName)) {
                    initials.append(Character.toUpperCase(lastName.charAt(0)));
                }
                holder.initialText.setText(initials);
            } else {
                holder.profilePic.setVisibility(View.VISIBLE);
                holder.initialText.setVisibility(View.GONE);
                if (fragmentReference.get() != null) {
                    ImageUtil.showImage(fragmentReference.get().getContext(), holder.profilePic, registrantProfileUrl, R.drawable.icon_exhibitors);
                }
            }
            // The display name is FirstName, a space, then name; UserName stands in only when both
            // are empty.
            StringBuilder fullName = new StringBuilder();
            if (!StringUtil.isNullOREmpty(firstName)) {
                fullName.append(firstName).append(" ");
            }
            if (!StringUtil.isNullOREmpty(lastName)) {
                fullName.append(lastName);
            }
            if (StringUtil.isNullOREmpty(fullName.toString())) {
                String userName = post.get("UserName", "");
                if (!StringUtil.isNullOREmpty(userName)) {
                    fullName.append(userName);
                }
            }
            holder.name.setText(fullName);
            // PostText arrives URL-encoded, and a failed decode shows the raw text. Tapping the
            // text opens the post detail through the default case of onClick.
            String postText = post.vars.get("PostText");
            if (StringUtil.isNullOREmpty(postText)) {
                holder.postText.setVisibility(View.GONE);
            } else {
                holder.postText.setVisibility(View.VISIBLE);
                String text;
                try {
                    text = URLDecoder.decode(postText, "UTF-8");
                } catch (Exception ignore) {
                    text = postText;
                }
                holder.postText.setText(text);
                holder.postText.setTag(post);
                holder.postText.setOnClickListener(this);
            }
            // Only posts of Type "picture" show an image; tapping it opens the full-screen view.
            String postImage = "";
            String type = post.vars.get("Type");
            if (!StringUtil.isNullOREmpty(type) && "picture".equals(type)) {
                postImage = post.vars.get("PostImage");
            }
            if (StringUtil.isNullOREmpty(postImage)) {
                holder.postImage.setVisibility(View.GONE);
            } else {
                //Set post image
                if (fragmentReference.get() != null) {
                    holder.postImage.setVisibility(View.VISIBLE);
                    ImageUtil.showImage(fragmentReference.get().getContext(), holder.postImage, postImage);
                }
                holder.postImage.setTag(post);
                holder.postImage.setOnClickListener(this);
            }
            String location = post.get("Location", "");
            if (StringUtil.isNullOREmpty(location)) {
                holder.locationText.setVisibility(View.GONE);
            } else {
                holder.locationText.setVisibility(View.VISIBLE);
                holder.locationText.setText(location);
            }
            // The like and reply controls are hidden by the event setting or when their count is
            // missing. On Facebook, Twitter and Instagram posts they are shown but disabled and
            // cannot be clicked.
            String postType = post.vars.get("SourceType");
            if (fragmentReference.get().disableLike) {
                holder.likeView.setVisibility(View.GONE);
            } else {
                String likeCount = post.vars.get("LikeCount");
                if (StringUtil.isNullOREmpty(likeCount)) {
                    holder.likeView.setVisibility(View.GONE);
                } else {
                    holder.likeView.setVisibility(View.VISIBLE);
                    switch (postType == null ? "" : postType) {
                        case "facebook":
                        case "twitter":
                        case "instagram":
                            holder.likeView.setEnabled(false);
                            holder.likeImage.setOnClickListener(null);
                            break;
                        default:
                            holder.likeView.setEnabled(true);
                            holder.likeImage.setOnClickListener(this);
                            break;
                    }
                    holder.likeImage.setTag(post);
                    holder.likeText.setText(likeCount);
                }
                // The icon is dimmed when the count is missing or Like is "0" and drawn at full
                // strength when Like is "1"; any other value keeps whatever alpha the recycled
                // view last had.
                String likedByUser = post.vars.get("Like");
                holder.likeView.setVisibility(View.VISIBLE);
                if (StringUtil.isNullOREmpty(likeCount) || "0".equals(likedByUser)) {
                    holder.likeImage.setAlpha(0.2f);
                } else if ("1".equals(likedByUser)) {
                    holder.likeImage.setAlpha(1f);
                }
            }
            if (fragmentReference.get().disableComment) {
                holder.replyView.setVisibility(View.GONE);
            } else {
                String replyCount = post.vars.get("ReplyCount");
                if (StringUtil.isNullOREmpty(replyCount)) {
                    holder.replyView.setVisibility(View.GONE);
                } else {
                    holder.replyView.setVisibility(View.VISIBLE);
                    switch (postType == null ? "" : postType) {
                        case "facebook":
                        case "twitter":
                        case "instagram":
                            holder.replyView.setEnabled(false);
                            holder.replyImage.setOnClickListener(null);
                            break;
                        default:
                            holder.replyView.setEnabled(true);
                            holder.replyImage.setOnClickListener(this);
                            break;
                    }
                    holder.replyImage.setTag(post);
                    try {
                        Integer.valueOf(replyCount);
                    } catch (NumberFormatException ignore) {
                    }
                    // The reply icon is always dimmed, and the count is shown exactly as stored.
                    holder.replyImage.setAlpha(0.2f);
                    holder.replyText.setText(replyCount);
                }
            }
            // The share button carries both the post and, under R.id.view_post_image_text, the
            // view that processShare checks and shares.
            if (shareEnabled) {
                holder.shareView.setVisibility(View.VISIBLE);
                holder.shareImage.setTag(post);
                holder.shareImage.setTag(R.id.view_post_image_text, holder.postImageText);
                holder.shareImage.setOnClickListener(this);
            } else {
                holder.shareView.setVisibility(View.GONE);
            }
            // TimeStampCreated is parsed with the fragment's UTC format and shown as a relative
            // time; a missing or unparseable value hides the label.
            String timeStamp = post.vars.get("TimeStampCreated");
            if (!StringUtil.isNullOREmpty(timeStamp) && fragmentReference.get().dateFormat != null) {
                try {
                    Date createdTime = fragmentReference.get().dateFormat.parse(timeStamp);
                    String timeAgo = Dateparser.getTimeAgo(createdTime.getTime());
                    holder.postTimeText.setVisibility(View.VISIBLE);
                    holder.postTimeText.setText(timeAgo);
                } catch (ParseException ignore) {
                    holder.postTimeText.setVisibility(View.GONE);
                }
            } else {
                holder.postTimeText.setVisibility(View.GONE);
            }
            // When the post-detail background is a GradientDrawable it gets a 2-pixel white
            // outline, replaced by selectedColor for speaker posts. Resetting it to white on every
            // bind keeps a recycled speaker row from carrying its colored stroke.
            Drawable drawable = holder.postDetail.getBackground();
            GradientDrawable circleDrawable = null;
            if (drawable instanceof GradientDrawable) {
                circleDrawable = (GradientDrawable) drawable;
                circleDrawable.setStroke(2, Color.WHITE);
            }
            // The profile badge is hidden by default and shown only for speaker posts; an empty or
            // unknown SourceType gets the message icon.
            holder.profilePostType.setVisibility(View.GONE);
            if (StringUtil.isNullOREmpty(postType)) {
                holder.postTypeImage.setImageDrawable(fragmentReference.get().messageDrawable);
            } else {
                switch (postType) {
                    case "facebook":
                        holder.postTypeImage.setImageDrawable(fragmentReference.get().facebookDrawable);
                        break;
                    case "twitter":
                        holder.postTypeImage.setImageDrawable(fragmentReference.get().twitterDrawable);
                        break;
                    case "speaker":
                        holder.postTypeImage.setImageDrawable(fragmentReference.get().speakerDrawable);
                        holder.profilePostType.setVisibility(View.VISIBLE);
                        holder.profilePostType.setImageDrawable(fragmentReference.get().speakerDrawable);

                        if (circleDrawable != null) {
                            int selectedColor = LO.getLo("navbarColor");
                            int imageOverlayColor = LO.getLo("actionImageOverlayColor");
                            if (imageOverlayColor == -1) {
                                selectedColor = imageOverlayColor;
                            }
                            circleDrawable.setStroke(2, selectedColor);
                        }
                        break;
                    case "attendee":
                        holder.postTypeImage.setImageDrawable(fragmentReference.get().attendeeDrawable);
                        break;
                    case "organizer":
                        holder.postTypeImage.setImageDrawable(fragmentReference.get().organizerDrawable);
                        break;
                    case "instagram":
                        holder.postTypeImage.setImageDrawable(fragmentReference.get().instagramDrawable);
                        break;
                    default:
                        holder.postTypeImage.setImageDrawable(fragmentReference.get().messageDrawable);
                        break;
                }
            }
            // Tapping anywhere else on the row opens the post detail.
            holder.itemView.setTag(post);
            holder.itemView.setOnClickListener(this);
        }
        //endregion

        @Override
        public int getItemCount() {
            // Zero when the fragment is gone or no page has loaded yet.
            return fragmentReference.get() != null && fragmentReference.get().postList != null ? fragmentReference.get().postList.size() : 0;
        }

        //region View.OnClickListener
        @Override
        public void onClick(View v) {
            // Clicks are ignored once the fragment is gone, or when the view carries no post in
            // its tag.
            if (fragmentReference.get() == null || !(v.getTag() instanceof TCObject)) {
                return;
            }
            TCObject data = (TCObject) v.getTag();
            switch (v.getId()) {
                case R.id.iv_post_image:
                    fragmentReference.get().showFullScreenImage(data);
                    break;
                case R.id.iv_like:
                    // Liking needs the network and a signed-in user. The callback copies Like and
                    // LikeCount from the result into the same cached post object and redraws the
                    // list.
                    if(!Check.isConnectedToInternet(fragmentReference.get().getContext())) {
                        Toast.makeText(fragmentReference.get().getContext(), Localization.getStringByName(fragmentReference.get().getContext(), "checkin_label_no_internet"), Toast.LENGTH_LONG).show();
                        break;
                    }
                    if (fragmentReference.get().isUserLogin()) {
                        fragmentReference.get().processLike(v.getContext().getApplicationContext(), data, new ActivityFeedController.IResponseCallBack() {
                            @Override
                            public void onResponse(Object request, Object result) {
                                if (request == null || result == null) {
                                    return;
                                }
                                TCObject post = null;
                                if (request instanceof TCObject) {
                                    post = (TCObject)request;
                                }
                                if (result instanceof TCObject) {
                                    TCObject temp = (TCObject)result;
                                    if (post != null && temp != null) {
                                        post.vars.put("Like", temp.vars.get("Like"));
                                        post.vars.put("LikeCount", temp.vars.get("LikeCount"));
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    } else {
                        fragmentReference.get().doLogin();
                    }
                    break;
                case R.id.iv_reply:
                    if (fragmentReference.get().isUserLogin()) {
                        fragmentReference.get().processReply(data);
                    } else {
                        fragmentReference.get().doLogin();
                    }
                    break;
                case R.id.iv_share:
                    if (fragmentReference.get().isUserLogin()) {
                        fragmentReference.get().processShare(data, (View) v.getTag(R.id.view_post_image_text));
                    } else {
                        fragmentReference.get().doLogin();
                    }
                    break;
                // The post text, the row itself and any view not matched above all open the detail
                // screen.
                case R.id.tv_post_text: //User need to click on title in order to show details
                default:
                    fragmentReference.get().showPostDetails(data, shareEnabled);
                    break;
            }
        }
        //endregion
    }

    /**
     * Caches the row's views and applies the font and the shared text color once, when the holder
     * is created, so binding only sets content.
     */
    private static class ActivityFeedPostViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout postDetail;
        private RoundedImageView profilePic;
        private TextView initialText, name;
        private MelvovioTextView postText;
        private ImageView postImage;
        private View likeView, replyView, shareView, postImageText;
        private ImageView likeImage, replyImage, shareImage, postTypeImage, profilePostType;
        private TextView likeText, replyText;
        private TextView postTimeText, locationText;

        private ActivityFeedPostViewHolder(View itemView, int textColor) {
            super(itemView);
            postDetail = (LinearLayout)itemView.findViewById(R.id.view_post_detail);
            profilePic = (RoundedImageView) itemView.findViewById(R.id.iv_profile_picture);
            initialText = (TextView) itemView.findViewById(R.id.tv_initial);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            postText = (MelvovioTextView) itemView.findViewById(R.id.tv_post_text);
            postImage = (ImageView) itemView.findViewById(R.id.iv_post_image);
            likeView = itemView.findViewById(R.id.view_like);
            likeImage = (ImageView) itemView.findViewById(R.id.iv_like);
            likeText = (TextView) itemView.findViewById(R.id.tv_like);
            replyView = itemView.findViewById(R.id.view_reply);
            replyImage = (ImageView) itemView.findViewById(R.id.iv_reply);
            replyText = (TextView) itemView.findViewById(R.id.tv_reply);
            shareImage = (ImageView) itemView.findViewById(R.id.iv_share);
            postTypeImage = (ImageView) itemView.findViewById(R.id.iv_post_type);
            postTimeText = (TextView) itemView.findViewById(R.id.tv_post_time);
            profilePostType = (ImageView) itemView.findViewById(R.id.iv_profile_post_type);
            locationText = (TextView)itemView.findViewById(R.id.tv_location);
            postImageText = itemView.findViewById(R.id.view_post_image_text);
            shareView = itemView.findViewById(R.id.ll_share);

            UI.setFont((ViewGroup) itemView);

            initialText.setTextColor(textColor);
            name.setTextColor(textColor);
            postText.setTextColor(textColor);
            likeText.setTextColor(textColor);
            replyText.setTextColor(textColor);
            postTimeText.setTextColor(textColor);
            locationText.setTextColor(textColor);
        }
    }
    
    //region Registrant details
    private void setRegistrantData(TCObject registrant) {
        // Fills the header avatar for the signed-in registrant: the image when imageurl is set,
        // otherwise up to two upper-cased initials from firstname and name. A null registrant is
        // only logged.
        if (registrant == null){
            Log.i("TC: ActivityFeedFragment", "Activity Feed UI : Registrant details not found");
        } else {
            String firstName = registrant.get("firstname");
            String lastName = registrant.get("name");
            String profileUrl = registrant.get("imageurl", "");
            if (StringUtil.isNullOREmpty(profileUrl)) {
                profilePic.setVisibility(View.GONE);
                initial.setVisibility(View.VISIBLE);

                StringBuilder initials = new StringBuilder();
                if (!StringUtil.isNullOREmpty(firstName)) {
                    initials.append(Character.toUpperCase(firstName.charAt(0)));
                }
                if (!StringUtil.isNullOREmpty(lastName)) {
                    initials.append(Character.toUpperCase(lastName.charAt(0)));
                }
                initial.setText(initials);
            } else {
                initial.setVisibility(View.GONE);
                profilePic.setVisibility(View.VISIBLE);
                ImageUtil.showImage(getContext(), profilePic, profileUrl, R.drawable.icon_exhibitors);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapters and view references are released so the retained instance does not hold
        // on to a destroyed view.
        mPollsAdapter = null;
        // With adapter cleared, the next setPostAdapter builds a fresh adapter and scroll listener
        // for the new RecyclerView instead of notifying one bound to the destroyed view.
        adapter = null;
        loading = null;
        initial = null;
        mPostTypeImageVoting = null;
        mRelativePostTypeImageVoting = null;
        mSideLine = null;
        pollRecyclerView = null;
    }

    /**
     * Looks up the registrant details off the main thread and passes them to setRegistrantData if
     * the fragment still exists.
     */
    private static class LoadRegistrantDetailsTask extends AsyncTask<Void, Void, TCObject> {

        private WeakReference<ActivityFeedFragment> fragmentReference;
        
        public LoadRegistrantDetailsTask(ActivityFeedFragment fragment) {
            fragmentReference = new WeakReference<>(fragment);
        }

        @Override
        protected TCObject doInBackground(Void... params) {
            return fragmentReference.get() == null ? null : new ActivityFeedController().getRegistrantDetails(fragmentReference.get().getContext().getApplicationContext());
        }

        @Override
        protected void onCancelled(TCObject tcObject) {
            super.onCancelled(tcObject);
        }

        @Override
        protected void onPostExecute(TCObject tcObject) {
            super.onPostExecute(tcObject);
            if (fragmentReference.get() != null) {
                fragmentReference.get().setRegistrantData(tcObject);
            }
        }
    }
    //endregion

    //region Activity feed load
    private static class LoadActivityFeedTask extends AsyncTask<String, Void, List<TCObject>> {
        /**
         * Loads one page of posts. The hashtag constructor leaves the source flags and
         * showLoadingDialog false; the topic constructor sets them all. getOffset lets loadPosts
         * detect a duplicate request.
         */
        private WeakReference<ActivityFeedFragment> fragmentReference;
        private int offset = 0;
        private String sort;
        private String hashtag;
        private boolean forceLoad;
        private boolean isOnlyActivityFeedPost;
        
        /**
         * Created and shown in onPreExecute only when showLoadingDialog is set; dismissed when the
         * task finishes or is cancelled.
         */
        private ProgressDialog progressDialog;
        
        private boolean includeOrganiser;
        private boolean includeSpeaker;
        private boolean includeAttendee;
        private boolean includeFacebook;
        private boolean includeTwitter;
        private boolean showLoadingDialog;
        
        public LoadActivityFeedTask(ActivityFeedFragment fragment, int offset, String sort, String hashtag, boolean forceLoad, boolean isOnlyActivityFeedPost) {
            fragmentReference = new WeakReference<>(fragment);
            this.offset = offset;
            this.sort = sort;
            this.forceLoad = forceLoad;
            this.hashtag = hashtag;
            this.isOnlyActivityFeedPost = isOnlyActivityFeedPost;
        }
        
        private LoadActivityFeedTask(ActivityFeedFragment fragment, int offset, String sort, boolean includeOrganiser, boolean includeSpeaker, boolean includeAttendee, boolean includeFacebook, boolean includeTwitter, boolean forceLoad, boolean showLoadingDialog, boolean isOnlyActivityFeedPost) {
            fragmentReference = new WeakReference<>(fragment);
            this.offset = offset;
            this.sort = sort;
            this.includeOrganiser = includeOrganiser;
            this.includeSpeaker = includeSpeaker;
            this.includeAttendee = includeAttendee;
            this.includeFacebook = includeFacebook;
            this.includeTwitter = includeTwitter;
            this.forceLoad = forceLoad;
            this.showLoadingDialog = showLoadingDialog;
            this.isOnlyActivityFeedPost = isOnlyActivityFeedPost;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background step, so the dialog appears while the
            // page is fetched.
            if (showLoadingDialog) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(fragmentReference.get().getContext());
                    progressDialog.setMessage(Localization.getStringByName(fragmentReference.get().getContext(),"general_alert_message_loading"));
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }

        @Override
        protected List<TCObject> doInBackground(String... params) {
            if (fragmentReference.get() == null) {
                return null;
            }
            // Besides fetching the page, the background step refreshes the like and comment
            // switches from the event's activityfeedsettings and rebuilds the post-type icons.
            // These are therefore in place before onPostExecute hands the page to the adapter.
            TCObject settings = DB.getFirstObject("activityfeedsettings", "eventid", Event.getInstance().getId());
            String disableLike = settings.get("disable_likes", "0");
            fragmentReference.get().disableLike = "1".equals(disableLike);
            
            String disableComment = settings.get("disable_comments", "0");
            fragmentReference.get().disableComment = "1".equals(disableComment);

            int selectedColor = LO.getLo("navbarColor");
            int imageOverlayColor = LO.getLo("actionImageOverlayColor");
            if (imageOverlayColor == -1) {
                selectedColor = imageOverlayColor;
            }
            fragmentReference.get().messageDrawable = UI.getColorOverlay(fragmentReference.get().getContext(), R.drawable.icon_activity_message, selectedColor);
            fragmentReference.get().twitterDrawable = UI.getColorOverlay(fragmentReference.get().getContext(), R.drawable.icon_activity_twitter, selectedColor);
            fragmentReference.get().facebookDrawable = UI.getColorOverlay(fragmentReference.get().getContext(), R.drawable.icon_activity_facebook, selectedColor);
            fragmentReference.get().instagramDrawable = UI.getColorOverlay(fragmentReference.get().getContext(), R.drawable.icon_activity_instagram, selectedColor);
            
            fragmentReference.get().speakerDrawable = UI.getColorOverlay(fragmentReference.get().getContext(), R.drawable.ic_post_speaker, selectedColor);
            fragmentReference.get().attendeeDrawable = UI.getColorOverlay(fragmentReference.get().getContext(), R.drawable.ic_post_attendee, selectedColor);
            fragmentReference.get().organizerDrawable = UI.getColorOverlay(fragmentReference.get().getContext(), R.drawable.icon_activity_news, selectedColor);
            
            // An empty hashtag selects the topic query, with params[0] as the topic id plus the
            // source flags; otherwise the hashtag query runs. The controller takes twitter before
            // facebook.
            if (StringUtil.isNullOREmpty(hashtag)) {
                return new ActivityFeedController().getPost(fragmentReference.get().getContext(), params[0], sort, String.valueOf(offset), includeOrganiser, includeSpeaker, includeAttendee, includeTwitter, includeFacebook, isOnlyActivityFeedPost);
            } else {
                return new ActivityFeedController().getPost(fragmentReference.get().getContext(), sort, String.valueOf(offset), hashtag, isOnlyActivityFeedPost);
            }
        }

        @Override
        protected void onPostExecute(List<TCObject> tcObjects) {
            super.onPostExecute(tcObjects);
            if (fragmentReference.get() != null) {
                // The dialog is closed before the page is delivered, so the list and the
                // no-content view are never drawn behind a visible dialog.
                if (showLoadingDialog && progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                }
                fragmentReference.get().setPostData(tcObjects, forceLoad);
            }
        }

        @Override
        protected void onCancelled(List<TCObject> tcObjects) {
            // A cancelled task delivers nothing; only its dialog is closed.
            super.onCancelled(tcObjects);
            if (showLoadingDialog && progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        }

        public int getOffset() {
            return offset;
        }
    }
    //endregion

    //region Swipe-Right UI
    public void updateVotingPoll() {
        // Refreshes the poll strip from the stored polls once setPollData has created the adapter.
        // An empty result leaves the current polls in place.
        if(mPollsAdapter != null) {
            mPollObjectList = getPollDataFromDb();
            if(mPollObjectList.size() > 0) {
                mPollsAdapter.resetList(mPollObjectList);
            }
        }
    }

    /**
     * Returns the active polls flagged for the activity feed in the current event, minus scheduled
     * polls whose window does not include now. A poll whose start or end is 0000-00-00 00:00:00
     * counts as unscheduled and is kept. Example: start an hour ago and end in an hour give diff1
     * > 0 and diff2 > 0, so the poll is kept; an end already past removes it.
     */
    private List<PollObject> getPollDataFromDb() {
        String poll_select_query = "SELECT * FROM votingpolls WHERE votingpolls.showinactivityfeed==1 and votingpolls.isactive==1 and votingpolls.eventid == " + Event.getInstance().getId();
        Cursor pollCursor = DB.getDatabase().rawQuery(poll_select_query, null);
        List<PollObject> mPollData = new ArrayList<>();
        PollObject poll = new PollObject();
        mPollData = poll.fromCursor(pollCursor);
        pollCursor.close();
        ArrayList<PollObject> pollObjectArrayList = new ArrayList<>();

        // The loop walks a copy, so removing from mPollData inside it does not disturb the
        // iteration.
        pollObjectArrayList.addAll(mPollData);
        for (PollObject pollObject : pollObjectArrayList) {
            Date fromDate = null;
            Date toDate = null;
            String startTime = pollObject.getScheduledfromtimestamp();
            String endTime = pollObject.getScheduledtotimestamp();

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);

            // The event row is read for each poll, and the format switches to UTC only when the
            // event has a timezone value.
            TCObject event = DB.getFirstObject("events", "id", Event.getInstance().getId());
            String timezone = event.get("timezone");
            if (!StringUtil.isNullOREmpty(timezone)) {
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }

            if (!startTime.equalsIgnoreCase("0000-00-00 00:00:00") && !endTime.equalsIgnoreCase("0000-00-00 00:00:00")) {
                try {
                    fromDate = dateFormat.parse(startTime);
                    toDate = dateFormat.parse(endTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long diffFromDate = fromDate.getTime();
                long diffToDate = toDate.getTime();
                long diffTime = System.currentTimeMillis();
                long diff1 = diffTime - diffFromDate;
                long diff2 = diffToDate - diffTime;
                if ((diff1 > 0 && diff2 > 0)) {
                    // poll is currently running, keep it
                } else {
                    if (mPollData.contains(pollObject)) {
                        mPollData.remove(pollObject);
                    }
                }
            }
        }

        return mPollData;
    }

    /**
     * Builds a horizontal poll strip that snaps one card at a time. An adapter is created only
     * when polls exist, so updateVotingPoll does nothing until then.
     */
    private void setPollData() {

        mPollObjectList = new ArrayList<>();
        pollRecyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        pollRecyclerView.setLayoutManager(layoutManager);
        pollRecyclerView.setPadding(0,0,0,5);
        mPollObjectList = getPollDataFromDb();
        if(mPollObjectList.size() > 0) {
            mPollsAdapter = new PollsAdapter(mPollObjectList, getActivity(), getActivity(), "103");

            SnapHelper mSnapHelper = new PagerSnapHelper();
            // Existing scroll and fling listeners are cleared before PagerSnapHelper is attached.
            // attachToRecyclerView throws if an OnFlingListener is already set, which would happen
            // on any later call.
            pollRecyclerView.clearOnScrollListeners();
            pollRecyclerView.setOnFlingListener(null);
            mSnapHelper.attachToRecyclerView(pollRecyclerView);

            pollRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                        // nothing to do while dragging
                    }else if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        int index = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Every scroll step redraws all poll cards.
                    mPollsAdapter.notifyDataSetChanged();
                }
            });

            // Polls alone make the data view visible, even when the post list is empty.
            getView().findViewById(R.id.view_no_content).setVisibility(View.GONE);
            getView().findViewById(R.id.view_data).setVisibility(View.VISIBLE);

            mSideLine.setVisibility(View.VISIBLE);
            mPostTypeImageVoting.setVisibility(View.VISIBLE);

            pollRecyclerView.setVisibility(View.VISIBLE);
            pollRecyclerView.setAdapter(mPollsAdapter);
        }else{
            // With no current polls the strip is hidden.
            pollRecyclerView.setVisibility(View.GONE);
        }

    }
    //endregion
}
