package WellaFen.Kotex;

import WellaFen.API.WellaFenCallbacks;
import WellaFen.API.BreathalyzerProtocol;
import WellaFen.Kotex.Constants.KotexCharacteristics;
import WellaFen.Kotex.Constants.KotexDescriptors;
import WellaFen.Kotex.Constants.KotexServices;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.google.common.primitives.Bytes;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Drives one device over a GATT connection that is already open. Incoming bytes are reassembled
 * into frames of 16, 2, length, payload, checksum, 16, 23.
 */
public class KotexDeviceController implements BreathalyzerProtocol {

    /***************************************************************
     * Members
     **************************************************************/

    private final Context context;
    private final WellaFenCallbacks callbacks;
    private BluetoothGatt gatt;
    private boolean connected;
    private boolean notificationsEnabled;
    /**
     * Holds the last value from dispatchPacket other than 15. It stays -1 until a status packet
     * arrives.
     */
    private byte lastResult = -1;
    /**
     * Keeps bytes across notifications, so a frame split over several of them can be rebuilt.
     */
    private List<Byte> receiveBuffer = new LinkedList<>();

    public KotexDeviceController(Context context, BluetoothGatt gatt, WellaFenCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        this.gatt = gatt;
        this.connected = true;
    }

    /***************************************************************
     * Public Methods
     **************************************************************/

    @Override
    public boolean requestFirmwareVersion() {
        return readCharacteristic(KotexServices.deviceInfoServiceUuid, KotexCharacteristics.firmwareRevisionUuid);
    }

    @Override
    public boolean requestCountdown() {
        // Payload {118, 0}. buildPacket adds the framing, length and checksum.
        return sendCommand(new byte[] {(byte)118, (byte)0x00});
    }



    /***************************************************************
     * GATT Callbacks
     **************************************************************/

    // When GATT services are discovered, this methods should be called. The service is detected
    // and notifications are enabled.
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // get the primary service
        BluetoothGattService service = this.gatt.getService(KotexServices.mainServiceUuid);
        if (service == null){
            return;
        }

        // get the gatt characteristic to sens notifications
        BluetoothGattCharacteristic c = service.getCharacteristic(KotexCharacteristics.notifyUuid);
        if (c == null) {
            return;
        }

        // enable notifications
        if (this.gatt.setCharacteristicNotification(c, true) == false){
            return;
        }

        // get the descriptor of the notification gatt characteristic
        BluetoothGattDescriptor descriptor = c.getDescriptor(KotexDescriptors.clientConfigUuid);
        if (descriptor == null) {
            return;
        }

        // enable notification on the descriptor
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

        // setCharacteristicNotification only enables local delivery. The device sends only after
        // this descriptor write. The write is asynchronous, so true means queued, not done.
        if (this.gatt.writeDescriptor(descriptor) == false){
            return;
        }

