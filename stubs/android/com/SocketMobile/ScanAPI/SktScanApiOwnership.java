// Stand-in for the ownership part of ScanAPI (Socket Mobile's SDK for its barcode scanners, not
// served; the scanner is a device): one application at a time owns the scanner, and one that
// claims it tells the owner before to release it.
package com.SocketMobile.ScanAPI;

import android.content.Context;

public class SktScanApiOwnership {

	public interface Notification {
		void onScanApiOwnershipChange(Context context, boolean release);

		void onScanApiOwnershipFailed(Context context, String applicationGettingOwnership);
	}

	private static SktScanApiOwnership owner;

	private final Notification notification;
	private final String application;
	private Context context;

	public SktScanApiOwnership(Notification notification, String application) {
		this.notification = notification;
		this.application = application;
	}

	/** Listens for claims of other applications while registered. */
	public void register(Context context) {
		this.context = context;
	}

	public void unregister() {
		context = null;
	}

	public void claimOwnership() {
		SktScanApiOwnership previous = owner;
		owner = this;
		if (previous != null && previous != this && previous.context != null)
			previous.notification.onScanApiOwnershipChange(previous.context, true);
	}

	public void releaseOwnership() {
		if (owner == this)
			owner = null;
	}
}
