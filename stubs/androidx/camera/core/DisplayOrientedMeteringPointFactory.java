// Stand-in for AndroidX CameraX (androidx.camera:camera-core) DisplayOrientedMeteringPointFactory: maps view coordinates to metering points.
package androidx.camera.core;

import android.view.Display;

public final class DisplayOrientedMeteringPointFactory {
    private final float width;
    private final float height;

    public DisplayOrientedMeteringPointFactory(Display display, CameraInfo cameraInfo, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint(width > 0 ? x / width : 0f, height > 0 ? y / height : 0f);
    }
}
