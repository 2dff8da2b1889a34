/*
 * Runs the driver's return-to-base step inside the DoJob screen. onCreate sets shared helper
 * state, preference flags and header button visibility, and onCreateView builds the list of
 * assigned bases from stored ids and the local database. Preference flags then decide the next
 * step: show the base list at once, ask a yes/no question first, or pick the only base
 * automatically. Every chosen base ends in manageAndReplaceFragment, which stores the choice,
 * sends it through Request and swaps in ReturnToBaseAddressFragment, while answering "No" or
 * having no bases clears the flags and returns to JobListTest. The static instance and the saved
 * bundle in JobHelper let other classes reach this fragment and its state.
 */
package com.zalvalor.job.ReturnToBaseJobModule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.ReturnToBaseAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.DepotJobHelper;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.job.BaseFragment;
import com.zalvalor.job.DoJob;
import com.zalvalor.model.ContactAddressData;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnToBaseFragment extends BaseFragment {

    private DB db;
    private JobHelper jobHelper;
    DepotJobHelper depotJobHelper;
    /**
     * Holds the "logindata" preferences, the source of every flag read here (assignedBases,
     * driver_confirmation, isQuestionAsked, selfAssignEnable and others), and also where the
     * chosen base is written back.
     */
    SharedPreferences loginPreferences;
    public SharedPreferences.Editor editorPrefLogin;

    /**
     * Holds the "jobdata" preferences, where only the proofFragment key is written.
     */
    SharedPreferences prefJobs;
    public SharedPreferences.Editor editorPrefJobs;
    RelativeLayout rlDepotBasesView;
    TextView tvTitle;
    LinearLayoutManager rvLayoutMan;
    /**
     * Kept in a field so the button handlers and onDestroy can dismiss the yes/no dialog.
     */
    public AlertDialog questionDialoge;

    private RecyclerView rvDepotListing;
    public AlertDialog.Builder checkListConfirmationDialouge = null;
    /**
     * The checklist dialog built by jobConfirmationDialogue, kept so its OK handler and onDestroy
     * can dismiss it.
     */
    public AlertDialog alertDialog = null;

    /**
     * Set in initializeClasses and cleared in onDestroy, but only while it still points at this
     * fragment.
     */
    public static ReturnToBaseFragment instance;

    /**
     * The framework needs a public no-argument constructor to re-create the fragment.
     */
    public ReturnToBaseFragment(){}

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_return_to_base;
    }

    @Override
    protected String getCurrentFragmentName() {
        return "ReturnToBaseFragment";
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeClasses();
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Returns early when nothing was saved and the helper holds no bundle, so a fresh start
        // leaves the shared state alone.
        if (savedInstanceState == null && (jobHelper == null || jobHelper.returnToBaseBundle == null)) {
            return;
        }
        // A non-null restored bundle replaces whatever the helper held before.
        if (savedInstanceState != null) {
            jobHelper.returnToBaseBundle = savedInstanceState;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps a reference to outState in the shared helper so it stays reachable beyond this
        // fragment; moveToJobList sets it back to null.
        jobHelper.returnToBaseBundle = outState;
    }


    /**
     * Runs from onCreate, so it must finish before onCreateView uses db, loginPreferences and
     * editorPrefLogin. It needs an attached activity and a non-null DoJob.instance.
     */
    private void initializeClasses() {
        instance = this;
        db = DB.getInstance(getActivity());
        jobHelper = JobHelper.getInstance();
        depotJobHelper = DepotJobHelper.getInstance();
        jobHelper.fragmentLocation = "0";
        jobHelper.arrInventoryPickupItem = new ArrayList<>();
        jobHelper.arrInventoryPickupItem = new ArrayList<>();
        loginPreferences = getActivity().getSharedPreferences("logindata", Context.MODE_PRIVATE);
        editorPrefLogin = loginPreferences.edit();
        // Persists the fragment location; moveToJobList removes this key on the way out.
        editorPrefLogin.putString("baseFragmentLocation", "0").apply();
        MyHelper.setFragmentLocation("ReturnToBase");
        // This overwrites the earlier assignment, so the helper ends up holding the fragment name.
        jobHelper.fragmentLocation = "ReturnToBaseFragment";
        AppConstants.curFragmentName = "ReturnToBaseFragment";

        prefJobs = getActivity().getSharedPreferences("jobdata", Context.MODE_PRIVATE);
        editorPrefJobs = prefJobs.edit();
        editorPrefJobs.putString("proofFragment", "ReturnToBaseFragment").apply();


        // Of the DoJob header controls touched here, only the header menu and options buttons are
        // left visible during this step.
        DoJob.instance.setButtonVisibility(true);
        DoJob.instance.fab_HeaderMenu.setVisibility(View.VISIBLE);
        DoJob.instance.btnJobDocs.setVisibility(View.GONE);
        DoJob.instance.btnJoDetail.setVisibility(View.GONE);
        DoJob.instance.btnOptions.setVisibility(View.VISIBLE);
        DoJob.instance.btnJobList.setVisibility(View.GONE);
        DoJob.instance.btnReturn.setVisibility(View.GONE);
        DoJob.instance.rlJobAcceptance.setVisibility(View.GONE);
        DoJob.instance.btnComment.setVisibility(View.GONE);
        // The back button is looked up on the hosting activity and may be absent, hence the null
        // check.
        ImageButton imgButtonBack = (ImageButton) getActivity().findViewById(R.id.btn_back);
        if (imgButtonBack != null) {
            imgButtonBack.setVisibility(View.GONE);
        }

        DoJob.instance.weightLayout.setVisibility(View.GONE);
        // Both consecutive arrays are reset to empty so pickup and delivery entries from an
        // earlier job do not carry over.
        jobHelper.arrayConsecutivePickup = new JSONArray();
        jobHelper.arrayConsecutiveDelivery = new JSONArray();

    }


    /**
     * The assignedBases preference holds a JSON array of base ids. Each id is looked up with
     * db.getBaseAddress, and the row's "data" column is parsed into a ContactAddressData; ids with
     * no row are skipped. For example, ["4","7"] with only base 4 stored yields a one-item list.
     */
    private void manageBaseAddressData() {
        String assignedBases = loginPreferences.getString("assignedBases", "");
        // When the preference is empty, the list is not rebuilt and keeps whatever the helper
        // already held.
        if (!assignedBases.matches("")) {
            try {
                // The list is replaced before parsing so that calling this again does not
                // duplicate entries.
                depotJobHelper.arrayDepotAddress = new ArrayList<>();
                JSONArray assignedBasesArray = new JSONArray(assignedBases);
                for (int q = 0; q < assignedBasesArray.length(); q++) {
                    String baseId = assignedBasesArray.getString(q);
                    Cursor cursorBase = db.getBaseAddress(baseId);
                    // The finally block closes each cursor even when reading or parsing its row
                    // throws.
                    try {
                        if (cursorBase != null && cursorBase.moveToFirst()) {
                            String depotStr = cursorBase.getString(cursorBase.getColumnIndexOrThrow("data"));
                            JSONObject jsonObject = new JSONObject(depotStr);
                            ContactAddressData data = depotJobHelper.setDepotAddressData(jsonObject);
                            depotJobHelper.arrayDepotAddress.add(data);
                        }
                    } finally {
                        if (cursorBase != null) {
                            cursorBase.close();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        try {
            if (depotJobHelper.arrayDepotAddress != null && depotJobHelper.arrayDepotAddress.size() > 0) {

                ReturnToBaseAdapter returnToBaseAdapter = new ReturnToBaseAdapter(getActivity(), depotJobHelper.arrayDepotAddress);
                rvDepotListing.setAdapter(returnToBaseAdapter);
                rvDepotListing.setLayoutManager(rvLayoutMan);
                String driverConfirmation = loginPreferences.getString("driver_confirmation", "0");
                String isQuestionAsked = loginPreferences.getString("isQuestionAsked", "0");
                // The question is skipped when driver confirmation is off or the driver has
                // already answered it. For example, driver_confirmation "1" with isQuestionAsked
                // "0" gives false, so the dialog's Yes button decides instead.
                boolean canSkipQuestion = (driverConfirmation.matches("0") || isQuestionAsked.matches("1"));
                // A single base is chosen automatically, going straight to the address fragment
                // with no checklist dialog.
                if (canSkipQuestion && depotJobHelper.arrayDepotAddress.size() == 1) {
                    manageAndReplaceFragment(depotJobHelper.arrayDepotAddress.get(0));
                }

            } else {
                // Only an empty list shows the toast and leaves for the job list.
                if (depotJobHelper.arrayDepotAddress.size() == 0) {
                    Toast.makeText(getActivity(), "No Base Is Assigned To The Driver", Toast.LENGTH_LONG).show();
                    moveToJobList();
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // initializeControls must run before manageBaseAddressData, which uses the RecyclerView
        // and layout manager it assigns.
        View rootview = inflater.inflate(getLayoutResourceId(), container, false);
        initializeControls(rootview);
        manageBaseAddressData();

        // The list starts hidden and is shown at once only when the question was already answered;
        // otherwise checkBaseQuestionsCondition decides.
        rlDepotBasesView.setVisibility(View.INVISIBLE);
        if (loginPreferences.contains("isQuestionAsked") && loginPreferences.getString("isQuestionAsked", "0").matches("1")) {
            rlDepotBasesView.setVisibility(View.VISIBLE);
        } else {
            checkBaseQuestionsCondition();
        }
        return rootview;
    }


    /**
     * All three flags default to "0". With return-to-base and confirmation both on, the question
     * is asked: tag "1" when self-assign is on and "2" when it is off. With confirmation off and
     * self-assign on, the list is shown without asking. In every other case the list stays
     * invisible.
     */
    private void checkBaseQuestionsCondition() {
        String selfAssignEnable = loginPreferences.getString("selfAssignEnable", "0");
        String isReturnToBaseEnabled = loginPreferences.getString("return_to_base_enabled", "0");
        String driverConfirmation = loginPreferences.getString("driver_confirmation", "0");

        if (isReturnToBaseEnabled.matches("1") && driverConfirmation.matches("1") && selfAssignEnable.matches("1")) {
            questionDialouge("Are you going back to the base location?", "1");
        } else if (isReturnToBaseEnabled.matches("1") && driverConfirmation.matches("1") && selfAssignEnable.matches("0")) {
            questionDialouge("Are you going back to the base location?", "2");
        } else if (isReturnToBaseEnabled.matches("1") && driverConfirmation.matches("0") && selfAssignEnable.matches("1")) {
            tvTitle.setText("Which Base Location ?\nPlease Select a Base To continue...");
            rlDepotBasesView.setVisibility(View.VISIBLE);
        } else if (isReturnToBaseEnabled.matches("1") && driverConfirmation.matches("0") && selfAssignEnable.matches("0")) {
        }
    }

    public void driveToBaseLocation(ContactAddressData contactAddress) {
        // The key defaults to "1", so a missing preference still shows the checklist dialog.
        String job_confirmation_checklist = loginPreferences.getString("job_confirmation_checklist", "1");
        if (job_confirmation_checklist.matches("1")) {
            jobConfirmationDialogue(contactAddress);
        } else {
            manageAndReplaceFragment(contactAddress);


        }
    }


    /**
     * rvLayoutMan is created here but attached to the RecyclerView only once manageBaseAddressData
     * finds at least one base.
     */
    private void initializeControls(View rootview) {
        rvDepotListing = rootview.findViewById(R.id.rv_depot_addresses);
        rlDepotBasesView = rootview.findViewById(R.id.rl_depot_bases_view);
        tvTitle = rootview.findViewById(R.id.tv_tittle_rb);
        rvLayoutMan = new LinearLayoutManager(rootview.getContext());
    }

    /**
     * The dialog cannot be cancelled, so the driver must press a button. The tag chooses what Yes
     * does to the list view.
     */
    public void questionDialouge(String msg, String tag) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_bases_question_layout, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        Button btnNo = dialogView.findViewById(R.id.btn_no);
        Button btnYes = dialogView.findViewById(R.id.btn_yes);
        TextView textView = dialogView.findViewById(R.id.txt_docket_tile);
        textView.setText(msg);
        questionDialoge = builder.create();
        questionDialoge.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog is not shown while the activity is finishing.
        if (!getActivity().isFinishing() && !questionDialoge.isShowing())
            questionDialoge.show();
        BaseActivity.instance.doKeepDialog(questionDialoge);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionDialoge.dismiss();
                // No leaves the step through moveToJobList, which also clears isQuestionAsked so
                // the question is asked again next time.
                moveToJobList();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Recording isQuestionAsked "1" lets onCreateView show the list directly,
                    // without the dialog, when the view is built again.
                    editorPrefLogin.putLong("returnToBaseStartTime", System.currentTimeMillis()).apply();
                    editorPrefLogin.putString("isQuestionAsked", "1").apply();
                    // Tag "1" titles and shows the list, tag "2" leaves it hidden so only the
                    // single-base check below moves on, and tag "3" shows the list without
                    // changing the title.
                    if (tag.matches("1")) {
                        tvTitle.setText("Which Base Location ?\nPlease Select a Base To continue...");
                        rlDepotBasesView.setVisibility(View.VISIBLE);
                    } else if (tag.matches("2")) {

                    } else if (tag.matches("3")) {
                        rlDepotBasesView.setVisibility(View.VISIBLE);
                    }
                    questionDialoge.dismiss();
                    // As in manageBaseAddressData, a single base skips the selection step.
                    if (depotJobHelper.arrayDepotAddress.size() == 1) {
                        manageAndReplaceFragment(depotJobHelper.arrayDepotAddress.get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }
        });
    }

    /**
     * Clears the shared location, the saved bundle and the question flags so the next entry starts
     * fresh. It then marks toBaseModule and opens JobListTest with FLAG_ACTIVITY_CLEAR_TOP before
     * finishing this activity.
     */
    private void moveToJobList() {
        MyHelper.fragmentLocation = "";
        jobHelper.returnToBaseBundle = null;
        editorPrefLogin.remove("baseFragmentLocation").apply();
        editorPrefLogin.remove("isQuestionAsked").apply();
        editorPrefLogin.putBoolean("toBaseModule",true).apply();
        Intent intentMainActivity = new Intent(getActivity(), JobListTest.class);
        intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentMainActivity);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        getActivity().finish();
    }

    /**
     * Shows the chosen base's name, address and contact; the contact line is filled from
     * getStateName.
     */
    public void jobConfirmationDialogue(ContactAddressData contactAddress) {
        checkListConfirmationDialouge = new android.app.AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialoge_job_confirmation_layout, null);
        checkListConfirmationDialouge.setView(dialogView);

        TextView tv_name = dialogView.findViewById(R.id.tv_name);
        TextView tvBaseContacts = dialogView.findViewById(R.id.tv_base_contacts);
        TextView tvBaseAddress = dialogView.findViewById(R.id.tv_base_address);
        Button btnOk = dialogView.findViewById(R.id.btnok);
        CheckBox chAgree = dialogView.findViewById(R.id.checkBox1);

        tv_name.setText("Name - " + contactAddress.getDepotName());
        tvBaseAddress.setText("Address - " + contactAddress.getFullAddress());
        tvBaseContacts.setText("Contact - " + contactAddress.getStateName());
        checkListConfirmationDialouge.setCancelable(false);
        alertDialog = checkListConfirmationDialouge.create();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (!getActivity().isFinishing())
            alertDialog.show();
        BaseActivity.instance.doKeepDialog(alertDialog);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // OK proceeds only when the checkbox is ticked; otherwise the dialog stays
                    // open and a toast asks for it.
                    if (chAgree.isChecked()) {
                        manageAndReplaceFragment(contactAddress);
                        alertDialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), "Please Check the CheckBox To Continue", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    /**
     * Builds baseData with locationId, baseName, baseAddress and baseContact, for example
     * {"locationId":"12","baseName":"North",...}. It writes it both to preferences and to the
     * bundle as a string, and stores defaultLocationId and a checklist timestamp. It passes the
     * location id and full address to saveSelectedBaseLocation, then hands the bundle to
     * ReturnToBaseAddressFragment through DoJob.
     */
    private void manageAndReplaceFragment(ContactAddressData contactAddress) {
        try {
            Bundle bundle = new Bundle();
            JSONObject baseData = new JSONObject();
            baseData.put("locationId", contactAddress.getLocationId());
            editorPrefLogin.putString("defaultLocationId", contactAddress.getLocationId()).apply();

            baseData.put("baseName", contactAddress.getDepotName());
            // The stored baseAddress comes from getDepotAddress, while the request below is sent
            // getFullAddress.
            baseData.put("baseAddress", contactAddress.getDepotAddress());
            baseData.put("baseContact", contactAddress.getStateName());
            editorPrefLogin.putString("baseData", baseData + "").apply();
            bundle.putString("baseData", baseData + "");
            editorPrefLogin.putLong("returnToBaseCheckListTime", System.currentTimeMillis()).apply();
            Request request = new Request(getActivity());
            request.saveSelectedBaseLocation(contactAddress.getLocationId(), false, false, contactAddress.getFullAddress());
            DoJob.instance.replaceFragment(new ReturnToBaseAddressFragment(), "ReturnToBaseAddressFragment", bundle, true);

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here prevents the dialog windows from outliving their activity.
        if (questionDialoge != null && questionDialoge.isShowing())
            questionDialoge.dismiss();
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
        // The check keeps a newer fragment, which may already have replaced the static reference,
        // from being cleared.
        if (instance == this)
            instance = null;
    }
}
