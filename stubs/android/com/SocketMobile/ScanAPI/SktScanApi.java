// Stand-in for ScanAPI (Socket Mobile's SDK for its barcode scanners, not served; the scanner is a
// device): one scanner, which arrives when the API is opened and then reports each code handed to
// it, or an error, to the API that is open.
package com.SocketMobile.ScanAPI;

import java.nio.charset.StandardCharsets;

public class SktScanApi {

	public static final long ESKT_NOERROR = 0;
	public static final String SCANNER = "Scanner";

	/** What the API reports to the application that opened it. */
	public interface Listener {
		void onDeviceArrival(long result, String device);

		void onDecodedData(String device, ISktScanDecodedData data);

		void onError(long result);
	}

	private static SktScanApi open;

	private Listener listener;

	public long open(Listener listener) {
		this.listener = listener;
		open = this;
		listener.onDeviceArrival(ESKT_NOERROR, SCANNER);
		return ESKT_NOERROR;
	}

	public long close() {
		if (open == this)
			open = null;
		return ESKT_NOERROR;
	}

	/** The scanner reads a code; false when no API is open to report it to. */
	public static boolean decode(String code) {
		final byte[] data = code.getBytes(StandardCharsets.UTF_8);
		SktScanApi api = open;
		if (api == null)
			return false;
		api.listener.onDecodedData(SCANNER, new ISktScanDecodedData() {
			@Override
			public byte[] getData() {
				return data;
			}
		});
		return true;
	}

	/** The scanner fails with the given error; false when no API is open to report it to. */
	public static boolean fail(long error) {
		SktScanApi api = open;
		if (api == null)
			return false;
		api.listener.onError(error);
		return true;
	}
}
