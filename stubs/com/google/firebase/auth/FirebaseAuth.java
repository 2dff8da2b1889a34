// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), a sign-in service: anonymous sign-in keeps a local user id (a UUID) in the app's SharedPreferences.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("firebase_auth", 0);
    }

    public Task<AuthResult> signInAnonymously() {
        if (prefs().getString("uid", null) == null) {
            prefs().edit().putString("uid", UUID.randomUUID().toString()).apply();
        }
        return new Task<>(new AuthResult() {
        }, null);
    }

    public FirebaseUser getCurrentUser() {
        String uid = prefs().getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid);
    }
}
