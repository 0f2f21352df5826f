package com.melvovio.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.melvovio.app.modules.launcher.AdFragment;
import com.melvovio.app.utils.Navigation;
import com.melvovio.nbcuus300000594.R;

/**
 * The activity that Navigation opens for a screen. The fragment named by the "clazz" extra is
 * built with the intent extras as its arguments and shown in R.id.contentbox1, with the ad banner
 * in R.id.ads; "title" is the toolbar title. Launchers extend it and put their own fragments in
 * the same boxes. TCApplication is told which of these activities is in front.
 */
public class BaseActivity extends TCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);

		Intent intent = getIntent();

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (intent.hasExtra("title"))
				actionBar.setTitle(intent.getStringExtra("title"));
			actionBar.setDisplayHomeAsUpEnabled(intent.getBooleanExtra(BaseFragment.KEY_SHOW_HOME_AS_UP, true));
		}

		// After a recreation the fragment manager restores the fragments itself.
		if (savedInstanceState == null && intent.hasExtra("clazz")) {
			Fragment fragment = Navigation.getFragment(this, intent);
			if (fragment != null) {
				FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
				trans.replace(R.id.contentbox1, fragment);
				trans.replace(R.id.ads, AdFragment.newInstance());
				trans.commit();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCApplication.activityResumed(this);
	}

	@Override
	protected void onPause() {
		TCApplication.activityPaused();
		super.onPause();
	}

	/**
	 * Screens opened through Navigation are started by this activity, so their results arrive here:
	 * they are handed on to the fragment shown in R.id.contentbox1. Requests a fragment made itself
	 * carry its index in the upper bits and reach it through super alone.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode >> 16) != 0)
			return;
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentbox1);
		if (fragment != null)
			fragment.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Permissions a fragment asks for through this activity are answered here: the answer goes to
	 * the fragment in R.id.contentbox1, as results do.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if ((requestCode >> 16) != 0)
			return;
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentbox1);
		if (fragment != null)
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
