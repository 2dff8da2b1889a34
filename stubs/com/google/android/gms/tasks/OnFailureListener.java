// Stand-in for Play services Tasks' OnFailureListener (com.google.android.gms:play-services-tasks).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
