/*
 * Shows one job's header (ids, reference, supplier and customer with addresses), its item table
 * and an email action. The job id comes from the jobId argument. onActivityCreated loads the job's
 * delivery-type row into the cursor field, parses its jobHeaderData column, fills the text views
 * and builds the item list from DB.getJobItem. The cursor stays open after loading because the
 * email dialog reads its pickup and delivery columns later, and onDestroy closes it. onCreateView
 * binds the views and must run before onActivityCreated uses them.
 */
package com.zalvalor.InnerModules.DTHistoryModule.Fragments.DTJobDetailFragments;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.adapters.AdapterItemsTableView;
import com.zalvalor.helper.EmailHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTHJobDetailFragment extends Fragment {

    /**
     * Bundle key for the job id; DTParentFragmet.Adapter stores the id under the same literal
     * "jobId".
     */
    private static final String ARG_JOB_ID = "jobId";
    TextView tvJobReference, tvJobId, tvCustomer, tvSupplier, tvCustomerAddress, tvSupplierAddress;
    /**
     * Kept open from load until onDestroy so the email click handler can read the same row.
     */
    Cursor cursor;
    RecyclerView rvItemView;
    LinearLayoutManager linearLayoutManager;
    private String mJobID;
    LinearLayout llEmailView;
    /**
     * Parsed job header; a non-empty value skips the database read on later calls.
     */
    JSONObject jobHeadData;

    public DTHJobDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mJobID = getArguments().getString(ARG_JOB_ID);
        }
        MyHelper.dthFragmentLocation  = "JobRaDetailFragment";
        // The retained instance survives activity re-creation, so mJobID, jobHeadData and cursor
        // persist while the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing happens here rather than after loading because the email handler needs the row
        // for as long as the fragment lives.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DB dbH = DB.getInstance(getActivity());
        // Without a job id nothing is loaded, and the views keep their layout defaults.
        if (mJobID != null) {

            try {
            if (jobHeadData == null || jobHeadData.length() == 0) {
                cursor = dbH.getDeliveryTypeData(mJobID);
                // With no rows jobHeadData stays null and the display block below is skipped.
                if (cursor.getCount() > 0) {
                        jobHeadData = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("jobHeaderData")));
                    }

            }
                if (jobHeadData != null && jobHeadData.length() > 0) {
                    // Each line puts a label before a header field looked up through
                    // MyHelper.checkStringIsNull, with "-" as the fallback argument.
                    tvJobId.setText("Job Id : "+ MyHelper.checkStringIsNull(jobHeadData,"idJobCustomer","-"));
                    tvJobReference.setText("Reference : "+ MyHelper.checkStringIsNull(jobHeadData,"jobReference","-"));
                    tvSupplier.setText("Supplier Information \n" + "Name : "+ MyHelper.checkStringIsNull(jobHeadData,"supplierCompany","-"));
                    tvCustomer.setText("Customer Information \n" + "Name : "+ MyHelper.checkStringIsNull(jobHeadData,"customerCompany","-"));
                    tvSupplierAddress.setText("Address : "+ MyHelper.checkStringIsNull(jobHeadData,"pickUpAddress","-"));
                    tvCustomerAddress.setText("Address : "+ MyHelper.checkStringIsNull(jobHeadData,"deliveryAddress","-"));
                    // Items are looked up by the header's idJobCustomer (fallback ""), not by
                    // mJobID. The returned text is parsed as a JSON array, and "1" is passed to
                    // AdapterItemsTableView unchanged.
                    JSONArray jobItem = new JSONArray((dbH).getJobItem(MyHelper.checkStringIsNull(jobHeadData,"idJobCustomer",""),"data"));
                    AdapterItemsTableView atv = new AdapterItemsTableView(getActivity(), jobItem,"1");
                    rvItemView.setAdapter(atv);
                    rvItemView.setLayoutManager(linearLayoutManager);
                    // A new dialog is built on every tap, so its email field starts empty each
                    // time.
                    llEmailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AlertDialog.Builder ab = new AlertDialog.Builder(getActivity(),R.style.CustomDialog);

                            View activityView = getActivity().getLayoutInflater().inflate(R.layout.email_view_layout, null);
                            final EditText etEmail = (EditText) activityView.findViewById(R.id.ed_email);
                            final Button button = (Button) activityView.findViewById(R.id.btn_send_email);

                            final AlertDialog alertDialog = ab.setView(activityView).create();
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString().trim()).matches()) {

                                            JSONArray pickupCheckList = new JSONArray();
                                            // Reads the cursor field left open at load time. A
                                            // null pickup column leaves pickupCheckList empty.
                                            if (cursor.getString(cursor.getColumnIndexOrThrow("pickup")) != null) {
                                                pickupCheckList = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow("pickup")));
                                            }
                                            JSONArray deliveryCheckList = new JSONArray();
                                            // A null delivery column leaves deliveryCheckList
                                            // empty, so no delivery entry is added.
                                            if (cursor.getString(cursor.getColumnIndexOrThrow("delivery")) != null) {
                                                deliveryCheckList = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow("delivery")));
                                            }
                                            // Only assessments with at least one entry are named.
                                            // With pickup filled and delivery empty the list is
                                            // ["pickupRiskAssessment"], and string concatenation
                                            // passes its JSON text to sendEmail.
                                            JSONArray assessmentNames = new JSONArray();
                                            if(pickupCheckList.length() > 0){
                                                assessmentNames.put("pickupRiskAssessment");
                                            }
                                            if (deliveryCheckList.length() > 0){
                                                assessmentNames.put("deliveryRiskAssessment");
                                            }
                                            new EmailHelper(getActivity(), v, "2").sendEmail(mJobID, "" + assessmentNames, "1", "1", etEmail.getText().toString().trim());
                                                Toast.makeText(getActivity(), "Email Processed Successfully,Thanks", Toast.LENGTH_SHORT).show();
                                                // The dialog only closes on this path; an invalid
                                                // address keeps it open and shows a toast.
                                                alertDialog.dismiss();

                                        } else {
                                            Toast.makeText(getActivity(), "Please Enter a Valid Email Address", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            });

                            alertDialog.show();

                        }
                    });
                }
            } catch (JSONException e) {
                // Malformed header or item JSON is logged here, and any views not yet set stay
                // unset.
                e.printStackTrace();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_detail2, container, false);
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view) {
        tvJobId = (TextView) view.findViewById(R.id.tv_jobId);
        tvJobReference = (TextView) view.findViewById(R.id.tv_jobReference);
        tvCustomer = (TextView) view.findViewById(R.id.tv_customer);
        tvSupplier = (TextView) view.findViewById(R.id.tv_supplier);
        tvCustomerAddress = (TextView) view.findViewById(R.id.tv_customer_address);
        tvSupplierAddress = (TextView) view.findViewById(R.id.tv_supplier_address);
        rvItemView = (RecyclerView) view.findViewById(R.id.rv_item);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Vertical manager for the item list, attached in onActivityCreated after the adapter.
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        llEmailView = (LinearLayout) view.findViewById(R.id.email_view);
    }
}
