/*
 * Lets the driver confirm or correct the serial numbers of tracked items for one pickup of a run
 * of consecutive pickups, then sends the run on to its next screen. The screen reads the current
 * pickup from the shared JobHelper index and lists the shared tracking item list, which the
 * adapter and the change-serial dialog edit in place. NEXT checks every item flagged for a serial
 * check, sends any new serials to the server and then picks the next screen. That is item
 * approval, this screen again for the next pickup that has tracking, the condition report, or
 * loading.
 */
package com.zalvalor.job;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.ItemSerialCheckAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.PickupItemDetailData;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most of its state lives in the JobHelper singleton: consecutivePickupIndex,
 * arrayConsecutivePickup and arrayTrackingItem must be filled before this fragment reaches
 * onActivityCreated.
 */
public class ItemSerialCheckFragment extends BaseFragment {
    TextView txtItemSerialName;
    ListView lvItemChecklist;
    ItemSerialCheckAdapter itemSerialCheckAdapter;
    /**
     * Job record of the pickup at consecutivePickupIndex; it stays null if the lookup throws, and
     * checkAndUpdateItemsDB reads its items_json and idJobCustomer.
     */
    private JSONObject jobDetail;
    JobHelper jobHelper;
    /**
     * Static handle to the most recently created instance, assigned in onActivityCreated.
     */
    public static ItemSerialCheckFragment instance;
    SharedPreferences loginPreferences;

    @Override
    protected String getCurrentFragmentName() {
        return "ItemSerialCheckFragment";
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_item_serial_check;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not applied against
        // the container.
        View view = inflater.inflate(getLayoutResourceId(), null);
        initializeView(view);
        return view;
    }

    private void initializeView(View view) {
        txtItemSerialName = view.findViewById(R.id.txt_item_type);
        lvItemChecklist = view.findViewById(R.id.lv_item_serial);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        instance = this;

        AppConstants.curFragmentName = "ItemSerialCheckFragment";

        jobHelper = JobHelper.getInstance();
        DoJob.instance.setButtonVisibility(true);

        loginPreferences = getActivity().getSharedPreferences("logindata", Context.MODE_PRIVATE);

        try {
            // The id of the current pickup is read from arrayConsecutivePickup at
            // consecutivePickupIndex; with id "123" and job number "J9" the title reads "ITEM
            // SERIAL CHECKPOINT (123 - J9)".
            jobDetail = jobHelper.searchJobDetail(jobHelper.arrayConsecutivePickup.getString(jobHelper.consecutivePickupIndex));
            txtItemSerialName.setText("ITEM SERIAL CHECKPOINT (" + jobHelper.arrayConsecutivePickup.getString(jobHelper.consecutivePickupIndex) + " - " + jobDetail.getString("job_Number") + ")");
        } catch (Exception Ex) {
            Ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(Ex);
        }

        // The adapter wraps the shared list itself, so selections and new serials set through it
        // land on the same objects the NEXT handler reads.
        itemSerialCheckAdapter = new ItemSerialCheckAdapter(getActivity(), jobHelper.arrayTrackingItem);
        lvItemChecklist.setAdapter(itemSerialCheckAdapter);
        setupTitleBar();
        setupFooter();
    }

    private void setupTitleBar() {
        ImageButton btnBack = getActivity().findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);

