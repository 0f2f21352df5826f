package com.melvovio.app;

/**
 * The first screen of an event, shown by a launcher activity rather than opened from another
 * screen.
 */
public class EventRootFragment extends BaseFragment {
}
