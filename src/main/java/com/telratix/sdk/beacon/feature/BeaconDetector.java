package com.telratix.sdk.beacon.feature;

import com.telratix.sdk.beacon.ScanningConfigs;
import com.telratix.sdk.beacon.listener.DetectListener;

/**
 * Beacon detection APIs.
 */
public interface BeaconDetector {

    /**
     * Start beacon detection with given configs.
     *
     * @param scanningConfigs Configurations for beacon detection
     */
    void startDetecting(ScanningConfigs scanningConfigs);

    /**
     * Set detect data listener to receive beacon detected updates.
     *
     * @param detectListener Data callback
     */
    void setDetectingListener(DetectListener detectListener);

    /**
     * Stop current detect process.
     */
    void stopDetecting();

    /**
     * Verify detecting status.
     *
     * @return If current detecting running.
     */
    boolean isDetecting();
}
