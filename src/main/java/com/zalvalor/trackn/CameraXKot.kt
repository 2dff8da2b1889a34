/*
 * Runs a CameraX capture screen that collects photos into the lists held by JobHelper, configured
 * entirely by intent extras read in manageBundles. onCreate looks up views, reads extras, tracks
 * device orientation and binds preview, capture and analysis use cases through startCamera. The
 * capture button, the countdown timer and takenPicture all end in captureImage, which decodes,
 * scales and rotates each shot and appends a CameraImagesData. For the three checklist fragments,
 * captures go to tempCameraImages, a working copy seeded by fetchCurrentBitmaps; Done merges it
 * into cameraImagesData, while Back restores the removed entries from deletedImages. Done can also
 * turn committed images into File paths and store them serialized in shared preferences before
 * finishing.
 */
package com.zalvalor.trackn

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.Image
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.util.DisplayMetrics
import android.util.Log
import android.util.Rational
import android.util.Size
import android.view.Display
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.DisplayOrientedMeteringPointFactory
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zalvalor.adapters.CameraXImageAdapter
import com.zalvalor.helper.AppConstants
import com.zalvalor.helper.JobHelper
import com.zalvalor.helper.MyHelper
import com.zalvalor.helper.MyPlayer
import com.zalvalor.model.BACTrack
import com.zalvalor.model.CameraImagesData
import com.zalvalor.util.ObjectSerializer
import com.zalvalor.util.TriangleRectangleLabelView

import java.io.File
import java.io.IOException
import java.io.Serializable
import java.util.concurrent.Executors

import kotlin.jvm.JvmStatic

/**
 * Activity whose state lives partly in its own fields and partly in the objects returned by
 * JobHelper.getInstance and MyHelper.getInstance, which other screens also read.
 */
class CameraXKot : AppCompatActivity() {
    var txtCounter: TextView? = null
    var bitmapsImagesAdapter: CameraXImageAdapter? = null
    private lateinit var preview: Preview
    var previewView: PreviewView? = null
    private var isNativeEnabled: String? = null
    private lateinit var activity: Activity
    var loginPreferences: SharedPreferences? = null
    var editorProofImages: SharedPreferences.Editor? = null
    var cameraInfo: CameraInfo? = null
    /**
     * Set on the main thread when a checklist-mode capture lands in tempCameraImages; the Back
     * button uses it to decide whether to restore deletedImages.
     */
    private var isCaptured = false
    private var rotationDegrees: Int? = null
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the request made in
     * onCreate.
     */
    private val REQUEST_CODE_PERMISSIONS = 101
    private var screenAspectRatio: Rational? = null
    private lateinit var imageCapture: ImageCapture
    var myHelper: MyHelper? = null
    var jobHelper: JobHelper? = null
    var btnCaptureImage: ImageButton? = null
    /**
     * A var because allPermissionsGranted narrows it to CAMERA alone on API 30 and above.
     */
    private var REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * One background thread runs both the capture callback and the analyzer, so decoding in
     * onCaptureSuccess stays off the main thread; onDestroy shuts it down.
     */
    private val executor = Executors.newSingleThreadExecutor()
    var statusMessageTextView: TextView? = null
    var player: MyPlayer? = null
    var statusMessageTextView3: TextView? = null
    var arrayListFiles: ArrayList<File>? = null
    var listProofImages: RecyclerView? = null
    var cameraSelector: CameraSelector? = null
    /**
     * Set when Done merges tempCameraImages into the committed list; once true, Back and
     * onBackPressed no longer restore deletedImages.
     */
    private var isDone = false
    private lateinit var imageAnalysis: ImageAnalysis
    private var hiResCount = 0
    private var isRefreshed = false
    var btnSwitchCamera: ImageButton? = null
    /**
     * True for the three checklist fragment names tested in manageBundles; switches capture,
     * display and the Done/Back bookkeeping onto tempCameraImages.
     */
    private var isPreOrItemCondFrag=false
    private var countDownTimer : CountDownTimer? = null
    private var orientationListener: OrientationEventListener? = null
    var btnBack: TriangleRectangleLabelView? = null
    var btnDone: TriangleRectangleLabelView? = null
    /**
     * Starts from the extras or MyHelper.camID, then startCamera overwrites it with the bound lens
     * facing; imageRotation compares it to 1, the CameraX value of LENS_FACING_BACK.
     */
    var camId = 0
    /**
     * Stops the countdown from being restarted while it runs; onFinish clears it.
     */
    private var timerHasStarted = false

