// Stand-in for AndroidX CameraX (androidx.camera:camera-core) CameraControl: a device with nothing to focus; accepts the request.
package androidx.camera.core;

public final class CameraControl {
    CameraControl() {
    }

    public void startFocusAndMetering(FocusMeteringAction action) {
    }
}
