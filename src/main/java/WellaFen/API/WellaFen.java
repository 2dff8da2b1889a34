/*
 * Finds and connects to a nearby breathalyzer over Bluetooth LE, then hands the GATT traffic to
 * the protocol class for that device family. connectToNearestBreathalyzer scans for 500 ms and
 * collects devices with matching names. It then picks the strongest signal and connects with a 10
 * second timeout. On connect the device name chooses DATechProtocol or KotexDeviceController, and
 * services are discovered. The chosen protocol then receives every characteristic event. The
 * request methods, the GATT callback and the timeout share the gatt, protocol and connected
 * fields, and all events reach the app through WellaFenCallbacks.
 */
package WellaFen.API;

import WellaFen.DATech.DATechProtocol;
import WellaFen.Exceptions.BluetoothLENotSupportedException;
import WellaFen.Exceptions.BluetoothNotEnabledException;
import WellaFen.Kotex.KotexDeviceController;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class WellaFen {

    private final Context context;
    private final WellaFenCallbacks callbacks;
    private final BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt gatt;

    /**
     * Handler() with no arguments binds to the calling thread's Looper, so this object must be
     * created on a thread that has one; the scan delay and the connection timeout both run there.
     */
    private final Handler handler = new Handler();
    /**
     * Fires 10 seconds after connectToDevice unless a connected or disconnected state change
     * removes it first; it tears down the pending GATT handle so a later connect starts fresh.
     */
    private final Runnable connectionTimeout = new Runnable() {
        @Override
        public void run() {
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
            callbacks.BACtrackConnectionTimeout();
        }
    };

    private BreathalyzerProtocol protocol;

    private class ScannedDevice {
        public final BluetoothDevice device;
        public final int rssi;

        public ScannedDevice(BluetoothDevice device, int rssi) {
            this.device = device;
            this.rssi = rssi;
        }
    }

    /**
     * Keyed by device address, so repeated advertisements from one device during a scan keep only
     * its latest RSSI instead of adding entries.
     */
    private Map<String, ScannedDevice> scannedDevices = new HashMap<String, ScannedDevice>();
    private boolean scanning = false;
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = device.getName();
            // Only names exactly "SmartBreathalyzer" or starting with "bacTrack" are kept, and
            // devices with no advertised name are skipped; the same two patterns later choose the
            // protocol class.
            if (name != null && (name.equals("SmartBreathalyzer") || name.startsWith("bacTrack"))) {
                scannedDevices.put(device.getAddress(), new ScannedDevice(device, rssi));
            }
        }
    };
    /**
     * Set true only when the GATT connection reports STATE_CONNECTED and false on
     * STATE_DISCONNECTED; the public request methods refuse while it is false.
     */
    private boolean connected;

    /**
     * Throws before any scan can start if the hardware lacks BLE or the adapter is off, so the
     * caller must handle both exceptions and build a new instance once Bluetooth is enabled.
     */
    public WellaFen(Context context, WellaFenCallbacks callbacks) throws BluetoothLENotSupportedException, BluetoothNotEnabledException {
        this.context = context;
        this.callbacks = callbacks;

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new BluetoothLENotSupportedException("Bluetooth Low Energy is not available on this device.");
        }

        bluetoothAdapter = ((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        if (!bluetoothAdapter.isEnabled()) {
            throw new BluetoothNotEnabledException("Bluetooth is not currently enabled on this device. Please enable Bluetooth first.");
        }
    }

    /**
     * Results arrive only through callbacks, ending in onDeviceNotFound,
     * BACtrackConnectionTimeout, onConnectionFailed, or BACtrackDidConnect followed by
     * BACtrackConnected.
     */
    public void connectToNearestBreathalyzer() {
        if (connected) return;
        startScan();
    }

    /**
     * Only asks the stack to disconnect; state is cleared and the handle closed later, when the
     * STATE_DISCONNECTED callback arrives.
     */
    public void disconnect() {
        if (!connected) return;
        gatt.disconnect();
    }

    /**
     * A true return means the read was issued, not that a version is known; false also covers the
     * window where the link is up but no protocol has been chosen.
     */
    public boolean getFirmwareVersion() {
        if (!connected) return false;
        if (protocol == null) return false;
        return protocol.requestFirmwareVersion();
    }

    public boolean startCountdown() {
        if (!connected) return false;
        if (protocol == null) return false;
        return protocol.requestCountdown();
    }



    // Scans briefly, then connects to the strongest breathalyzer signal found.
    private void startScan() {
        if (scanning) return;
        scanning = true;
        scannedDevices.clear();
        // The delayed task is posted before the scan starts, so the 500 ms window begins at once;
        // scanning stays true until it runs, so repeat calls inside that window are ignored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothDevice device = selectNearestDevice();
                if (device == null) {
                    scanning = false;
                    callbacks.onDeviceNotFound();
                } else {
                    connectToDevice(device);
                }

                scanning = false;
            }
        }, 500);
        bluetoothAdapter.startLeScan(scanCallback);
    }

    /**
     * Stops the scan and picks the highest RSSI seen, e.g. entries at -75 and -60 dBm yield the
     * -60 device; returns null if Bluetooth was turned off mid-scan or nothing matched.
     */
    private BluetoothDevice selectNearestDevice() {
        if (!bluetoothAdapter.isEnabled()) return null;
        bluetoothAdapter.stopLeScan(scanCallback);

        if (scannedDevices.size() == 0) return null;
        BluetoothDevice bestDevice = null;
        Integer bestRssi = null;

        for (ScannedDevice scannedDevice : scannedDevices.values()) {
            if (bestRssi == null || scannedDevice.rssi > bestRssi) {
                bestRssi = scannedDevice.rssi;
                bestDevice = scannedDevice.device;
            }
        }

        if (bestDevice == null) return null;
        return bestDevice;
    }

    private void connectToDevice(BluetoothDevice device) {
        // With autoConnect false the stack tries a direct connection now instead of waiting for
        // the device to reappear.
        gatt = device.connectGatt(context, false, gattCallback);
        handler.postDelayed(connectionTimeout, 10000);
    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Removing the timeout here is what keeps a successful connection from being torn down
            // 10 seconds later.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                handler.removeCallbacks(connectionTimeout);

                protocol = null;


                // The protocol is built from the handle stored by connectToDevice, and it is
                // assigned before discoverServices so that onServicesDiscovered has a protocol to
                // forward to.
                if (gatt.getDevice().getName().equals("SmartBreathalyzer")) {

                    protocol = new DATechProtocol(context, WellaFen.this.gatt, callbacks);
                    callbacks.BACtrackDidConnect("SmartBreathalyzer");
                } else if (gatt.getDevice().getName().startsWith("bacTrack")) {

                    protocol = new KotexDeviceController(context, WellaFen.this.gatt, callbacks);
                    callbacks.BACtrackDidConnect("bacTrack");

                } else {
                    callbacks.onConnectionFailed();
                }


                if (!WellaFen.this.gatt.discoverServices()){

                    callbacks.onConnectionFailed();
                }





            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clears every piece of per-connection state so that connectToNearestBreathalyzer
                // and the request methods behave as they did before the first connect.
                handler.removeCallbacks(connectionTimeout);
                WellaFen.this.gatt = null;
                protocol = null;
                connected = false;
                gatt.close();
                callbacks.BACtrackDisconnected();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Characteristic traffic goes straight to the protocol chosen at connect time; each
            // family decodes its own values and reports them through the shared callbacks.
            protocol.handleCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            protocol.handleCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The protocol enables its notifications first, and only then does BACtrackConnected
            // tell the app the link is ready for requests.
            protocol.onServicesDiscovered(gatt, status);

            callbacks.BACtrackConnected();
        }
    };


}
