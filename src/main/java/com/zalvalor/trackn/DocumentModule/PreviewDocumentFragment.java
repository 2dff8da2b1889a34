/*
 * Loads and shows two lists of documents: either driver and truck documents, or job and location
 * documents when job ids are supplied. initView reads the arguments to pick the mode, then asks
 * Request for the data if a network is up. The activity forwards the reply to docListResponse,
 * which parses it with renderingJobs. orderingResult then turns each JSON array into
 * PreviewDocuments objects, and the two list views are bound. The JSON arrays, the job id list and
 * the mode flag are fields shared between these steps, so initView must run before a response is
 * handled.
 */
package com.zalvalor.trackn.DocumentModule;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.DriverDocsAdapter;
import com.zalvalor.adapters.TruckDocsAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.PreviewDocuments;
import com.zalvalor.trackn.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewDocumentFragment extends Fragment {

    /**
     * Four parsed lists are kept, but only two are shown; isProjectDetail decides which pair.
     */
    ArrayList<PreviewDocuments> arrayDriverDocs;
    ArrayList<PreviewDocuments> arrayTruckDocs;
    ArrayList<PreviewDocuments> arrayJobsDocs;
    ArrayList<PreviewDocuments> arrayLocationDocs;

    ListView listDriver, listTruck;

    SharedPreferences loginPreferences;

    JSONArray jsonDriverDocs = null;
    JSONArray jsonTruckDocs = null;
    JSONArray jsonJobsDocs = null;
    JSONArray jsonLocationDocs = null;
    String prevDocURL;
    JSONObject objectJobsDocs = null;
    LinearLayout linearTruckLayout;
    TextView txtDriverDoc, txtTruckDoc;
    boolean isProjectDetail = false;
    String job_ids = "", locationID;
    JSONArray jsonJobIDs = null;
    ImageView emptyView;
    ImageView emptyView2;

    /**
     * Static handle set in onCreate; the activity's docListResponse reaches this fragment through
     * it.
     */
    public static PreviewDocumentFragment instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_document, container, false);
        initView(view);
        return view;
    }

    void initView(View view) {
        loginPreferences = getActivity().getSharedPreferences("logindata", Context.MODE_PRIVATE);
        listDriver = (ListView) view.findViewById(R.id.listDriver);
        listTruck = (ListView) view.findViewById(R.id.listTruck);
        txtDriverDoc = (TextView) view.findViewById(R.id.txtDriverDoc);
        linearTruckLayout = (LinearLayout) view.findViewById(R.id.linearTruckLayout);
        txtTruckDoc = (TextView) view.findViewById(R.id.txtTruckDoc);
        emptyView = (ImageView) view.findViewById(R.id.emptyView);
        emptyView2 = (ImageView) view.findViewById(R.id.emptyView2);
        String truckId = loginPreferences.getString("TruckId", "");
        String driverId = loginPreferences.getString("DriverId", "");
        Bundle bundle = getArguments();
        try {
            // A "job_ids" argument switches to project mode. Its string must be a JSON array of
            // objects with idJobCustomer and Supplier_Address, which renderingJobs matches later.
            // If parsing throws, the error is recorded and isProjectDetail stays false, so the
            // driver and truck request is made instead.
            if (bundle != null && bundle.containsKey("job_ids")) {
                job_ids = bundle.getString("job_ids", "");
                jsonJobIDs = new JSONArray(job_ids);
                prevDocURL = AppConstants.docList + "job_ids=" + job_ids;
                txtDriverDoc.setText("Job/Project Document");
                txtTruckDoc.setText("Location Document");
                isProjectDetail = true;
                locationID = bundle.getString("location_id", "");
            } else {
                prevDocURL = "/api/docList.php?truckid=" + truckId + "&driverid=" + driverId;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        arrayDriverDocs = new ArrayList<PreviewDocuments>();
        arrayTruckDocs = new ArrayList<PreviewDocuments>();
        arrayJobsDocs = new ArrayList<PreviewDocuments>();
        // The empty arrays keep the fields non-null until a response arrives. Without a network
        // only a toast is shown and the lists stay unbound.
        if (PreviewDocumentActivity.instance.checkNetWork()) {
            jsonDriverDocs = new JSONArray();
            jsonTruckDocs = new JSONArray();
            jsonJobsDocs = new JSONArray();
            jsonLocationDocs = new JSONArray();
            Request request = Request.getInstance(getActivity());
            // Project mode sends the parsed ids and the location id. Otherwise the truck and
            // driver ids held by Request are used, not the preference values read above.
            if (isProjectDetail) {
                request.viewJobDocumentsData(jsonJobIDs, locationID);
            } else {
                request.viewDocumentsData(request.truckID, request.driverId);
            }
        } else {
            Toast.makeText(getActivity(), "Internet Connection Failed!!!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Driver, truck and job arrays are reset here before parsing. If anything throws, the error is
     * recorded and the adapters are left as they were.
     */
    public void docListResponse(String response) {
        try {
            jsonDriverDocs = new JSONArray();
            jsonTruckDocs = new JSONArray();
            jsonJobsDocs = new JSONArray();
            JSONObject jResult = new JSONObject(response);
            renderingJobs(jResult);
            arrayDriverDocs = orderingResult(jsonDriverDocs, "Driver");
            arrayTruckDocs = orderingResult(jsonTruckDocs, "Truck");
            arrayJobsDocs = orderingResult(jsonJobsDocs, "Jobs");
            // jsonLocationDocs is not reset in this method, so it holds the array from initView or
            // from the last successful render.
            arrayLocationDocs = orderingResult(jsonLocationDocs, "Jobs");

            DriverDocsAdapter adapterDriver;
            TruckDocsAdapter adapterTruck;
            // In project mode the driver list, under its relabelled heading, shows job documents,
            // and the truck list shows location documents.
            if (isProjectDetail) {
                adapterDriver = new DriverDocsAdapter(getActivity(), arrayJobsDocs, "job");
                adapterTruck = new TruckDocsAdapter(getActivity(), arrayLocationDocs);
            } else {
                adapterDriver = new DriverDocsAdapter(getActivity(), arrayDriverDocs, "driver");
                adapterTruck = new TruckDocsAdapter(getActivity(), arrayTruckDocs);
            }
            // Each empty view appears when its adapter has no rows.
            listDriver.setEmptyView(emptyView);
            listTruck.setEmptyView(emptyView2);
            listDriver.setAdapter(adapterDriver);
            listTruck.setAdapter(adapterTruck);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


    }

    /**
     * Only a "Result" of "Success" fills the arrays; any other value sets the driver and truck
     * arrays to null. A JSONException is recorded and keeps whatever was assigned before it.
     */
    private void renderingJobs(JSONObject jResult) {
        try {
            String status = jResult.getString("Result");
            Log.v("jResult", status);
            if (status.equals("Success")) {
                jsonDriverDocs = jResult.getJSONArray("DriverDetail");
                jsonTruckDocs = jResult.getJSONArray("TruckDetail");

                // "[]" and "{}" are given as fallbacks for location_document and job_document.
                String location_document = MyHelper.checkStringIsNull(jResult, "location_document", "[]");
                jsonLocationDocs = new JSONArray(location_document);

                String job_document = MyHelper.checkStringIsNull(jResult, "job_document", "{}");

                objectJobsDocs = new JSONObject(job_document);
                @SuppressWarnings("unchecked")
                Iterator<String> jobIdKeys = objectJobsDocs.keys();
                jsonJobsDocs = new JSONArray();

                // For example, job_document {"12":[{"DocumentName":"Permit"}]} with job ids
                // [{"idJobCustomer":"12","Supplier_Address":"Dock A"}] adds one entry named
                // "Permit ( Dock A )" with JobId "12".
                while (jobIdKeys.hasNext()) {
                    String key = jobIdKeys.next();
                    for (int k = 0; k < jsonJobIDs.length(); k++) {
                        // matches treats the id as a regular expression that must cover the whole
                        // key. The break stops at the first matching job, so each key's documents
                        // are added once; keys with no matching id are skipped.
                        if (key.matches(jsonJobIDs.getJSONObject(k).getString("idJobCustomer"))) {
                            String Supplier_Address = jsonJobIDs.getJSONObject(k).getString("Supplier_Address");
                            JSONArray jsonDocs = objectJobsDocs.getJSONArray(key);

                            for (int i = 0; i < jsonDocs.length(); i++) {
                                String documentName = jsonDocs.getJSONObject(i).getString("DocumentName") + " ( " + Supplier_Address + " )";
                                // The entries are changed in place inside objectJobsDocs, then the
                                // same objects are appended to jsonJobsDocs.
                                jsonDocs.getJSONObject(i).put("DocumentName", documentName);
                                jsonDocs.getJSONObject(i).put("JobId", key);
                                jsonJobsDocs.put(jsonDocs.getJSONObject(i));
                            }

                            break;
                        }
                    }
                }
            } else {
                jsonDriverDocs = null;
                jsonTruckDocs = null;
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * Keeps the array's order. An entry missing DocumentPath, DocumentName or DocumentType is
     * recorded and left out, and JobId is copied only when present.
     */
    public ArrayList<PreviewDocuments> orderingResult(JSONArray documents, String docType) {
        ArrayList<PreviewDocuments> arrayDocs = new ArrayList<PreviewDocuments>();
        for (int i = 0; i < documents.length(); i++) {
            try {
                JSONObject object = documents.getJSONObject(i);
                PreviewDocuments docs = new PreviewDocuments();
                docs.setDocumentPath(object.getString("DocumentPath"));
                docs.setDocumentName(object.getString("DocumentName"));
                docs.setDocumentType(object.getString("DocumentType"));
                if (object.has("JobId")) {
                    docs.setJobId(object.getString("JobId"));
                }
                arrayDocs.add(docs);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        return arrayDocs;
    }


}
