package com.melvovio.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.nbcuus300000594.R;

/**
 * Base of every screen that Navigation builds by class name. Its arguments are the extras of the
 * opening intent: "title" becomes the toolbar title and KEY_SHOW_HOME_AS_UP the home arrow, both
 * applied while the fragment is shown and only for a fragment that is not nested in another.
 */
public class BaseFragment extends Fragment {

	public static String KEY_SHOW_HOME_AS_UP = "KEY_SHOW_HOME_AS_UP";

	/**
	 * The screen's view. Subclasses inflate it once and hand the same view back when the view is
	 * created again, setting retained.
	 */
	protected View v;

	/**
	 * True once onCreateView has handed back a view that was already set up.
	 */
	protected boolean retained = false;

	/**
	 * A loading dialog for this screen, created with the fragment and not shown until asked.
	 */
	public ProgressDialog loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getActivity() != null) {
			loading = new ProgressDialog(getActivity());
			loading.setMessage(Localization.getStringByName(getActivity(), Constants.Strings.LOADING, R.string.loading));
			loading.setCancelable(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Bundle arguments = getArguments();
		if (arguments == null || getParentFragment() != null || !(getActivity() instanceof AppCompatActivity))
			return;

		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar == null)
			return;

		if (arguments.getString("title") != null)
			actionBar.setTitle(arguments.getString("title"));
		if (arguments.containsKey(KEY_SHOW_HOME_AS_UP))
			actionBar.setDisplayHomeAsUpEnabled(arguments.getBoolean(KEY_SHOW_HOME_AS_UP));
	}

	@Override
	public void onDestroy() {
		if (loading != null && loading.isShowing())
			loading.dismiss();
		super.onDestroy();
	}

	/**
	 * Sets the result of the host activity, which its caller receives when it finishes.
	 */
	public void setResult(int resultCode, Intent data) {
		Activity activity = getActivity();
		if (activity != null)
			activity.setResult(resultCode, data);
	}
}
