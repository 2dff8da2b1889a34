/*
 * Uploads an image or a prepared multipart form to the server on a background thread, then acts on
 * the JSON reply inside the screen named by fragmentName. The constructor used decides the
 * payload: the partBuilder constructor sends through Fast Android Networking, and every other
 * constructor sends through an Apache HttpClient POST that uploadFile builds from the stored
 * server address and the fragmentName route. onPreExecute shows the optional dialog and resolves
 * the picture folder, and doInBackground produces a result string. onPostExecute parses that
 * string's "Result" field, deletes the uploaded file on success and drives the matching screen
 * through its static instance. Failures come back as an empty string, a plain status message or a
 * {"Result":"Failed",...} JSON string.
 */
package com.zalvalor.ExternalFiles.webCalls.AsyncTasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.RequestInterface;
import com.zalvalor.job.JobDeliverAddressFragment;
import com.zalvalor.job.JobDocketFragment;
import com.zalvalor.job.JobProofOfDeliveryFragment;
import com.zalvalor.job.breakModule.RefuelingDocket;
import com.zalvalor.services.AndroidMultiPartEntity;
import com.zalvalor.trackn.R;

import java.io.File;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background multipart upload whose JSON result is routed by fragmentName in onPostExecute.
 * doInBackground sends partBuilder when the (Context, String, MultiPartBuilder, boolean)
 * constructor set it; the other constructors upload through uploadFile().
 */
public class UploadFile extends AsyncTask<Object, Integer, String> {

    /**
     * Server root read from "serverAddressText" in the "logindata" preferences; AppConstants
     * endpoint paths are appended to it, except for "BacTrackFragment", where the constructor
     * passes the full POST URL.
     */
    String baseUrl = "";
    private Activity activity;
    ProgressDialog progressDialog;
    String jobID = "";
    String fragmentName = "";
    String docketNo = "";
    /**
     * Replaced in onPreExecute by Pictures/TrackN/<fragmentName> unless fragmentName is exactly
     * "Proof", so only the Proof constructor's folder argument survives.
     */
    File mediaStorageDir;
    String price = "";
    String odometerReading = "";
    String logId = "";
    String quantity = "";
    String gpsCoordinates = "";
    String type = "";
    String consigneName = "";
    String dateTime = "";
    /**
     * The image sent in the upload; onPostExecute deletes it after a successful reply. The
     * partBuilder and entity constructors leave it null.
     */
    File file = null;
    AndroidMultiPartEntity entity;
    /**
     * Eagerly built with the empty constructor, so it has no activity, preferences or helper.
     */
    private static UploadFile ourInstance = new UploadFile();
    /**
     * Denominator for the progress percentage; uploadFile sets it from the entity length before
     * the request starts.
     */
    long totalSize = 0;
    RequestInterface requestInterface;
    ANRequest.MultiPartBuilder partBuilder;
    SharedPreferences loginPref;
    MyHelper myHelper;
    /**
     * True unless one of the two Context constructors passes false; every progressDialog access is
     * guarded by it.
     */
    boolean isDialogShow = true;

    public UploadFile() {
    }

    /**
     * Docket upload. myHelper is left null here and filled in uploadFileToServer before uploadFile
     * reads its udid.
     */
    public UploadFile(Activity activity, String jobID, String fragmentName, String docketNo) {
        this.activity = activity;
        loginPref = activity.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        baseUrl = loginPref.getString("serverAddressText", "");
        this.fragmentName = fragmentName;
        this.jobID = jobID;
        this.docketNo = docketNo;
    }

    /**
     * Proof-of-delivery upload. The file is sent as given and is not rebuilt from mediaStorageDir.
     */
    public UploadFile(Activity activity, String fragmentName, String dateTime, String jobID, File file, String gpsCoordinates, String type, File mediaStorageDir, String consigneName) {
        this.activity = activity;
        loginPref = activity.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        baseUrl = loginPref.getString("serverAddressText", "");
        this.fragmentName = fragmentName;
        this.jobID = jobID;
        this.file = file;
        this.gpsCoordinates = gpsCoordinates;
        this.type = type;
        this.mediaStorageDir = mediaStorageDir;
        this.consigneName = consigneName;
        this.dateTime = dateTime;
    }

