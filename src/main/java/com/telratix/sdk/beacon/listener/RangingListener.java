package com.telratix.sdk.beacon.listener;

import com.telratix.sdk.beacon.model.Beacon;

/**
 * Callback listener for beacon scanning.
 */

public interface RangingListener {

    /**
     * Beacon's scanned update
     * @param beacon Scanned Beacon
     */
    void onBeaconDiscovered(Beacon beacon);

}
