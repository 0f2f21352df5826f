/*
 * Stand-in for the attendees' Bluetooth badges (a device): a badge advertises its id and the
 * attendee ids that it exchanged, in the service data that com.telratix.sdk.beacon.BeaconManager
 * reads, through Robolectric's shadow of the BLE scanner, heard at the signal strength given. The
 * phone's Bluetooth is turned on for it. Compiled with the tests.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import com.telratix.sdk.beacon.BeaconManager;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class Badges {

	private static final byte SERVICE_DATA_16_BIT_UUID = 0x16;

	/** Badge id advertises, heard at rssi dBm, holding the exchanged attendee ids. */
	public static void advertise(String id, int rssi, String... exchanged) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		byte[] payload = (exchanged.length == 0 ? id : id + ";" + String.join(",", exchanged)).getBytes(StandardCharsets.UTF_8);
		ByteBuffer record = ByteBuffer.allocate(payload.length + 4).order(ByteOrder.LITTLE_ENDIAN);
		record.put((byte) (payload.length + 3)).put(SERVICE_DATA_16_BIT_UUID)
				.putShort((short) (BeaconManager.BADGE_SERVICE.getUuid().getMostSignificantBits() >>> 32)).put(payload);
		String address = String.format(Locale.ROOT, "00:11:22:33:%02X:%02X", (id.hashCode() >> 8) & 0xff, id.hashCode() & 0xff);
		ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
		scanner.addScanResult(new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(record.array()),
				rssi, SystemClock.elapsedRealtimeNanos()));
	}
}
