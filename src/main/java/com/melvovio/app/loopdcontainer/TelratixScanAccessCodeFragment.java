/*
 * Scan screen for access codes, with the manual-input button hidden. A decoded barcode, typed
 * manual input and a code returned by an external scanner activity all go through newScan. newScan
 * hands the code back to the host activity under the "accesscode" extra and closes that activity.
 */
package com.melvovio.app.loopdcontainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.melvovio.app.utils.ScanWithManualInputFragment;
import com.melvovio.nbcuus300000594.R;

public class TelratixScanAccessCodeFragment extends ScanWithManualInputFragment {

    /**
     * A caller starts the host activity with ACCESS_CODE_REQUEST_CODE and must compare the result
     * against ACCESS_CODE_RECEIVED_RESULT_CODE, because RESULT_OK is never returned.
     */
    public static int ACCESS_CODE_REQUEST_CODE = 451;
    public static int ACCESS_CODE_RECEIVED_RESULT_CODE = 752;

    public static String ACCESS_CODE_EXTRA = "accesscode";

    private ViewGroup container;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        container = (ViewGroup) getView().findViewById(R.id.container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // hide the manual input button
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.scan_manual_input).setVisibility(View.GONE);
    }

    @Override
    public void onManualInputReceived(String manualInput) {
        newScan(manualInput);
    }

    @Override
    public void handleResult(Result rawResult) {
        String scannedCode = rawResult.getText();
        newScan(scannedCode);
    }
    
    /** The scanner device's code (ScanFragment's only request) is handed on like a scanned one. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The request code is not checked; any RESULT_OK result with an intent is read as a code.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            newScan(intent.getStringExtra("SCAN_RESULT"));
        }
    }

    /**
     * If the fragment is no longer attached, getActivity returns null and the code is dropped
     * without a result being set.
     */
    private void newScan(String scannedcode) {
        Intent intent = new Intent();
        intent.putExtra(ACCESS_CODE_EXTRA, scannedcode);

        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(ACCESS_CODE_RECEIVED_RESULT_CODE, intent);
            activity.finish();
        }
    }
}
