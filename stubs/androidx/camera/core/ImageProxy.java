// Stand-in for AndroidX CameraX (androidx.camera:camera-core) ImageProxy: wraps one frame and its info.
package androidx.camera.core;

import android.media.Image;
import android.util.Size;

public final class ImageProxy {
    private static final int SENSOR_WIDTH = 640;
    private static final int SENSOR_HEIGHT = 480;

    private final Image image;
    private final ImageInfo imageInfo;

    private ImageProxy(Image image, int rotationDegrees) {
        this.image = image;
        this.imageInfo = new ImageInfo(rotationDegrees);
    }

    /** A new frame at the sensor size, kept within maxResolution when one was set. */
    static ImageProxy frame(Size maxResolution, int rotationDegrees) {
        int width = SENSOR_WIDTH;
        int height = SENSOR_HEIGHT;
        if (maxResolution != null && maxResolution.getWidth() > 0 && maxResolution.getHeight() > 0) {
            width = Math.min(width, maxResolution.getWidth());
            height = Math.min(height, maxResolution.getHeight());
        }
        return new ImageProxy(new JpegImage(width, height), rotationDegrees);
    }

    public Image getImage() {
        return image;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void close() {
        image.close();
    }
}
