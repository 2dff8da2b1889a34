// Stand-in for Firebase Crashlytics' internal HTTP method enum (com.google.firebase:firebase-crashlytics).
package com.google.firebase.crashlytics.internal.network;

public enum HttpMethod {
    GET
}
