/*
 * Opens a barcode scanner session for as long as this screen is shown, with a non-cancelable
 * loading dialog up until a scanner device arrives. The first decoded barcode is converted to
 * text, stored in a result intent under SCAN_RESULT, and the screen is closed with a back press.
 * On teardown, scanner ownership is released and the helper is closed, in the reverse order of
 * setup. The toolbar is hidden while the fragment is resumed.
 */
package com.melvovio.app.modules.socketmobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.SocketMobile.ScanAPI.ISktScanDecodedData;
import com.SocketMobile.ScanAPI.SktScanApiOwnership;
import com.telratix.loopdmodules.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.socketmobile.DeviceInfo;
import com.melvovio.app.utils.socketmobile.ScanApiHelper;

public class SocketMobileFragment extends BaseFragment implements
		ScanApiHelper.ScanApiHelperNotification,
		SktScanApiOwnership.Notification {

	private SktScanApiOwnership sktScanApiOwnership;
	private ScanApiHelper scanApiHelper;
	private ProgressDialog dialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The null checks keep a repeated call on the same instance from replacing the helper or
		// the ownership object.
		if (scanApiHelper == null) {
			scanApiHelper = new ScanApiHelper();
			scanApiHelper.setNotification(this);
		}

		if (sktScanApiOwnership == null) {
			sktScanApiOwnership = new SktScanApiOwnership(this,
					getString(R.string.app_name));
		}

		// Setup runs only when the helper is not open, so ownership is registered and claimed once
		// per open session.
		if (!scanApiHelper.isScanApiOpen()) {
			registerScanApiOwnership();
			openScanApi();
		}
		
		// Device arrival, errors or termination dismiss this dialog; nothing else does.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(com.paging.listview.R.string.loading));
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().findViewById(com.melvovio.nbcuus300000594.R.id.toolbar)
		.setVisibility(View.GONE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Restores the toolbar hidden in onResume.
		getActivity().findViewById(com.melvovio.nbcuus300000594.R.id.toolbar)
		.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

		// Runs only if the helper is still open, unregistering before closing.
		if (scanApiHelper.isScanApiOpen()) {
			unregisterScanApiOwnership();
			closeScanApi();
		}
	}

	private void registerScanApiOwnership() {
		sktScanApiOwnership.register(getActivity());
	}

	private void unregisterScanApiOwnership() {
		sktScanApiOwnership.unregister();
	}

	private void openScanApi() {
		// Ownership is claimed before the helper is opened.
		sktScanApiOwnership.claimOwnership();
		scanApiHelper.removeCommands(null);
		scanApiHelper.open();
	}

	private void closeScanApi() {
		sktScanApiOwnership.releaseOwnership();
		scanApiHelper.close();
	}

	@Override
	public void onDeviceArrival(long result, final DeviceInfo newDevice) {
		// A device arriving means loading is finished; the device info itself is not used.
		if (dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	public void onDeviceRemoval(DeviceInfo deviceRemoved) {
	}

	@Override
	public void onError(long result) {
		// The fragment may already be detached when this callback fires, so nothing is touched
		// then.
		if(getActivity() != null) {
			if (dialog.isShowing())
				dialog.dismiss();
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getActivity().onBackPressed();
					Toast.makeText(getActivity(), com.melvovio.nbcuus300000594.R.string.somethingwrong, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onDecodedData(DeviceInfo deviceInfo,
			final ISktScanDecodedData decodedData) {
		
		// The raw bytes are decoded with the platform default charset.
		final String barcode = new String(decodedData.getData());
		final Activity activity = getActivity();
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("SCAN_RESULT", barcode);
				setResult(Activity.RESULT_OK, returnIntent);
				// Closing the screen leads to onDestroyView, which releases the scanner.
				activity.onBackPressed();
			}
		});
	}

	@Override
	public void onScanApiInitializeComplete(long result) {
	}

	@Override
	public void onScanApiTerminated() {
		if (dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	public void onErrorRetrievingScanObject(long result) {
		// Handled the same way as onError.
		if(getActivity() != null) {
			if (dialog.isShowing())
				dialog.dismiss();
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getActivity().onBackPressed();
					Toast.makeText(getActivity(), com.melvovio.nbcuus300000594.R.string.somethingwrong, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onScanApiOwnershipChange(Context context, boolean release) {
	}

	@Override
	public void onScanApiOwnershipFailed(Context context,
			String applicationGettingOwnership) {

	}
}