        // Set only when every step succeeded, and readCharacteristic refuses to run until then.
        // Any earlier failure returns silently and leaves it false.
        notificationsEnabled = true;
    }

    // Takes incoming GATT data and turns it into a complete Kotex packet
    // Ensures data is properly start-of-packet justified, handles torn packet reception, etc
    private byte[] extractPackets(byte[] buffer) {
        boolean foundPacket = false;

        // Append new data to the receive buffer
        for (byte dataByte : buffer) {
            receiveBuffer.add(dataByte);
        }

        receiveBuffer.listIterator();
        List<Byte> packet = new LinkedList<>();

        int endOfPacketMarker = 0;
        int startIndex;
        int i;
        // Check to see if theres a complete packet in the recive buffer using SOF SOT markers
        for (i = 0; i < receiveBuffer.size() - 2; i++) {
            if (receiveBuffer.get(i) == (byte) 16 && receiveBuffer.get(i + 1) == (byte) 2) {
                foundPacket = true;
                // Skips the marker, so i points at the length byte.
                i += 2;
                break;
            }
        }
        // If a packet is present in the receive buffer
        if (foundPacket) {
            startIndex = i;
            byte payloadLength = receiveBuffer.get(i);
            packet.add(payloadLength);
            i++;
            // Frame size from the length byte is length + 4: length byte, payload, checksum, 16,
            // 23. Example: length 3 starting at index 2 ends before index 9.
            endOfPacketMarker = startIndex + (payloadLength & 0xFF) + 4;
            // If the buffer includes a full packet
            if (endOfPacketMarker <= receiveBuffer.size()) {
                for (; i < endOfPacketMarker; i++) {
                    packet.add(receiveBuffer.get(i));
                }
                // Extract the packet
                byte[] temp = Bytes.toArray(packet);

                // The packet holds the length byte, payload, checksum and trailer here. The
                // trailer is stripped below, so only length, payload and checksum are returned.
                byte penultimateByteOfPacket = temp[temp.length - 2];
                byte lastByteOfPacket = temp[temp.length - 1];
                // Check the SOT to ensure we actually captured a packet packet
                if (penultimateByteOfPacket == (byte) 16 && lastByteOfPacket == (byte) 23) {
                    packet.subList(packet.size() - 2, packet.size()).clear(); // Remove the SOT byte
                } else {
                    // If for some reason the SOF SOT are erroneously aligned we end up missing
                    // the closing SOTby a byte so lets flush the receive buffer
                    receiveBuffer.subList(0, startIndex).clear();
                    // Only bytes before the length byte were dropped. The recovery search below
                    // handles the rest.
                    foundPacket = false;
                }
            } else {
                // If the SOF SOT were aligned but there wasnt enough data in the receive buffer
                // for a full packet, we've got a torn packet so wait for more data
                foundPacket = false;
            }
        }
        // If we haven't found a packet out of the data in the receive buffer
        if (!foundPacket) {
            packet.clear();
            // Each pass drops everything through the first 16 that is not directly followed by 2,
            // then looks again. For example, [5, 16, 9, 2, 16, 2] becomes [9, 2, 16, 2].
            int sotIndex,sofIndex;
            // Erroneous or torn data, find beginning of a packet (SOF SOT)
            // Break when we run out of data or found a new packet
            do {
                // indexOf finds the first 16 anywhere in the buffer, or -1 when absent. sofIndex is
                // the index after it when that byte is 2, else -1.
                sotIndex = receiveBuffer.indexOf((byte) 16);
                sofIndex = (sotIndex >= 0 && sotIndex + 1 < receiveBuffer.size()
                        && receiveBuffer.get(sotIndex + 1) == (byte) 2) ? sotIndex + 1 : -1;
                // If there are no packets in the buffer
                if (sotIndex < 0) {
                    // With no 16, no frame can start here, so everything is discarded.
                    receiveBuffer.clear();
                    break;
                }

                // A 16 directly followed by 2, or a single leftover byte, is kept for the next
                // notification.
                if (sofIndex == sotIndex+1 || receiveBuffer.size() == 1){
                    // Found torn packet... don't flush buffer
                    break;
                }
                if (sofIndex == sotIndex+1){
                    receiveBuffer.subList(0, sotIndex+1).clear();
                    break;
                }

                // If there was junk in the buffer before the packet
                receiveBuffer.subList(0, Math.max(sotIndex, sofIndex)+1).clear();
            } while (receiveBuffer.size()>0);
        } else {
            // Remove the extracted packet and any data preceding it
            receiveBuffer.subList(0, endOfPacketMarker).clear();
        }

        // An empty array means no complete frame, and callers stop reading on that. Any junk
        // before a found frame was removed with it.
        return Bytes.toArray(packet);
    }

    // When a GATT characteristic has been changed this method can be called.
    // Depending on the data send in the gatt, execute the needed action
    @Override
    public void handleCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
        UUID uuid = c.getUuid();
        byte[] data = c.getValue();
        byte[] packet;
        if (data == null) {
            return;
        }
        // If bytes from notification characteristic
        if (uuid.equals(KotexCharacteristics.notifyUuid)) {
            packet = extractPackets(data);
            // One notification can hold several frames, so the buffer is drained with empty input
            // until nothing is left.
            while (packet.length > 0) {
                // Packets failing the length or checksum check are dropped without a callback.
                if (KotexPackets.isValidPacket(packet)) {
                    byte result = KotexPackets.dispatchPacket(packet, callbacks);
                    // 15 marks packets with no sensor state. A status packet returns its high
                    // nibble, a multiple of 16, so it always updates lastResult.
                    if (result != ((byte) 15)) {
                        lastResult = result;
                    }
                }
                packet = extractPackets(new byte[0]);
            }
        }
    }

    // Triggered by private readCharacteristic() method
    @Override
    public void handleCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
        UUID uuid = c.getUuid();
        byte[] data = c.getValue();
        if (data == null) {
            return;
        }
        if (uuid.equals(KotexCharacteristics.firmwareRevisionUuid)) {
            // Decoded with the platform default charset.
            callbacks.BACtrackFirmwareVersion(new String(data));
        }
    }

    /***************************************************************
     * Internal Methods
     **************************************************************/

    private boolean sendCommand(byte[] command) {
        // packetize command
        byte[] packet = KotexPackets.buildPacket(command);

        return writeCharacteristic(packet, KotexServices.mainServiceUuid, KotexCharacteristics.writeUuid);

    }

    /**
     * Unlike readCharacteristic, this does not check connected or notificationsEnabled. True means
     * the write was queued.
     */
    private boolean writeCharacteristic(byte[] value, UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            return false;
        }

        if (characteristic.setValue(value) == false) {
            return false;
        }

        if (gatt.writeCharacteristic(characteristic) == false) {
            return false;
        }

        return true;
    }

    /**
     * True only when the read was queued. The value arrives later through
     * handleCharacteristicRead.
     */
    private boolean readCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        if (!connected) {
            return false;
        }

        if (!notificationsEnabled) {
            return false;
        }

        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return false;
        }

        BluetoothGattCharacteristic c = service.getCharacteristic(characteristicUuid);
        if (c == null) {
            return false;
        }

        if (!gatt.readCharacteristic(c)) {
            return false;
        }

        return true;
    }
}
