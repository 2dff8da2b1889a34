/*
 * Holds the full 128-bit UUID of descriptor 2902, built from its short form.
 */
package WellaFen.Kotex.Constants;

import WellaFen.Utilities.UuidUtils;

import java.util.UUID;

public class KotexDescriptors {
    /**
     * Expands to 00002902-0000-1000-8000-00805f9b34fb.
     */
    public static final UUID clientConfigUuid = UUID.fromString(UuidUtils.expandShortUuid("2902"));
}
