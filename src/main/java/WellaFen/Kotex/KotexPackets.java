/*
 * Frames outgoing command payloads, and validates and routes incoming packets for the breathalyzer
 * link. Outgoing payloads get start and end markers, a length byte and an XOR checksum. Incoming
 * packets arrive with their markers already stripped, as length, payload and checksum. Once
 * validated, the first payload byte picks the error, status or data handler, and each handler
 * reports through WellaFenCallbacks. Status handling also arms or cancels a disconnect timeout on
 * one shared main-thread Handler.
 */
package WellaFen.Kotex;

import WellaFen.API.WellaFenCallbacks;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class KotexPackets {

    static Handler mainHandler;

    /***************************************************************
     * Packet Building / Extraction
     **************************************************************/

    public static byte[] buildPacket(byte[] payload) {
        // The frame is a fixed 20 bytes, and its seven framing bytes leave room for at most 13
        // payload bytes; a longer payload makes put throw BufferOverflowException, and unused tail
        // bytes stay zero.
        ByteBuffer packet = ByteBuffer.wrap(new byte[20]);
        packet.put((byte)16);
        packet.put((byte)2);
        packet.put((byte)payload.length);
        packet.put(payload);
        packet.put(computeChecksum(payload));
        packet.put((byte)16);
        packet.put((byte)23);

        return packet.array();
    }

    /**
     * XORs the length byte with every payload byte; for {118, 0}, 2 ^ 118 ^ 0 = 116, so
     * buildPacket yields 16, 2, 2, 118, 0, 116, 16, 23 followed by twelve zeros.
     */
    private static byte computeChecksum(byte[] payload) {
        byte checksum = (byte) payload.length;
        for (byte data : payload) {
            checksum ^= data;
        }

        return checksum;
    }

    private static byte[] unwrapPacket(byte[] rawPacket) {
        byte[] packet = new byte[0];

        // Drops the leading length byte and the trailing checksum; an input of three bytes or
        // fewer, meaning a payload under two bytes, yields an empty array, which isValidPacket
        // rejects.
        if (rawPacket.length > 3) {
            packet = Arrays.copyOfRange(rawPacket, 1, rawPacket.length - 1);
        }

        return packet;
    }

    public static boolean isValidPacket(byte[] rawPacket) {
        byte[] packet = unwrapPacket(rawPacket);
        if (packet.length == 0) {
            return false;
        }

        // verify packet length
        if (packet.length != (int) rawPacket[0]) {
            return false;
        }

        // verify checksum
        return (computeChecksum(packet) == rawPacket[rawPacket.length - 1]);
    }


    /**
     * Created once, on first use, bound to the main thread's Looper. All
     * timeouts share this Handler.
     */
    public static Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /***************************************************************
     * Packet Reception Handling
     **************************************************************/

    public static byte dispatchStatus(byte[] rawPacket, final WellaFenCallbacks callbacks) {
        assert (rawPacket.length == 5);

        // The high nibble stays in place as the returned sensor state, and the low nibble picks
        // the breath stage; 0x35 gives 0x30 and stage 5.
        byte sensorState = (byte)(rawPacket[1] & 0xf0);
        byte breathState = (byte)(rawPacket[1] & 0xf);

        byte countdown = rawPacket[2];
        byte[] data = Arrays.copyOfRange(rawPacket, 3, 5);

        final Handler handler = getHandler();

        // Reports a disconnect when it fires; each stage that posts it first clears all pending
        // messages on the shared Handler, so a new timeout replaces any earlier one.
        Runnable blowRunnable = new Runnable() {
            @Override
            public void run() {
                callbacks.BACtrackDisconnected();
            }
        };

        switch (breathState) {
            case 0:
                // restart the timeout
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(blowRunnable, 5000);
                break;
            case 1:
                //we have started or have receieved some countdown data
                handler.removeCallbacksAndMessages(null);
                // Integer division turns the raw count into seconds: 8 gives 9 / 3 = 3, and 0
                // gives 0.
                int countdownInSeconds = (countdown+1)/3;
                callbacks.BACtrackCountdown(countdownInSeconds);
                break;
            case 2:
                //we have just started
                callbacks.BACtrackStart();
                break;
            case 3:
                // we are waiting for the user to blow
                callbacks.BACtrackBlow();
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(blowRunnable, 10000);
                break;
            case 4:
                // we are analyzing the breath
                callbacks.BACtrackAnalyzing();
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(blowRunnable, 10000);
                break;
            case 5:
                // we have results
                handler.removeCallbacksAndMessages(null);
                callbacks.BACtrackAnalyzing();
                // Reads a little-endian 16-bit value scaled by 1/10000: bytes {0x2C, 0x01} give
                // 256 + 44 = 300, reported as 0.03.
                float alcoholContent = ((16 * 16 * (data[1] & 0xff)) + (data[0] & 0xff)) / 10000.0f;
                callbacks.BACtrackResults(alcoholContent);
                handler.removeCallbacksAndMessages(null);
                break;
        }

        // Only the high nibble survives, so this is never 15, the value the other paths return to
        // mean no sensor state.
        return sensorState;
    }

    public static void dispatchData(byte[] rawPacket, WellaFenCallbacks callbacks) {
        assert (rawPacket.length > 3);

        byte dataType = rawPacket[1];
        byte dataLength = rawPacket[2];
        //check what we have
        switch (dataType) {
            case 1:
                // Reads a big-endian 16-bit value: bytes 0x01, 0x02 give 258.
                int adcValue = (16 * 16 * (rawPacket[3] & 0xff)) + (rawPacket[4] & 0xff);
                callbacks.onRawValueReceived(adcValue);
                break;
            case 16: {
                byte sensorState = rawPacket[3];
                callbacks.onStatusReceived(sensorState);
                break;
            }
            default:
                break;
        }
    }

    public static byte dispatchPacket(byte[] rawPacket, final WellaFenCallbacks callbacks) {
        byte[] packet = unwrapPacket(rawPacket);

        // Indexes the payload directly, so callers must pass only packets that isValidPacket
        // accepted.
        switch (packet[0]) {
            case -126:
                // if we have had an error
                byte errorType = packet[1];
                callbacks.BACtrackError(errorType);
                return 15;
            case -127:
                // handle result packet
                return dispatchStatus(packet, callbacks);
            case -125:
                // handle sensor reading packet
                dispatchData(packet, callbacks);
                return 15;
        }

        return 15;
    }



}
