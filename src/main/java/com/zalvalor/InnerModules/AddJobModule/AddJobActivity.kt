/*
 * Collects the data for a new job and submits it. The user picks a supplier and a customer from
 * autocomplete name fields, then an address for each, then adds items with quantities, and Save
 * sends everything through Request.createNewJob. Picking a contact builds a fresh LocationAdapter
 * for that contact's address field and enables the field. The add-address buttons open
 * MapDialogFragment instead. A picked coordinate, from onActivityResult or updateAddress, is
 * reverse-geocoded by fullAddress into the shared address field and passed to
 * createNewLocationAddress. onLocationAddressAdded then turns the response into a LocationModel
 * for whichever side addressType names. Picks and the item list survive recreation through
 * ObjectSerializer strings in the saved-state bundle.
 */
package com.zalvalor.InnerModules.AddJobModule

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.os.PersistableBundle
import android.os.StrictMode
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.places.Places
import com.google.android.libraries.places.widget.Autocomplete
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zalvalor.ExternalFiles.Request.Request
import com.zalvalor.InnerModules.AddJobModule.adapter.AddItemAdapter
import com.zalvalor.InnerModules.AddJobModule.adapter.ContactAutoCompleteAdapter
import com.zalvalor.InnerModules.AddJobModule.adapter.LocationAdapter
import com.zalvalor.InnerModules.AddJobModule.adapter.ViewItemAdapter
import com.zalvalor.InnerModules.AddJobModule.model.AddItemModel
import com.zalvalor.InnerModules.AddJobModule.model.ContactModel
import com.zalvalor.InnerModules.AddJobModule.model.LocationModel
import com.zalvalor.helper.AppConstants
import com.zalvalor.helper.MyHelper
import com.zalvalor.job.MapDialogFragment
import com.zalvalor.trackn.BaseActivity
import com.zalvalor.trackn.R
import com.zalvalor.util.ExpandableHeightRecyclerView
import com.zalvalor.util.ObjectSerializer
import com.zalvalor.util.TruckTextView

import java.util.Locale
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.sly.dynamicautocomplete.DynamicAutoCompleteTextView
import pl.sly.dynamicautocomplete.OnDynamicAutocompleteListener

/**
 * Listens for the autocomplete library's query start and stop events to toggle progress bars, and
 * receives Google API connection failures through onConnectionFailed.
 */
class AddJobActivity : BaseActivity(), OnDynamicAutocompleteListener, GoogleApiClient.OnConnectionFailedListener {

