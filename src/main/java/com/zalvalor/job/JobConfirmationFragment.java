/*
 * Shows a confirmation screen before a job starts. It reads the chosen job as JSON from the
 * "jobdata" preferences: either a single job, or a group whose entries sit under the keys "0", "1"
 * and so on. It renders that job into container_job_info and puts a footer with document and
 * notification buttons into the activity's job_footer. The driver must tick the confirmation
 * checkbox, whose state is mirrored in the static MyHelper.isConfirmationChecked, before OK moves
 * on; otherwise a warning dialog appears. State is shared through static fields on DoJob.instance,
 * MyHelper and BaseActivity.instance, and onActivityCreated must build the footer before it
 * refreshes the notification badge.
 */
package com.zalvalor.job;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.GroupEventListener;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.DocumentModule.PreviewDocumentActivity;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.Notification;
import com.zalvalor.trackn.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs DoJob.instance to be set before onActivityCreated runs, and needs the host activity to
 * expose btn_back, btn_comment, job_footer and fragment_container.
 */
public class JobConfirmationFragment extends BaseFragment {

    /**
     * Static reference to the most recently created instance, assigned in onActivityCreated.
     */
    public static JobConfirmationFragment confirmationFrag;
    /**
     * pickUpStatus and jobStatus are filled only for single jobs, so pickUpStatus stays null on
     * the group path; mainURL, truckID and driverID come from "logindata" and fall back to "".
     */
    String pickUpStatus, mainURL, truckID, driverID, jobStatus;
    boolean isTextViewClicked = false;
    boolean isGroupJob;
    ImageButton btnBack;
    ImageButton btnComment;
    /**
     * Holds either one job's fields, or a group object whose keys are stringified indexes with one
     * job object per key.
     */
    JSONObject obj;
    LinearLayout container_job_info, footer;
    SharedPreferences.Editor editor;
    SharedPreferences pref, loginPreferences;
    /**
     * Assigned in updateNotifyCounter, which must run before the notification button is tapped,
     * because the click handler reads it.
     */
    SharedPreferences notiPref;
    /**
     * llNotification and txtCountNotify live in footerView and are assigned in
     * setupConfirmationFooter, so updateNotifyCounter needs that method to have run first.
     */
    LinearLayout llNotification;
    TextView txtCountNotify;

    /**
     * The value returned here is stored in AppConstants.curFragmentName when the activity is
     * created.
     */
    @Override
    protected String getCurrentFragmentName() {
        return  "JobConfirmationFragment";
    }

    @Override
    protected int getLayoutResourceId() {

        return R.layout.fragment_job_confirmation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is not attached to container here; the system attaches the returned view
        // itself.
        View rootview = inflater.inflate(getLayoutResourceId(), container, false);

        // Later, setupJobInfo or setupGroupJobInfo appends the job view to this container.
        container_job_info = (LinearLayout) rootview
                .findViewById(R.id.container_job_info);

        initializeView(rootview);
        return rootview;
    }

    private void initializeView(View _view) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Publishes which fragment is showing through a static field that other code can read.
        AppConstants.curFragmentName = getCurrentFragmentName();
        pref = getActivity().getSharedPreferences("jobdata", Context.MODE_PRIVATE);
        // This flag picks the group or the single-job branch below.
        isGroupJob = pref.getBoolean("isGroupJob", false);

        //Get Login Information
        loginPreferences = getActivity().getSharedPreferences("logindata",
                Context.MODE_PRIVATE);
        mainURL = loginPreferences.getString("serverAddressText", "");
        truckID = loginPreferences.getString("TruckId", "");
        driverID = loginPreferences.getString("DriverId", "");

        // These buttons belong to the activity's layout rather than this fragment's, so they are
        // looked up through getActivity().
        btnBack = (ImageButton) getActivity().findViewById(R.id.btn_back);
        btnComment = (ImageButton) getActivity().findViewById(R.id.btn_comment);
        btnComment.setVisibility(View.INVISIBLE);

