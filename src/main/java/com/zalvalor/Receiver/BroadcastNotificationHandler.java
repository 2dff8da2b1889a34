/*
 * Dispatches system broadcasts by action: Bluetooth scan-mode and adapter-state changes, location
 * provider changes, date changes, device discovery and ACL disconnects. Branches show toasts, call
 * into the static instances SwapJobsActivity.instance, BaseActivity.instance and
 * JobListTest.jobListInstance, or set static MyHelper flags. Those instances and flags hold the
 * shared state this receiver reads and changes.
 */
package com.zalvalor.Receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Toast;

import com.zalvalor.InnerModules.SwapJobsModule.SwapJobMaster.SwapJobsActivity;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.JobListTest;

public class BroadcastNotificationHandler extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {
            final int mode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR);
            // Only two scan modes are handled. When the device is merely connectable, the swap
            // screen is asked to make it discoverable again.
            switch (mode) {
                case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                    Toast.makeText(context, "Making Visible Now ...", Toast.LENGTH_SHORT).show();
                    SwapJobsActivity.instance.makeDiscoverable();
                    break;
                case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                    Toast.makeText(context, "You are Visible To Partner Device Now", Toast.LENGTH_SHORT).show();
                    break;
            }
        }else if(intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {

            final LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Toast.makeText(context,"Gps Enabled Successfully",Toast.LENGTH_SHORT).show();

                // The GPS-enabled and GPS-disabled calls differ only in the message text and the 1
                // or 0 argument.
                MyHelper.manageLocationTrackerPrefs("GPS ENABLED ","GPS STATE",MyHelper.getDateTime(),"1","",context,"0");

            }else{
                MyHelper.manageLocationTrackerPrefs("GPS DISABLED ","GPS STATE",MyHelper.getDateTime(),"0","",context,"0");

                // isGpsTriggered limits the alert to one showing while it stays true. This
                // receiver sets the flag but never clears it.
                if(!BaseActivity.instance.isGpsTriggered){
                    BaseActivity.instance.triggerGpsAlert("Please enable Gps Tracking to keep you tracked...");
                    BaseActivity.instance.isGpsTriggered = true;
                }
            }

        } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                // Only STATE_OFF is acted on, and it makes the swap screen refresh its Bluetooth
                // status.
                case BluetoothAdapter.STATE_OFF:
                    Toast.makeText(context, "Scanning  Now ...", Toast.LENGTH_SHORT).show();
                    SwapJobsActivity.instance.manageBluetoothStatus();
                    break;
            }
        }
        else if (action.equals("android.intent.action.DATE_CHANGED")){

            // An active job list rebuilds itself immediately. Otherwise isJobListDateChanged is
            // set for code that checks it later.
            if(JobListTest.jobListInstance!=null && JobListTest.jobListInstance.isJobListActive){
                JobListTest.jobListInstance.reCreateSelf();
            }else{
                MyHelper.isJobListDateChanged = true;
            }


        }
        else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            Toast.makeText(context,"Found",Toast.LENGTH_SHORT).show();

        }else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // While swapFinish is false, a dropped Bluetooth link makes the base activity
                // refresh the device state. Once a swap has finished, disconnects are ignored.
                if(!MyHelper.swapFinish) {
                    Toast.makeText(context, "Refreshing Device Please Wait", Toast.LENGTH_SHORT).show();
                    BaseActivity.instance.refreshDeviceState();
                }
        }

    }
}
