/*
 * Shows the activity-feed posts held in the local database as a scrolling list. The list covers an
 * event, one session, or the replies to one parent post, and a compose row sits at the top when
 * comments are enabled. init reads the event's like, comment and social-feed settings and builds
 * the list at once from cached rows. onResume then asks ActivityFeedRequest for fresh posts, plus
 * social-media posts for the top-level event feed. When the needed requests succeed, setupList
 * rereads the database and refreshes the adapter. Row taps open post details, external social
 * links or the add-post screen, and the like and share icons require a logged-in user.
 */
package com.melvovio.app.modules.activityfeed.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.modules.activityfeed.util.ActivityFeedRequest;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Dateparser;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.MixpanelHandler;
import com.melvovio.app.utils.ModuleUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.SharedPreferenceHelper;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityFeedView extends ListView implements AdapterView.OnItemClickListener {

    /**
     * Optional callback told after every list rebuild; only the constructor that takes a
     * FeedListener sets it.
     */
    private FeedListener listener;
    private FragmentActivity act;
    /**
     * A null sessionid and parentpostid together mean the top-level event feed; a non-null
     * parentpostid means the view lists replies to that post.
     */
    private String eventid, sessionid, parentpostid, lang;
    /**
     * Parses each post's timestampcreated as GMT in getView, so relative times do not depend on
     * the device's zone.
     */
    private SimpleDateFormat sdf;
    /**
     * Added to the list once, just before the adapter is first attached.
     */
    private View headerview;
    /**
     * Shared by every like request; each like replaces it with a new dialog.
     */
    private ProgressDialog dialog;
    /**
     * These defaults are overwritten in init from the event's activityfeedsettings row.
     */
    private boolean likesActive = true;
    private boolean commentsActive = true;
    private boolean socialfeedsActive = true;
    private boolean shareEnabled = false;

    /**
     * The two XML-inflation constructors do not call init, so the owner must call one of the init
     * methods before onResume; until then act, the ids and the settings flags are unset.
     */
    public ActivityFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityFeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constructors that receive the activity call init directly, which fills the list from
     * whatever the database already holds.
     */
    public ActivityFeedView(FragmentActivity act, String eventid, String sessionid, String parentpostid) {
        super(act);
        init(act, eventid, sessionid, parentpostid);
    }

    public ActivityFeedView(FragmentActivity act, String eventid, String sessionid, String parentpostid, View headerview) {
        super(act);
        init(act, eventid, sessionid, parentpostid, headerview);
    }

    /**
     * The listener is stored before init, so the setupList call at the end of init already reports
     * dataLoaded to it.
     */
    public ActivityFeedView(FragmentActivity act, String eventid, String sessionid, String parentpostid, FeedListener listener) {
        super(act);

        this.listener = listener;

        init(act, eventid, sessionid, parentpostid);
    }

    public void init(FragmentActivity act, String eventid, String sessionid, String parentpostid) {
        init(act, eventid, sessionid, parentpostid, null);
    }

    public void init(FragmentActivity act, String eventid, String sessionid, String parentpostid, View headerview) {
        this.act = act;
        // A zero divider height leaves the spacing between rows to the cell layouts.
        this.setDividerHeight(Converter.convertDpToPixel(0, act));
        this.setOnItemClickListener(this);
        this.eventid = eventid;
        this.sessionid = sessionid;
        this.parentpostid = parentpostid;
        this.headerview = headerview;

        // Pattern matches stored timestamps of the form date, a single space, then 24-hour time.
        sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        lang = User.getLanguage(act, Event.getInstance().getId());

        // Each disable flag counts as off only when it equals "0". A missing key defaults to "0",
        // which leaves the feature enabled, while a value such as "1" turns it off, so
        // disable_likes "1" gives likesActive false.
        TCObject activitysettings = DB.getFirstObject("activityfeedsettings", "eventid", eventid);

        if (activitysettings.get("disable_likes", "0").equals("0")) {
            likesActive = true;
        } else {
            likesActive = false;
        }

        if (activitysettings.get("disable_comments", "0").equals("0")) {
            commentsActive = true;
        } else {
            commentsActive = false;
        }

        if (activitysettings.get("disable_socialfeeds", "0").equals("0")) {
            socialfeedsActive = true;
        } else {
            socialfeedsActive = false;
        }

        // Sharing is offered only when the module utility reports social sharing for this module
        // id in the current event.
        shareEnabled = ModuleUtil.hasSocialShareForModule("94", Event.getInstance().getId());

        // The first build uses cached rows, so the list shows content before any network reply.
        setupList();
    }

    /**
     * Clears both load flags so the combined refresh waits for this round's two replies. A
     * successful like also calls this to refetch counts.
     */
    public void onResume() {
        activityLoaded = false;
        socialLoaded = false;

        ActivityFeedRequest.getPosts(act, getActivityPostsListener, eventid, sessionid, parentpostid);

        // This condition must match the one in getActivityPostsListener; otherwise the posts reply
        // would wait for a social reply that was never requested.
        if (sessionid == null && parentpostid == null && socialfeedsActive) {
            ActivityFeedRequest.getSocialMedia(act, getSocialPostsListener, eventid);
        }
    }

    /**
     * In combined mode a posts reply only marks its half done; in session, reply or non-social
     * views it rebuilds the list at once. onFail does nothing, so the list keeps its cached rows,
     * and in combined mode a failure on either side means no rebuild this round.
     */
    private ActivityFeedRequest.ActivityFeedListener getActivityPostsListener = new ActivityFeedRequest.ActivityFeedListener() {
        @Override
        public void onSucces() {
            if (sessionid == null && parentpostid == null && socialfeedsActive) {
                activityLoaded = true;
                trySetupList();
            } else {
                setupList();
            }
        }

        @Override
        public void onFail() {

        }
    };

    /**
     * Together these gate the combined rebuild; onResume resets both to false.
     */
    private boolean activityLoaded, socialLoaded;

    /**
     * A social reply marks its half done and rebuilds only if the posts reply has already arrived.
     */
    private ActivityFeedRequest.ActivityFeedListener getSocialPostsListener = new ActivityFeedRequest.ActivityFeedListener() {
        @Override
        public void onSucces() {
            socialLoaded = true;
            trySetupList();
        }

        @Override
        public void onFail() {

        }
    };

    /**
     * Whichever of the two replies comes second triggers the rebuild.
     */
    private void trySetupList() {
        if (activityLoaded && socialLoaded)
            setupList();
    }

    private ActivityAdapter adapter;

    /**
     * Builds the row list from the database. A plain Object goes first when comments are active
     * and the adapter renders it as the compose row. parentpostid wins over sessionid. The event
     * feed includes every source only when social feeds are on, and otherwise keeps just source
     * 'activityfeed'. Rows are newest first.
     */
    private void setupList() {
        ArrayList<Object> posts = new ArrayList<>();

        if (commentsActive) {
            posts.add(new Object());
        }

        if (parentpostid != null) {
            posts.addAll(DB.getListFromDb("posts", "parentpostid", parentpostid, "DATETIME(timestampcreated) DESC"));
        } else if (sessionid != null) {
            // Single quotes are doubled to keep the id inside the SQL literal, so a'b becomes
            // 'a''b'. A parentpostid stored as the text 'null' or as SQL NULL both count as
            // top-level.
            posts.addAll(DB.getQueryFromDb(String.format("SELECT * FROM posts WHERE sessionid == '%1$s' AND (parentpostid == 'null' OR parentpostid IS NULL) ORDER BY DATETIME(timestampcreated) DESC", sessionid.replace("'", "''"))));
        } else if (socialfeedsActive) {
            // String.valueOf turns a null eventid into the text "null" rather than throwing.
            posts.addAll(DB.getQueryFromDb(String.format("SELECT * FROM posts WHERE eventid == '%1$s' AND (sessionid == 'null' OR sessionid IS NULL) AND (parentpostid == 'null' OR parentpostid IS NULL) ORDER BY DATETIME(timestampcreated) DESC", String.valueOf(eventid).replace("'", "''"))));
        } else {
            posts.addAll(DB.getQueryFromDb(String.format("SELECT * FROM posts WHERE eventid == '%1$s' AND (sessionid == 'null' OR sessionid IS NULL) AND (parentpostid == 'null' OR parentpostid IS NULL) AND source== 'activityfeed' ORDER BY DATETIME(timestampcreated) DESC", String.valueOf(eventid).replace("'", "''"))));
        }

        // The header is attached only on first build, so later refreshes do not add it again.
        if (adapter == null) {
            if (headerview != null) {
                addHeaderView(headerview);
            }

            adapter = new ActivityAdapter(getContext(), posts, shareEnabled);
            setAdapter(adapter);
        } else {
            // Later builds swap in the new list and redraw; the adapter counts from its own items
            // list, not from the list passed to the ArrayAdapter superclass.
            adapter.setListItems(posts);
            adapter.notifyDataSetChanged();
        }

        if (listener != null)
            listener.dataLoaded();
    }

    /**
     * Renders two kinds of row: TCObject posts as feed cells and the placeholder Object as the
     * compose cell. The tinted icons are built once per adapter and reused for every row.
     */
    private class ActivityAdapter extends ArrayAdapter<Object> {

        /**
         * Rows the adapter actually shows; the constructor copies the given list into it and
         * setListItems replaces it.
         */
        private ArrayList<Object> items = new ArrayList<Object>();
        private LayoutInflater li;
        private FastImageLoader fil;
        private int imageheight, imagewidth;
        private SimpleDateFormat format;
        private Drawable likesDrawable, likedDrawable, commentsDrawable, shareDrawable;
        private Drawable greyLikesDrawable, greyLikedDrawable, greyCommentsDrawable;
        private Drawable notificationDrawable, twitterDrawable, facebookDrawable, instagramDrawable;
        private boolean shareEnabled;

        public ActivityAdapter(final Context context, final List<Object> objects, boolean shareEnabled) {
            super(context, 0, objects);
            items.addAll(objects);
            li = LayoutInflater.from(context);
            fil = new FastImageLoader(context);
            format = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Action icons for activity-feed posts use the theme's overlay colour; the grey
            // variants below serve posts from social sources.
            likesDrawable = UI.getColorOverlay(context, R.drawable.likes, LO.getLo("actionImageOverlayColor"));
            likedDrawable = UI.getColorOverlay(context, R.drawable.liked, LO.getLo("actionImageOverlayColor"));
            commentsDrawable = UI.getColorOverlay(context, R.drawable.comments, LO.getLo("actionImageOverlayColor"));
            shareDrawable = UI.getColorOverlay(context, R.drawable.icon_share_big, LO.getLo("actionImageOverlayColor"));
            greyLikesDrawable = UI.getColorOverlay(context, R.drawable.likes_grey, Color.parseColor("#E6E6E6"));
            greyLikedDrawable = UI.getColorOverlay(context, R.drawable.liked_grey, Color.parseColor("#E6E6E6"));
            greyCommentsDrawable = UI.getColorOverlay(context, R.drawable.comments_grey, Color.parseColor("#E6E6E6"));
            // Source badges use the overlay colour only when it is exactly white and fall back to
            // the navbar colour otherwise; the same test repeats for each badge.
            if (LO.getLo("actionImageOverlayColor") == Color.WHITE) {
                notificationDrawable = UI.getColorOverlay(context, R.drawable.icon_activity_message, LO.getLo("actionImageOverlayColor"));
            } else {
                notificationDrawable = UI.getColorOverlay(context, R.drawable.icon_activity_message, LO.getLo("navbarColor"));
            }

            if (LO.getLo("actionImageOverlayColor") == Color.WHITE) {
                twitterDrawable = UI.getColorOverlay(context, R.drawable.icon_activity_twitter, LO.getLo("actionImageOverlayColor"));
            } else {
                twitterDrawable = UI.getColorOverlay(context, R.drawable.icon_activity_twitter, LO.getLo("navbarColor"));
            }

            if (LO.getLo("actionImageOverlayColor") == Color.WHITE) {
                facebookDrawable = UI.getColorOverlay(context, R.drawable.icon_activity_facebook, LO.getLo("actionImageOverlayColor"));
            } else {
                facebookDrawable = UI.getColorOverlay(context, R.drawable.icon_activity_facebook, LO.getLo("navbarColor"));
            }

            if (LO.getLo("actionImageOverlayColor") == Color.WHITE) {
                instagramDrawable = UI.getColorOverlay(context, R.drawable.icon_activity_instagram, LO.getLo("actionImageOverlayColor"));
            } else {
                instagramDrawable = UI.getColorOverlay(context, R.drawable.icon_activity_instagram, LO.getLo("navbarColor"));
            }

            // Picture posts load at 160dp height; a width of 0 is passed through to the image
            // loader as is.
            imageheight = Converter.convertDpToPixel(160, act);
            imagewidth = 0;

            this.shareEnabled = shareEnabled;
        }

        /**
         * Replaces the list reference without copying, so the caller must call
         * notifyDataSetChanged afterwards, as setupList does.
         */
        public void setListItems(ArrayList<Object> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Every call inflates a fresh cell and ignores the recycled view v, because post cells
            // and the compose cell use different layouts.
            Object item = getItem(position);

            if (item instanceof TCObject) {
                TCObject post = (TCObject) item;
                v = li.inflate(R.layout.cell_feed, parent, false);

                ImageView imagetype = (ImageView) v.findViewById(R.id.imagetype);
                ImageView image = (ImageView) v.findViewById(R.id.image);
                TextView initial = (TextView) v.findViewById(R.id.initial);
                ImageView icon = (ImageView) v.findViewById(R.id.icon);
                TextView name = (TextView) v.findViewById(R.id.name);
                TextView time = (TextView) v.findViewById(R.id.time);
                TextView text = (TextView) v.findViewById(R.id.text);
                TextView likesTxt = (TextView) v.findViewById(R.id.likesTxt);
                ImageView likes = (ImageView) v.findViewById(R.id.likes);
                TextView commentsTxt = (TextView) v.findViewById(R.id.commentsTxt);
                ImageView comments = (ImageView) v.findViewById(R.id.comments);
                View shareView = v.findViewById(R.id.ll_share);
                ImageView share = (ImageView) v.findViewById(R.id.share);

                // Hiding here is not undone later in this method, so disabled likes stay hidden.
                if (!likesActive) {
                    likesTxt.setVisibility(View.GONE);
                    likes.setVisibility(View.GONE);
                }

                // The source picks the badge icon; an unrecognised source clears it so no badge
                // shows.
                if (post.get("source").equals("activityfeed")) {
                    imagetype.setImageDrawable(notificationDrawable);
                } else if (post.get("source").equals("twitter")) {
                    imagetype.setImageDrawable(twitterDrawable);
                } else if (post.get("source").equals("facebook")) {
                    imagetype.setImageDrawable(facebookDrawable);
                } else if (post.get("source").equals("instagram")) {
                    imagetype.setImageDrawable(instagramDrawable);
                } else {
                    imagetype.setImageDrawable(null);
                }

                // In a reply view the left column is hidden.
                if (parentpostid != null) {
                    v.findViewById(R.id.leftview).setVisibility(View.GONE);
                }

                if (post.get("type").equals("picture")) {
                    fil.DisplayImage(post.get("url"), image, imageheight, imagewidth);
                    image.setVisibility(View.VISIBLE);
                } else {
                    image.setVisibility(View.GONE);
                }

                // Without a profile image the avatar falls back to an initial, taken from
                // firstname plus name, else username, else the localized Anonymous label. For
                // example, firstname "ann" and name "lee" give "ANN LEE" to getInitial.
                String imageurl = post.get("imageurl", "null");
                if (imageurl.equals("null")) {
                    icon.setVisibility(View.GONE);
                    if (!post.get("firstname", "null").equals("null")) {
                        initial.setText(Converter.getInitial((post.get("firstname") + " " + post.get("name")).toUpperCase(Locale.getDefault())));
                    } else if (!post.get("username", "null").equals("null")) {
                        initial.setText(Converter.getInitial((post.get("username")).toUpperCase(Locale.getDefault())));
                    } else {
                        initial.setText(Converter.getInitial(Localization.getStringByName(act, "activityfeed_label_anonymous", R.string.Anonymous).toUpperCase(Locale.getDefault())));
                    }
                } else {
                    initial.setVisibility(View.GONE);
                    // Facebook avatar URLs are switched from http to https before loading.
                    if (post.get("source").equals("facebook")) {
                        imageurl = imageurl.replace("http://", "https://");
                    }
                    fil.DisplayImage(imageurl, icon, icon.getLayoutParams().height, icon.getLayoutParams().width);
                }

                // If the timestamp cannot be parsed the exception is logged and the time label
                // stays empty.
                String timestamp = "";
                Date date;
                try {
                    date = sdf.parse(post.get("timestampcreated"));
                    TimeZone.getDefault();

                    timestamp = Dateparser.getTimeAgo_DEPRECATED(date.getTime(), act);
                } catch (final Exception e) {
                    e.printStackTrace();
                }

                if (!post.get("firstname", "null").equals("null")) {
                    name.setText(post.get("firstname") + " " + post.get("name"));
                } else if (!post.get("username", "null").equals("null")) {
                    name.setText(post.get("username"));
                } else {
                    name.setText(Localization.getStringByName(act, "activityfeed_label_anonymous", R.string.Anonymous));
                }
                time.setText(timestamp);
                text.setText(post.get("text"));

                // Only activity-feed posts get themed like and comment icons; social posts show
                // grey ones, and the liked variant follows liked == "1" in both cases.
                if (post.get("source").equals("activityfeed")) {
                    likesTxt.setTextColor(LO.getLo("seperatorBackgroundColor"));
                    likes.setImageDrawable(post.get("liked", "0").equals("1") ? likedDrawable : likesDrawable);
                    commentsTxt.setTextColor(LO.getLo("seperatorBackgroundColor"));
                    comments.setImageDrawable(commentsDrawable);
                } else {
                    likesTxt.setTextColor(Color.parseColor("#E6E6E6"));
                    likes.setImageDrawable(post.get("liked", "0").equals("1") ? greyLikedDrawable : greyLikesDrawable);
                    commentsTxt.setTextColor(Color.parseColor("#E6E6E6"));
                    comments.setImageDrawable(greyCommentsDrawable);
                }

                // Counts are shown as stored. A comment count of the text "null" hides the comment
                // counter and icon, and a missing count shows 0.
                commentsTxt.setText(post.get("numberofcomments", "0"));
                likesTxt.setText(post.get("numberoflikes", "0"));

                if (post.get("numberofcomments", "0").equals("null")) {
                    commentsTxt.setVisibility(View.GONE);
                    comments.setVisibility(View.GONE);
                } else {
                    commentsTxt.setVisibility(View.VISIBLE);
                    comments.setVisibility(View.VISIBLE);
                }

                // The comments setting overrides the count-based visibility above.
                if (!commentsActive) {
                    commentsTxt.setVisibility(View.GONE);
                    comments.setVisibility(View.GONE);
                }

                // Only activity-feed posts get a like handler; other sources get null so taps on
                // the like icon do nothing.
                likesTxt.setOnClickListener((post.get("source").equals("activityfeed")) ? new IconClickListener(post) : null);
                likes.setOnClickListener((post.get("source").equals("activityfeed")) ? new IconClickListener(post) : null);

                if (shareEnabled) {
                    shareView.setVisibility(View.VISIBLE);
                    share.setImageDrawable(shareDrawable);
                    share.setOnClickListener(new IconClickListener(post));
                } else  {
                    shareView.setVisibility(View.GONE);
                }

                // Any post for which has("parentpostid") is true hides the whole actions bar,
                // overriding the visibility set above.
                if (post.has("parentpostid")) {
                    v.findViewById(R.id.actions).setVisibility(View.GONE);
                }
            } else if (item instanceof Object) {
                v = li.inflate(R.layout.cell_feed_mind, parent, false);

                if (parentpostid != null) {
                    ((TextView) v.findViewById(R.id.text)).setLines(4);
                }
                ((TextView) v.findViewById(R.id.text)).setText(Localization.getStringByName(act, "activityfeed_action_comment", R.string.Comment));

                ImageView icon = (ImageView) v.findViewById(R.id.icon);
                if (UserModule.isLoggedIn(getContext())) {
                    TCObject attendee = DB.getFirstObject("attendees", "id", UserModule.getAttendeeId(getContext()));

                    if (attendee.has("imageurl")) {
                        icon.setVisibility(View.VISIBLE);
                        fil.DisplayImage(attendee.get("imageurl"), icon, icon.getLayoutParams().height, icon.getLayoutParams().width);
                    }
                }
            }

            // The font is applied to every cell, post and compose rows alike.
            UI.setFont((ViewGroup) v);
            return v;
        }
    }

    /**
     * A header added with addHeaderView(view) has null data, so tapping it matches neither branch
     * and does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Object obj = parent.getItemAtPosition(position);

        if (obj instanceof TCObject) {
            TCObject tco = (TCObject) obj;

            // Activity-feed posts open the detail screen with their postid passed as the new
            // parentpostid, which shows that post's replies.
            if (tco.get("source").equals("activityfeed")) {
                Intent intent = new Intent();
                intent.putExtra("eventid", tco.get("eventid"));
                intent.putExtra("parentpostid", tco.get("postid"));
                intent.putExtra("shareEnabled", shareEnabled);
                Navigation.open(act, intent, Navigation.ACTIVITY_DETAIL, Localization.getStringByName(act, "activityfeed_title_detail", R.string.detail));
            } else if (tco.get("source").equals("twitter")) {
                if (this.isPackageInstalled("com.twitter.android", act)) {
                    SharedPreferenceHelper.FingerprintLogin.setSkipNextLogout(act, true);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setPackage("com.twitter.android");
                    i.setData(Uri.parse(String.format("https://twitter.com/%1$s/status/%2$s", tco.get("username"), tco.get("postid"))));
                    act.startActivity(i);
                } else {
                    SharedPreferenceHelper.FingerprintLogin.setSkipNextLogout(act, true);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(String.format("https://twitter.com/%1$s/status/%2$s", tco.get("username"), tco.get("postid"))));
                    act.startActivity(i);
                }
            } else if (tco.get("source").equals("facebook")) {
                String url = "https://www.facebook.com/%1$s/posts/%2$s";
                // Facebook ids are split on underscores, so "111_222" opens .../111/posts/222; an
                // id with no underscore opens nothing.
                String[] ids = tco.get("postid").split("_");
                if (ids.length > 1) {
                    SharedPreferenceHelper.FingerprintLogin.setSkipNextLogout(act, true);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(String.format(url, ids[0], ids[1])));
                    act.startActivity(i);
                }
            } else if (tco.get("source").equals("instagram")) {
                // Instagram posts open their stored url directly.
                SharedPreferenceHelper.FingerprintLogin.setSkipNextLogout(act, true);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(tco.get("url")));
                act.startActivity(i);
            }
        } else if (obj instanceof Object) {
            // The compose row needs a logged-in user and passes the current event, session and
            // parent ids, so the new post lands in the same feed.
            if (UserModule.isLoggedIn(act)) {
                Intent intent = new Intent();
                intent.putExtra("eventid", eventid);
                intent.putExtra("sessionid", sessionid);
                intent.putExtra("parentpostid", parentpostid);
                intent.putExtra("adjustResize", true);
                Navigation.open(act, intent, Navigation.ACTIVITY_ADD_POST, "");
            } else {
                doLogin();
            }
        }
    }

    /**
     * Bound to one post; dispatches by the tapped view's id and sends logged-out users to login
     * first.
     */
    private class IconClickListener implements View.OnClickListener {
        private TCObject tco;

        public IconClickListener(TCObject tco) {
            this.tco = tco;
        }

        @Override
        public void onClick(View v) {
            if (!UserModule.isLoggedIn(act)) {
                doLogin();
            } else {
                // Ids other than the like and share views fall through and do nothing.
                switch (v.getId()) {
                    case R.id.likes:
                    case R.id.likesTxt:
                        like();
                        break;
                    case R.id.share:
                        share();
                        break;
                }
            }
        }

        /**
         * Toggles the like: isLike is true unless liked equals "1". A modal dialog blocks input
         * until the request ends. Success records the action, closes the dialog and calls onResume
         * to refetch posts with updated counts, and failure closes the dialog and shows a toast.
         */
        private void like() {
            dialog = new ProgressDialog(act);
            dialog.setMessage(Localization.getStringByName(act, "general_alert_message_loading", R.string.loading));
            dialog.setCancelable(false);
            dialog.show();

            final boolean isLike;

            if (!tco.get("liked", "0").equals("1")) {
                isLike = true;
            } else {
                isLike = false;
            }

            ActivityFeedRequest.like(act, new ActivityFeedRequest.ActivityFeedListener() {
                @Override
                public void onSucces() {
                    if (isLike) {
                        MixpanelHandler.INSTANCE.trackAction("addlike", "activityfeedsettings", tco.get("id"));
                    } else {
                        MixpanelHandler.INSTANCE.trackAction("removelike", "activityfeedsettings", tco.get("id"));
                    }

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    onResume();
                }

                @Override
                public void onFail() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(act, Localization.getStringByName(act, "general_alert_message_something_wrong", R.string.somethingwrong), Toast.LENGTH_SHORT).show();
                }
            }, tco.get("eventid"), tco.get("postid"), isLike);
        }

        /**
         * Always shares the post text. For a picture post it copies the loader's cached file into
         * a Melvovio folder on external storage, named by the url's hashCode, so the same url
         * always reuses the same file.
         */
        private void share() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            if (tco.get("type").equals("picture")) {
                String url = tco.get("url");

                File folder = new File(Environment.getExternalStorageDirectory(), "Melvovio");
                folder.mkdirs();
                String filename = String.valueOf(url.hashCode());
                File newimage = new File(folder, filename);

                FastImageLoader fil = new FastImageLoader(act);
                File image = new File(fil.getPath(url));

                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(image);
                    out = new FileOutputStream(newimage);
                    // Copies in 1 KB chunks until read returns -1 at end of file.
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while (true) {
                        bytesRead = in.read(buffer);
                        if (bytesRead == -1)
                            break;
                        out.write(buffer, 0, bytesRead);
                    }

                    in.close();
                    out.close();

                    intent.setType("image/*");

                    Uri fileUri;

                    // From Android N on a FileProvider content Uri under the package name plus
                    // ".fileprovider" is used; older versions get a plain file Uri.
                    if (android.os.Build.VERSION_CODES.N <= android.os.Build.VERSION.SDK_INT) {
                        fileUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", newimage);
                    } else {
                        fileUri = Uri.fromFile(newimage);
                    }

                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes each stream again; exceptions from these closes are
                    // only logged.
                    try {
                        if (in != null)
                            in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (out != null)
                            out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            intent.putExtra(Intent.EXTRA_TEXT, tco.get("text"));
            act.startActivity(intent);

            // The share is recorded once the chooser activity has been started.
            MixpanelHandler.INSTANCE.trackAction("share", "activityfeedsettings", tco.get("id"));
        }
    }

    /**
     * A NameNotFoundException from the package manager means the package is not installed.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Starts login with request code 0, passing the homebutton and restart extras.
     */
    private void doLogin() {
        Intent intent = Login.getLoginIntent(act);
        intent.putExtra("homebutton", true);
        intent.putExtra("restart", true);

        act.startActivityForResult(intent, 0);
    }

    /**
     * Callback run at the end of every setupList, including the first build from init.
     */
    public interface FeedListener {
        public void dataLoaded();
    }
}
