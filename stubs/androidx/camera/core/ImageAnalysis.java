// Stand-in for AndroidX CameraX (androidx.camera:camera-core) ImageAnalysis: hands the analyzer a frame once it is both set and bound.
package androidx.camera.core;

import android.util.Size;
import android.view.Surface;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private final Size maxResolution;
    private Executor executor;
    private Analyzer analyzer;

    ImageAnalysis(Size maxResolution) {
        this.maxResolution = maxResolution;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
        deliverFrame();
    }

    @Override
    public void bind(Camera camera) {
        super.bind(camera);
        deliverFrame();
    }

    /**
     * Hands over one frame each time setAnalyzer or bind completes the pair; CameraX streams
     * frames continuously while bound.
     */
    private void deliverFrame() {
        final Camera bound = camera;
        final Analyzer target = analyzer;
        if (bound == null || target == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                target.analyze(ImageProxy.frame(maxResolution,
                        bound.getCameraInfo().rotationDegrees(Surface.ROTATION_0)));
            }
        });
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        private Size maxResolution;

        public Builder setMaxResolution(Size maxResolution) {
            this.maxResolution = maxResolution;
            return this;
        }

        /**
         * Ignored here; CameraX stores the strategy.
         */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(maxResolution);
        }
    }
}
