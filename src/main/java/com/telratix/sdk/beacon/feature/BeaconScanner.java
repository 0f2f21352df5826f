package com.telratix.sdk.beacon.feature;

import com.telratix.sdk.beacon.ScanningConfigs;
import com.telratix.sdk.beacon.listener.RangingListener;

/**
 * Beacon scan APIs.
 */
public interface BeaconScanner {

    /**
     * Start ranging beacon with given scanningConfigs.
     *
     * @param scanningConfigs Configurations for beacon ranging
     */
    void startRanging(ScanningConfigs scanningConfigs);

    /**
     * Set rangingListener to receive beacon ranging updates.
     *
     * @param rangingListener Data callback
     */
    void setRangingListener(RangingListener rangingListener);

    /**
     * Stop current scanning job.
     */
    void stopRanging();

    /**
     * Verify scanning status.
     *
     * @return If current scanning running.
     */
    boolean isRanging();
}