        final ImageButton btnComment = getActivity().findViewById(R.id.btn_comment);
        btnComment.setVisibility(View.VISIBLE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoJob.instance.gotoPreviousFragment("ItemSerialCheckFragment");
                // The footer belongs to the activity and is shared by every job screen, so it is
                // emptied before another screen takes over.
                footer.removeAllViews();
            }
        });

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                footer.removeAllViews();
                onComment("ItemSerialCheckFragment");
            }
        });
    }

    /**
     * Activity footer, assigned in setupFooter; the title bar listeners read it only when clicked,
     * after setupFooter has run.
     */
    LinearLayout footer;

    private void setupFooter() {

        footer = (LinearLayout) getActivity().findViewById(R.id.job_footer);
        // Removing the previous screen's footer first means the child count below is zero, so
        // footer_load_item is added.
        footer.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View footerView = inflater.inflate(R.layout.footer_load_item, null);

        // Fades the new footer in from transparent to opaque over 1000 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(footerView, "alpha", 0f, 1f);
        anim.setDuration(1000);
        anim.start();

        if (footer.getChildCount() == 0) {
            footer.addView(footerView);
        }

        final Button btnSelectAll = (Button) footerView.findViewById(R.id.btn_select_all);
        final Button btnUnselectAll = (Button) footerView.findViewById(R.id.btn_unselect_all);
        Button btnNext = (Button) footerView.findViewById(R.id.btn_next);

        btnSelectAll.setVisibility(View.GONE);

        // A selected index of -1 is the "not chosen" state that NEXT rejects. Building a new
        // adapter over the same list redraws every row.
        btnUnselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < jobHelper.arrayTrackingItem.size(); i++) {
                    jobHelper.arrayTrackingItem.get(i).setSelectedIndex(-1);
                }
                itemSerialCheckAdapter = new ItemSerialCheckAdapter(getActivity(), jobHelper.arrayTrackingItem);
                lvItemChecklist.setAdapter(itemSerialCheckAdapter);
            }
        });

        btnNext.setText("NEXT");

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    JSONArray arrayItemSerial = new JSONArray();
                    boolean unselected = false;
                    // Starts at -1 and becomes 1 once any item goes into arrayItemSerial; only
                    // then is the server called.
                    int hasChangedSerials = -1;//  1 when any item serial was changed

                    for (int i = 0; i < jobHelper.arrayTrackingItem.size(); i++) {

                        PickupItemDetailData pickupItemDetailData = jobHelper.arrayTrackingItem.get(i);
                        // Only items whose flag fully matches "1" are checked. Items with any
                        // other flag are neither validated nor sent.
                        if (pickupItemDetailData.getIsItemCheckedFSerial().matches("1")) {

                            // Stops at the first invalid item with one toast. For example, with
                            // three flagged items where the second is still -1, nothing is sent
                            // and the screen stays.
                            if (pickupItemDetailData.getSelectedIndex() == -1) {
                                unselected = true;
                                Toast.makeText(getActivity(), "Please Select all the items first!", Toast.LENGTH_LONG).show();
                                break;
                            }
                            else if (pickupItemDetailData.getSelectedIndex() == 1 && pickupItemDetailData.getNewSerialKey().matches("")) {
                                unselected = true;
                                Toast.makeText(getActivity(), "Please Enter the New SerialKey for unmatched Items", Toast.LENGTH_LONG).show();
                                break;

                            } else if (pickupItemDetailData.getSelectedIndex() == 1 && !pickupItemDetailData.getNewSerialKey().matches("")) {
                                JSONObject obj = new JSONObject();
                                obj.put("IdJobItems", pickupItemDetailData.getIdJobItem());
                                obj.put("newSerialNumber", pickupItemDetailData.getNewSerialKey());
                                obj.put("oldSerialNumber", pickupItemDetailData.getOldSerialKey());
                                arrayItemSerial.put(obj);
                                hasChangedSerials = 1;
                            }
                        }
                    }

                    // An empty tracking list does nothing at all, not even navigation.
                    if (!unselected && jobHelper.arrayTrackingItem.size() > 0) {
                        // Pushes a name such as "ItemSerialCheckFragment___2" and a fresh
                        // instance, so back navigation can return to this pickup.
                        jobHelper.strBackMovementArray.add("ItemSerialCheckFragment" + "___" + jobHelper.consecutivePickupIndex);
                        jobHelper.fragBackMovementArray.add(new ItemSerialCheckFragment());

                        String idJobCustomer = jobHelper.currentJobDetail.getString("idJobCustomer");
                        if (hasChangedSerials == 1) {
                            // Sends the changes and sets status 36 before deciding whether an
                            // approval step follows.
                            updateItemSerialAndStatus(idJobCustomer, arrayItemSerial);

                            if (loginPreferences.contains("item_approval_enabled")) {
                                // The default "1" is never used, because this branch runs only
                                // when the key exists.
                                String item_approval_enabled = loginPreferences.getString("item_approval_enabled", "1");

                                if (item_approval_enabled.matches("1")) {
                                    // On this path, manageItemSerialTransaction is not called
                                    // here, so the local item flags and the pickup index are left
                                    // unchanged by this screen.
                                    DoJob.instance.replaceFragment(new ItemApprovalFragment(), "ItemApprovalFragment");
                                } else {   //No need to call Item Approval if item_approval_enabled=0
                                    manageItemSerialTransaction();
                                }

                            } else { //No Need to call Item Approval if item_approval_enabled key is not in login preference
                                manageItemSerialTransaction();
                            }
                        } else {     //No Need to call server if no item serial was changed
                            manageItemSerialTransaction();
                        }
                    }

                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Saves the serial-check flags locally and then routes to the next screen. It first looks
     * forward for another pickup that has item tracking, then for any pickup with pre-pickup
     * detail, and otherwise goes to loading.
     */
    private void manageItemSerialTransaction() {
        try {
            checkAndUpdateItemsDB();
            jobHelper.clearItemDetailData();

            /**
             * check if item tracking is there?
             */
            jobHelper.consecutivePickupIndex = jobHelper.consecutivePickupIndex + 1;
            boolean isTrack = false;
            // Scans only the pickups after the current one. For example, with pickups [A, B, C] at
            // index 0, if B has no tracking and C does, the index becomes 2, C gets status 35 and
            // this screen opens again for C.
            for (int i = jobHelper.consecutivePickupIndex; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                // Reset before each check so a flag or item list left from an earlier pickup
                // cannot carry over.
                jobHelper.itemTrackingEnabled = 0;
                jobHelper.arrayItemData = null;
                if (jobHelper.checkMultipleJobPickupItemTracking(jobHelper.arrayConsecutivePickup.getString(i)) == 1) {
                    isTrack = true;
                    jobHelper.consecutivePickupIndex = i;
                    listener.setJobStatus(jobHelper.arrayConsecutivePickup.getString(i), "35");
                    // The new instance reads consecutivePickupIndex in onActivityCreated, so the
                    // index must be set before this call.
                    DoJob.instance.replaceFragment(new ItemSerialCheckFragment(), "ItemSerialCheckFragment", "fade");
                    break;
                }
            }

            if (!isTrack) {
                boolean conditionReport = false;
                // The index is reused as a cursor from 0. It ends on the first pickup with
                // pre-pickup detail, for example 1 when only B has any, or on the list length when
                // none do.
                jobHelper.consecutivePickupIndex = 0;
                for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                    if (jobHelper.getPrePickupDetail(jobHelper.arrayConsecutivePickup.getString(i)).size() > 0) {
                        conditionReport = true;
                        break;
                    } else {
                        jobHelper.consecutivePickupIndex = jobHelper.consecutivePickupIndex + 1;
                    }
                }

                if (conditionReport) {
                    DoJob.instance.replaceFragment(new ItemConditionReportFragment(), "ItemConditionReportFragment");
                } else {
                    // With no tracking and no condition report left, every pickup in the run is
                    // set to status 7 and the item list is emptied before the load screen opens.
                    for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                        listener.setJobStatus(jobHelper.arrayConsecutivePickup.getString(i), "7");
                    }
                    jobHelper.arrayItemData = new ArrayList<>();
                    DoJob.instance.replaceFragment(new JobPickUpLoadItemFragment(), "JobPickUpLoadItemFragment");
                }
            }
        } catch (JSONException e) {
            // A JSON failure is only printed; no screen change follows, so the driver stays here.
            e.printStackTrace();
        }
    }

    /**
     * Copies each tracking item's serial-check flag into the job's stored items_json and writes
     * the whole array back. The value is "0" when the tracking flag is "0" and "1" for anything
     * else. Items with no matching tracking entry keep their stored flag.
     */
    private void checkAndUpdateItemsDB() {
        try {
            JSONObject obj;
            DB db = DB.getInstance(getActivity());
            JSONArray arrItems = new JSONArray(jobDetail.getString("items_json"));
            for (int i = 0; i < arrItems.length(); i++) {
                obj = arrItems.getJSONObject(i);
                String idItem = obj.getString("idJobItem");
                for (int j = 0; j < jobHelper.arrayTrackingItem.size(); j++) {
                    PickupItemDetailData tracking = jobHelper.arrayTrackingItem.get(j);
                    // Uses matches, so the tracking id is applied as a regular expression to the
                    // stored id. The first match wins.
                    if (idItem.matches(tracking.getIdJobItem())) {
                        if (tracking.getIsItemCheckedFSerial().matches("0")) {
                            obj.put("isItemCheckedFSerial", "0");
                        } else {
                            obj.put("isItemCheckedFSerial", "1");
                        }
                        break;
                    }
                }
            }
            // Replaces the stored item JSON for the customer job under the "data" kind in one
            // write.
            db.updateJobItems(jobDetail.getString("idJobCustomer"), arrItems.toString(), "data");
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void updateItemSerialAndStatus(String idJob, JSONArray arrItem) {
        Request request = Request.getInstance();
        SharedPreferences preferences = getActivity().getSharedPreferences("logId", Context.MODE_PRIVATE);
        // Clears the stored requestId in the "logId" preferences before a new request goes out.
        preferences.edit().putString("requestId", "").apply();
        LocationHelper mLocationHelper = LocationHelper.getInstance();
        // Sent as "latitude,longitude" text built from the location helper's last values.
        String latlong = mLocationHelper.getLatitude() + "," + mLocationHelper.getLongitude();
        listener.setJobStatus(idJob, "36");
        request.updateItemSerialNumber(idJob, arrItem, MyHelper.encodedString(MyHelper.getDateTime()), latlong);
    }

    private void onComment(String prevFragment) {
        // Records which screen the comment screen must return to before opening it.
        DoJob.instance.setBackFromComment(prevFragment);
        DoJob.instance.replaceFragment(new JobCommentFragment(), "JobCommentFragment");
    }

    /**
     * Opens a dialog for editing one item's new serial. The item object is changed only when OK is
     * pressed with non-empty text.
     */
    public void changeSerialDialogue(final PickupItemDetailData pickupItemDetailData) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_item_serial_change, null);

        builder.setView(view);
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);

        TextView txtItemName = view.findViewById(R.id.txt_item_name);
        txtItemName.setText(pickupItemDetailData.getItemName());

        final TextView txtOldSerial = view.findViewById(R.id.txt_item_old_serial);
        final EditText edNewSerial = view.findViewById(R.id.ed_item_new_serial);

        txtOldSerial.setText(pickupItemDetailData.getOldSerialKey());
        edNewSerial.setText(pickupItemDetailData.getNewSerialKey());

        Button btnOK = view.findViewById(R.id.btn_ok);
        Button btnCancel = view.findViewById(R.id.btn_cancel);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (edNewSerial.getText().toString().matches("")) {
                    Toast.makeText(getActivity(), "Please Enter the new Serial First", Toast.LENGTH_LONG).show();
                } else {
                    pickupItemDetailData.setNewSerialKey(edNewSerial.getText().toString());
                    // Rebuilding the adapter redraws the list so the row shows the new serial.
                    itemSerialCheckAdapter = new ItemSerialCheckAdapter(getActivity(), jobHelper.arrayTrackingItem);
                    lvItemChecklist.setAdapter(itemSerialCheckAdapter);
                    alertDialog.cancel();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        // Handed to DoJob after show(), once both button listeners are attached.
        DoJob.instance.doKeepDialog(alertDialog);
    }
}
