package WellaFen.Exceptions;

/**
 * Thrown when the Bluetooth adapter is switched off.
 */
public class BluetoothNotEnabledException extends Exception {
	public BluetoothNotEnabledException(String message) {
		super(message);
	}
}