    /**
     * Refuelling upload. odometerReading is also written back to preferences after a successful
     * reply.
     */
    public UploadFile(Activity activity, String fragmentName, String price, String odometerReading, String logId, String quantity) {
        this.activity = activity;
        loginPref = activity.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        baseUrl = loginPref.getString("serverAddressText", "");
        this.fragmentName = fragmentName;
        this.price = price;
        this.odometerReading = odometerReading;
        this.logId = logId;
        this.quantity = quantity;
    }

    /**
     * The context must be an Activity that also implements RequestInterface, otherwise a cast
     * throws ClassCastException. baseUrl stays empty because the builder already carries its URL.
     */
    public UploadFile(Context context, String fragmentName, ANRequest.MultiPartBuilder partBuilder, boolean isDialogShow) {
        this.activity = (Activity) context;
        this.partBuilder = partBuilder;
        this.fragmentName = fragmentName;
        this.requestInterface = (RequestInterface) context;
        this.isDialogShow = isDialogShow;
        myHelper = MyHelper.getInstance(context);
    }

    /**
     * The caller's entity is sent only when fragmentName is "BacTrackFragment", and baseUrl here
     * is the whole endpoint URL.
     */
    public UploadFile(Context context, String fragmentName, String baseUrl, AndroidMultiPartEntity entity, boolean isDialogShow) {
        this.activity = (Activity) context;
        this.baseUrl = baseUrl;
        this.entity = entity;
        this.fragmentName = fragmentName;
        this.requestInterface = (RequestInterface) context;
        this.isDialogShow = isDialogShow;
        myHelper = MyHelper.getInstance(context);
    }

    public static UploadFile getInstance() {
        return ourInstance;
    }

