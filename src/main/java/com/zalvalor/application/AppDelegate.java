package com.zalvalor.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.androidnetworking.AndroidNetworking;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zalvalor.Receiver.NetworkChangeReceiver;
import com.zalvalor.services.BackgroundAPIService;
import com.zalvalor.services.LocationService;
import com.zalvalor.services.LocationThread;
import com.zalvalor.trackn.BaseActivity;

import org.json.JSONObject;

/**
 * The app's Application. It sets up what every screen and service relies on (the networking
 * library, the network-change receiver) and keeps the activity in front.
 */
public class AppDelegate extends Application {

    private static AppDelegate instance;
    private Activity mCurrentActivity;

    public static AppDelegate getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AndroidNetworking.initialize(getApplicationContext());
        // Connectivity broadcasts reach only receivers registered at run time.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setmCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    public int isPlayServiceAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
    }

    /**
     * A failed reply of type "force_logout" means this device's session was ended elsewhere: the
     * driver is sent back to the login screen and the caller drops the reply.
     */
    public boolean checkInvalidDeviceId(Context context, JSONObject reply) {
        if (!reply.optString("Result").equals("Failed") || !reply.optString("Type").equals("force_logout")) {
            return false;
        }
        final BaseActivity activity = BaseActivity.instance;
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.gotoLoginView();
                }
            });
        }
        return true;
    }

    public void startLocationService() {
        if (!isServiceRunning(LocationService.class)) {
            new LocationThread(this, "LocationService").start();
        }
    }

    public void startBackGroundTaskService() {
        if (!BackgroundAPIService.isServiceRunning) {
            startService(new Intent(this, BackgroundAPIService.class));
        }
        BackgroundAPIService.isServiceRunning = true;
    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
