/*
 * Builds the feed screen from table Topics and keeps one child ActivityFeedFragment per topic plus
 * one for the general feed, all in R.id.feed_container and tagged with the topic id. The tabs
 * switch which feed is shown by hiding all the others, so whichever feed is not hidden counts as
 * the selected one. Activity results, permission answers and filter changes are routed from this
 * fragment to its children. processFilter keeps the chosen sources in filter across dialogs.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.nbcuus300000594.R;

import java.util.List;

/**
 * Screen of the activity feed module (Navigation.NEW_ACTIVITY_FEED): the general feed and one
 * feed per topic of table Topics, each an ActivityFeedFragment, under tabs when there are topics.
 * The feed of the selected tab is in front; the others are hidden.
 */
public class ActivityFeedBase extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_activity_feed_base, container, false);
        List<TCObject> topics = DB.getListFromDb(Constants.ActivityFeed.TABLE_TOPICS, "eventid", Event.getInstance().getId());
        // The empty object stands for the general feed: its id reads as "" and its name falls back
        // to activityfeed_general.
        topics.add(0, new TCObject());
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tab_layout_topics);
        // Tabs appear only when the event has at least one topic; with none, the list holds just
        // the general entry.
        tabs.setVisibility(topics.size() > 1 ? View.VISIBLE : View.GONE);
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        for (TCObject topic : topics) {
            // The id is both the tab tag and the child fragment tag, which lets onTabSelected
            // match them with equals.
            String id = topic.get("id", "");
            tabs.addTab(tabs.newTab().setText(topic.get("name", getString(R.string.activityfeed_general))).setTag(id));
            // When the view is recreated, the child fragments are still in the manager, so only
            // missing feeds are added.
            if (getChildFragmentManager().findFragmentByTag(id) == null) {
                // Each feed gets a copy of this screen's arguments, so the filter keys and title
                // reach it, plus its own topic id.
                Bundle arguments = getArguments() == null ? new Bundle() : new Bundle(getArguments());
                arguments.putString("id", id);
                Fragment feed = new ActivityFeedFragment();
                feed.setArguments(arguments);
                trans.add(R.id.feed_container, feed, id);
                // Only the general feed starts visible.
                if (!id.isEmpty()) {
                    trans.hide(feed);
                }
            } else if (!getChildFragmentManager().findFragmentByTag(id).isHidden()) {
                // Re-selects the tab of the feed that was showing before recreation. The listener
                // is added only after this loop, so selecting here moves only the tab strip.
                tabs.getTabAt(tabs.getTabCount() - 1).select();
            }
        }
        trans.commit();
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                // Tabs and feeds are matched by tag: the tab's tag is shown and every other child
                // is hidden.
                for (Fragment feed : getChildFragmentManager().getFragments()) {
                    if (tab.getTag().equals(feed.getTag())) {
                        trans.show(feed);
                    } else {
                        trans.hide(feed);
                    }
                }
                trans.commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return view;
    }

    /** The feed of the selected tab; null before the feeds are added. */
    private Fragment front() {
        // Returns the first child that is not hidden, which is the selected feed as long as
        // onTabSelected leaves only one visible.
        for (Fragment feed : getChildFragmentManager().getFragments()) {
            if (!feed.isHidden()) {
                return feed;
            }
        }
        return null;
    }

    /** Screens the feeds open with Navigation answer the activity, which hands the answer here. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the selected feed only; hidden feeds get nothing.
        if (front() != null) {
            front().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (front() != null) {
            front().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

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
        // Built once, then kept. For example, arguments holding only "speaker" = false give {true,
        // false, true, false, false, false}.
        if (filter == null) {
            String[] keys = {"organizer", "speaker", "attendee", "twitter", "facebook", "instagram"};
            boolean[] defaults = {true, true, true, false, false, false};
            filter = new boolean[keys.length];
            for (int i = 0; i < keys.length; i++) {
                filter[i] = getArguments() == null ? defaults[i] : getArguments().getBoolean(keys[i], defaults[i]);
            }
        }
        // The dialog edits a copy, so Cancel leaves filter as it was.
        // R.array.activityfeed_filter_sources must list the sources in the same order as keys.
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
                        // Every feed reloads, hidden ones included. The flags are passed as
                        // organizer, attendee, speaker, twitter, facebook, instagram, so attendee
                        // comes before speaker, which is not the order of the filter array.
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