    @Override
    protected void onPreExecute() {
        if (isDialogShow)
            progressDialog = ProgressDialog.show(activity, "", "Please Wait...");

        // String.matches tests the whole string as a regex, so "Proof" keeps its folder while, for
        // example, "Docket" becomes Pictures/TrackN/Docket.
        if (!fragmentName.matches("Proof")) {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "TrackN/" + fragmentName);
        }
    }

    @Override
    protected String doInBackground(Object... params) {

        // Background priority raised by one "more favorable" step, so the upload runs below the UI
        // thread but ahead of plain background work.
        android.os.Process.setThreadPriority(
                android.os.Process.THREAD_PRIORITY_BACKGROUND + android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
        return uploadFileToServer();
    }

    //Method To upload file and returns server json Response
    private String uploadFileToServer() {
        // Without a builder, the Apache path is used; it needs myHelper for the device_id part.
        if (partBuilder == null) {
            if (myHelper == null)
                myHelper = MyHelper.getInstance(activity);
            return uploadFile();
        }
        partBuilder.setPriority(Priority.HIGH);
        // executeForString runs the request synchronously on this worker thread and returns once
        // the reply or error is in.
        ANResponse response = partBuilder.build().executeForString();
        if (response.isSuccess()) {
            return generateSuccessResponse(response);
        } else {
            return generateErrorResponse(response);
        }
    }

    private String generateSuccessResponse(ANResponse<String> response) {
        String jsonObject = "";
        try {
            if (response.isSuccess()) {
                // Appending the parsed object to "" serialises it back to text, so the caller gets
                // compact JSON. A reply that is not a JSON object raises JSONException instead.
                jsonObject += new JSONObject(response.getResult());
            }
        } catch (JSONException e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
            jsonObject = e.toString();

            // Both a DNS failure and a refused connection are reported with the same Details text,
            // "Unable to resolve host".
            if (e.getMessage().contains("Unable to resolve host")) {
                JSONObject jsonObject1 = new JSONObject();
                try {
                    jsonObject1.put("Result", "Failed");
                    jsonObject1.put("Details", "Unable to resolve host");
                    return jsonObject1.toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else if (e.getMessage().contains("Connection to") && e.getMessage().contains("refused")) {
                JSONObject jsonObject1 = new JSONObject();
                try {
                    jsonObject1.put("Result", "Failed");
                    jsonObject1.put("Details", "Unable to resolve host");
                    return jsonObject1.toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                // Any other parse failure keeps the parser message under "Error".
                e.printStackTrace();
                try {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("Result", "Failed");
                    jsonObject1.put("Details", "JsonException");
                    jsonObject1.put("Error", e.getMessage());
                    return jsonObject1.toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Holds the serialised reply, or e.toString() when building the replacement JSON also
        // failed.
        return jsonObject;
    }

    private String generateErrorResponse(ANResponse<String> response) {
        // For an error code of 404 this plain text is not JSON, so the parse below fails. The
        // catch then returns {"Result":"Failed","Details":"JSONException","Error":"Request Failed
        // with statusCode 404& Data is Error occurred! Http Status Code: 404"}.
        String jsonObject = "Error occurred! Http Status Code: " + response.getError().getErrorCode();
        try {
            JSONObject object = new JSONObject(jsonObject);
        } catch (JSONException e) {
            try {
                String errorMsg;
                if (jsonObject.matches("")) {
                    errorMsg = "No Response From Server with statuscode " + response.getError().getErrorCode();
                } else {
                    errorMsg = "Request Failed with statusCode " + response.getError().getErrorCode() + "& Data is " + jsonObject;
                }
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("Result", "Failed");
                jsonObject1.put("Details", "JSONException");
                jsonObject1.put("Error", errorMsg);
                jsonObject = jsonObject1.toString();
            } catch (JSONException e1) {
                e1.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e1);
            }
            e.printStackTrace();
        }
        return jsonObject;
    }

    //Method To upload file and returns server json Response
    private String uploadFile() {
        String responseString = "";

        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = null;
        // Each branch needs an exact name; "" + "Docket" is just "Docket".
        if (fragmentName.matches("" + "Docket")) {
            httppost = new HttpPost(baseUrl + AppConstants.sendDocketImage);
        } else if (fragmentName.matches("" + "BreakDocket")) {
            httppost = new HttpPost(baseUrl + AppConstants.fuelDocket);
        } else if (fragmentName.matches("" + "Proof")) {
            httppost = new HttpPost(baseUrl + AppConstants.sendPopPodImages);
        } else if (fragmentName.matches("" + "BacTrackFragment")) {
            httppost = new HttpPost(baseUrl);
        }

        HttpResponse response = null;
        HttpEntity httpEntity;
        try {

            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                    new AndroidMultiPartEntity.ProgressListener() {

                        @Override
                        public void transferred(long num) {
                            // Percent of bytes written so far; for example, 512 of 2048 bytes
                            // gives (512 / 2048f) * 100 = 25. The float division avoids integer
                            // truncation to 0.
                            publishProgress((int) ((num / (float) totalSize) * 100));
                        }
                    });

            if (fragmentName.matches("" + "Docket")) {
                // With the Docket constructor logId stays "", so the path ends in
                // "IMG_docket_.jpg" inside Pictures/TrackN/Docket.
                file = new File(mediaStorageDir.getPath() + File.separator + "IMG_docket_" + logId + ".jpg");
                FileBody fileBody = new FileBody(file);
                entity.addPart("image", fileBody);
                entity.addPart("idJobCustomer", new StringBody(jobID));
                entity.addPart("docket_number", new StringBody(docketNo));
                entity.addPart("device_id", new StringBody(myHelper.udid));
            } else if (fragmentName.matches("" + "BreakDocket")) {
                // The refuelling photo is optional: the fields are sent even when the file is
                // absent.
                file = new File(mediaStorageDir.getPath() + File.separator + "IMG_break_" + ".jpg");
                if (file.exists())
                    entity.addPart("image", new FileBody(file));
                entity.addPart("price_perlitre", new StringBody(price));
                entity.addPart("odometer_reading", new StringBody(odometerReading));
                entity.addPart("litre", new StringBody(quantity));
                entity.addPart("activity_logid", new StringBody(logId));
                entity.addPart("device_id", new StringBody(myHelper.udid));
            } else if (fragmentName.matches("" + "Proof")) {
                entity.addPart("image", new FileBody(file));
                entity.addPart("consignee", new StringBody(consigneName));
                entity.addPart("idJobCustomer", new StringBody(jobID));
                entity.addPart("type", new StringBody(type));
                entity.addPart("time", new StringBody(dateTime));
                Log.v("Time", "" + MyHelper.getDateTime());
                entity.addPart("GPSCoordinates", new StringBody(gpsCoordinates));
                entity.addPart("location", new StringBody(MyHelper.getFragmentLocation()));
                entity.addPart("device_id", new StringBody(myHelper.udid));
            } else if (fragmentName.matches("" + "BacTrackFragment")) {
                // The caller's prebuilt entity replaces the local one, so this task's progress
                // listener is not attached to it.
                entity = this.entity;
            }


            // Must be read before execute, because the listener fires while the body is being
            // written.
            totalSize = entity.getContentLength();
            httppost.setEntity(entity);

            response = FirebasePerfHttpClient.execute(httpclient, httppost);
            httpEntity = response.getEntity();

            int statusCode = response.getStatusLine().getStatusCode();

            // Only HTTP 200 returns the body. Any other code yields plain text, which fails JSON
            // parsing in onPostExecute and lands in its catch.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                responseString = EntityUtils.toString(httpEntity);
            } else {
                responseString = "Error occurred! Http Status Code: " + statusCode;
            }

        } catch (Exception e) {
            // responseString is still "" here, which onPostExecute answers with an error toast.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // An empty result means the upload threw, so the user gets a generic error toast.
            if (!(result.matches(""))) {
                if (new JSONObject(result).getString("Result").contains("Success")) {
                    // No delete happens when file is null, as with the builder and entity
                    // constructors.
                    if (file != null && mediaStorageDir.isDirectory()) {
                        file.delete();
                    }
                    if (fragmentName.matches("Docket")) {
                        JobDocketFragment.instance.fragmentTrans.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
                        JobDocketFragment.instance.fragmentTrans.replace(R.id.fragment_container, new JobDeliverAddressFragment(), "JobDeliverAddressFragment").commit();
                        JobDocketFragment.instance.btnSubmit.setBackgroundResource(R.drawable.btn_comment);
                    } else if (fragmentName.matches("BreakDocket")) {
                        RefuelingDocket.instance.editorLogin.putString("OdometerReading", "" + odometerReading).apply();
                        RefuelingDocket.instance.finish();
                    } else if (fragmentName.matches("Proof")) {
                        if (JobProofOfDeliveryFragment.instance.arrayListFiles.size() == 0)
                            JobProofOfDeliveryFragment.instance.fragmentChange();
                        else {
                            // totalAsync is shared across the Proof uploads of one screen. When
                            // the counter already equals the file count, the screen moves on, and
                            // each success then increments it.
                            if (JobProofOfDeliveryFragment.instance.totalAsync == JobProofOfDeliveryFragment.instance.arrayListFiles.size()) {
                                JobProofOfDeliveryFragment.instance.fragmentChange();
                            }
                            JobProofOfDeliveryFragment.instance.totalAsync += 1;
                        }
                    } else if (fragmentName.matches("BacTrackFragment")) {
                        // Hands the raw reply back to the calling Activity under the BAC-limit
                        // request key.
                        requestInterface.RequestFinished(fragmentName, AppConstants.checkDriverBacLimit, result);
                    }
                }
            } else {
                Toast.makeText(activity, AppConstants.ERROR_UNEXPECTED, Toast.LENGTH_SHORT).show();
            }

            // The dialog is dismissed on both the normal and the exception path; a "Failed" result
            // skips the screen handling but still reaches here.
            if (isDialogShow)
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (isDialogShow)
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            Log.v("Exception", "App Crash");
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }
}
