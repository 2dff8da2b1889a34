/*
 * Builds an inventory-return job from a screen where the user picks inventory items, a customer
 * and that customer's address, and a pickup address. Items are loaded from login preferences and
 * depot addresses from the local database, and both are shown in expandable lists. The pickup
 * address comes from the device location on start or from a Places Autocomplete choice. Either way
 * it is reverse-geocoded by fullAddress, which fills the shared address and isAddressResolved
 * fields that addAddressWithContact and getJAddressDetail then read, so the geocode must run
 * first. Once onLocationAddressAdded receives the server's location it sets supplierLocationModel.
 * The Create button needs a customer, a customer address, that pickup model and at least one
 * selected item.
 */
package com.zalvalor.InnerModules.inventoryMoudle.ui.inventoryreturn

import android.animation.LayoutTransition
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.gms.location.places.ui.PlacePicker
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zalvalor.ExternalFiles.Database.DB
import com.zalvalor.ExternalFiles.Request.Request
import com.zalvalor.InnerModules.AddJobModule.adapter.ContactAutoCompleteAdapter
import com.zalvalor.InnerModules.AddJobModule.adapter.LocationAdapter
import com.zalvalor.InnerModules.AddJobModule.model.ContactModel
import com.zalvalor.InnerModules.AddJobModule.model.LocationModel
import com.zalvalor.adapters.AdapterJobInventoryReturnItem
import com.zalvalor.adapters.ItemReturnAddressAdapter
import com.zalvalor.helper.JobHelper
import com.zalvalor.helper.LocationHelper
import com.zalvalor.helper.MyHelper
import com.zalvalor.model.DepotAddressData
import com.zalvalor.model.InventoryItemData
import com.zalvalor.trackn.BaseActivity
import com.zalvalor.trackn.R

import java.util.ArrayList
import java.util.Arrays
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.sly.dynamicautocomplete.DynamicAutoCompleteTextView
import pl.sly.dynamicautocomplete.OnDynamicAutocompleteListener

/**
 * Fragment for the return screen that also listens for the start and stop of dynamic autocomplete
 * searches on the customer name and address fields, so it can toggle their progress spinners.
 */
class InventoryReturnFragment : Fragment(), OnDynamicAutocompleteListener {
    /**
     * The static instance is overwritten by every construction, so it always refers to the most
     * recently created fragment. Reading it before any fragment exists throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        @JvmStatic
        lateinit var instance: InventoryReturnFragment


        fun newInstance(): InventoryReturnFragment {
            return InventoryReturnFragment()
        }
    }

    init {
        instance = this
    }

    /**
     * Assigned only by autoAddCurrentLocation and onActivityResult, each time just before
     * addAddressWithContact runs. onFailed and onLocationAddressAdded dismiss whichever dialog was
     * assigned last.
     */
    lateinit var progressDialog: ProgressDialog

    /**
     * Holds every view and helper this fragment touches. It is created in onCreateView, and all
     * later methods dereference it with !!, so none may run before the view exists.
     */
    var objIVC: InventoryViewClass? = null
    private var arrInventoryItem: ArrayList<InventoryItemData> = ArrayList()
    lateinit var accountDetails: JSONObject
    private lateinit var mCustNameAutoCompleteAdapter: ContactAutoCompleteAdapter
    private var mCustAddressAdapter: LocationAdapter? = null
    private lateinit var btnRetake: Button
    private lateinit var btnSubmit: Button

    private lateinit var footer: LinearLayout

