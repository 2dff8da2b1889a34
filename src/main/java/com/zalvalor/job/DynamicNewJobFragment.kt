/*
 * Builds a screen for creating a copy of the current job. It reads the job detail held by
 * JobHelper, loads supplier and customer addresses and contact items through DynamicJobHelper, and
 * shows them in three expandable lists. The two DynamicLocationAdapter instances report address
 * choices through updateLocationAddressDetail and read them back through
 * getSelectedContactAddress, while the fragment keeps the chosen addresses and the two "no
 * address" radio buttons in step. The create button turns the chosen addresses and checked items
 * into one request.createCopyJob call. Every lateinit view is bound in initializeControls, so it
 * must run before any listener or callback fires.
 */
package com.zalvalor.job

import android.animation.LayoutTransition
import android.content.Context
import android.os.Bundle
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalvalor.adapters.DynamicItemAdapter
import com.zalvalor.adapters.DynamicLocationAdapter
import com.zalvalor.helper.DynamicJobHelper
import com.zalvalor.helper.JobHelper
import com.zalvalor.model.ContactAddressData
import com.zalvalor.model.PickupItemDetailData
import com.zalvalor.trackn.R
import com.zalvalor.util.ExpandableHeightRecyclerView

import org.json.JSONArray
import org.json.JSONObject

