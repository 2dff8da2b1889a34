// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking) AndroidNetworking: starts requests, which OkHttp carries out.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public final class AndroidNetworking {
    private static OkHttpClient client;

    private AndroidNetworking() {
    }

    /** Sets up the client every request goes through. */
    public static synchronized void initialize(Context context) {
        client = new OkHttpClient();
    }

    /** The client every request goes through; made here if initialize was not called. */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /** A multipart POST to the URL. */
    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }
}
