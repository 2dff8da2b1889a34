/*
 * Opens an RFCOMM Bluetooth connection to a partner device, reusing a socket from the caller's
 * list when one has the same remote device name. connect does all its work on the calling thread:
 * it cancels discovery, connects if needed, reports the result through the handler, and adds a new
 * socket to the list. The socket stays in bTSocket so that cancel can close it later.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobsThreads;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import com.zalvalor.helper.AppConstants;
import com.zalvalor.trackn.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class ClientThread extends Thread {
    /**
     * Set by connect and read by cancel; it is not reset between calls, so a later connect with no
     * matching list entry keeps the earlier socket.
     */
    private BluetoothSocket bTSocket = null;
    boolean isSocketClosed = false;

    public static final String TAG = "ClientThread";

    public BluetoothSocket connect(BluetoothAdapter bAdapter, BluetoothDevice bDevice, UUID myUUID, Handler mHandler, Activity cntx, ArrayList<BluetoothSocket> sockets) {

        boolean socketAlreadyConnected = false;
        try {
            if (sockets != null) {
                for (int i = 0; i < sockets.size(); i++) {
                    // Sockets are matched by the remote device's name, not by its address.
                    if (sockets.get(i).getRemoteDevice().getName().equals(bDevice.getName())) {
                        bTSocket = sockets.get(i);
                        socketAlreadyConnected = true;
                        break;
                    }
                }
            }

            if (bTSocket == null)
                bTSocket = bDevice.createRfcommSocketToServiceRecord(myUUID);


        } catch (IOException e) {
            Log.d(TAG, "Could not create RFCOMM socket:" + e.toString());
            // Creation is attempted only while bTSocket is null, so this returns null.
            return bTSocket;
        }

        // Discovery is stopped before connecting because an active scan slows or disrupts a
        // Bluetooth connection.
        bAdapter.cancelDiscovery();

        try {
            if (!bTSocket.isConnected())
                bTSocket.connect();

        } catch (IOException connectException) {

            // matches needs the message to be exactly socket closed; in that case matching entries
            // are removed from the list, the activity refreshes its device state, and the closed
            // socket is returned.
            if (connectException.getMessage().matches("socket closed")) {

                for (int i = 0; i < sockets.size(); i++) {
                    if (sockets.get(i).getRemoteDevice().getName().equals(bDevice.getName())) {
                        sockets.remove(i);
                    }
                }

                BaseActivity.instance.refreshDeviceState();
                return bTSocket;

            } else {
                // Any other connect error is reported to the handler, and the socket is closed and
                // then returned.
                mHandler.obtainMessage(8, 0, -1, "Connection Error . Make Sure Partner is nearby and in Swap Receiving Mode".getBytes()).sendToTarget();
                Log.d(TAG, "Could not connect: " + connectException.toString());
                try {
                    bTSocket.close();
                } catch (IOException closeException) {
                    mHandler.obtainMessage(8, 0, -1, "Unable To Connect Socket Is Closed".getBytes()).sendToTarget();
                    Log.d(TAG, "Could not close connection:" + connectException.toString());
                }
                return bTSocket;

            }
        }

        // Only a successful connect reaches this point, and the handler receives the partner's
        // name as bytes.
        mHandler.obtainMessage(AppConstants.MESSAGE_DEVICE_NAME, 0, -1, bDevice.getName().getBytes()).sendToTarget();

        // A list created here is local to this method, so the caller sees the new socket only if
        // it passed in a non-null list.
        if (sockets == null) {
            sockets = new ArrayList<>();
        }

        if (!socketAlreadyConnected) {
            sockets.add(bTSocket);
        }

        return bTSocket;
    }

    /**
     * Returns false only if closing throws; with no socket to close it returns true.
     */
    public boolean cancel() {
        if (bTSocket != null) {
            try {
                bTSocket.close();
            } catch (IOException e) {
                Log.d(TAG, "Could not close connection:" + e.toString());
                return false;
            }
        }
        return true;
    }

}
