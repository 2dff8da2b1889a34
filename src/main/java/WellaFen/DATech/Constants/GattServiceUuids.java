/*
 * Full UUIDs of the GATT services, expanded from short forms at class load: two device services
 * plus the standard Device Information (180A) and Battery (180F) services.
 */
package WellaFen.DATech.Constants;

import WellaFen.Utilities.UuidUtils;

import java.util.UUID;

public class GattServiceUuids {
	public static final UUID mainServiceUuid = UUID.fromString(UuidUtils.expandShortUuid("FFF0"));
	public static final UUID secondaryServiceUuid = UUID.fromString(UuidUtils.expandShortUuid("FFA0"));
	public static final UUID deviceInfoServiceUuid = UUID.fromString(UuidUtils.expandShortUuid("180A"));
	public static final UUID batteryServiceUuid = UUID.fromString(UuidUtils.expandShortUuid("180F"));
}
