// Stand-in for AndroidX CameraX (androidx.camera:camera-core) Preview: a device-less preview; it takes its surface provider and shows nothing.
package androidx.camera.core;

import android.util.Size;

public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /** What a PreviewView hands to a Preview. */
    public interface SurfaceProvider {
    }

    public static final class Builder {
        public Builder setMaxResolution(Size size) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
