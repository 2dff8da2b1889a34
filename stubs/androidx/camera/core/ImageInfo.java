// Stand-in for AndroidX CameraX (androidx.camera:camera-core) ImageInfo: the rotation a frame needs to stand upright.
package androidx.camera.core;

public final class ImageInfo {
    private final int rotationDegrees;

    ImageInfo(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
