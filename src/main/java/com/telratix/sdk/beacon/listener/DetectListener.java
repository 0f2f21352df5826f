package com.telratix.sdk.beacon.listener;

import com.telratix.sdk.beacon.model.Beacon;

/**
 * Callback listener for beacon detection.
 */
public interface DetectListener {

    /**
     * Called when a beacon is detected.
     *
     * @param beacon Detected beacon
     */
    void onBeaconDetected(Beacon beacon);

}
