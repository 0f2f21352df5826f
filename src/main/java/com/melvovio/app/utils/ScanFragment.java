/*
 * Shows a ZXing camera scanner and returns the decoded text as the "SCAN_RESULT" extra with
 * RESULT_OK. The camera is set up only once CAMERA permission is granted, either right away or
 * after the permission request returns. A button opens BaseActivity on Navigation.SOCKET_MOBILE,
 * and its SCAN_RESULT is passed back the same way. onResume and onPause start and stop the camera
 * once the scanner view exists.
 */
package com.melvovio.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.melvovio.app.BaseActivity;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.views.zxing.ZXingScannerView;
import com.melvovio.nbcuus300000594.R;

public class ScanFragment extends BaseFragment implements ZXingScannerView.ResultHandler
{
	/**
	 * Request code that identifies the SOCKET_MOBILE screen's result in onActivityResult.
	 */
	private final int SOCKET_MOBILE = 145;
	protected ZXingScannerView scanner;
	/**
	 * Request code that identifies the camera permission request in onRequestPermissionsResult.
	 */
	private final int REQUEST_PERMISSIONS = 185;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When Check.inflateView(v) is false, the existing view is reused; it must first be
		// detached, because a view can have only one parent.
		if (Check.inflateView(v)) {
			v = inflater.inflate(R.layout.fragment_scan, container, false);
		} else {
			retained = true;
			((ViewGroup) v.getParent()).removeView(v);
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The scanner device's screen, whose code comes back under SOCKET_MOBILE (onActivityResult);
		// started from this fragment, so that the result reaches it in any host activity.
		UI.tidyUpImageButton(this, R.id.scan_socket_mobile, R.drawable.socket_mobile, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(getActivity(), BaseActivity.class).putExtra("clazz", Navigation.SOCKET_MOBILE), SOCKET_MOBILE);
			}
		});

		// Without permission the scanner is not set up here; the permission callback sets it up
		// once the permission is granted.
		if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this.getActivity(),
					new String[]{Manifest.permission.CAMERA},
					REQUEST_PERMISSIONS);
		} else {
			initZXingView();
		}
	}

	private void initZXingView() {
        // getView() is available because onCreateView has returned a view; if the layout has no
        // scanner, the field stays null and the lifecycle methods skip it.
        this.scanner = (ZXingScannerView) getView().findViewById(R.id.scanner);
        if(scanner != null) {
            this.scanner.setupLayout();
            this.scanner.invalidate();
            this.scanner.setAutoFocus(true);
            this.scanner.startCamera();
            // Decoded codes are delivered to handleResult only after this handler is set.
            this.scanner.setResultHandler(this);
        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_PERMISSIONS:
			{
				// Checks the current permission state rather than reading grantResults.
				if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					Activity activity = getActivity();
					if (activity != null) {
						initZXingView();
					}
				} else {
					// Permission has been denied, just go back.
					Navigation.finish(this);
				}

				break;
			}
		}
	}

	// region lifecycle

	@Override
	public void onResume() {
		super.onResume();

		// Restart the camera preview.
		if (scanner != null) {
			scanner.startCamera();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The scanner is null until permission is granted, so this is skipped before that.
		if (scanner != null) {
			scanner.stopCamera();
		}
	}

	// endregion

	@Override
	public void handleResult(Result rawResult) {
		String barcode = rawResult.getText();

		// Prepare intent with scan result
		Intent data = new Intent();
		data.putExtra("SCAN_RESULT", barcode);
		// The same extra key and result code as the Socket Mobile and manual-input paths, so
		// callers read a single key.
		setResult(Activity.RESULT_OK, data);
		Navigation.finish(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Get result from child Activity.
		// retrieve scan result from SOCKET MOBILE
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case SOCKET_MOBILE:
					String barcode = "";

					// The value is null if the child result lacks the extra, and null is passed
					// back as is.
					barcode = intent.getStringExtra("SCAN_RESULT");

					Intent data = new Intent();
					data.putExtra("SCAN_RESULT", barcode);
					setResult(Activity.RESULT_OK, data);

					// This path leaves through onBackPressed instead of Navigation.finish.
					getActivity().onBackPressed();
					break;
			}
		}
	}
}