/**
 * A simple [Fragment] subclass.
 * Use the [DynamicNewJobFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class DynamicNewJobFragment : BaseFragment(), DynamicItemAdapter.EventListener,
    DynamicLocationAdapter.EventListener {
    private lateinit var ehrvSupplierAddress: ExpandableHeightRecyclerView
    private lateinit var ehrvCustomerAddress: ExpandableHeightRecyclerView
    private lateinit var ehrvItems : ExpandableHeightRecyclerView
    private lateinit var btnBack : Button
    private lateinit var btnCreateJob : Button
    private lateinit var rbNoCust : RadioButton
    private lateinit var rbNoSup : RadioButton
    private lateinit var txtSupContact : TextView
    private lateinit var txtCustContact : TextView
    private lateinit var footer: LinearLayout
    var llm: LinearLayoutManager? = null
    var llmCust: LinearLayoutManager? = null
    var llmSup :  LinearLayoutManager? = null
    private var dynamicJobHelper: DynamicJobHelper? = null
    /**
     * Null means no supplier address is chosen; the create button then sends an empty location id.
     */
    private var selectedSupplierAddress : ContactAddressData? = null
    private var selectedCustomerAddress : ContactAddressData? = null
    private var supplierLocationAdapter: DynamicLocationAdapter? = null
    private var customerLocationAdapter: DynamicLocationAdapter? = null
    /**
     * Starts empty and is replaced only when items exist, so the create loop finds nothing to send
     * when no items were loaded.
     */
    private var itemArray: ArrayList<PickupItemDetailData> = ArrayList<PickupItemDetailData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // layoutResourceId resolves to getLayoutResourceId, which here returns
        // fragment_dynamic_new_job.
        val v = inflater!!.inflate(layoutResourceId, container, false)
        // Lifts all StrictMode thread checks before initializeControls runs, so the helper lookups
        // it makes on the main thread raise no StrictMode penalties.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        initializeControls(v)
        return v
    }

    private fun initializeControls(v: View) {
        jobHelper = JobHelper.getInstance()
        // The helper is built from the same currentJobDetail object that the rest of this method
        // reads its keys from.
        dynamicJobHelper = DynamicJobHelper(activity as Context, jobHelper.currentJobDetail)
        ehrvSupplierAddress = v.findViewById(R.id.ehrv_supplier_address)
        ehrvCustomerAddress = v.findViewById(R.id.ehrv_customer_address)
        ehrvItems = v.findViewById(R.id.ehrv_item_list)
        btnBack = v.findViewById(R.id.btn_back)
        btnCreateJob = v.findViewById(R.id.btn_create_job)
        rbNoCust = v.findViewById(R.id.rb_no_cust_address)
        rbNoSup = v.findViewById(R.id.rb_no_supp_address)
        txtSupContact = v.findViewById(R.id.txt_sup_detail)
        txtCustContact = v.findViewById(R.id.txt_cust_detail)

        //Supplier Address
        val supAddDetail = dynamicJobHelper!!.getContactAddressesDetail(jobHelper.currentJobDetail.getString("supplierContactId"), jobHelper.currentJobDetail.getString("supplierCompany"), "supplier")
        //Customer Address
        val custAddDetail = dynamicJobHelper!!.getContactAddressesDetail(jobHelper.currentJobDetail.getString("customerContactId"), jobHelper.currentJobDetail.getString("customerCompany"), "customer")

        //Client Item Detail
        val itemDetailMap = HashMap<String, PickupItemDetailData>()
        // Each item lookup receives the map returned by the previous one (client, then supplier,
        // then customer), and only the last result, custItems, is shown.
        val whItems: HashMap<String, PickupItemDetailData> = dynamicJobHelper!!.getContactItemDetail(jobHelper.currentJobDetail.getString("clientID"), itemDetailMap)
        //Supplier Item Detail
        val supItems: HashMap<String, PickupItemDetailData> = dynamicJobHelper!!.getContactItemDetail(jobHelper.currentJobDetail.getString("supplierContactId"), whItems)
        //Customer Item Detail
        val custItems: HashMap<String, PickupItemDetailData>  = dynamicJobHelper!!.getContactItemDetail(jobHelper.currentJobDetail.getString("customerContactId"), supItems)



        txtSupContact.text = "Supplier Contact : " + jobHelper.currentJobDetail.getString("supplierCompany")
        txtCustContact.text = "Customer Contact : " + jobHelper.currentJobDetail.getString("customerCompany")

        //Supplier Address Initialization
        if (supAddDetail!!.size >0) {
            llmSup = LinearLayoutManager(activity as Context)
            llmSup!!.orientation = RecyclerView.VERTICAL
            // This fragment is passed as the listener, so the adapter reaches the selection state
            // through updateLocationAddressDetail and getSelectedContactAddress.
            supplierLocationAdapter = DynamicLocationAdapter(
                activity!!,
                supAddDetail,
                "supplier",
                this
            )
            ehrvSupplierAddress!!.adapter = supplierLocationAdapter
            ehrvSupplierAddress!!.isExpanded = true
            ehrvSupplierAddress!!.layoutManager = llmSup
        }
        //Customer Address Initialization
        if (custAddDetail!!.size >0) {
            llmCust = LinearLayoutManager(activity as Context)
            llmCust!!.orientation = RecyclerView.VERTICAL
            customerLocationAdapter = DynamicLocationAdapter(
                activity!!,
                custAddDetail,
                "customer",
                this
            )
            ehrvCustomerAddress!!.adapter = customerLocationAdapter
            ehrvCustomerAddress!!.isExpanded = true
            ehrvCustomerAddress!!.layoutManager = llmCust
        }
        //Items Initialization
        if (custItems.size > 0) {
            llm = LinearLayoutManager(activity as Context)
            llm!!.orientation = RecyclerView.VERTICAL
            // The map is turned into a list, so the row order is whatever convertMapToArraylist
            // gives.
            val itArray = dynamicJobHelper!!.convertMapToArraylist(custItems)
            // itemArray is the same list instance given to the adapter, so any isPickupRowSelected
            // flag set on these objects is seen when the job is created.
            itemArray = itArray
            val itemAdapter = DynamicItemAdapter(
                activity!!,
                itArray,
                this
            )
            ehrvItems!!.adapter = itemAdapter
            ehrvItems!!.isExpanded = true
            ehrvItems!!.layoutManager = llm
        }

        // Checking "no supplier address" clears the current choice and redraws that row at its
        // stored postion, so the list no longer shows it as selected; with nothing chosen, only
        // the radio state changes.
        rbNoSup.setOnClickListener{
            if(rbNoSup.isChecked){
                if(selectedSupplierAddress!=null) {
                    selectedSupplierAddress!!.isSelected= false
                    supplierLocationAdapter?.notifyItemChanged(selectedSupplierAddress!!.postion)
                    selectedSupplierAddress = null
                }
            }
            }
        rbNoCust.setOnClickListener{
            if(rbNoCust.isChecked){
                if(selectedCustomerAddress!= null) {
                    selectedCustomerAddress!!.isSelected= false
                    customerLocationAdapter?.notifyItemChanged(selectedCustomerAddress!!.postion)
                    selectedCustomerAddress = null
                }
            }
        }
        btnCreateJob.setOnClickListener {
            // Empty strings stand for "no address chosen" in the request.
            var supplierAddressId : String = ""
            var customerAddressId : String = ""
            if(selectedSupplierAddress!=null)
                supplierAddressId = selectedSupplierAddress!!.locationId
            if(selectedCustomerAddress!=null)
                customerAddressId = selectedCustomerAddress!!.locationId
            val itemList = JSONArray()
            // Only rows marked as selected are sent, each with a fixed quantity of "1"; for
            // example, three checked items give a JSONArray of three objects.
            for(itData in itemArray){
                if(itData.isPickupRowSelected){
                    var itemObject = JSONObject()
                    itemObject.put("ItemId",itData.itemID)
                    itemObject.put("Quantity","1")
                    itemList.put(itemObject)
                }
            }
            val currJobDetail = jobHelper.currentJobDetail
            // A job_parent of "0" is replaced by idJobCustomer, so a job with no parent becomes
            // the parent of its own copy; that one id is passed twice.
            var parentId = currJobDetail.getString("job_parent")
            if(parentId =="0"){
                parentId = currJobDetail.getString("idJobCustomer")
            }
            request.createCopyJob(parentId,currJobDetail.getString("dynamic_run"),parentId,"DynamicNewJobFragment","0",
            currJobDetail.getString("clientID"),currJobDetail.getString("supplierContactId"),
            supplierAddressId,currJobDetail.getString("customerContactId"),customerAddressId,itemList)

        }
        btnBack.setOnClickListener {
            DoJob.instance.replaceFragment(JobThankyouFragment(), "JobThankyouFragment", "fade")
        }
    }



    /**
     * Finds the footer in the host activity, shows its outer container, and inflates footer_pod
     * with the retake button hidden and the submit button labelled "Create" in green.
     */
    private fun setupFooter() {
        val layoutTransition = LayoutTransition()
        layoutTransition.setStagger(LayoutTransition.CHANGE_APPEARING, 500)
        layoutTransition.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 500)
        layoutTransition.setDuration(1000)

        footer = activity!!.findViewById(R.id.job_footer)
        activity!!.findViewById<RelativeLayout>(R.id.job_footer_r).visibility = View.VISIBLE
        // Clearing the footer first means the childCount check below is met and the new footer
        // view is added.
        footer.removeAllViews()
        val footerInflator = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val footerView = footerInflator.inflate(R.layout.footer_pod, null)
        //add the footer view only if the footer is empty
        if (footer.childCount == 0)
            footer.addView(footerView)
        val btnRetake = footerView.findViewById<Button>(R.id.btn_retake)
        val btnCreate = footerView.findViewById<Button>(R.id.btn_submit)
        btnRetake.text = ""
        btnRetake.visibility = View.GONE
        btnCreate.text = "Create"
        btnCreate.setBackgroundColor(resources.getColor(R.color.green))
    }

    /**
     * Called with a row whose isSelected flag is already set: a selected row becomes the chosen
     * address and unchecks the matching "no address" radio button, while a deselected row clears
     * the choice and checks that button again.
     */
    override fun updateLocationAddressDetail(contactAddressData: ContactAddressData?, type: String) {
        val isSelected = contactAddressData!!.isSelected
        if(isSelected){
            // Any type other than "supplier" is handled as the customer side.
            if(type=="supplier") {
                rbNoSup.isChecked = false
                selectedSupplierAddress = contactAddressData
            }else{
                rbNoCust.isChecked = false
                selectedCustomerAddress = contactAddressData
            }
        }else{
            if(type=="supplier") {
                rbNoSup.isChecked = true
                selectedSupplierAddress = null}
            else{
                rbNoCust.isChecked = true
                selectedCustomerAddress = null
            }
        }
    }

    /**
     * Adapters call this to learn which address is chosen; null means none, and any type but
     * "supplier" returns the customer choice.
     */
    override fun getSelectedContactAddress(type: String): ContactAddressData? {
        if(type=="supplier"){
            return selectedSupplierAddress
        }else{
            return selectedCustomerAddress
        }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_dynamic_new_job
    }

    /**
     * Item selection needs no handling here because the flags live on the shared itemArray
     * objects.
     */
    override fun setItemSelectionData(pickupItemDetailData: PickupItemDetailData?) {
    }

    override fun getCurrentFragmentName(): String {
        return "DynamicNewJobFragment"
    }
    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment DynamicNewJobFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DynamicNewJobFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
