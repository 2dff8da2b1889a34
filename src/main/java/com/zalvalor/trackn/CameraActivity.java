/*
 * A full-screen camera screen that shows a live preview and takes pictures with a button, with a
 * six-second countdown, or through the public takePhoto. manageBundles reads the intent extras,
 * which set the target folder and names, the picture limit, the starting camera and the mode. A
 * limit of 1 saves the one picture and finishes. A larger limit collects pictures in a list until
 * Done. jpegCallback scales each JPEG, rotates it by the orientation that the listener last
 * reported, and then either writes it through MyHelper.createFolder or adds it to the shared
 * JobHelper.cameraImagesData list (or to a private list for three named fragments). The
 * SurfaceHolder callbacks own the camera: surfaceCreated opens it, surfaceChanged and
 * refreshCamera restart the preview, and surfaceDestroyed releases it.
 */
package com.zalvalor.trackn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.adapters.CameraBitmapsImagesAdapter;
import com.zalvalor.application.AppDelegate;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.helper.MyPlayer;
import com.zalvalor.model.BACTrack;
import com.zalvalor.model.CameraImagesData;
import com.zalvalor.util.ObjectSerializer;
import com.zalvalor.util.SimpleOrientationListener;
import com.zalvalor.util.TriangleRectangleLabelView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The class is its own SurfaceHolder.Callback, so the camera is opened only once the preview
 * surface exists and is released when the surface goes away.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Starting progress of the zoom seek bar, which stays hidden until a two-finger move.
     */
    private static final int DEFAULT_ZOOM_PERCENT = 0;

    /**
     * Public and static so the open screen can be reached from outside. It is set in init and
     * cleared in finishActivity, the Back button and a successful single capture.
     */
    @SuppressLint("StaticFieldLeak")
    public static CameraActivity instance = null;
    /**
     * Both status views are looked up only in BacTrack mode and stay null otherwise.
     */
    public TextView statusMessageTextView;
    public MyPlayer player;
    public TextView statusMessageTextView3;
    BACTrack bacTrack;
    DisplayMetrics displayMetrics;
    /**
     * These starting values are overwritten in init. On SDK 19 and below they become the preview
     * size passed to setPreviewSize.
     */
    int deviceHeight = 580;
    int deviceWidth = 1000;
    Camera.Parameters param;
    /**
     * When the extra sets this false, init hides the switch button.
     */
    boolean cameraSwitching = true;
    /**
     * When true, Done writes every shared bitmap to a file and stores the serialized file list in
     * preferences.
     */
    boolean isCreateImage = false;
    String uniqueName;
    String fragmentName;
    ArrayList<File> arrayListFiles;
    CameraBitmapsImagesAdapter bitmapsImagesAdapter;
    Camera camera;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    SharedPreferences.Editor editorProofImages;
    /**
     * Private list for the three fragments that manageBundles names. Its entries join the shared
     * list only when Done is pressed.
     */
    ArrayList<CameraImagesData> tempCameraImages = new ArrayList<>();
    /**
     * Copies of the entries that fetchCurrentBitmaps took out of the shared list, so that Back can
     * return them.
     */
    ArrayList<CameraImagesData> deletedImages = new ArrayList<>();
    /**
     * 1 selects single-shot capture. Only values above 1 set up the image list and adapter in
     * init. Without extras it stays 0.
     */
    int imagesLimit;
    SeekBar mZoomBar;
    /**
     * Finger spacing from the previous pinch event, compared on the next move to decide whether to
     * zoom in or out.
     */
    float mDist = 0;
    ListView listProofImages;
    /**
     * Controls
     **/
    ImageButton btnCaptureImage, btnImgCaptureTimer, btnSwitchCamera;
    /**
     * Holds 0 for the back camera and 1 for the front one, and is passed directly to Camera.open
     * as the camera index.
     */
    int camId;
    String imagePath, imageName;
    MyHelper myHelper;
    TriangleRectangleLabelView btnBack, btnDone;
    int sdkVersion = 0;
    /**
     * Last value from the orientation listener (0 to 3). imageRotation reads it when a picture
     * arrives.
     */
    int currentOrientation = 0;
    private CountDownTimer countDownTimer;
    private SimpleOrientationListener orientationListener;
    /**
     * Stops a second tap on the timer button from restarting a countdown that is already running.
     * onFinish clears it.
     */
    private boolean timerHasStarted = false;
    TextView txtCounter;
    JobHelper jobHelper;
    /**
     * Set when a picture is added to tempCameraImages.
     */
    private boolean isCaptured = false;
    /**
     * Set only in the Done handler, just before finish.
     */
    private boolean isDone = false;
    /**
     * True for the three fragment names checked in manageBundles. Their pictures go to
     * tempCameraImages rather than to the shared list.
     */
    private boolean isPreOrItemCondFrag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        jobHelper = JobHelper.getInstance();
        // Shows the screen over the keyguard and keeps the display on, so the preview does not
        // sleep during a countdown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        init();
        System.gc();
    }

    private void init() {

        instance = this;
        sdkVersion = Build.VERSION.SDK_INT;

        displayMetrics = getResources().getDisplayMetrics();
        deviceWidth = displayMetrics.widthPixels;
        // Screen height minus 220 pixels. This becomes the preview height on the older SDK paths
        // of refreshCamera.
        deviceHeight = displayMetrics.heightPixels-220;
        arrayListFiles = new ArrayList<>();
        myHelper = MyHelper.getInstance(this);

        player = new MyPlayer();

        btnCaptureImage = (ImageButton) findViewById(R.id.take_picture);
        txtCounter = (TextView) findViewById(R.id.txtCountDown);
        btnBack = (TriangleRectangleLabelView) findViewById(R.id.btn_back);
        btnImgCaptureTimer = (ImageButton) findViewById(R.id.take_picture_timer);
        mZoomBar = (SeekBar) findViewById(R.id.seek_camera_zoom);
        btnDone = (TriangleRectangleLabelView) findViewById(R.id.btn_comment);
        btnSwitchCamera = (ImageButton) findViewById(R.id.imgBtnCameraSwitch);

        // Initializing seek-bar
        mZoomBar.setProgress(DEFAULT_ZOOM_PERCENT);
        mZoomBar.setVisibility(View.INVISIBLE);

        // Must run after the views are found, because BacTrack mode hides some of them, and before
        // the imagesLimit checks below, which need the extra.
        manageBundles();

        // A single-shot capture finishes the screen by itself, so there is nothing for Done to
        // confirm.
        if (imagesLimit == 1)
            btnDone.setVisibility(View.INVISIBLE);

        if (imagesLimit > 1) {
            listProofImages = (ListView) findViewById(R.id.listImages);
            listProofImages.setVisibility(View.VISIBLE);
            // For the three fragments, populateImages moves matching shared entries into
            // tempCameraImages. The adapter created next is bound to that same list.
            populateImages();

            // Called after populateImages so that entries moved in from the shared list already
            // count toward showing Done.
            enableDoneButton();
            if (jobHelper.cameraImagesData == null) {
                jobHelper.cameraImagesData = new ArrayList<>();
            }
            // The adapter is bound to the list that jpegCallback adds to, so notifyDataSetChanged
            // there shows each new picture.
            if (!isPreOrItemCondFrag) {
                bitmapsImagesAdapter = new CameraBitmapsImagesAdapter(this, jobHelper.cameraImagesData);
            } else {
                bitmapsImagesAdapter = new CameraBitmapsImagesAdapter(this, tempCameraImages);
            }

            listProofImages.setAdapter(bitmapsImagesAdapter);
            bitmapsImagesAdapter.notifyDataSetChanged();
        }

        // A six-second countdown that ticks once per second. onFinish takes the picture.
        countDownTimer = new CameraCountDownTimer(6000, 1000);

        /** Methods calling **/
        captureImages();
        switchCamera();
        captureInterval();
        back();
        doneImages();

        /** hard coding camera switching to visible gone **/
        if (!cameraSwitching)
            btnSwitchCamera.setVisibility(View.GONE);


        // Only registers the surface callback. The camera itself opens later, in surfaceCreated.
        initializationCamera();

        /** Set camera orientation and image orientation **/
        orientationListener = new SimpleOrientationListener(this) {

            @Override
            public void onSimpleOrientationChanged(int orientation) {
                Log.v("Orientation", orientation + "");

                currentOrientation = orientation;

                if (orientation == 0) {
                    Log.v("Orientation", "Potrait");
                } else if (orientation == 1) {
                    Log.v("Orientation", "Landscape");
                } else if (orientation == 2) {
                    Log.v("Orientation", "Potrait_Reverse");
                } else if (orientation == 3) {
                    Log.v("Orientation", "Landscape_Reverse");
                }

            }
        };

        // Disabled again in onDestroy.
        orientationListener.enable();
    }


    private void manageBundles() {
        // Without extras, every field keeps its default: limit 0, camera 0, and the strings stay
        // null.
        Bundle b = this.getIntent().getExtras();

        if (b != null) {
            imagePath = b.getString("directoryName", "");
            uniqueName = b.getString("uniqueName", "");
            imageName = b.getString("fileName", "");
            imagesLimit = b.getInt("imageLimit", 0);
            cameraSwitching = b.getBoolean("cameraSwitching", true);
            isCreateImage = b.getBoolean("isCreateImage", false);
            fragmentName = b.getString("fragmentName", "");

            // String.matches tests the whole string as a pattern. These names contain no pattern
            // characters, so the test works as an equality check.
            if (fragmentName.matches("ItemConditionReportFragment") || fragmentName.matches("PrestartCheckFragmentExpandable") || fragmentName.matches("LoadRestraintCheckListFragment")) {
                isPreOrItemCondFrag = true;
            }

            // 100 means no camera was picked by a switch, so the defaultCamera extra decides. Any
            // other value is the 0 or 1 left by openFrontFacingCamera.
            if (myHelper.camID == 100) {
                camId = b.getInt("defaultCamera", 0);
            } else {
                camId = myHelper.camID;
            }

            // BacTrack mode hides Back and both capture buttons, which leaves the public takePhoto
            // as the way to take a picture.
            if (fragmentName.matches("BacTrackFragment")) {
                btnBack.setVisibility(View.INVISIBLE);
                statusMessageTextView = (TextView) findViewById(R.id.txt_status2);
                statusMessageTextView3 = (TextView) findViewById(R.id.txt_status3);
                statusMessageTextView3.setText(getResources().getString(R.string.TEXT_FACECAMERA));
                statusMessageTextView.setVisibility(View.VISIBLE);
                btnCaptureImage.setVisibility(View.GONE);
                btnImgCaptureTimer.setVisibility(View.GONE);

                Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
                statusMessageTextView.startAnimation(startAnimation);
                bacTrack = BACTrack.getInstance(this);

                // The screen stays open whether the countdown request succeeds or fails. Only the
                // log line differs.
                if (BACTrack.mAPI != null) {
                    if (!BACTrack.mAPI.startCountdown()) {
                        Log.e("BACTRACK", "mAPI.startCountdown() failed");

                    } else {
                        Log.d("BACTRACK", "Blow process start requested");
                    }
                } else {
                    Log.e("BACTRACK", "mAPI.startCountdown() failed");
                }
            }
        }
    }

    public void populateImages() {

        // This is the only place the editor is assigned. populateImages runs only when imagesLimit
        // is above 1, so Done and onPause use an editor that exists only in that case.
        editorProofImages = getSharedPreferences("prefProofImages",
                MODE_PRIVATE).edit();

        try {

            // An empty or null shared list leaves the adapter that init set.
            if (jobHelper.cameraImagesData != null && jobHelper.cameraImagesData.size() > 0) {
                if (!isPreOrItemCondFrag) {
                    bitmapsImagesAdapter = new CameraBitmapsImagesAdapter(this, jobHelper.cameraImagesData);
                } else {
                    // fetchCurrentBitmaps takes this screen's entries out of the shared list. When
                    // it runs again from onResume, those entries are already gone, so nothing is
                    // added twice.
                    bitmapsImagesAdapter = new CameraBitmapsImagesAdapter(this, fetchCurrentBitmaps());
                }

                listProofImages.setAdapter(bitmapsImagesAdapter);
                bitmapsImagesAdapter.notifyDataSetChanged();
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Used to take photos after time selected
     **/

    private void captureInterval() {
        btnImgCaptureTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard makes a second tap during a countdown do nothing.
                if (!timerHasStarted) {
                    txtCounter.setVisibility(View.VISIBLE);
                    player.play(getApplicationContext(), R.raw.wait);
                    countDownTimer.start();
                    timerHasStarted = true;
                }
            }
        });
    }

    private void doneImages() {
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets the camera choice so the next launch uses its defaultCamera extra again.
                myHelper.camID = 100;

                // createImages writes and then empties the shared list. After that, arrayListFiles
                // is what lets the check below pass.
                if (isCreateImage)
                    createImages();

                // Replaces a null shared list with an empty one so the size checks below cannot
                // fail on null.
                jobHelper.cameraImagesData = jobHelper.cameraImagesData == null ? new ArrayList<CameraImagesData>() : jobHelper.cameraImagesData;


                // Done is refused only when all three lists are empty.
                if (arrayListFiles.size() > 0 || jobHelper.cameraImagesData.size() > 0 || tempCameraImages.size() > 0) {
                    try {


                        if (isCreateImage) {
                            // Stores the serialized list of File objects under "proofImages" in
                            // the "prefProofImages" preferences.
                            String serializedFiles = ObjectSerializer.serialize(arrayListFiles);
                            editorProofImages.putString("proofImages", serializedFiles).apply();
                        }
                        if (isPreOrItemCondFrag) {
                            isDone = true;
                            // Only here do this screen's pictures join the shared list. Leaving
                            // any other way drops them.
                            jobHelper.cameraImagesData.addAll(tempCameraImages);
                        }

                        // No setResult is called on this path, so the caller gets the activity's
                        // default result code.
                        finish();
                    } catch (IOException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CameraActivity.this,
                            "Please choose at least on image", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    private void createImages() {

        // Each file suffix is the list size before the add, so the files are numbered 0, 1, 2. For
        // example, imageName "img" and uniqueName "42" give img42_0.jpg, then img42_1.jpg.
        arrayListFiles = new ArrayList<>();
        for (int i = 0; i < jobHelper.cameraImagesData.size(); i++) {
            // Pictures/TrackN/<imagePath> on public external storage. mkdirs creates it on the
            // first pass, and later passes see that it exists.
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TrackN/" + imagePath);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            // The same suffix is passed to createFolder and used in the File name built below.
            // This method does not check that the file exists.
            myHelper.createFolder(imagePath, imageName, jobHelper.cameraImagesData.get(i).getImageData(), this, uniqueName + "_" + arrayListFiles.size(), false);
            File file = new File(directory.getPath() + File.separator + imageName + uniqueName + "_" + arrayListFiles.size() + ".jpg");
            arrayListFiles.add(file);
        }

        // Emptying the shared list stops the same bitmaps from being written again.
        jobHelper.cameraImagesData = new ArrayList<>();

    }

    public void finishActivity() {
        instance = null;
        finish();
    }


    private void back() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Java groups && before ||, so this reads as isPreOrItemCondFrag && (!isCaptured
                // || !isDone). isDone is set only just before finish, so in this mode the moved
                // entries are normally restored.
                if (isPreOrItemCondFrag && !isCaptured || isPreOrItemCondFrag && !isDone) {
                    // Only the entries that fetchCurrentBitmaps moved are returned. Pictures taken
                    // on this screen are discarded.
                    jobHelper.cameraImagesData.addAll(deletedImages);
                }

                myHelper.camID = 100;
                // Unlike Done and the hardware back key, this button sets the result and clears
                // instance explicitly.
                setResult(RESULT_CANCELED);
                instance = null;
                finish();
            }
        });
    }

    private void switchCamera() {
        btnSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The method toggles between the back and front cameras, whatever its name says.
                // It already calls refreshCamera, so the preview is restarted twice.
                openFrontFacingCamera();
                refreshCamera();
            }
        });
    }

    @Override
    public void onBackPressed() {

        // The same restore rule as the Back button. super.onBackPressed then finishes with the
        // default result.
        if (isPreOrItemCondFrag && !isCaptured || isPreOrItemCondFrag && !isDone) {
            jobHelper.cameraImagesData.addAll(deletedImages);
        }

        myHelper.camID = 100;
        super.onBackPressed();
    }

    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

        public void onPictureTaken(byte[] _data, Camera _camera) {

            // Starts as identity. imageRotation adds at most one rotation.
            Matrix matrix = new Matrix();
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // Single-shot mode: save the picture, report success and close.
            if (imagesLimit == 1) {
                myHelper.camID = 100;
                try {
                    // The full JPEG is decoded and then stretched to the fixed AppConstants size
                    // whatever its aspect ratio. A later 90° or 270° rotation swaps that width and
                    // height.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory
                            .decodeByteArray(_data, 0, _data.length), AppConstants.imageWidth, AppConstants.imageHeight, true);

                    imageRotation(display, matrix);

                    Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

                    // The bitmap is written through MyHelper.createFolder, with uniqueName used as
                    // it is and no index suffix.
                    myHelper.createFolder(imagePath, imageName, rotatedBitmap,
                            CameraActivity.this, uniqueName, false);

                    // Records in the "logindata" preferences that the login picture was taken.
                    if (fragmentName.matches("LoginScreenFragment")) {
                        getSharedPreferences("logindata", MODE_PRIVATE).edit().putBoolean("isImageDone", true).apply();
                    }

                    // This is the only place the screen reports RESULT_OK.
                    setResult(RESULT_OK);
                    instance = null;
                    // If any step above throws, finish is never reached and the screen stays open.
                    CameraActivity.this.finish();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            } else {
                try {

                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory
                            .decodeByteArray(_data, 0, _data.length), AppConstants.imageWidth, AppConstants.imageHeight, true);

                    imageRotation(display, matrix);

                    Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                    CameraImagesData imagesData = new CameraImagesData(rotatedBitmap, uniqueName, imagePath, imageName);


                    // Which list gets the picture depends on the mode, and it is the same list the
                    // adapter was bound to in init.
                    if (isPreOrItemCondFrag) {
                        isCaptured = true;
                        tempCameraImages.add(imagesData);
                    } else {
                        jobHelper.cameraImagesData.add(imagesData);
                    }
                    // The adapter exists only when imagesLimit is above 1. Otherwise this throws,
                    // and the catch below records the exception.
                    bitmapsImagesAdapter.notifyDataSetChanged();
                    enableDoneButton();
                    // The platform stops the preview after takePicture, so it has to be restarted
                    // before the next shot.
                    refreshCamera();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

        }
    };

    void takenPicture() {

        if (imagesLimit == 1) {
            try {
                // takePicture fails when the camera is null or not previewing. Any such exception
                // is recorded and logged, and nothing is captured.
                camera.takePicture(null, null, jpegCallback);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Camera", "" + e.getMessage());
            }
        } else {

            // Counts the list this mode fills, so pictures for other fragments in the shared list
            // do not count.
            int limit = 0;

            if (isPreOrItemCondFrag) {
                limit = tempCameraImages.size();
            } else
                limit = jobHelper.cameraImagesData.size();

            // An exact match blocks the capture. For example, with imagesLimit 3 and three
            // pictures held, the toast is shown and no picture is taken.
            if (imagesLimit == limit) {
                Toast.makeText(this, "Please remove image to get new image", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    camera.takePicture(null, null, jpegCallback);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("Camera", "" + e.getMessage());
                }
            }
        }
    }

    private void captureImages() {
        btnCaptureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takenPicture();
            }
        });
    }

    /**
     * Takes a picture without checking imagesLimit. The callback still decides where the picture
     * goes.
     */
    public void takePhoto() {
        try {
            camera.takePicture(null, null, jpegCallback);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Camera", "" + e.getMessage());
        }
    }

    /**
     * Maps currentOrientation (0 to 3, from the orientation listener) to a clockwise rotation of the
     * saved image. Back camera in portrait (0) gives 90°. The front camera uses 270° for portrait
     * and 90° for reversed portrait. Any other value leaves the matrix at identity. The display
     * argument is not read.
     */
    public void imageRotation(Display display, Matrix matrix) {


        // Only camId 0 takes the back-camera table. Every other value uses the front table.
        // Landscape (1) gets 180° in both, and reversed landscape (3) gets none.
        if (camId == 0) {
            if (currentOrientation == 0)
                matrix.postRotate(90);
            else if (currentOrientation == 1)
                matrix.postRotate(180);
            else if (currentOrientation == 2)
                matrix.postRotate(270);
            else if (currentOrientation == 3)
                matrix.postRotate(0);
        }
        // Front Facing
        else {
            if (currentOrientation == 0)
                matrix.postRotate(270);
            else if (currentOrientation == 1)
                matrix.postRotate(180);
            else if (currentOrientation == 2)
                matrix.postRotate(90);
            else if (currentOrientation == 3)
                matrix.postRotate(0);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        try {

            // Maps the index to the facing constants, which are 0 for back and 1 for front. Any
            // non-zero extra, for example 2, becomes 1.
            if (camId == 0)
                camId = Camera.CameraInfo.CAMERA_FACING_BACK;
            else
                camId = Camera.CameraInfo.CAMERA_FACING_FRONT;

            // Opening throws when the camera is missing or in use. The early return then leaves
            // camera null, and the other methods check for null before using it.
            camera = Camera.open(camId);
        } catch (RuntimeException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            System.err.println(e);
            return;
        }
        refreshCamera();
    }

    public void refreshCamera() {
        String release = Build.VERSION.RELEASE;

        // Both the camera and the surface must be present. Otherwise this returns silently and
        // tries again on the next surface change.
        if (camera == null) {
            return;
        }
        if (surfaceHolder.getSurface() == null) {

            return;
        }
        try {
            // The preview is stopped before parameters change. A failure here is only recorded,
            // and the refresh continues.
            camera.stopPreview();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        try {

            param = camera.getParameters();
            if (param != null) {

                // Sets a display orientation from the screen rotation. ROTATION_90 sets nothing
                // here.
                if (display.getRotation() == Surface.ROTATION_0) {
                    camera.setDisplayOrientation(90);
                }

                if (display.getRotation() == Surface.ROTATION_180) {

                    camera.setDisplayOrientation(270);
                }
                if (display.getRotation() == Surface.ROTATION_270) {
                    camera.setDisplayOrientation(180);
                }

                // Above SDK 19, the orientation is forced to 90° whatever the rotation. For
                // example, SDK 21 at ROTATION_270 ends at 90°, not 180°.
                if (sdkVersion > 19) {
                    camera.setDisplayOrientation(90);

                } else if (sdkVersion < 19) {
                    param.setPreviewSize(deviceWidth, deviceHeight);
                    camera.setParameters(param);

                } else if (release.matches("4.4.2")) {
                    param.setPreviewSize(deviceWidth, deviceHeight);
                    camera.setParameters(param);
                }
            }

            // Any exception above, such as setParameters rejecting an unsupported preview size,
            // skips these two calls and leaves the preview off.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("CameraException", "" + e.getMessage());
        }
    }

    private void initializationCamera() {
        try {
            surfaceView = (SurfaceView) findViewById(R.id.camera);
            // Tapping the preview runs doAutoFocus.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doAutoFocus();
                }
            });
            surfaceView.setFocusable(true);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            // This type is deprecated and ignored on newer platforms. It takes effect only on old
            // ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            // If the surface cannot be set up, the screen closes.
            finish();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Restarts the preview for the new surface size, then runs one autofocus. If it succeeds,
        // doAutoFocus sets the lasting focus mode.
        refreshCamera();
        try {
            if (camera != null) {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            camera.cancelAutoFocus();
                            doAutoFocus();
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void doAutoFocus() {
        try {
            // param is assigned only in refreshCamera, so a tap before the first preview refresh
            // does nothing.
            if (param != null) {
                if (camera != null) {
                    param = camera.getParameters();
                    List<String> focusModes = param.getSupportedFocusModes();
                    // AUTO is used when it is supported, and FIXED otherwise, before the focus run
                    // starts.
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        // Autofocus mode is supported
                        param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    } else {
                        param.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                    }
                    camera.setParameters(param);
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success) {
                                try {
                                    camera.cancelAutoFocus();
                                    // After a successful focus, the mode changes to continuous
                                    // picture, or to FIXED when that is unsupported. The one model
                                    // named here is set back to AUTO instead. The check compares
                                    // Build.MODEL exactly.
                                    if (!android.os.Build.MODEL
                                            .equals("KORIDY H30")) {
                                        param = camera.getParameters();
                                        List<String> focusModes = param
                                                .getSupportedFocusModes();
                                        if (focusModes
                                                .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                            // Continuous picture focus mode is supported
                                            param
                                                    .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                        } else {
                                            param
                                                    .setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                                        }
                                        camera.setParameters(param);
                                    } else {
                                        param = camera.getParameters();
                                        param
                                                .setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                                        camera.setParameters(param);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    // Any failure while changing the focus mode closes the screen.
                                    finish();
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            finish();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        if (camera != null) {
            // Releasing the camera on surface loss frees it for other apps. Setting the field to
            // null makes later refresh, focus and touch calls do nothing.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    public void openFrontFacingCamera() {

        // Only the number of cameras is checked. On a device that reports none, nothing changes.
        if (Camera.getNumberOfCameras() > 0) {
            if (camId == 0) {
                camId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                // Records the choice in myHelper.camID so a later launch of this screen opens the
                // same camera, until an exit resets it to 100.
                myHelper.camID = 1;
                try {
                    // The old camera is released first, because the platform allows only one open
                    // handle to a camera.
                    camera.release();
                    camera = Camera.open(camId);
                    refreshCamera();
                } catch (RuntimeException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            } else if (camId == 1) {
                camId = Camera.CameraInfo.CAMERA_FACING_BACK;
                myHelper.camID = 0;
                try {
                    camera.release();
                    camera = Camera.open(camId);
                    refreshCamera();
                } catch (RuntimeException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppDelegate) getApplicationContext()).setmCurrentActivity(this);
        // Rebuilds the list on every resume so the adapter reflects the shared list.
        if (imagesLimit > 1)
            populateImages();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Saves the file list that createImages built, so it is kept even when the screen is
            // paused. Exceptions are recorded and do not stop the pause.
            if (isCreateImage) {
                if (arrayListFiles != null && arrayListFiles.size() != 0) {
                    String serializedFiles = ObjectSerializer.serialize(arrayListFiles);
                    editorProofImages.putString("proofImages", serializedFiles + "").apply();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer prevents onFinish from taking a picture after the screen is
        // destroyed.
        countDownTimer.cancel();
        orientationListener.disable();
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    public void enableDoneButton() {

        // Done is shown when either list holds a picture. Capture calls this again, but a deleted
        // picture only changes it on the next call.
        if (tempCameraImages.size() > 0 || (jobHelper.cameraImagesData != null && jobHelper.cameraImagesData.size() > 0))
            btnDone.setVisibility(View.VISIBLE);
        else
            btnDone.setVisibility(View.INVISIBLE);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (camera != null) {
            // Get Camera parameters
            Camera.Parameters params = camera.getParameters();

            int action = event.getAction();

            // Two or more fingers: a pointer-down records the spacing, and a move then zooms if
            // the camera supports it.
            if (event.getPointerCount() > 1) {
                // handle multi-touch events
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                    mDist = getFingerSpacing(event);
                } else if (action == MotionEvent.ACTION_MOVE && params.isZoomSupported()) {

                    camera.cancelAutoFocus();
                    mZoomBar.setVisibility(View.VISIBLE);
                    handleZoom(event, params);
                }
            } else {
                // With one finger, the zoom bar is hidden. Lifting the finger starts a focus, and
                // any other action cancels focus.
                mZoomBar.setVisibility(View.INVISIBLE);
                // handle single touch events
                if (action == MotionEvent.ACTION_UP) {
                    handleFocus(event, params);
                } else {
                    camera.cancelAutoFocus();
                }
            }
            // Every touch is consumed while a camera is open. Without a camera, the event is not
            // handled.
            return true;
        }
        return false;
    }

    private void handleFocus(MotionEvent event, Camera.Parameters params) {
        int pointerId = event.getPointerId(0);
        int pointerIndex = event.findPointerIndex(pointerId);
        // Get the pointer's current position
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);

        List<String> supportedFocusModes = params.getSupportedFocusModes();
        // Starts an autofocus only when the device lists FOCUS_MODE_AUTO. The result is ignored.
        if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean b, Camera camera) {
                    // currently set to auto-focus on single touch
                }
            });
        }
    }

    /**
     * Determine the space between the first two fingers
     */
    private float getFingerSpacing(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1. For example, fingers at (0,0) and
        // (30,40) give 50. It needs two pointers, which onTouchEvent checks before calling.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Zoom on pinch/spread gesture
     */

    private void handleZoom(MotionEvent event, Camera.Parameters params) {
        int maxZoom = params.getMaxZoom();
        int zoom = params.getZoom();
        float newDist = getFingerSpacing(event);
        // Each move event changes the zoom by at most one step, however far the fingers moved. For
        // example, zoom 3 of 10 with a growing spread becomes 4, and a spread at zoom 10 stays at
        // 10.
        if (newDist > mDist) {
            //zoom in
            if (zoom < maxZoom)
                zoom++;
        } else if (newDist < mDist) {
            //zoom out
            if (zoom > 0)
                zoom--;
        }
        // Storing the new spacing makes the next move compare against this event, not against the
        // first touch.
        mDist = newDist;
        params.setZoom(zoom);
        camera.setParameters(params);
        mZoomBar.setMax(maxZoom);
        mZoomBar.setProgress(zoom);

        // The listener is replaced on every zoom event. When the previous one already exists, the
        // setProgress above triggers it with fromUser false, and it sets the same zoom again.
        // Dragging the bar sets the zoom level directly.
        mZoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (camera != null) {
                    Camera.Parameters params = camera.getParameters();
                    params.setZoom(progress);
                    camera.setParameters(params);
                }
            }
        });
    }

    /**
     * Moves every shared entry whose unique name matches into this screen's own list, and keeps a
     * copy in deletedImages so Back can put them back. The names are compared as plain strings.
     * The i-- offsets the shift after a removal: with [A, B, C] where A and B match, A is removed
     * at index 0 and B, now at 0, is checked next instead of being skipped.
     */
    private ArrayList<CameraImagesData> fetchCurrentBitmaps() {

        // Needs a non-null shared list. populateImages checks for this before calling.
        for (int i = 0; i < jobHelper.cameraImagesData.size(); i++) {
            if (jobHelper.cameraImagesData.get(i).getUniqueName().equals(uniqueName)) {
                tempCameraImages.add(jobHelper.cameraImagesData.get(i));
                deletedImages.add(jobHelper.cameraImagesData.get(i));
                jobHelper.cameraImagesData.remove(i);
                i--;
            }
        }
        // Returns the field itself, so the adapter and jpegCallback share one list object.
        return tempCameraImages;
    }

    /**
     * An inner class, so its callbacks reach the activity's player, counter view and capture
     * method directly.
     */
    public class CameraCountDownTimer extends CountDownTimer {

        public CameraCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Stops the wait sound and hides the counter before the capture.
            player.stop();
            txtCounter.setVisibility(View.GONE);
            // Goes through takenPicture, so the image limit still applies to a timed shot.
            takenPicture();
            // Cleared only after the capture call, which lets the next tap start a new countdown.
            timerHasStarted = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction. For example, 3400 ms left shows "3".
            txtCounter.setText(millisUntilFinished / 1000 + "");
        }
    }
}
