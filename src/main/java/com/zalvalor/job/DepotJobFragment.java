/*
 * Lists the depot jobs held by the shared DepotJobHelper singleton and turns the hosting
 * DepotJobActivity's submit button into a batch status update for the ticked jobs. The views are
 * bound in onCreateView, and onActivityCreated then uses them. The helper's checked-flag array is
 * handed to the adapter and later read by index on submit, so flag i belongs to JSON object i of
 * arrayPickupDelivery. Pickup mode sends statuses 4, 6 and 7 and updates the local DB row.
 * Delivery mode sends 9, 10, 11 and 1, converts jobs from other locations to courier, and appends
 * their ids to a JSON list in preferences.
 */
package com.zalvalor.job;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.DepotJobAdapter;
import com.zalvalor.helper.DepotJobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.R;

import org.json.JSONArray;

public class DepotJobFragment extends Fragment {

    TextView txtDepotTitle;
    ListView lvDepotJob;
    JSONArray completeJobArray;
    DepotJobAdapter depotJobAdapter;
    DepotJobHelper depotJobHelper;
    Request request;

    SharedPreferences jobDetailPreference;
    SharedPreferences.Editor jobDetailEditor;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the root's layout params from the XML are not applied
        // against a container.
        View rootView = inflater.inflate(R.layout.fragment_depot_job, null);
        initailizeView(rootView);

        return rootView;
    }

    /**
     * Must run before onActivityCreated, which sets the adapter and title on these views.
     */
    private void initailizeView(View view) {
        txtDepotTitle = view.findViewById(R.id.txt_depot_title);
        lvDepotJob = view.findViewById(R.id.lv_depot_job);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The submit button lives in the activity and is reached through its static instance; this
        // fragment both shows it and replaces its click listener.
        DepotJobActivity.instance.btnSubmit.setVisibility(View.VISIBLE);

        depotJobHelper = DepotJobHelper.getInstance();
        request = Request.getInstance();

        // The private "jobDetailData" file holds the completeJobArray list that delivery submits
        // extend.
        jobDetailPreference = getActivity().getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);
        jobDetailEditor = jobDetailPreference.edit();

        // The adapter receives the same JSON array and boolean array that the submit handler reads
        // back by position.
        depotJobAdapter = new DepotJobAdapter(getActivity(), depotJobHelper.arrayPickupDelivery, depotJobHelper.arrayCheckedJob, depotJobHelper.currentContactAddressData.getLocationId());
        lvDepotJob.setAdapter(depotJobAdapter);

        // String.matches tests the whole string, so only exactly "pickup" gives the pickup title;
        // any other value is shown and handled as delivery.
        txtDepotTitle.setText(depotJobHelper.depotType.matches("pickup") ? "Pickup From Depot" : "Delivery To Depot");

        DepotJobActivity.instance.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DB db = DB.getInstance(getActivity());

                    if (depotJobHelper.depotType.matches("pickup")) {

                        boolean isAnyJobSelected = false;

                        // The flag array is walked by index into arrayPickupDelivery; an index
                        // with no JSON object throws a JSONException, which the outer catch
                        // handles.
                        for (int index = 0; index < depotJobHelper.arrayCheckedJob.length; index++) {
                            if (depotJobHelper.arrayCheckedJob[index]) {
                                isAnyJobSelected = true;

                                String jobCustomerId = depotJobHelper.arrayPickupDelivery.getJSONObject(index).getString("idJobCustomer");

                                // Each status is stored with a timestamp the helper captured
                                // earlier: status 4 with the on-route time, 6 with the at-location
                                // time and 7 with the loading time.
                                request.storeJobStatus(jobCustomerId, "4", depotJobHelper.onRouteToPickupTime);
                                request.storeJobStatus(jobCustomerId, "6", depotJobHelper.atPickupLocationTime);
                                request.storeJobStatus(jobCustomerId, "7", depotJobHelper.loadingTime);

                                request.updateAddressStatus(jobCustomerId, "1", "pickup", false);

                                db.updateJobDetails(jobCustomerId, "supplier");
                            }
                        }

                        if (isAnyJobSelected) {
                            DepotJobActivity.instance.gotoJobListView();
                        } else {
                            Toast.makeText(getActivity(), "Select the Job First!", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        boolean isAnyJobSelected = false;
                        // First pass over the flags: it only records whether anything is ticked
                        // and which ticked jobs belong to another location. For example, a ticked
                        // job whose location is "12" while the current address is "15" is added
                        // here.
                        JSONArray otherLocationJobsToConvert = new JSONArray();

                        for (int index = 0; index < depotJobHelper.arrayCheckedJob.length; index++) {
                            if (depotJobHelper.arrayCheckedJob[index]) {
                                isAnyJobSelected = true;

                                String jobCustomerId = depotJobHelper.arrayPickupDelivery.getJSONObject(index).getString("idJobCustomer");
                                if (!depotJobHelper.arrayPickupDelivery.getJSONObject(index).getString("Customer_LocationId").matches(depotJobHelper.currentContactAddressData.getLocationId())) {
                                    otherLocationJobsToConvert.put(jobCustomerId);
                                }
                            }
                        }

                        if (isAnyJobSelected) {
                            // Starts from the stored list, or from an empty one when the key is
                            // absent, so earlier entries are kept.
                            completeJobArray = new JSONArray(jobDetailPreference.getString("completeJobArray", "[]"));

                            if (otherLocationJobsToConvert.length() > 0) {
                                // All other-location jobs are sent in one call, and only when
                                // there is at least one.
                                request.convertJobsToCourier(otherLocationJobsToConvert.toString(), MyHelper.getDateTime(), depotJobHelper.currentContactAddressData.getLocationId());
                            }

                            // Second pass over the same flags sends the status updates and
                            // collects the ids.
                            for (int index = 0; index < depotJobHelper.arrayCheckedJob.length; index++) {
                                if (depotJobHelper.arrayCheckedJob[index]) {
                                    String jobCustomerId = depotJobHelper.arrayPickupDelivery.getJSONObject(index).getString("idJobCustomer");

                                    request.storeJobStatus(jobCustomerId, "9", depotJobHelper.onRouteToPickupTime);
                                    request.storeJobStatus(jobCustomerId, "10", depotJobHelper.atPickupLocationTime);
                                    request.storeJobStatus(jobCustomerId, "11", depotJobHelper.loadingTime);
                                    request.updateAddressStatus(jobCustomerId, "1", "delivery", false);
                                    request.storeJobStatus(jobCustomerId, "1");

                                    completeJobArray.put(jobCustomerId);
                                }
                            }

                            // Appending "" to the array produces its JSON text; apply writes the
                            // change asynchronously.
                            jobDetailEditor.putString("completeJobArray", completeJobArray + "").apply();

                            DepotJobActivity.instance.gotoJobListView();
                        } else {
                            Toast.makeText(getActivity(), "Select the Job First!", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }
}
