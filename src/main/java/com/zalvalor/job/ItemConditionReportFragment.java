/*
 * Shows the current job's items in a list and collects condition photos for each, then uploads one
 * condition record per photo and moves the job flow to the next screen. The flow is chosen by
 * jobHelper.itemType: prePickup, postPickup, preDelivery or postDelivery. onActivityCreated wires
 * the helpers and the activity's title bar and footer. onResume rebuilds each item's bitmaps from
 * jobHelper.cameraImagesData, so photos taken in the camera activity appear when the fragment
 * comes back. Most state lives in the shared JobHelper singleton, which the NEXT and back handlers
 * read and change before calling DoJob.instance to swap fragments.
 */
package com.zalvalor.job;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.ItemConditionReportAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.PickupItemDetailData;
import com.zalvalor.trackn.CameraXKot;
import com.zalvalor.trackn.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ItemConditionReportFragment extends BaseFragment {

    /**
     * Static handle set in onActivityCreated to the most recently created instance, so other code
     * can reach the live fragment.
     */
    public static ItemConditionReportFragment instance;

    TextView txtItemType;
    ListView lvItemCondition;

    JobHelper jobHelper;
    MyHelper myHelper;
    LinearLayout footer;
    String customerID;
    /**
     * Filled only by the back handler for a preDelivery group job, from the "jobdata" preferences.
     */
    JSONArray consecutiveDeliverylist;
    SharedPreferences prefJobs;
    Request request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates with a null parent, so the layout's root layout params are not applied against
        // the container.
        View view = inflater.inflate(R.layout.fragment_item_condition_report, null);
        initializeView(view);
        return view;
    }

    private void initializeView(View view){
        txtItemType = view.findViewById(R.id.txt_item_type);
        lvItemCondition = view.findViewById(R.id.lv_item_condition);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_item_condition_report;
    }

    @Override
    protected String getCurrentFragmentName() {
        // Besides returning the name, this records it in the global AppConstants.curFragmentName;
        // the postPickup flow calls it again when it updates a single job's pickup status.
        AppConstants.curFragmentName = "ItemConditionReportFragment";
        return "ItemConditionReportFragment";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The helpers are fetched here and not in onCreateView; onResume and both footer handlers
        // depend on jobHelper being set first.
        instance = this;
        jobHelper = JobHelper.getInstance();
        myHelper = MyHelper.getInstance(getActivity());
        request = Request.getInstance();
        prefJobs = getActivity().getSharedPreferences("jobdata", Context.MODE_PRIVATE);

        // The toolbar and footer views belong to the hosting activity, so this fragment has to run
        // inside DoJob.
        DoJob.instance.setButtonVisibility(true);

        txtItemType.setText(jobHelper.itemTypeText);

        // A job without "idJobCustomer" leaves customerID null; the exception is sent to
        // Crashlytics and setup continues.
        try {
            customerID = jobHelper.currentJobDetail.getString("idJobCustomer");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        setupTitleBar();
        setupFooter();

    }

    /**
     * The camera saves up to five images for this item under the "JobItem" directory, keyed by the
     * item's idJobItem. Because the activity, not the fragment, starts it, the result with code
     * AppConstants.PreStartModule is delivered to the activity.
     */
    public void openCamera(PickupItemDetailData obj) {
        Intent intent = new Intent(getActivity(), CameraXKot.class);
        Bundle extras = new Bundle();
        extras.putString("directoryName", "JobItem");
        extras.putString("uniqueName", obj.getIdJobItem());
        extras.putString("fileName", "IMG_" + jobHelper.itemImageName);
        extras.putInt("defaultCamera", 0);
        extras.putInt("imageLimit", 5);
        extras.putBoolean("cameraSwitching", true);
        extras.putString("fragmentName", "ItemConditionReportFragment");
        intent.putExtras(extras);
        // New photos get to this screen through jobHelper.cameraImagesData, which onResume reads.
        getActivity().startActivityForResult(intent, AppConstants.PreStartModule);
    }

    private void setupTitleBar() {
        ImageButton btnBack = getActivity().findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        ImageButton btnComment = getActivity().findViewById(R.id.btn_comment);
        btnComment.setVisibility(View.VISIBLE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // String.matches needs the whole itemType to match the pattern; with these plain
                // words it acts like an exact comparison. Both pickup types simply go back to the
                // previous fragment.
                if (jobHelper.itemType.matches("prePickup")) {
                    DoJob.instance.gotoPreviousFragment("ItemConditionReportFragment");
                } else if (jobHelper.itemType.matches("postPickup")) {
                    DoJob.instance.gotoPreviousFragment("ItemConditionReportFragment");
                } else if (jobHelper.itemType.matches("preDelivery")) {

                    try {
                        // For a group job, the saved "prevConsecutiveJArray" takes precedence over
                        // "consecutiveDeliveryList" and is also put back into
                        // jobHelper.arrayConsecutiveDelivery. A parse error is only printed, and
                        // navigation still goes ahead.
                        if (jobHelper.isGroupJob) {
                            consecutiveDeliverylist = new JSONArray(prefJobs.getString("consecutiveDeliveryList", "[]"));
                            if (prefJobs.contains("prevConsecutiveJArray")) {
                                consecutiveDeliverylist = new JSONArray(prefJobs.getString("prevConsecutiveJArray", "[]"));
                                jobHelper.arrayConsecutiveDelivery = consecutiveDeliverylist;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    DoJob.instance.replaceFragment(new JobDeliverStartFragment(), "JobDeliverStartFragment", "fade");
                } else {

                    // Any itemType other than the three named ones, postDelivery included, returns
                    // to the deliver-item screen.
                    DoJob.instance.updateTruckWeightUI("Delivery");
                    DoJob.instance.replaceFragment(new JobDeliverItemFragment(), "JobDeliverItemFragment", "fade");
                }
                // The footer is shared with the activity, so its buttons are cleared to keep this
                // screen's NEXT handler off the next fragment.
                footer.removeAllViews();
            }
        });

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before leaving for the comment screen, for the same reason as on back.
                footer.removeAllViews();
                onComment("ItemConditionReportFragment");
            }
        });

    }

    private void setupFooter() {
        footer = (LinearLayout) getActivity().findViewById(R.id.job_footer);
        // Emptying first means the freshly inflated footer is the only child added below.
        footer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) this.getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerLayout = inflater.inflate(R.layout.footer_load_item, null);
        // Fades the new footer in from fully transparent to opaque over one second.
        ObjectAnimator animator = ObjectAnimator.ofFloat(footerLayout, "alpha", 0.0F, 1.0F);
        animator.setDuration(1000L);
        animator.start();

        if (footer.getChildCount() == 0) {
            footer.addView(footerLayout);
        }

        Button btnSelectAll = footerLayout.findViewById(R.id.btn_select_all);
        btnSelectAll.setVisibility(View.GONE);

        Button btnUnSelectAll = footerLayout.findViewById(R.id.btn_unselect_all);
        btnUnSelectAll.setVisibility(View.GONE);

        Button btnNext = footerLayout.findViewById(R.id.btn_next);
        btnNext.setText("NEXT");

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every item needs at least one bitmap; the first item with none shows the toast
                // once and stops the scan, and nothing is uploaded.
                boolean isSomeBitmapEmpty = false;
                for (int i = 0; i < jobHelper.arrayItemTypeData.size(); i++) {
                    if (jobHelper.arrayItemTypeData.get(i).arrayBitmap.size() == 0) {
                        Toast.makeText(getActivity(), "Please Take Images of all Items First!", Toast.LENGTH_LONG).show();
                        isSomeBitmapEmpty = true;
                        break;
                    }
                }

                if (!isSomeBitmapEmpty) {
                    // Writes the bitmaps to image files and fills each item's arrayImages; the
                    // upload loop below reads those files.
                    createImagesFilesFromBitmap(jobHelper.arrayItemTypeData);

                    for (int i = 0; i < jobHelper.arrayItemTypeData.size(); i++) {

                        PickupItemDetailData obj = jobHelper.arrayItemTypeData.get(i);

                        LocationHelper mLoc = LocationHelper.getInstance();
                        // Read once per item, so every image of that item is sent with the same
                        // "lat,lng" string.
                        String location = mLoc.getLatitude() + "," + mLoc.getLongitude();
                        String isSingleImage = "0";
                        String isLastImage = "0";

                        // Flags per image, traced for three images: j=0 sends single "1", last
                        // "0"; j=1 sends "0","0"; j=2 sends "0","1". With one image, the first and
                        // only image sends "1","1".
                        for (int j = 0; j < obj.arrayImages.size(); j++) {

                            if (j == 0)
                                isSingleImage = "1";
                            else
                                isSingleImage = "0";

                            if (j == obj.arrayImages.size() - 1)
                                isLastImage = "1";

                            request.saveItemCondition(obj.getJobId(), obj.getItemID(), jobHelper.itemType, obj.getComment(), isLastImage, location, MyHelper.encodedString(MyHelper.getDateTime(3)), obj.getIdJobItem(), obj.arrayImages.get(j).getPath(), isSingleImage);

                        }

                        // Clears the file list and comment once the item's requests are queued, so
                        // a later pass over the same item starts empty.
                        obj.arrayImages = null;
                        obj.setComment("");

                    }

                    boolean isNextFragmentFound = false;
                    if (jobHelper.itemType.matches("prePickup")) {
                        try {

                            // Pushes a back-movement record such as
                            // "ItemConditionReportFragment___0___PRE" and a fresh instance before
                            // the index moves on.
                            jobHelper.strBackMovementArray.add("ItemConditionReportFragment" + "___" + jobHelper.consecutivePickupIndex + "___" + "PRE");
                            jobHelper.fragBackMovementArray.add(new ItemConditionReportFragment());
                            jobHelper.consecutivePickupIndex++;

                            // Scans ahead for the next consecutive pickup that has pre-pickup
                            // items. Example with three pickups starting at index 0: the increment
                            // gives 1; if pickup 1 has none the index becomes 2; if pickup 2 has
                            // some, a new instance of this screen opens with the index left at 2.
                            for (int j = jobHelper.consecutivePickupIndex; j < jobHelper.arrayConsecutivePickup.length(); j++) {

                                if (jobHelper.getPrePickupDetail(jobHelper.arrayConsecutivePickup.getString(j)).size() > 0) {
                                    isNextFragmentFound = true;

                                    DoJob.instance.replaceFragment(new ItemConditionReportFragment(), "ItemConditionReportFragment");

                                    break;

                                }
                                jobHelper.consecutivePickupIndex++;
                            }

                            // No later pickup needs a report: every consecutive pickup gets status
                            // "7", the item list is reset, and the flow moves to loading items.
                            if (!isNextFragmentFound) {
                                for (int j = 0; j < jobHelper.arrayConsecutivePickup.length(); j++) {
                                    listener.setJobStatus(jobHelper.arrayConsecutivePickup.getString(j), "7");
                                }

                                jobHelper.arrayItemData = new ArrayList<>();
                                DoJob.instance.replaceFragment(new JobPickUpLoadItemFragment(), "JobPickUpLoadItemFragment", "fade");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    } else if (jobHelper.itemType.matches("postPickup")) {

                        try {

                            // Same forward scan as prePickup, but the record is tagged "POST" and
                            // post-pickup details decide the next screen.
                            jobHelper.strBackMovementArray.add("ItemConditionReportFragment" + "___" + jobHelper.consecutivePickupIndex + "___" + "POST");
                            jobHelper.fragBackMovementArray.add(new ItemConditionReportFragment());
                            jobHelper.consecutivePickupIndex++;
                            for (int j = jobHelper.consecutivePickupIndex; j < jobHelper.arrayConsecutivePickup.length(); j++) {

                                if (jobHelper.getPostPickupDetail(jobHelper.arrayConsecutivePickup.getString(j)).size() > 0) {

                                    isNextFragmentFound = true;

                                    DoJob.instance.replaceFragment(new ItemConditionReportFragment(), "ItemConditionReportFragment");
                                    break;
                                }
                                jobHelper.consecutivePickupIndex++;
                            }

                            if (!isNextFragmentFound) {

                                // When dockets are enabled they come first, with "loadItemNav" set
                                // to "1", and nothing below runs.
                                if (DoJob.instance.checkDocketEnabled()) {
                                    Bundle args = new Bundle();
                                    args.putString("loadItemNav", "1");
                                    DoJob.instance.replaceFragment(new JobDocketFragment(), "JobDocketFragment", args, false);
                                    return;
                                } else {
                                    // The index is reset to 0 here because the loop below advances
                                    // it again.
                                    jobHelper.consecutivePickupIndex = 0;

                                    SharedPreferences pref = getActivity().getSharedPreferences("prefProofImages", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();

                                    jobHelper.setDeliveryTypeData(jobHelper.fragmentLocation);
                                    // The condition does not depend on i, so the first pass
                                    // decides: with checklist data the proof images are cleared
                                    // and DeliveryTypeFragment opens; without it the loop only
                                    // moves consecutivePickupIndex up to the array length.
                                    for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                                        if (jobHelper.checkListAndTCData != null && jobHelper.checkListAndTCData.size() > 0) {
                                            editor.putString("proofImages", "").apply();
                                            DoJob.instance.replaceFragment(new DeliveryTypeFragment(), "DeliveryTypeFragment");
                                            isNextFragmentFound = true;
                                            break;
                                        } else
                                            isNextFragmentFound = false;
                                        jobHelper.consecutivePickupIndex++;
                                    }

                                    if (!isNextFragmentFound) {

                                        // Fallback order when there is no checklist: proof of
                                        // delivery, then concessional mass management, then
                                        // preloaded thank-you, and otherwise a status update for
                                        // either a group or a single job.
                                        if (DoJob.instance.checkPopEnabled()) {
                                            DoJob.instance.replaceFragment(new JobProofOfDeliveryFragment(), "JobProofOfDeliveryFragment", "slideout");
                                            return;
                                        } else if (DoJob.instance.checkCmmEnabled()) {
                                            DoJob.instance.replaceFragment(new JobConcessionalMassManagement(), "JobConcessionalMassManagementFragment", "slideout");
                                            return;
                                        } else if (DoJob.instance.checkPreloadedEnabled()) {
                                            DoJob.instance.replaceFragment(new JobThankyouFragment(), "JobThankyouFragment", "fade");
                                            return;
                                        } else {
                                            if (jobHelper.isGroupJob) {

                                                DoJob.instance.setLocalSupplierJobStatus();
                                            } else {
                                                DoJob.instance.updateSingleJobPickupStatus(getCurrentFragmentName());
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                    } else if (jobHelper.itemType.matches("preDelivery")) {

                        // Barrel-dependent single jobs set status "11" and go to barrel unloading;
                        // group jobs never take this branch.
                        if (jobHelper.isBarellDependent && !jobHelper.isGroupJob) {
                            updateJobStatus("11");
                            DoJob.instance.replaceFragment(new JobDeliverBarelUnloadFragment(), "JobDeliverBarelUnloadFragment", "fade");
                        } else {

                            // When this is the last item to deliver and dockets are still pending,
                            // the docket screen opens with the deliver-item screen as the flag,
                            // and status "11" is not set on this path.
                            if (DoJob.instance.checkIfDeliverItemIsLast() && DoJob.instance.checkDocketPending().length() > 0) {

                                DoJob.instance.navigateToDocketWithFlag("JobDeliverItemFragment");

                            } else {
                                updateJobStatus("11");
                                DoJob.instance.updateTruckWeightUI("Delivery");
                                DoJob.instance.replaceFragment(new JobDeliverItemFragment(), "JobDeliverItemFragment", "fade");
                            }
                        }

                    } else if (jobHelper.itemType.matches("postDelivery")) {

                        try {

                            // Delivery type data is loaded first so that checkListAndTCData
                            // reflects the current fragmentLocation before it is checked.
                            jobHelper.setDeliveryTypeData(jobHelper.fragmentLocation);

                            if (jobHelper.checkListAndTCData != null && jobHelper.checkListAndTCData.size() > 0) {
                                SharedPreferences pref = getActivity().getSharedPreferences("prefProofImages", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("proofImages", "").apply();

                                // When the delivery type is the last step and dockets are pending,
                                // the docket screen goes first; otherwise DeliveryTypeFragment
                                // opens directly.
                                if (DoJob.instance.checkIfDeliveryTypeIsLast() && DoJob.instance.checkDocketPending().length() > 0) {
                                    DoJob.instance.navigateToDocketWithFlag("DeliveryTypeFragment");

                                } else
                                    DoJob.instance.replaceFragment(new DeliveryTypeFragment(), "DeliveryTypeFragment");
                            } else {

                                // Without checklist data the activity decides the next screen
                                // through its timer transaction.
                                DoJob.instance.handleTimerFragmentTransaction();

                            }
                        } catch (Exception e) {
                            // Unlike the pickup branches, failures here are printed but not sent
                            // to Crashlytics.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void onComment(String CurrentFragmentName) {
        // Stores the fragment name so the comment screen knows where to return.
        DoJob.instance.setBackFromComment(CurrentFragmentName);
        DoJob.instance.replaceFragment(new JobCommentFragment(), "JobCommentFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarantees a non-null list before setItemBitmapImages walks it.
        if (jobHelper.cameraImagesData == null) {
            jobHelper.cameraImagesData = new ArrayList<>();
        }
        // When the live list is empty but a temporary one has images, the temporary list becomes
        // the live one and the temporary slot gets a new empty list.
        if (jobHelper.cameraImagesData.size() == 0 && jobHelper.cameraImagesDataTemp != null && jobHelper.cameraImagesDataTemp.size() > 0) {
            jobHelper.cameraImagesData = jobHelper.cameraImagesDataTemp;
            jobHelper.cameraImagesDataTemp = new ArrayList<>();
        }

        setItemBitmapImages();

        // A new adapter on each resume, so the list shows the bitmaps just rebuilt.
        ItemConditionReportAdapter myAdapter = new ItemConditionReportAdapter(getActivity(), jobHelper.arrayItemTypeData, jobHelper.itemImageName);
        lvItemCondition.setAdapter(myAdapter);
    }

    /**
     * Rebuilds every item's arrayBitmap from scratch, keeping each camera image whose unique name
     * fully matches the item's idJobItem, taken as a regular expression. Items with no matching
     * image end up with an empty list, which the NEXT check rejects.
     */
    private void setItemBitmapImages() {
        if (jobHelper.arrayItemTypeData != null) {
            for (int i = 0; i < jobHelper.arrayItemTypeData.size(); i++) {
                PickupItemDetailData obj = jobHelper.arrayItemTypeData.get(i);
                obj.arrayBitmap = new ArrayList<>();
                for (int j = 0; j < jobHelper.cameraImagesData.size(); j++) {
                    if (jobHelper.cameraImagesData.get(j).getUniqueName().matches(obj.getIdJobItem())) {
                        obj.arrayBitmap.add(jobHelper.cameraImagesData.get(j).getImageData());
                    }
                }
            }
        }
    }

    /**
     * Each item gets a new arrayImages list holding one file path per bitmap, in bitmap order.
     */
    private void createImagesFilesFromBitmap(ArrayList<PickupItemDetailData> array) {

        File file;
        for (int i = 0; i < array.size(); i++) {
            PickupItemDetailData obj = array.get(i);
            obj.arrayImages = new ArrayList<>();

            for (int j = 0; j < obj.arrayBitmap.size(); j++) {

                // Pictures/TrackN/JobItem under public external storage, created if missing.
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TrackN/" + "JobItem");

                if (!file.exists())
                    file.mkdirs();

                // The name suffix uses arrayImages.size() before the add, so indices run from 0.
                // Example: itemImageName "A", item id "42", second bitmap gives suffix "42_1" and
                // path IMG_A_42_1.jpg.
                myHelper.createFolder("JobItem", "IMG_" + jobHelper.itemImageName + "_", obj.arrayBitmap.get(j), getActivity(), obj.getIdJobItem() + "_" + obj.arrayImages.size(), false);
                // The path is built to match the name given to createFolder, since the upload
                // reads it through getPath.
                File temp = new File(file.getPath() + File.separator + "IMG_" + jobHelper.itemImageName + "_" + obj.getIdJobItem() + "_" + obj.arrayImages.size() + ".jpg");
                obj.arrayImages.add(temp);
            }
        }

        // Camera images are cleared after conversion, so the next item screen begins without this
        // screen's photos.
        jobHelper.cameraImagesData = new ArrayList<>();

    }

}
