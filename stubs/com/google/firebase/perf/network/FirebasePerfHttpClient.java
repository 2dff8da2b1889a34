// Stand-in for Firebase Performance's Apache HttpClient wrapper (com.google.firebase:firebase-perf): executes the request and logs the http metric.
package com.google.firebase.perf.network;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class FirebasePerfHttpClient {
    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        long start = SystemClock.elapsedRealtime();
        HttpResponse response = client.execute(request);
        // Logcat only; Performance Monitoring records a network request trace for upload.
        Log.i("Perf", "http " + request.getMethod() + " " + request.getURI() + " -> " + response.getStatusLine().getStatusCode()
                + " in " + (SystemClock.elapsedRealtime() - start) + " ms");
        return response;
    }
}