    /**
     * From the cameraSwitching extra; false hides the lens switch button.
     */
    var cameraSwitching=true

    /**
     * Lens that startCamera requires; the switch button toggles it between back and front.
     */
    var cameraFaciing= CameraSelector.LENS_FACING_BACK

    /**
     * Entries that fetchCurrentBitmaps removed from cameraImagesData, kept so leaving without Done
     * can add them back unchanged.
     */
    var deletedImages:ArrayList<CameraImagesData> = ArrayList()


    companion object{
        @JvmStatic
        lateinit var instance: CameraXKot
        // Builds the object with its constructor, which also runs init and replaces instance.
        fun newInstance(): CameraXKot {
            return CameraXKot()
        }
    }
    /**
     * Each construction overwrites instance, so it always refers to the most recently created
     * CameraXKot.
     */
    init {
        instance = this
    }
    /**
     * Order matters: views are looked up before manageBundles changes their visibility, and
     * manageBundles runs before the limit checks below because it sets imagesLimit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.camerx_view)
        myHelper = MyHelper.getInstance(this)
        jobHelper = JobHelper.getInstance()
        this.activity = this@CameraXKot
        arrayListFiles = ArrayList()
        player = MyPlayer()
        // Done writes isImageDone into these same logindata preferences.
        loginPreferences = getSharedPreferences("logindata", Context.MODE_PRIVATE)
        isNativeEnabled = loginPreferences!!.getString("isNativeCameraEnabled", "0").toString()
        // hiResImagesCount is stored as a string and parsed with toInt, so the stored value must
        // be numeric.
        hiResCount = loginPreferences!!.getString("hiResImagesCount", "0").toString().toInt()
        // Six seconds in one-second steps; tick text and the final capture live in
        // CameraCountDownTimer.
        countDownTimer = CameraCountDownTimer(6000, 1000)
        previewView = findViewById(R.id.view_finder)
        btnCaptureImage = findViewById(R.id.imgCapture)
        txtCounter = findViewById(R.id.txtCountDown)
        btnImgCaptureTimer = findViewById(R.id.take_picture_timer)
        listProofImages = findViewById(R.id.image_captured)
         btnSwitchCamera = findViewById(R.id.imgBtnCameraSwitch)
         btnBack = findViewById(R.id.btn_back)
         btnDone = findViewById(R.id.btn_comment)
        manageBundles()
        // OrientationEventListener reports how far the device is turned clockwise in degrees; each
        // band maps to a Surface rotation. Example: 90 falls in 45..134 and gives ROTATION_270,
        // while 350 and the unknown value -1 both fall to ROTATION_0.
        val orientationEventListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                val rotation: Int = when (orientation) {
                    in 45..134 -> Surface.ROTATION_270
                    in 135..224 -> Surface.ROTATION_180
                    in 225..314 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0

                }
                // imageRotation reads this at capture time, but startCamera reads it only when
                // binding, so preview and capture targets pick up a new value only on a rebind.
                displayRotation=rotation
            }

        }
        orientationEventListener.enable()
        orientationListener = orientationEventListener
        // Without permission, the camera starts later from onRequestPermissionsResult.
        if (allPermissionsGranted()) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(
                activity,
                REQUIRED_PERMISSIONS,
                REQUEST_CODE_PERMISSIONS
            )
        }
        // Listeners are attached regardless of permission; captureImage does nothing until
        // startCamera has built imageCapture.
        onClicks()
        captureInterval()

        switchCamera()

        doneImages()
        // A single-image screen hides Done; enableDoneButton, run from onResume right after, sets
        // visibility again from the image lists.
        if (imagesLimit == 1) {
            btnDone!!.visibility = View.INVISIBLE
        }

        // Multi-image screens show the thumbnail strip; in checklist mode populateImages also
        // moves this screen's images into tempCameraImages.
        if (imagesLimit > 1) {
            listProofImages!!.visibility = View.VISIBLE
            populateImages()
            enableDoneButton()
        }

    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the strip on every resume; in checklist mode a repeat call finds no matching
        // committed entries left, so nothing is moved twice.
        if (imagesLimit > 0) {
            populateImages()
        }
        enableDoneButton()

    }

    private fun doneImages() {
        btnDone!!.setOnClickListener {
            // Resets camID to 100 so the next launch takes its lens from the defaultCamera extra.
            myHelper!!.camID = 100
            // createImages empties cameraImagesData, so after it runs the check below depends on
            // arrayListFiles.
            if (isCreateImage) {
                createImages()
            }
            // Done finishes only if at least one of the three lists has an entry; otherwise the
            // screen stays open with a toast.
            if (arrayListFiles!!.size > 0 || jobHelper!!.cameraImagesData!!.size > 0 || jobHelper!!.tempCameraImages.size > 0) {
                try {
                    // matches with a plain-word pattern is a whole-string equality test; for
                    // RefuelingDocket the file list is not stored. editorProofImages comes from
                    // populateImages.
                    if (isCreateImage && !fragmentName!!.matches("RefuelingDocket".toRegex()))
                        editorProofImages!!.putString(
                            "proofImages", ObjectSerializer.serialize(
                                arrayListFiles
                            )
                        ).apply()
                    // Commits the working set: temp entries join cameraImagesData, temp gets a
                    // fresh list, and isDone marks the removed entries as no longer needing
                    // restoration.
                    if (isPreOrItemCondFrag)
                    {
                        isDone=true
                        jobHelper!!.cameraImagesData!!.addAll(jobHelper!!.tempCameraImages)
                        jobHelper!!.tempCameraImages=ArrayList()
                    }
                    // The login screen starts the face search when it finds the photo done.
                    if (fragmentName!!.matches("LoginScreenFragment".toRegex())) {
                        loginPreferences!!.edit().putBoolean("isImageDone", true).apply()
                    }
                    finish()



                } catch (e: IOException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    e.printStackTrace()
                }
            } else {
                Toast.makeText(
                    this,
                    "Please choose at least on image",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun enableDoneButton() {
        // Done is visible while either the working list or the committed list holds an image, and
        // hidden otherwise.
        if (jobHelper!!.tempCameraImages!!.size > 0) {
            btnDone!!.visibility = View.VISIBLE
        } else if (jobHelper!!.cameraImagesData != null && jobHelper!!.cameraImagesData!!.size > 0) {
            btnDone!!.visibility = View.VISIBLE
        } else {
            btnDone!!.visibility = View.INVISIBLE
        }
    }

    var fragmentName: String? = null
    private fun populateImages() {
        // Also creates editorProofImages, which Done and onPause use to store the serialized file
        // list, so those paths depend on this method having run first.
        editorProofImages =
            getSharedPreferences("prefProofImages", Context.MODE_PRIVATE).edit()
        try {
            // Normal mode shows cameraImagesData directly; checklist mode shows tempCameraImages
            // after pulling this screen's entries into it.
            if (jobHelper!!.cameraImagesData != null && jobHelper!!.cameraImagesData!!.size > 0) {
                    if (!isPreOrItemCondFrag) {
                        bitmapsImagesAdapter = CameraXImageAdapter(activity, jobHelper!!.cameraImagesData!!)

                    }else
                        {
                            bitmapsImagesAdapter=CameraXImageAdapter(activity,fetchCurrentBitmaps())
                        }
                listProofImages!!.adapter = this.bitmapsImagesAdapter
                bitmapsImagesAdapter!!.notifyDataSetChanged()
                }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    var uniqueName: String? = null
    var imagePath: String? = null
    var displayRotation: Int = 0

    private fun captureInterval() {
        btnImgCaptureTimer!!.setOnClickListener(View.OnClickListener {

            // A tap while the countdown runs is ignored until onFinish clears timerHasStarted.
            if (!timerHasStarted) {
                txtCounter!!.visibility = View.VISIBLE
                player!!.play(this.applicationContext, R.raw.wait)
                countDownTimer!!.start()
                timerHasStarted = true

            }
        })
    }

    var imagesLimit = 0
    var isCreateImage = false
    private fun manageBundles() {
        // Every setting comes from extras; with no extras the field defaults stay and none of the
        // visibility changes below happen.
        val bundle = intent.extras
        if (bundle != null) {
            imagePath = bundle.getString("directoryName", "")
            uniqueName = bundle.getString("uniqueName", "")
            imageName = bundle.getString("fileName", "")
            imagesLimit = bundle.getInt("imageLimit", 0)
            cameraSwitching= bundle.getBoolean("cameraSwitching",true)
            isCreateImage =
                bundle.getBoolean("isCreateImage", false)
            fragmentName = bundle.getString("fragmentName",
                "")

            // Any of these three exact fragment names turns on checklist mode.
            if (fragmentName!!.matches("ItemConditionReportFragment".toRegex()))
            {
                isPreOrItemCondFrag=true
            }
            if (fragmentName!!.matches("PrestartCheckFragmentExpandable".toRegex()))
            {
                isPreOrItemCondFrag=true
            }
            if (fragmentName!!.matches("LoadRestraintCheckListFragment".toRegex()))
            {
                isPreOrItemCondFrag=true
            }
            // A MyHelper.camID of 100 means no lens is remembered, so the defaultCamera extra,
            // defaulting to 0, is used; any other value is reused as is.
            camId = if (myHelper!!.camID == 100) {
                bundle.getInt("defaultCamera", 0)
            } else {
                myHelper!!.camID
            }
            // BacTrackFragment hides Back and both capture buttons and shows a blinking prompt;
            // takenPicture stays callable from outside the buttons.
            if (fragmentName!!.matches("BacTrackFragment".toRegex())) {
                btnBack!!.visibility = View.INVISIBLE
                statusMessageTextView = findViewById(R.id.txt_status2)
                statusMessageTextView3 = findViewById(R.id.txt_status3)
                statusMessageTextView3!!.setText(resources.getString(R.string.TEXT_FACECAMERA))
                statusMessageTextView!!.visibility = View.VISIBLE
                btnCaptureImage!!.visibility = View.GONE
                btnImgCaptureTimer!!.visibility= View.GONE
                val blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink)
                statusMessageTextView!!.startAnimation(blinkAnimation)
                BACTrack.getInstance(this)
                // ?. yields null when mAPI is null, and null != true, so a missing mAPI is logged
                // the same way as a failed start.
                if (BACTrack.mAPI?.startCountdown() != true) {
                    Log.e(
                        "BACTRACK",
                        "mAPI.startCountdown() failed"
                    )
                } else {
                    Log.d("BACTRACK", "Blow process start requested")
                }
            }

            // Guarantees a non-null committed list for the !! dereferences elsewhere in the class.
            if (jobHelper!!.cameraImagesData == null) {
                jobHelper!!.cameraImagesData = java.util.ArrayList()
            }
            if (!cameraSwitching)
            {
                btnSwitchCamera!!.visibility=View.GONE
            }


        }
    }

    private fun switchCamera() {
        // startCamera unbinds everything before binding, so switching replaces the use cases
        // rather than adding to them.
        btnSwitchCamera!!.setOnClickListener {

            cameraFaciing = if (cameraFaciing == CameraSelector.LENS_FACING_BACK)
            {
                CameraSelector.LENS_FACING_FRONT
            }
            else
            {
                CameraSelector.LENS_FACING_BACK
            }
            startCamera()
        }
    }

    var btnImgCaptureTimer: ImageButton? = null
    var imageName: String? = null


    private fun onClicks() {
        btnBack!!.setOnClickListener {
         // Back always discards the working set, whether or not Done ran.
         jobHelper!!.tempCameraImages=ArrayList()

            // && binds before ||, so this reads (checklist and nothing captured) or (checklist and
            // not done): removed entries come back unless a capture happened and Done ran.
            if (isPreOrItemCondFrag && (!isCaptured)||isPreOrItemCondFrag && !isDone)
            {
                jobHelper!!.cameraImagesData!!.addAll(deletedImages)

            }
            myHelper!!.camID=100
      setResult(RESULT_CANCELED)
            finish()
        }

        btnCaptureImage!!.setOnClickListener {
            // A null committed list is replaced before the limit check reads its size.
            if (jobHelper!!.cameraImagesData == null) {
                jobHelper!!.cameraImagesData = java.util.ArrayList()
            }
            // Compares for equality against whichever list captures go to.
            if (imagesLimit == (if (isPreOrItemCondFrag) jobHelper!!.tempCameraImages else jobHelper!!.cameraImagesData!!).size) {
                Toast.makeText(
                    this,
                    "Please remove image to get new image",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // Stays disabled until the success or error callback re-enables it on the main
                // thread, so taps cannot stack captures.
                btnCaptureImage!!.isEnabled = false
                captureImage()
            }
        }
    }

    private fun captureImage() {
        // Before startCamera has bound the use cases this does nothing; the callback runs on
        // executor, not the main thread.
        if (this::imageCapture.isInitialized) {
            imageCapture.takePicture(executor, object : ImageCapture.OnImageCapturedCallback() {
                override fun onCaptureSuccess(image: ImageProxy) {
                    val capturedImage: Image = image.image!!
                    val bitmap =
                        toBitmap(capturedImage)
                    // The same rotation matrix is applied to the AppConstants-sized copy and to
                    // the full bitmap, giving a thumbnail and a full image with matching
                    // orientation.
                    val matrix = Matrix()
                    val display: Display = (this@CameraXKot.getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay
                    val bitmapTemp = Bitmap.createScaledBitmap(
                        bitmap, AppConstants.imageWidth, AppConstants.imageHeight, true
                    )
                    // Fills matrix from camId and displayRotation as they stand at the moment of
                    // capture.
                    imageRotation(display, matrix)
                    val rotatedBitmap = Bitmap.createBitmap(
                        bitmapTemp,
                        0,
                        0,
                        bitmapTemp.width,
                        bitmapTemp.height,
                        matrix,
                        true
                    )
                    val rotatedFullBitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        true
                    )
                    val images =
                        CameraImagesData(
                            rotatedBitmap,
                            uniqueName,
                            imagePath,
                            imageName,
                            rotatedFullBitmap
                        )
                    // List changes happen on the main thread; the main looper runs posts in order,
                    // so this add happens before the refresh posted below.
                    runOnUiThread {
                        if (isPreOrItemCondFrag) {
                            isCaptured=true
                            jobHelper!!.tempCameraImages.add(images)
                        } else {
                            jobHelper!!.cameraImagesData!!.add(images)
                        }
                    }
                    super.onCaptureSuccess(image)
                    // Both bitmaps are already decoded, so closing the ImageProxy here releases
                    // the frame back to CameraX.
                    image.close()
                    // Rebuilds the adapter over whichever list just received the image, then
                    // allows the next capture.
                    runOnUiThread {
                        enableDoneButton()
                        val shownImages: ArrayList<CameraImagesData>
                        if (isPreOrItemCondFrag) {
                            shownImages = jobHelper!!.tempCameraImages
                            bitmapsImagesAdapter =
                                CameraXImageAdapter(activity, shownImages)
                        } else {
                            shownImages = jobHelper!!.cameraImagesData
                            bitmapsImagesAdapter =
                                CameraXImageAdapter(
                                    activity,
                                    shownImages
                                )
                        }
                        listProofImages!!.adapter = bitmapsImagesAdapter
                        btnCaptureImage!!.isEnabled = true
                    }
                }

                // On failure no image is added; only the capture button is re-enabled.
                override fun onError(exception: ImageCaptureException) {
                    super.onError(exception)
                    Log.e("Camera", "Capture failed", exception)
                    runOnUiThread { btnCaptureImage!!.isEnabled = true }
                }
            })
        }
    }


    /**
     * Capture entry used by the countdown's onFinish. A one-image screen captures without a limit
     * check; otherwise it uses the same equality test as the capture button. Example: with limit
     * 3, three stored images give the toast, while two let the capture proceed.
     */
    fun takenPicture() {
        if (imagesLimit == 1) {
            try {
                captureImage()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                Log.e("Camera", "" + e.message)
            }
        } else {
            val currentCapturedImages: ArrayList<CameraImagesData>
            currentCapturedImages = if (isPreOrItemCondFrag) {
                jobHelper!!.tempCameraImages
            } else {
                jobHelper!!.cameraImagesData!!
            }
            if (imagesLimit == currentCapturedImages.size) {
                Toast.makeText(this, "Please remove image to get new image", Toast.LENGTH_SHORT)
                    .show()
            } else {
                try {
                    captureImage()
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    Log.e("Camera", "" + e.message)
                }
            }
        }
    }


