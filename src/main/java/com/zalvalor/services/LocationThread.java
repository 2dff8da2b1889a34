package com.zalvalor.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts LocationService off the UI thread and records in the "logindata" preferences that it
 * runs. The last started thread is kept in lastStarted, so logout can interrupt it.
 */
public class LocationThread extends Thread {

    public static Thread lastStarted;
    private final Context context;

    public LocationThread(Context context, String name) {
        super(name);
        this.context = context.getApplicationContext();
        lastStarted = this;
    }

    @Override
    public void run() {
        if (isInterrupted())
            return;
        Intent intent = new Intent(context, LocationService.class);
        // From Android O, a service started while the app may be in the background must go
        // through startForegroundService; LocationService then calls startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
        context.getSharedPreferences("logindata", Context.MODE_PRIVATE).edit()
                .putBoolean("isLocationServiceRunning", true).apply();
    }
}
