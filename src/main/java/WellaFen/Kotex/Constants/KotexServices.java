package WellaFen.Kotex.Constants;

import WellaFen.Utilities.UuidUtils;

import java.util.UUID;

/**
 * 180A is the standard Bluetooth Device Information service. The main service holds the notify
 * and write characteristics.
 */
public class KotexServices {
    public static final UUID mainServiceUuid = UUID.fromString(UuidUtils.expandShortUuid("FFE0"));
    public static final UUID deviceInfoServiceUuid = UUID.fromString(UuidUtils.expandShortUuid("180A"));
}
