package com.melvovio.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.nbcuus300000594.R;

/**
 * Base of the list screens that Navigation builds by class name: BaseFragment's members on a
 * ListFragment, whose layout holds a ListView with the id android.R.id.list (R.layout.listview
 * unless a subclass makes its own). The "title" argument becomes the toolbar title when the
 * fragment is created.
 */
public class BaseListFragment extends ListFragment {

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

		Activity activity = getActivity();
		if (activity == null)
			return;

		loading = new ProgressDialog(activity);
		loading.setMessage(Localization.getStringByName(activity, Constants.Strings.LOADING, R.string.loading));
		loading.setCancelable(false);

		ActionBar actionBar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
		if (actionBar != null && getArguments() != null && getArguments().getString("title") != null)
			actionBar.setTitle(getArguments().getString("title"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listview, container, false);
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
