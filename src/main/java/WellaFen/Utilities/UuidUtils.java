package WellaFen.Utilities;

public class UuidUtils {
	/**
	 * Expands a 16-bit short form such as "2A26" into the full 128-bit Bluetooth base UUID
	 * 0000xxxx-0000-1000-8000-00805f9b34fb.
	 */
	public static String expandShortUuid(String shortHex) {
		return "0000" + shortHex.toLowerCase() + "-0000-1000-8000-00805f9b34fb";
	}
}
