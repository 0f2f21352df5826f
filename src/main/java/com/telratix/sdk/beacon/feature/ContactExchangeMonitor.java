package com.telratix.sdk.beacon.feature;

import com.telratix.sdk.beacon.ScanningConfigs;
import com.telratix.sdk.beacon.listener.ContactExchangeListener;

/**
 * Scan APIs for contact exchange beacon
 */

public interface ContactExchangeMonitor {

    /**
     * Start scanning for contact exchange beacon
     *
     * @param scanningConfigs Scanning configuration
     * @param listener        Callback item when receive contact exchange data
     */
    void startListenContactExchange(ScanningConfigs scanningConfigs, ContactExchangeListener listener);

    /**
     * Stop current contact exchange scanning
     */
    void stopListenContactExchange();
}
