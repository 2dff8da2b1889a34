/*
 * Drives the DATech device family over GATT. After service discovery it enables notifications on
 * the data characteristic of the secondary service. Each notification is answered with a read, and
 * handleCharacteristicRead routes the values by characteristic UUID, with data packets decoded
 * through DATechPackets. Commands go out as framed packets written to the notify characteristic,
 * and firmware requests read the device information service. Discovery, reads and writes all use
 * the GATT handle given to the constructor.
 */
package WellaFen.DATech;

import WellaFen.API.WellaFenCallbacks;
import WellaFen.API.BreathalyzerProtocol;
import WellaFen.DATech.Constants.CommandBytes;
import WellaFen.DATech.Constants.GattCharacteristicUuids;
import WellaFen.DATech.Constants.GattDescriptorUuids;
import WellaFen.DATech.Constants.GattServiceUuids;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.UUID;

public class DATechProtocol implements BreathalyzerProtocol {
    private final Context context;
    private final WellaFenCallbacks callbacks;
    private BluetoothGatt gatt;

    /**
     * Set true in the constructor and never changed in this class.
     */
    private boolean connected;

    /**
     * Becomes true only after the descriptor write is issued in onServicesDiscovered; until then
     * readServiceCharacteristic returns false, so firmware requests fail before setup finishes.
     */
    private boolean notificationsEnabled;

    private boolean pendingWrite = false;
    private boolean pendingRead = false;

    public DATechProtocol(Context context, BluetoothGatt gatt, WellaFenCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        this.gatt = gatt;
        connected = true;
    }

    @Override
    public boolean requestFirmwareVersion() {
        return readServiceCharacteristic(GattServiceUuids.deviceInfoServiceUuid, WellaFen.DATech.Constants.GattCharacteristicUuids.firmwareRevisionUuid);
    }

    @Override
    public boolean requestCountdown() {
        // Unlike the firmware request, this does not check notificationsEnabled; true means only
        // that the write was issued, and the countdown comes back as a data notification.
        return sendPacket(CommandBytes.configCommand);
    }

    @Override
    public void handleCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The notified value is not used directly; a fresh read is issued, so the value is
        // processed in handleCharacteristicRead.
        gatt.readCharacteristic(characteristic);
    }

    @Override
    public void handleCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        UUID characteristicUUID = characteristic.getUuid();
        byte[] value = characteristic.getValue();
        // Reads that carry no value are dropped without any callback.
        if (value == null) return;

        if (characteristicUUID.equals(WellaFen.DATech.Constants.GattCharacteristicUuids.firmwareRevisionUuid)) {
            // The bytes are decoded with the platform default charset.
            String version = new String(value);
            callbacks.BACtrackFirmwareVersion(version);
        } else if (characteristicUUID.equals(WellaFen.DATech.Constants.GattCharacteristicUuids.batteryLevelUuid)) {
            // handle status change
            callbacks.onStatusReceived(value[0]);

        } else if (characteristicUUID.equals(WellaFen.DATech.Constants.GattCharacteristicUuids.statusUuid)) {

            // Map the device's sensor state onto a sensor code
            byte code = 0;
            // Status values 0 to 3 map to fixed codes; any other value leaves code at 0, the same
            // result as status 2.
            switch(value[0]) {
                case 0:
                    code = -23;
                    break;
                case 1:
                    code = -6;
                    break;
                case 2:
                    code = 0;
                    break;
                case 3:
                    code =  4;
                    break;
            }

            callbacks.onSensorCodeReceived(code);
        } else if (characteristicUUID.equals(WellaFen.DATech.Constants.GattCharacteristicUuids.commandUuid)) {
            callbacks.onDataReceived(value);
        } else if (characteristicUUID.equals(WellaFen.DATech.Constants.GattCharacteristicUuids.sensorUuid)){
            callbacks.onMessageReceived(value);
        } else if (characteristicUUID.equals(WellaFen.DATech.Constants.GattCharacteristicUuids.dataUuid)) {
            // Only the payload between the frame markers reaches the dispatcher.
            byte[] packet = DATechPackets.parsePacket(value);
            DATechPackets.dispatchNotification(packet, callbacks);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Each failed check returns early without a callback, which leaves notificationsEnabled
        // false.
        BluetoothGattService secondaryService = this.gatt.getService(GattServiceUuids.secondaryServiceUuid);
        if (secondaryService == null) return;
        BluetoothGattCharacteristic dataCharacteristic = secondaryService.getCharacteristic(WellaFen.DATech.Constants.GattCharacteristicUuids.dataUuid);
        if (dataCharacteristic == null) return;

        if (!this.gatt.setCharacteristicNotification(dataCharacteristic, true)) return;
        BluetoothGattDescriptor descriptor = dataCharacteristic.getDescriptor(GattDescriptorUuids.clientConfigUuid);
        if (descriptor == null) return;
        // Writing ENABLE_NOTIFICATION_VALUE to the client configuration descriptor is what makes
        // the device send notifications; setCharacteristicNotification alone only enables local
        // delivery.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!this.gatt.writeDescriptor(descriptor)) return;

        notificationsEnabled = true;


    }

    /**
     * Returns whether the read was issued; the value arrives later in handleCharacteristicRead.
     */
    private boolean readServiceCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        if (!connected) return false;
        if (!notificationsEnabled) return false;
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) return false;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic == null) return false;
        return gatt.readCharacteristic(characteristic);
    }

    private boolean sendPacket(byte[] bytes) {
        // Commands go to the notify characteristic, while replies arrive on the data
        // characteristic of the same service.
        return writeServiceCharacteristic(
                DATechPackets.buildPacket(bytes),
                GattServiceUuids.secondaryServiceUuid,
                GattCharacteristicUuids.notifyUuid);
    }

    private boolean writeServiceCharacteristic(byte[] value, UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) return false;
        BluetoothGattCharacteristic characteristic = service
                .getCharacteristic(characteristicUuid);
        if (characteristic == null) return false;
        // setValue only stores the value locally; writeCharacteristic then sends it and returns
        // false if the stack refuses to start the write.
        if (!characteristic.setValue(value)) return false;
        return gatt.writeCharacteristic(characteristic);
    }
}
