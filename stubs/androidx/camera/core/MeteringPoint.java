// Stand-in for AndroidX CameraX (androidx.camera:camera-core) MeteringPoint: a point in normalised [0,1] preview coordinates.
package androidx.camera.core;

public final class MeteringPoint {
    final float x;
    final float y;

    MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