    companion object {
        /**
         * Set to this in onCreate, so it always points at the most recently created instance.
         * Reading it before any onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var instance: AddJobActivity
    }

    /**
     * Both name adapters are built once in onCreate. The two address adapters below stay null
     * until setupLocationAddressAdapter runs, and they are replaced each time a contact is picked.
     */
    private var mSupNameAutoCompleteAdapter: ContactAutoCompleteAdapter? = null
    private var mCustNameAutoCompleteAdapter: ContactAutoCompleteAdapter? = null
    private var mSupAddressAdapter: LocationAdapter? = null
    private var mCustAddressAdapter: LocationAdapter? = null
    private var mItemAdapter: AddItemAdapter? = null
    private var mViewItemAdapter: ViewItemAdapter? = null

    lateinit var actvSupplierName: DynamicAutoCompleteTextView
    lateinit var actvSupAddress: DynamicAutoCompleteTextView
    lateinit var actvCustName: DynamicAutoCompleteTextView
    lateinit var actvCustAddress: DynamicAutoCompleteTextView
    lateinit var actvItem: DynamicAutoCompleteTextView

    lateinit var pbSupName: ProgressBar
    lateinit var pbSupAdress: ProgressBar
    lateinit var pbCustName: ProgressBar
    lateinit var pbCustAddress: ProgressBar
    lateinit var pbItem: ProgressBar

    /**
     * Items accepted by addItem. ViewItemAdapter is handed this list, and Save requires it to be
     * non-empty.
     */
    private var arrItemDetail: ArrayList<AddItemModel> = ArrayList()
    /**
     * The four picks below must all be non-null before Save sends a job. Both location picks are
     * reset to null whenever a new address adapter is built for their side.
     */
    private var supplierModel: ContactModel? = null
    var supLocationModel: LocationModel? = null
    private var customerModel: ContactModel? = null
    var custLocationModel: LocationModel? = null

    lateinit var etItemQuantity: EditText
    lateinit var btnSave: Button
    lateinit var btnCancel: Button
    lateinit var btnAddSupAddress: ImageButton
    lateinit var btnAddCustAddress: ImageButton
    /**
     * Item last chosen in the item dropdown. It waits here until the quantity dialog confirms it
     * through addItem.
     */
    private var addItemModel: AddItemModel? = null

    lateinit var progressDialog: ProgressDialog
    lateinit var ehrvItem: ExpandableHeightRecyclerView
    private var llm: LinearLayoutManager? = null
    /**
     * Number of characters typed before the name and item dropdowns query. The address fields use
     * 0 instead.
     */
    private val THRESHOLD = 3
    /**
     * Holds "Supplier" or "Customer". It is set when an address field is focused or clicked, or
     * when an add-address button is pressed. onActivityResult, updateAddress,
     * onLocationAddressAdded and addLocationAddressDetail all read it to choose a contact ID and a
     * location slot; any value other than "Supplier" selects the customer side.
     */
    var addressType = ""

    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Assigned only by fullAddress after a successful geocode. getJAddressDetail and
     * createNewLocationAddress read it, so fullAddress must run first.
     */
    lateinit var address: Address

    /**
     * Request code matched in onActivityResult.
     */
    private val PLACE_PICKER_REQUEST = 1

    var myHelper: MyHelper? = null
    lateinit var viewTokenStatus: View
    /**
     * Both add-address buttons write the chosen contact's ID to this file under the same key,
     * customerId, even for a supplier.
     */
    lateinit var addJobPrefs: SharedPreferences
    lateinit var addJobPrefEditor: SharedPreferences.Editor
    /**
     * A single object reused across calls. Each getJAddressDetail call overwrites its keys.
     */
    val addressDetail = JSONObject()

    /**
     * Order matters here. setContentView precedes every findViewById, and instance is set before
     * Request.getInstance receives it. The address fields end up disabled, and only
     * initActvContactName enables them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResourceId)

        viewTokenStatus = findViewById(R.id.view_cureved_line)

        // Lifts the main-thread policy checks, so blocking work on the UI thread, such as the
        // Geocoder call in fullAddress, is not flagged.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        myHelper = MyHelper.getInstance(applicationContext)
        instance = this
        request = Request.getInstance(instance)

        // Phones are locked to portrait, while tablets follow the user's rotation setting.
        if (!BaseActivity.isTablet(instance)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER

        }
        addJobPrefs = getSharedPreferences("addJobData", Context.MODE_PRIVATE)
        addJobPrefEditor = addJobPrefs.edit()


        // enableAutoManage ties the client to this activity and routes connection failures to
        // onConnectionFailed. onStart and onStop also connect and disconnect it explicitly.
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build()

        // Shows a dialog whose OK finishes the activity. onCreate keeps running behind the dialog.
        if (!MyHelper.isNetworkAvailable(this)) {
            errorAlertDialog("Please check your internet connection first and try again!")
        }

        // matches("") is true only for an empty string, so only a blank stored UDID is replaced
        // with the device's ANDROID_ID.
        val sDeviceUDID: String = myHelper?.udid!!
        if (sDeviceUDID.matches("".toRegex())) {
            myHelper?.udid = (Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID))
        }

        // With no stored OAuth token, a new one is requested using the stored licence and
        // password, tagged "AddJobActivity". Otherwise the status line turns green at once.
        val Token = loginPreferences.getString(AppConstants.OAUTH_TOKEN, "")
        if (Token?.matches("".toRegex())!!) {
            request.getOAuthToken(loginPreferences.getString("licence", ""),
                    loginPreferences.getString("password", ""),
                    "AddJobActivity",
                    false)
        } else
            viewTokenStatus.setBackgroundResource(R.drawable.rounded_edge_green)

        actvSupplierName = findViewById(R.id.actv_sup_name) as DynamicAutoCompleteTextView
        actvSupAddress = findViewById(R.id.actv_sup_address) as DynamicAutoCompleteTextView
        actvCustName = findViewById(R.id.actv_cust_name) as DynamicAutoCompleteTextView
        actvCustAddress = findViewById(R.id.actv_cust_address) as DynamicAutoCompleteTextView
        actvItem = findViewById(R.id.actv_items) as DynamicAutoCompleteTextView

        // These tags use the same words as the addressType values.
        actvSupAddress.setTag("Supplier")

        actvCustAddress.setTag("Customer")

        pbSupName = findViewById(R.id.pb_sup_name) as ProgressBar
        pbSupAdress = findViewById(R.id.pb_sup_address) as ProgressBar
        pbCustName = findViewById(R.id.pb_cust_name) as ProgressBar
        pbCustAddress = findViewById(R.id.pb_cust_address) as ProgressBar
        pbItem = findViewById(R.id.pb_items) as ProgressBar

        btnAddSupAddress = findViewById(R.id.btn_sup_add_address) as ImageButton
        btnAddCustAddress = findViewById(R.id.btn_add_customer_address) as ImageButton

        ehrvItem = findViewById(R.id.ehrv_item_list) as ExpandableHeightRecyclerView
        llm = LinearLayoutManager(this)
        llm!!.setOrientation(LinearLayoutManager.VERTICAL)

        btnSave = findViewById(R.id.btn_save) as Button
        btnCancel = findViewById(R.id.btn_cancel) as Button

        hideKeyboard(actvSupplierName)

        // The third argument tells the adapter whether to list suppliers or customers. Registering
        // this activity as the dynamic-autocomplete listener lets it show or hide each field's
        // progress bar.
        mSupNameAutoCompleteAdapter = ContactAutoCompleteAdapter(applicationContext, R.layout.actv_custom_view, "supplier")
        actvSupplierName.setOnDynamicAutocompleteListener(this)
        actvSupplierName.setAdapter(mSupNameAutoCompleteAdapter)
        // setDropDownHeight takes a height in pixels.
        actvSupplierName.setDropDownHeight(250)
        actvSupplierName.setThreshold(THRESHOLD)

        mCustNameAutoCompleteAdapter = ContactAutoCompleteAdapter(applicationContext, R.layout.actv_custom_view, "customer")
        actvCustName.setOnDynamicAutocompleteListener(this)
        actvCustName.setAdapter(mCustNameAutoCompleteAdapter)
        actvCustName.setDropDownHeight(250)
        actvCustName.setThreshold(THRESHOLD)

        mItemAdapter = AddItemAdapter(applicationContext, R.layout.actv_custom_view)
        actvItem.setOnDynamicAutocompleteListener(this)
        actvItem.setAdapter(mItemAdapter)
        actvItem.setDropDownHeight(300)
        actvItem.setThreshold(THRESHOLD)

        // The adapter receives arrItemDetail itself. Whenever the list object is replaced, the
        // adapter has to be rebuilt, as onRestoreInstanceState and addItem do.
        mViewItemAdapter = ViewItemAdapter(this, arrItemDetail)
        ehrvItem.setAdapter(mViewItemAdapter)
        ehrvItem.setLayoutManager(llm)
        ehrvItem.setExpanded(true)

        actvSupAddress.setEnabled(false)
        actvCustAddress.setEnabled(false)

        pbSupName.setVisibility(View.INVISIBLE)
        pbSupAdress.setVisibility(View.INVISIBLE)
        pbCustName.setVisibility(View.INVISIBLE)
        pbCustAddress.setVisibility(View.INVISIBLE)

        // Selecting an item from the dropdown stores it and opens the quantity dialog. The item
        // joins the list only after the quantity is confirmed.
        actvItem.setOnItemClickListener { parent, view, position, id ->
            addItemModel = parent.getItemAtPosition(position) as AddItemModel
            showQuantityBox(addItemModel!!)
            hideKeyboard(actvItem)
        }

        // onClick only attaches listeners; it does not perform a click.
        customerAndSupplierAddressController()
        onClick(btnSave)
        onClick(btnCancel)
        onClick(btnAddSupAddress)
        onClick(btnAddCustAddress)
    }

    /**
     * Builds a new dialog on every item pick and reassigns etItemQuantity, so addItem always reads
     * the box from the most recent dialog. The dialog has no buttons: only the keyboard's Done
     * action adds the item and closes it.
     */
    private fun showQuantityBox(addItemModel: AddItemModel) {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_add_item, null)
        val tvAddItem = dialogView.findViewById(R.id.tv_title_add_item) as TruckTextView
        etItemQuantity = dialogView.findViewById(R.id.et_add_quantity) as EditText

        tvAddItem.setText(addItemModel.getItemDescription())
        etItemQuantity.addTextChangedListener(CustomTextWatcher(etItemQuantity))

        dialogBuilder.setView(dialogView)
        val verticalLayoutManagaer = LinearLayoutManager(this@AddJobActivity)
        verticalLayoutManagaer.setOrientation(LinearLayoutManager.VERTICAL)
        val alertDialog = dialogBuilder.create()

        etItemQuantity.setOnEditorActionListener({ v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                addItem()
                alertDialog.dismiss()
                true
            } else false
        })

