/*
 * Shows one load restraint checklist, the entry at jobHelper.loadRestraintDataIndex, and lets the
 * driver answer each item, attach photos through a camera activity, enter a consignee name and
 * sign. Submit validates the answers, updates job status in the database, and queues the response,
 * the signature and each photo through Request once per comma-separated job id. It then moves on
 * to the next checklist entry or to the delivery address screen. State is shared through the
 * JobHelper singleton, mainly arrayLRChecklist, cameraImagesData and mapLRChecklistData, so
 * answers and photos survive while the camera activity is open. Views are bound in onCreateView,
 * data is bound in onActivityCreated, onResume re-attaches photos and restores a saved signature,
 * and onPause writes the signature to a file.
 */
package com.zalvalor.job

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zalvalor.ExternalFiles.Database.DB
import com.zalvalor.ExternalFiles.Request.Request
import com.zalvalor.adapters.AdapterLoadRestraintCheckList
import com.zalvalor.helper.AppConstants
import com.zalvalor.helper.EmailHelper
import com.zalvalor.helper.JobHelper
import com.zalvalor.helper.LocationHelper
import com.zalvalor.helper.MyHelper
import com.zalvalor.model.CheckListAndTCData
import com.zalvalor.model.DTChecklistData
import com.zalvalor.trackn.CameraXKot
import com.zalvalor.trackn.R
import com.zalvalor.util.CustomSignaturePad
import com.zalvalor.util.ExpandableHeightGridView
import com.zalvalor.util.ExpandableHeightRecyclerView
import com.zalvalor.util.TruckEditText

