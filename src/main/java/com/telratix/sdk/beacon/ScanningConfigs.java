package com.telratix.sdk.beacon;

/**
 * Configurations for a scan.
 */
public class ScanningConfigs {

    private final int scanMode;
    private final Integer rssiThreshold;
    private final String targetBeaconId;

    /**
     * @param scanMode       Scan mode of Android's BLE scanner (0 is low power)
     * @param rssiThreshold  Weakest signal taken, in dBm; null takes every beacon
     * @param targetBeaconId Id of the only beacon taken; null takes every beacon
     */
    public ScanningConfigs(int scanMode, Integer rssiThreshold, String targetBeaconId) {
        this.scanMode = scanMode;
        this.rssiThreshold = rssiThreshold;
        this.targetBeaconId = targetBeaconId;
    }

    public int getScanMode() {
        return scanMode;
    }

    /**
     * Verify if a beacon heard with this signal passes the threshold and the target.
     */
    public boolean accepts(String beaconId, int rssi) {
        return (rssiThreshold == null || rssi >= rssiThreshold)
                && (targetBeaconId == null || targetBeaconId.equals(beaconId));
    }
}
