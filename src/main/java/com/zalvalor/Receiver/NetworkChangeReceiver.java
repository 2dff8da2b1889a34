/*
 * Logs each network-change broadcast into the location tracker preferences as available or not
 * available. isNetworkAvailable also tracks connection transitions in two instance fields. On the
 * first connected check after being offline, it sends a local NetworkAvailablityIdentifier
 * broadcast. If the gap exceeded two minutes, it also rebuilds the AblyReceiver singleton and asks
 * it for messages since the disconnect time.
 */
package com.zalvalor.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvalor.helper.MyHelper;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "NetworkChangeReceiver";

    /**
     * isConnected and disconnectivityTime live on this receiver instance, so outage timing only
     * spans broadcasts delivered to the same instance. disconnectivityTime starts at construction
     * time.
     */
    private boolean isConnected = false;
    private long disconnectivityTime = System.currentTimeMillis();
    private SharedPreferences prefLogin;
    private SharedPreferences.Editor editorLogin;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Log.v(LOG_TAG,"Receieved notification about network status");
        prefLogin = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        editorLogin = prefLogin.edit();
        if (!isNetworkAvailable(context)) {
            try
            {
                MyHelper.manageLocationTrackerPrefs("Network Not Available ","NetworkChangeReciever",MyHelper.getDateTime(),"0","",context,"0");
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            MyHelper.manageLocationTrackerPrefs("Network Available ","NetworkChangeReciever",MyHelper.getDateTime(),"1","",context,"0");
        }
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            // Any single network in the CONNECTED state counts as available, and the loop returns
            // at the first one found.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED )

                    {
                        if (!isConnected) {
                            isConnected = true;
                            broadcastNetworkAvailablity(context, true);
                            // After more than two minutes offline, reconnect and fetch missed messages
                            if (System.currentTimeMillis() - disconnectivityTime > 120000) {
                                AblyReceiver.instance = null;
                                AblyReceiver.getInstance();
                                if (AblyReceiver.instance != null){
                                    AblyReceiver.instance.getPreviousMessages(disconnectivityTime);
                                }
                            }
                        }
                        return true;
                    }

        }
        // The outage start is stamped only on the connected-to-offline transition, so repeated
        // offline checks keep the original disconnect time.
        if(isConnected)
            disconnectivityTime = System.currentTimeMillis();
        Log.v(LOG_TAG, "You are not connected to Internet!");
        isConnected = false;
        return false;
    }
    private void broadcastNetworkAvailablity(Context context, boolean isNetworkAvailable) {
        Intent intent = new Intent("NetworkAvailablityIdentifier");
        intent.putExtra("isNetworkAvailable", isNetworkAvailable);
        // LocalBroadcastManager delivers only to receivers registered in this app process. This
        // class only ever sends the value true.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
