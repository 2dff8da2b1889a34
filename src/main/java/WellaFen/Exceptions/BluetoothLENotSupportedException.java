package WellaFen.Exceptions;

/**
 * Thrown when the device has no Bluetooth Low Energy support.
 */
public class BluetoothLENotSupportedException extends Exception {
	public BluetoothLENotSupportedException(String message) {
		super(message);
	}
}
