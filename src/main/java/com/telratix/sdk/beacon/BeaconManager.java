/*
 * Scans for badges over BLE and turns their advertisements into Beacon objects. startRanging makes
 * a BadgeScan, whose constructor starts the system scan at once; each result passes beaconOf and
 * the configs' accepts check before it reaches a callback. The current scan is kept in a field, so
 * starting again first stops the old one, and stopRanging and isRanging work on that scan's
 * stopped flag. A scan needs a non-null adapter with Bluetooth on, which hasBluetooth and
 * isBluetoothEnabled report.
 */
package com.telratix.sdk.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import com.telratix.sdk.beacon.feature.BeaconScanner;
import com.telratix.sdk.beacon.feature.BluetoothVerifier;
import com.telratix.sdk.beacon.listener.RangingListener;
import com.telratix.sdk.beacon.model.Beacon;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Beacon ranging on Android's BLE scanner.
 * <p>
 * A badge advertises service data under {@link #BADGE_SERVICE}: its id in UTF-8, then, if it holds
 * contact exchange data, ';' and the exchanged ids separated by ','.
 */
public class BeaconManager implements BeaconScanner, BluetoothVerifier {

    /**
     * The 16-bit service UUID fff0, written in full on the Bluetooth base UUID.
     */
    public static final ParcelUuid BADGE_SERVICE = ParcelUuid.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    final BluetoothAdapter adapter;
    private RangingListener rangingListener;
    private BadgeScan ranging;

    public BeaconManager(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter stays null on a device without a Bluetooth service.
        adapter = manager == null ? null : manager.getAdapter();
    }

    @Override
    public boolean hasBluetooth() {
        return adapter != null;
    }

    @Override
    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public void startRanging(ScanningConfigs scanningConfigs) {
        stopRanging();
        // This scan is not a once scan, so it runs until stopped. The lambda reads rangingListener
        // at each beacon, so a listener set after starting still gets them, and with none set they
        // are dropped.
        ranging = new BadgeScan(scanningConfigs, false, beacon -> {
            if (rangingListener != null) {
                rangingListener.onBeaconDiscovered(beacon);
            }
        });
    }

    public RangingListener getRangingListener() {
        return rangingListener;
    }

    @Override
    public void setRangingListener(RangingListener rangingListener) {
        this.rangingListener = rangingListener;
    }

    @Override
    public void stopRanging() {
        if (ranging != null) {
            ranging.stop();
        }
    }

    @Override
    public boolean isRanging() {
        // False before the first start and after a stop; the stopped scan stays in the field.
        return ranging != null && !ranging.stopped;
    }

    /**
     * Stop scanning and drop the listener.
     */
    public void release() {
        stopRanging();
        rangingListener = null;
    }

    /**
     * @return The badge that sent this advertisement, or null if it is no badge's
     */
    static Beacon beaconOf(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getServiceData(BADGE_SERVICE);
        if (data == null || data.length == 0) {
            return null;
        }
        // Service data "B1;A2,A3" gives id "B1" with [A2, A3], while "B1" or "B1;" gives an empty
        // list. The limit of 2 keeps any later ';' inside the exchanged part.
        String[] parts = new String(data, StandardCharsets.UTF_8).split(";", 2);
        List<String> exchanged = parts.length < 2 || parts[1].isEmpty()
                ? Collections.<String>emptyList() : Arrays.asList(parts[1].split(","));
        return new Beacon(parts[0], result.getDevice().getAddress(), exchanged);
    }

    /**
     * A scan for badges that passes those the configs accept to the listener, stopping after the
     * first one if once.
     */
    class BadgeScan extends ScanCallback {

        private final ScanningConfigs configs;
        private final boolean once;
        private final RangingListener listener;
        boolean stopped;

        BadgeScan(ScanningConfigs configs, boolean once, RangingListener listener) {
            this.configs = configs;
            this.once = once;
            this.listener = listener;
            adapter.getBluetoothLeScanner().startScan(
                    Collections.singletonList(new ScanFilter.Builder().setServiceData(BADGE_SERVICE, new byte[0]).build()),
                    new ScanSettings.Builder().setScanMode(configs.getScanMode()).build(), this);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Beacon beacon = beaconOf(result);
            // Results reaching a stopped scan are dropped, as are advertisements with no badge
            // data or that fail the configs.
            if (stopped || beacon == null || !configs.accepts(beacon.getId(), result.getRssi())) {
                return;
            }
            // Stopping before the listener runs drops any further results, and the listener
            // already sees this scan as stopped.
            if (once) {
                stop();
            }
            listener.onBeaconDiscovered(beacon);
        }

        void stop() {
            stopped = true;
            // The scanner can be null once Bluetooth is off, and then there is no scan to stop.
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(this);
            }
        }
    }
}
