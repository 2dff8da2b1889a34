/*
 * Finds nearby Bluetooth devices and connects to the one the user picks as a client. When the
 * activity is ready, the fragment registers for device-found broadcasts and, if the adapter is on,
 * loads already-bonded devices and starts discovery. Every new device goes into one shared list,
 * which is deduplicated by address and shown in a dialog backed by a parallel array of per-row
 * checked flags. Pressing Connect takes the first checked row, stops the server side, and opens a
 * client connection on a background thread. Shared Bluetooth state lives in the
 * BluetoothConnectivity and SwapHelper singletons.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobFragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.InnerModules.SwapJobsModule.BLEConnection.BluetoothConnectivity;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobAdapters.AvailableBLEDevicesAdapter;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobMaster.SwapJobsActivity;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobsThreads.ClientThread;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.R;

import java.util.ArrayList;
import java.util.Set;

import pl.droidsonroids.gif.GifImageView;

public class BLEClientConnectivityFragment extends Fragment {

    /**
     * Set in init so other classes can reach the running fragment, for example to call showMessage
     * or connectAsClient.
     */
    public static BLEClientConnectivityFragment instance;
    BluetoothConnectivity bluetoothConnectivity;
    SwapHelper swapHelper;
    ClientThread connectThread;
    private static final String TAG = "Bluetooth";
    LinearLayoutManager layoutManager = null;
    RecyclerView rlAvailSwapJob = null;
    Button btnConnect = null, btnRetry;
    private TextView tvMessageView;
    private ImageView ivConnected, ivRefreshBleState;
    GifImageView ivGif;
    private ArrayList<BluetoothDevice> devices;
    /**
     * Parallel to devices: entry i says whether row i is checked. It is handed to the list adapter
     * and read back by the Connect button.
     */
    boolean[] rowState;
    private AlertDialog dialog;
    private AvailableBLEDevicesAdapter devicesAdapter;
    private AlertDialog.Builder builderSingle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bluetooth_connectiviy, null);
        initializeView(view);
        return view;
    }

    private void initializeView(View view) {
        btnRetry = view.findViewById(R.id.btnRetry);
        tvMessageView = view.findViewById(R.id.tv_inidicator);
        ivConnected = view.findViewById(R.id.iv_connected);
        ivGif = view.findViewById(R.id.iv_gif);
        ivRefreshBleState = view.findViewById(R.id.iv_refresh_state);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity's Bluetooth status check runs before init, which resolves the singletons
        // that the later steps rely on.
        SwapJobsActivity.instance.manageBluetoothStatus();
        init();
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The receiver is registered before discovery starts so that no ACTION_FOUND broadcast is
        // missed; it is unregistered in onDestroy.
        getActivity().registerReceiver(bReciever, intentFilter);
        startConnecting();
        onClick();
    }

    private void onClick() {

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConnecting();
            }
        });

        ivRefreshBleState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.instance.refreshDeviceState();
            }
        });

        SwapJobsActivity.instance.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open Bluetooth connections are closed before the activity finishes.
                bluetoothConnectivity.closeBLEConnections();
                getActivity().finish();
            }
        });

    }

    private void startConnecting() {
        ivGif.setVisibility(View.VISIBLE);
        ivConnected.setVisibility(View.GONE);
        // With the adapter off, nothing is searched for; only the spinner is shown until Retry is
        // pressed again.
        if (bluetoothConnectivity.mBluetoothAdapter.isEnabled()) {
            startDiscovery();
        }
    }

    private void init() {
        swapHelper = SwapHelper.getInstance();
        instance = this;
        swapHelper.curFragmentName = "BluetoothConnectivityFragment";
        bluetoothConnectivity = BluetoothConnectivity.getInstance(getActivity());
        SwapJobsActivity.instance.btnNext.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void startDiscovery() {
        showMessage("Starting Discovery...", 1);
        // Bonded devices are loaded first, so the dialog can appear at once with known devices
        // while discovery adds more through bReciever.
        getPairedDevices();
        bluetoothConnectivity.mBluetoothAdapter.startDiscovery();
    }

    private void getPairedDevices() {
        // The list is reused on Retry but cleared first, so each attempt starts only from the
        // current bonded set.
        if (devices == null) {
            devices = new ArrayList<>();
        } else {
            devices.clear();
        }
        Set<BluetoothDevice> pairedDevices = bluetoothConnectivity.mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            devices.addAll(pairedDevices);
            Log.i(TAG, "Paired Number of Devices : " + pairedDevices.size());
            showPairedList();
        }
    }

    private final BroadcastReceiver bReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Discovery can report the same device more than once, and a bonded device can
                // also be found again. Duplicates are left in here and removed by address in
                // showPairedList.
                devices.add(device);
            }
            Log.i(TAG, "All BT Devices : " + devices.size());
            if (devices.size() > 0) {
                showPairedList();
            }
        }
    };

    /**
     * The client socket is created on a new thread so the connect call runs off the main thread.
     */
    public void connectAsClient() {
        showMessage("Connecting for online Bluetooth devices...", 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bluetoothConnectivity.deviceToConnect != null) {
                    // Any earlier client thread is cancelled first, so at most one is held in
                    // connectThread.
                    if (connectThread != null) {
                        connectThread.cancel();
                        connectThread = null;
                    }
                    connectThread = new ClientThread();
                    // The socket returned by connect is stored on the shared
                    // BluetoothConnectivity, where other code can use it.
                    bluetoothConnectivity.curBTSocket = connectThread.connect(bluetoothConnectivity.mBluetoothAdapter, bluetoothConnectivity.deviceToConnect, BluetoothConnectivity.MY_UUID_SECURE, bluetoothConnectivity.bluetoothHandler, getActivity(), bluetoothConnectivity.bluetoothSockets);
                    // start() is only called on a thread that has not been started yet, because
                    // starting a Thread twice throws IllegalThreadStateException.
                    if (connectThread != null && connectThread.getState() == Thread.State.NEW) {
                        connectThread.start();
                    }
                }
            }
        }).start();

    }

    public void showMessage(String message, int status) {
        // Status 8 is the only status handled specially: it switches from the spinner to a
        // disconnected icon and refreshes the device state. Every other status just keeps the
        // spinner visible and updates the text.
        if (status == 8) {
            tvMessageView.setText(message);
            ivGif.setVisibility(View.GONE);
            ivConnected.setVisibility(View.VISIBLE);
            ivConnected.setImageResource(R.drawable.phonedisconnected);
            BaseActivity.instance.refreshDeviceState();
        } else {
            ivGif.setVisibility(View.VISIBLE);
            tvMessageView.setText(message);
        }
    }

    public void showPairedList() {
        // Builds a comma-joined string of the addresses seen so far and uses it to drop repeated
        // devices. For example, [A, B, A] gives "A", then "A,B", and the third A is found in that
        // string and removed.
        StringBuilder listedAddresses = new StringBuilder("");
        for (int i = 0; i < devices.size(); i++) {
            if (listedAddresses.toString().matches("")) {
                listedAddresses = new StringBuilder(devices.get(i).getAddress());
            } else {
                if (!listedAddresses.toString().contains(devices.get(i).getAddress())) {
                    listedAddresses.append(",").append(devices.get(i).getAddress());
                } else {
                    // drop the duplicate and re-check the element that shifted into this slot
                    devices.remove(i);
                    // Stepping back makes the next pass re-check the element that moved into slot
                    // i. Without it, a duplicate directly after another one would be skipped.
                    i--;
                }
            }
        }
        // A broadcast can arrive after the fragment has been detached, when there is no activity
        // to build a dialog with.
        if (getActivity() != null) {
            bluetoothConnectionUI();
        }
    }

    private void bluetoothConnectionUI() {
        // The dialog and its Connect handler are built only once; later calls only rebind the list
        // and show the dialog again.
        if (builderSingle == null) {
            builderSingle = new AlertDialog.Builder(getActivity());
            View parent = getActivity().getLayoutInflater().inflate(R.layout.available_bluetooth_devices, null);
            builderSingle.setView(parent);

            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rlAvailSwapJob = parent.findViewById(R.id.rl_avail_swap_job);
            btnConnect = parent.findViewById(R.id.btn_connect);

            dialog = builderSingle.create();

            btnConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isSelected = false;
                    // Only the first checked row is used; the break ignores any later checked
                    // rows.
                    for (int i = 0; i < rowState.length; i++) {
                        if (rowState[i]) {
                            isSelected = true;
                            bluetoothConnectivity.deviceToConnect = devices.get(i);
                            devicesAdapter = null;
                            dialog.dismiss();
                            Log.i(TAG, "Connecting to device :" + bluetoothConnectivity.deviceToConnect.getName());
                            showMessage("Connecting to device " + bluetoothConnectivity.deviceToConnect.getName(), 1);
                            // The server thread is stopped before connecting, so this device acts
                            // only as a client for this link.
                            bluetoothConnectivity.killServerThread();
                            connectAsClient();
                            break;
                        }
                    }
                    if (!isSelected && getActivity() != null && !getActivity().isFinishing()) {
                        Toast.makeText(getActivity(), "Please Select a device to continue", Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }

        try {
            // rowState is rebuilt at the current size of devices after deduplication, so its
            // indices line up with the rows in the list.
            rowState = new boolean[devices.size()];

            for (int i = 0; i < rowState.length; i++) {
                if (!rowState[i]) {
                    rowState[i] = false;
                }
            }

            // A new adapter is created each time so it picks up the newly sized rowState array.
            devicesAdapter = new AvailableBLEDevicesAdapter(getActivity(), devices, rowState);
            rlAvailSwapJob.setAdapter(devicesAdapter);
            rlAvailSwapJob.setLayoutManager(layoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    @Override
    public void onDestroy() {
        try {
            // Android throws IllegalArgumentException when the receiver is not registered, for
            // example if onActivityCreated never ran.
            getActivity().unregisterReceiver(bReciever);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
