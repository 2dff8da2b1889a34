/*
 * Drives a job-flow screen where items are picked for return and a return-inventory job is created
 * for them. On creation it reads the current job from JobHelper. For a pickup it shows the
 * supplier contact, address and pickup items; otherwise it shows the customer ones with the
 * delivery items, and for group jobs it also builds the group ordering object. The user then picks
 * a customer through a name autocomplete, which enables and fills an address autocomplete for that
 * contact. The footer's CREATE button needs both picks and at least one selected item before
 * sending the job request, while SKIP routes to the next step through DoJob by the job's fragment
 * type.
 */
package com.zalvalor.job

import android.animation.LayoutTransition
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.os.StrictMode.ThreadPolicy
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView.OnItemClickListener
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zalvalor.ExternalFiles.Request.Request
import com.zalvalor.InnerModules.AddJobModule.adapter.ContactAutoCompleteAdapter
import com.zalvalor.InnerModules.AddJobModule.adapter.LocationAdapter
import com.zalvalor.InnerModules.AddJobModule.model.ContactModel
import com.zalvalor.InnerModules.AddJobModule.model.LocationModel
import com.zalvalor.adapters.AdapterJobInventoryReturnItem
import com.zalvalor.adapters.ItemReturnAddressAdapter
import com.zalvalor.helper.AppConstants
import com.zalvalor.helper.JobHelper
import com.zalvalor.helper.MyHelper
import com.zalvalor.model.InventoryItemData
import com.zalvalor.trackn.R
import com.zalvalor.util.ExpandableHeightListView
import com.zalvalor.util.ExpandableHeightRecyclerView

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import org.json.JSONArray
import org.json.JSONObject

import pl.sly.dynamicautocomplete.DynamicAutoCompleteTextView
import pl.sly.dynamicautocomplete.OnDynamicAutocompleteListener

/**
 * Also listens to both autocomplete fields so each one's progress bar shows while its lookup runs.
 */
class JobInventoryReturnFragment : BaseFragment(), OnDynamicAutocompleteListener {

    companion object {
        /**
         * Points at the most recently constructed fragment, set from init, so other code can reach
         * it without a reference; each new instance replaces it.
         */
        @JvmStatic
        lateinit var instance: JobInventoryReturnFragment
    }

    private lateinit var txtContactName: TextView
    private lateinit var txtContactAddress: TextView
    private lateinit var llm: LinearLayoutManager
    private lateinit var ehrvInventoryItem: ExpandableHeightRecyclerView
    private lateinit var ehlvLocationDetail: ExpandableHeightListView
    private lateinit var footer: LinearLayout
    private lateinit var btnRetake: Button
    private lateinit var btnSubmit: Button
    private lateinit var adapterItemReturnAddress: ItemReturnAddressAdapter
    private lateinit var adapterJobInventoryReturnItem: AdapterJobInventoryReturnItem
    /**
     * Refers to the pickup or delivery item list taken from JobHelper; the select-all, clear-all
     * and submit code all read the isSelected flag of these same objects.
     */
    private var arrInventoryItem = ArrayList<InventoryItemData>()
    private var arrFinalInventoryItem = ArrayList<InventoryItemData>()
    private lateinit var actvCustName: DynamicAutoCompleteTextView
    private lateinit var actvCustAddress: DynamicAutoCompleteTextView
    private lateinit var pbCustName: ProgressBar
    private lateinit var pbCustAddress: ProgressBar
    private lateinit var btnSelectAll: Button
    private lateinit var btnClearAll: Button

    private lateinit var mCustNameAutoCompleteAdapter: ContactAutoCompleteAdapter
    private var mCustAddressAdapter: LocationAdapter? = null
    private var addressTextField: String = ""
    /**
     * Set only when a row is picked from the name drop-down and never reset to null here; submit
     * and setupLocationAddressAdapter both require it.
     */
    private var customerModel: ContactModel? = null
    /**
     * Address picked from the address drop-down; it is set back to null each time the address
     * adapter is rebuilt, so changing customer forces a new address choice.
     */
    var custLocationModel: LocationModel? = null

    /**
     * Holds the supplier contact for pickups and the customer contact otherwise; it is sent as the
     * source contact of the new job.
     */
    private var strSupplierContactID: String = ""
    private var strLocationId: String = ""

