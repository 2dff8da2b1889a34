/*
 * Scans for Bluetooth LE advertisements and passes each result whose device address matches one
 * configured id to BaseFragment.baseInstance.barrelUpdateData. The constructor stores the id,
 * stamps barrelStartTime, fetches the LE scanner and asks the adapter to switch on if it is off.
 * startScanning and stopScanning flip btScanning and run the start or stop call on AsyncTask's
 * background executor. Both calls pass the same leScanCallback instance, which tells the platform
 * which scan to stop.
 */
package com.zalvalor.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvalor.job.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class BluetoothHelper {

    /**
     * The scanner fetched here is null while Bluetooth is off, and enable() only starts the
     * switch-on, so the adapter may still be off when the constructor returns.
     */
    public BluetoothHelper(Context ctx, String dependentScreen, String bleDeviceAddress) {
        this.bleDeviceID = bleDeviceAddress;
        barrelStartTime = MyHelper.getDateTime();

        BluetoothManager btManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        btScanner = btManager.getAdapter().getBluetoothLeScanner();

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
        }
    }
    public String barrelStartTime = "";
    private String bleDeviceID;

    public Boolean btScanning = false;

    public void startScanning() {
        System.out.println("start scanning");
        btScanning = true;
        devicesDiscovered.clear();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Retries the scanner lookup, so a helper built while Bluetooth was off can still
                // scan later. If the lookup fails, no scan starts, though btScanning is already
                // true.
                if (btScanner == null) {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter != null)
                        btScanner = adapter.getBluetoothLeScanner();
                }
                if (btScanner != null)
                    btScanner.startScan(leScanCallback);
            }
        });
    }

    public void stopScanning() {
        System.out.println("stopping scanning");
        btScanning = false;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (btScanner != null)
                    btScanner.stopScan(leScanCallback);
            }
        });
    }

    ArrayList<BluetoothDevice> devicesDiscovered = new ArrayList<>();
    private BluetoothLeScanner btScanner;
    private ScanCallback leScanCallback =
            new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // String.matches treats bleDeviceID as a regular expression covering the whole
                    // address, so results from any other address are dropped.
                    if (result.getDevice().getAddress().matches(bleDeviceID)) {
                        Log.v("DAta 1", result.getDevice().getName() + " " + result.getDevice().getAddress() + " " + Arrays.toString(result.getScanRecord().getBytes()));

                        BaseFragment.baseInstance.barrelUpdateData(result);
                    }
                }
            };
}