    private var customerModel: ContactModel? = null
    /**
     * Set to "Customer" whenever the customer address field is focused or clicked.
     */
    private var addressType: String? = ""
    /**
     * The customer name field starts suggesting only after three characters are typed.
     */
    private val THRESHOLD = 3
    /**
     * setDepotAddressData appends to this same list and returns it, so the field and the adapter
     * share one list.
     */
    var arrayDepotDetail: ArrayList<DepotAddressData>? = ArrayList()
    lateinit var address: Address
    /**
     * Reset to false at the start of every fullAddress call and set true only after a geocoder
     * result has been stored in address. addAddressWithContact reads it to decide whether to
     * contact the server.
     */
    private var isAddressResolved = false
    /**
     * Request code for the Places Autocomplete activity. onActivityResult ignores any result that
     * does not carry it.
     */
    private val PLACE_PICKER_REQUEST = 1
    /**
     * One object is reused for every pickup address. getJAddressDetail overwrites its keys, and
     * addLocationAddressDetail reads them right afterwards.
     */
    val addressDetail: JSONObject = JSONObject()
    var supplierLocationModel: LocationModel? = null
    var custLocationModel: LocationModel? = null
    /**
     * Stays "100" unless the current job in JobHelper supplies an "ordering" value in
     * initializeData.
     */
    private var jobOrder: String = "100"
    /**
     * Stays empty unless the current job is a group job. createInventoryJob treats a non-empty
     * object as the signal to send a grouped job.
     */
    var groupDetail: JSONObject = JSONObject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_inventory_return_job, container, false)
        // Permits all work on the main thread, which includes the Geocoder lookup that fullAddress
        // runs synchronously. The policy applies to the whole thread, not only to this fragment.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        // Must be built before initializeControls, because every helper below reaches the views
        // through objIVC.
        objIVC = InventoryViewClass(view, "invRetFrag", activity)
        initializeControls(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    private fun initializeControls(view: View) {

        objIVC!!.txtContactAddTitle.text = "PickUp Location"

        objIVC!!.btnAddAddress.visibility = View.VISIBLE

        objIVC!!.btnAddAddress.setOnClickListener {
            addressLocationPicker()
        }

        // Order matters here. initializeData loads accountDetails, and autoAddCurrentLocation
        // later reads it through addAddressWithContact.
        initializeData()
        setupTitlebar()
        setupFooter()


        // The regex matches only the empty string. The current location is therefore auto-added
        // only when a non-empty access_token is stored, and a missing key falls back to "".
        if (!objIVC!!.loginPreferences.getString("access_token", "")!!.matches("".toRegex())) {
            autoAddCurrentLocation()
        }


    }

    /**
     * Hides the host activity's back and comment buttons. The activity layout must contain both
     * IDs, or setting visibility on the missing view throws.
     */
    fun setupTitlebar() {
        val btnTitleBack = requireActivity().findViewById<ImageButton>(R.id.btn_back)
        val cmntBtn = requireActivity().findViewById<ImageButton>(R.id.btn_comment)
        btnTitleBack.visibility = View.INVISIBLE
        cmntBtn.visibility = View.INVISIBLE
    }

    private fun initializeData() {

        // initData runs first, and getInventorItems must fill arrInventoryItem before the adapter
        // below is built on that list.
        objIVC!!.initData()
        getInventorItems()


        objIVC!!.adapterJobInventoryReturnItem = AdapterJobInventoryReturnItem(
            requireActivity(),
            arrInventoryItem,
            "invRetFrag"
        )

        // A missing adhocAccount preference becomes "{}". The getString("Account") call below then
        // throws JSONException because the key is absent.
        accountDetails = JSONObject(
            objIVC!!.loginPreferences!!.getString(
                "adhocAccount",
                "{}"
            )
        )

        objIVC!!.txtContactName.text = accountDetails.getString("Account")

        arrayDepotDetail = setDepotAddressData()
        objIVC!!.adapterItemReturnAddress = ItemReturnAddressAdapter(
            activity,
            arrayDepotDetail,
            "inventory_activity"
        )

        // Depot addresses come from the local database and are shown fully expanded.
        objIVC!!.ehlvLocationDetail.setAdapter(objIVC!!.adapterItemReturnAddress)
        objIVC!!.ehlvLocationDetail.setExpanded(true)



        objIVC!!.ehrvInventoryItem.setAdapter(objIVC!!.adapterJobInventoryReturnItem)
        objIVC!!.ehrvInventoryItem.setExpanded(true)
        objIVC!!.ehrvInventoryItem.setLayoutManager(objIVC!!.llm)



        objIVC!!.pbCustName.visibility = View.INVISIBLE
        objIVC!!.pbCustAddress.visibility = View.INVISIBLE

        customerAddressController()


        // The customer name suggestions use the application context, and this fragment receives
        // their start and stop callbacks.
        mCustNameAutoCompleteAdapter = ContactAutoCompleteAdapter(
            requireActivity().applicationContext,
            R.layout.actv_custom_view,
            "customer"
        )
        objIVC!!.actvCustName.setOnDynamicAutocompleteListener(this)
        objIVC!!.actvCustName.setAdapter(mCustNameAutoCompleteAdapter)
        objIVC!!.actvCustName.dropDownHeight = 250
        objIVC!!.actvCustName.threshold = THRESHOLD

        objIVC!!.btnSelectAll.setOnClickListener {
            // Only items with a usable quantity are selected
            for (inventoryItem in arrInventoryItem) {
                // The whole quantity string is tested, so "5" is selected while "", "0" and a lone
                // "." are left as they were. Items already selected stay selected.
                if (!inventoryItem.itemQuantity.toString().matches("".toRegex()) && !inventoryItem.itemQuantity.toString().matches("0".toRegex()) && !inventoryItem.itemQuantity.toString().matches("\\.".toRegex())) {
                    inventoryItem.isSelected = true
                }
            }

            // A new adapter is built on the same list, so the rows redraw with the changed
            // isSelected flags.
            objIVC!!.adapterJobInventoryReturnItem = AdapterJobInventoryReturnItem(
                requireActivity(),
                arrInventoryItem,
                "invRetFrag"
            )
            objIVC!!.ehrvInventoryItem.setAdapter(objIVC!!.adapterJobInventoryReturnItem)
            objIVC!!.ehrvInventoryItem.setExpanded(true)
            objIVC!!.ehrvInventoryItem.setLayoutManager(objIVC!!.llm)
        }

        // Clearing ignores quantity, so every item is deselected.
        objIVC!!.btnClearAll.setOnClickListener {
            for (inventoryItem in arrInventoryItem) {
                inventoryItem.isSelected = false
            }

            objIVC!!.adapterJobInventoryReturnItem = AdapterJobInventoryReturnItem(
                requireActivity(),
                arrInventoryItem,
                "invRetFrag"
            )
            objIVC!!.ehrvInventoryItem.setAdapter(objIVC!!.adapterJobInventoryReturnItem)
            objIVC!!.ehrvInventoryItem.setExpanded(true)
            objIVC!!.ehrvInventoryItem.setLayoutManager(objIVC!!.llm)
        }

        val jobHelper = JobHelper.getInstance()

        if (jobHelper != null) {
            if (jobHelper.currentJobDetail != null) {
                // "ordering" is read outside the try, so a current job without that key throws
                // here instead of being logged.
                jobOrder = jobHelper.currentJobDetail.getString("ordering")
                try {
                    if (jobHelper.isGroupJob) {
                        groupDetail = JSONObject()

                        var pickupOrder: Int
                        // For a pickup location the pickup order is the job's supporder. Otherwise
                        // it is custorder plus one, so custorder "2" gives 3.
                        if (jobHelper.fragmentLocation == "pickup") {
                            pickupOrder =
                                Integer.parseInt(jobHelper.currentJobDetail.getString("supporder"))
                        } else {
                            pickupOrder =
                                Integer.parseInt(jobHelper.currentJobDetail.getString("custorder")) + 1
                        }

                        // Both parse calls run before any put. A non-numeric order is therefore
                        // caught with groupDetail still empty, and the job is sent ungrouped.
                        groupDetail.put(
                            "GroupId",
                            jobHelper.currentJobDetail.getString("jobGroup")
                        )
                        groupDetail.put("PickupOrder", pickupOrder)
                        groupDetail.put("DeliveryOrder", "100")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }

    }

    /**
     * Replaces the activity's shared footer contents with this screen's two buttons. The footer
     * root is made visible in case an earlier screen hid it.
     */
    private fun setupFooter() {
        val layoutTransition = LayoutTransition()
        layoutTransition.setStagger(LayoutTransition.CHANGE_APPEARING, 500)
        layoutTransition.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 500)
        layoutTransition.setDuration(1000)

        footer = requireActivity().findViewById(R.id.job_footer)

        val footerRoot =requireActivity().findViewById<RelativeLayout>(R.id.job_footer_r)
        footerRoot.visibility = View.VISIBLE
        // Clears any buttons a previous screen left in the footer before this screen's layout is
        // added.
        footer.removeAllViews()
        val inflater =
            requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.footer_pod, null)
        if (footer.childCount == 0) {
            footer.addView(view)
        }
        btnRetake = view.findViewById(R.id.btn_retake)
        btnSubmit = view.findViewById(R.id.btn_submit)

        // The retake button is restyled to act as Cancel, which only finishes the activity.
        btnRetake.background =
            resources.getDrawable(R.drawable.shape_rectangle_decline, requireActivity().theme)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btnRetake.setTextColor(resources.getColor(R.color.white, requireActivity().theme))
        } else {
            btnRetake.setTextColor(resources.getColor(R.color.white))
        }

        btnRetake.text = "CANCEL"

        btnSubmit.text = "CREATE"

        // Customer and customer address are checked here. createInventoryJob checks the pickup
        // address and the selected items.
        btnSubmit.setOnClickListener {
            if (customerModel == null) {
                Toast.makeText(
                    activity,
                    "Please select the Customer First!",
                    Toast.LENGTH_LONG
                )
                    .show()
            } else if (custLocationModel == null) {
                Toast.makeText(
                    activity,
                    "Please select the Customer Address First!",
                    Toast.LENGTH_LONG
                )
                    .show()
            } else {
                createInventoryJob(customerModel!!.getContactID(), custLocationModel!!.getLocationId())
            }
        }
        btnRetake.setOnClickListener {
            moveToNextView()
        }

    }


    private fun customerAddressController() {
        // Choosing a customer stores its model, then builds that customer's address adapter
        // through initActvContactName. The model must be set first, because the adapter needs its
        // contact ID.
        objIVC!!.actvCustName.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, _, i, _ ->
                customerModel = adapterView.getItemAtPosition(i) as ContactModel
                initActvContactName(objIVC!!.actvCustName)
            }

        // Text typed without picking a suggestion is discarded when focus leaves, and the address
        // field is cleared and disabled. Once a customer has been picked, later edits leave the
        // model in place.
        objIVC!!.actvCustName.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                if (customerModel == null) {
                    objIVC!!.actvCustName.setText("")
                    objIVC!!.actvCustAddress.setText("")
                    objIVC!!.actvCustAddress.isEnabled = false
                }
            }
        }

        // Only an address picked from the dropdown sets custLocationModel. Typed text alone never
        // satisfies the Create check.
        objIVC!!.actvCustAddress.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, _, i, _ ->
                custLocationModel = adapterView.getItemAtPosition(i) as LocationModel
                hideKeyboard(objIVC!!.actvCustAddress)
            }

        // On focus the dropdown is opened and the keyboard hidden. If the adapter already holds
        // addresses, the field is given a single space so it is no longer empty.
        objIVC!!.actvCustAddress.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                addressType = "Customer"
                // activity!! throws if the fragment is detached when focus arrives.
                if (!activity!!.isFinishing) {
                    objIVC!!.actvCustAddress.showDropDown()
                    hideKeyboard(objIVC!!.actvCustAddress)
                }

                if (mCustAddressAdapter != null) {
                    if (mCustAddressAdapter!!.mListItems != null) {
                        if (mCustAddressAdapter!!.mListItems.size > 0) {
                            objIVC!!.actvCustAddress.setText(" ")
                            hideKeyboard(objIVC!!.actvCustAddress)
                        }
                    }
                }
            }
        }

        // A click repeats the focus behaviour. If the field is empty and the adapter exists but
        // holds no addresses, the adapter is rebuilt so the customer's addresses are requested
        // again.
        objIVC!!.actvCustAddress.setOnClickListener {
            addressType = "Customer"
            if (!activity!!.isFinishing) {
                objIVC!!.actvCustAddress.showDropDown()
                hideKeyboard(objIVC!!.actvCustAddress)
            }

            if (mCustAddressAdapter != null && mCustAddressAdapter!!.mListItems != null && mCustAddressAdapter!!.mListItems.size > 0) {
                objIVC!!.actvCustAddress.setText(" ")
            } else if (objIVC!!.actvCustAddress.text.matches("".toRegex())) {
                if (mCustAddressAdapter != null) {
                    if (mCustAddressAdapter!!.mListItems.size <= 0) {
                        setupLocationAddressAdapter()
                    }
                }
            }

            hideKeyboard(objIVC!!.actvCustAddress)
        }

    }

    private fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Called right after a customer is picked. It loads that customer's addresses, then enables
     * the address field and empties it.
     */
    private fun initActvContactName(actv: DynamicAutoCompleteTextView) {
        hideKeyboard(actv)
        setupLocationAddressAdapter()
        objIVC!!.actvCustAddress.isEnabled = true
        objIVC!!.actvCustAddress.setText("")
    }

    /**
     * Clears custLocationModel so an address from a previously chosen customer cannot be submitted
     * with the new one. customerModel must be non-null here.
     */
    private fun setupLocationAddressAdapter() {
        custLocationModel = null
        // The flag is reset to false, and that Boolean value is what the adapter receives.
        objIVC!!.myHelper!!.isSearchInProgress = false
        mCustAddressAdapter = LocationAdapter(
            requireActivity().applicationContext,
            R.layout.row_location_add_job_address,
            customerModel!!.getContactID(),
            objIVC!!.myHelper!!.isSearchInProgress,
            objIVC!!.actvCustAddress
        )
        objIVC!!.actvCustAddress.setOnDynamicAutocompleteListener(this)
        objIVC!!.actvCustAddress.setAdapter(mCustAddressAdapter)
        // A threshold of zero lets the customer's address list drop down without any typing.
        objIVC!!.actvCustAddress.threshold = 0
        hideKeyboard(objIVC!!.actvCustAddress)
        objIVC!!.actvCustAddress.dropDownHeight = 300
    }

    /**
     * Sends one JSON entry with ItemId and Quantity for each selected item. For example, selected
     * items with IDs "12" and "7" give a two-entry array. The supplier's contact ID is passed
     * twice, followed by its location ID and the customer's contact and address IDs.
     */
    fun createInventoryJob(
        contactId: String,
        contactAddressId: String
    ) {
        val array = JSONArray()
        for (inventoryItem in arrInventoryItem) {
            if (inventoryItem.isSelected) {
                val jInventory = JSONObject()
                // A null item ID throws here through !!, and a non-numeric one throws
                // NumberFormatException.
                val itemId: Int = inventoryItem.itemId!!.toInt()
                jInventory.put("ItemId", itemId)
                jInventory.put("Quantity", inventoryItem.itemQuantity)
                array.put(jInventory)
            }
        }
        // The job goes out only with a pickup address and at least one selected item. When both
        // are missing, the pickup message wins because it is checked first.
        if (array.length() > 0 && supplierLocationModel != null) {
            // A non-empty groupDetail means initializeData found a group job.
            var isGrouped = false
            if(groupDetail.length() > 0){
                isGrouped=true
            }

            objIVC!!.request!!.createNewJob(
                supplierLocationModel!!.getContactID(),
                supplierLocationModel!!.getContactID(),
                supplierLocationModel!!.getLocationId(),
                contactId,
                contactAddressId,
                array,
                "return_inventory",
                "InventoryReturnActivity",
                jobOrder,
                groupDetail,
                isGrouped,
            "0"
            )
        } else if (supplierLocationModel == null) {
            Toast.makeText(
                activity,
                "You Need to add a PickUp address first",
                Toast.LENGTH_LONG
            ).show()
        } else {
            Toast.makeText(
                activity,
                "Please Select the item first",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    fun moveToNextView() {
        requireActivity().finish()
    }

    /**
     * Compared by identity, so only the two known fields toggle a spinner. Any other view is
     * ignored.
     */
    override fun onDynamicAutocompleteStop(view: AutoCompleteTextView?) {
        if (view == objIVC!!.actvCustName) {
            objIVC!!.pbCustName.visibility = View.INVISIBLE
        } else if (view == objIVC!!.actvCustAddress) {
            objIVC!!.pbCustAddress.visibility = View.INVISIBLE
        }
    }


    override fun onDynamicAutocompleteStart(view: AutoCompleteTextView?) {
        if (view == objIVC!!.actvCustName) {
            objIVC!!.pbCustName.visibility = View.VISIBLE
        } else if (view == objIVC!!.actvCustAddress) {
            objIVC!!.pbCustAddress.visibility = View.VISIBLE
        }
    }

    /**
     * Clearing focus on the customer name field fires its focus listener. If no customer was
     * picked, that listener empties both fields and disables the address field.
     */
    override fun onPause() {
        super.onPause()
        if (objIVC!!.actvCustAddress.hasFocus()) {
            objIVC!!.actvCustAddress.clearFocus()
        }
        if (objIVC!!.actvCustName.hasFocus()) {
            objIVC!!.actvCustName.clearFocus()
        }
        objIVC!!.actvCustName.dismissDropDown()
        objIVC!!.actvCustAddress.dismissDropDown()
    }

    /**
     * Closes any dropdown that a returning focus might otherwise reopen.
     */
    override fun onResume() {
        super.onResume()
        objIVC!!.actvCustName.dismissDropDown()
        objIVC!!.actvCustAddress.dismissDropDown()
    }

    /**
     * Each cursor row carries a JSON string in its "data" column. Missing fields become "", rows
     * with an empty depotContactId are skipped, and a field error skips only that row. A row whose
     * JSON cannot be parsed throws out of the loop, though the cursor is still closed by finally.
     */
    @Throws(JSONException::class)
    private fun setDepotAddressData(): ArrayList<DepotAddressData>? {
        val cur = DB.getInstance(context).depotAddress
        try {
        while (cur.moveToNext()) {

            val jDepot = JSONObject(cur.getString(cur.getColumnIndexOrThrow("data")))
            val depotDetail = DepotAddressData()
            try {
                depotDetail.depotContactId =
                    JobHelper.checkStringIsNull(jDepot, "depotContactId", "")
                depotDetail.depotAddress =
                    JobHelper.checkStringIsNull(jDepot, "depotAddress", "")
                depotDetail.depotName = JobHelper.checkStringIsNull(jDepot, "depotName", "")
                depotDetail.fullAddress = JobHelper.checkStringIsNull(jDepot, "fullAddress", "")
                depotDetail.gpsCoordinates =
                    JobHelper.checkStringIsNull(jDepot, "gpsCoordinates", "")
                depotDetail.locationId = JobHelper.checkStringIsNull(jDepot, "locationId", "")
                depotDetail.lotNumber = JobHelper.checkStringIsNull(jDepot, "lotNumber", "")
                depotDetail.postCode = JobHelper.checkStringIsNull(jDepot, "postCode", "")
                depotDetail.stateName = JobHelper.checkStringIsNull(jDepot, "stateName", "")
                depotDetail.suburbId = JobHelper.checkStringIsNull(jDepot, "suburbId", "")
                // Every row read here is marked as a depot address.
                depotDetail.depotAddressType = "depot"

                if (!depotDetail.depotContactId.matches("".toRegex())) {
                    // Appends to the existing list, so a second call would add every depot again.
                    arrayDepotDetail!!.add(depotDetail)
                }

            } catch (e: java.lang.Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }
        } finally {
            cur.close()
        }
        return arrayDepotDetail
    }

    /**
     * Loads the item catalogue only when inventoryCustomFields is stored. Each entry starts with
     * an empty quantity and locationId "0" before being wrapped, and malformed JSON throws to the
     * caller.
     */
    @Throws(JSONException::class)
    private fun getInventorItems() {

        if (objIVC!!.loginPreferences!!.contains("inventoryCustomFields")) {

            val arrInvCusField = JSONArray(
                objIVC!!.loginPreferences!!.getString(
                    "inventoryCustomFields",
                    "[]"
                )
            )
            for (x in 0 until arrInvCusField.length()) {
                val jCusts = arrInvCusField.getJSONObject(x)
                jCusts.put("quantity", "")
                jCusts.put("locationId", "0")
                val data = InventoryItemData(jCusts)
                arrInventoryItem.add(data)
            }
        }
    }

    /**
     * Uses the device latitude and longitude when the latitude string is non-empty, and otherwise
     * reuses the last searched coordinates in MyHelper. The geocode must run before
     * addAddressWithContact, which reads its result. The progress dialog is shown first so that
     * call can dismiss it.
     */
    fun autoAddCurrentLocation() {
        val lm = LocationHelper.getInstance()
        val lat = lm.getLatitude()
        if (!lat.matches("".toRegex())) {
            // The longitude is parsed whenever the latitude is non-empty, so an empty longitude
            // here throws NumberFormatException.
            MyHelper.lastSearchLat = java.lang.Double.parseDouble(lm.getLatitude())
            MyHelper.lastSearchLon = java.lang.Double.parseDouble(lm.getLongitude())
        }

        val UP_SOUTH_LATITUDE = MyHelper.lastSearchLat
        val UP_SOUTH_LONGITUDE = MyHelper.lastSearchLon
        val DOWN_NORTH_LATITUDE = MyHelper.lastSearchLat
        val DOWN_NORTH_LONGITUDE = MyHelper.lastSearchLon
        // Both corners are the same point, so the bounds cover a single location.
        val mBounds = LatLngBounds(LatLng(UP_SOUTH_LATITUDE, UP_SOUTH_LONGITUDE),
            LatLng(DOWN_NORTH_LATITUDE, DOWN_NORTH_LONGITUDE))
        val builder = PlacePicker.IntentBuilder()

        builder.setLatLngBounds(mBounds)

        objIVC!!.txtContactAddress.text = fullAddress(MyHelper.lastSearchLat, MyHelper.lastSearchLon)
        progressDialog = ProgressDialog.show(
            activity, "", "Please Wait while we add current address"
        )
        progressDialog.setCancelable(true)
        addAddressWithContact(MyHelper.lastSearchLat, MyHelper.lastSearchLon)
    }

    /**
     * Opens the Places Autocomplete overlay, limited to JobHelper's country codes. The requested
     * fields include LAT_LNG, which onActivityResult later reads with !!.
     */
    private fun addressLocationPicker() {
        val jobHelper: JobHelper = JobHelper.getInstance()
        val fields = Arrays.asList(
            Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS,
            Place.Field.LAT_LNG, Place.Field.ADDRESS_COMPONENTS
        )

        val countryCode: List<String> = jobHelper.getCountryCode(activity!!)

        val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
            .setCountries(countryCode)
            .build(activity!!)
        startActivityForResult(intent, PLACE_PICKER_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or any other request code does nothing, and no dialog is shown.
        if (requestCode == PLACE_PICKER_REQUEST && resultCode == Activity.RESULT_OK) {

            progressDialog = ProgressDialog.show(
                activity, "", "Please Wait while we add new address"
            )

            progressDialog.setCancelable(true)
            BaseActivity.instance.doKeepDialog(progressDialog)


            // Follows the same order as autoAddCurrentLocation: geocode the chosen point, then
            // register the resolved address.
            val place = Autocomplete.getPlaceFromIntent(data!!)
            val latLng = place.latLng!!
            val lat = latLng.latitude
            val lng = latLng.longitude

            objIVC!!.txtContactAddress.text = fullAddress(lat, lng)

            addAddressWithContact(lat, lng)

        }
    }

    private fun addAddressWithContact(lat: Double, lng: Double) {
        val request = Request.getInstance(activity)

        // getString throws if the stored account has no "ID" key.
        val contactId = accountDetails.getString("ID")


        // With no geocoded address or an empty contact ID the dialog is dismissed here. Otherwise
        // it stays open until onLocationAddressAdded or onFailed dismisses it.
        if (!isAddressResolved) {
            Toast.makeText(
                activity,
                "Address not found for this location Please Try Again",
                Toast.LENGTH_LONG
            ).show()
            if (progressDialog.isShowing) if (activity?.isFinishing == false) {
                progressDialog.dismiss()
            }
        } else if (!contactId.matches("".toRegex())) {
            // Sends the geocoded address kept by the latest fullAddress call, not the coordinates
            // passed in.
            request.createNewLocationAddress(
                contactId,
                address,
                "InventoryReturnActivity",
                "0"
            )
        } else {
            Toast.makeText(
                activity,
                "Contact Id is Missing Please Try Again",
                Toast.LENGTH_LONG
            ).show()
            if (progressDialog.isShowing) if (activity?.isFinishing == false) {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Reverse-geocodes one result on the calling thread. Address lines are joined with ", ", and
     * the sub-locality is added after the first line. One line "10 Main St, Town" with
     * sub-locality "Old Quarter" yields "10 Main St, Town, Old Quarter, ".
     */
    fun fullAddress(lat: Double, lng: Double): String {
        val geocoder = Geocoder(requireActivity(), Locale.getDefault())
        var returnedAddress = ""
        // Reset first so a failed lookup cannot be mistaken for an earlier success, although
        // address still keeps the earlier value.
        isAddressResolved = false

        try {
            val addresses = geocoder.getFromLocation(
                lat,
                lng,
                1
            )
            // A non-null but empty list throws at addresses[0]. The catch then returns "" with
            // isAddressResolved still false.
            if (addresses != null) {
                val returnedAddressObject = addresses[0]
                val sb = StringBuilder("")
                for (i in 0..returnedAddressObject.maxAddressLineIndex) {
                    sb.append(returnedAddressObject.getAddressLine(i)).append(", ")
                    if (i == 0) {
                        if (addresses[0].subLocality != null) {
                            sb.append(addresses[0].subLocality).append(", ")
                        }
                    }
                }
                address = returnedAddressObject
                isAddressResolved = true
                returnedAddress = sb.toString()
            }
        } catch (e: java.lang.Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Log.e("Exception", "" + e.message)
        }

        return returnedAddress
    }

    /**
     * Combines the address fields from getJAddressDetail with the server's LocationId. address
     * must already hold a geocoded result, or the lateinit read throws.
     */
    @Throws(JSONException::class)
    fun addLocationAddressDetail(locationDetail: JSONObject): LocationModel {

        val contactId = accountDetails.getString("ID")
        getJAddressDetail(contactId)

        val locationModel = LocationModel()
        locationModel.setCompleteAddress(addressDetail.getString("completeAddress"))
        locationModel.setLocationAddress(addressDetail.getString("Address"))
        locationModel.setContactID(addressDetail.getString("ContactId"))
        locationModel.setLocationId(locationDetail.getString("LocationId"))

        return locationModel
    }

    /**
     * Fills addressDetail from the geocoded address. Only JSONException is caught, so a
     * non-numeric contact ID throws NumberFormatException to the caller.
     */
    private fun getJAddressDetail(contactId: String): JSONObject {
        try {
            addressDetail.put("ContactId", contactId.toInt())
            // Kotlin string concatenation turns a null part into the text "null". A missing house
            // number on "Main St" gives "null Main St", which the check below replaces.
            addressDetail.put(
                "Address",
                address.subThoroughfare + " " + address.thoroughfare
            )
            addressDetail.put("Suburb", address.locality)

            when {
                address.locality != null -> {
                    addressDetail.put("Suburb", address.locality)
                }

                else -> {
                    addressDetail.put("Suburb", address.adminArea)
                }
            }

            // Fall back to the first part of the address line when street parts are missing
            if (addressDetail.getString("Address").contains("null")) {
                val split: Array<String> = address.getAddressLine(0).split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                addressDetail.put("Address", split[0])
            }

            when {
                // City uses locality like Suburb, and falls back to adminArea.
                address.locality != null -> {
                    addressDetail.put("City", address.locality)
                }

                else -> {
                    addressDetail.put("City", address.adminArea)
                }
            }

            // A null adminArea is stored as an empty State.
            addressDetail.put("State", address.adminArea ?: "")

            when {
                address.postalCode != null -> {
                    addressDetail.put("PostCode", address.postalCode)
                }
                else -> {
                    addressDetail.put("PostCode", "")
                }
            }

            // Parts are joined with single spaces, so an empty State leaves a double space: "10
            // Main St Town  1234". If City was removed because put received null, getString
            // throws, and completeAddress is left as it was.
            val completeAddress: String = addressDetail.getString("Address") + " " + addressDetail.getString("City") + " " + addressDetail.getString("State") + " " + addressDetail.getString("PostCode")

            addressDetail.put("completeAddress", completeAddress)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return addressDetail
    }

    /**
     * Dismisses the dialog and turns the first returned location into supplierLocationModel, which
     * createInventoryJob requires. A null array throws here, and an empty one throws
     * JSONException.
     */
    fun onLocationAddressAdded(loacationArray: JSONArray?) {
        if (progressDialog != null) {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        }
        val locationDetail = loacationArray!!.getJSONObject(0)
        this.supplierLocationModel = addLocationAddressDetail(locationDetail)
    }

    /**
     * Only dismisses the dialog, so supplierLocationModel keeps any earlier value.
     */
    fun onFailed() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * Stores a non-empty comment with the driver ID, job ID and "latitude,longitude" text, then
     * finishes the activity. An empty comment finishes the activity without storing anything.
     */
    fun publishComment(jobId: String?) {
        if (!objIVC!!.etComments.text.toString().matches("".toRegex())) {
            val myLocation = LocationHelper.getInstance()
            val jobCoords = myLocation.getLatitude() + "," + myLocation.getLongitude()

            objIVC!!.request.storeComment(
                objIVC!!.request.driverId,
                objIVC!!.etComments.text.toString(),
                jobId,
                jobCoords
            )
            activity!!.finish()
        }
        else{
            activity!!.finish()
        }
    }

}
