/*
 * Checks which scheme a server address answers on, off the main thread, and stores the outcome in
 * the "logindata" preferences. doInBackground runs getAddressProtocolURL, which sends one request
 * and returns either the address or the Location header of a 301, 302, 303 or 308 reply.
 * onPostExecute splits that result at "://", saves both parts, sets
 * MyHelper.isServerProtocolChecked and notifies LoginScreenFragment.instance. When the request
 * throws, the flag is cleared, the reject listener runs and an empty string is passed on to
 * onPostExecute.
 */
package com.zalvalor.ExternalFiles.webCalls.AsyncTasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.LoginScreenFragment;

import java.net.HttpURLConnection;
import java.net.URL;

public class WebProtocolChecker extends AsyncTask<Void, Void, String> {
    private String address;
    private Context context;
    private SharedPreferences loginPrefs;
    private SharedPreferences.Editor loginPrefsEditor;

    public WebProtocolChecker(Context context, String address) {
        this.context = context;
        this.address = address;
        // The editor is made once and reused for both writes after the check.
        SharedPreferences loadData = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        this.loginPrefs = loadData;
        this.loginPrefsEditor = loadData.edit();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return getAddressProtocolURL(this.address);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // An empty string sends onPostExecute down its failure path, so nothing is saved.
            return "";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            String[] splitData = null;
            if (!s.matches("") && s.contains("http")) {
                splitData = s.split("://");
            }
            String protocolType = splitData[0];
            this.loginPrefsEditor.putString("httpApprovedProtocol", protocolType + "://").apply();
            this.loginPrefsEditor.putString("checkedAddress", splitData[1]).apply();
            MyHelper.isServerProtocolChecked = true;
            LoginScreenFragment.instance.onServerProtocolApprovedListener();
        } catch (Exception e) {
            MyHelper.isServerProtocolChecked = false;
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public static String getAddressProtocolURL(String address) {
        boolean redirect;
        HttpURLConnection connection = null;
        try {
            if (!address.startsWith("http://") && !address.startsWith("https://")) {
                address = "http://" + address;
            }
            URL url = new URL(address);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // 5000 ms connect and read timeouts stop the check from blocking the background thread for long.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            connection.addRequestProperty("User-Agent", "Mozilla");
            connection.addRequestProperty("Referer", "google.com");
            System.out.println("Request URL ... " + address);
            boolean redirect2 = false;
            int status = connection.getResponseCode();
            // getResponseCode sends the request. A 200, or any status other than the four redirect
            // codes, returns the address unchanged, so a 404 still counts as an answer. A redirect
            // returns the Location value without requesting it, so only one hop is read.
            if (status != HttpURLConnection.HTTP_OK) {
                if (status != 302 && status != 301 && status != 303 && status != 308) {
                    redirect = false;
                } else {
                    redirect = true;
                }
                redirect2 = redirect;
            }
            if (redirect2) {
                String newUrl = connection.getHeaderField("Location");
                System.out.println("Redirect to URL : " + newUrl);
                address = newUrl;
            }
            return address;
        } catch (Exception e) {
            // A failed request marks the protocol as unchecked and notifies the login screen. It
            // then returns an empty string.
            MyHelper.isServerProtocolChecked = false;
            LoginScreenFragment.instance.onServerProtocolRejectListener();
            e.printStackTrace();
            return "";
        } finally {
            // Runs on every return and on exceptions, so the connection is released whether the
            // check passed or failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
