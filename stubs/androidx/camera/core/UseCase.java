// Stand-in for AndroidX CameraX (androidx.camera:camera-core) UseCase: base of the use cases, bound to at most one camera.
package androidx.camera.core;

public abstract class UseCase {
    Camera camera;

    /** Called by ProcessCameraProvider with the camera on bind, and with null on unbind. */
    public void bind(Camera camera) {
        this.camera = camera;
    }
}
