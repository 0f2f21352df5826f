// Stand-in for the camera barcode scanner view (a camera preview that decodes with ZXing). There is
// no camera here: this is a plain, empty view, and its camera, focus and flash calls show nothing.
// Nothing is ever decoded, so the result handler is kept but never called.
package com.melvovio.app.views.zxing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.Result;

/**
 * Scanner view of the scan screens (ScanFragment). Holds the result handler and the flash setting.
 */
public class ZXingScannerView extends FrameLayout {

    /** Receives each decoded code. */
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean flash;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Builds the preview and the viewfinder frame; the stand-in has none. */
    public void setupLayout() {
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void setAutoFocus(boolean autoFocus) {
    }

    public void startCamera() {
    }

    /** The flash goes off with the camera. */
    public void stopCamera() {
        flash = false;
    }

    public boolean isFlashSupported() {
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public boolean getFlash() {
        return flash;
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
    }
}
