/*
 * Lets the user write a post or a comment, sends it off the main thread and returns the outcome to
 * the screen that opened this one. isComment decides the mode from the arguments. That mode picks
 * the button label, which of the first two task parameters is filled and the answer type.
 * AddPostTask holds the fragment weakly and shows the loading dialog before it starts. It calls
 * ActivityFeedController.addPost in the background, then dismisses the dialog on the main thread
 * and hands the returned object to onPostAdded. onPostAdded shows a toast on null, or sets
 * RESULT_OK with the new PostId and closes the screen.
 */
package com.melvovio.app.modules.activityFeed1;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.nbcuus300000594.R;

import java.lang.ref.WeakReference;

/**
 * Screen that writes a new post (Navigation.AAD_POST). KEY_SCREEN_TYPE 2 writes a post to the
 * topic in KEY_EXTRA_DATA and answers type KEY_POST_SUCCESS with the new PostId in
 * KEY_EXTRA_DATA; 1 writes a comment on the PostId in KEY_EXTRA_DATA and answers
 * KEY_COMMENT_SUCCESS. The old feed (Navigation.ACTIVITY_ADD_POST) gives "sessionid" and, for a
 * comment, "parentpostid" instead.
 */
public class AddPostFragment extends BaseFragment implements View.OnClickListener {

    private EditText postText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_add_post, container, false);
        postText = (EditText) view.findViewById(R.id.et_post_text);
        postText.setHint(Localization.getStringByName(getActivity(), "activityfeed_label_on_your_mind"));
        Button send = (Button) view.findViewById(R.id.btn_post);
        send.setText(Localization.getStringByName(getActivity(), isComment() ? "activityfeed_action_comment" : "activityfeed_action_post"));
        send.setOnClickListener(this);
        return view;
    }

    private boolean isComment() {
        // getInt gives 0 when KEY_SCREEN_TYPE is absent, so old-feed arguments fall through to the
        // parentpostid test. Both calls assume the screen was opened with arguments.
        return getArguments().getInt("KEY_SCREEN_TYPE") == 1 || getArguments().getString("parentpostid") != null;
    }

    @Override
    public void onClick(View v) {
        String text = postText.getText().toString().trim();
        // Text that trims to empty, such as "   ", sends nothing and shows no message.
        if (!text.isEmpty()) {
            String extra = getArguments().getString("KEY_EXTRA_DATA");
            // Task parameters are, in order: topic id, parent post id, session id and text. One of
            // the first two is always null. For a comment, parentpostid wins over KEY_EXTRA_DATA.
            // For example, KEY_SCREEN_TYPE 1 with KEY_EXTRA_DATA "42" gives (null, "42", null,
            // text). Each click with text starts its own task.
            new AddPostTask(this).execute(isComment() ? null : extra, isComment() ? getArguments().getString("parentpostid", extra) : null, getArguments().getString("sessionid"), text);
        }
    }

    private void onPostAdded(TCObject post) {
        // Null comes from the task when the fragment was gone or had no context, or from the
        // controller. The screen stays open with the text kept so the user can send again.
        if (post == null) {
            Toast.makeText(getContext(), Localization.getStringByName(getContext(), "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("type", isComment() ? "KEY_COMMENT_SUCCESS" : "KEY_POST_SUCCESS");
        // The caller gets the PostId taken from the returned object; its type extra tells it
        // whether this was a post or a comment.
        data.putExtra("KEY_EXTRA_DATA", post.vars.get("PostId"));
        setResult(Activity.RESULT_OK, data);
        Navigation.finish(this);
    }

    /** Sends topic id, parent post id, session id and text, under the loading dialog. */
    private static class AddPostTask extends AsyncTask<String, Void, TCObject> {

        /**
         * Weak, so a pending request does not keep a closed screen alive. Every callback re-reads
         * it and skips its work when it is null.
         */
        private WeakReference<AddPostFragment> fragmentReference;

        private AddPostTask(AddPostFragment fragment) {
            fragmentReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            if (fragmentReference.get() != null && fragmentReference.get().loading != null) {
                fragmentReference.get().loading.show();
            }
        }

        @Override
        protected TCObject doInBackground(String... params) {
            AddPostFragment fragment = fragmentReference.get();
            // The application context is passed so the controller does not hold the fragment's
            // activity while the request runs.
            return fragment == null || fragment.getContext() == null ? null
                    : new ActivityFeedController().addPost(fragment.getContext().getApplicationContext(), params[0], params[1], params[2], params[3]);
        }

        @Override
        protected void onPostExecute(TCObject post) {
            AddPostFragment fragment = fragmentReference.get();
            // If the fragment is detached by now, the result is dropped and this task leaves the
            // dialog as it is.
            if (fragment != null && fragment.getActivity() != null) {
                if (fragment.loading != null) {
                    fragment.loading.dismiss();
                }
                fragment.onPostAdded(post);
            }
        }
    }
}
