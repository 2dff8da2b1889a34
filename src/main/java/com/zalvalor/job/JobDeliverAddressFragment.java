/*
 * Runs the delivery-address step of a job inside the DoJob activity. It shows the delivery name
 * and address, builds the shared footer, and opens navigation, comments, job details or documents.
 * onActivityCreated needs _listener from onAttach, and it needs settingJobInformation to load obj
 * from the "jobdata" preferences before any button or automatic GPS launch reads obj. Pressing
 * deliver goes through checkDynamicJob and replaceFragment to JobDeliverStartFragment or
 * DeliveryTypeFragment. A changed address flows through createNewLocationResponse or the list
 * dialog to request.patchJob, then patchAddressResponse, with the choice held in the static
 * MyHelper.selectedAddress.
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
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.LocationAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.DynamicJobHelper;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.GroupEventListener;
import com.zalvalor.model.ContactAddressData;
import com.zalvalor.model.ItemStateAndQuantityManager;
import com.zalvalor.trackn.DocumentModule.PreviewDocumentActivity;
import com.zalvalor.trackn.Notification;
import com.zalvalor.trackn.R;
import com.zalvalor.util.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDeliverAddressFragment extends BaseFragment implements LocationAdapter.EventListener {
    TextView companyName, deliveryAddress;
    Button btnJobDetail, btnChangeAddress;
    /**
     * Current job detail parsed from the "jobinfo" preference string in settingJobInformation;
     * patchAddressResponse later rewrites its address keys, and jobHelper.currentJobDetail points
     * to the same object.
     */
    public JSONObject obj;
    /**
     * depot_address and job_parent are filled in settingJobInformation and decide, there and in
     * gpsButtonPressed, whether the depot or the customer is the destination.
     */
    String customerId, depot_address, driverID, truckID, mainURL, job_parent, jobInfo;
    public SharedPreferences.Editor editorPrefJobs;
    LinearLayout footer, llNotification;
    MyHelper myHelper;
    Button btnDeliverItem;
    private GroupEventListener _listener;
    private static int AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Static handle to the live fragment, reassigned on every onActivityCreated.
     */
    public static JobDeliverAddressFragment instance;

    DB db;
    SharedPreferences prefJobs, notiPref, loginPreferences;
    JobHelper jobHelper;
    DynamicJobHelper dynamicJobHelper;
    /**
     * Job ids for a group delivery. jobDeliverItemPressed fills it, and the road-view button falls
     * back to jobHelper.arrayConsecutiveDelivery when it is still null or empty.
     */
    JSONArray consecutiveDeliverylist;
    TextView txtCountNotify;
    boolean isGroupJob;
    RelativeLayout footerContainer, r_deliever;
    /**
     * Address-list dialog from showCustomerAddress, kept so patchAddressResponse can dismiss it
     * once the patch succeeds.
     */
    AlertDialog locationAlertDialog;

    LocationHelper locationHelper;

    /**
     * Adapters for the customer and client address lists. Both are refreshed whenever a row is
     * selected, so a choice in one list can redraw the other.
     */
    LocationAdapter customerLocationAdapter, clientLocationAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null root, so the layout's own root parameters are not applied against
        // the container.
        View v = inflater.inflate(getLayoutResourceId(), null);

        initializeView(v);
        // Pan mode makes the window slide to keep a focused field visible when the keyboard opens,
        // rather than resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return v;

    }

    private void initializeView(View view) {
        companyName = view.findViewById(R.id.deliver_customer_company_name);
        deliveryAddress = view.findViewById(R.id.deliver_customer_address);
        btnDeliverItem = view.findViewById(R.id.btn_deliver_item);
        btnJobDetail = view.findViewById(R.id.btn_job_detail);
        btnChangeAddress = view.findViewById(R.id.btn_change_address);
        r_deliever = view.findViewById(R.id.r_deliever);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Static handles are set first so that the helpers and DoJob calls below, and any callback
        // they trigger, can reach this fragment and the activity.
        instance = this;
        // Clears the item state manager's static instance, so no item quantities carry over from
        // an earlier screen into this delivery.
        ItemStateAndQuantityManager.instance = null;
        // fullAddress builds its Geocoder from this context, so this must run before any address
        // lookup.
        MyHelper.doJobContext = getActivity();
        AppConstants.curFragmentName = "JobDeliverAddressFragment";

        db = DB.getInstance(getActivity());
        locationHelper = LocationHelper.getInstance();
        myHelper = MyHelper.getInstance(getActivity());
        jobHelper = JobHelper.getInstance();
        dynamicJobHelper = new DynamicJobHelper(getActivity(), jobHelper.currentJobDetail);

        prefJobs = getActivity().getSharedPreferences("jobdata", Context.MODE_PRIVATE);
        editorPrefJobs = prefJobs.edit();
        loginPreferences = getActivity().getSharedPreferences("logindata", Context.MODE_PRIVATE);
        mainURL = loginPreferences.getString("serverAddressText", "");
        truckID = loginPreferences.getString("TruckId", "");
        driverID = loginPreferences.getString("DriverId", "");

        // Fresh back-navigation lists for the delivery leg, so back movements recorded on earlier
        // screens are discarded.
        jobHelper.strBackMovementArray = new ArrayList<>();
        jobHelper.fragBackMovementArray = new ArrayList<>();

        jobHelper.isShowItemWeightLoaded = true;
        jobHelper.isShowDeliverItemWeightLoaded = false;
        // Geofence flags are reset both in preferences and on DoJob.instance, so that neither the
        // stored copy nor the live one reports the driver as already inside a fence.
        editorPrefJobs.putBoolean("isInSecondFence", false).apply();
        editorPrefJobs.putBoolean("isInFirstFence", false).apply();
        DoJob.instance.isInFirstFence = false;
        DoJob.instance.isInSecondFence = false;
        DoJob.instance.setButtonVisibility(true);
        // Needs _listener, which onAttach sets only when the activity implements
        // GroupEventListener.
        _listener.setCurAddressLocation("Delivery");
        MyHelper.setFragmentLocation("delivery");
        jobHelper.fragmentLocation = "delivery";
        editorPrefJobs.putString("proofFragment", "delivery").apply();
        setupTitlebar();
        // Builds the footer before updateNotifyCounter runs, because that method reads
        // llNotification and txtCountNotify, which are found only in the footer view.
        setupAddressFooter("JobDeliverAddressFragment");
        changeAddress(btnChangeAddress);
        // Loads obj here. The BLE auto-load below and every button handler depend on it.
        settingJobInformation();
        updateNotifyCounter();

        //isReturnButtonEnabled
        jobHelper.checkIsReturnButtonEnabled();

        // The return button is shown only when the delivery quantity mode is not "Fixed" and
        // JobHelper has marked returns as allowed. With the default "Fixed" it stays as DoJob left
        // it.
        String orderEntry = loginPreferences.getString("delivery_quantity", "Fixed");
        if (!(orderEntry.matches("Fixed")) && jobHelper.isReturnButtonVisible) {
            DoJob.instance.btnReturn.setVisibility(View.VISIBLE);
            DoJob.instance.isReturnTrue = true;
        }

        btnDeliverItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jobDeliverItemPressed();
            }
        });

        btnJobDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onJobDetail("JobDeliverAddressFragment");
                // The footer lives in the activity layout, not in this fragment, so it is cleared
                // by hand when leaving for the detail screen.
                footer.removeAllViews();
            }
        });

        // When the job was loaded by BLE auto-load, navigation opens right away without a tap.
        if (jobHelper.isBLEAutoLoad) {
            gpsButtonPressed();

        }

        try {
            // The inventory request is only sent when the job carries the return-enabled key,
            // inventory is on, and no delivery inventory items are loaded yet. The last condition
            // keeps the request from being repeated.
            if (jobHelper.currentJobDetail.has("cLocationInventoryReturnJobEnable") && jobHelper.isInventoryEnable && jobHelper.arrInventoryDeliveryItem.size() == 0) {
                String inventoryReturnEnabled = jobHelper.currentJobDetail.getString("cLocationInventoryReturnJobEnable");
                // Both values are compared as strings. A return flag of "1" triggers the fetch
                // unless returnJobStatus is already "2".
                if (inventoryReturnEnabled.matches("1") && !jobHelper.currentJobDetail.getString("returnJobStatus").matches("2")) {
                    // Records whether the inventory response belongs to a group or a single
                    // delivery before the request is made.
                    jobHelper.fragTypeParam = jobHelper.isGroupJob ? JobHelper.FragTypeParam.GROUP_DELIVERY : JobHelper.FragTypeParam.SINGLE_DELIVERY;
                    String strLocId = jobHelper.currentJobDetail.getString("Customer_LocationId");
                    request.getInventoryItemDetail(strLocId, "GET_INVENTORY_ITEM_DELIVERY");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        //Docket Float Button
        if (DoJob.instance.checkDocketEnabled()) {
            DoJob.instance.docketFloatButton.setVisibility(View.VISIBLE);
        }
    }

    public void jobDeliverItemPressed() {
        try {
            // Clears any location comment left over from a previous stop before the delivery flow
            // starts.
            jobHelper.locationComment = "";
            isGroupJob = jobHelper.isGroupJob;
            if (isGroupJob) {
                // For group jobs, a stored "prevConsecutiveJArray" replaces the consecutive
                // delivery list. Only in that case is the list also copied into
                // jobHelper.arrayConsecutiveDelivery, for the road-view fallback.
                consecutiveDeliverylist = new JSONArray(prefJobs.getString("consecutiveDeliveryList", "[]"));
                if (prefJobs.contains("prevConsecutiveJArray")) {
                    consecutiveDeliverylist = new JSONArray(prefJobs.getString("prevConsecutiveJArray", "[]"));
                    jobHelper.arrayConsecutiveDelivery = consecutiveDeliverylist;
                }
            }

            // checkDynamicJob already calls JobStatusUpdate, and so replaceFragment, on every path
            // that opens no dialog. It returns true when the address-choice dialog was opened or
            // the flow has already moved on. It returns false after an exception, which lets this
            // line run.
            if (!checkDynamicJob()) {
                replaceFragment();
            }

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void gpsButtonPressed() {
        // All four values start empty, so a JSONException leaves coordinates empty and the method
        // ends in the "No Coordinates Found" toast.
        String coordinates = "";
        String address = "";
        String latitude = "";
        String longitude = "";

        try {
            // Parent jobs with a depot address navigate to the depot instead of the customer
            if (depot_address == null || job_parent == null || depot_address.matches("") || !job_parent.matches("0")) {
                coordinates = obj.getString("customerGPSCoordinates");
                address = obj.getString("Customer_Address");
            } else {
                coordinates = obj.getString("depotGPSCoordinates");
                address = depot_address;
            }
            // A coordinate string such as "-33.8,151.2" splits into latitude "-33.8" and longitude
            // "151.2". Without a comma, both stay empty, but coordinates is not empty, so
            // navigation still launches.
            if (!coordinates.matches("") && coordinates.contains(",")) {
                String coordinatesArray[] = coordinates.split(",");
                latitude = coordinatesArray[0];
                longitude = coordinatesArray[1];
            }

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        if (!coordinates.matches("")) {
            String NAVMAN_PACKAGE_NAME = "com.teletracnavman.apac.smartnav3d";
            // If the package named here is installed, it is used directly and no chooser appears.
            if (isAppInstalled(getActivity(), NAVMAN_PACKAGE_NAME)) {
                navManRedirection(longitude, latitude, NAVMAN_PACKAGE_NAME);
            } else {
                // Google Maps is the chooser's main target and the other three are added as
                // initial intents, so each one shows only if its package is present. Any exception
                // from building or starting the chooser is only printed.
                try {
                    // Create URIs for different navigation apps
                    Uri wazeUri = Uri.parse("geo:" + latitude + "," + longitude + "?:q=" + latitude + "," + longitude + "(" + address + ")");
                    Intent wazeIntent = new Intent(Intent.ACTION_VIEW, wazeUri);
                    wazeIntent.setPackage("com.waze");

                    Uri googleMapsUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
                    Intent googleMapsIntent = new Intent(Intent.ACTION_VIEW, googleMapsUri);
                    googleMapsIntent.setPackage("com.google.android.apps.maps");

                    Uri tomtomUri = Uri.parse("geo:" + latitude + "," + longitude);
                    Intent tomtomIntent = new Intent(Intent.ACTION_VIEW, tomtomUri);
                    tomtomIntent.setPackage("com.tomtom.navpad.navapp");

                    Uri sygicUri = Uri.parse("geo:" + latitude + "," + longitude + "?:q=" + latitude + "," + longitude + "(" + address + ")");
                    Intent sygicIntent = new Intent(Intent.ACTION_VIEW, sygicUri);
                    sygicIntent.setPackage("com.sygic.aura");

                    // Create a chooser dialog for navigation apps
                    Intent chooser = Intent.createChooser(googleMapsIntent, "Select a Navigation App");
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{wazeIntent, tomtomIntent, sygicIntent});
                    startActivity(chooser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else
            Toast.makeText(getActivity(), "No Coordinates Found, Please Go Back and Refresh The Job", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns whether getPackageInfo resolves the package. A missing package comes back as
     * NameNotFoundException, which is also recorded to Crashlytics every time the app is absent.
     */
    private boolean isAppInstalled(Activity context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    private void navManRedirection(String longitude, String latitude, String navmanPackageName) {
        String sygicRedirectionString = "com.sygic.aura://coordinate|" + longitude + "|" + latitude + "|drive";
        Intent sygicIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sygicRedirectionString));
        sygicIntent.setPackage(navmanPackageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(sygicIntent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // _listener stays null if the activity does not implement GroupEventListener. Several
        // methods here call it without a check.
        if (activity instanceof GroupEventListener) {
            _listener = (GroupEventListener) activity;
        }
    }

    /**
     * Reverse-geocodes a point to one comma-joined string, or "" on any failure. An empty result
     * list throws at get(0), which is caught, so it too returns "".
     */
    public String fullAddress(double LATITUDE, double LONGITUDE) {
        //Set Address
        Geocoder geocoder = new Geocoder(MyHelper.doJobContext, Locale.getDefault());
        String address = "";
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                boolean isAdded = false;
                // The sub-locality is added once, right after the first address line. For a single
                // line "12 Main St" with sub-locality "Northside", the result is "12 Main St,
                // Northside, ", trailing separator included.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(", ");

                    if (!isAdded && addresses.get(0).getSubLocality() != null) {
                        strReturnedAddress.append(addresses.get(0).getSubLocality()).append(", ");
                        isAdded = true;
                    }
                }
                address = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", "" + e.getMessage());
        }
        return address;
    }

    private void changeAddress(Button btn_change_address) {
        btn_change_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeAddressDialog(false);
            }
        });
    }

    /**
     * Offers two options, or three when called from checkDynamicJob for a dynamic customer
     * address. The item index picked (0, 1 or 2) chooses the branch in the click handler below.
     */
    private void showChangeAddressDialog(boolean isDynamicCustomerAddress) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            String[] list = new String[]{"Use Current Location", "Manually Update"};
            if (isDynamicCustomerAddress) {
                list = new String[]{"Use Current Location", "Manually Update", "Select from the list."};
            }
            builder.setTitle("Confirmation");
            ArrayAdapter<String> adb = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, list);

            JobHelper jobHelper = JobHelper.getInstance();
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setAdapter(adb, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        if (which == 0) {
                            String currentLat = locationHelper.getLatitude();
                            // If the location helper has no fix yet (an empty latitude), the last
                            // searched coordinates stored in JobHelper are used unchanged.
                            if (!currentLat.equals("")) {
                                jobHelper.lastSearchLat = Double.parseDouble(locationHelper.getLatitude());
                                jobHelper.lastSearchLon = Double.parseDouble(locationHelper.getLongitude());
                            }

                            // Stores the point as "lat,lon", for example "-33.8,151.2", together
                            // with its geocoded text, before asking the server to create a
                            // location for the customer contact.
                            jobHelper.lastCoordinates = jobHelper.lastSearchLat + "," + jobHelper.lastSearchLon;
                            jobHelper.lastSearchAddress = fullAddress(jobHelper.lastSearchLat, jobHelper.lastSearchLon);
                            Address address = getAddressbyCoordinates(jobHelper.lastSearchLat, jobHelper.lastSearchLon);
                            // createNewLocationResponse takes a reply with ContactId and
                            // LocationId keys and uses it to patch the job.
                            request.createNewLocationAddress(obj.getString("customerContactId"), address, "JobDeliverAddressFragment", "1");

                        } else if (which == 1) {
                            //open google map dialogue fragment here
                            FragmentTransaction ft = DoJob.instance.getSupportFragmentManager().beginTransaction();
                            MapDialogFragment mapDialog = new MapDialogFragment();
                            Bundle b = new Bundle();
                            b.putBoolean("isDynamic", isDynamicCustomerAddress);
                            b.putString("addressTag", "customer");
                            b.putString("contactId", obj.getString("customerContactId"));
                            b.putString("fragmentTag", "JobDeliverAddressFragment");
                            b.putString("Job_CustomerId", obj.getString("Job_CustomerId"));
                            mapDialog.setArguments(b);
                            mapDialog.show(ft, "dialog");
                        } else if (which == 2) {
                            showCustomerAddress();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void setupTitlebar() {
        ImageButton btn_comment = getActivity().findViewById(R.id.btn_comment);
        ImageButton btn_back = getActivity().findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_comment.setVisibility(View.VISIBLE);
        // Picks the small or regular comment icon from the tag on the r_deliever layout. getTag()
        // must not be null here.
        if (r_deliever.getTag().equals("small"))
            btn_comment.setBackgroundResource(R.drawable.btn_comment_small);
        else
            btn_comment.setBackgroundResource(R.drawable.btn_comment);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back marks the delivery as idle with status "0" through the activity listener
                // and does not replace a fragment here.
                _listener.setJobStatusIdle("delivery", "0");
            }
        });
        btn_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onComment("JobDeliverAddressFragment");
                footer.removeAllViews();
            }
        });

    }

    public void setupAddressFooter(String fragment) {
        // The local copy shadows the field of the same name. It is read from JobHelper each time
        // the footer is built.
        boolean isGroupJob = jobHelper.isGroupJob;
        footerContainer = getActivity().findViewById(R.id.job_footer_r);
        footerContainer.setVisibility(View.VISIBLE);
        footer = getActivity().findViewById(R.id.job_footer);
        // The footer is emptied before the new view is added, so building it again does not stack
        // a second set of buttons.
        footer.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addressFooterView = inflater.inflate(R.layout.footer_address, null);
        LinearLayout ll_hold_job = addressFooterView.findViewById(R.id.layout_hold_job);
        Button btnGPS = addressFooterView.findViewById(R.id.btn_gps);
        Button btnDocument = addressFooterView.findViewById(R.id.btn_document);
        Button btnNotification = addressFooterView.findViewById(R.id.btn_notification);
        llNotification = addressFooterView.findViewById(R.id.llNotification);
        txtCountNotify = addressFooterView.findViewById(R.id.txtCounNotify);

        btnDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PIN flag is reset before the document preview opens.
                MyHelper.pinSubmitted = false;
                Intent intent = new Intent(getActivity(), PreviewDocumentActivity.class);
                intent.putExtra("locationTag", "DoJob");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btnNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // notiPref is assigned in updateNotifyCounter, which onActivityCreated calls right
                // after this footer is built, so it is set before any tap. An empty stored
                // notification string shows the toast instead of opening the screen.
                if (notiPref.getString("notifications", "").matches("")) {
                    Toast.makeText(getActivity(), "No Notification Available", Toast.LENGTH_SHORT).show();
                } else {
                    // Clears the unread count before opening the notifications screen, so onResume
                    // then hides the badge.
                    MyHelper.unReadMsg = 0;
                    Intent intent = new Intent(getActivity(), Notification.class);
                    startActivity(intent);
                }
            }
        });

        btnGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gpsButtonPressed();
            }
        });

        if (isGroupJob) {
            Button btnRoadView = addressFooterView.findViewById(R.id.btn_road_view);
            Button btnEmpty = addressFooterView.findViewById(R.id.btn_empty);
            btnEmpty.setVisibility(View.GONE);
            // The hold-job control is hidden for group jobs here and also in the single-job
            // branch.
            ll_hold_job.setVisibility(View.GONE);
            btnRoadView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DoJob.instance.setBackFromComment(fragment);
                    try {
                        Request request = Request.getInstance(getActivity());
                        // Uses the list gathered in jobDeliverItemPressed, or JobHelper's copy if
                        // the deliver button was never pressed. Each job id in it is set to status
                        // "0" before the road map opens.
                        if (consecutiveDeliverylist == null || consecutiveDeliverylist.length() == 0) {
                            consecutiveDeliverylist = jobHelper.arrayConsecutiveDelivery;
                        }
                        for (int i = 0; i < consecutiveDeliverylist.length(); i++) {
                            _listener.setJobStatus(consecutiveDeliverylist.getString(i), "0");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    android.app.FragmentManager fm = getFragmentManager();
                    android.app.FragmentTransaction ft = fm.beginTransaction();
                    android.app.Fragment roadFragment = new JobRoadMapFragment();
                    ft.setCustomAnimations(
                            R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);
                    ft.replace(R.id.fragment_container, roadFragment, "ROAD_MAP_FRAGMENT").commit();
                    footer.removeAllViews();
                }
            });

            btnEmpty.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "You are already Delivering Items", Toast.LENGTH_SHORT).show();
                }
            });

        } else {

            // Single jobs hide road view, empty and hold, which leaves only the GPS, document and
            // notification controls.
            LinearLayout ll_road_view = addressFooterView.findViewById(R.id.layout_road_view);
            LinearLayout ll_empty = addressFooterView.findViewById(R.id.layout_empty);
            ll_road_view.setVisibility(View.GONE);
            ll_empty.setVisibility(View.GONE);
            ll_hold_job.setVisibility(View.GONE);
        }

        //SET transparency animation
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(addressFooterView, "alpha", 0, 1);
        alphaAnimation.setDuration(1000);
        alphaAnimation.start();

        footer.addView(addressFooterView);

    }

    public void updateNotifyCounter() {
        notiPref = getActivity().getSharedPreferences("AllocatorNotifications",
                Context.MODE_PRIVATE);
        // The badge shows MyHelper.unReadMsg as text, for example "3", and is hidden when the
        // count is zero or below.
        if (MyHelper.unReadMsg > 0) {
            llNotification.setVisibility(View.VISIBLE);
            txtCountNotify.setText(MyHelper.unReadMsg + "");
        } else {
            llNotification.setVisibility(View.GONE);
        }
    }

    public void settingJobInformation() {
        try {
            // A missing "jobInfo" yields "", which fails to parse. The JSONException is caught,
            // and obj and the labels stay unset.
            jobInfo = prefJobs.getString("jobInfo", "");
            obj = new JSONObject(jobInfo);
            jobHelper.currentJobDetail = obj;

            db.updateJobDetails(obj.getString("Job_CustomerId"), "supplier");
            // When pickup status is "0", obj is set to "1", and the matching entry in the stored
            // "jsonJobDetails" list is replaced with obj. Only the first entry with the same
            // Job_CustomerId is replaced, and the list is saved once.
            if (obj.getString("status_pickup").matches("0")) {
                obj.put("status_pickup", "1");
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                JSONArray sortedList = new JSONArray(sharedPreferences.getString("jsonJobDetails", "[]"));
                for (int i = 0; i < sortedList.length(); i++) {
                    JSONObject customerObj = sortedList.getJSONObject(i);

                    if (customerObj.getString("Job_CustomerId").matches(obj.getString("Job_CustomerId"))) {
                        sortedList.put(i, obj);
                        editor.putString("jsonJobDetails", sortedList + "").apply();
                        break;
                    }
                }
            }

            customerId = obj.getString("Job_CustomerId");
            // Reports status "9" for this job customer through the activity listener and records
            // the time the driver set off toward delivery.
            _listener.setJobStatus(customerId, "9");
            jobHelper.onRouteToDeliverTime = MyHelper.getDateTime();

            companyName.setText(String.format("Name : %s", obj.getString("customerCompany")));
            depot_address = obj.getString("depot_address");
            job_parent = obj.getString("job_parent");
            // The depot's name and address are shown only when depot_address is non-empty and
            // job_parent is "0". In every other case the customer name and address stay, matching
            // the choice in gpsButtonPressed.
            if (depot_address.matches("") || !job_parent.matches("0")) {
                deliveryAddress.setText(String.format("Address : %s", obj.getString("Customer_Address")));
            } else {
                companyName.setText(String.format("Name : %s", obj.getString("depot_name")));
                deliveryAddress.setText(String.format("Address : %s", depot_address));
            }

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * onComment and onJobDetail pass this fragment's name to DoJob.setBackFromComment, then
     * replace the container through the framework (android.app) fragment manager with fade
     * animations.
     */
    private void onComment(String fragment) {
        DoJob.instance.setBackFromComment(fragment);
        android.app.FragmentManager fm = getFragmentManager();
        android.app.FragmentTransaction ft = fm.beginTransaction();
        android.app.Fragment commentFragment = new JobCommentFragment();
        ft.setCustomAnimations(
                R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);
        ft.replace(R.id.fragment_container, commentFragment, "JobCommentFragment");
        ft.commit();
    }

    private void onJobDetail(String fragment) {
        DoJob.instance.setBackFromComment(fragment);
        android.app.FragmentManager fm = getFragmentManager();
        android.app.FragmentTransaction ft = fm.beginTransaction();
        android.app.Fragment jobDetailFragment = new JobDetailFragment();
        ft.setCustomAnimations(
                R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);
        ft.replace(R.id.fragment_container, jobDetailFragment, "JobDetailFragment");
        ft.commit();
    }

    public void replaceFragment() {
        footer.removeAllViews();
        // Checklist data, list and index are reset before setDeliveryTypeData runs. The null and
        // size check below sees only what that call leaves in checkListAndTCData.
        jobHelper.checkListAndTCData = null;
        jobHelper.arrayDTChecklist = new ArrayList<>();
        Request request = Request.getInstance(getActivity());
        jobHelper.checkListAndTCDataIndex = 0;
        jobHelper.setDeliveryTypeData("deliveryRiskAssessment");
        // With no risk-assessment entries, the job is stored as status "10", the arrival time is
        // stamped, and JobDeliverStartFragment slides in.
        if ((jobHelper.checkListAndTCData == null) || (jobHelper.checkListAndTCData.size() <= 0)) {
            //Add to the jobStatus column
            request.storeJobStatus(customerId, "10");
            jobHelper.atDeliveryLocationTime = MyHelper.getDateTime();
            MyHelper.setFragmentLocation("delivery");
            editorPrefJobs.putString("proofFragment", "delivery").apply();
            android.app.FragmentManager fm = getFragmentManager();
            android.app.FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(
                    R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);
            ft.replace(R.id.fragment_container, new JobDeliverStartFragment(), "JobDeliverStartFragment").commit();
            //Replace the delivery start Fragment
        } else {
            // Only the first entry is checked. A checklist id stores status "66" and a terms id
            // stores "67", so both statuses are stored when both ids are set.
            if (!jobHelper.checkListAndTCData.get(0).getCheckListId().matches("")) {
                request.storeJobStatus(customerId, "66");
            }
            if (!jobHelper.checkListAndTCData.get(0).getTermAndCondId().matches("")) {
                request.storeJobStatus(customerId, "67");
            }
            jobHelper.riskAssessmentStatusTime = MyHelper.getDateTime();
            Bundle bundle = new Bundle();
            bundle.putString("deliveryType", "DTRisk");
            SharedPreferences prefsImages = getActivity().getSharedPreferences("prefProofImages", Context.MODE_PRIVATE);
            // Clears the stored proof images before the risk-assessment screen opens.
            prefsImages.edit().putString("proofImages", "").apply();
            DoJob.instance.replaceFragment(new DeliveryTypeFragment(), "DeliveryTypeFragment", bundle, false);
        }
    }

    /**
     * Wraps replaceFragment so that a failure is recorded rather than thrown. Because of this,
     * checkDynamicJob and patchAddressResponse carry on even when the transition failed.
     */
    public void JobStatusUpdate() {
        try {
            replaceFragment();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateNotifyCounter();
    }

    /**
     * The address-choice dialog opens only when delivery_address equals the fixed placeholder
     * text, jobType is "5" and isDynamicCustomerAddress is "1". A placeholder job with jobType "5"
     * but without that flag goes straight on, the same as every other job.
     */
    private boolean checkDynamicJob() {
        boolean status = false;
        try {
            if (obj.getString("delivery_address").matches("Dynamic Address, Dynamic Address, DAddress") && obj.getString("jobType").matches("5")) {
                if (obj.has("isDynamicCustomerAddress") && obj.getString("isDynamicCustomerAddress").matches("1")) {
                    status = true;
                    showChangeAddressDialog(status);
                } else {
                    JobStatusUpdate();
                    status = true;
                }
            } else {
                JobStatusUpdate();
                status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return status;
    }

    /**
     * Builds a non-cancelable dialog with the customer contact's saved addresses. A second list
     * with the client's addresses appears when clientID differs from customerContactId. Both lists
     * are loaded with the "customer" contact type.
     */
    private void showCustomerAddress() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View dialogOneView = inflater.inflate(R.layout.dialog_contact_address_selection, null);
            dialogBuilder.setView(dialogOneView);
            dialogBuilder.setCancelable(false);
            TextView tv = dialogOneView.findViewById(R.id.txt_unload_const);
            tv.setText("Please select delivery address from the list?");
            ArrayList<ContactAddressData> finalCustomerContactAddressArray = new ArrayList<>();
            ArrayList<ContactAddressData> finalClientContactAddressArray = new ArrayList<>();

            String contactId = jobHelper.currentJobDetail.getString("customerContactId");
            String contactName = jobHelper.currentJobDetail.getString("customerCompany");
            String contactType = "customer";
            ArrayList<ContactAddressData> customerContactAddressArray = dynamicJobHelper.getContactAddressesDetail(contactId, contactName, contactType);
            if (customerContactAddressArray.size() > 0) {
                finalCustomerContactAddressArray = customerContactAddressArray;
                TextView tvName = dialogOneView.findViewById(R.id.txt_contact_name);
                tvName.setVisibility(View.VISIBLE);
                tvName.setText("Contact Name : " + contactName);
                ExpandableHeightListView lvUnloadJob = dialogOneView.findViewById(R.id.lv_unload_job);
                lvUnloadJob.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.border_complete));
                customerLocationAdapter = new LocationAdapter(getActivity(), customerContactAddressArray, "customer", this);
                lvUnloadJob.setAdapter(customerLocationAdapter);
                lvUnloadJob.setExpanded(true);
            }

            if (!jobHelper.currentJobDetail.getString("clientID").matches(jobHelper.currentJobDetail.getString("customerContactId"))) {

                String clientId = jobHelper.currentJobDetail.getString("clientID");
                String clientName = jobHelper.currentJobDetail.getString("clientName");
                ArrayList<ContactAddressData> clientContactAddressArray = dynamicJobHelper.getContactAddressesDetail(clientId, clientName, contactType);
                if (clientContactAddressArray.size() > 0) {
                    finalClientContactAddressArray = clientContactAddressArray;
                    TextView tvName = dialogOneView.findViewById(R.id.txt_second_name);
                    tvName.setVisibility(View.VISIBLE);
                    tvName.setText("Contact Name : " + clientName);
                    ExpandableHeightListView lvclientJob = dialogOneView.findViewById(R.id.lv_second_job);
                    lvclientJob.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.border_complete));
                    clientLocationAdapter = new LocationAdapter(getActivity(), clientContactAddressArray, "customer", this);
                    lvclientJob.setAdapter(clientLocationAdapter);
                    lvclientJob.setVisibility(View.VISIBLE);
                    lvclientJob.setExpanded(true);
                }
            }
            // The dialog is shown only when at least one list has entries. Otherwise a toast
            // appears and nothing else changes.
            if (finalClientContactAddressArray.size() > 0 || finalCustomerContactAddressArray.size() > 0) {
                dialogBuilder.setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        });

                //Add Button Here
                dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    // Standard dialog buttons close the dialog on click, so pressing Done without
                    // a selection shows the toast and the dialog is gone. MyHelper.selectedAddress
                    // is static and is not reset here, so it may still hold an earlier choice.
                    public void onClick(final DialogInterface dialog, int which) {
                        try {
                            if (MyHelper.selectedAddress != null) {
                                JSONObject object = new JSONObject();
                                // The patch body uses the job's idJobCustomer and the chosen
                                // address's contact and location ids.
                                object.put("JobId", jobHelper.currentJobDetail.getString("idJobCustomer"));
                                object.put("CustomerId", MyHelper.selectedAddress.getContactId());
                                object.put("CustomerLocationId", MyHelper.selectedAddress.getLocationId());

                                request.patchJob(object, "JobDeliverAddressFragment");
                            } else {
                                Toast.makeText(getActivity(), "Please Select Address First!", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                });


                locationAlertDialog = dialogBuilder.create();
                locationAlertDialog.show();
                // Passes the dialog to DoJob.doKeepDialog.
                DoJob.instance.doKeepDialog(locationAlertDialog);
            } else {
                Toast.makeText(getActivity(), "No Address Found against client/customer ", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_delivery_address;
    }

    @Override
    protected String getCurrentFragmentName() {
        return "JobDeliverAddressFragment";
    }

    @Override
    public void updateLocationAddressDetail(ContactAddressData contactData) {
        MyHelper.selectedAddress = contactData;
        if (clientLocationAdapter != null)
            clientLocationAdapter.notifyDataSetChanged();
        if (customerLocationAdapter != null)
            customerLocationAdapter.notifyDataSetChanged();
    }

    @Override
    public ContactAddressData getSelectedContactAddress() {
        return MyHelper.selectedAddress;
    }

    @Override
    public void patchAddressResponse(JSONObject object) {
        Log.v("DELIVER_ADDRESS", object.toString());
        try {
            obj.put("customerContactId", MyHelper.selectedAddress.getContactId());
            obj.put("customerCompany", MyHelper.selectedAddress.getContactName());
            obj.put("Customer_LocationId", MyHelper.selectedAddress.getLocationId());
            obj.put("delivery_address", MyHelper.selectedAddress.getFullAddress());
            obj.put("Customer_Address", MyHelper.selectedAddress.getFullAddress());
            obj.put("Customer_Suburb", MyHelper.selectedAddress.getSuburb());
            obj.put("customerSuburbId", MyHelper.selectedAddress.getSuburbId());
            obj.put("customer_address_comment", MyHelper.selectedAddress.getLocationComment());
            obj.put("customerLicationAddressGeofenceCoordinates", MyHelper.selectedAddress.getLocationFence());
            obj.put("cfenceCoord2", MyHelper.selectedAddress.getNotificationFence());
            obj.put("pod_enabled", MyHelper.selectedAddress.getPodEnabled());
            obj.put("pod_image_enabled", MyHelper.selectedAddress.getPodImageEnabled());
            obj.put("cLocationOpComments", MyHelper.selectedAddress.getLocationComment());
            obj.put("customerGPSCoordinates", MyHelper.selectedAddress.getGpsCoordinates());

            jobHelper.currentJobDetail = obj;
            // Saves the updated job back to "jobInfo", so the next settingJobInformation reloads
            // the new address. The list dialog is then closed and the flow moves on through
            // JobStatusUpdate.
            editorPrefJobs.putString("jobInfo", obj.toString()).apply();
            if (locationAlertDialog != null)
                locationAlertDialog.dismiss();
            JobStatusUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void createNewLocationResponse(JSONObject object) {
        try {
            // A reply with exactly one key and no ContactId is treated as an invalid address, and
            // only the toast is shown. Any other reply is read key by key, with missing keys going
            // through MyHelper.checkStringIsNull.
            if (object.length() == 1 && !object.has("ContactId")) {
                Toast.makeText(getActivity(), "Error , The Address is Not Valid Please Try Again", Toast.LENGTH_SHORT).show();
            } else {
                MyHelper.selectedAddress = new ContactAddressData();
                MyHelper.selectedAddress.setContactId(MyHelper.checkStringIsNull(object, "ContactId"));
                MyHelper.selectedAddress.setLocationId(MyHelper.checkStringIsNull(object, "LocationId"));
                // The contact name comes from the current job's customerCompany, because this
                // method never reads a name from the reply.
                MyHelper.selectedAddress.setContactName(jobHelper.currentJobDetail.getString("customerCompany"));
                MyHelper.selectedAddress.setFullAddress(MyHelper.checkStringIsNull(object, "FormattedAddress"));
                MyHelper.selectedAddress.setSuburb(MyHelper.checkStringIsNull(object, "Suburb"));
                MyHelper.selectedAddress.setSuburbId(MyHelper.checkStringIsNull(object, "SuburbID"));
                MyHelper.selectedAddress.setLocationComment(MyHelper.checkStringIsNull(object, "Comment"));
                MyHelper.selectedAddress.setLocationFence(MyHelper.checkStringIsNull(object, "LocationFence"));
                MyHelper.selectedAddress.setNotificationFence(MyHelper.checkStringIsNull(object, "NotificationFence"));
                MyHelper.selectedAddress.setPodEnabled(MyHelper.checkStringIsNull(object, "PodEnabled"));
                MyHelper.selectedAddress.setPodImageEnabled(MyHelper.checkStringIsNull(object, "PodImageEnabled"));
                MyHelper.selectedAddress.setDocketEnabled(MyHelper.checkStringIsNull(object, "DocketEnabled"));
                MyHelper.selectedAddress.setDocketImageEnabled(MyHelper.checkStringIsNull(object, "DocketImageEnabled"));
                MyHelper.selectedAddress.setGpsCoordinates(MyHelper.checkStringIsNull(object, "GPSCoordinates"));

                // Sends the same patch shape as the Done button in showCustomerAddress, using the
                // new contact and location ids.
                JSONObject patchObj = new JSONObject();
                patchObj.put("JobId", jobHelper.currentJobDetail.getString("idJobCustomer"));
                patchObj.put("CustomerId", MyHelper.selectedAddress.getContactId());
                patchObj.put("CustomerLocationId", MyHelper.selectedAddress.getLocationId());
                request.patchJob(patchObj, "JobDeliverAddressFragment");
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
