package com.melvovio.app.utils.socketmobile;

/**
 * A scanner that ScanAPI reported, by its name.
 */
public class DeviceInfo {

	public final String name;

	public DeviceInfo(String name) {
		this.name = name;
	}
}