        confirmationFrag = JobConfirmationFragment.this;
        // Must come before updateNotifyCounter, which uses the badge views this call assigns.
        setupConfirmationFooter();

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Finishes the current activity, sets the slide-back transition and then opens
                // JobListTest.
                getActivity().finish();

                Intent intent = new Intent(getActivity(),
                        JobListTest.class);
                getActivity().overridePendingTransition(
                        R.anim.slide_in_left, R.anim.slide_out_right);
                startActivity(intent);
            }
        });

        /**
         * Setup update notification counter
         * */
        updateNotifyCounter();

        // This transaction is kept in the ft field; the single-job OK handler builds its own local
        // transaction instead.
        ft = this.getFragmentManager().beginTransaction();
        editor = pref.edit();

        // If the stored text is not valid JSON, or a status key is missing, the exception skips
        // every later step, including hiding btnReturn.
        try {

            if (isGroupJob) {

                obj = new JSONObject(pref.getString("groupJobInfo", ""));

                // The header controls stay hidden on the group path until OK is pressed with the
                // box ticked, which shows btnJobDocs and fab_HeaderMenu again.
                DoJob.instance.btnJobDocs.setVisibility(View.INVISIBLE);
                DoJob.instance.btnJoDetail.setVisibility(View.INVISIBLE);
                DoJob.instance.btnOptions.setVisibility(View.INVISIBLE);
                DoJob.instance.btnJobList.setVisibility(View.INVISIBLE);
                DoJob.instance.fab_HeaderMenu.setVisibility(View.INVISIBLE);
                setupGroupJobInfo();
            } else {
                obj = new JSONObject(pref.getString("jobInfo", ""));

                DoJob.instance.btnJobDocs.setVisibility(View.VISIBLE);
                DoJob.instance.btnJoDetail.setVisibility(View.VISIBLE);
                DoJob.instance.btnOptions.setVisibility(View.VISIBLE);
                DoJob.instance.btnJobList.setVisibility(View.VISIBLE);

                // getString throws when a key is absent, so a job without these keys never reaches
                // setupJobInfo.
                pickUpStatus = obj.getString("status_pickup");
                jobStatus = obj.getString("job_Status");

                setupJobInfo();
            }
            // Runs for both branches: the return button is hidden and the return flag is cleared.
            DoJob.instance.btnReturn.setVisibility(View.GONE);
            DoJob.instance.isReturnTrue = false;

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Shows the badge with the shared unread count (for example, 3 shows "3") and hides it when
     * the count is 0 or less. It also loads notiPref for the notification button.
     */
    public void updateNotifyCounter() {

        notiPref = getActivity().getSharedPreferences("AllocatorNotifications",
                Context.MODE_PRIVATE);

        if (MyHelper.unReadMsg > 0) {
            llNotification.setVisibility(View.VISIBLE);
            txtCountNotify.setText(MyHelper.unReadMsg + "");
        } else {
            llNotification.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge on return. For example, after the notification button sets the
        // unread count to 0 and opens Notification, the badge is hidden when the user comes back.
        updateNotifyCounter();
    }

    /**
     * Stays null when the host activity does not implement GroupEventListener; only the group OK
     * handler calls it.
     */
    private GroupEventListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof GroupEventListener) {
            listener = (GroupEventListener) activity;
        }

    }

    FragmentTransaction ft;

    /**
     * Kept as a field so the single-job OK handler can fade it out.
     */
    View footerView;

    /**
     * Empties the shared footer and inflates footer_address into it. It hides the GPS, road view,
     * empty, hold and held sections, so only the document and notification buttons remain, and it
     * wires those two buttons.
     */
    public void setupConfirmationFooter() {
        footer = (LinearLayout) getActivity().findViewById(R.id.job_footer);
        footer.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so it is attached to footer by hand below.
        footerView = inflater.inflate(R.layout.footer_address, null);
        LinearLayout roadView = (LinearLayout) footerView
                .findViewById(R.id.layout_road_view);

        LinearLayout layoutGPS = (LinearLayout) footerView
                .findViewById(R.id.layout_gps);
        LinearLayout layoutEmpty = (LinearLayout) footerView
                .findViewById(R.id.layout_empty);
        LinearLayout layoutHoldJob = (LinearLayout) footerView
                .findViewById(R.id.layout_hold_job);
        LinearLayout layoutHeldJob = (LinearLayout) footerView
                .findViewById(R.id.layout_held_job);

        Button btnDoc = (Button) footerView.findViewById(R.id.btn_document);
        Button btnNoti = (Button) footerView.findViewById(R.id.btn_notification);

        llNotification = (LinearLayout) footerView.findViewById(R.id.llNotification);
        txtCountNotify = (TextView) footerView.findViewById(R.id.txtCounNotify);


        // footer was already emptied above, so this check and the one below both see zero
        // children, and footerView is always added.
        if (footer.getChildCount() != 0)
            footer.removeAllViews();

        // Each section is hidden only when it is visible, so any section that the layout already
        // marks hidden or gone keeps that state.
        if (layoutGPS.getVisibility() == View.VISIBLE)
            layoutGPS.setVisibility(View.GONE);
        if (roadView.getVisibility() == View.VISIBLE)
            roadView.setVisibility(View.GONE);
        if (layoutEmpty.getVisibility() == View.VISIBLE)
            layoutEmpty.setVisibility(View.GONE);
        if (layoutHoldJob.getVisibility() == View.VISIBLE)
            layoutHoldJob.setVisibility(View.GONE);
        if (layoutHeldJob.getVisibility() == View.VISIBLE)
            layoutHeldJob.setVisibility(View.GONE);

        if (footer.getChildCount() == 0)
            footer.addView(footerView);

        btnDoc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the pin flag before the document screen opens. The extra tells
                // PreviewDocumentActivity it was launched from "DoJob", and CLEAR_TOP removes
                // activities above an existing instance of it in the task.
                MyHelper.pinSubmitted = false;

                Intent intentTakePhoto = new Intent(getActivity(), PreviewDocumentActivity.class);
                intentTakePhoto.putExtra("locationTag", "DoJob");
                intentTakePhoto.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intentTakePhoto);

            }
        });


        btnNoti.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // matches("") is true only for an empty string, so any stored text opens the list.
                // Opening it also zeroes the shared unread count first.
                String allNotis = notiPref.getString("notifications", "");
                //show notifications
                if (allNotis.matches("")) {
                    Toast toast = Toast.makeText(getActivity(), "No Notification Available", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    MyHelper.unReadMsg = 0;
                    Intent intent = new Intent(getActivity(), Notification.class);
                    startActivity(intent);
                }
            }
        });


    }

    /**
     * Builds the group confirmation view: it hides the unload button, seeds the checkbox from the
     * static flag so a tick survives re-creation of the fragment, and lists the group's jobs
     * through GroupJobAdapter.
     */
    public void setupGroupJobInfo() {
        DoJob.instance.btnUnloadJob.setVisibility(View.GONE);

        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);


        View vJobInfo = vi.inflate(R.layout.container_group_job_confirmation,
                null);

        final CheckBox checkBox = (CheckBox) vJobInfo
                .findViewById(R.id.checkBox1);
        checkBox.setChecked(MyHelper.isConfirmationChecked);
        // Copies every change of the box into the static flag, so other screens and later
        // instances see the same state.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    MyHelper.isConfirmationChecked = true;
                } else {
                    MyHelper.isConfirmationChecked = false;
                }
            }
        });

        Button btnok = (Button) vJobInfo.findViewById(R.id.btnok);
        btnok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With the box ticked, the header controls are restored, control passes to the
                // host through listener, and the footer is cleared; without a tick, the platform
                // warning dialog is shown.
                if (checkBox.isChecked()) {
                    DoJob.instance.btnJobDocs
                            .setVisibility(View.VISIBLE);
                    DoJob.instance.fab_HeaderMenu
                            .setVisibility(View.VISIBLE);

                    // listener is null if the host activity is not a GroupEventListener.
                    listener.set1loop(false);
                    listener.groupJobTransactions();

                    footer.removeAllViews();

                } else {
                    AlertDialog();
                }

            }
        });

        ListView lv = (ListView) vJobInfo
                .findViewById(R.id.confirmation_group_listview);
        GroupJobAdapter adapter = new GroupJobAdapter();
        lv.setAdapter(adapter);

        container_job_info.addView(vJobInfo);
    }

    /**
     * Builds the single-job view from obj. It fills the job or project number, customer id, truck
     * id and both addresses, and wires a checkbox and OK button that behave like the group ones
     * but pick the next fragment from the pickup status.
     */
    public void setupJobInfo() {
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View vJobInfo = vi.inflate(R.layout.container_single_job_confirmation,
                null);
        JobHelper.getInstance();

        TextView txtJobNumber = (TextView) vJobInfo
                .findViewById(R.id.job_number);
        TextView txtProjectTitle = (TextView) vJobInfo
                .findViewById(R.id.txtjobprojectTitle);

        TextView txtJobCustomerId = (TextView) vJobInfo
                .findViewById(R.id.customer_id);
        TextView txtTruckId = (TextView) vJobInfo.findViewById(R.id.truck_id);
        TextView txt_pickup_location = (TextView) vJobInfo
                .findViewById(R.id.pickup_location);
        TextView txt_destination_location = (TextView) vJobInfo
                .findViewById(R.id.destination_location);

        // These defaults are what the view shows for any value that could not be read in the try
        // block below.
        String jobRefNum = "";
        String jRef = "";
        String jobCustomerId = "";
        String pickupAddress = "";
        String customerAddress = "";
        int projectID = 0;

        final CheckBox checkBox = (CheckBox) vJobInfo
                .findViewById(R.id.checkBox1);
        // Seeded from the shared flag so a tick made earlier is still shown when the view is
        // rebuilt.
        checkBox.setChecked(MyHelper.isConfirmationChecked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    MyHelper.isConfirmationChecked = true;
                } else {
                    MyHelper.isConfirmationChecked = false;
                }
            }
        });

        Button btnok = (Button) vJobInfo.findViewById(R.id.btnok);
        btnok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    DoJob.instance.btnUnloadJob.setVisibility(View.GONE);

                    // The regex must match the whole string, so "1" leads to the delivery
                    // fragment, while "0" or "10" leads to the pickup fragment.
                    if (pickUpStatus.matches("1")) {
                        JobDeliverAddressFragment dstFrag = new JobDeliverAddressFragment();
                        DoJob.instance.pickUpToDeliveryViewManager(dstFrag,"JobDeliverAddressFragment");

                    } else {
                        // Replaces the contents of fragment_container with the pickup fragment,
                        // using fade animations for both entering and popping.
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);

                        JobPickUpAddressFragment dstFrag = new JobPickUpAddressFragment();
                        ft.replace(R.id.fragment_container, dstFrag, "JobPickUpAddressFragment");
                        ft.commit();

                    }

                    // Starts a 1000 ms fade of footerView, but removeAllViews runs right after
                    // start without waiting for the fade to finish.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(footerView,
                            "alpha", 0f);
                    anim.setDuration(1000);
                    anim.start();
                    footer.removeAllViews();

                } else {
                    // The single-job path warns through a MaterialDialog, while the group path
                    // uses the platform dialog in AlertDialog.
                    showBasic();
                }

            }

        });

        try {
            jobRefNum = obj.getString("job_Number");
            jRef = obj.getString("project_reference");
            jobCustomerId = obj.getString("Job_CustomerId");
            pickupAddress = obj.getString("Supplier_Address");
            customerAddress = obj.getString("Customer_Address");
            // project_id is stored as a string and parsed last. If reading stops on a missing key,
            // the remaining values stay "" and projectID stays 0; a bad project id leaves only
            // projectID at 0.
            projectID = Integer.parseInt(obj.getString("project_id"));

        } catch (JSONException | NumberFormatException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // A positive project id shows the project reference labelled "Project Number". For
        // example, project_id "42" shows the value of project_reference, while "0", or an id that
        // could not be read, shows job_Number under "Job Number".
        if (projectID > 0) {

            if (jRef != null) {
                txtProjectTitle.setText("Project Number");
            }
            txtJobNumber.setText(jRef);

        } else {
            txtProjectTitle.setText("Job Number");
            txtJobNumber.setText(jobRefNum);
        }

        txtJobCustomerId.setText(jobCustomerId);
        // The truck id comes from the login preferences, not from the job JSON.
        txtTruckId.setText(truckID);
        txt_pickup_location.setText(pickupAddress);
        txt_destination_location.setText(customerAddress);

        container_job_info.addView(vJobInfo);
    }

    private void showBasic() {

        // Shows a warning with a single OK button.
        MaterialDialog dialog=new MaterialDialog.Builder(getActivity())
                .title("Warning")
                .content("Please check the confirmation note to Start the job officially.")
                .negativeText("OK")
                .show();
        // Passes the dialog to BaseActivity.instance, so BaseActivity.instance must be set when
        // this runs.
        BaseActivity.instance.doKeepDialog(dialog);
    }

    /**
     * Builds and shows a platform warning dialog whose OK button cancels it.
     */
    public void AlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        // set dialog message
        alertDialogBuilder
                .setMessage(
                        "Please check the confirmation note to Start the job officially.")
                .setIcon(R.drawable.ic_alert).setTitle("Warning")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
        // Sized after show(), in pixels: 500 wide and 300 high.
        alertDialog.getWindow().setLayout(500, 300);
    }

    /**
     * Lists the jobs of a group from obj, where each row reads the job stored under the key equal
     * to its position.
     */
    public class GroupJobAdapter extends BaseAdapter {

        GroupJobAdapter() {
        }

        /**
         * Starts from the number of keys and drops one when the job under the last key (length
         * minus 1) has invoice_group_job equal to "1". For example, keys "0" to "4" with "4"
         * flagged give 4 rows. If the last entry cannot be read, the error is logged and the full
         * count is kept.
         */
        @Override
        public int getCount() {
            int i = obj.length();

            try {

                JSONObject tempobj = obj.getJSONObject(""
                        + (i - 1));

                if (tempobj.has("invoice_group_job")) {
                    String isInvoice = tempobj
                            .getString("invoice_group_job");

                    if (isInvoice.matches("1"))
                        i--;
                }

            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return i;
        }

        /**
         * Only getView is used to build rows, so these return placeholders.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            LayoutInflater vi = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call, and any recycled convertView is replaced.
            convertView = vi.inflate(R.layout.row_confirmation_job_group, null);

            RelativeLayout header = (RelativeLayout) convertView
                    .findViewById(R.id.job_header);

            LinearLayout jobIDView = (LinearLayout) convertView
                    .findViewById(R.id.job_id_view);

            TextView txtJobNumber = (TextView) convertView
                    .findViewById(R.id.job_number);
            TextView txtJobDate = (TextView) convertView
                    .findViewById(R.id.job_date);
            TextView txtPickupAddress = (TextView) convertView
                    .findViewById(R.id.pickup_address);
            TextView txtDeliveryAddress = (TextView) convertView
                    .findViewById(R.id.delivery_address);
            TextView txtJobCritical = (TextView) convertView
                    .findViewById(R.id.job_critical);
            TextView txtJobPriority = (TextView) convertView
                    .findViewById(R.id.job_priority);
            final TextView txtItemDescription = (TextView) convertView
                    .findViewById(R.id.item_description);
            TextView txtCustomerID = (TextView) convertView
                    .findViewById(R.id.job_id);

            // The job id block is hidden; the customer id is shown lower down with a "Job ID: "
            // prefix instead.
            jobIDView.setVisibility(View.GONE);

            TextView customerID = (TextView) convertView
                    .findViewById(R.id.customer_id);

            // Any missing key or unparsable number jumps to the catch block, and every field not
            // yet set keeps its layout default.
            try {
                String depotAddress = obj.getJSONObject("" + position).getString(
                        "depot_address");
                int preLoadJob = Integer.parseInt(obj.getJSONObject("" + position)
                        .getString("pre_loaded"));

                // A non-empty depot address takes priority and sets the courier background;
                // otherwise pre_loaded 1 sets the orange oval; in any other case the layout's
                // background stays.
                if (!depotAddress.matches("")) {
                    header.setBackgroundResource(R.drawable.jobtitlebackground_courier);
                } else if (preLoadJob == 1) {
                    header.setBackgroundResource(R.drawable.shape_oval_orange);
                }

                // Same rule as the single-job view: a positive project id shows the project
                // reference, and otherwise the job number is shown.
                int projectID = Integer
                        .parseInt(obj.getJSONObject("" + position)
                                .getString("project_id"));
                if (projectID > 0) {

                    String jRef = obj.getJSONObject("" + position).getString(
                            "project_reference");

                    if (jRef != null) {
                        txtJobNumber.setText("Project Reference Number : "
                                + obj.getJSONObject("" + position).getString(
                                "project_reference"));
                    }

                } else {
                    txtJobNumber.setText("Job Number : "
                            + obj.getJSONObject("" + position).getString(
                            "job_Number"));

                }


                txtJobDate.setText("Job Date: "
                        + obj.getJSONObject("" + position).getString("Job_Date")
                );
                txtPickupAddress.setText(obj.getJSONObject("" + position)
                        .getString("Supplier_Address"));
                txtDeliveryAddress.setText(obj.getJSONObject("" + position)
                        .getString("Customer_Address"));
                txtJobCritical.setText(obj.getJSONObject("" + position)
                        .getString("Job_Critical"));
                txtJobPriority.setText(obj.getJSONObject("" + position)
                        .getString("Job_Priority"));

                // Each comma becomes an HTML line break, so "Box,Pallet" shows as two lines.
                Spanned itemDescription = Html.fromHtml(obj
                        .getJSONObject("" + position)
                        .getString("Item_Description").replace(",", "<br>"));
                txtItemDescription.setText(itemDescription);
                // A one-element array lets the anonymous listener change the flag. Rows are
                // re-inflated on each getView, so every redrawn row starts with the flag false.
                final boolean[] rowExpanded = {false};
                txtItemDescription.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The expand flag belongs to the row. Each tap
                        // switches the description between 3 lines and unlimited.
                        if (rowExpanded[0]) {
                            //This will shrink textview to 3 lines if it is expanded.
                            txtItemDescription.setMaxLines(3);
                            rowExpanded[0] = false;
                        } else {
                            //This will expand the textview if it is collapsed
                            txtItemDescription.setMaxLines(Integer.MAX_VALUE);
                            rowExpanded[0] = true;
                        }


                    }
                });

                // Job_CustomerId is written twice: once to the hidden job_id text and once to
                // customer_id with a prefix.
                txtCustomerID.setText(obj.getJSONObject("" + position)
                        .getString("Job_CustomerId"));
                customerID.setText("Job ID: "
                        + obj.getJSONObject("" + position).getString(
                        "Job_CustomerId"));

            } catch (JSONException | NumberFormatException e) {
                // Failures are logged and reported, and the row is still returned with whatever
                // fields were filled.
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

            return convertView;
        }

    }

}
