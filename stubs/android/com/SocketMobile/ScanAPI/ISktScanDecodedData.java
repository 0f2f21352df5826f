// Stand-in for ScanAPI's decoded data (Socket Mobile's scanner SDK, not served): what the
// scanner read.
package com.SocketMobile.ScanAPI;

public interface ISktScanDecodedData {
	byte[] getData();
}
