/*
 * Builds its screen in code: a full-size camera preview with a Scan button at the bottom. The
 * camera starts only once the camera permission is held; if it is refused, the screen closes.
 * startCamera binds a preview and an ImageCapture to the back lens on the main thread. scan then
 * takes a picture on a single background thread, decode reads it with zxing, and the main thread
 * either shows a toast or returns the code and finishes. imageCapture is the state these steps
 * share: it is set in startCamera and read in scan.
 */
package com.zalvalor.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zalvalor.helper.AppConstants;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans a QR code or bar code for an item's custom field. Each press of Scan takes a picture and
 * decodes it; a code found goes back as result code 9 with "qrResult" and "position" (the
 * "itemIndexNumber" the screen was opened with).
 */
public class ScannerActivity extends AppCompatActivity {

    /**
     * Request code sent with the camera permission request.
     */
    private static final int REQUEST_CAMERA = 10;
    /**
     * One thread, so captures are decoded one at a time and off the main thread; onDestroy shuts
     * it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private PreviewView previewView;
    /**
     * Null until the camera provider is ready, so presses of Scan before then do nothing.
     */
    private ImageCapture imageCapture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        previewView = new PreviewView(this);
        layout.addView(previewView);
        Button btnScan = new Button(this);
        btnScan.setText("Scan");
        layout.addView(btnScan, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        // With the permission already granted the camera starts at once; otherwise
        // onRequestPermissionsResult starts it or closes the screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is cancelled, counts as a refusal and
        // finishes the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            finish();
        }
    }

    private void startCamera() {
        // The provider arrives asynchronously; the listener runs on the main executor, so
        // previewView and imageCapture are touched only on the UI thread.
        final ListenableFuture<ProcessCameraProvider> providerFuture = ProcessCameraProvider.getInstance(this);
        providerFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider provider = providerFuture.get();
                    Preview preview = new Preview.Builder().build();
                    preview.setSurfaceProvider(previewView.getSurfaceProvider());
                    imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY).build();
                    // Clears any use cases bound before, so a second call does not bind the same
                    // camera twice.
                    provider.unbindAll();
                    // Bound to this activity's lifecycle, so CameraX opens and closes the camera
                    // as the activity starts and stops.
                    provider.bindToLifecycle(ScannerActivity.this,
                            new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build(), preview, imageCapture);
                } catch (Exception e) {
                    // A failure, such as having no back camera, is logged to Crashlytics and the
                    // screen stays open.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void scan() {
        if (imageCapture == null) return;
        // The callback runs on executor, so the slow decode stays off the main thread.
        imageCapture.takePicture(executor, new ImageCapture.OnImageCapturedCallback() {
            @Override
            public void onCaptureSuccess(ImageProxy image) {
                final String code = decode(image);
                // Toast, setResult and finish must run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == null) {
                            Toast.makeText(ScannerActivity.this, "No code found, please try again", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent data = new Intent();
                            data.putExtra("qrResult", code);
                            // Falls back to 0 when the screen was opened without itemIndexNumber.
                            data.putExtra("position", getIntent().getIntExtra("itemIndexNumber", 0));
                            setResult(AppConstants.QR_RESULT_CODE, data);
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * The picture's only plane is a JPEG; it is turned upright and searched for any code zxing
     * reads. Null when none is found.
     */
    private String decode(ImageProxy image) {
        try {
            // The bytes are copied out first because the buffer belongs to the ImageProxy and is
            // released by close below.
            ByteBuffer buffer = image.getImage().getPlanes()[0].getBuffer();
            byte[] jpeg = new byte[buffer.remaining()];
            buffer.get(jpeg);
            int rotation = image.getImageInfo().getRotationDegrees();
            // Closed as soon as the bytes and rotation are read, which frees the capture's buffer
            // before the slow decode.
            image.close();
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // Example: a 4000x3000 picture with rotation 90 becomes a 3000x4000 upright bitmap,
            // matching what the preview showed.
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // One ARGB int per pixel; a 3000x4000 picture needs 12,000,000 ints.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            // TRY_HARDER trades speed for accuracy; with no format hint, every format
            // MultiFormatReader supports is tried.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (NotFoundException e) {
            return null;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets a decode already running finish, but accepts no new captures.
        executor.shutdown();
    }
}
