// Stand-in for Firebase Performance's OkHttp wrapper (com.google.firebase:firebase-perf): executes the call and logs the http metric.
package com.google.firebase.perf.network;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    public static Response execute(Call call) throws IOException {
        long start = SystemClock.elapsedRealtime();
        Response response = call.execute();
        Log.i("Perf", "http " + call.request().method() + " " + call.request().url() + " -> " + response.code()
                + " in " + (SystemClock.elapsedRealtime() - start) + " ms");
        return response;
    }
}