        // Showing a dialog over a finishing activity is skipped.
        if (!isFinishing) {
            alertDialog.show()
            // Sets the width to 400 pixels after show(), with the height wrapping the content.
            alertDialog.window!!.setLayout(400, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Attaches selection, focus and click listeners to the four contact and address fields. Both
     * sides follow the same pattern.
     */
    private fun customerAndSupplierAddressController() {
        // Picking a customer stores the model and rebuilds the customer address adapter through
        // initActvContactName.
        actvCustName.setOnItemClickListener { parent, view, position, id ->
            customerModel = parent.getItemAtPosition(position) as ContactModel
            initActvContactName(customerModel!!, "cust", actvCustName)
        }

        // On losing focus, the typed name is checked against the picked contact. Characters other
        // than word characters and whitespace are stripped from both strings, and the typed text
        // is then used as a regex. For example, a pick of "O'Brien Co." typed exactly gives
        // "OBrien Co" on both sides, so it matches. With no pick, or on a mismatch, the name and
        // address are cleared and the address field is disabled.
        actvCustName.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                var pickedName = ""
                var typedName = ""
                if (customerModel != null) {
                    pickedName = customerModel!!.getContactName()
                    typedName = actvCustName.getText().toString()
                    pickedName = Pattern.compile("[^\\w\\s]").matcher(pickedName).replaceAll("")
                    typedName = Pattern.compile("[^\\w\\s]").matcher(typedName).replaceAll("")
                }
                // Returns early, keeping the text, only when a contact has been picked and its
                // name matches.
                if (customerModel != null && (customerModel == null || pickedName.matches(typedName.toRegex()))) {
                    return@OnFocusChangeListener
                }
                actvCustName.setText("")
                actvCustAddress.setText("")
                actvCustAddress.setEnabled(false)
            }
        }

        // Picking an address is the only step here that sets the customer location.
        actvCustAddress.setOnItemClickListener { parent, view, position, id ->
            custLocationModel = parent.getItemAtPosition(position) as LocationModel
            hideKeyboard(actvCustAddress)
        }

        // Focusing the customer address selects the customer side for the add-address flow and
        // opens the dropdown without the keyboard. When the adapter already holds entries, a
        // single space is written into the field.
        actvCustAddress.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                addressType = "Customer"
                if (!isFinishing) {
                    actvCustAddress.showDropDown()
                    hideKeyboard(actvCustAddress)
                }
                if (mCustAddressAdapter != null && mCustAddressAdapter!!.mListItems != null && mCustAddressAdapter!!.mListItems.size > 0) {
                    actvCustAddress.setText(" ")
                }
            }
        }

        // When the adapter has entries, the field gets a single space. When the adapter exists
        // with an empty list and the field is blank, the adapter is rebuilt, which fetches the
        // list again.
        actvCustAddress.setOnClickListener { v ->
            addressType = "Customer"
            if (!isFinishing) {
                actvCustAddress.showDropDown()
            }
            if (mCustAddressAdapter != null && mCustAddressAdapter!!.mListItems != null && mCustAddressAdapter!!.mListItems.size > 0) {
                actvCustAddress.setText(" ")
            } else if (actvCustAddress.getText().toString().matches("".toRegex()) && mCustAddressAdapter != null && mCustAddressAdapter!!.mListItems.size <= 0) {
                setupLocationAddressAdapter("cust")
            }
        }

        // Picking a supplier stores it and rebuilds the supplier address adapter, which also
        // clears any earlier supplier location.
        actvSupplierName.setOnItemClickListener { parent, view, position, id ->
            supplierModel = parent.getItemAtPosition(position) as ContactModel
            initActvContactName(supplierModel!!, "sup", actvSupplierName)
        }

        // Same check as for the customer name, but the picked name is also trimmed before
        // comparison. A mismatch or a missing pick clears both supplier fields.
        actvSupplierName.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                var pickedName = ""
                var typedName = ""
                if (supplierModel != null) {
                    pickedName = supplierModel!!.getContactName()
                    typedName = actvSupplierName.getText().toString()
                    pickedName = Pattern.compile("[^\\w\\s]").matcher(pickedName).replaceAll("")
                    typedName = Pattern.compile("[^\\w\\s]").matcher(typedName).replaceAll("")
                }

                if (supplierModel != null && (supplierModel == null || pickedName.trim().matches(typedName.toRegex()))) {
                    return@OnFocusChangeListener
                }
                actvSupplierName.setText("")
                actvSupAddress.setText("")
                actvSupAddress.setEnabled(false)
            }
        }

        // Picking an address is the only step here that sets the supplier location.
        actvSupAddress.setOnItemClickListener { parent, view, position, id ->
            supLocationModel = parent.getItemAtPosition(position) as LocationModel
            hideKeyboard(actvSupAddress)
        }

        // When no entries have loaded and the field is blank, a click rebuilds the supplier
        // adapter, which fetches the list again.
        actvSupAddress.setOnClickListener { v ->
            addressType = "Supplier"
            if (!isFinishing) {
                actvSupAddress.showDropDown()
            }

            if (mSupAddressAdapter != null && mSupAddressAdapter!!.mListItems != null && mSupAddressAdapter!!.mListItems.size > 0) {
                actvSupAddress.setText(" ")
            } else if (actvSupAddress.getText().toString().matches("".toRegex()) && mSupAddressAdapter != null && mSupAddressAdapter!!.mListItems.size <= 0) {
                setupLocationAddressAdapter("sup")
            }

        }

        // Focusing the supplier address selects the supplier side for a later add-address result.
        actvSupAddress.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                addressType = "Supplier"

                if (!isFinishing) {
                    actvSupAddress.showDropDown()
                    hideKeyboard(actvSupAddress)
                }

                if (mSupAddressAdapter != null && mSupAddressAdapter!!.mListItems != null && mSupAddressAdapter!!.mListItems.size > 0) {
                    actvSupAddress.setText(" ")
                }
            }
        }
        actvSupAddress.setOnDismissListener {
        }
    }

    /**
     * Enables the matching address field, clears its text and builds a new adapter, which also
     * nulls that side's location pick. Any type other than exactly "sup" is handled as a customer.
     * actv is used only to hide the keyboard.
     */
    fun initActvContactName(contactModel: ContactModel, type: String, actv: DynamicAutoCompleteTextView) {
        hideKeyboard(actv)
        if (type.matches(Regex("sup"))) {
            actvSupAddress.setEnabled(true)
            actvSupAddress.setText("")
            setupLocationAddressAdapter("sup")
        } else {
            setupLocationAddressAdapter("cust")
            actvCustAddress.setEnabled(true)
            actvCustAddress.setText("")
        }
    }

    /**
     * Attaches one listener to the given view, and the listener works out which of the four
     * buttons it belongs to. Save checks supplier, supplier location, customer, customer location
     * and items in that order, and reports only the first one missing.
     */
    fun onClick(view: View) {
        view.setOnClickListener {
            if (view == btnSave) {

                if (supplierModel == null) {
                    Toast.makeText(this@AddJobActivity, "Supplier Name is missing", Toast.LENGTH_LONG).show()
                } else if (supLocationModel == null) {
                    Toast.makeText(this@AddJobActivity, "Supplier Location is missing", Toast.LENGTH_LONG).show()
                } else if (customerModel == null) {
                    Toast.makeText(this@AddJobActivity, "Please add Customer Name First!", Toast.LENGTH_LONG).show()
                } else if (custLocationModel == null) {
                    Toast.makeText(this@AddJobActivity, "Please add Customer Location!", Toast.LENGTH_LONG).show()
                } else if (arrItemDetail.size == 0) {
                    Toast.makeText(this@AddJobActivity, "Please Add the item First!", Toast.LENGTH_LONG).show()
                } else {
                    try {
                        val itemArr = JSONArray()
                        // Each item becomes an object whose ItemId is parsed to Int, paired with
                        // the model's quantity. For example, an ID of "12" with quantity "2.5"
                        // gives {"ItemId":12,"Quantity":"2.5"}. A non-numeric ID throws, the
                        // exception is sent to Crashlytics, and no job is created.
                        for (model: AddItemModel in arrItemDetail) {
                            val objItem = JSONObject()
                            objItem.put("ItemId", model!!.getItemId()!!.toInt())
                            objItem.put("Quantity", model.getItemQuantity())
                            itemArr.put(objItem)
                        }
                        request.createNewJob("", supplierModel!!.getContactID(), supLocationModel!!.getLocationId(),
                                customerModel!!.getContactID(), custLocationModel!!.getLocationId(), itemArr, "", "AddJobActivity",
                                "", JSONObject(),false,"")
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        e.printStackTrace()
                    }


                }
            } else if (view == btnCancel) {
                // Leaves the screen through the superclass's finish().
                super@AddJobActivity.finish()
            } else if (view == btnAddCustAddress
                    && !actvCustName.getText().toString().matches("".toRegex())) {
                if (customerModel != null) {
                    addressType = "Customer"
                    addJobPrefEditor.putString("customerId",
                            customerModel!!.getContactID()).apply()
                    addressLocationPicker(addressType.toLowerCase(), customerModel!!.getContactID())
                }
            } else if (view == btnAddSupAddress
                    && supplierModel != null && !actvSupplierName.getText().toString().matches("".toRegex())) {

                addressType = "Supplier"
                addJobPrefEditor.putString("customerId",
                        supplierModel!!.getContactID()).apply()
                addressLocationPicker(addressType.toLowerCase(), supplierModel!!.getContactID())

            }
        }
    }

    /**
     * Does nothing unless the type is exactly "sup" or "cust" and that side has a picked contact.
     * Otherwise it clears the side's location pick, so an address belonging to an earlier contact
     * cannot be saved. It resets the helper's search flag before passing it to the new adapter. A
     * threshold of 0 lets the dropdown open with nothing typed.
     */
    fun setupLocationAddressAdapter(type: String) {

        if (type.matches("sup".toRegex()) && supplierModel != null) {
            supLocationModel = null
            myHelper!!.isSearchInProgress = false
            mSupAddressAdapter = LocationAdapter(applicationContext, R.layout.row_location_add_job_address,
                    supplierModel!!.getContactID(), myHelper!!.isSearchInProgress, actvSupAddress)
            actvSupAddress.setOnDynamicAutocompleteListener(this)
            actvSupAddress.setAdapter(mSupAddressAdapter)
            actvSupAddress.setThreshold(0)
            hideKeyboard(actvSupAddress)
            actvSupAddress.setDropDownHeight(300)
        } else {
            if (type.matches("cust".toRegex()) && customerModel != null) {
                custLocationModel = null
                myHelper!!.isSearchInProgress = false
                mCustAddressAdapter = LocationAdapter(applicationContext, R.layout.row_location_add_job_address,
                        customerModel!!.getContactID(), myHelper!!.isSearchInProgress, actvCustAddress)
                actvCustAddress.setOnDynamicAutocompleteListener(this)
                actvCustAddress.setAdapter(mCustAddressAdapter)
                actvCustAddress.setThreshold(0)
                hideKeyboard(actvCustAddress)
                actvCustAddress.setDropDownHeight(300)

            }
        }
    }

    /**
     * Called when a dynamic query ends. The field is identified by reference, and its progress bar
     * is hidden.
     */
    override fun onDynamicAutocompleteStop(view: AutoCompleteTextView?) {
        if (view === actvSupplierName) {
            pbSupName.setVisibility(View.INVISIBLE)
        } else if (view === actvCustName) {
            pbCustName.setVisibility(View.INVISIBLE)
        } else if (view === actvSupAddress) {
            pbSupAdress.setVisibility(View.INVISIBLE)
        } else if (view === actvCustAddress) {
            pbCustAddress.setVisibility(View.INVISIBLE)
        } else if (view === actvItem) {
            pbItem.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Called when a dynamic query begins, and shows the progress bar next to the field that issued
     * it.
     */
    override fun onDynamicAutocompleteStart(view: AutoCompleteTextView?) {
        if (view === actvSupplierName) {
            pbSupName.setVisibility(View.VISIBLE)
        } else if (view === actvCustName) {
            pbCustName.setVisibility(View.VISIBLE)
        } else if (view === actvSupAddress) {
            pbSupAdress.setVisibility(View.VISIBLE)
        } else if (view === actvCustAddress) {
            pbCustAddress.setVisibility(View.VISIBLE)
        } else if (view === actvItem) {
            pbItem.setVisibility(View.VISIBLE)
        }
    }

    /**
     * The toolbar's home arrow closes the screen, while the back key does not.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                finish()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Closes any dropdown still open on return, so a list does not reappear over the form. The
     * item field is left untouched.
     */
    override fun onResume() {
        super.onResume()
        actvSupplierName.dismissDropDown()
        actvSupAddress.dismissDropDown()
        actvCustName.dismissDropDown()
        actvCustAddress.dismissDropDown()
    }

    /**
     * Clearing focus fires the focus listeners. A name field whose text no longer matches its
     * picked contact is therefore emptied as the screen pauses.
     */
    override fun onPause() {
        super.onPause()
        if (actvSupAddress.hasFocus()) {
            actvSupAddress.clearFocus()
        }
        if (actvSupplierName.hasFocus()) {
            actvSupplierName.clearFocus()
        }
        if (actvCustAddress.hasFocus()) {
            actvCustAddress.clearFocus()
        }
        if (actvCustName.hasFocus()) {
            actvCustName.clearFocus()
        }


        actvSupplierName.dismissDropDown()
        actvSupAddress.dismissDropDown()
        actvCustName.dismissDropDown()
        actvCustAddress.dismissDropDown()
    }

    /**
     * Hides the soft keyboard for the window holding the view. It relies on the view being
     * attached, since the token comes from its window.
     */
    fun hideKeyboard(view: View) {
        val imm = view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }

    /**
     * The OK button finishes the activity, so this dialog is only for errors that end the screen.
     */
    fun errorAlertDialog(message: String) {
        val dialog = androidx.appcompat.app.AlertDialog.Builder(this)
        dialog.setTitle("Error")
        dialog.setMessage(message)
        dialog.setNegativeButton("OK"
        ) { dialogInterface, which ->
            super@AddJobActivity.finish()
        }
        dialog.create().show()
    }

    /**
     * Watches the quantity box in the item dialog.
     */
    inner class CustomTextWatcher(private val mEditText: EditText) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        // Limits the quantity to three digits after the decimal point
        override fun afterTextChanged(s: Editable) {
            // Only the part after the first dot is measured, and each pass deletes only the last
            // character. Typing "1.2345" leaves "1.234". Because the deletion fires this callback
            // again, a pasted "1.23456" is trimmed one character at a time down to "1.234". A
            // trailing dot, as in "5.", splits into one part and is left alone.
            if (mEditText.getText().toString().contains(".")) {
                val splitValues = mEditText.getText().toString().split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                var len_e_Quantity = 0
                if (splitValues.size > 1) {
                    len_e_Quantity = splitValues[1].length
                    if (len_e_Quantity > 3) {
                        val length = mEditText!!.getText().length
                        mEditText.getText().delete(length - 1, length)
                    }
                }
            }
        }
    }

    /**
     * Each pick and the item list are turned into strings by ObjectSerializer, keyed by field
     * name.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putSerializable("supplierModel", ObjectSerializer.serialize(supplierModel))
        outState.putSerializable("supLocationModel", ObjectSerializer.serialize(supLocationModel))
        outState.putSerializable("customerModel", ObjectSerializer.serialize(customerModel))
        outState.putSerializable("custLocationModel", ObjectSerializer.serialize(custLocationModel))
        outState.putSerializable("arrItemDetail", ObjectSerializer.serialize(arrItemDetail))
    }

    /**
     * Contacts are restored first, and initActvContactName rebuilds their address adapters, which
     * nulls the location picks. That is why both locations are deserialized only after those
     * calls.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        supplierModel = ObjectSerializer.deserialize(savedInstanceState.get("supplierModel") as String?) as ContactModel?
        customerModel = ObjectSerializer.deserialize(savedInstanceState.get("customerModel") as String?) as ContactModel?
        arrItemDetail = ObjectSerializer.deserialize(savedInstanceState.get("arrItemDetail") as String?) as ArrayList<AddItemModel>

        if (supplierModel != null) {
            actvSupplierName.setText(supplierModel!!.getContactName())
            initActvContactName(supplierModel!!, "sup", actvSupplierName)
        }
        if (customerModel != null) {
            actvCustName.setText(customerModel!!.getContactName())
            initActvContactName(customerModel!!, "cust", actvCustName)
        }

        custLocationModel = ObjectSerializer.deserialize(savedInstanceState.get("custLocationModel") as String?) as LocationModel?
        supLocationModel = ObjectSerializer.deserialize(savedInstanceState.get("supLocationModel") as String?) as LocationModel?


        if (supLocationModel != null) {
            // A restored location shows its plain address, not its complete address.
            actvSupAddress.setText(supLocationModel!!.getLocationAddress())
        }
        if (custLocationModel != null) {
            actvCustAddress.setText(custLocationModel!!.getLocationAddress())
        }

        if (mViewItemAdapter != null && arrItemDetail.size > 0) {
            mViewItemAdapter = ViewItemAdapter(this, arrItemDetail)
            ehrvItem.setAdapter(mViewItemAdapter)
        }
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onRestoreInstanceState(savedInstanceState, persistentState)
    }

    override fun onStart() {
        super.onStart()
        // Paired with disconnect in onStop, so the client is connected only while the activity is
        // started.
        mGoogleApiClient!!.connect()
    }

    override fun onStop() {
        mGoogleApiClient!!.disconnect()
        super.onStop()
    }

    /**
     * Only informs the user; the Places client is not rebuilt or reconnected.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {

        Toast.makeText(this, "Google Connection Failed", Toast.LENGTH_LONG).show()
    }

    /**
     * onCreate passes this layout to setContentView.
     */
    override fun getLayoutResourceId(): Int {
        return R.layout.activity_add_job
    }

    /**
     * The progress dialog opened here stays up until onLocationAddressAdded or one of the failure
     * paths dismisses it. The contact ID comes from the side named by addressType at the moment
     * the result arrives.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == PLACE_PICKER_REQUEST && resultCode == Activity.RESULT_OK) {
            progressDialog = ProgressDialog.show(this@AddJobActivity,
                    "", "Please Wait while we add new address")
            progressDialog.setCancelable(true)
            BaseActivity.instance.doKeepDialog(progressDialog)
            val place = Autocomplete.getPlaceFromIntent(data!!)
            val coordinate = place.getLatLng()!!
            // fullAddress must run before createNewLocationAddress, because it sets the address
            // field that is passed on; an empty result means no address was found for this pick.
            if (fullAddress(coordinate.latitude, coordinate.longitude).isEmpty()) {
                dismissProgressBar()
                return
            }
            val request = Request.getInstance(this@AddJobActivity)

            val contactId: String
            // Any addressType other than "Supplier" uses the customer's ID.
            if (addressType.matches("Supplier".toRegex()))
                contactId = supplierModel!!.getContactID()
            else
                contactId = customerModel!!.getContactID()

            // A blank contact ID stops the request and closes the progress dialog.
            if (!contactId.matches("".toRegex())) {
                request.createNewLocationAddress(contactId, address, "AddJobActivity", "1")
            } else {
                Toast.makeText(this@AddJobActivity, "Contact Id is Missing Please Try Again", Toast.LENGTH_LONG).show()
                if (progressDialog.isShowing)
                    if (!isFinishing)
                        progressDialog.dismiss()
            }
        }
    }

    /**
     * Runs the same flow as onActivityResult, but for callers that already hold a latitude and
     * longitude. Its order is the same: show progress, geocode, choose the contact by addressType,
     * then send the address.
     */
    fun updateAddress(lastSearchLat: Double, lastSearchLon: Double) {
        progressDialog = ProgressDialog.show(this@AddJobActivity,
                "", "Please Wait while we add new address")
        progressDialog.setCancelable(true)
        BaseActivity.instance.doKeepDialog(progressDialog)
        if (fullAddress(lastSearchLat, lastSearchLon).isEmpty()) {
            dismissProgressBar()
            return
        }
        val request = Request.getInstance(this@AddJobActivity)

        val contactId: String
        if (addressType.matches("Supplier".toRegex()))
            contactId = supplierModel!!.getContactID()
        else
            contactId = customerModel!!.getContactID()

        if (!contactId.matches("".toRegex())) {
            request.createNewLocationAddress(contactId, address, "AddJobActivity", "1")
        } else {
            Toast.makeText(this@AddJobActivity, "Contact Id is Missing Please Try Again", Toast.LENGTH_LONG).show()
            if (progressDialog.isShowing)
                if (!isFinishing)
                    progressDialog.dismiss()
        }
    }


    /**
     * Reverse-geocodes at most one result, storing it in address as a side effect, and joins every
     * address line with ", ". The sub-locality is inserted once, right after the first line. For
     * example, lines ["12 High St, Springfield"] with sub-locality "Northside" give "12 High St,
     * Springfield, Northside, ". Any exception is sent to Crashlytics and the result is empty,
     * which makes the callers stop.
     */
    fun fullAddress(latitude: Double, longitude: Double): String {
        var myAddress = ""
        val geocoder: Geocoder
        var addresses: List<Address>?

        geocoder = Geocoder(this, Locale.getDefault())

        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1) // 1 is the maximum number of results to return

            if (addresses != null) {

                address = addresses[0]
                val fullAddress = StringBuilder("")
                var subLoc = false
                // getMaxAddressLineIndex returns -1 when there are no lines, so the loop does not
                // run and the result is empty.
                for (i in 0..address.getMaxAddressLineIndex()) {
                    fullAddress.append(address.getAddressLine(i)).append(", ")
                    if (!subLoc && addresses[0].getSubLocality() != null) {
                        fullAddress.append(addresses[0].getSubLocality()).append(", ")
                        subLoc = true
                    }
                }

                myAddress = fullAddress.toString()
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Log.e("Exception", "" + e.message)
        }

        return myAddress
    }

    /**
     * Declared to throw JSONException, which getJSONObject(0) raises on an empty array. The
     * progress dialog is closed last, after the field has been filled in.
     */
    @Throws(JSONException::class)
    fun onLocationAddressAdded(arrDetail: JSONArray) {

        if (instance.addressType.matches("Supplier".toRegex())) {
            // Only the first object of the response is used, and it goes to whichever field
            // addressType names.
            supLocationModel = addLocationAddressDetail(arrDetail.getJSONObject(0))
            actvSupAddress.setText(supLocationModel!!.getCompleteAddress())
        } else {
            custLocationModel = addLocationAddressDetail(arrDetail.getJSONObject(0))
            actvCustAddress.setText(custLocationModel!!.getCompleteAddress())
        }
        if (progressDialog.isShowing) {
            if (!isFinishing) {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Only LocationId comes from the response object. The address texts and the contact ID come
     * from addressDetail, which getJAddressDetail fills from the last geocoded address.
     */
    @Throws(JSONException::class)
    private fun addLocationAddressDetail(locationDetail: JSONObject): LocationModel {

        val contactId: String
        if (addressType.matches("Supplier".toRegex()))
            contactId = supplierModel!!.getContactID()
        else
            contactId = customerModel!!.getContactID()

        getJAddressDetail(contactId)
        val locationModel = LocationModel()
        locationModel.setCompleteAddress(addressDetail.getString("completeAddress"))
        locationModel.setLocationAddress(addressDetail.getString("Address"))
        // ContactId was stored as an Int, and getString returns it in text form.
        locationModel.setContactID(addressDetail.getString("ContactId"))
        locationModel.setLocationId(locationDetail.getString("LocationId"))

        return locationModel
    }

    /**
     * Builds the address fields from the geocoded address. Kotlin string templates and
     * concatenation render a null part as "null". The check below relies on that.
     */
    private fun getJAddressDetail(contactId: String): JSONObject {

        try {

            addressDetail.put("ContactId", Integer.parseInt(contactId))
            // The street address is built from the house number and street name. A missing part
            // shows up as "null" in the resulting text.
            addressDetail.put("Address", address.getSubThoroughfare() + " " + address.getThoroughfare())
            addressDetail.put("Suburb", address.getLocality())

            // This second Suburb write decides the final value: the locality when present,
            // otherwise the admin area.
            if (address.getLocality() != null)
                addressDetail.put("Suburb", address.getLocality())
            else
                addressDetail.put("Suburb", address.getAdminArea())

            // Fall back to the first part of the address line when street parts are missing
            if (addressDetail.getString("Address").contains("null")) {
                val addressSplit = address.getAddressLine(0).split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                addressDetail.put("Address", addressSplit[0])
            }
            if (address.getLocality() != null)
                addressDetail.put("City", address.getLocality())
            else
                addressDetail.put("City", address.getAdminArea())
            addressDetail.put("State", address.getAdminArea() ?: "")
            if (address.getPostalCode() != null)
                addressDetail.put("PostCode", address.getPostalCode())
            else
                addressDetail.put("PostCode", "")
            // Address, City, State and PostCode are joined with spaces. For example, "12 High St",
            // "Springfield", "Region" and "1234" give "12 High St Springfield Region 1234". An
            // empty postcode leaves a trailing space.
            val completeAddress = (addressDetail.getString("Address")
                    + " " + addressDetail.getString("City") + " " + addressDetail.getString("State")
                    + " " + addressDetail.getString("PostCode"))
            addressDetail.put("completeAddress", completeAddress)
        } catch (jne: JSONException) {
            jne.printStackTrace()
        }

        return addressDetail

    }


    /**
     * Shows MapDialogFragment as a dialog under the tag "dialog". It passes the lowercased side
     * name and contact ID, with this activity's name as fragmentTag.
     */
    private fun addressLocationPicker(addressTag: String, contactId: String) {
        val ft = supportFragmentManager.beginTransaction()
        val newFragment = MapDialogFragment()
        val args = Bundle()
        args.putBoolean("isDynamic", false)
        args.putString("addressTag", addressTag)
        args.putString("contactId", contactId)
        args.putString("fragmentTag", "AddJobActivity")
        args.putString("Job_CustomerId", "")

        newFragment.setArguments(args)

        newFragment.show(ft, "dialog")
    }


    /**
     * Rejects an empty quantity or a lone ".". Any other text, including "0", is accepted as
     * typed. On success, the quantity is stored as text on the model, the item is appended, the
     * list adapter is rebuilt, and both the item and quantity fields are cleared.
     */
    private fun addItem() {
        var isAlreadyAdded = false
        if (addItemModel != null) {
            if (etItemQuantity.getText().toString().matches("".toRegex())) {
                Toast.makeText(applicationContext, "Please fill the field first", Toast.LENGTH_LONG).show()
                return
            } else if (etItemQuantity.getText().toString().matches("\\.".toRegex())) {
                Toast.makeText(applicationContext, "Please Enter Valid item Quantity", Toast.LENGTH_LONG).show()
                return
            }
            // An item with the same ID already in the list is not added again.
            for (itemModel: AddItemModel? in arrItemDetail) {
                if (itemModel!!.getItemId().matches(addItemModel!!.getItemId().toRegex())) {
                    Toast.makeText(this@AddJobActivity, "Item already added", Toast.LENGTH_LONG).show()
                    isAlreadyAdded = true
                    break
                }
            }
            if (!isAlreadyAdded) {

                addItemModel!!.setItemQuantity(etItemQuantity.getText().toString())
                arrItemDetail.add(addItemModel!!)
                // The list was just appended to, so the size check always passes at this point.
                // The rebuild is then skipped only when no adapter exists.
                if (mViewItemAdapter != null && arrItemDetail.size > 0) {
                    mViewItemAdapter = ViewItemAdapter(this@AddJobActivity, arrItemDetail)
                    ehrvItem.setAdapter(mViewItemAdapter)
                }
                hideKeyboard(etItemQuantity)
                actvItem.setText("")
                etItemQuantity.setText("")
            }
        } else {
            Toast.makeText(applicationContext, "Please fill the field first", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Always shows the error toast, so it is only for failure paths. It closes the progress dialog
     * only while that dialog is showing and the activity is not finishing.
     */
    fun dismissProgressBar() {
        Toast.makeText(this@AddJobActivity, "Error While Adding New Address , Please Try Again", Toast.LENGTH_LONG).show()

        if (progressDialog.isShowing) {
            if (!isFinishing) {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Because super is not called, the screen can only be left through Cancel, the home arrow or
     * the error dialog.
     */
    override fun onBackPressed() {
        // Back button does nothing on this screen
    }
}
