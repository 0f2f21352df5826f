package com.telratix.sdk.beacon.feature;

/**
 * Verifier for Bluetooth
 */
public interface BluetoothVerifier {

    /**
     * Verify if current device has Bluetooth module
     *
     * @return If device has Bluetooth
     */
    boolean hasBluetooth();


    /**
     * Verify if current Bluetooth is enabled.
     *
     * @return If Bluetooth is enabled.
     */
    boolean isBluetoothEnabled();
}
