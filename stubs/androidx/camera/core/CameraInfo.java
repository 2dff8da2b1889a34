// Stand-in for AndroidX CameraX (androidx.camera:camera-core) CameraInfo: the lens facing and its sensor orientation.
package androidx.camera.core;

import android.view.Surface;

public final class CameraInfo {
    final int lensFacing;

    CameraInfo(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    /** Degrees to rotate a frame to stand upright at the given Surface.ROTATION_*: back sensors sit at 90, front at 270. */
    int rotationDegrees(int targetRotation) {
        int surfaceDegrees;
        switch (targetRotation) {
            case Surface.ROTATION_90: surfaceDegrees = 90; break;
            case Surface.ROTATION_180: surfaceDegrees = 180; break;
            case Surface.ROTATION_270: surfaceDegrees = 270; break;
            default: surfaceDegrees = 0;
        }
        return lensFacing == CameraSelector.LENS_FACING_BACK
                ? (90 - surfaceDegrees + 360) % 360
                : (270 + surfaceDegrees) % 360;
    }
}
