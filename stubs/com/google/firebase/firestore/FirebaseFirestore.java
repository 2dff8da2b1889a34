// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): keeps documents in the app's files, one JSON file per collection.
package com.google.firebase.firestore;

import android.app.ActivityThread;

import java.io.File;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        File dir = new File(ActivityThread.currentApplication().getFilesDir(), "firestore");
        return new CollectionReference(new File(dir, path + ".json"));
    }
}
