// Stand-in for RxPermissions (com.tbruyelle.rxpermissions:rxpermissions, not served): asks the user
// for permissions through a headless fragment of the activity, which gets the answer.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.subjects.AsyncSubject;

public class RxPermissions {

	private static final int REQUEST_CODE = 42;

	private final Activity activity;

	public RxPermissions(Activity activity) {
		this.activity = activity;
	}

	/** Emits once whether all the permissions are granted, asking for those that are not yet. */
	public Observable<Boolean> request(final String... permissions) {
		return Observable.defer(() -> {
			if (granted(permissions)) {
				return Observable.just(true);
			}
			RequestFragment fragment = new RequestFragment();
			((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
			fragment.requestPermissions(permissions, REQUEST_CODE);
			return fragment.answer;
		});
	}

	private boolean granted(String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}

	public static class RequestFragment extends Fragment {

		final AsyncSubject<Boolean> answer = AsyncSubject.create();

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			boolean all = grantResults.length == permissions.length;
			for (int result : grantResults) all &= result == PackageManager.PERMISSION_GRANTED;
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			answer.onNext(all);
			answer.onCompleted();
		}
	}
}
