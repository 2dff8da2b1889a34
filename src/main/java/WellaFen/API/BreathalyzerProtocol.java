package WellaFen.API;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One implementation per device family. WellaFen forwards GATT callbacks here. Request
 * methods return whether the request was issued, not the value.
 */
public interface BreathalyzerProtocol {
    void onServicesDiscovered(BluetoothGatt gatt, int status);
    void handleCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    void handleCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    // Value should be returned in the BACtrackFirmwareVersion callback.
    boolean requestFirmwareVersion();
    // Value should be returned in the BACtrackCountdown callback.
    boolean requestCountdown();
}
