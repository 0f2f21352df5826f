// Stand-in for the camera barcode scanner view (a camera preview that decodes with ZXing). There is
// no camera here: this is a plain, empty view, and its focus and flash calls show nothing. What the
// camera would see is handed to showPicture, which decodes it with ZXing as the preview's frames are.
package com.melvovio.app.views.zxing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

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
    private boolean cameraOn;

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
        cameraOn = true;
    }

    /** The flash goes off with the camera. */
    public void stopCamera() {
        cameraOn = false;
        flash = false;
    }

    /**
     * A picture in front of the camera: while the camera runs, a code found in it goes to the
     * result handler. A picture without a code gives nothing, as a frame would.
     */
    public void showPicture(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            if (cameraOn && resultHandler != null) {
                resultHandler.handleResult(result);
            }
        } catch (NotFoundException e) {
            // No code in the picture.
        }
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
