/*
 * Shows a form for rating and/or reviewing an item given by a type and id, with the layout driven
 * by boolean flags in the fragment arguments. onViewCreated reads the arguments and closes the
 * screen if required values are missing. It then reveals the rating bar, review field and
 * anonymous toggle as allowed, and draws either a plain title (type "2") or a profile header. The
 * send menu item checks connectivity and input, then starts RatingReviewTask, which shows a
 * progress dialog, submits on a background thread and hands the result back on the main thread.
 * Success shows an info dialog whose OK button opens a detail screen or updates stored data, then
 * returns RESULT_OK with the type and closes.
 */
package com.melvovio.app.modules.ratingreview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.MixpanelHandler;
import com.melvovio.app.utils.ModuleUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.nbcuus300000594.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Registered as its own click listener for the anonymous toggle and as the rating bar's change
 * listener, so both callbacks below act on this instance's fields.
 */
public class RatingReviewFragment extends BaseFragment implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    /**
     * Menu item id added in onCreateOptionsMenu and matched again in onOptionsItemSelected; the
     * two must stay equal.
     */
    private static final int MENU_SEND = 777;
    /**
     * Argument keys read in onViewCreated; KEY_TYPE is also the extra name for the type in the
     * result intent set before finishing.
     */
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_NAME = "KEY_NAME";
    public static final String KEY_ALLOW_RATING = "KEY_ALLOW_RATING";
    public static final String KEY_ALLOW_REVIEW = "KEY_ALLOW_REVIEW";
    public static final String KEY_SHOW_REVIEW = "KEY_SHOW_REVIEW";
    public static final String KEY_SHOW_RATING = "KEY_SHOW_RATING";
    public static final String KEY_COMPANY = "KEY_COMPANY";
    public static final String KEY_FUNCTION = "KEY_FUNCTION";
    public static final String KEY_IMAGE_URL = "KEY_IMAGE_URL";
    public static final String KEY_ALLOW_ANONYMOUS = "KEY_ALLOW_ANONYMOUS";
    public static final String KEY_MODERATION = "KEY_MODERATION";
    public static final String KEY_SHOW_DETAIL = "KEY_SHOW_DETAIL";

    /**
     * type and id are required to submit; name, imageUrl, function and company are kept so
     * showDetailScreen can forward them.
     */
    private String type, id, name, imageUrl, function, company;
    private boolean allowAnonymous, allowRating, allowReview, showRating, showReview;
    private boolean isModerationEnabled;
    private boolean showDetailEnabled;
    /**
     * Progress dialog reused by showDialog and set to null by dismissDialog, so the next upload
     * builds a fresh one.
     */
    private ProgressDialog dialog;
    private EditText reviewEditText;
    private ImageView postAnonymouslyImageView;
    private TextView ratingValue;
    private RatingBar ratingBar;
    /**
     * At most one submission is tracked; a new send or onDestroy cancels the previous task.
     */
    private RatingReviewTask ratingReviewTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looks up the launcher id for this module in the current event so the page view is
        // attributed to it in analytics.
        String moduleId = ModuleUtil.getLauncherIdByModuleTypeId("106", Event.getInstance().getId());
        MixpanelHandler.INSTANCE.trackPageView("launcher", moduleId, "RatingReview");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_rating_review, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments there is no type or id to rate, so the screen closes before any view
        // is set up.
        if (null == getArguments()) {
            finish();
            return;
        }
        setHasOptionsMenu(true);

        type = getArguments().getString(KEY_TYPE, "");
        id = getArguments().getString(KEY_ID, "");
        allowRating = getArguments().getBoolean(KEY_ALLOW_RATING, false);
        allowReview = getArguments().getBoolean(KEY_ALLOW_REVIEW, false);
        showReview = getArguments().getBoolean(KEY_SHOW_REVIEW, false);
        showRating = getArguments().getBoolean(KEY_SHOW_RATING, false);
        allowAnonymous = getArguments().getBoolean(KEY_ALLOW_ANONYMOUS, false);
        // Closes the screen if type or id is empty, or if neither rating nor review is allowed,
        // since nothing could be submitted.
        if (StringUtil.isNullOREmpty(type) || StringUtil.isNullOREmpty(id) || !(allowRating || allowReview)) {
            finish();
            return;
        }
        isModerationEnabled = getArguments().getBoolean(KEY_MODERATION, false);
        showDetailEnabled = getArguments().getBoolean(KEY_SHOW_DETAIL, false);

        int textColor = LO.getLo("textcolor");

        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        reviewEditText = (EditText) view.findViewById(R.id.et_review);
        postAnonymouslyImageView = (ImageView) view.findViewById(R.id.iv_post_anonymously);

        // Drops the first two hex digits (the alpha byte) to keep only the RGB part, so a new
        // alpha can be put in front; e.g. 0xFF336699 gives "ff336699", then "336699".
        String colorCode = Integer.toHexString(textColor).substring(2);

        if (allowRating) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingValue = (TextView) view.findViewById(R.id.tv_rating);
            // With the example above this parses "#1A336699", a translucent version of the text
            // color used for the label background and the star tints.
            int ratingColor = Color.parseColor("#1A" + colorCode);
            ratingValue.setBackgroundColor(ratingColor);
            ratingValue.setTextColor(textColor);
            ratingValue.setVisibility(View.VISIBLE);
            // Starts the label at "0" to match the empty bar before the user touches it.
            ratingValue.setText(String.format(Localization.getStringByName(getContext(), "rating_label_stars_android"), "0"));
            ratingBar.setOnRatingBarChangeListener(this);
            LayerDrawable layerDrawable = (LayerDrawable) ratingBar.getProgressDrawable();
            int layerCount = layerDrawable.getNumberOfLayers();
            // Tints every layer of the bar's progress drawable: the layer at index 2 gets the
            // action overlay color with SRC_ATOP, all other layers get the translucent rating
            // color with SRC_IN.
            for (int index = 0; index < layerCount; index++) {
                if (2 == index) {
                    layerDrawable.getDrawable(index).setColorFilter(LO.getLo("actionImageOverlayColor"), PorterDuff.Mode.SRC_ATOP);
                } else {
                    layerDrawable.getDrawable(index).setColorFilter(ratingColor, PorterDuff.Mode.SRC_IN);
                }
            }
            // Only on API levels above M, this sets AbsSeekBar's private touch offset field
            // through reflection; if the field is missing or not accessible, the error is printed
            // and the bar keeps its default touch behaviour.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                try {
                    Field field = AbsSeekBar.class.getDeclaredField("mTouchProgressOffset");
                    field.setAccessible(true);
                    field.set(ratingBar, 0.3f);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        if (allowReview) {
            TextView reviewLabelTextView = (TextView) view.findViewById(R.id.tv_label_review);
            reviewLabelTextView.setVisibility(View.VISIBLE);
            reviewLabelTextView.setBackgroundColor(LO.getLo("seperatorBackgroundColor"));
            reviewLabelTextView.setText(Localization.getStringByName(getContext(), "rating_label_review"));
            reviewLabelTextView.setTextColor(LO.getLo("separatorTextColor"));
            reviewEditText.setVisibility(View.VISIBLE);
            reviewEditText.setHint(Localization.getStringByName(getContext(), "rating_placeholder_review"));
        }
        // The separator, label and checkbox image for anonymous posting appear only when allowed;
        // otherwise the image stays hidden and its selected state stays false.
        if (allowAnonymous) {
            // Same alpha-prefix trick as the rating color, here giving e.g. "#B2336699" for the
            // label text.
            int anonymousColor = Color.parseColor("#B2" + colorCode);
            view.findViewById(R.id.view_separator).setVisibility(View.VISIBLE);
            TextView postAnonymouslyTextView = (TextView) view.findViewById(R.id.tv_post_anonymously);
            postAnonymouslyTextView.setVisibility(View.VISIBLE);
            postAnonymouslyTextView.setTextColor(anonymousColor);
            postAnonymouslyTextView.setText(Localization.getStringByName(getContext(), "rating_checkbox_anonymous"));
            postAnonymouslyImageView.setVisibility(View.VISIBLE);
            postAnonymouslyImageView.setOnClickListener(this);
        }
        // Type "2" shows only the name as a title; every other type shows a profile header with
        // picture or initials, name and a description line.
        if ("2".equals(type)) {
            view.findViewById(R.id.view_user_profile).setVisibility(View.GONE);
            TextView title = (TextView) view.findViewById(R.id.tv_rating_title);
            title.setVisibility(View.VISIBLE);
            name = getArguments().getString(KEY_NAME, "");
            title.setText(name);
        } else {
            view.findViewById(R.id.tv_rating_title).setVisibility(View.GONE);
            view.findViewById(R.id.view_user_profile).setVisibility(View.VISIBLE);
            imageUrl = getArguments().getString(KEY_IMAGE_URL, "");
            name = getArguments().getString(KEY_NAME, "");
            // With no image URL the header falls back to an initials view, filled only when a name
            // exists.
            if (StringUtil.isNullOREmpty(imageUrl)) {
                view.findViewById(R.id.iv_profile_picture).setVisibility(View.GONE);
                view.findViewById(R.id.tv_initial).setVisibility(View.VISIBLE);
                if (!StringUtil.isNullOREmpty(name)) {
                    TextView initialTextView = (TextView) view.findViewById(R.id.tv_initial);
                    initialTextView.setText(Converter.getInitial(name));
                }
            } else {
                view.findViewById(R.id.iv_profile_picture).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tv_initial).setVisibility(View.GONE);
                ImageUtil.showImage(getContext().getApplicationContext(), (ImageView) view.findViewById(R.id.iv_profile_picture), imageUrl);
            }
            if (StringUtil.isNullOREmpty(name)) {
                view.findViewById(R.id.tv_name).setVisibility(View.GONE);
            } else {
                ((TextView) view.findViewById(R.id.tv_name)).setText(name);
            }
            // Builds "function, company", adding the comma only when both are present; e.g.
            // function "CEO" with an empty company gives "CEO", and if both are empty the
            // description view is hidden.
            StringBuilder descBuilder = new StringBuilder();
            function = getArguments().getString(KEY_FUNCTION, "");
            if (!StringUtil.isNullOREmpty(function)) {
                descBuilder.append(function);
            }
            company = getArguments().getString(KEY_COMPANY, "");
            if (!StringUtil.isNullOREmpty(company)) {
                if (!StringUtil.isNullOREmpty(descBuilder.toString())) {
                    descBuilder.append(", ");
                }
                descBuilder.append(company);
            }
            if (StringUtil.isNullOREmpty(descBuilder.toString())) {
                view.findViewById(R.id.tv_description).setVisibility(View.GONE);
            } else {
                ((TextView) view.findViewById(R.id.tv_description)).setText(descBuilder);
            }
        }
        // Starts the anonymous toggle unselected, so processRatingReview reads false until the
        // user taps it.
        postAnonymouslyImageView.setSelected(false);
        UI.setFont((ViewGroup) view);
        // Keeps the soft keyboard hidden when the screen opens, even though the review field may
        // be visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void finish() {
        Navigation.finish(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the submit action to the action bar permanently, using the id that
        // onOptionsItemSelected checks.
        menu.add(0, MENU_SEND, 0, Localization.getStringByName(getActivity(), "rating_action_submit")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SEND:
                processActionSend();
                break;
            default:
                break;
        }
        // Returns the superclass result even after the send item is handled, so the click still
        // goes on to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void processActionSend() {
        // Checks run in order: connectivity first, then a rating above zero when rating is
        // allowed, then non-empty text only when review is the sole input. When both are allowed,
        // the review text is optional.
        if (!Check.isConnectedToInternet(getContext())) {
            showInternetErrorDialog();
        } else if (allowRating && 0.0f >= ratingBar.getRating()) {
            Toast.makeText(getContext(), Localization.getStringByName(getContext(), "rating_error_invalid_rating"), Toast.LENGTH_SHORT).show();
        } else if (!allowRating && allowReview && StringUtil.isNullOREmpty(reviewEditText.getText().toString())) {
            Toast.makeText(getContext(), Localization.getStringByName(getContext(), "rating_error_please_enter_review"), Toast.LENGTH_SHORT).show();
        } else {
            // Cancels any submission still running before starting a new one, so only one task at
            // a time can deliver a result.
            if (null != ratingReviewTask) {
                ratingReviewTask.cancel(true);
                ratingReviewTask = null;
            }
            ratingReviewTask = new RatingReviewTask(this);
            ratingReviewTask.execute();
        }
    }

    private void showInternetErrorDialog() {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
        alertBox.setTitle(Localization.getStringByName(getContext(), "general_alert_title_error"));
        alertBox.setCancelable(false);
        alertBox.setMessage(Localization.getStringByName(getContext(), "general_alert_message_please_check_your_connection"));
        // The OK button has no listener; it only closes the alert and the user stays on the form.
        alertBox.setPositiveButton(Localization.getStringByName(getContext(), "general_alert_button_ok"), null);
        alertBox.show();
    }

    /**
     * If the dialog already exists and is showing, the call returns without changes; otherwise it
     * is created if needed and shown without cancel, so the user waits for the task.
     */
    private void showDialog() {
        if (null == dialog) {
            dialog = new ProgressDialog(getActivity());
        } else if (dialog.isShowing()) {
            return;
        }
        dialog.setMessage(Localization.getStringByName(getActivity(), "photosharer_alert_message_uploading"));
        dialog.setCancelable(false);
        dialog.show();
    }

    private void dismissDialog() {
        // Sets the field to null only after dismissing a visible dialog; a dialog that exists but
        // is not showing is kept for reuse.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Toggles the view's selected flag, which is the anonymous value sent later, and swaps the
        // icon: unchecked drawable, or the check drawable tinted with the action overlay color.
        if (R.id.iv_post_anonymously == v.getId()) {
            if (v.isSelected()) {
                v.setSelected(false);
                postAnonymouslyImageView.setImageDrawable(AppCompatResources.getDrawable(v.getContext(), R.drawable.ic_uncheck));
            } else {
                v.setSelected(true);
                postAnonymouslyImageView.setImageDrawable(UI.getColorOverlay(v.getContext(), R.drawable.ic_check, LO.getLo("actionImageOverlayColor")));
            }
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Values below 1 show the invalid-rating toast. The label is only reset for exactly 0, so
        // e.g. 0.5 leaves the previous label in place.
        if (1.0f > rating) {
            Toast.makeText(getContext(), Localization.getStringByName(getContext(), "rating_error_invalid_rating"), Toast.LENGTH_SHORT).show();
            if (null != ratingValue && 0.0 == rating) {
                ratingValue.setText(String.format(Localization.getStringByName(getContext(), "rating_label_stars_android"), Math.round(rating)));
            }
        } else if (null != ratingValue) {
            // Math.round turns the float into a whole number for the label, so a half-star rating
            // such as 3.5 shows as 4.
            ratingValue.setText(String.format(Localization.getStringByName(getContext(), "rating_label_stars_android"), Math.round(rating)));
        }
    }

    /**
     * Called from the task's doInBackground; reads the current bar value, review text and
     * anonymous flag and passes them with the argument flags to the controller, whose TCObject is
     * the result.
     */
    private TCObject processRatingReview() {
        return new RatingReviewController().addRatingReview(getContext().getApplicationContext(), type, id, allowRating, allowReview, allowAnonymous, ratingBar.getRating(), reviewEditText.getText().toString(), postAnonymouslyImageView.isSelected());
    }

    /**
     * A null result, a missing KEY_STATUS, or any failure other than ERROR_ALREADY_RATED only
     * shows a toast and keeps the form open so the user can send again.
     */
    private void processRatingReviewResult(TCObject result) {
        if (null == result) {
            Toast.makeText(getContext(), Localization.getStringByName(getContext(), "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
        } else if (!result.has("KEY_STATUS")) {
            Toast.makeText(getContext(), Localization.getStringByName(getContext(), "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
        } else if ("STATUS_SUCCESS".equals(result.get("KEY_STATUS"))) {
            // With moderation on, the success dialog uses the moderation title and message instead
            // of the thank-you text.
            if (isModerationEnabled) {
                showInfoDialog(Localization.getStringByName(getContext(), "rating_alert_title_moderation"), Localization.getStringByName(getContext(), "rating_alert_message_moderation"));
            } else {
                showInfoDialog(Localization.getStringByName(getContext(), "rating_alert_title_thanks"), Localization.getStringByName(getContext(), "rating_alert_message_thanks"));
            }
        } else if ("STATUS_FAILED".equals(result.get("KEY_STATUS")) && "ERROR_ALREADY_RATED".equals(result.get("KEY_ERROR", ""))) {
            Toast.makeText(getContext(), Localization.getStringByName(getContext(), "rating_alert_message_already_rated"), Toast.LENGTH_SHORT).show();
            if (showDetailEnabled) {
                showDetailScreen();
            }
            Intent intent = new Intent();
            intent.putExtra(KEY_TYPE, type);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(getContext(), Localization.getStringByName(getContext(), "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
        }
    }

    private void showInfoDialog(String title, String msg) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
        alertBox.setTitle(title);
        alertBox.setCancelable(false);
        alertBox.setMessage(msg);
        // The dialog cannot be cancelled, so OK is the only way on: it opens the detail screen
        // when enabled, otherwise it stores the submitted rating and review, and in both cases it
        // returns RESULT_OK and closes.
        alertBox.setPositiveButton(Localization.getStringByName(getContext(), "general_alert_button_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (showDetailEnabled) {
                    showDetailScreen();
                } else {
                    updateData(type, id, ratingBar.getRating(), reviewEditText.getText().toString());
                }
                Intent intent = new Intent();
                intent.putExtra(KEY_TYPE, type);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        alertBox.show();
    }

    private void updateData(String type, String id, float rating, String review) {
        // Passes the current event id together with the item's type and id, so the update is
        // scoped to this event.
        new RatingReviewController().updateData(getContext().getApplicationContext(), type, id, Event.getInstance().getId(), rating, review);
    }

    private void showDetailScreen() {
        // Forwards everything read from the arguments so the result screen can show the same
        // header and the enabled sections.
        new RatingReviewController().showRatingReviewResultScreen(getActivity(), type, id, name, showRating, showReview, imageUrl, company, function, allowRating, allowReview);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog and cancels the task; a cancelled task runs onCancelled
        // instead of onPostExecute, so no result handling reaches a destroyed fragment.
        dismissDialog();
        if (null != ratingReviewTask) {
            ratingReviewTask.cancel(true);
            ratingReviewTask = null;
        }
    }

    /**
     * Static and holding only a weak reference, so a running upload does not keep the fragment
     * alive; every callback checks for null first.
     */
    private static class RatingReviewTask extends AsyncTask<Void, Void, TCObject> {
        private WeakReference<RatingReviewFragment> weakReference;

        public RatingReviewTask(RatingReviewFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (null != weakReference.get()) {
                weakReference.get().showDialog();
            }
        }

        @Override
        protected TCObject doInBackground(Void... params) {
            // If the fragment is gone, null is returned, which onPostExecute ignores because the
            // reference is also null then.
            return null == weakReference.get() ? null : weakReference.get().processRatingReview();
        }

        @Override
        protected void onPostExecute(TCObject result) {
            super.onPostExecute(result);
            // Runs on the main thread: closes the progress dialog first, then handles the result,
            // which may open another dialog or finish the screen.
            if (null != weakReference.get()) {
                weakReference.get().dismissDialog();
                weakReference.get().processRatingReviewResult(result);
            }
        }

        @Override
        protected void onCancelled(TCObject result) {
            // Cancelling only closes the progress dialog; no result is processed and no message is
            // shown.
            super.onCancelled(result);
            if (null != weakReference.get()) {
                weakReference.get().dismissDialog();
            }
        }
    }
}
