package com.telratix.sdk.beacon.listener;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Callback listener for Beacon connection status
 */
public interface ConnectListener {

    /**
     * Connection established.
     */
    void onBeaconConnected();

    /**
     * Connection terminated.
     */
    void onBeaconDisconnected();

    /**
     * Connection timeout.
     */
    void onConnectTimeout();

    /**
     * Data service available, beacon is ready to communicate.
     *
     * @param dataService Connected beacon's data service
     */
    void onDataServiceAvailable(BluetoothGattCharacteristic dataService);

    /**
     * Data received.
     *
     * @param data Received data.
     */
    void onDataReceived(byte[] data);
}
