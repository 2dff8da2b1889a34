// Stand-in for AndroidX CameraX (androidx.camera:camera-core) AspectRatio: the ratio constant the code passes.
package androidx.camera.core;

public final class AspectRatio {
    public static final int RATIO_4_3 = 0;

    private AspectRatio() {
    }
}
