/*
 * Adds two more badge scans to BeaconManager's ranging, each kept in its own field: detecting
 * reports to a settable DetectListener, and listening reports to a listener given at start. Both
 * are once scans, so each stops itself after its first accepted badge, and starting either again
 * first stops its previous scan. release stops the ranging, detecting and listening scans and
 * drops the detect listener.
 */
package com.telratix.sdk.beacon;

import android.content.Context;

import com.telratix.sdk.beacon.feature.BeaconDetector;
import com.telratix.sdk.beacon.feature.ContactExchangeMonitor;
import com.telratix.sdk.beacon.listener.ContactExchangeListener;
import com.telratix.sdk.beacon.listener.DetectListener;

/**
 * Badge detection and contact exchange on Android's BLE scanner. Each scan ends with the first
 * badge that the configs accept.
 */
public class ContactExchangeManager extends BeaconManager implements BeaconDetector, ContactExchangeMonitor {

    private DetectListener detectingListener;
    private BadgeScan detecting;
    private BadgeScan listening;

    public ContactExchangeManager(Context context) {
        super(context);
    }

    @Override
    public void startDetecting(ScanningConfigs scanningConfigs) {
        stopDetecting();
        detecting = new BadgeScan(scanningConfigs, true, beacon -> {
            if (detectingListener != null) {
                detectingListener.onBeaconDetected(beacon);
            }
        });
    }

    public DetectListener getDetectingListener() {
        return detectingListener;
    }

    @Override
    public void setDetectingListener(DetectListener detectListener) {
        this.detectingListener = detectListener;
    }

    @Override
    public void stopDetecting() {
        if (detecting != null) {
            detecting.stop();
        }
    }

    @Override
    public boolean isDetecting() {
        // Turns false by itself after the first accepted badge, since that scan then stops.
        return detecting != null && !detecting.stopped;
    }

    @Override
    public void startListenContactExchange(ScanningConfigs scanningConfigs, ContactExchangeListener listener) {
        stopListenContactExchange();
        // The listener is captured here rather than read from a field. The ids list is empty when
        // the badge sent no exchange data.
        listening = new BadgeScan(scanningConfigs, true,
                beacon -> listener.onContactExchangeDataReceived(beacon, beacon.getContactExchangeIds()));
    }

    @Override
    public void stopListenContactExchange() {
        if (listening != null) {
            listening.stop();
        }
    }

    @Override
    public void release() {
        super.release();
        stopDetecting();
        stopListenContactExchange();
        detectingListener = null;
    }
}
