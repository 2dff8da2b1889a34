// Stand-in for AndroidX CameraX (androidx.camera:camera-core) ImageCapture: takes a picture from the bound camera as a JPEG frame.
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;

    private final Size maxResolution;
    private final int targetRotation;

    ImageCapture(Size maxResolution, int targetRotation) {
        this.maxResolution = maxResolution;
        this.targetRotation = targetRotation;
    }

    /** Delivers the picture, or the failure when no camera is bound, to the callback on the executor. */
    public void takePicture(Executor executor, final OnImageCapturedCallback callback) {
        final Camera bound = camera;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (bound == null) {
                    callback.onError(new ImageCaptureException("Not bound to a valid Camera"));
                    return;
                }
                callback.onCaptureSuccess(ImageProxy.frame(maxResolution,
                        bound.getCameraInfo().rotationDegrees(targetRotation)));
            }
        });
    }

    public abstract static class OnImageCapturedCallback {
        /** The receiver closes the image when done with it. */
        public void onCaptureSuccess(ImageProxy image) {
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public static final class Builder {
        private Size maxResolution;
        private int targetRotation;

        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setMaxResolution(Size maxResolution) {
            this.maxResolution = maxResolution;
            return this;
        }

        public Builder setTargetRotation(int targetRotation) {
            this.targetRotation = targetRotation;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(maxResolution, targetRotation);
        }
    }
}
