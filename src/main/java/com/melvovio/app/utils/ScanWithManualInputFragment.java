/*
 * A variant of the scan screen that uses its own layout and adds a flash toggle and a manual-entry
 * dialog. Manually typed text is returned under the same "SCAN_RESULT" key with RESULT_OK, and the
 * screen is then left through a back press.
 */
package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.melvovio.app.views.zxing.ZXingScannerView;
import com.melvovio.nbcuus300000594.R;

public class ScanWithManualInputFragment extends ScanFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shown on every onCreateView, including when a retained view is reused.
        Toast.makeText(getContext(), "Tapping helps to scan", Toast.LENGTH_LONG).show();

        if (Check.inflateView(v)){
            v = inflater.inflate(R.layout.fragment_scan_manual_input, container, false);
        } else {
            retained = true;
            ((ViewGroup)v.getParent()).removeView(v);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ZXingScannerView scannerView = (ZXingScannerView) getActivity().findViewById(R.id.scanner);

        // hide flash button.
        if (!getActivity().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            ((ImageButton) v.findViewById(R.id.scan_flash)).setVisibility(View.GONE);
        }

        // The button is hidden above when the device has no flash; the click handler also hides it
        // if the scanner reports flash as unsupported.
        UI.tidyUpImageButton(this, R.id.scan_flash, R.drawable.flash_on, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton ib = (ImageButton) v;
                // The scanner is looked up again on each click.
                ZXingScannerView zXingScannerView = (ZXingScannerView) getActivity().findViewById(R.id.scanner);
                if(zXingScannerView.isFlashSupported()) {
                    // Toggles the flash; the icon then shows the opposite state, flash_off while
                    // the flash is on and flash_on while it is off.
                    if (zXingScannerView.getFlash()) {
                        zXingScannerView.setFlash(false);
                        // When LO.getLo("navbarColor") equals Color.WHITE, the icon is tinted with
                        // LO.getLo("navigationColor"); otherwise the plain drawable is used.
                        if (LO.getLo("navbarColor") == Color.WHITE) {
                            ib.setImageDrawable(UI.getColorOverlay(getContext(), R.drawable.flash_on, LO.getLo("navigationColor")));
                        } else {
                            ib.setImageResource(R.drawable.flash_on);
                        }
                    } else {
                        zXingScannerView.setFlash(true);
                        if (LO.getLo("navbarColor") == Color.WHITE) {
                            ib.setImageDrawable(UI.getColorOverlay(getContext(), R.drawable.flash_off, LO.getLo("navigationColor")));
                        } else {
                            ib.setImageResource(R.drawable.flash_off);
                        }
                    }
                } else {
                    ib.setVisibility(View.GONE);
                }
            }
        });

        UI.tidyUpImageButton(this, R.id.scan_manual_input, R.drawable.manual_input, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Forwards the dialog text to onManualInputReceived, so a subclass can override
				// how it is returned.
				ManualInputDialog.ManualInputCallback callback = new ManualInputDialog.ManualInputCallback(){
					@Override
					public void manualInputReceived(String manualInput) {
						onManualInputReceived(manualInput);
					}
				};
				ManualInputDialog dialog = new ManualInputDialog(getContext(), callback);
                dialog.show();
            }
        });
    }

    /**
     * Typed text uses the same result contract as a camera scan.
     */
    public void onManualInputReceived(String manualInput) {
		Intent data = new Intent();
		data.putExtra("SCAN_RESULT", manualInput);
      	setResult(Activity.RESULT_OK, data);
        getActivity().onBackPressed();
    }
}