import java.io.File

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LoadRestraintCheckListFragment : BaseFragment() {

    private var param1: String? = null
    lateinit var db: DB
    private var myHelper: MyHelper? = null
    lateinit var instance: LoadRestraintCheckListFragment
    var prefLogin: SharedPreferences? = null
    /**
     * Set to "DeliveryType" in initializeControls; signature files live under
     * Pictures/TrackN/<directoryName>, the same folder the submit loop hard-codes.
     */
    private lateinit var directoryName: String
    /**
     * Taken from jobHelper.loadRestraintCheckListData in onActivityCreated; its idJobCustomer may
     * hold one id or several comma-separated ids, as in "12,15".
     */
    lateinit var loadRestraintData: CheckListAndTCData
    private lateinit var tvLRCheckListTitle: TextView
    private lateinit var tvLRJobId: TextView
    private lateinit var etConsigneeName: TruckEditText
    private lateinit var llm: LinearLayoutManager
    lateinit var rvCheckListView: ExpandableHeightRecyclerView
    lateinit var adapterLoadRestraint: AdapterLoadRestraintCheckList
    /**
     * JSON answer array rebuilt by verifySubmission, one object per item, and stored as
     * checkListResponce on submit; it is separate from jobHelper.arrayLRChecklist, which holds the
     * item objects.
     */
    lateinit var arrayLRChecklist: JSONArray
    private lateinit var gridProofImages: ExpandableHeightGridView
    private lateinit  var mSignaturePad : CustomSignaturePad
    private lateinit var txtPass: TextView
    private lateinit var txtFail: TextView
    private lateinit var txtNA: TextView
    private  lateinit var emailHelper: EmailHelper
    private lateinit var footer: LinearLayout
    private lateinit var btnRetake: Button
    private lateinit var btnSubmit: Button
    /**
     * Filled by verifySubmission just before it returns false for an unanswered item or a missing
     * image, then shown as a toast.
     */
    private var errorMessage: String? = null
    private lateinit var btnBack : ImageButton
    private lateinit var btnCamera: ImageView
    /**
     * Read from login preferences key "checklist_na" (default "1"); only the exact value "1" shows
     * the NA column, and the value is also handed to the adapter.
     */
    private var checkListNaEnabled: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val v = inflater.inflate(R.layout.fragment_load_restraint_check_list, container, false)

        jobHelper = JobHelper.getInstance()

        emailHelper= EmailHelper(activity,v,"3")

        request = Request.getInstance()

        // initializeControls also configures the activity-owned title bar and footer, so it needs
        // the fragment attached to its activity.
        initializeControls(v)

        return v
    }

    /**
     * Runs after onCreateView, so all view fields are bound before data is shown and listeners are
     * set.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The index must be inside the list; replaceFragment advances it before creating the next
        // instance of this fragment.
        loadRestraintData = jobHelper.loadRestraintCheckListData[jobHelper.loadRestraintDataIndex]
        manageLoadRestraintData()
        onClickControls()


        var jobDetail: JSONObject = JSONObject()
        // For a group such as "12,15" only job "12" is looked up, so the first job's pod_enabled
        // setting governs the whole group.
        if(loadRestraintData.idJobCustomer.toString().contains(","))
        {

            var jobIds =loadRestraintData.idJobCustomer.split(",")
            jobDetail= jobHelper.searchJobDetail(jobIds[0].toString())
        }
        else{
            jobDetail= jobHelper.searchJobDetail(loadRestraintData.idJobCustomer)
        }

        // getString throws JSONException if the job detail has no "pod_enabled" key.
        val pod_enabled= jobDetail.getString("pod_enabled")

        // matches requires a whole-string match, so only the exact value "1" shows the proof view.
        if(pod_enabled.matches("1".toRegex())){
            emailHelper.handleProofView(true)
        }
    }



    /**
     * Needs setupFooter and setupTitleBar to have assigned the buttons first, which
     * initializeControls does in onCreateView.
     */
    private fun onClickControls() {
        btnBack.setOnClickListener {
            // Restores the header menu button that initializeControls hid while this screen is
            // open.
            DoJob.instance.fab_HeaderMenu.visibility = View.VISIBLE
            listener!!.setJobStatusIdle("delivery","1")
        }
        btnRetake.setOnClickListener {
            // Re-Sign clears the pad and removes any signature file saved earlier, so onResume
            // does not restore it.
            mSignaturePad.clear()
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TrackN/$directoryName" + File.separator + "Signature_" + jobHelper.loadRestraintImageName + loadRestraintData.imageUniqueId + ".jpg").delete()
        }

        btnSubmit.setOnClickListener {
            submitLoadRestraintData()
        }
    }

    /**
     * Checks run in order: checklist answers, then a non-empty signature, then a consignee name;
     * each failure shows a toast and submits nothing.
     */
    private fun submitLoadRestraintData() {
        if (verifySubmission()) {
            if (!mSignaturePad.isEmpty) {
                val consigneeName = etConsigneeName.text.toString()
                // Matching the empty regex rejects only a field with no characters at all.
                if (consigneeName.matches("".toRegex())) {
                    Toast.makeText(activity,"Consignee Name is missing!!",Toast.LENGTH_SHORT).show()
                    return
                }

                // Status updates for every job id are made before any request is queued.
                updateDbAndSharedPrefData(loadRestraintData.idJobCustomer)


                // Writes the photo bitmaps to files and fills each item's arrayImages, which the
                // per-job loop below reads for paths.
                createImagesFilesFromBitmap(jobHelper.arrayLRChecklist)
                val locationHelper = LocationHelper.getInstance()
                // Stored as "latitude,longitude" from the location helper's current values.
                loadRestraintData.gpsCoordinates = locationHelper.latitude + "," + locationHelper.longitude
                // Uses the JSON array that verifySubmission just rebuilt, so it reflects the
                // answers at submit time.
                loadRestraintData.checkListResponce = arrayLRChecklist.toString()
                var jobList = loadRestraintData.idJobCustomer
                // For "12,15" this loop runs twice; imageUniqueId becomes each id in turn, so a
                // separate signature file is written and sent per job.
                for (oneJob in jobList.split(",")) {
                    loadRestraintData.imageUniqueId = oneJob
                    request.saveDeliveryTypeResponse(
                        loadRestraintData.deliveryTypeId,
                        oneJob,
                        loadRestraintData.checkListId,
                        loadRestraintData.termAndCondId,
                        loadRestraintData.checkListResponce,
                        loadRestraintData.dateTime,
                        loadRestraintData.gpsCoordinates,
                        loadRestraintData.termAndCondtype,
                        loadRestraintData.checkListType,
                        loadRestraintData.clientName,
                        loadRestraintData.locationAddress,
                        true
                    )
                    // Must follow the imageUniqueId assignment above so the file it writes has the
                    // same name as filePath below.
                    createSignatureImage()
                    val checkListType = loadRestraintData.checkListType
                    val externalStorage: File = File(
                        Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES
                        ), "TrackN/DeliveryType"
                    )
                    val filePath =
                        externalStorage.path + File.separator + "Signature_" + jobHelper.loadRestraintImageName + loadRestraintData.imageUniqueId + ".jpg"
                    // The signature is sent as its own record with isFirst "1", isFinal "0", type
                    // "signature" and an empty item id.
                    request.saveDTChecklistImages(
                        oneJob,
                        checkListType,
                        etConsigneeName.text.toString(),
                        "1", "0",
                        filePath,
                        MyHelper.encodedString(MyHelper.getDateTime()),
                        "signature",
                        ""
                    )

                    // The flags mark each item's image sequence: for three images, indexes 0, 1, 2
                    // give isFirst "1","0","0" and isFinal "0","0","1"; a single image gets "1"
                    // for both.
                    for (i in 0 until jobHelper.arrayLRChecklist.size) {
                        val dtChecklistData = jobHelper.arrayLRChecklist[i]
                        if (dtChecklistData.arrayImages.size > 0) {
                            for (imageCount in 0 until dtChecklistData.arrayImages.size) {
                                val isFinal = when (imageCount == dtChecklistData.arrayImages.size - 1) {
                                    true -> "1"
                                    false -> "0"
                                }
                                val isFirst = when (imageCount == 0) {
                                    true -> "1"
                                    false -> "0"
                                }
                                request.saveDTChecklistImages(
                                    oneJob,
                                    checkListType,
                                    etConsigneeName.text.toString(),
                                    isFirst,
                                    isFinal,
                                    dtChecklistData.arrayImages[imageCount].path,
                                    MyHelper.encodedString(MyHelper.getDateTime()),
                                    "image",
                                    dtChecklistData.getItemId()
                                )
                            }
                        }
                    }
                    // The same item list is stored under each individual job id.
                    jobHelper.mapLRChecklistData.put(oneJob, jobHelper.arrayLRChecklist)
                }
                // Runs only after every job id has been processed.
                replaceFragment()
            } else {
                Toast.makeText(activity, "Signature is missing!!", Toast.LENGTH_SHORT)
                    .show()
            }
        } else {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A comma-separated value is split and each id is updated; the !! throws if the id is null.
     */
    private fun updateDbAndSharedPrefData(jobCustomerId: String?) {
        if (jobCustomerId!!.contains(",")) {
            val jobList = jobCustomerId.split(",")
            for (job in jobList) {
                jobHelper.updateJobLoadRestraintStatus(job, activity)
                db.updateJobDetails(job,"dtLRCheckListCompletedBy",request.driverId)
                // Records status code "56" with the current time for each job through the
                // listener.
                listener!!.setJobStatus(job, "56", MyHelper.getDateTime())
            }
        } else {
            jobHelper.updateJobLoadRestraintStatus(jobCustomerId, activity)
            db.updateJobDetails(jobCustomerId,"dtLRCheckListCompletedBy",request.driverId)
            listener!!.setJobStatus(jobCustomerId, "56", MyHelper.getDateTime())
        }
    }

    /**
     * With more entries left, advances the index and opens a fresh instance of this fragment;
     * otherwise opens JobDeliverAddressFragment. For example, size 3 and index 1 gives 2 > 1, so
     * index becomes 2 and this screen reloads; at index 2 it goes to the address screen.
     */
    private fun replaceFragment() {
        if (jobHelper.loadRestraintCheckListData.size - 1 > jobHelper.loadRestraintDataIndex) {
            // Incremented before the new fragment is created so its onActivityCreated reads the
            // next entry.
            jobHelper.loadRestraintDataIndex++
            val resp = jobHelper.searchJobDetail(loadRestraintData.idJobCustomer.split(",")[0])

            val pod_enabled= resp.getString("pod_enabled")
            // In both branches an email is created for these jobs only when the first job's
            // pod_enabled is exactly "0".
            if(pod_enabled.matches("0".toRegex())){
                emailHelper.createAndSendEmail(loadRestraintData.idJobCustomer)
            }



            // Emptying the shared list makes the next instance's manageLoadRestraintData build
            // items from its own checklist data instead of reusing these.
            jobHelper.arrayLRChecklist = java.util.ArrayList()
            DoJob.instance.replaceFragment(
                LoadRestraintCheckListFragment(),
                "LoadRestraintCheckListFragment"
            )
            return
        }


        var jobDetail: JSONObject = JSONObject()
        if(loadRestraintData.idJobCustomer.toString().contains(","))
        {

            var jobIds =loadRestraintData.idJobCustomer.split(",")
            jobDetail= jobHelper.searchJobDetail(jobIds[0].toString())
        }
        else{
            jobDetail= jobHelper.searchJobDetail(loadRestraintData.idJobCustomer)
        }

        val pod_enabled= jobDetail.getString("pod_enabled")
        if(pod_enabled.matches("0".toRegex())){
            emailHelper.createAndSendEmail(loadRestraintData.idJobCustomer)
            // Only this final branch resets the email delivery type list.
            jobHelper.arrayEmailDeliveryTypes = ArrayList()
        }
        jobHelper.arrayLRChecklist = java.util.ArrayList()
        DoJob.instance.replaceFragment(
                JobDeliverAddressFragment(),
                "JobDeliverAddressFragment"
        )
        DoJob.instance.fab_HeaderMenu.visibility = View.VISIBLE
    }

    /**
     * Reuses a non-empty jobHelper.arrayLRChecklist, so answers and photos survive when the
     * fragment is recreated; otherwise it takes a stored list for group jobs or parses the entry's
     * JSON.
     */
    private fun manageLoadRestraintData() {
        val arrayChecklistTemp = loadRestraintData.dtCheckListData
        if (jobHelper.arrayLRChecklist == null || jobHelper.arrayLRChecklist.size == 0) {
            jobHelper.arrayLRChecklist = java.util.ArrayList<DTChecklistData>()
            // The stored list is looked up by the full idJobCustomer string.
            if (jobHelper.isGroupJob && jobHelper.mapLRChecklistData.get(loadRestraintData.idJobCustomer) !=  null)  {
                jobHelper.arrayLRChecklist = jobHelper.mapLRChecklistData.get(loadRestraintData.idJobCustomer)
            } else {
                for (i in 0 until arrayChecklistTemp.length()) {
                    // A malformed item is skipped with a stack trace, and the rest still load.
                    try {

                        val `object` = arrayChecklistTemp.getJSONObject(i)
                        var dtChecklistData = DTChecklistData(`object`)
                        jobHelper.arrayLRChecklist.add(dtChecklistData)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        tvLRCheckListTitle.text = loadRestraintData.checkListTitle
        tvLRJobId.text = "You are Submitting Checklist for Job Id : " + loadRestraintData.idJobCustomer
        // The consignee field is prefilled with the driver's name from Request and can be edited.
        etConsigneeName.setText(request.firstName + " " + request.lastName)
        checkListNaEnabled = loginPreferences.getString("checklist_na","1")
        val checklistOptions =
            prefLogin?.getString("checklist_options", "pass_and_fail")
        // "pass_and_fail" labels the columns Pass/Fail; any other stored value labels them Yes/NO.
        if (checklistOptions!!.matches("pass_and_fail".toRegex())) {
            txtPass.setText("Pass")
            txtFail.setText("Fail")
        } else {
            txtPass.setText("Yes")
            txtFail.setText("NO")
        }
        if (checkListNaEnabled!!.matches("1".toRegex())) {
            txtNA.visibility = View.VISIBLE
        } else {
            txtNA.visibility = View.GONE
        }
        populateChekListData()
    }

    /**
     * Creates a new adapter on every call so newly attached photos show; with an empty list no
     * adapter is set.
     */
    private fun populateChekListData() {
        if (jobHelper.arrayLRChecklist.size > 0) {
            adapterLoadRestraint = AdapterLoadRestraintCheckList(
                activity as Activity,
                jobHelper.arrayLRChecklist,
                checkListNaEnabled!!
            )
            rvCheckListView.setAdapter(adapterLoadRestraint)
            rvCheckListView.setLayoutManager(llm)
            rvCheckListView.setExpanded(true)
        }
    }

    private fun initializeControls(v: View) {
        // Records this screen as the current fragment; the same name is returned by
        // getCurrentFragmentName.
        AppConstants.curFragmentName = "LoadRestraintCheckListFragment"
        db = DB.getInstance(activity)
        instance = this
        directoryName = "DeliveryType"
        // Preferences file "logindata" supplies "checklist_options" in manageLoadRestraintData.
        prefLogin = activity.getSharedPreferences("logindata", Context.MODE_PRIVATE)
        tvLRCheckListTitle = v.findViewById(R.id.lr_checklist_title)
        tvLRJobId = v.findViewById(R.id.tv_job_ids)
        etConsigneeName = v.findViewById(R.id.et_lr_consignee_name)
        rvCheckListView = v.findViewById(R.id.lv_lr_checklist)
        gridProofImages = v.findViewById(R.id.gv_proof_images)
        mSignaturePad = v.findViewById(R.id.signature_pad_2)
        txtPass = v.findViewById(R.id.txt_yes_name)
        txtFail = v.findViewById(R.id.txt_no_name)
        txtNA = v.findViewById(R.id.txt_na_name)
        llm = LinearLayoutManager(activity)
        llm.orientation = RecyclerView.VERTICAL
        // Hidden while this screen is open; shown again by Back or when the last checklist
        // finishes.
        DoJob.instance.fab_HeaderMenu.visibility = View.GONE
        setupTitleBar()
        setupFooter()
    }

    /**
     * The footer belongs to the activity and is shared between screens, so its old children are
     * removed and footer_pod is inflated fresh, giving this instance its own buttons.
     */
    private fun setupFooter() {
        val transitioner = LayoutTransition()
        transitioner.setDuration(1000)
        transitioner.setStagger(LayoutTransition.CHANGE_APPEARING, 500)
        transitioner.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 500)
        footer = activity.findViewById(R.id.job_footer)
        activity.findViewById<RelativeLayout>(R.id.job_footer_r).visibility = View.VISIBLE
        footer.removeAllViews()
        var inflater =
            activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.footer_pod, null)
        if (footer.getChildCount() == 0) footer.addView(view)
        btnRetake = view.findViewById(R.id.btn_retake)
        btnSubmit = view.findViewById(R.id.btn_submit)
        // The shared footer layout's labels are overwritten for this screen.
        btnRetake.setText("Re-Sign")
        btnSubmit.setText("Submit")
    }

    /**
     * Shows the activity's back button and gives the comment button a camera background while
     * keeping it hidden.
     */
    private fun setupTitleBar() {
        btnBack = activity.findViewById(R.id.btn_back)
        btnBack.visibility = View.VISIBLE
        btnCamera = activity.findViewById(R.id.btn_comment)
        btnCamera.setBackgroundResource(R.drawable.btn_camera)
        btnCamera.visibility = View.GONE
    }

    /**
     * Called from onResume; makes sure cameraImagesData exists, attaches matching photos to items
     * and rebuilds the adapter. Any exception is logged to Crashlytics and not rethrown.
     */
    fun populateImages() {
        try {
            if (jobHelper.cameraImagesData == null) jobHelper.cameraImagesData = ArrayList()
            setItemBitmapImages()
            populateChekListData()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    /**
     * Each item's bitmaps are rebuilt from scratch from cameraImagesData, so repeated calls do not
     * duplicate photos.
     */
    private fun setItemBitmapImages() {
        for (index in 0 until jobHelper.arrayLRChecklist.size) {
            val `item` = jobHelper.arrayLRChecklist.get(index)
            `item`.arrayBitmap = ArrayList()
            for (i in 0 until jobHelper.cameraImagesData.size) {
                // The item id is used as a whole-string regex: id "7" matches unique name "7" but
                // not "17". openCamera passes the item id as uniqueName, which makes this link.
                if (jobHelper.cameraImagesData.get(i).getUniqueName()
                        .matches(`item`.getItemId().toRegex())
                ) {
                    `item`.arrayBitmap.add(jobHelper.cameraImagesData.get(i).getImageData())
                }
            }
        }
    }

    /**
     * Writes a file only when the pad bitmap has positive width and height. Re-Sign, submit and
     * getSignatureImage all rebuild the path
     * Pictures/TrackN/DeliveryType/Signature_<loadRestraintImageName><imageUniqueId>.jpg to find
     * it.
     */
    private fun createSignatureImage() {
        val mBitmapSignature = mSignaturePad.getSignatureBitmap()
        if (mBitmapSignature.height > 0 && mBitmapSignature.width > 0) {
            MyHelper.getInstance(activity).createFolder(
                directoryName,
                "Signature_" + jobHelper.loadRestraintImageName,
                mBitmapSignature,
                activity,
                loadRestraintData.imageUniqueId,
                false
            )
        }
    }

    /**
     * Restores a signature saved by onPause when the screen resumes; if no file exists the pad is
     * left as is.
     */
    private fun getSignatureImage() {
        val externalStorage: File = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            ), "TrackN/$directoryName"
        )
        // Create a path where we will place our image in the user's
        // public pictures directory and check if the file exists.
        val filePath =
            externalStorage.path + File.separator + "Signature_" + jobHelper.loadRestraintImageName + loadRestraintData.imageUniqueId + ".jpg"
        val imagefile = File(filePath)
        if (imagefile.exists()) {
            try {
                val b = BitmapFactory.decodeFile(imagefile.absolutePath)
                // decodeFile returns null for an unreadable file, and such a file is ignored.
                if (b != null) {
                    if (b.width > 0 && b.height > 0) {
                        // The bitmap is set through the pad's message queue rather than directly.
                        mSignaturePad.post {
                            mSignaturePad.setSignatureBitmap(
                                b
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                Log.e("Exception", "" + e.message)
            }
        }
    }

    /**
     * Stops at the first unanswered item (option -1) and returns false with the "answer all"
     * message. Otherwise options 0, 1 and 2 map to "y", "n" and "na", and any other value gives
     * "". For three items answered 0, 2, 1, with a photo on the third, the result is [y, na, n].
     */
    fun verifySubmission(): Boolean {
        try {

            // Reset on every call so repeated Submit taps do not append duplicate answers.
            arrayLRChecklist = JSONArray()

            var isSectionNotAnswered = false
            for (i in 0 until jobHelper.arrayLRChecklist.size) {
                val dtChecklistData = jobHelper.arrayLRChecklist[i]
                val jsonObject = JSONObject()
                if (dtChecklistData.getSelectedOption() == -1) {
                    isSectionNotAnswered = true
                    break
                }
                jsonObject.put("questionID", dtChecklistData.getItemId())
                var response = ""
                if (dtChecklistData.getSelectedOption() == 0) response = "y"
                else if (dtChecklistData.getSelectedOption() == 1) response = "n"
                else if (dtChecklistData.getSelectedOption() == 2) response = "na"

                // An item answered with option 1 and no photo fails the check at once with the
                // image message.
                if ((response == "n"  ) && (dtChecklistData.isImageTaken == false) )
                {

                    errorMessage = "Image Is Mandatory With Answers no / na "
                    return false
                }
                jsonObject.put("responsecode", response)


                jsonObject.put("responsenote", dtChecklistData.getComment())
                arrayLRChecklist.put(jsonObject)
            }
            if (isSectionNotAnswered) {
                errorMessage = "Please Answer All Questions "
                return false
            }
            return true
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
            return false
        }
    }

    /**
     * Photos are attached before the saved signature is restored; both read state kept while the
     * camera activity was open.
     */
    override fun onResume() {
        super.onResume()
        populateImages()
        getSignatureImage()
    }

    /**
     * Saves a non-empty signature to a file so onResume can restore it after the camera activity
     * or another pause.
     */
    override fun onPause() {
        super.onPause()
        if (!mSignaturePad.isEmpty()) {
            createSignatureImage()
        }
    }

    /**
     * Starts CameraXKot for a result through the given activity. It passes the item id as
     * uniqueName, a limit of 5 images and request code LRCheckListModule, and the returned photos
     * are matched to the item by that name.
     */
    fun openCamera(mContext: Activity, checklistItem: DTChecklistData) {
        jobHelper = JobHelper.getInstance()
        val bundle = Bundle()
        val intent = Intent(mContext, CameraXKot::class.java)
        bundle.putString("directoryName", "LoadRestraint")
        bundle.putString("uniqueName", checklistItem.getItemId())
        bundle.putString("fileName", "IMG_" + jobHelper.loadRestraintImageName)
        bundle.putInt("defaultCamera", 0)
        bundle.putInt("imageLimit", 5)
        bundle.putBoolean("cameraSwitching", true)
        bundle.putString("fragmentName", "LoadRestraintCheckListFragment")
        intent.putExtras(bundle)
        mContext.startActivityForResult(intent, AppConstants.LRCheckListModule)
    }

    /**
     * For each item, clears arrayImages and writes every bitmap through createFolder with suffix
     * <itemId>_<n>, where n is the current count. Item "7" with two bitmaps gives
     * IMG_<name>_7_0.jpg and IMG_<name>_7_1.jpg.
     */
    private fun createImagesFilesFromBitmap(arrDTChecklistData: ArrayList<DTChecklistData>) {
        val instance = MyHelper.getInstance(activity)
        for (i in 0 until arrDTChecklistData.size) {
            val dtChecklistData = arrDTChecklistData[i]
            dtChecklistData.arrayImages = ArrayList<File>()
            for (imageCount in 0 until dtChecklistData.arrayBitmap.size) {
                val externalStorage: File = File(
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                    ), "TrackN/LoadRestraint"
                )
                // Create a storage directory if it does not exist
                if (!externalStorage.exists()) {
                    externalStorage.mkdirs()
                }
                instance.createFolder(
                    "LoadRestraint",
                    "IMG_" + jobHelper.loadRestraintImageName + "_",
                    dtChecklistData.arrayBitmap.get(imageCount),
                    activity,
                    dtChecklistData.getItemId() + "_" + dtChecklistData
                        .arrayImages.size,
                    false
                )
                // Built before the add below, so the index in the path matches the suffix passed
                // to createFolder.
                val filePath = externalStorage.path + File.separator + "IMG_" + jobHelper
                    .loadRestraintImageName + "_" + dtChecklistData.getItemId() + "_" +
                        dtChecklistData.arrayImages.size + ".jpg"
                val imageFile = File(filePath)
                dtChecklistData.arrayImages.add(imageFile)
            }
        }
        // Clearing the camera data keeps these photos from being attached again by a later
        // populateImages.
        jobHelper.cameraImagesData = ArrayList()
    }


    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_load_restraint_check_list
    }

    override fun getCurrentFragmentName(): String {
        return "LoadRestraintCheckListFragment"
    }




    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

    }
}
