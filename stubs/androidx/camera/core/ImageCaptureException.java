// Stand-in for AndroidX CameraX (androidx.camera:camera-core) ImageCaptureException: why a capture failed.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    ImageCaptureException(String message) {
        super(message);
    }
}