    /**
     * Copies all of plane 0 and decodes it with BitmapFactory; this fits the JPEG that
     * ImageCapture delivers to OnImageCapturedCallback by default, where plane 0 holds the whole
     * encoded file. rewind makes the copy start at offset 0 whatever the buffer position was.
     */
    fun toBitmap(image: Image): Bitmap {
        val planes = image.planes
        val yBuffer = planes[0].buffer
        yBuffer.rewind()
        val ySize = yBuffer.capacity()
        val data = ByteArray(ySize)
        yBuffer[data]
        return BitmapFactory.decodeByteArray(data, 0, data.size)
    }


    /**
     * Real display size in pixels, set in startCamera and used as the maximum resolution of all
     * three use cases; stays 0x0 if reading the metrics throws.
     */
    private var screenSize = Size(0, 0)
    var camera: Camera? = null
    /**
     * The body runs when the provider future completes, on the main executor, so views and
     * lifecycle binding are touched on the main thread.
     */
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            try {
                // The display information
                val metrics = DisplayMetrics()
                windowManager.defaultDisplay.getRealMetrics(metrics)
                screenSize = Size(metrics.widthPixels, metrics.heightPixels)
                // Example: a 1080x2400 display gives Rational(1080, 2400).
                screenAspectRatio = Rational(metrics.widthPixels, metrics.heightPixels)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val cameraProvider = cameraProviderFuture.get()
            cameraSelector = CameraSelector.Builder().requireLensFacing(cameraFaciing)
                .build()
            imageAnalysis = ImageAnalysis.Builder().setMaxResolution(screenSize)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
            // Each analysis frame only stores its rotationDegrees; STRATEGY_KEEP_ONLY_LATEST drops
            // older frames whenever the analyzer falls behind.
            imageAnalysis.setAnalyzer(executor) { image -> rotationDegrees = image.imageInfo.rotationDegrees }
            // Preview asks for 4:3 and for the display rotation known at bind time.
            preview = Preview.Builder()
                .setMaxResolution(screenSize)
                .setTargetRotation(displayRotation)
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .build()
            preview.setSurfaceProvider(previewView!!.surfaceProvider)
            // MAXIMIZE_QUALITY favours image quality over capture latency.
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setMaxResolution(screenSize)
                .setTargetRotation(displayRotation)
                .build()
            // Records the bound lens facing so imageRotation picks the matching branch.
            camId = cameraFaciing
            try {
                // Clears any earlier binding, such as the one from before a lens switch, so
                // binding the new set does not conflict.
                cameraProvider.unbindAll()
                camera = cameraProvider.bindToLifecycle(
                    this,
                    cameraSelector!!,
                    *arrayOf<UseCase>(preview, imageCapture, imageAnalysis)
                )
                // Every touch is consumed, but only ACTION_UP starts focusing at the lifted point.
                previewView!!.setOnTouchListener { _, event ->
                    if (event.action != MotionEvent.ACTION_UP) {
                        return@setOnTouchListener true
                    }
                    onTouch(event.x, event.y)
                    true
                }
                // onTouch needs cameraInfo, which is set only after a successful bind.
                cameraInfo = camera!!.cameraInfo
            } catch (exc: Exception) {
                Log.e("TAG", "Use case binding failed", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }


    /**
     * Turns a tap in view coordinates into a metering point that accounts for display orientation,
     * then asks CameraX to focus and meter there. It is reachable only after binding, because the
     * listener is attached in startCamera.
     */
    fun onTouch(x: Float, y: Float) {
        val width = previewView!!.width
        val height = previewView!!.height
        val factory =
            DisplayOrientedMeteringPointFactory(previewView!!.display, cameraInfo!!, width, height)
        val afPoint = factory.createPoint(x, y)
        val action = FocusMeteringAction.Builder(afPoint).build()
        camera!!.cameraControl.startFocusAndMetering(action)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denied permission closes the screen; a granted one binds the camera.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                startCamera()
            } else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT)
                    .show()
                finish()
            }
        }
    }

    /**
     * From API 30 the required list is narrowed to CAMERA alone, replacing the field for later
     * calls; returns false at the first permission not granted.
     */
    private fun allPermissionsGranted(): Boolean {
        if (Build.VERSION.SDK_INT >= 30) {
            REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
        }
        for (permission in REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Turns each committed image into a File path and hands its bitmap to MyHelper.createFolder
     * with a name suffixed by the running count, then clears cameraImagesData. Example: imageName
     * "a", uniqueName "7" and the third image give suffix 7_2 and path
     * Pictures/TrackN/<imagePath>/a7_2.jpg.
     */
    private fun createImages() {
        arrayListFiles = ArrayList()
        for (i in 0 until jobHelper!!.cameraImagesData!!.size) {
            val dir = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                ),
                "TrackN/$imagePath"
            )
            // mkdirs also creates any missing parent folders, such as TrackN itself.
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val image = jobHelper!!.cameraImagesData!![i].imageData
            myHelper!!.createFolder(
                imagePath, imageName, image, activity,
                uniqueName + "_" + arrayListFiles!!.size, false
            )
            // Built before the add, so the index in the name equals the count passed to
            // createFolder for the same image.
            val path = dir.path + File.separator + imageName + uniqueName + "_" +
                    arrayListFiles!!.size + ".jpg"
            val imgFile = File(path)
            arrayListFiles!!.add(imgFile)
        }
        jobHelper!!.cameraImagesData = ArrayList()
    }

    /**
     * Moves every committed image whose uniqueName matches this screen's uniqueName into
     * tempCameraImages. It also records each one in deletedImages so Back can put it back. The
     * match is an exact string comparison.
     */
    private fun fetchCurrentBitmaps() : ArrayList<CameraImagesData>
    {
        var i=0
        while (i<jobHelper!!.cameraImagesData!!.size)
        {
            if (jobHelper!!.cameraImagesData!![i].uniqueName == uniqueName) {
                jobHelper!!.tempCameraImages.add(jobHelper!!.cameraImagesData!![i])
                deletedImages.add(jobHelper!!.cameraImagesData!![i])
                // removeAt(i--) drops the current entry and steps i back; the i++ below returns to
                // the same index, which now holds the next element, so no entry is skipped.
                jobHelper!!.cameraImagesData!!.removeAt(i--)

            }
            i++
        }

        return jobHelper!!.tempCameraImages
    }


    /**
     * On a fresh matrix, the back lens (camId 1) held upright adds 90 degrees and upside down adds
     * 270; the other lens uses 270 and 90; both landscape rotations add 0. Example: back lens with
     * ROTATION_0 gives a 90-degree turn.
     */
    fun imageRotation(display: Display?, matrix: Matrix) {
        if (camId == 1) {
            if (displayRotation == Surface.ROTATION_0) {
                matrix.postRotate(90f)
            } else if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) {
                matrix.postRotate(0f)
            } else if (displayRotation == Surface.ROTATION_180) {
                matrix.postRotate(270f)
            }
        }else
        {
            if (displayRotation == Surface.ROTATION_0) {
                matrix.postRotate(270f)
            } else if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) {
                matrix.postRotate(0f)
            } else if (displayRotation == Surface.ROTATION_180) {
                matrix.postRotate(90f)
            }
        }
    }


    override fun onPause() {
        super.onPause()
        try {
            // Stores the file list whenever createImages has produced one, so it is saved even
            // when the screen is left without Done finishing it.
            if (isCreateImage && arrayListFiles != null && arrayListFiles!!.size != 0) {
                editorProofImages!!.putString("proofImages", "" + ObjectSerializer.serialize(
                    arrayListFiles
                )).apply()
            }

        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }


    override fun onBackPressed() {
        // Puts back the images moved out by fetchCurrentBitmaps, as the Back button does.
        if (isPreOrItemCondFrag && !isDone) {
            jobHelper!!.tempCameraImages=ArrayList()
            jobHelper!!.cameraImagesData!!.addAll(deletedImages)
        }
        // Same reset as Done and Back, so the next launch reads defaultCamera again.
        myHelper!!.camID=100
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Cancelling the timer keeps onFinish from capturing after destruction.
        countDownTimer?.cancel()
        orientationListener?.disable()
        super.onDestroy()
        // shutdown lets a capture already queued on the thread finish before the thread ends.
        executor.shutdown()
    }

    /**
     * An inner class, so ticks can reach the activity's views, player and takenPicture.
     */
    inner class CameraCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates: 4500 ms left shows 4.
            txtCounter!!.text = "${millisUntilFinished / 1000}"
        }

        /**
         * Stops the wait sound, hides the counter and captures, then lets the timer button start
         * another countdown.
         */
        override fun onFinish() {
            player!!.stop()
            txtCounter!!.visibility = View.GONE
            takenPicture()
            timerHasStarted = false
        }
    }


}
