/*
 * Fixed command byte sequences for polling and configuring the device.
 */
package WellaFen.DATech.Constants;

public class CommandBytes {
	public static final byte[] pollCommand = new byte[] {(byte) 0x75};
	public static final byte[] configCommand = new byte[] {(byte) 0x72, (byte) 0x03};
}
