package com.melvovio.app.modules.activityFeed1;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.melvovio.app.BaseFragment;
import com.melvovio.nbcuus300000594.R;

/**
 * Screen of the activity feed module (Navigation.NEW_ACTIVITY_FEED).
 */
public class ActivityFeedBase extends BaseFragment {

    /**
     * The sources shown: organizer, speaker, attendee, twitter, facebook, instagram. They start as
     * the feed's own defaults (member posts on, social sources off) or as the "organizer",
     * "speaker", ... arguments say.
     */
    private boolean[] filter;

    /**
     * Lets the user choose which sources the feed shows, and reloads the feeds of this screen
     * (its ActivityFeedFragments) with the choice.
     */
    public void processFilter() {
        if (getActivity() == null) {
            return;
        }
        if (filter == null) {
            String[] keys = {"organizer", "speaker", "attendee", "twitter", "facebook", "instagram"};
            boolean[] defaults = {true, true, true, false, false, false};
            filter = new boolean[keys.length];
            for (int i = 0; i < keys.length; i++) {
                filter[i] = getArguments() == null ? defaults[i] : getArguments().getBoolean(keys[i], defaults[i]);
            }
        }
        final boolean[] choice = filter.clone();
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.activityfeed_filter_title)
                .setMultiChoiceItems(R.array.activityfeed_filter_sources, choice, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        choice[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        filter = choice;
                        for (Fragment fragment : getChildFragmentManager().getFragments()) {
                            if (fragment instanceof ActivityFeedFragment) {
                                ((ActivityFeedFragment) fragment).loadUpdatedPost(filter[0], filter[2], filter[1], filter[3], filter[4], filter[5]);
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