    /**
     * Number of characters typed before the customer name drop-down starts querying, e.g. after
     * "abc".
     */
    private val THRESHOLD = 3
    private var jobOrder: String = ""
    /**
     * Stays an empty object unless the job is a group job and its ordering fields parse.
     */
    private var groupDetail: JSONObject = JSONObject()

    init {
        JobInventoryReturnFragment.instance = this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout id comes from getLayoutResourceId, overridden at the end of this class.
        val view: View = inflater.inflate(
            this.layoutResourceId, container,
            false
        )
        val policy = ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        // Views are bound inside initializeControls before initializeData reads them, so that
        // order matters.
        initializeControls(view)
        return view
    }

    /**
     * Sets myHelper, loginPreferences and request first because initializeData uses them, then
     * binds views, fills data, hides title-bar buttons and installs the footer.
     */
    private fun initializeControls(view: View) {
        myHelper = MyHelper.getInstance(activity)
        loginPreferences = activity.getSharedPreferences("logindata", Context.MODE_PRIVATE)
        request = Request.getInstance(activity)
        // Global marker of the visible fragment, matching getCurrentFragmentName.
        AppConstants.curFragmentName = "JobInventoryReturnFragment"
        txtContactName = view.findViewById(R.id.txt_contact_name)
        txtContactAddress = view.findViewById(R.id.txt_contact_address)
        ehrvInventoryItem = view.findViewById(R.id.ehrv_inventory_item)
        ehlvLocationDetail = view.findViewById(R.id.ehlv_location_detail)
        actvCustName = view.findViewById(R.id.actv_cust_name)
        actvCustAddress = view.findViewById(R.id.actv_cust_address)
        actvCustAddress.tag = "Customer_inventory"
        pbCustName = view.findViewById(R.id.pb_cust_name)
        pbCustAddress = view.findViewById(R.id.pb_cust_address)
        btnSelectAll = view.findViewById(R.id.btn_select_all)
        btnClearAll = view.findViewById(R.id.btn_unselect_all)

        // This one layout manager instance is reused each time the items list gets a new adapter.
        llm = LinearLayoutManager(activity)
        llm.orientation = RecyclerView.VERTICAL

        initializeData()
        setupTitlebar()
        setupFooter()
    }

