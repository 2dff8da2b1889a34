package com.zalvalor.util;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Reduces the sensor's angle to four device orientations and reports only changes:
 * 0 portrait, 1 landscape, 2 reverse portrait, 3 reverse landscape.
 */
public abstract class SimpleOrientationListener extends OrientationEventListener {

    private int lastOrientation = -1;

    public SimpleOrientationListener(Context context) {
        super(context);
    }

    @Override
    public final void onOrientationChanged(int angle) {
        if (angle == ORIENTATION_UNKNOWN)
            return;
        // The angle grows clockwise from the natural portrait position, so a device turned to
        // 90 degrees has its top on the right: reverse landscape.
        int orientation;
        if (angle >= 315 || angle < 45)
            orientation = 0;
        else if (angle < 135)
            orientation = 3;
        else if (angle < 225)
            orientation = 2;
        else
            orientation = 1;
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            onSimpleOrientationChanged(orientation);
        }
    }

    public abstract void onSimpleOrientationChanged(int orientation);
}
