package com.telratix.sdk.beacon.feature;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telratix.sdk.beacon.listener.ConnectListener;
import com.telratix.sdk.beacon.model.Beacon;

/**
 * Beacon connection APIs.
 */
public interface BeaconConnector {

    /**
     * Connect a beacon for data transmission/pair/etc.
     *
     * @param beacon   Beacon to be connected
     * @param listener Callback item when beacon be connected/disconnected/timeout
     */
    void connect(Beacon beacon, ConnectListener listener);

    /**
     * Disconnect the connecting beacon
     */
    void disconnect();


    /**
     * Write command to beacon.
     *
     * @param serviceUUID    Data service's service UUID
     * @param commandContent This command's content
     */
    void writeCommand(String serviceUUID, byte[] commandContent);

    /**
     * Write command to beacon.
     *
     * @param dataService    Data service
     * @param commandContent This command's content
     */
    void writeCommand(BluetoothGattCharacteristic dataService, byte[] commandContent);
}
