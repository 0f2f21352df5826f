package com.melvovio.app.loopdcontainer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.melvovio.app.TCActivity;

/**
 * Hosts TelratixScanAccessCodeFragment, which finishes this activity with the scanned access code
 * as its result.
 */
public class TelratixScanAccessCodeActivity extends TCActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new TelratixScanAccessCodeFragment())
                    .commit();
        }
    }

    /**
     * The scanner asks for the camera permission through this activity, so the answer is passed on
     * to the fragment, which starts the camera or closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
