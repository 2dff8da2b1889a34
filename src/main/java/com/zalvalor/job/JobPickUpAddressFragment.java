/*
 * Runs the pickup-address step of a job. On activity creation it parses the job JSON stored under
 * "jobInfo" into obj and jobHelper.currentJobDetail, records the job status and start time, shows
 * the supplier or depot address, and builds a footer of action buttons in the host activity. The
 * load-truck button either asks the driver to choose an address for a dynamic-address job or goes
 * straight to JobStatusUpdate, which opens the consecutive-pickup, delivery-type or pickup-start
 * fragment. An address change is a server round trip through request: createNewLocationResponse
 * and patchAddressResponse copy the shared static MyHelper.selectedAddress into obj, save it, then
 * call JobStatusUpdate.
 */
package com.zalvalor.job;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.LocationAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.DynamicJobHelper;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.ContactAddressData;
import com.zalvalor.trackn.DocumentModule.PreviewDocumentActivity;
import com.zalvalor.trackn.Notification;
import com.zalvalor.trackn.R;
import com.zalvalor.util.ExpandableHeightListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobPickUpAddressFragment extends BaseFragment implements LocationAdapter.EventListener{

    ImageButton btnBack;
    TextView txtCompanyName, txtSupplierAddress, txtCountNotify;
    Button btnChangeAddress, btnLoadTruck, btnJobDetail;
    /**
     * depot_address and job_parent start as empty strings, so the matches checks in gpsOperation
     * do not hit null if settingJobInformation fails before filling them.
     */
    String jobInfo, depot_address = "", job_parent = "";
    JobHelper jobHelper;
    LinearLayout footer, llNotification;
    RelativeLayout footerContainer;
    View footerView;
    /**
     * Set to the newest fragment in onActivityCreated, so other code reaches the live pickup
     * screen through this static field.
     */
    public static JobPickUpAddressFragment instance;
    /**
     * Job_CustomerId from the job JSON. It is the key for every setJobStatus and storeJobStatus
     * call in this fragment.
     */
    public String customerId;
    public SharedPreferences prefJobs;
    SharedPreferences notiPref;
    public SharedPreferences.Editor editorPrefJobs;
    /**
     * Parsed job detail. After settingJobInformation it is the same object as
     * jobHelper.currentJobDetail, and patchAddressResponse changes it in place.
     */
    public JSONObject obj;
    public LocationHelper locationHelper;
    /**
     * Created only when showSupplierAddress builds a non-empty list. Until then each stays null.
     */
    LocationAdapter supplierLocationAdapter, clientLocationAdapter;
    DynamicJobHelper dynamicJobHelper;
    PlacesClient placesClient;
    DB db;
    SharedPreferences loginPref;
    MyHelper myHelper;
    /**
     * Kept so patchAddressResponse can dismiss the address list dialog after the server accepts
     * the new address.
     */
    AlertDialog locationAlertDialog;

    /**
     * Stays null until settingJobInformation parses the supplier geofence string without error.
     */
    JSONArray geofenceCoordinates = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Passing a null parent means the layout root's XML layout params are not applied.
       View view = inflater.inflate(getLayoutResourceId(), null);
       intiliazeView(view);
       return view;
    }

    /**
     * Caches only views from the fragment's own layout. The back, comment and footer views belong
     * to the activity and are looked up later.
     */
    private void intiliazeView(View view) {
        txtCompanyName = (TextView) view.findViewById(R.id.supplier_company_name);
        txtSupplierAddress = (TextView) view.findViewById(R.id.supplier_address);
        btnChangeAddress = (Button) view.findViewById(R.id.btn_change_address);
        btnLoadTruck = (Button) view.findViewById(R.id.btn_load_truck);
        btnJobDetail = (Button) view.findViewById(R.id.btn_job_detail);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        instance = this;
        // A new Places client is made each time the activity is created and kept in placesClient.
        placesClient = Places.createClient(getActivity());
        myHelper = MyHelper.getInstance(getActivity());
        jobHelper = JobHelper.getInstance();
        MyHelper.doJobContext = getActivity();
        locationHelper = LocationHelper.getInstance();

        db = DB.getInstance(getActivity());
        // Global name of the fragment on screen. The back button later overwrites it with
        // "JobConfirmationFragment".
        AppConstants.curFragmentName = "JobPickUpAddressFragment";
        prefJobs = getActivity().getSharedPreferences("jobdata", Context.MODE_PRIVATE);

        // The static helper and jobHelper both record "pickup", so code reading either one agrees
        // on where the job is.
        MyHelper.setFragmentLocation("pickup");
        jobHelper.fragmentLocation = "pickup";

        // One editor is reused. Each apply() writes to disk in the background and does not block
        // the UI.
        editorPrefJobs = prefJobs.edit();
        editorPrefJobs.putString("EnableNormalMode", "0").apply();
        editorPrefJobs.putString("proofFragment", "pickup").apply();

        loginPref = getActivity().getSharedPreferences("logindata", Context.MODE_PRIVATE);

        listener.setCurAddressLocation("PickUp");

        // Built from jobHelper.currentJobDetail as it is at this point, before
        // settingJobInformation below assigns the parsed job to it.
        dynamicJobHelper = new DynamicJobHelper(getActivity(), jobHelper.currentJobDetail);
        // Per-job lists, flags and the consecutive pickup index are reset, so values from an
        // earlier job do not reach this pickup.
        jobHelper.strBackMovementArray = new ArrayList<>();
        jobHelper.fragBackMovementArray = new ArrayList<>();
        jobHelper.arrayEmailDeliveryTypes = new ArrayList<>();
        jobHelper.isShowItemWeightLoaded = false;
        jobHelper.isShowDeliverItemWeightLoaded = false;
        jobHelper.consecutivePickupIndex = 0;

        // setupAddressFooter creates llNotification and txtCountNotify. It must run before
        // updateNotifyCounter, which uses them.
        setupTitleBar();

        setupAddressFooter("JobPickUpAddressFragment");

        // Reset all fence flags
        editorPrefJobs.putBoolean("isInSecondFence", false).apply();
        editorPrefJobs.putBoolean("isInFirstFence", false).apply();
        // The stored preference flags and DoJob's in-memory fields are both cleared, so the two
        // copies of the fence state agree.
        DoJob.instance.isInFirstFence = false;
        DoJob.instance.isInSecondFence = false;

        DoJob.instance.setButtonVisibility(true);

        changeAddress(btnChangeAddress);

        // The back button belongs to the activity. A click renames the current fragment and hands
        // idle status "0" for "pickup" to the listener.
        btnBack = (ImageButton) getActivity().findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.curFragmentName = "JobConfirmationFragment";
                listener.setJobStatusIdle("pickup", "0");
            }
        });

        // Must run before anything that reads obj, customerId or currentJobDetail: the
        // gpsOperation call, the inventory check below, and the button handlers.
        settingJobInformation();
        // Runs after setupAddressFooter because it needs the footer's badge views. It also loads
        // notiPref, which notifyOperation needs.
        updateNotifyCounter();

        btnLoadTruck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same preparation as the non-checklist branch of JobStatusUpdate: clear the
                // location comment, send driverToOthersStatus, stamp the arrival time.
                jobHelper.locationComment = "";

                DoJob.instance.driverToOthersStatus();
                jobHelper.atPickupLocationTime = MyHelper.getDateTime();

                // Checking Dynamic Address
                checkDynamicJob();
            }
        });

        // Job detail button
        btnJobDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onJobDetail();
                listener.removeFooterWithAnimation(footerView);
            }
        });

        // With BLE auto-load on, navigation opens as soon as the screen loads. JobStatusUpdate
        // then also keeps the footer on screen.
        if (jobHelper.isBLEAutoLoad) {
            gpsOperation();
        }

        try {
            if (jobHelper.currentJobDetail.has("sLocationInventoryReturnJobEnable")) {
                // Inventory pickup items are fetched only when all of these hold: inventory is
                // enabled, no pickup items are loaded yet, the return-job flag is "1" and
                // returnJobStatus is not "2". For example, returnJobStatus "2" skips the request.
                // A missing returnJobStatus key throws and is reported below.
                if (jobHelper.isInventoryEnable && jobHelper.arrInventoryPickupItem.size() == 0 && jobHelper.currentJobDetail.getString("sLocationInventoryReturnJobEnable").matches("1") && !jobHelper.currentJobDetail.getString("returnJobStatus").matches("2")) {
                    // The group or single pickup type is recorded before the inventory request is
                    // sent.
                    jobHelper.fragTypeParam = jobHelper.isGroupJob ? JobHelper.FragTypeParam.GROUP_PICKUP : JobHelper.FragTypeParam.SINGLE_PICKUP;
                    request.getInventoryItemDetail(jobHelper.currentJobDetail.getString("Supplier_LocationId"), "GET_INVENTORY_ITEM_PICKUP");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The docket button is shown only when DoJob reports dockets enabled. It is never hidden
        // here.
        if (DoJob.instance.checkDocketEnabled()) {
            DoJob.instance.docketFloatButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches the handler only. The footer's change-address button always opens the dialog in
     * non-dynamic mode, with two options.
     */
    private void changeAddress(Button btnChangeAddress) {
        btnChangeAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeAddressDialog(false);
            }
        });
    }

    /**
     * The list index maps to the choice: 0 uses the current GPS position, 1 opens the map dialog,
     * 2 opens the saved address list. Index 2 exists only when isDynamic is true, for example when
     * checkDynamicJob calls this, making values three entries long.
     */
    private void showChangeAddressDialog(boolean isDynamic){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        String[] values = new String[isDynamic ? 3 : 2];
        values[0] = "Use Current Location";
        values[1] = "Manually Update";

        if (isDynamic) values[2] = "Select from the list.";

        dialogBuilder.setTitle("Confirmation");

        ArrayAdapter<String> listadapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, values);
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setAdapter(listadapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                try {
                    dialog.dismiss();

                    if (item == 0) {

                        // Getting current latitude and longitude.
                        if (!locationHelper.getLatitude().equals("")) {
                            // If the location helper has no latitude yet, the last searched
                            // coordinates stay as they were and are reused below.
                            jobHelper.lastSearchLat = Double.parseDouble(locationHelper.getLatitude());
                            jobHelper.lastSearchLon = Double.parseDouble(locationHelper.getLongitude());
                        }

                        // Built as "lat,lon" from the doubles. For example, -33.8 and 151.2 give
                        // "-33.8,151.2".
                        jobHelper.lastCoordinates = jobHelper.lastSearchLat + "," + jobHelper.lastSearchLon;

                        jobHelper.lastSearchAddress = MapDialogFragment.fullAddress(jobHelper.lastSearchLat, jobHelper.lastSearchLon, "JobPickUpAddressFragment");

                        Address address = getAddressbyCoordinates(jobHelper.lastSearchLat, jobHelper.lastSearchLon);

                        // Creates a location for the current supplier contact from the geocoded
                        // address. The reply arrives in createNewLocationResponse, which then
                        // patches the job.
                        request.createNewLocationAddress(obj.getString("supplierContactId"), address, "JobPickUpAddressFragment", "1");
                    } else if (item == 1) {

                        // Uses DoJob's support fragment manager. The bundle tells
                        // MapDialogFragment it is editing the supplier address for this fragment,
                        // and passes the contact and customer ids.
                        FragmentTransaction ft = DoJob.instance.getSupportFragmentManager().beginTransaction();
                        MapDialogFragment mapFragment = new MapDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isDynamic", isDynamic);
                        bundle.putString("addressTag", "supplier");
                        bundle.putString("contactId", obj.getString("supplierContactId"));
                        bundle.putString("fragmentTag", "JobPickUpAddressFragment");
                        bundle.putString("Job_CustomerId", obj.getString("Job_CustomerId"));
                        mapFragment.setArguments(bundle);
                        mapFragment.show(ft, "dialog");

                    } else if (item == 2) {
                        showSupplierAddress();
                    }

                } catch (Exception e) {
                    // Any failure, including a missing key in obj, is logged and reported to
                    // Crashlytics. The dialog is already dismissed by then.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    /**
     * Builds a non-cancelable dialog with up to two address lists. The first holds the supplier
     * contact's addresses. The second holds the client's addresses, shown only when the client
     * differs from the supplier. Both adapters report selections back to this fragment through the
     * EventListener methods.
     */
    private void showSupplierAddress() {
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_contact_address_selection, null);
            alertBuilder.setView(view);
            alertBuilder.setCancelable(false);

            TextView txtUnloadConst = (TextView) view.findViewById(R.id.txt_unload_const);
            txtUnloadConst.setText("Please select pickup address from the list?");

            // Every lookup here uses getString. A missing key throws, is caught at the end, and no
            // dialog is shown.
            ArrayList<ContactAddressData> dataList = dynamicJobHelper.getContactAddressesDetail(jobHelper.currentJobDetail.getString("supplierContactId"), jobHelper.currentJobDetail.getString("supplierCompany"), "supplier");

            if (dataList.size() > 0) {
                TextView txt = (TextView) view.findViewById(R.id.txt_contact_name);
                txt.setVisibility(View.VISIBLE);
                txt.setText("Contact Name : " + jobHelper.currentJobDetail.getString("supplierCompany"));
                ExpandableHeightListView listViewUnloadType = (ExpandableHeightListView) view.findViewById(R.id.lv_unload_job);
                listViewUnloadType.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.border_complete));
                supplierLocationAdapter = new LocationAdapter(getActivity(), dataList, "supplier",this);
                listViewUnloadType.setAdapter(supplierLocationAdapter);
                listViewUnloadType.setExpanded(true);
            }

            ArrayList<ContactAddressData> dataList2 = new ArrayList<>();
            // matches treats the supplier id as a regular expression. For plain ids such as "12"
            // and "12" it acts as equality, and the client list is skipped.
            if (!jobHelper.currentJobDetail.getString("clientID").matches(jobHelper.currentJobDetail.getString("supplierContactId"))) {
                dataList2 = dynamicJobHelper.getContactAddressesDetail(jobHelper.currentJobDetail.getString("clientID"), jobHelper.currentJobDetail.getString("clientName"), "supplier");

                if (dataList2.size() > 0) {
                    TextView txt = (TextView) view.findViewById(R.id.txt_second_name);
                    txt.setVisibility(View.VISIBLE);
                    txt.setText("Contact Name : " + jobHelper.currentJobDetail.getString("clientName"));
                    ExpandableHeightListView listViewdropType = (ExpandableHeightListView) view.findViewById(R.id.lv_second_job);
                    listViewdropType.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.border_complete));
                    clientLocationAdapter = new LocationAdapter(getActivity(), dataList2, "supplier",this);
                    listViewdropType.setAdapter(clientLocationAdapter);
                    listViewdropType.setVisibility(View.VISIBLE);
                    listViewdropType.setExpanded(true);
                }
            }

            // Buttons are added and the dialog is shown only when at least one list has entries.
            // With both empty, only the toast below appears.
            if (dataList2.size() > 0 || dataList.size() > 0) {
                alertBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Done needs a selection made through updateLocationAddressDetail. The
                            // patch sends only the job id and the chosen contact and location ids.
                            // patchAddressResponse then updates the job data.
                            if (MyHelper.selectedAddress != null) {
                                // This local obj hides the field of the same name, so the stored
                                // job data is not touched here.
                                JSONObject obj = new JSONObject();
                                obj.put("JobId", jobHelper.currentJobDetail.getString("idJobCustomer"));
                                obj.put("SupplierId", MyHelper.selectedAddress.getContactId());
                                obj.put("SupplierLocationId", MyHelper.selectedAddress.getLocationId());
                                request.patchJob(obj,"JobPickUpAddressFragment");
                            } else {
                                Toast.makeText(getActivity(), "Please Select Address First!", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                });

                locationAlertDialog = alertBuilder.create();
                locationAlertDialog.show();

                DoJob.instance.doKeepDialog(locationAlertDialog);
            } else {
                Toast.makeText(getActivity(), "No Address Found against client/supplier ", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Asks for an address only when all four hold: the pickup address is exactly the dynamic
     * placeholder text, jobType is "5", and isDynamicSupplierAddress is present and "1". For
     * example, jobType "3" goes straight to JobStatusUpdate.
     */
    private void checkDynamicJob(){

        try {
            if(obj.getString("pickup_address").matches("Dynamic Address, Dynamic Address, DAddress") && obj.getString("jobType").matches("5") && obj.has("isDynamicSupplierAddress") && obj.getString("isDynamicSupplierAddress").matches("1")){
                showChangeAddressDialog(true);
            }else{
                JobStatusUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Callback from LocationAdapter when a row is picked. The choice is stored statically, and
     * both lists are refreshed so each can read it again through getSelectedContactAddress.
     */
    @Override
    public void updateLocationAddressDetail(ContactAddressData address) {

        try {
            MyHelper.selectedAddress = address;

            if (clientLocationAdapter!=null){
                clientLocationAdapter.notifyDataSetChanged();
            }

            supplierLocationAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns the static selection, so both adapters see the same chosen address.
     */
    @Override
    public ContactAddressData getSelectedContactAddress() {
        return MyHelper.selectedAddress;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * @desc setup title bar
     */
    public void setupTitleBar()
    {
        // The comment button belongs to the activity title bar. It opens JobCommentFragment and
        // animates the footer away.
        ImageButton btnComment = (ImageButton) getActivity().findViewById(R.id.btn_comment);
        btnComment.setVisibility(View.VISIBLE);
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onComment();
                listener.removeFooterWithAnimation(footerView);
            }
        });
    }

    /**
     * @desc setup supplier address footer view buttons & click events
     */
    public void setupAddressFooter(final String fragment)
    {
        // Adding layout with animation on footer
        final boolean isGroupJob = prefJobs.getBoolean("isGroupJob",false);

        // isGroupJob comes from the stored preference, defaulting to false, not from
        // jobHelper.isGroupJob.
        footerContainer = (RelativeLayout) getActivity().findViewById(R.id.job_footer_r);
        footerContainer.setVisibility(View.VISIBLE);
        footer = (LinearLayout) getActivity().findViewById(R.id.job_footer);
        // Clears any footer left by a previous fragment, so only this footerView is attached.
        footer.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ;
        // Kept in a field because the comment, detail, road map, hold and status handlers pass it
        // to removeFooterWithAnimation.
        footerView = inflater.inflate( R.layout.footer_address , null);

        // Hiding hold button
        Button btnHold = (Button) footerView.findViewById(R.id.btn_hold_job);
        btnHold.setVisibility(View.GONE);

        Button btnDocument = (Button) footerView.findViewById(R.id.btn_document);
        Button btnNotification = (Button) footerView.findViewById(R.id.btn_notification);
        llNotification = (LinearLayout) footerView.findViewById(R.id.llNotification);
        txtCountNotify = (TextView) footerView.findViewById(R.id.txtCounNotify);
        Button btnGPS = (Button) footerView.findViewById(R.id.btn_gps);

        btnHold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holdOperation();
            }
        });

        btnDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openDocuments();
            }
        });

        btnNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyOperation();
            }
        });

        btnGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gpsOperation();
            }
        });

        // Extra footer buttons are only wired up for group jobs
        if (isGroupJob) {

            // Adding extra button for group job
            Button btnRoadMap = (Button) footerView.findViewById(R.id.btn_road_view);
            Button btnHeldJob = (Button) footerView.findViewById(R.id.btn_held_job);
            LinearLayout layoutHeldJob = (LinearLayout) footerView.findViewById(R.id.layout_held_job);
            Button btnEmpty = (Button) footerView.findViewById(R.id.btn_empty);

            btnEmpty.setVisibility(View.GONE);

            btnRoadMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                   // Reset the job status of the current job, or of every job in the consecutive pickup list
                    try {
                        // With no consecutive list, only this job is reset to "0". Otherwise every
                        // listed job id is reset: a list of three ids gives three setJobStatus
                        // calls before the road map opens.
                        if (jobHelper.arrayConsecutivePickup==null){
                            listener.setJobStatus(customerId,"0");
                        }else{

                            // If job in consecutive case set all job status back in 0
                            for (int i=0;i<jobHelper.arrayConsecutivePickup.length();i++){
                                listener.setJobStatus(jobHelper.arrayConsecutivePickup.getString(i),"0");
                            }
                        }

                        // fragment is the name passed to setupAddressFooter. roadMapOperation
                        // stores it as the place to return to.
                        roadMapOperation(fragment);

                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });

            btnEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    emptyOperation();
                }
            });

        }else{
            // Non-group jobs hide the road map and empty-truck sections of the footer.
            LinearLayout layoutRoadMap = (LinearLayout) footerView.findViewById(R.id.layout_road_view);
            LinearLayout layoutEmpty = (LinearLayout) footerView.findViewById(R.id.layout_empty);
            layoutRoadMap.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.GONE);
        }

        // fade in view footer for bottom container
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(footerView, "alpha",  0f, 1f);
        // The fade starts at alpha 0 before the view is attached, so the footer appears over one
        // second.
        fadeIn.setDuration(1000);
        fadeIn.start();

        footer.addView(footerView);
    }


    /**
     * @desc show navman
     * @param longitude
     * @param latitude
     * @param packagename
     */
    private void navManRedirection(String longitude, String latitude, String packagename) {
        // Builds a pipe-separated custom-scheme URI with longitude before latitude and sends it to
        // the given package. NEW_TASK starts that app in its own task.
        String uri = "com.sygic.aura://coordinate|" + longitude + "|" + latitude + "|drive";

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        mapIntent.setPackage(packagename).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(mapIntent);
    }

    /**
     * @return true or false is app is installed or not
     * @param context activity context
     * @param packageName package name of the app to check
     */
    private boolean isAppInstalled(Activity context, String packageName) {
        // getPackageInfo throws NameNotFoundException when the package is absent, which gives
        // false. Each such lookup is also recorded to Crashlytics.
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * @desc on push notification driver menu
     */
    void notifyOperation() {
        // notiPref is loaded in updateNotifyCounter. An empty "notifications" string means nothing
        // is stored, so only a toast is shown.
        if(notiPref.getString("notifications","").matches("")){
            Toast.makeText(getActivity(),"No Notification Available",Toast.LENGTH_SHORT).show();
        }
        else {
            // Zeroes the unread count before opening the list. When the fragment resumes, onResume
            // hides the badge.
            MyHelper.unReadMsg = 0;
            Intent intent = new Intent(getActivity(),com.zalvalor.trackn.Notification.class);
            startActivity(intent);
        }
    }

    /**
     * @desc show truck map like tomtom, sygic nav
     */
    void gpsOperation() {

        // The destination is the depot when depot_address is set and job_parent is "1", otherwise
        // the supplier coordinates if present. If neither applies, destinationGpsCoordinates stays ""
        // and the toast below is shown.
        String destinationLocationAddress="", latitude="", longitude="", destinationGpsCoordinates = "";
        try {

            if(!depot_address.matches("") && job_parent.matches("1")){
                destinationGpsCoordinates = obj.getString("depotGPSCoordinates");
                destinationLocationAddress = depot_address;
            }
            else {
                if (obj.has("supplierGPSCoordinates") && !obj.getString("supplierGPSCoordinates").matches("")) {
                    destinationGpsCoordinates = obj.getString("supplierGPSCoordinates");
                    destinationLocationAddress = obj.getString("Supplier_Address");
                }
            }

            // Checking if depot coordinates is not an empty or invalid
            if(!destinationGpsCoordinates.matches("") && destinationGpsCoordinates.contains(",")){
                // Only the first two comma parts are used. For example, "-33.86,151.20" gives
                // latitude "-33.86" and longitude "151.20".
                String[] latLong = destinationGpsCoordinates.split(",");
                latitude = latLong[0];
                longitude = latLong[1];
            }

        } catch (JSONException e) {
            // For example, a missing depotGPSCoordinates key leaves destinationGpsCoordinates
            // empty, and the toast below is shown.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Checking coordinates valid or not?
        if(!destinationGpsCoordinates.matches("")) {

            // Checking if Navman is installed or not
            if(isAppInstalled(getActivity(),"com.teletracnavman.apac.smartnav3d")){
                navManRedirection(longitude, latitude,"com.teletracnavman.apac.smartnav3d");
            }
            else{
                try {

                    // A geo URI with the address as a label in parentheses. Two of the intents
                    // below use it.
                    String kPointStr="geo:"+latitude+","+longitude+"?:q="+latitude+","+longitude+"("+destinationLocationAddress+")";
                    Uri kPointUri = Uri.parse(kPointStr);
                    Intent wazeIntent = new Intent(Intent.ACTION_VIEW, kPointUri);
                    wazeIntent.setPackage("com.waze");

                    String uri = "google.navigation:q="+latitude+","+longitude;
                    Intent googleMapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    googleMapIntent.setPackage("com.google.android.apps.maps");

                    Intent tomtomIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"+latitude+","+longitude));
                    tomtomIntent.setPackage("com.tomtom.navpad.navapp");

                    Intent sygicIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(kPointStr));
                    sygicIntent.setPackage("com.sygic.aura");

                    // The chooser is built around the Google Maps navigation intent. The other
                    // package-bound intents are added as initial entries of the same list.
                    Intent chooser = Intent.createChooser(googleMapIntent, "Select a Navigation App");
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,new Intent[]{wazeIntent,tomtomIntent,sygicIntent});
                    startActivity(chooser);
                } catch (Exception e) {
                    // A failure to start the chooser is only printed, not reported to Crashlytics.
                    e.printStackTrace();
                }
            }

        } else{
            Toast.makeText(getActivity(), "No Coordinates Found, Please Go Back and Refresh The Job", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isTomTomAppInstalled(){
       // Resolves a geo intent limited to one fixed package. It returns true when some activity
       // there can handle it, and nothing launches.
       PackageManager pm = getActivity().getPackageManager();
        String packageName = "com.tomtom.gplay.navapp.gofleet";
        Intent intentgm = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=0,0(Dummy)"));
        intentgm.setPackage(packageName);
        if(intentgm.resolveActivity(pm)!=null) {
            return true;
        }
        return false;
    }

    /**
     * @desc On click open document preview
     */
    void openDocuments() {

        // The pin flag is reset before PreviewDocumentActivity opens. CLEAR_TOP reuses that
        // activity if it is already in the back stack.
        MyHelper.pinSubmitted = false;
        Intent intent = new Intent(getActivity(), PreviewDocumentActivity.class);
        intent.putExtra("locationTag", "DoJob");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    void roadMapOperation(String fragment) {

        // Records which fragment to return to before JobRoadMapFragment replaces the container.
        DoJob.instance.setBackFromComment(fragment);

        // Uses the framework android.app fragment manager, unlike the support manager used for
        // MapDialogFragment.
        android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        JobRoadMapFragment secondFragment = new JobRoadMapFragment();
        fragmentTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);
        fragmentTransaction.replace(R.id.fragment_container, secondFragment, "ROAD_MAP_FRAGMENT");
        fragmentTransaction.commit();

        listener.removeFooterWithAnimation(footerView);

    }

    void emptyOperation() {

        Boolean isLoadedFlag = false;

        try{
            // Defaults to "[]". With no saved group addresses the loop does nothing, and the "not
            // loaded" toast appears.
            JSONArray arrayGroupJobsAddress = new JSONArray(prefJobs.getString("objGroupJobsAddress","[]"));

            for(int i=0; i < arrayGroupJobsAddress.length(); i++){

                // A supplier entry with address_status "1" counts as loaded and ends the search.
                // For example, an entry of type "client" with status "1" does not count.
                if(arrayGroupJobsAddress.getJSONObject(i).getString("address_type").equals("supplier") && arrayGroupJobsAddress.getJSONObject(i).getString("address_status").equals("1")){

                    isLoadedFlag = true;

                    break;
                }

            }

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Only a loaded truck gets the confirmation dialog.
        if(isLoadedFlag) AlertDialog();
        else{
            Toast.makeText(getActivity(), "You have not loaded any items.", Toast.LENGTH_SHORT).show();
        }



    }

    void holdOperation() {

        // Replaces the container with JobHoldFragment using fade animations, then removes the
        // footer.
        android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        JobHoldFragment secondFragment = new JobHoldFragment();

        fragmentTransaction.setCustomAnimations(R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);

        fragmentTransaction.replace(R.id.fragment_container, secondFragment, "JobHoldFragment");
        fragmentTransaction.commit();

        listener.removeFooterWithAnimation(footerView);

    }
    public void settingJobInformation(){
        // If jobInfo is empty or not valid JSON, the constructor throws. obj then keeps its old
        // value, which is null on first use, and every later step is skipped.
        try {
            jobInfo = prefJobs.getString("jobInfo", "");
            obj = new JSONObject(jobInfo);

            jobHelper.currentJobDetail = obj;

            customerId = obj.getString("Job_CustomerId");
            // Marks this job as not held in the local database.
            db.updateJobDetails(customerId, "Held","0");

            //Update JobStatus and Job StartTime
            if (obj.has("copyBaseJobTime")) {

                // A job with copyBaseJobTime reuses onRouteToBaseTime, when present, as both the
                // status time and onRouteToPickupTime. Otherwise it uses the current time.
                if(obj.has("onRouteToBaseTime")){
                    listener.setJobStatus(customerId,"4", obj.getString("onRouteToBaseTime"));
                    jobHelper.onRouteToPickupTime = obj.getString("onRouteToBaseTime");

                } else {
                    listener.setJobStatus(customerId,"4");
                    jobHelper.onRouteToPickupTime = MyHelper.getDateTime();
                }

                // The stored start time comes from the job's startDateTime here. In the other
                // branch it comes from MyHelper.getAusDateTime.
                db.updateJobDetailTime(customerId, "JobStartTime" ,obj.getString("startDateTime"));
            } else {
                listener.setJobStatus(customerId,"4");
                jobHelper.onRouteToPickupTime = MyHelper.getDateTime();
                db.updateJobDetailTime(customerId, "JobStartTime" ,MyHelper.getAusDateTime());
            }

            txtCompanyName.setText("Name : "+obj.getString("supplierCompany"));

            // A missing depot_address or job_parent key throws JSONException. That skips the
            // address text and the geofence parse below.
            if (obj.getString("depot_address") != null){
                depot_address = obj.getString("depot_address");
            }

            if (obj.getString("job_parent") != null){
                job_parent = obj.getString("job_parent");
            }

            // Same rule as gpsOperation: the depot is shown only when depot_address is non-empty
            // and job_parent is exactly "1".
            if(!depot_address.matches("") && job_parent.matches("1")){
                txtSupplierAddress.setText("Address : " + depot_address);
            }
            else {
                txtSupplierAddress.setText("Address : " + obj.getString("Supplier_Address"));
            }

            // The key name matches the one patchAddressResponse writes, so geofence data from a
            // changed address uses the same field.
            geofenceCoordinates = new JSONArray(obj.getString("supplierLicationAddressGeofenceCoordinates"));
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void updateNotifyCounter()
    {
        // Loaded here, so notifyOperation depends on this method having run first.
        notiPref = getActivity().getSharedPreferences("AllocatorNotifications", Context.MODE_PRIVATE);

        // For example, an unread count of 3 shows the badge with "3". A count of 0 hides it.
        if(MyHelper.unReadMsg >0) {
            llNotification.setVisibility(View.VISIBLE);
            txtCountNotify.setText(""+MyHelper.unReadMsg);
        }
        else
            llNotification.setVisibility(View.GONE);
    }

    /**
     * Refreshes the badge whenever the fragment returns, for example after the notification screen
     * cleared the count.
     */
    @Override
    public void onResume(){

        super.onResume();
        updateNotifyCounter();
    }

    public void AlertDialog(){

        // MaterialDialog confirmation. Only "Yes" changes job state.
        new MaterialDialog.Builder(getActivity())
                .title("Confirmation")
                .content("Would you like to empty loaded items?")
                .positiveText("Yes")
                .negativeText("No")
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Yes sets status "0", stores isEmptyTruckFlag, asks the listener to empty
                        // the truck, then clears the footer.
                        listener.setJobStatus(customerId, "0");
                        prefJobs.edit().putBoolean("isEmptyTruckFlag", true).apply();

                        listener.onEmptyTruck();

                        // The footer is removed at once, without the fade used elsewhere.
                        footer.removeAllViews();

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.cancel();
                    }

                })
                .show();

    }



    private void onComment() {

        // Records the return fragment before JobCommentFragment replaces this one. The caller
        // removes the footer.
        DoJob.instance.setBackFromComment("JobPickUpAddressFragment");

        android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        JobCommentFragment secondFragment = new JobCommentFragment();
        fragmentTransaction.setCustomAnimations(R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);
        fragmentTransaction.replace(R.id.fragment_container, secondFragment, "JobCommentFragment");
        fragmentTransaction.commit();
    }

    private void onJobDetail() {

        // Remember this fragment to return to
        DoJob.instance.setBackFromComment("JobPickUpAddressFragment");

        // Only enter and exit animations are given, so popping back has no custom animation.
        android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        JobDetailFragment secondFragment = new JobDetailFragment();
        fragmentTransaction.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
        fragmentTransaction.replace(R.id.fragment_container, secondFragment, "JobDetailFragment");
        fragmentTransaction.commit();

    }

    public void JobStatusUpdate(){

        // Called from checkDynamicJob and after an address patch. Either way it decides which
        // fragment follows the pickup address.
        try {
            // Check if job is consecutive case or not
            DoJob.instance.searchConsecutivePickupAddress(obj.getString("Supplier_LocationId"));
            // Cleared after the consecutive search. The next address dialog then starts with
            // nothing chosen, and Done needs a fresh selection.
            MyHelper.selectedAddress = null;

            // The consecutive screen opens only for a group job with more than one consecutive
            // entry. A single entry falls through to the checklist path.
            if (jobHelper.arrayConsecutivePickup != null && jobHelper.arrayConsecutivePickup.length() > 1 && jobHelper.isGroupJob) {
                // Move to pickup consecutive
                DoJob.instance.replaceFragment(new JobConsecutivePickupFragment(), "JobConsecutivePickupFragment", "fade");
            } else {

                // This local Request hides the inherited request field within this branch.
                Request request = Request.getInstance(getActivity());

                // The checklist index and lists are reset. setDeliveryTypeData is then called with
                // "pickupRiskAssessment", and the size check below routes on what
                // checkListAndTCData holds afterwards.
                jobHelper.checkListAndTCDataIndex = 0;
                jobHelper.checkListAndTCData = new ArrayList<>();
                jobHelper.arrayDTChecklist = new ArrayList<>();


                jobHelper.setDeliveryTypeData("pickupRiskAssessment");

                // Only the first entry's ids are tested. Statuses "64" and "65" are sent
                // separately, so both go when both ids are non-empty.
                if ( jobHelper.checkListAndTCData != null && jobHelper.checkListAndTCData.size() > 0 ){

                    // Check if job contain check list then send status
                    if(!jobHelper.checkListAndTCData.get(0).getCheckListId().matches("")) {
                        request.storeJobStatus(customerId,"64");
                    }

                    // Check if job contain T&C id then send status
                    if(!jobHelper.checkListAndTCData.get(0).getTermAndCondId().matches("")) {
                        request.storeJobStatus(customerId,"65");
                    }

                    jobHelper.riskAssessmentStatusTime = MyHelper.getDateTime();

                    // Clears stored proof images before the delivery-type flow begins.
                    getActivity().getSharedPreferences("prefProofImages", Context.MODE_PRIVATE).edit().putString("proofImages", "").apply();
                    DoJob.instance.replaceFragment(new DeliveryTypeFragment(), "DeliveryTypeFragment");

                } else {

                    // With no checklist data, the job gets status "6" and goes straight to
                    // JobPickUpStartFragment.
                    jobHelper.locationComment = "";

                    request.storeJobStatus(customerId,"6");
                    DoJob.instance.driverToOthersStatus();
                    jobHelper.atPickupLocationTime = MyHelper.getDateTime();
                    DoJob.instance.replaceFragment(new JobPickUpStartFragment(), "JobPickUpStartFragment", "slide");

                    // Check if auto load enable and if not remove footer from parent
                    if (!jobHelper.isBLEAutoLoad) {
                        listener.removeFooterWithAnimation(footerView);
                    }

                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    @Override
    protected String getCurrentFragmentName() {
        return "JobPickUpAddressFragment";
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_pickup_address;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The selection is copied into obj before JobStatusUpdate. That call reads the new
     * Supplier_LocationId and then clears MyHelper.selectedAddress, so the copy must happen first.
     */
    @Override
    public void patchAddressResponse(JSONObject response) {

        try {

            // Update current contact in job data array
            obj.put("supplierContactId", MyHelper.selectedAddress.getContactId());
            // pickup_address and Supplier_Address both take the full address.
            // supplier_address_comment and sLocationOpComments both take the location comment.
            obj.put("supplierCompany", MyHelper.selectedAddress.getContactName());
            obj.put("Supplier_LocationId", MyHelper.selectedAddress.getLocationId());
            obj.put("pickup_address", MyHelper.selectedAddress.getFullAddress());
            obj.put("Supplier_Address", MyHelper.selectedAddress.getFullAddress());
            obj.put("Supplier_Suburb", MyHelper.selectedAddress.getSuburb());
            obj.put("supplierSuburbId", MyHelper.selectedAddress.getSuburbId());
            obj.put("supplier_address_comment", MyHelper.selectedAddress.getLocationComment());
            obj.put("supplierLicationAddressGeofenceCoordinates", MyHelper.selectedAddress.getLocationFence());
            obj.put("sfenceCoord2", MyHelper.selectedAddress.getNotificationFence());
            obj.put("pop_enabled", MyHelper.selectedAddress.getPopEnabled());
            obj.put("pop_image_enabled", MyHelper.selectedAddress.getPopImageEnabled());
            obj.put("sDocket_Enabled", MyHelper.selectedAddress.getDocketEnabled());
            obj.put("sDocket_Image_Enabled", MyHelper.selectedAddress.getDocketImageEnabled());
            obj.put("sLocationOpComments", MyHelper.selectedAddress.getLocationComment());
            obj.put("supplierGPSCoordinates", MyHelper.selectedAddress.getGpsCoordinates());

            // Save current job updated data
            jobHelper.currentJobDetail = obj;

            // Saved so a later settingJobInformation reload sees the new supplier address rather
            // than the old one.
            editorPrefJobs.putString("jobInfo",obj.toString()).apply();

            // Null until showSupplierAddress has shown its dialog. The current-location path never
            // creates it.
            if (locationAlertDialog!=null) locationAlertDialog.dismiss();

            JobStatusUpdate();

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Handles the reply to createNewLocationAddress from the "Use Current Location" choice.
     */
    @Override
    public void createNewLocationResponse(JSONObject response) {

        try {

            // A reply with exactly one key, none of them ContactId, is treated as an error. For
            // example, a reply holding only a message field shows the toast.
            if (response.length()==1 && !response.has("ContactId")) {
                Toast.makeText(getActivity(), "Error , The Address is Not Valid Please Try Again", Toast.LENGTH_SHORT).show();
            } else {
                // Each field is read with checkStringIsNull into a new ContactAddressData.
                // patchAddressResponse later copies it into the job.
                MyHelper.selectedAddress = new ContactAddressData();

                MyHelper.selectedAddress.setContactId(MyHelper.checkStringIsNull(response,"ContactId"));
                // The contact name comes from the current job's supplierCompany, not from the
                // reply.
                MyHelper.selectedAddress.setContactName(jobHelper.currentJobDetail.getString("supplierCompany"));
                MyHelper.selectedAddress.setLocationId(MyHelper.checkStringIsNull(response,"LocationId"));
                MyHelper.selectedAddress.setFullAddress(MyHelper.checkStringIsNull(response,"FormattedAddress"));
                MyHelper.selectedAddress.setSuburb(MyHelper.checkStringIsNull(response,"Suburb"));
                MyHelper.selectedAddress.setStateName(MyHelper.checkStringIsNull(response,"State"));
                MyHelper.selectedAddress.setPostCode(MyHelper.checkStringIsNull(response,"PostCode"));
                MyHelper.selectedAddress.setSuburbId(MyHelper.checkStringIsNull(response,"SuburbID"));
                MyHelper.selectedAddress.setLocationComment(MyHelper.checkStringIsNull(response,"Comment"));
                MyHelper.selectedAddress.setLocationFence(MyHelper.checkStringIsNull(response,"LocationFence"));
                MyHelper.selectedAddress.setNotificationFence(MyHelper.checkStringIsNull(response,"NotificationFence"));
                MyHelper.selectedAddress.setPopEnabled(MyHelper.checkStringIsNull(response,"PopEnabled"));
                MyHelper.selectedAddress.setPopImageEnabled(MyHelper.checkStringIsNull(response,"PopImageEnabled"));
                MyHelper.selectedAddress.setDocketEnabled(MyHelper.checkStringIsNull(response,"DocketEnabled"));
                MyHelper.selectedAddress.setDocketImageEnabled(MyHelper.checkStringIsNull(response,"DocketImageEnabled"));
                MyHelper.selectedAddress.setGpsCoordinates(MyHelper.checkStringIsNull(response,"GPSCoordinates"));

                // Sends the same patch body as the address list's Done button, so both paths end
                // in patchAddressResponse.
                JSONObject object = new JSONObject();
                object.put("JobId", jobHelper.currentJobDetail.getString("idJobCustomer"));
                object.put("SupplierId", MyHelper.selectedAddress.getContactId());
                object.put("SupplierLocationId", MyHelper.selectedAddress.getLocationId());
                request.patchJob(object,"JobPickUpAddressFragment");
            }


        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
