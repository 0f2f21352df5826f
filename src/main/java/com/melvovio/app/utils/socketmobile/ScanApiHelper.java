package com.melvovio.app.utils.socketmobile;

import android.os.Handler;
import android.os.Looper;

import com.SocketMobile.ScanAPI.ISktScanDecodedData;
import com.SocketMobile.ScanAPI.SktScanApi;

/**
 * Opens ScanAPI and hands what it reports (scanners arriving, decoded data, errors) to its
 * notification on the main thread, after the call that caused it has returned.
 */
public class ScanApiHelper implements SktScanApi.Listener {

	public interface ScanApiHelperNotification {
		void onDeviceArrival(long result, DeviceInfo newDevice);

		void onDeviceRemoval(DeviceInfo deviceRemoved);

		void onError(long result);

		void onDecodedData(DeviceInfo deviceInfo, ISktScanDecodedData decodedData);

		void onScanApiInitializeComplete(long result);

		void onScanApiTerminated();

		void onErrorRetrievingScanObject(long result);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ScanApiHelperNotification notification;
	private SktScanApi scanApi;

	public void setNotification(ScanApiHelperNotification notification) {
		this.notification = notification;
	}

	public boolean isScanApiOpen() {
		return scanApi != null;
	}

	/**
	 * Drops the commands waiting for a device, or for all with null. This helper sends none, so
	 * none wait.
	 */
	public void removeCommands(DeviceInfo device) {
	}

	public void open() {
		scanApi = new SktScanApi();
		final long result = scanApi.open(this);
		handler.post(new Runnable() {
			@Override
			public void run() {
				notification.onScanApiInitializeComplete(result);
			}
		});
	}

	public void close() {
		scanApi.close();
		scanApi = null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				notification.onScanApiTerminated();
			}
		});
	}

	@Override
	public void onDeviceArrival(final long result, final String device) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				notification.onDeviceArrival(result, new DeviceInfo(device));
			}
		});
	}

	@Override
	public void onDecodedData(final String device, final ISktScanDecodedData data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				notification.onDecodedData(new DeviceInfo(device), data);
			}
		});
	}

	@Override
	public void onError(final long result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				notification.onError(result);
			}
		});
	}
}
