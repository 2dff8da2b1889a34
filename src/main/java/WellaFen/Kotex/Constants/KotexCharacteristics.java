/*
 * Full 128-bit UUIDs of the Kotex characteristics, built from 16-bit short forms by UuidUtils.
 */
package WellaFen.Kotex.Constants;

import WellaFen.Utilities.UuidUtils;

import java.util.UUID;

/**
 * 2A26 is the standard Bluetooth firmware revision string characteristic.
 */
public class KotexCharacteristics {
    public static final UUID firmwareRevisionUuid = UUID.fromString(UuidUtils.expandShortUuid("2A26"));
    /**
     * "FFE1" expands to 0000ffe1-0000-1000-8000-00805f9b34fb, with the hex lowercased.
     */
    public static final UUID notifyUuid = UUID.fromString(UuidUtils.expandShortUuid("FFE1"));
    public static final UUID writeUuid = UUID.fromString(UuidUtils.expandShortUuid("FFE2"));
}
