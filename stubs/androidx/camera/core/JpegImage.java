// Part of the stand-in for AndroidX CameraX (androidx.camera:camera-core): an android.media.Image with one JPEG plane, as ImageCapture delivers, made from a solid grey picture since there is no sensor.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

final class JpegImage extends Image {
    private final int width;
    private final int height;
    /**
     * Stamped when made; a camera Image carries the sensor's exposure time.
     */
    private final long timestamp = SystemClock.elapsedRealtimeNanos();
    private final Plane[] planes;

    JpegImage(int width, int height) {
        this.width = width;
        this.height = height;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        final ByteBuffer buffer = ByteBuffer.wrap(out.toByteArray());
        planes = new Plane[]{new Plane() {
            @Override
            public int getRowStride() {
                return 0;
            }

            @Override
            public int getPixelStride() {
                return 0;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        }};
    }

    @Override
    public int getFormat() {
        return ImageFormat.JPEG;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getTransform() {
        return 0;
    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        return planes;
    }

    @Override
    public void close() {
        // Holds no native buffer, so there is nothing to free.
    }
}
