/*
 * Shows a rating summary and/or a list of reviews for one item, identified by a type and an id
 * passed in the fragment arguments. onViewCreated checks the arguments, fills the header and
 * themes the rating widgets, then calls loadData. loadData cancels any earlier RatingReviewTask
 * and starts a new one. The task shows a blocking progress dialog and fetches the rating on a
 * background thread, publishing it to setRatings on the UI thread. It then fetches the reviews,
 * hands them to setReviews and dismisses the dialog. The task reaches the fragment only through a
 * weak reference, and ReviewAdapter with ReviewItemViewHolder draws each review row using colors
 * computed by the fragment.
 */
package com.melvovio.app.modules.ratingreview;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Dateparser;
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
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.nbcuus300000594.R;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Registers itself as the swipe-to-refresh listener, so pulling down reruns the same load with the
 * type, id and section flags kept in the fields below.
 */
public class RatingReviewDetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument keys read in onViewCreated. KEY_TYPE and KEY_ID must be non-empty, and at least one
     * of KEY_SHOW_RATING or KEY_SHOW_REVIEW must be true, or the fragment finishes without loading
     * anything.
     */
    public static final String KEY_SHOW_RATING = "KEY_SHOW_RATING";
    public static final String KEY_SHOW_REVIEW = "KEY_SHOW_REVIEW";
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_NAME = "KEY_NAME";
    public static final String KEY_IMAGE_URL = "KEY_IMAGE_URL";
    /**
     * KEY_FUNCTION and KEY_COMPANY are joined into the one description line under the name, and
     * either may be absent.
     */
    public static final String KEY_FUNCTION = "KEY_FUNCTION";
    public static final String KEY_COMPANY = "KEY_COMPANY";

    /**
     * Copied from the arguments once and reused by onRefresh, so a refresh requests the same
     * sections and item as the first load.
     */
    private boolean showRatingDetails;
    private boolean showReviewDetails;
    /**
     * Theme colors read once in onViewCreated. They tint the rating widgets, are handed to
     * ReviewAdapter, and supply the hex digits for the translucent text colors.
     */
    private int actionImageOverlayColor;
    private int textColor;
    private String type, id;

    /**
     * The load in flight, or null. loadData and onDestroy cancel it before replacing or dropping
     * it.
     */
    @Nullable
    private RatingReviewTask ratingReviewTask;

    /**
     * Shows the average rating, or "-" when there is none.
     */
    private TextView ratingTextView;

    /**
     * One bar and one count label per star level. All five bars share one max, the sum of all
     * counts, so each bar shows that level's share of the ratings.
     */
    private ProgressBar ratingFiveProgressBar;
    private TextView ratingFiveTextView;
    private ProgressBar ratingFourProgressBar;
    private TextView ratingFourTextView;
    private ProgressBar ratingThreeProgressBar;
    private TextView ratingThreeTextView;
    private ProgressBar ratingTwoProgressBar;
    private TextView ratingTwoTextView;
    private ProgressBar ratingOneProgressBar;
    private TextView ratingOneTextView;
    private TextView userRatingTextView;
    private TextView totalRatingTextView;

    /**
     * Created by the first setReviews call that has rows, then reused by later loads.
     */
    private ReviewAdapter reviewAdapter;

    private SwipeRefreshLayout refreshView;

    /**
     * Created on demand by showDialog and set back to null by dismissDialog, so a later load
     * builds a fresh dialog.
     */
    private ProgressDialog dialog;

    /**
     * Records a page view under the launcher id that ModuleUtil finds for module type "106" and
     * the current event, once each time the fragment is created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String launcherId = ModuleUtil.getLauncherIdByModuleTypeId("106", Event.getInstance().getId());
        MixpanelHandler.INSTANCE.trackPageView("launcher", launcherId, "RatingReviewDetail");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        return inflater.inflate(R.layout.layout_rating_review_detail, container, false);
    }

    /**
     * Any early return here skips loadData, so a fragment with bad arguments never starts a task
     * or shows the dialog.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() == null) {
            finish();
            return;
        } else {
            // Missing keys fall back to empty strings and false, and the check below turns those
            // fallbacks into finish().
            type = getArguments().getString(KEY_TYPE, "");
            id = getArguments().getString(KEY_ID, "");
            showRatingDetails = getArguments().getBoolean(KEY_SHOW_RATING, false);
            showReviewDetails = getArguments().getBoolean(KEY_SHOW_REVIEW, false);

            // For example, type "1" with id "" finishes, and so does type "1" with id "7" when
            // both show flags are false.
            if (StringUtil.isNullOREmpty(type) || StringUtil.isNullOREmpty(id) || (!showRatingDetails && !showReviewDetails)) {
                finish();
                return;
            }
        }

        // user profile
        if ("2".equals(type)) {
            // When type is "2", the profile block is hidden and only a title holding KEY_NAME is
            // shown. The picture, name and description views are left as the layout has them.
            view.findViewById(R.id.view_user_profile).setVisibility(View.GONE);

            TextView title = (TextView) view.findViewById(R.id.tv_rating_title);
            title.setVisibility(View.VISIBLE);
            title.setText(getArguments().getString(KEY_NAME, ""));
        } else {

            view.findViewById(R.id.tv_rating_title).setVisibility(View.GONE);
            view.findViewById(R.id.view_user_profile).setVisibility(View.VISIBLE);

            String profilePicUrl = getArguments().getString(KEY_IMAGE_URL, "");
            String name = getArguments().getString(KEY_NAME, "");

            // Without a picture URL, the initials view takes the picture's place. If the name is
            // empty too, it keeps whatever text the layout gave it.
            if (StringUtil.isNullOREmpty(profilePicUrl)) {
                view.findViewById(R.id.iv_profile_picture).setVisibility(View.GONE);
                view.findViewById(R.id.tv_initial).setVisibility(View.VISIBLE);

                if (!StringUtil.isNullOREmpty(name)) {
                    TextView initialTextView = (TextView) view.findViewById(R.id.tv_initial);
                    initialTextView.setText(Converter.getInitial(name));
                }

            } else {
                view.findViewById(R.id.iv_profile_picture).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tv_initial).setVisibility(View.GONE);

                ImageUtil.showImage(getContext().getApplicationContext(), (ImageView) view.findViewById(R.id.iv_profile_picture), profilePicUrl, R.drawable.icon_exhibitors);
            }

            if (StringUtil.isNullOREmpty(name)) {
                view.findViewById(R.id.tv_name).setVisibility(View.GONE);
            } else {
                TextView nameTextView = (TextView) view.findViewById(R.id.tv_name);
                nameTextView.setVisibility(View.VISIBLE);
                nameTextView.setText(name);
            }

            // The description is built from function and company. For example, "Lead" and "Sales"
            // give "Lead, Sales", only "Sales" gives "Sales", and neither hides the description
            // view.
            StringBuilder desc = new StringBuilder();
            String function = getArguments().getString(KEY_FUNCTION, "");

            if (!StringUtil.isNullOREmpty(function)) {
                desc.append(function);
            }

            String company = getArguments().getString(KEY_COMPANY, "");
            if (!StringUtil.isNullOREmpty(company)) {

                // A separator is added only when a function is already in the buffer, so a company
                // alone gets no leading comma.
                if (!StringUtil.isNullOREmpty(desc.toString())) {
                    desc.append(", ");
                }

                desc.append(company);
            }

            if (StringUtil.isNullOREmpty(desc.toString())) {
                view.findViewById(R.id.tv_description).setVisibility(View.GONE);
            } else {
                TextView descriptionTextView = (TextView) view.findViewById(R.id.tv_description);
                descriptionTextView.setVisibility(View.VISIBLE);
                descriptionTextView.setText(desc);
            }
        }

        actionImageOverlayColor = LO.getLo("actionImageOverlayColor");
        textColor = LO.getLo("textcolor");

        // These views are looked up even when the rating section stays hidden. setRatings only
        // runs when rating details were requested, so they are written only in that case.
        ratingTextView = (TextView) view.findViewById(R.id.tv_rating);

        ratingFiveProgressBar = (ProgressBar) view.findViewById(R.id.pb_rating_5);
        ratingFourProgressBar = (ProgressBar) view.findViewById(R.id.pb_rating_4);
        ratingThreeProgressBar = (ProgressBar) view.findViewById(R.id.pb_rating_3);
        ratingTwoProgressBar = (ProgressBar) view.findViewById(R.id.pb_rating_2);
        ratingOneProgressBar = (ProgressBar) view.findViewById(R.id.pb_rating_1);

        ratingFiveTextView = (TextView) view.findViewById(R.id.tv_total_rating_5);
        ratingFourTextView = (TextView) view.findViewById(R.id.tv_total_rating_4);
        ratingThreeTextView = (TextView) view.findViewById(R.id.tv_total_rating_3);
        ratingTwoTextView = (TextView) view.findViewById(R.id.tv_total_rating_2);
        ratingOneTextView = (TextView) view.findViewById(R.id.tv_total_rating_1);

        totalRatingTextView = (TextView) view.findViewById(R.id.tv_total_rating);
        userRatingTextView = (TextView) view.findViewById(R.id.tv_user_rating);

        if (showRatingDetails) {
            view.findViewById(R.id.view_rating_details).setVisibility(View.VISIBLE);

            View ratingView = view.findViewById(R.id.view_rating);
            // Builds a rounded badge filled with the theme color to sit behind the average rating.
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(actionImageOverlayColor);
            shape.setCornerRadius(10.0f);
            // setBackground was added in API 16 (JELLY_BEAN), so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION_CODES.JELLY_BEAN > Build.VERSION.SDK_INT) {
                //noinspection deprecation
                ratingView.setBackgroundDrawable(shape);
            } else {
                ratingView.setBackground(shape);
            }

            TextView maxRatingTextView = (TextView) view.findViewById(R.id.tv_max_rating);
            maxRatingTextView.setText(Localization.getStringByName(getContext(), "rating_result_label_out_of_five"));

            ((TextView) view.findViewById(R.id.tv_rating_5)).setTextColor(actionImageOverlayColor);
            ((TextView) view.findViewById(R.id.tv_rating_4)).setTextColor(actionImageOverlayColor);
            ((TextView) view.findViewById(R.id.tv_rating_3)).setTextColor(actionImageOverlayColor);
            ((TextView) view.findViewById(R.id.tv_rating_2)).setTextColor(actionImageOverlayColor);
            ((TextView) view.findViewById(R.id.tv_rating_1)).setTextColor(actionImageOverlayColor);

            Drawable starDrawable = UI.getColorOverlay(getContext(), R.drawable.ic_star, actionImageOverlayColor);
            ((ImageView) view.findViewById(R.id.iv_star_5)).setImageDrawable(starDrawable);
            ((ImageView) view.findViewById(R.id.iv_star_4)).setImageDrawable(starDrawable);
            ((ImageView) view.findViewById(R.id.iv_star_3)).setImageDrawable(starDrawable);
            ((ImageView) view.findViewById(R.id.iv_star_2)).setImageDrawable(starDrawable);
            ((ImageView) view.findViewById(R.id.iv_star_1)).setImageDrawable(starDrawable);

            // Integer.toHexString gives the ARGB digits, and dropping the first two removes the
            // alpha byte. For example, 0xFF212121 becomes "ff212121" and then "212121". Later
            // "#B2" is put in front, which is 178 of 255, or about 70% opacity.
            String sourceString = Integer.toHexString(textColor).substring(2);
            int alpahTextColor;

            // The light track color painted behind the filled part of each bar.
            int progressBackgroundColor = Color.parseColor("#F4F6F8");
            LayerDrawable drawable;
            Drawable backgroundProgressDrawable;

            // tint the background and progress layers of each progress bar
            {
                // Each bar gets its own freshly loaded LayerDrawable. Its background layer is
                // filled with the track color and its progress layer with the theme color. SRC_IN
                // keeps each layer's own shape, and a layer the resource lacks is left untinted.
                drawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.progress_bar);
                backgroundProgressDrawable = drawable.findDrawableByLayerId(android.R.id.background);
                if (backgroundProgressDrawable != null) {
                    backgroundProgressDrawable.setColorFilter(progressBackgroundColor, PorterDuff.Mode.SRC_IN);
                }

                final Drawable progressDrawable = drawable.findDrawableByLayerId(android.R.id.progress);
                if (progressDrawable != null) {
                    progressDrawable.setColorFilter(actionImageOverlayColor, PorterDuff.Mode.SRC_IN);
                }

                ratingFiveProgressBar.setProgressDrawable(drawable);
            }

            {
                // The same tinting as the five-star bar, applied to a separate drawable instance.
                drawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.progress_bar);
                backgroundProgressDrawable = drawable.findDrawableByLayerId(android.R.id.background);
                if (backgroundProgressDrawable != null) {
                    backgroundProgressDrawable.setColorFilter(progressBackgroundColor, PorterDuff.Mode.SRC_IN);
                }

                final Drawable progressDrawable = drawable.findDrawableByLayerId(android.R.id.progress);
                if (progressDrawable != null) {
                    progressDrawable.setColorFilter(actionImageOverlayColor, PorterDuff.Mode.SRC_IN);
                }

                ratingFourProgressBar.setProgressDrawable(drawable);
            }

            {
                // The same tinting again, for the three-star bar.
                drawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.progress_bar);
                backgroundProgressDrawable = drawable.findDrawableByLayerId(android.R.id.background);
                if (backgroundProgressDrawable != null) {
                    backgroundProgressDrawable.setColorFilter(progressBackgroundColor, PorterDuff.Mode.SRC_IN);
                }

                final Drawable progressDrawable = drawable.findDrawableByLayerId(android.R.id.progress);
                if (progressDrawable != null) {
                    progressDrawable.setColorFilter(actionImageOverlayColor, PorterDuff.Mode.SRC_IN);
                }

                ratingThreeProgressBar.setProgressDrawable(drawable);
            }

            {
                // The same tinting again, for the two-star bar.
                drawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.progress_bar);
                backgroundProgressDrawable = drawable.findDrawableByLayerId(android.R.id.background);
                if (backgroundProgressDrawable != null) {
                    backgroundProgressDrawable.setColorFilter(progressBackgroundColor, PorterDuff.Mode.SRC_IN);
                }

                final Drawable progressDrawable = drawable.findDrawableByLayerId(android.R.id.progress);
                if (progressDrawable != null) {
                    progressDrawable.setColorFilter(actionImageOverlayColor, PorterDuff.Mode.SRC_IN);
                }

                ratingTwoProgressBar.setProgressDrawable(drawable);
            }

            {
                // The same tinting again, for the one-star bar.
                drawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.progress_bar);
                backgroundProgressDrawable = drawable.findDrawableByLayerId(android.R.id.background);
                if (backgroundProgressDrawable != null) {
                    backgroundProgressDrawable.setColorFilter(progressBackgroundColor, PorterDuff.Mode.SRC_IN);
                }

                final Drawable progressDrawable = drawable.findDrawableByLayerId(android.R.id.progress);
                if (progressDrawable != null) {
                    progressDrawable.setColorFilter(actionImageOverlayColor, PorterDuff.Mode.SRC_IN);
                }

                ratingOneProgressBar.setProgressDrawable(drawable);
            }

            // The per-level counts use the full text color, while the total and own-rating lines
            // below use the translucent one.
            ratingFiveTextView.setTextColor(textColor);
            ratingFourTextView.setTextColor(textColor);
            ratingThreeTextView.setTextColor(textColor);
            ratingTwoTextView.setTextColor(textColor);
            ratingOneTextView.setTextColor(textColor);

            alpahTextColor = Color.parseColor("#B2" + sourceString);
            totalRatingTextView.setTextColor(alpahTextColor);
            // Placeholder texts showing zero ratings and "not rated yet". They stay on screen if
            // no rating record arrives, and setRatings replaces them when one does.
            totalRatingTextView.setText(String.format(Localization.getStringByName(getContext(), "rating_label_ratings_android"), "0"));
            userRatingTextView.setTextColor(alpahTextColor);
            userRatingTextView.setText(Localization.getStringByName(getContext(), "rating_lable_you_not_rated_yet"));
        }

        // The reviews header uses the separator colors. setReviews hides it again if the list
        // comes back empty.
        if (showReviewDetails) {
            TextView reviewTextView = (TextView) view.findViewById(R.id.tv_label_review);
            reviewTextView.setVisibility(View.VISIBLE);
            reviewTextView.setBackgroundColor(LO.getLo("seperatorBackgroundColor"));
            reviewTextView.setText(Localization.getStringByName(getContext(), "rating_title_reviews"));
            reviewTextView.setTextColor(LO.getLo("separatorTextColor"));
        }

        refreshView = (SwipeRefreshLayout) view.findViewById(R.id.view_refresh);
        refreshView.setOnRefreshListener(this);

        UI.setFont((ViewGroup) view);

        // Starts the first load, with the same arguments that onRefresh will reuse later.
        loadData(showRatingDetails, showReviewDetails, type, id);
    }

    private void finish() {
        Navigation.finish(this);
    }

    /**
     * Cancels and drops any running task, then starts a new one with the given section flags, type
     * and id.
     */
    private void loadData(boolean showRating, boolean showReviews, String type, String id) {
        if (ratingReviewTask != null) {
            ratingReviewTask.cancel(true);
            ratingReviewTask = null;
        }

        ratingReviewTask = new RatingReviewTask(this, showRating, showReviews, type, id);
        ratingReviewTask.execute();

    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once, and the new task's progress dialog shows that
        // loading is under way.
        loadData(showRatingDetails, showReviewDetails, type, id);
        refreshView.setRefreshing(false);
    }

    /**
     * Reuses an existing dialog and returns early if it is already showing, so overlapping loads
     * don't show it twice. It is not cancelable, so the screen stays blocked until dismissDialog
     * runs.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
        } else if (dialog.isShowing()) {
            return;
        }

        dialog.setMessage(Localization.getStringByName(getActivity(), "general_alert_message_loading"));
        dialog.setCancelable(false);
        dialog.show();
    }

    private void dismissDialog() {
        // Only a showing dialog is dismissed and released. A dialog that exists but is not showing
        // is kept for reuse.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Fills the summary from one rating record: the average, the user's own rating, the total
     * count and the per-star bars. A null record changes nothing, so the placeholders from
     * onViewCreated remain.
     */
    private void setRatings(TCObject tcObject) {
        if (tcObject != null) {
            String data = tcObject.get("averagerating", "");

            // Empty, "0" and "0.0" all count as no average and are shown as "-".
            if (StringUtil.isNullOREmpty(data) || "0.0".equals(data) || "0".equals(data)) {
                ratingTextView.setText("-");
            } else {
                ratingTextView.setText(data);
            }

            data = tcObject.get("ownrating", "");

            // A non-zero own rating is shown in the localized "you rated" text. Otherwise the "not
            // rated yet" text appears only when the record has no deviceid, and the line is hidden
            // when a deviceid is present.
            if (!StringUtil.isNullOREmpty(data) && !"0.0".equals(data) && !"0".equals(data)) {
                userRatingTextView.setVisibility(View.VISIBLE);
                userRatingTextView.setText(String.format(Localization.getStringByName(getContext(), "rating_label_you_rated_android"), data));
            } else {
                data = tcObject.get("deviceid", "");

                if (StringUtil.isNullOREmpty(data)) {
                    userRatingTextView.setVisibility(View.VISIBLE);
                    userRatingTextView.setText(Localization.getStringByName(getContext(), "rating_label_not_rated_yet"));
                } else {
                    userRatingTextView.setVisibility(View.GONE);
                }
            }

            data = tcObject.get("numberofrates", "");

            // The total-count line is hidden for zero or empty and otherwise formatted with the
            // count string as given.
            if (StringUtil.isNullOREmpty(data) || "0.0".equals(data) || "0".equals(data)) {
                totalRatingTextView.setVisibility(View.GONE);
            } else {
                totalRatingTextView.setVisibility(View.VISIBLE);
                totalRatingTextView.setText(String.format(Localization.getStringByName(getContext(), "rating_label_ratings_android"), data));
            }

            // A missing level defaults to "0", so it parses to zero and its bar stays empty.
            String ratedFiveTotal = tcObject.get("rated_5", "0");
            String ratedFourTotal = tcObject.get("rated_4", "0");
            String ratedThreeTotal = tcObject.get("rated_3", "0");
            String ratedTwoTotal = tcObject.get("rated_2", "0");
            String ratedOneTotal = tcObject.get("rated_1", "0");

            int totalFiveRated = Integer.valueOf(ratedFiveTotal);
            int totalFourRated = Integer.valueOf(ratedFourTotal);
            int totalThreeRated = Integer.valueOf(ratedThreeTotal);
            int totalTwoRated = Integer.valueOf(ratedTwoTotal);
            int totalOneRated = Integer.valueOf(ratedOneTotal);

            // The largest single count decides whose label is measured for the shared label width
            // below.
            int largestValue = Math.max(totalFiveRated,
                    Math.max(totalFourRated, Math.max(totalThreeRated, Math.max(totalTwoRated, totalOneRated))));

            // Worked example: counts 6, 3, 0, 1, 0 give a max of 10, so the five-star bar fills
            // 6/10 and the two-star bar 1/10. If every count is zero, the max is 0 and every bar
            // is empty.
            int possibleMaxValue = totalFiveRated + totalFourRated + totalThreeRated + totalTwoRated + totalOneRated;

            int longestTextViewWidth = 0;

            ratingFiveProgressBar.setMax(possibleMaxValue);
            ratingFourProgressBar.setMax(possibleMaxValue);
            ratingThreeProgressBar.setMax(possibleMaxValue);
            ratingTwoProgressBar.setMax(possibleMaxValue);
            ratingOneProgressBar.setMax(possibleMaxValue);

            if (!StringUtil.isNullOREmpty(ratedFiveTotal)) {
                ratingFiveProgressBar.setProgress(totalFiveRated);

                // A zero count is shown as "-" instead of "0".
                if ("0".equals(ratedFiveTotal)) {
                    ratingFiveTextView.setText("-");
                } else {
                    ratingFiveTextView.setText(ratedFiveTotal);
                }

                if (largestValue == totalFiveRated) {
                    // measure(0, 0) measures with UNSPECIFIED specs, which gives the label's
                    // natural text width. When counts tie for largest, each later level overwrites
                    // the width, so the lowest matching star level wins.
                    ratingFiveTextView.measure(0, 0);
                    longestTextViewWidth = ratingFiveTextView.getMeasuredWidth();
                }
            }

            if (!StringUtil.isNullOREmpty(ratedFourTotal)) {
                ratingFourProgressBar.setProgress(totalFourRated);

                if ("0".equals(ratedFourTotal)) {
                    ratingFourTextView.setText("-");
                } else {
                    ratingFourTextView.setText(ratedFourTotal);
                }

                if (largestValue == totalFourRated) {
                    ratingFourTextView.measure(0, 0);
                    longestTextViewWidth = ratingFourTextView.getMeasuredWidth();
                }
            }

            if (!StringUtil.isNullOREmpty(ratedThreeTotal)) {
                ratingThreeProgressBar.setProgress(totalThreeRated);

                if ("0".equals(ratedThreeTotal)) {
                    ratingThreeTextView.setText("-");
                } else {
                    ratingThreeTextView.setText(ratedThreeTotal);
                }

                if (largestValue == totalThreeRated) {
                    ratingThreeTextView.measure(0, 0);
                    longestTextViewWidth = ratingThreeTextView.getMeasuredWidth();
                }
            }

            if (!StringUtil.isNullOREmpty(ratedTwoTotal)) {
                ratingTwoProgressBar.setProgress(totalTwoRated);

                if ("0".equals(ratedTwoTotal)) {
                    ratingTwoTextView.setText("-");
                } else {
                    ratingTwoTextView.setText(ratedTwoTotal);
                }

                if (largestValue == totalTwoRated) {
                    ratingTwoTextView.measure(0, 0);
                    longestTextViewWidth = ratingTwoTextView.getMeasuredWidth();
                }
            }

            if (!StringUtil.isNullOREmpty(ratedOneTotal)) {
                ratingOneProgressBar.setProgress(totalOneRated);

                if ("0".equals(ratedOneTotal)) {
                    ratingOneTextView.setText("-");
                } else {
                    ratingOneTextView.setText(ratedOneTotal);
                }

                if (largestValue == totalOneRated) {
                    ratingOneTextView.measure(0, 0);
                    longestTextViewWidth = ratingOneTextView.getMeasuredWidth();
                }
            }

            // All five count labels get the width of the label holding the largest count, so the
            // bars beside them get equal room. The width stays as the layout sets it if nothing
            // was measured.
            if (longestTextViewWidth > 0) {
                ratingOneTextView.setWidth(longestTextViewWidth);
                ratingTwoTextView.setWidth(longestTextViewWidth);
                ratingThreeTextView.setWidth(longestTextViewWidth);
                ratingFourTextView.setWidth(longestTextViewWidth);
                ratingFiveTextView.setWidth(longestTextViewWidth);
            }
        }
    }

    /**
     * Runs on the UI thread from the task and does nothing once the fragment's view is gone. A
     * null or empty list clears any adapter and hides both the header and the list.
     */
    private void setReviews(List<TCObject> reviews) {
        if (getView() != null) {

            if (reviews == null || reviews.isEmpty()) {
                if (reviewAdapter != null) {
                    reviewAdapter.clearData();
                    reviewAdapter.notifyDataSetChanged();
                }

                getView().findViewById(R.id.tv_label_review).setVisibility(View.GONE);
                getView().findViewById(R.id.rv_reviews).setVisibility(View.GONE);
                return;
            }

            // The first list with rows hides the no-content view, sets up the RecyclerView and
            // creates the adapter.
            if (reviewAdapter == null) {
                getView().findViewById(R.id.tv_no_content).setVisibility(View.GONE);

                RecyclerView reviewRecyclerView = (RecyclerView) getView().findViewById(R.id.rv_reviews);
                reviewRecyclerView.setVisibility(View.VISIBLE);
                reviewRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

                final int alpahTextColor;

                // Same hex trick as in onViewCreated, but with "#7F", which is 127 of 255 or about
                // 50% opacity. For example, 0xFF212121 gives "#7F212121", used for review times
                // and the empty part of the rating bars.
                String sourceString = Integer.toHexString(textColor).substring(2);
                alpahTextColor = Color.parseColor("#7F" + sourceString);

                sourceString = Integer.toHexString(actionImageOverlayColor).substring(2);
                Color.parseColor("#7F" + sourceString);

                // The rating bars in review rows follow the same show-rating flag as the summary
                // section.
                reviewAdapter = new ReviewAdapter(textColor, actionImageOverlayColor, alpahTextColor, showRatingDetails);
                reviewAdapter.setData(reviews);
                reviewRecyclerView.setAdapter(reviewAdapter);
            } else {
                // Later loads show the header and list again, since an earlier empty result may
                // have hidden them. The old rows are then replaced with the new ones.
                getView().findViewById(R.id.tv_label_review).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.rv_reviews).setVisibility(View.VISIBLE);
                reviewAdapter.clearData();
                reviewAdapter.setData(reviews);
                reviewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Dismisses the dialog and cancels the task. The task's callbacks also re-check the weak
     * reference before touching the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
        if (ratingReviewTask != null) {
            ratingReviewTask.cancel(true);
            ratingReviewTask = null;
        }
    }

    /**
     * Takes no params, publishes the rating record as progress and returns the review list.
     * Because the rating goes through publishProgress, the summary fills in before the reviews
     * have loaded.
     */
    private static class RatingReviewTask extends AsyncTask<Void, TCObject, List<TCObject>> {

        /**
         * Holds the fragment weakly, so each callback re-checks get() and skips its work once the
         * fragment has been collected.
         */
        private WeakReference<RatingReviewDetailFragment> weakReference;
        private boolean loadRating;
        private boolean loadReview;
        private String type, id;

        public RatingReviewTask(RatingReviewDetailFragment fragment, boolean loadRating, boolean loadReview, String type, String id) {
            weakReference = new WeakReference<>(fragment);
            this.loadRating = loadRating;
            this.loadReview = loadReview;
            this.type = type;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (weakReference.get() != null) {
                weakReference.get().showDialog();
            }
        }

        @Override
        protected List<TCObject> doInBackground(Void... params) {
            if (weakReference.get() == null) {
                return null;
            }

            RatingReviewController ratingReviewController = new RatingReviewController();

            if (loadRating) {
                TCObject rating = ratingReviewController.getRating(weakReference.get().getContext().getApplicationContext(), type, id);
                publishProgress(rating);
            }

            if (isCancelled()) {
                return null;
            }

            if (loadReview) {
                return ratingReviewController.getReviews(weakReference.get().getContext().getApplicationContext(), type, id);
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<TCObject> result) {
            super.onPostExecute(result);

            if (weakReference.get() != null) {
                if (loadReview) {
                    weakReference.get().setReviews(result);
                }
                weakReference.get().dismissDialog();
            }
        }

        @Override
        protected void onProgressUpdate(TCObject... values) {
            super.onProgressUpdate(values);

            if (weakReference.get() != null && values != null) {
                weakReference.get().setRatings(values[0]);
            }
        }

        @Override
        protected void onCancelled(List<TCObject> result) {
            super.onCancelled(result);

            if (weakReference.get() != null) {
                if (loadReview) {
                    weakReference.get().setReviews(result);
                }
                weakReference.get().dismissDialog();
            }
        }
    }

    /**
     * Owns its own list of rows. setData appends to that list, so callers clear it first when they
     * want to replace the rows.
     */
    private static final class ReviewAdapter extends RecyclerView.Adapter<ReviewItemViewHolder> {

        private List<TCObject> reviews = new ArrayList<>();

        private int alphaTextColor;
        private int textColor;
        private int ratingColor;

        /**
         * Parses rr_timestampcreated as "yyyy-MM-dd HH:mm:ss" in UTC. This makes the stored text
         * an absolute instant before it is turned into relative time.
         */
        private SimpleDateFormat dateFormat;
        private boolean showRating;

        private ReviewAdapter(int textColor, int ratingColor, int alphaTextColor, boolean showRating) {

            this.alphaTextColor = alphaTextColor;
            this.textColor = textColor;
            this.ratingColor = ratingColor;

            dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.showRating = showRating;
        }

        /**
         * Appends rather than replaces. Calling it twice with two rows each without clearData
         * leaves four rows.
         */
        public void setData(List<TCObject> data) {
            reviews.addAll(data);
        }

        @Override
        public ReviewItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReviewItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_review_item,
                    parent, false), textColor, ratingColor, alphaTextColor);
        }

        @Override
        public void onBindViewHolder(ReviewItemViewHolder holder, int position) {

            TCObject review = reviews.get(position);

            // Initials use the upper-cased first letter of each name part. For example, "anna" and
            // "lee" give "AL", and a missing part just drops its letter.
            String firstName = review.vars.get("registrantfirstname");
            String lastName = review.vars.get("registrantname");

            String picUrl = review.vars.get("registrantimageurl");

            if (StringUtil.isNullOREmpty(picUrl)) {
                holder.profilePic.setVisibility(View.GONE);
                holder.initialText.setVisibility(View.VISIBLE);

                StringBuilder initial = new StringBuilder();

                if (!StringUtil.isNullOREmpty(firstName)) {
                    initial.append(Character.toUpperCase(firstName.charAt(0)));
                }

                if (!StringUtil.isNullOREmpty(lastName)) {
                    initial.append(Character.toUpperCase(lastName.charAt(0)));
                }

                holder.initialText.setText(initial);
            } else {
                holder.profilePic.setVisibility(View.VISIBLE);
                holder.initialText.setVisibility(View.GONE);
                ImageUtil.showImage(holder.itemView.getContext(), holder.profilePic, picUrl, R.drawable.icon_exhibitors);
            }

            // The full name is "first last". Without a first name it is just the last name, and
            // with neither it is empty.
            StringBuilder name = new StringBuilder();

            if (!StringUtil.isNullOREmpty(firstName)) {
                name.append(firstName);
                name.append(" ");
            }

            if (!StringUtil.isNullOREmpty(lastName)) {
                name.append(lastName);
            }

            // Html.fromHtml(String, int) was added in API 24 (N), so older devices use the
            // one-argument form. Either way, HTML markup or entities in names are rendered as
            // text.
            if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
                //noinspection deprecation
                holder.name.setText(Html.fromHtml(name.toString()));
            } else {
                holder.name.setText(Html.fromHtml(name.toString(), Html.FROM_HTML_MODE_LEGACY));
            }

            // Review rows show a rating bar only when the fragment shows rating details.
            if (showRating) {
                holder.ratingBar.setVisibility(View.VISIBLE);

                // A score that is missing or does not parse as a float shows an empty rating bar.
                holder.ratingBar.setRating(0);
                try {
                    String sscore = review.vars.get("score");
                    if (sscore != null) {
                        float score = Float.valueOf(sscore);
                        holder.ratingBar.setRating(score);
                    }
                } catch (NumberFormatException ignored) {
                }
            } else {
                holder.ratingBar.setVisibility(View.GONE);
            }

            // Rows without a creation timestamp, or with one that does not match the format, show
            // an empty time text.
            holder.time.setText("");
            // Dateparser.getTimeAgo receives the parsed instant as epoch milliseconds.
            if (!StringUtil.isNullOREmpty(review.vars.get("rr_timestampcreated"))) {

                try {
                    Date parsedDate = dateFormat.parse(review.vars.get("rr_timestampcreated"));
                    holder.time.setText(Dateparser.getTimeAgo(parsedDate.getTime()));
                } catch (ParseException ignored) {
                }
            }

            // Review text is URL-decoded, so "Great%20talk" or "Great+talk" becomes "Great talk".
            // If decoding throws, the raw value is kept as it was.
            String reviewMsg = review.vars.get("review");

            try {
                reviewMsg = URLDecoder.decode(reviewMsg, "UTF-8");
            } catch (Exception ignored) {
            }

            holder.reviewText.setText(reviewMsg);
        }

        @Override
        public int getItemCount() {
            return reviews.size();
        }

        /**
         * Empties the rows without notifying, so the caller must call notifyDataSetChanged
         * afterwards.
         */
        public void clearData() {
            reviews.clear();
        }
    }

    /**
     * Looks up the row views and applies the theme colors once, when the holder is created, so
     * binding only sets content.
     */
    private static class ReviewItemViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView profilePic;
        private TextView initialText;
        private TextView name;
        private RatingBar ratingBar;
        private TextView time;
        private TextView reviewText;

        public ReviewItemViewHolder(View itemView, int textColor, int ratingColor, int alphaTextColor) {
            super(itemView);
            profilePic = (RoundedImageView) itemView.findViewById(R.id.iv_profile_picture);
            initialText = (TextView) itemView.findViewById(R.id.tv_initial);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rb_rating);
            time = (TextView) itemView.findViewById(R.id.tv_review_time);
            reviewText = (TextView) itemView.findViewById(R.id.tv_review);

            name.setTextColor(textColor);
            reviewText.setTextColor(textColor);
            time.setTextColor(alphaTextColor);

            // change rating color according to theme
            LayerDrawable layerDrawable = (LayerDrawable) ratingBar.getProgressDrawable();
            int totalLayers = layerDrawable.getNumberOfLayers();
            int i = 0;
            // Layer 2 takes the theme color, and layer 1 is made transparent. Every other layer
            // index gets the translucent text color.
            for (; i < totalLayers; ++i) {
                Drawable drawable = layerDrawable.getDrawable(i);

                if (i == 2) {
                    // progress drawable color, same as theme color
                    drawable.setColorFilter(ratingColor, PorterDuff.Mode.SRC_ATOP);
                } else if (i == 1) {
                    // secondary progress. Make transparent as we are not using any secondary progress
                    drawable.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
                } else {
                    // background drawable. Make it same as text color in reduced opacity
                    drawable.setColorFilter(alphaTextColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }
}
