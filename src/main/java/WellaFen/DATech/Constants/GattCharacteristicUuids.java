/*
 * Full 128-bit UUIDs of the device's GATT characteristics, each built from a 16-bit short form
 * that UuidUtils.expandShortUuid expands and UUID.fromString parses once when the class loads. A
 * string that fails to parse makes UUID.fromString throw, which fails class initialization. 2A26
 * and 2A19 are the standard firmware revision string and battery level characteristics.
 */
package WellaFen.DATech.Constants;

import WellaFen.Utilities.UuidUtils;

import java.util.UUID;

public class GattCharacteristicUuids {
	public static final UUID firmwareRevisionUuid = UUID.fromString(UuidUtils.expandShortUuid("2A26"));
	public static final UUID dataUuid = UUID.fromString(UuidUtils.expandShortUuid("FFA2"));
	public static final UUID notifyUuid = UUID.fromString(UuidUtils.expandShortUuid("FFA1"));
	public static final UUID writeUuid = UUID.fromString(UuidUtils.expandShortUuid("FFFB"));
	public static final UUID statusUuid = UUID.fromString(UuidUtils.expandShortUuid("FFFE"));
	public static final UUID commandUuid = UUID.fromString(UuidUtils.expandShortUuid("FFFC"));
	public static final UUID sensorUuid = UUID.fromString(UuidUtils.expandShortUuid("FFF9"));
	public static final UUID rxUuid = UUID.fromString(UuidUtils.expandShortUuid("FFF6"));
	public static final UUID txUuid = UUID.fromString(UuidUtils.expandShortUuid("FFF7"));
	public static final UUID ackUuid = UUID.fromString(UuidUtils.expandShortUuid("FFF8"));
	public static final UUID batteryLevelUuid = UUID.fromString(UuidUtils.expandShortUuid("2A19"));

}
