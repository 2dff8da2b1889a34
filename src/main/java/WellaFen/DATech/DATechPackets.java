/*
 * Frames outgoing commands and unframes and decodes incoming notifications for the DATech device
 * family. buildPacket wraps a payload between STX 2 and ETX 0xe0 in a fixed 20-byte buffer, and
 * parsePacket pulls the payload back out from between those markers. dispatchNotification maps the
 * payload's type and subtype bytes onto WellaFenCallbacks calls.
 */
package WellaFen.DATech;

import WellaFen.API.WellaFenCallbacks;

import com.google.common.primitives.Bytes;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class DATechPackets {
    /**
     * The result is always 20 bytes padded with zeros, e.g. payload {0x10} gives 2, 0x10, 0xe0 and
     * then 17 zeros; a payload over 18 bytes makes put throw BufferOverflowException.
     */
    public static byte[] buildPacket(byte[] input) {
        ByteBuffer packet = ByteBuffer.wrap(new byte[20]);
        packet.put((byte)2); //STX
        packet.put(input);
        packet.put((byte)0xe0); //ETX
        return packet.array();
    }

    /**
     * Skips bytes until the first 2, then collects bytes up to the next 0xe0; with no 2 the result
     * is empty, and with no 0xe0 everything after the 2 is kept.
     */
    public static byte[] parsePacket(byte[] input) {
        List<Byte> packet = new LinkedList<Byte>();
        boolean inPacket = false;
        for (byte b : input) {
            if (!inPacket) {
                if (b != 2) continue;
                inPacket = true;
                continue;
            }
            if (b == (byte)0xe0) {
                break;
            }
            packet.add(b);
        }
        return Bytes.toArray(packet);
    }

    public static void dispatchNotification(byte[] packet, WellaFenCallbacks callbacks) {
        // Each branch reads fixed offsets, so the payload must be long enough for its type; for
        // example, a countdown reads byte 4.
        switch (packet[0]) {
            case (byte) 0x81: {
                switch (packet[1]) {
                    case 1:
                        callbacks.BACtrackCountdown(packet[4]);
                        break;
                    case 2:
                        callbacks.BACtrackStart();
                        break;
                    case 3:
                        callbacks.BACtrackBlow();
                        break;
                    case 4:
                        callbacks.BACtrackAnalyzing();
                        break;
                    case 5:
                        // Big-endian and unsigned: bytes 0x00 0x50 give 80, which is reported as
                        // 0.008.
                        int bacPercentage = (packet[3] & 0xff) + ((packet[2] & 0xff) * 256);
                        float bac = (float)bacPercentage / 10000f;
                        callbacks.BACtrackResults(bac);
                        break;
                }
                break;
            }
            case (byte) 0x82:
                callbacks.BACtrackError(packet[1]);
                break;
            case (byte) 0x85:
                if (packet.length == 3) {
                    // Three-byte payloads carry the value in bytes 1-2 and eleven-byte payloads in
                    // bytes 5-6, e.g. 0x01 0x2C gives 300; payloads of other lengths are ignored.
                    int rawValue = (packet[1] & 0xff) * 256 + (packet[2] & 0xff);
                    callbacks.onRawValueReceived(rawValue);
                } else if (packet.length == 11) {
                    int rawValue = (packet[5] & 0xff) * 256 + (packet[6] & 0xff);
                    callbacks.onRawValueReceived(rawValue);
                }
                break;
        }
    }
}
