// Stand-in for AndroidX CameraX (androidx.camera:camera-core) Camera: the bound lens with its info and control.
package androidx.camera.core;

public final class Camera {
    private final CameraInfo cameraInfo;
    private final CameraControl cameraControl = new CameraControl();

    /** Made by ProcessCameraProvider.bindToLifecycle for the selected lens. */
    public Camera(CameraSelector selector) {
        cameraInfo = new CameraInfo(selector.lensFacing);
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }
}
