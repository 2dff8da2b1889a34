// Stand-in for Firebase Crashlytics' internal HttpResponse (com.google.firebase:firebase-crashlytics).
package com.google.firebase.crashlytics.internal.network;

public class HttpResponse {
    private final int code;
    private final String body;

    HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public String body() {
        return body;
    }
}
