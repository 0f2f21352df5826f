/*
 * Shows one stored post with its comments and lets the user like it or reply to it. The post is
 * read once from the local database by PostId and drawn into the shared post layout. Comments are
 * reloaded on every resume by LoadCommentsTask. A like runs likePost on a plain thread with this
 * screen as its callback. A reply opens the add-post screen in comment mode. The post object is
 * the shared state: setComments and onResponse update its vars and then call setCounts, which
 * redraws the counts and replaces the activity result so the caller gets the latest numbers.
 */
package com.melvovio.app.modules.activityFeed1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.List;

/**
 * Screen of one post with its comments (Navigation.DETAIL_POST), the post's PostId in
 * KEY_EXTRA_DATA. Like and comment work as in the feed; the screen answers type KEY_UPDATE_POST
 * with KEY_LIKE_COUNT, KEY_COMMENT_COUNT and KEY_POST_LIKED_BY_USER.
 */
public class PostDetailFragment extends BaseFragment implements View.OnClickListener, ActivityFeedController.IResponseCallBack {

    private TCObject post;
    private View postView;
    private LinearLayout commentList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_post_detail, container, false);
        // The lines below use post without a null check, so the PostId in KEY_EXTRA_DATA must
        // match a post in the local database.
        post = new ActivityFeedController().getPostDetailsFromDB(getArguments().getString("KEY_EXTRA_DATA"));
        postView = view.findViewById(R.id.view_post);
        commentList = (LinearLayout) view.findViewById(R.id.ll_comments);

        ((TextView) postView.findViewById(R.id.tv_name)).setText(name(post));
        ((TextView) postView.findViewById(R.id.tv_post_text)).setText(text(post));
        ((TextView) postView.findViewById(R.id.tv_location)).setText(post.get("Location", ""));
        // The author's picture comes from imageurl, with icon_exhibitors passed as the drawable.
        ImageUtil.showImage(getContext(), (ImageView) postView.findViewById(R.id.iv_profile_picture), post.get("imageurl", ""), R.drawable.icon_exhibitors);
        // The post image is shown only for Type "picture"; any other type hides the image view
        // entirely.
        if ("picture".equals(post.vars.get("Type"))) {
            ImageUtil.showImage(getContext(), (ImageView) postView.findViewById(R.id.iv_post_image), post.vars.get("PostImage"));
        } else {
            postView.findViewById(R.id.iv_post_image).setVisibility(View.GONE);
        }
        // The detail screen reuses the feed's post layout but hides its time and share parts.
        postView.findViewById(R.id.tv_post_time).setVisibility(View.GONE);
        postView.findViewById(R.id.ll_share).setVisibility(View.GONE);

        // As in the feed: social posts can't be liked or commented, and the settings may turn either off.
        TCObject settings = DB.getFirstObject("activityfeedsettings", "eventid", Event.getInstance().getId());
        String source = post.get("SourceType", "");
        boolean social = "facebook".equals(source) || "twitter".equals(source) || "instagram".equals(source);
        // The settings row is used without a null check, so the event needs an
        // activityfeedsettings row. Only the value "1" hides likes or comments; a missing or any
        // other value shows them.
        postView.findViewById(R.id.view_like).setVisibility("1".equals(settings.get("disable_likes")) ? View.GONE : View.VISIBLE);
        postView.findViewById(R.id.view_reply).setVisibility("1".equals(settings.get("disable_comments")) ? View.GONE : View.VISIBLE);
        // For social posts the icons may still be visible, but without a listener a tap does
        // nothing.
        postView.findViewById(R.id.iv_like).setOnClickListener(social ? null : this);
        postView.findViewById(R.id.iv_reply).setOnClickListener(social ? null : this);
        UI.setFont((ViewGroup) view);
        // Called here so a result is set even if the user leaves before comments or a like arrive.
        setCounts();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Again after a comment was written.
        new LoadCommentsTask(this).execute(post.vars.get("PostId"));
    }

    private static String name(TCObject post) {
        // Uses FirstName plus name, and falls back to UserName only when both are empty. For
        // example, "Ann" and "" give "Ann", while "" and "" give the UserName value.
        String name = (post.get("FirstName", "") + " " + post.get("name", "")).trim();
        return name.isEmpty() ? post.get("UserName", "") : name;
    }

    /** The text URL-decoded, as the feed shows it. */
    private static String text(TCObject post) {
        String text = post.vars.get("PostText");
        try {
            // Decoding turns "Hello%20world+x" into "Hello world x". A malformed escape such as a
            // lone "%" throws, and so does a null text, and the catch then returns the raw value.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception ignore) {
            return text;
        }
    }

    /** Shows the post's counts and makes them the screen's answer. */
    private void setCounts() {
        ((TextView) postView.findViewById(R.id.tv_like)).setText(post.get("LikeCount", "0"));
        ((TextView) postView.findViewById(R.id.tv_reply)).setText(post.get("ReplyCount", "0"));
        // Liked shows full opacity; anything but "1", including a missing value, shows 0.2.
        postView.findViewById(R.id.iv_like).setAlpha("1".equals(post.vars.get("Like")) ? 1f : 0.2f);
        Intent data = new Intent();
        data.putExtra("type", "KEY_UPDATE_POST");
        data.putExtra("KEY_LIKE_COUNT", post.vars.get("LikeCount"));
        data.putExtra("KEY_COMMENT_COUNT", post.vars.get("ReplyCount"));
        data.putExtra("KEY_POST_LIKED_BY_USER", post.vars.get("Like"));
        // Each call replaces the earlier result, so the last call wins. The extras carry the raw
        // vars, which may be null where the text views showed the "0" default.
        setResult(Activity.RESULT_OK, data);
    }

    private void setComments(List<TCObject> comments) {
        // Comments are null when the task had no fragment or context, or when the controller
        // returned null. The view is null after the screen's view was destroyed; either way
        // nothing changes.
        if (comments == null || getView() == null) {
            return;
        }
        // The list is cleared first because onResume reloads the comments every time, and rows
        // would otherwise be added twice.
        commentList.removeAllViews();
        for (TCObject comment : comments) {
            View row = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, commentList, false);
            ((TextView) row.findViewById(android.R.id.text1)).setText(name(comment));
            ((TextView) row.findViewById(android.R.id.text2)).setText(text(comment));
            commentList.addView(row);
        }
        // The reply count becomes the number of loaded comments, for example 3 comments gives "3".
        // This count then flows into the result through setCounts.
        post.vars.put("ReplyCount", String.valueOf(comments.size()));
        setCounts();
    }

    @Override
    public void onClick(View v) {
        // Both like and reply need a logged-in user. Otherwise the login screen is started for a
        // result from the hosting activity, and the tapped action is not carried out.
        if (!UserModule.isLoggedIn(getContext())) {
            Intent loginIntent = Login.getLoginIntent(getActivity());
            loginIntent.putExtra("homebutton", true);
            loginIntent.putExtra("restart", true);
            getActivity().startActivityForResult(loginIntent, 0);
        } else if (v.getId() == R.id.iv_like) {
            // The application context is taken on the main thread before the thread starts, since
            // getContext can be null once the fragment detaches.
            final Context context = getContext().getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new ActivityFeedController().likePost(context, post, PostDetailFragment.this);
                }
            }).start();
        } else {
            // Only the like and reply icons get this listener, so this branch is the reply tap.
            // The add-post screen opens as a comment on this PostId, and when it closes, onResume
            // reloads the comments.
            Intent intent = new Intent();
            intent.putExtra("KEY_SCREEN_TYPE", 1);
            intent.putExtra("KEY_EXTRA_DATA", post.vars.get("PostId"));
            Navigation.open(getActivity(), intent, Navigation.AAD_POST, Localization.getStringByName(getActivity(), "activityfeed_action_comment"), Navigation.OpenType.Activity, true);
        }
    }

    /** The answer of likePost, on the main thread. */
    @Override
    public void onResponse(Object request, Object result) {
        // Any result that is not a TCObject is ignored, as are results arriving after the view is
        // gone. Only Like and LikeCount are copied into the post.
        if (result instanceof TCObject && getView() != null) {
            post.vars.put("Like", ((TCObject) result).vars.get("Like"));
            post.vars.put("LikeCount", ((TCObject) result).vars.get("LikeCount"));
            setCounts();
        }
    }

    private static class LoadCommentsTask extends AsyncTask<String, Void, List<TCObject>> {

        /**
         * Weak, so the comment load does not keep a closed screen alive.
         */
        private WeakReference<PostDetailFragment> fragmentReference;

        private LoadCommentsTask(PostDetailFragment fragment) {
            fragmentReference = new WeakReference<>(fragment);
        }

        @Override
        protected List<TCObject> doInBackground(String... params) {
            PostDetailFragment fragment = fragmentReference.get();
            // Returns null when the fragment is gone or detached; setComments treats null as
            // nothing to show.
            return fragment == null || fragment.getContext() == null ? null
                    : new ActivityFeedController().getComments(fragment.getContext().getApplicationContext(), params[0]);
        }

        @Override
        protected void onPostExecute(List<TCObject> comments) {
            // Only a live fragment is updated; setComments itself also checks that the view still
            // exists.
            if (fragmentReference.get() != null) {
                fragmentReference.get().setComments(comments);
            }
        }
    }
}