    private fun initializeData() {
        val deviceID = myHelper?.udid
        // matches("") is true only for an empty string, so the platform ANDROID_ID is stored as
        // the device id when none is saved.
        if (deviceID!!.matches("".toRegex())) {
            myHelper?.udid = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        }
        val accessToken = loginPreferences.getString("access_token", "")
        // With no saved access token, a new token is requested using the stored licence and
        // password.
        if (accessToken!!.matches("".toRegex())) {
            request.getOAuthToken(
                loginPreferences.getString("licence", ""),
                loginPreferences.getString("password", ""),
                "AddJobActivity",
                false
            )
        }
        jobHelper = JobHelper.getInstance()
        // Any value other than "pickup" takes the customer branch below.
        if (jobHelper.fragmentLocation == "pickup") {
            strSupplierContactID = jobHelper.currentJobDetail.getString("supplierContactId")
            strLocationId = jobHelper.currentJobDetail.getString("Supplier_LocationId")
            txtContactName.text = jobHelper.currentJobDetail.getString("supplierCompany")
            txtContactAddress.text = jobHelper.currentJobDetail.getString("Supplier_Address")
            arrInventoryItem = jobHelper.arrInventoryPickupItem
            adapterJobInventoryReturnItem = AdapterJobInventoryReturnItem(
                activity,
                arrInventoryItem,
                "jobFragment"
            )
        } else {
            strSupplierContactID = jobHelper.currentJobDetail.getString("customerContactId")
            strLocationId = jobHelper.currentJobDetail.getString("Customer_LocationId")
            txtContactName.text = jobHelper.currentJobDetail.getString("customerCompany")
            txtContactAddress.text = jobHelper.currentJobDetail.getString("Customer_Address")

            arrInventoryItem = jobHelper.arrInventoryDeliveryItem
            adapterJobInventoryReturnItem = AdapterJobInventoryReturnItem(
                activity,
                arrInventoryItem,
                "jobFragment"
            )
        }
        jobOrder = jobHelper.currentJobDetail.getString("ordering")
        try {
            if (jobHelper.isGroupJob) {
                groupDetail = JSONObject()
                val tempOrder: Int
                // Pickup uses supporder as is, while a delivery uses custorder plus one, e.g.
                // custorder "2" gives PickupOrder 3. DeliveryOrder is always the string "100".
                if (jobHelper.fragmentLocation == "pickup") {
                    tempOrder = Integer.parseInt(jobHelper.currentJobDetail.getString("supporder"))
                } else {
                    tempOrder = Integer.parseInt(jobHelper.currentJobDetail.getString("custorder")) + 1
                }
                groupDetail.put("GroupId", jobHelper.currentJobDetail.getString("jobGroup"))
                groupDetail.put("PickupOrder", tempOrder)
                groupDetail.put("DeliveryOrder", "100")
            }
        } catch (e: Exception) {
            // A missing key or non-numeric order lands here. groupDetail then stays empty because
            // both lookups that can throw run before any put, and the screen still loads.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // Called before the depot list adapter reads jobHelper.arrayDepotDetail.
        jobHelper.setDeliveryReturnTypeDetail(activity, "return_to_depot")
        adapterItemReturnAddress =
            ItemReturnAddressAdapter(activity, jobHelper.arrayDepotDetail, "inventory")

        ehlvLocationDetail.adapter = adapterItemReturnAddress
        ehlvLocationDetail.isExpanded = true
        ehrvInventoryItem.adapter = adapterJobInventoryReturnItem
        ehrvInventoryItem.isExpanded = true
        ehrvInventoryItem.layoutManager = llm
        pbCustName.visibility = View.INVISIBLE
        pbCustAddress.visibility = View.INVISIBLE
        // Listeners are installed here; the address field has no adapter until a customer is
        // picked.
        customerAddressController()
        mCustNameAutoCompleteAdapter = ContactAutoCompleteAdapter(
            activity.applicationContext, R.layout.actv_custom_view,
            "customer"
        )
        actvCustName.setOnDynamicAutocompleteListener(this)
        actvCustName.setAdapter(mCustNameAutoCompleteAdapter)
        actvCustName.dropDownHeight = 250
        actvCustName.threshold = THRESHOLD

        // Marks every item selected and swaps in a fresh adapter so the list redraws; clear-all
        // below does the same with false.
        btnSelectAll.setOnClickListener {
            for (data in arrInventoryItem) {
                data.isSelected = true
            }
            adapterJobInventoryReturnItem = AdapterJobInventoryReturnItem(
                activity,
                arrInventoryItem,
                "jobFragment"
            )

            ehrvInventoryItem.adapter = adapterJobInventoryReturnItem
            ehrvInventoryItem.isExpanded = true
            ehrvInventoryItem.layoutManager = llm
        }

        btnClearAll.setOnClickListener {
            for (data in arrInventoryItem) {
                data.isSelected = false
            }
            adapterJobInventoryReturnItem = AdapterJobInventoryReturnItem(
                activity,
                arrInventoryItem,
                "jobFragment"
            )

            ehrvInventoryItem.adapter = adapterJobInventoryReturnItem
            ehrvInventoryItem.isExpanded = true
            ehrvInventoryItem.layoutManager = llm
        }
    }

    /**
     * Replaces whatever the activity's footer holds with the footer_pod layout, relabels its
     * buttons as SKIP and CREATE, and wires them to moveToNextView and createInventoryJob.
     */
    private fun setupFooter() {
        val layoutTransition: LayoutTransition = LayoutTransition().apply {
            setStagger(
                LayoutTransition.CHANGE_APPEARING,
                500
            )
            setStagger(
                LayoutTransition.CHANGE_DISAPPEARING,
                500
            )
            setDuration(1000)
        }
        footer = activity.findViewById(R.id.job_footer)
        val footer_r: RelativeLayout = activity.findViewById(R.id.job_footer_r)
        footer_r.visibility = View.VISIBLE
        // The footer belongs to the activity, so views left there by an earlier screen are removed
        // first.
        footer.removeAllViews()
        val vi = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v: View = vi.inflate(R.layout.footer_pod, null)
        if (footer.childCount == 0) {
            footer.addView(v)
        }
        btnRetake = v.findViewById(R.id.btn_retake)
        btnSubmit = v.findViewById(R.id.btn_submit)
        btnRetake.background = resources.getDrawable(
            R.drawable.shape_rectangle_decline,
            activity.theme
        )
        // The themed getColor overload exists from API 23; older versions use the single-argument
        // one.
        if (Build.VERSION.SDK_INT >= 23) {
            btnRetake.setTextColor(
                resources.getColor(R.color.white, activity.theme)
            )
        } else {
            btnRetake.setTextColor(resources.getColor(R.color.white))
        }
        btnRetake.text = "SKIP"
        btnSubmit.text = "CREATE"

        btnSubmit.setOnClickListener {
            // Checks run in order, customer then address, so only the first missing pick is
            // reported.
            when {
                this@JobInventoryReturnFragment.customerModel == null -> {
                    Toast.makeText(activity, "Please select the Customer First!", Toast.LENGTH_LONG)
                        .show()
                }
                this@JobInventoryReturnFragment.custLocationModel == null -> {
                    Toast.makeText(
                        activity,
                        "Please select the Customer Address First!",
                        Toast.LENGTH_LONG
                    ).show()
                }
                else -> {
                    createInventoryJob(
                        this@JobInventoryReturnFragment.customerModel!!.getContactID(),
                        this@JobInventoryReturnFragment.custLocationModel!!.locationId
                    )
                }
            }
        }

        btnRetake.setOnClickListener {
            moveToNextView()
        }
    }

    /**
     * Hides the activity's back and comment buttons while this step is shown.
     */
    fun setupTitlebar() {
        val btnComment: ImageButton = activity.findViewById(R.id.btn_comment)
        val btnBack: ImageButton = activity.findViewById(R.id.btn_back)
        btnBack.visibility = View.INVISIBLE
        btnComment.visibility = View.INVISIBLE
    }

    /**
     * Wires the two-step selection: picking a name builds the address adapter for that contact and
     * enables the address field, and picking an address stores it.
     */
    private fun customerAddressController() {
        actvCustName.onItemClickListener =
            OnItemClickListener { parent, view, position, rowId ->
                customerModel = parent.getItemAtPosition(position) as ContactModel
                initActvContactName(actvCustName)
            }

        // Leaving the name field without a picked contact wipes the typed text and disables the
        // address field. Once a contact is chosen this branch no longer runs, because
        // customerModel is not reset.
        actvCustName.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (!hasFocus
                    && customerModel == null
                ) {
                    actvCustName.setText("")
                    actvCustAddress.setText("")
                    actvCustAddress.isEnabled = false
                }
            }

        actvCustAddress.onItemClickListener =
            OnItemClickListener { parent, view, position, rowId ->
                custLocationModel = parent.getItemAtPosition(position) as LocationModel
                hideKeyboard(actvCustAddress)
            }
        // On focus the drop-down opens with the keyboard hidden; if suggestions are already
        // loaded, the text is set to a single space.
        actvCustAddress.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    addressTextField = "Customer"
                    if (!activity!!.isFinishing
                    ) {
                        actvCustAddress.showDropDown()
                        hideKeyboard(actvCustAddress)
                    }
                    if (mCustAddressAdapter != null && mCustAddressAdapter!!.mListItems != null
                        && mCustAddressAdapter!!.mListItems.size > 0
                    ) {
                        actvCustAddress.setText(" ")
                        hideKeyboard(actvCustAddress)
                    }
                }
            }
        actvCustAddress.setOnClickListener {
            addressTextField = "Customer"
            if (!activity!!.isFinishing
            ) {
                actvCustAddress.showDropDown()
                hideKeyboard(actvCustAddress)
            }
            if (mCustAddressAdapter != null && mCustAddressAdapter!!.mListItems != null
                && mCustAddressAdapter!!.mListItems.size > 0
            ) {
                actvCustAddress.setText(" ")
            } else {
                // Empty text with an adapter holding no items rebuilds the adapter for the current
                // customer; a null adapter skips this.
                if (actvCustAddress.text.toString()
                        .matches("".toRegex()) && mCustAddressAdapter != null && mCustAddressAdapter!!.mListItems.size <= 0
                ) {
                    setupLocationAddressAdapter()
                }
            }
            hideKeyboard(actvCustAddress)
        }
    }

    private fun hideKeyboard(view: View) {
        val imm = view.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Runs after a contact is picked; the address text is cleared so a previous customer's address
     * does not remain.
     */
    private fun initActvContactName(actv: DynamicAutoCompleteTextView) {
        hideKeyboard(actv)
        setupLocationAddressAdapter()
        actvCustAddress.isEnabled = true
        actvCustAddress.setText("")
    }

    /**
     * Needs customerModel set, since its contact id is read with !!. The search flag is reset
     * before being passed to the new adapter, and threshold 0 lets suggestions show without
     * typing.
     */
    private fun setupLocationAddressAdapter() {
        custLocationModel = null
        myHelper!!.isSearchInProgress = false
        mCustAddressAdapter = LocationAdapter(
            activity.applicationContext, R.layout.row_location_add_job_address,
            customerModel!!.getContactID(), myHelper!!.isSearchInProgress, actvCustAddress
        )
        actvCustAddress.setOnDynamicAutocompleteListener(this)
        actvCustAddress.setAdapter(mCustAddressAdapter)
        actvCustAddress.threshold = 0
        hideKeyboard(actvCustAddress)
        actvCustAddress.dropDownHeight = 300
    }

    /* Final Submit Job */
    fun createInventoryJob(contactId: String, contactAddressId: String) {
        // Builds one entry per selected item, e.g. itemId "42" becomes {"ItemId":42} plus its
        // quantity as stored. A non-numeric itemId throws NumberFormatException here, since
        // nothing catches it.
        var returnItems = JSONArray()
        for (data in arrInventoryItem) {
            if (data.isSelected) {
                val jsonItem = JSONObject()
                jsonItem.put("ItemId", Integer.parseInt(data.itemId))
                jsonItem.put("Quantity", data.itemQuantity)
                returnItems.put(jsonItem)
            }
        }
        // The request also carries the stored source contact and location, the job ordering, the
        // group data and the group flag; with nothing selected only a toast is shown.
        if (returnItems.length() > 0) {
            request.createNewJob(
                this.strSupplierContactID,
                this.strSupplierContactID,
                this.strLocationId,
                contactId,
                contactAddressId,
                returnItems,
                "return_inventory",
                "JobInventoryReturnFragment",
                jobOrder,
                groupDetail,
                jobHelper.isGroupJob,
                "0"
            )
        } else {
            Toast.makeText(activity, "Please Select the item first", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Chooses the next step by fragment type. A single pickup updates the pickup status, a group
     * pickup or delivery runs the group transactions, and a single delivery shows the thank-you
     * screen; any other type does nothing.
     */
    fun moveToNextView() {
        if (jobHelper.fragTypeParam == JobHelper.FragTypeParam.SINGLE_PICKUP) {
            DoJob.instance.updateSingleJobPickupStatus("JobInventoryReturnFragment")
        } else {
            if (jobHelper.fragTypeParam == JobHelper.FragTypeParam.GROUP_PICKUP
                || jobHelper.fragTypeParam == JobHelper.FragTypeParam.GROUP_DELIVERY
            ) {
                DoJob.instance.groupJobTransactions()
            } else {
                if (jobHelper.fragTypeParam == JobHelper.FragTypeParam.SINGLE_DELIVERY) {

                    DoJob.instance.replaceFragment(
                        JobThankyouFragment(),
                        "JobThankyouFragment",
                        "fade"
                    )
                }
            }
        }
    }

    /**
     * Both callbacks match the view by identity, so any other field leaves the progress bars
     * untouched.
     */
    override fun onDynamicAutocompleteStop(view: AutoCompleteTextView) {
        if (view === actvCustName) pbCustName.visibility = View.INVISIBLE else if (view === actvCustAddress) pbCustAddress.visibility =
            View.INVISIBLE
    }

    override fun onDynamicAutocompleteStart(view: AutoCompleteTextView) {
        if (view === actvCustName) pbCustName.visibility = View.VISIBLE else if (view === actvCustAddress) pbCustAddress.visibility =
            View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        // Focus is cleared before dismissing, which runs the focus listeners, so a name left
        // without a picked contact is wiped on pause.
        if (actvCustAddress.hasFocus()) actvCustAddress.clearFocus()
        if (actvCustName.hasFocus()) actvCustName.clearFocus()
        actvCustName.dismissDropDown()
        actvCustAddress.dismissDropDown()
    }

    override fun onResume() {
        super.onResume()
        // Drop-downs start closed whenever the fragment resumes.
        actvCustName.dismissDropDown()
        actvCustAddress.dismissDropDown()
    }

    override fun getCurrentFragmentName(): String {
        return "JobInventoryReturnFragment"
    }

    /**
     * Read by onCreateView through layoutResourceId to inflate this screen.
     */
    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_inventory_return_job
    }
}
