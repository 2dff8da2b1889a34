package com.zalvalor.InnerModules.SwapJobsModule.BLEConnection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalvalor.InnerModules.SwapJobsModule.SwapJobMaster.SwapJobsActivity;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobsThreads.DeviceConnectThread;
import com.zalvalor.helper.AppConstants;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The classic Bluetooth (RFCOMM) link between two drivers' devices for swapping jobs. One device
 * listens as server, the other connects as client through ClientThread; either way the link then
 * runs through a DeviceConnectThread. Socket events come to bluetoothHandler on the main thread
 * (2 received, 3 sent, 4 connected, 8 connect error, 10 send failed, 11 socket closed) and go on
 * to SwapJobsActivity. Messages are JSON arrays ending in "__END__".
 */
@SuppressLint("MissingPermission")
public class BluetoothConnectivity {

    public static final String TAG = "BluetoothConnectivity";
    /**
     * Service record of the swap link; both devices must use the same one.
     */
    public static final UUID MY_UUID_SECURE = UUID.fromString("5f3b6a2e-9c41-4d7a-b8e2-1c0d7a9e4f36");
    private static final String SERVICE_NAME = "SwapJobs";
    private static BluetoothConnectivity instance;

    private final Context context;
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothDevice deviceToConnect;
    public BluetoothSocket curBTSocket;
    public ArrayList<BluetoothSocket> bluetoothSockets = new ArrayList<>();
    public ServerConnectThread serverConnectThread;
    public DeviceConnectThread deviceConnectThread;
    public Handler bluetoothHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleSocketEvent(msg);
            return true;
        }
    });

    private BluetoothConnectivity(Context context) {
        this.context = context.getApplicationContext();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static synchronized BluetoothConnectivity getInstance(Context context) {
        if (instance == null)
            instance = new BluetoothConnectivity(context);
        return instance;
    }

    /**
     * False when the device has no Bluetooth adapter.
     */
    public boolean checkCompatibility() {
        return mBluetoothAdapter != null;
    }

    /**
     * Asks the user to switch Bluetooth on when it is off.
     */
    public void turnBluetoothOn() {
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            enableIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(enableIntent);
        }
    }

    /**
     * Listens for one partner, unless a listener already runs.
     */
    public void startAsServer() {
        if (serverConnectThread != null && serverConnectThread.isAlive())
            return;
        try {
            serverConnectThread = new ServerConnectThread(
                    mBluetoothAdapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, MY_UUID_SECURE));
            serverConnectThread.start();
        } catch (IOException | SecurityException e) {
            Log.d(TAG, "Could not listen: " + e);
            serverConnectThread = null;
        }
    }

    public void killServerThread() {
        if (serverConnectThread != null) {
            serverConnectThread.cancel();
            serverConnectThread = null;
        }
    }

    /**
     * Drops the current link and stops listening.
     */
    public void disconnect() {
        if (deviceConnectThread != null) {
            deviceConnectThread.closeDataStreams();
            deviceConnectThread.cancel();
        }
        close(curBTSocket);
        bluetoothSockets.remove(curBTSocket);
        curBTSocket = null;
        killServerThread();
    }

    /**
     * Closes every link and the listener, and forgets the partner.
     */
    public void closeBLEConnections() {
        disconnect();
        for (BluetoothSocket socket : bluetoothSockets)
            close(socket);
        bluetoothSockets = new ArrayList<>();
        curBTSocket = null;
        deviceToConnect = null;
        deviceConnectThread = null;
    }

    /**
     * Writes one message to the partner; the result arrives as event 3 (sent) or 10 (failed).
     */
    public void sendMessageToDevice(String message) {
        if (deviceConnectThread != null && deviceConnectThread.mOutStream != null) {
            deviceConnectThread.write(message.getBytes(StandardCharsets.UTF_8));
        } else {
            bluetoothHandler.obtainMessage(AppConstants.MESSAGE_BROKEN_PIPE, 0, -1,
                    "Unable Send Request Connection Lost with Partner, Please Try Again ".getBytes()).sendToTarget();
        }
    }

    private void close(BluetoothSocket socket) {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            Log.d(TAG, "Could not close socket: " + e);
        }
    }

    private void handleSocketEvent(Message msg) {
        byte[] bytes = (byte[]) msg.obj;
        String text = bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
        SwapJobsActivity activity = SwapJobsActivity.instance;
        switch (msg.what) {
            case AppConstants.MESSAGE_READ:
                if (activity != null)
                    activity.onMessageReceived(text);
                break;
            case AppConstants.MESSAGE_WRITE:
                String token = sentToken(text);
                if (activity != null && token != null)
                    activity.onMessageSent(token);
                break;
            case AppConstants.MESSAGE_DEVICE_NAME:
                // ClientThread posts this before its socket is stored, so the socket is looked up
                // by device name and the event is retried briefly until it is there.
                BluetoothSocket socket = findSocket(text);
                if (socket == null) {
                    if (msg.arg1 < 20)
                        bluetoothHandler.sendMessageDelayed(bluetoothHandler.obtainMessage(AppConstants.MESSAGE_DEVICE_NAME, msg.arg1 + 1, -1, bytes), 100);
                    break;
                }
                curBTSocket = socket;
                if (deviceConnectThread == null || deviceConnectThread.mSocket != socket) {
                    deviceConnectThread = new DeviceConnectThread(socket, bluetoothHandler);
                    deviceConnectThread.start();
                }
                if (activity != null) {
                    activity.onMessageReceived("Connected");
                    activity.onConnectionCreated();
                }
                break;
            case 8:
                if (activity != null)
                    activity.handlingErrorMessages(text, 8);
                break;
            case AppConstants.MESSAGE_BROKEN_PIPE:
                if (activity != null)
                    activity.brokenPipeError(text);
                break;
            case AppConstants.MESSAGE_SOCKET_CLOSED:
                Log.i(TAG, text);
                break;
        }
    }

    private BluetoothSocket findSocket(String deviceName) {
        if (curBTSocket != null && String.valueOf(curBTSocket.getRemoteDevice().getName()).equals(deviceName))
            return curBTSocket;
        for (BluetoothSocket socket : bluetoothSockets) {
            if (String.valueOf(socket.getRemoteDevice().getName()).equals(deviceName))
                return socket;
        }
        return null;
    }

    /**
     * The MESSAGE_TOKEN of the first object in a sent message, or null when it has none.
     */
    private static String sentToken(String message) {
        try {
            JSONArray array = new JSONArray(message.replace("__END__", ""));
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).has("MESSAGE_TOKEN"))
                    return array.getJSONObject(i).getString("MESSAGE_TOKEN");
            }
        } catch (JSONException e) {
            Log.d(TAG, "Sent message is not a token array: " + e);
        }
        return null;
    }

    /**
     * Waits for one partner to connect, then stops listening.
     */
    public class ServerConnectThread extends Thread {
        private final BluetoothServerSocket serverSocket;

        ServerConnectThread(BluetoothServerSocket serverSocket) {
            this.serverSocket = serverSocket;
        }

        @Override
        public void run() {
            try {
                final BluetoothSocket socket = serverSocket.accept();
                // The fields are only touched on the main thread.
                bluetoothHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        curBTSocket = socket;
                        bluetoothSockets.add(socket);
                        bluetoothHandler.obtainMessage(AppConstants.MESSAGE_DEVICE_NAME, 0, -1,
                                String.valueOf(socket.getRemoteDevice().getName()).getBytes(StandardCharsets.UTF_8)).sendToTarget();
                    }
                });
            } catch (IOException e) {
                // Closed by cancel() or the adapter went off.
                Log.d(TAG, "Listening ended: " + e);
            } finally {
                cancel();
            }
        }

        public void cancel() {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Log.d(TAG, "Could not close server socket: " + e);
            }
        }
    }
}
