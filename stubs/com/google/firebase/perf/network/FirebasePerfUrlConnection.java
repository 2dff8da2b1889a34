// Stand-in for Firebase Performance's URLConnection wrapper (com.google.firebase:firebase-perf): logs the URL and returns the connection as it is.
package com.google.firebase.perf.network;

import android.util.Log;

import java.io.IOException;
import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) throws IOException {
        if (connection instanceof URLConnection) {
            Log.i("Perf", "http " + ((URLConnection) connection).getURL());
        }
        return connection;
    }
}
