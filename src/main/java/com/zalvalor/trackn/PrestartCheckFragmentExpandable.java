/*
 * Runs the prestart checklist step through the static MyHelper.arrayPrestartChecklist, which the
 * adapter, the comment text watcher, submit and the photo queue all share. onActivityCreated loads
 * the rows from that list, the database or the server. The adapter calls back into
 * changePrestartChecklist and getCameraImages. onResume attaches the photos held in
 * jobHelper.cameraImagesData to their questions. Submitting sends the answers, and RequestFinished
 * acts on the savedCheckList reply by queueing the photos under the log id and moving on to the
 * job list.
 */
package com.zalvalor.trackn;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.AdapterPreStartCheckList;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.CameraImagesData;
import com.zalvalor.model.PreStartCheckList;
import com.zalvalor.model.VehicleData;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login step for the truck's prestart checklist. The questions come from the checklist cached at
 * login (PrestartChecklistAsyncTask), or from the server when none is cached. Questions of a
 * current checklist (those carrying checklistId) open one after the other as each is answered.
 * Answers go up with saveCheckListData, the photos then through the ordered queue under the
 * returned log id, and the login goes on to the job list.
 */
public class PrestartCheckFragmentExpandable extends Fragment {

    /**
     * Static reference set in onActivityCreated; it holds the most recently created fragment and
     * is not cleared here.
     */
    public static PrestartCheckFragmentExpandable instance;
    /**
     * The camera saves a question's photos under IMAGE_NAME plus the question id. queueImages
     * expects files named IMAGE_NAME plus questionId_index.jpg, for example IMG_PRESTART_12_0.jpg
     * for question 12's first photo.
     */
    private static final String DIRECTORY_NAME = "PreStart", IMAGE_NAME = "IMG_PRESTART_";
    TextView txtTitle, txtPass, txtFail, txtNA;
    ListView lvQuestion;
    Button btnSubmit, btnSkip;
    SharedPreferences loginPreference;
    Request request;
    DB db;
    JobHelper jobHelper;
    AdapterPreStartCheckList adapter;
    /**
     * These defaults hold until onActivityCreated reads the login preferences. A checklistNA of
     * "0" hides N/A, and the value is also handed to the adapter.
     */
    String checkListId = "", checklistNA = "1", isPassAndFail = "pass_and_fail";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prestartcheck_expand, container, false);
        txtTitle = view.findViewById(R.id.txt_title);
        txtPass = view.findViewById(R.id.txt_yes_names);
        txtFail = view.findViewById(R.id.txt_no_names);
        txtNA = view.findViewById(R.id.txt_na_names);
        lvQuestion = view.findViewById(R.id.lvQuestion);
        btnSubmit = view.findViewById(R.id.btn_submit);
        btnSkip = view.findViewById(R.id.btn_skip);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = this;
        // Records this fragment as the current login step under logFragmentName.
        getActivity().getSharedPreferences(AppConstants.PREF_LOGIN_FRAGMENT_NAME, 0).edit()
                .putString("logFragmentName", "PrestartCheckFragmentExpandable").apply();
        loginPreference = getActivity().getSharedPreferences(AppConstants.PREF_LOGIN_DATA, Context.MODE_PRIVATE);
        request = Request.getInstance(getActivity());
        db = DB.getInstance(getActivity());
        jobHelper = JobHelper.getInstance();
        // Camera photos collect in this shared list, and onResume matches them to questions by
        // unique name.
        if (jobHelper.cameraImagesData == null) jobHelper.cameraImagesData = new ArrayList<>();
        // The truck's checklist id picks both the cached checklist and the matching entry in the
        // server reply.
        checkListId = new VehicleData(getActivity()).getCheckListID();

        // Labels follow the answer settings: Pass/Fail or Yes/No, and N/A only when allowed.
        checklistNA = loginPreference.getString("checklist_na", "1");
        isPassAndFail = loginPreference.getString("checklist_options", "pass_and_fail");
        // Only the exact value pass_and_fail gives Pass/Fail; any other value gives Yes/No.
        txtPass.setText(isPassAndFail.matches("pass_and_fail") ? "Pass" : "Yes");
        txtFail.setText(isPassAndFail.matches("pass_and_fail") ? "Fail" : "No");
        txtNA.setVisibility(checklistNA.matches("0") ? View.GONE : View.VISIBLE);
        // An optional checklist may be skipped.
        btnSkip.setVisibility(loginPreference.getString("checklist_mandatory", "0").matches("0") ? View.VISIBLE : View.GONE);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping drops any answers, so the next visit loads the checklist afresh.
                MyHelper.arrayPrestartChecklist = new ArrayList<>();
                LoginProcessActivity.instance.gotoJobListActivity(true);
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChecklist();
            }
        });

        // The answers are kept while the screen is rebuilt, for example after the camera.
        if (MyHelper.arrayPrestartChecklist.size() > 0) {
            populateList();
        } else {
            // A cached checklist is used first. With none cached, the server is asked, and
            // RequestFinished builds the rows from its reply.
            Cursor cursor = db.getChecklistData(checkListId);
            if (cursor.getCount() > 0) {
                setChecklist(cursor.getString(cursor.getColumnIndexOrThrow("ItemName")), cursor.getString(cursor.getColumnIndexOrThrow("data")));
            } else {
                request.getCheckListData(checkListId);
            }
            cursor.close();
        }
    }

    /**
     * Builds the rows from the questions' JSON text. Of a current checklist only the first
     * question is open at first.
     */
    void setChecklist(String name, String questions) {
        try {
            txtTitle.setText(name);
            JSONArray arrayQuestions = new JSONArray(questions);
            ArrayList<PreStartCheckList> checkLists = new ArrayList<>();
            for (int i = 0; i < arrayQuestions.length(); i++) {
                PreStartCheckList item = new PreStartCheckList(arrayQuestions.getJSONObject(i));
                item.setQuestionIndex(i);
                // Rows without checklistId are open from the start. With checklistId, only row 0
                // opens, so three current questions start as open, closed, closed.
                item.setSelected(i == 0 || arrayQuestions.getJSONObject(i).isNull("checklistId"));
                checkLists.add(item);
            }
            // Kept in the static list so the answers survive a rebuild and are seen by submit and
            // by the comment text watcher.
            MyHelper.arrayPrestartChecklist = checkLists;
            // An empty array still replaces the list, and an empty adapter is built after the
            // message.
            if (checkLists.size() == 0) {
                Toast.makeText(getActivity(), AppConstants.ERROR_PRESTART_CHECKLIST, Toast.LENGTH_LONG).show();
            }
            populateList();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    void populateList() {
        // A new adapter is built each time over the same shared list.
        adapter = new AdapterPreStartCheckList(getActivity(), MyHelper.arrayPrestartChecklist, checklistNA);
        lvQuestion.setAdapter(adapter);
    }

    /**
     * Called by the adapter when a question is answered; the next question opens.
     */
    public void changePrestartChecklist(PreStartCheckList item, int selectedIndex, int position) {
        // The index is stored as given; submitChecklist reads 0 as yes, 1 as no and any other
        // value as N/A.
        item.setSelectedOption(selectedIndex);
        // Only the row right after the answered one opens, and only if it is still closed, so
        // answering again causes no redraw. The last row has no next row.
        if (position + 1 < MyHelper.arrayPrestartChecklist.size() && !MyHelper.arrayPrestartChecklist.get(position + 1).isSelected()) {
            MyHelper.arrayPrestartChecklist.get(position + 1).setSelected(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the camera for one question; its photos carry the question id as their unique name.
     */
    public void getCameraImages(PreStartCheckList item, String questionId) {
        Bundle bundle = new Bundle();
        bundle.putString("directoryName", DIRECTORY_NAME);
        bundle.putString("uniqueName", questionId);
        bundle.putString("fileName", IMAGE_NAME + questionId);
        bundle.putInt("defaultCamera", 0);
        // Up to five photos per question; the camera starts on camera 0 and may switch lenses.
        bundle.putInt("imageLimit", 5);
        bundle.putBoolean("cameraSwitching", true);
        bundle.putString("fragmentName", "PrestartCheckFragmentExpandable");
        Intent intent = new Intent(getActivity(), CameraXKot.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each question shows the photos taken for it.
        if (MyHelper.arrayPrestartChecklist.size() > 0 && jobHelper != null) {
            for (PreStartCheckList item : MyHelper.arrayPrestartChecklist) {
                item.arrayBitmap = new ArrayList<>();
                for (CameraImagesData image : jobHelper.cameraImagesData) {
                    if (image.getUniqueName().equals(item.getQuestionId())) {
                        item.arrayBitmap.add(image.getImageData());
                    }
                }
                item.setImageDone(item.arrayBitmap.size() > 0);
            }
            populateList();
        }
    }

    /**
     * Builds one JSON entry per question and sends them together. A single unanswered question
     * (option -1) stops the submit before anything is sent.
     */
    void submitChecklist() {
        try {
            JSONArray response = new JSONArray();
            String severityAlert = "0";
            for (PreStartCheckList item : MyHelper.arrayPrestartChecklist) {
                if (item.getSelectedOption() == -1) {
                    Toast.makeText(getActivity(), "Please Answer All Questions ", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Options 0, 1 and 2 give y, n and na. One n answer is enough to set severityAlert
                // to 1.
                String answer = item.getSelectedOption() == 0 ? "y" : item.getSelectedOption() == 1 ? "n" : "na";
                if (item.getSelectedOption() == 1) severityAlert = "1";
                JSONObject question = new JSONObject();
                question.put("QuestionID", item.getQuestionId());
                question.put("Question", item.getQuestion());
                question.put("Answer", answer);
                question.put("Reason", item.getComment());
                question.put("SeverityID", item.getSeverity());
                question.put("checklistId", item.getChecklistId());
                response.put(question);
            }
            // The network is checked only after every answer is present, so an unanswered list is
            // reported first.
            if (!LoginProcessActivity.instance.checkNetWork()) {
                Toast.makeText(getActivity(), AppConstants.ERROR_NETWORK, Toast.LENGTH_SHORT).show();
                return;
            }
            LocationHelper locationHelper = LocationHelper.getInstance();
            // Location goes up as "latitude,longitude" text, and the savedCheckList reply is
            // handled in RequestFinished.
            request.saveCheckListData(new VehicleData(getActivity()).getTruckId(), request.driverId, checkListId, MyHelper.getDateTime(),
                    response.toString(), severityAlert, locationHelper.getLatitude() + "," + locationHelper.getLongitude());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Writes each question's photos to Pictures/TrackN/PreStart and queues them under the log id.
     */
    void queueImages(String logId) {
        MyHelper myHelper = MyHelper.getInstance(getActivity());
        // The queued path is built here rather than returned by createFolder, so this folder and
        // file name must match where createFolder saves.
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppConstants.MAIN_FOLDER + DIRECTORY_NAME);
        for (PreStartCheckList item : MyHelper.arrayPrestartChecklist) {
            for (int i = 0; i < item.arrayBitmap.size(); i++) {
                // The index suffix keeps a question's photos apart; question 7 with two photos
                // gives 7_0 and 7_1.
                String uniqueId = item.getQuestionId() + "_" + i;
                myHelper.createFolder(DIRECTORY_NAME, IMAGE_NAME, item.arrayBitmap.get(i), getActivity(), uniqueId, false);
                File file = new File(directory, IMAGE_NAME + uniqueId + ".jpg");
                item.arrayImages.add(file);
                // Each photo is queued on its own under the log id the save returned.
                request.saveCheckListImages(item.getQuestionId(), logId, file.getPath(), checkListId);
            }
        }
        // The camera photos are cleared once queued, so they do not carry over to a later
        // checklist.
        jobHelper.cameraImagesData = new ArrayList<>();
    }

    /**
     * getCheckList brings {Detail:[{checklistId, checklistName, questions}]}, which is cached as
     * at login; savedCheckList brings {Detail:{log_id}}.
     */
    public void RequestFinished(String apiName, String response) {
        try {
            JSONObject reply = new JSONObject(response);
            // Any Result other than exactly Success shows a message. A checklist load shows the
            // fixed checklist error; a save shows the server's Error text or a generic server
            // error.
            if (!reply.getString("Result").matches("Success")) {
                Toast.makeText(getActivity(), apiName.equals(AppConstants.getCheckList) ? AppConstants.ERROR_PRESTART_CHECKLIST
                        : reply.optString("Error", AppConstants.ERROR_SERVER), Toast.LENGTH_LONG).show();
            } else if (apiName.equals(AppConstants.getCheckList)) {
                JSONArray detail = reply.getJSONArray("Detail");
                for (int i = 0; i < detail.length(); i++) {
                    JSONObject checklist = detail.getJSONObject(i);
                    // Only the entry for this truck's checklist is cached and shown. If no entry
                    // matches, the error below is shown.
                    if (checklist.getString("checklistId").equals(checkListId)) {
                        // It is cached before the rows are built, so the next load finds it in the
                        // database.
                        db.saveCheckListDetail(checkListId, checklist.getString("checklistName"), checklist.getString("questions"), MyHelper.getDateTime());
                        setChecklist(checklist.getString("checklistName"), checklist.getString("questions"));
                        return;
                    }
                }
                Toast.makeText(getActivity(), AppConstants.ERROR_PRESTART_CHECKLIST, Toast.LENGTH_LONG).show();
            } else if (apiName.equals(AppConstants.savedCheckList)) {
                // The photos need the returned log_id, so they are queued before the completed
                // flag and the move on. A missing log_id throws, and the login stays on this
                // screen.
                queueImages(reply.getJSONObject("Detail").getString("log_id"));
                loginPreference.edit().putString(AppConstants.Checklist_Completed, "1").apply();
                // Clearing the shared list makes the next checklist start empty.
                MyHelper.arrayPrestartChecklist = new ArrayList<>();
                LoginProcessActivity.instance.gotoJobListActivity(true);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
