/*
 * Uploads a stored image plus form fields through Fast Android Networking for the screen named by
 * fragmentName, blocking the calling thread, and returns the server reply as a JSON string. The
 * Docket and Proof constructors take their fields and read a base URL from preferences, while the
 * three-argument constructor takes a ready URL and file path for any other screen. The public
 * uploadFileToServer chooses the URL, the private overload builds the multipart request, and the
 * two generate methods turn the outcome into a string. onPostExecute deletes the file once the
 * reply's Result contains Success.
 */
package com.zalvalor.ExternalFiles.webCalls.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.helper.AppConstants;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileOffline {
    String baseUrl = "";
    private Context activity;
    ProgressDialog progressDialog;
    String jobID = "";
    String fragmentName = "";
    String docketNo = "";
    String gpsCoordinates = "";
    String type = "";
    String consigneName = "";
    String location = "";
    String time = "";
    /**
     * Sent as "last_image" for Proof uploads; "0" unless the caller overrides it.
     */
    String lastImage = "0";
    File file = null;
    long totalSize = 0;
    SharedPreferences loginPref;
    SharedPreferences prefServerHistory;
    /**
     * Full endpoint for every screen other than Docket and Proof, given by the three-argument
     * constructor.
     */
    String urlString = "", imagePath = "";
    /**
     * Sent as "hiResImage" for Proof uploads; "0" unless the caller overrides it.
     */
    String hiResImage = "0";
    /**
     * Last outcome string, returned as is if the request itself throws.
     */
    String fileResponseString = "";

    public UploadFileOffline(Context activity, String jobID, String fragmentName, File file, String docketNo, String time) {
        this.activity = activity;
        loginPref = this.activity.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        baseUrl = loginPref.getString("serverAddressText", "");
        if (baseUrl.matches("")) {
            prefServerHistory = this.activity.getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);
            baseUrl = "http://" + prefServerHistory.getString("serverAddressText", "");
        }
        this.fragmentName = fragmentName;
        this.jobID = jobID;
        this.docketNo = docketNo;
        this.time = time;
        this.file = file;
    }

    public UploadFileOffline(Context activity, String fragmentName, String jobID, File file, String gpsCoordinates, String type,
                             String consigneName, String location, String time, String lastImage, String hiResImage) {
        this.activity = activity;
        loginPref = this.activity.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        baseUrl = loginPref.getString("serverAddressText", "");
        if (baseUrl.matches("")) {
            prefServerHistory = this.activity.getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);
            baseUrl = "http://" + prefServerHistory.getString("serverAddressText", "");
        }
        this.fragmentName = fragmentName;
        this.jobID = jobID;
        this.file = file;
        this.gpsCoordinates = gpsCoordinates;
        this.type = type;
        this.consigneName = consigneName;
        this.location = location;
        this.time = time;
        this.lastImage = lastImage;
        this.hiResImage = hiResImage;
    }

    /**
     * No Context is given, so preferences are never read and baseUrl stays empty; the request goes
     * to url exactly as passed.
     */
    public UploadFileOffline(String fragmentName, String url, String imagePath) {
        this.fragmentName = fragmentName;
        this.urlString = url;
        this.imagePath = imagePath;
        this.file = new File(imagePath);
    }

    /**
     * Holds an UploadFile built with its empty constructor, not an instance of this class.
     */
    private static UploadFile ourInstance = new UploadFile();

    public static UploadFile getInstance() {
        return ourInstance;
    }


    public String uploadFileToServer() {

        String url = "";
        // Docket and Proof build the URL from baseUrl, and Proof also appends consigneName to the
        // path. Every other name uses urlString.
        if (fragmentName.matches("Docket")) {
            url = baseUrl + AppConstants.sendDocketImage;
        } else if (fragmentName.matches("Proof")) {
            url = baseUrl + AppConstants.sendPopPodImages + consigneName;
        } else if (fragmentName.matches("BreakDocket")) {
            url = urlString;
        } else if (fragmentName.matches("Prestart")) {
            url = urlString;
        } else {
            url = urlString;
        }

        // The "No File Found" result is kept only if the request below throws; a completed request
        // overwrites it.
        if (!(file.exists())) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Result", "Failed");
                jsonObject.put("Details", "No File Found");
                fileResponseString = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        try {
            // executeForString blocks this thread until the reply or error arrives.
            ANRequest request = uploadFileToServer(url);
            ANResponse response = request.executeForString();
            if (response.isSuccess()) {
                fileResponseString = generateSuccessResponse(response);
                return fileResponseString;
            } else {
                fileResponseString = generateErrorResponse(response);
                return fileResponseString;
            }
        } catch (Exception e) {
            // On an exception fileResponseString keeps its earlier value, which is "" unless the
            // file was missing.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return fileResponseString;
    }

    /**
     * Re-serialises a JSON reply. If it does not parse, it returns a {"Result":"Failed"} object,
     * with host lookup and refused connection both reported as "Unable to resolve host".
     */
    private String generateSuccessResponse(ANResponse<String> response) {
        String jsonObject = "";
        try {
            if (response.isSuccess()) {
                jsonObject += new JSONObject(response.getResult());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            jsonObject = e.toString();

            if (e.getMessage().contains("Unable to resolve host")) {
                JSONObject jsonObject1 = new JSONObject();
                try {
                    jsonObject1.put("Result", "Failed");
                    jsonObject1.put("Details", "Unable to resolve host");
                    return jsonObject1.toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e1);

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
        return jsonObject;
    }

    private String generateErrorResponse(ANResponse<String> response) {
        // A 500 code gives "Error occurred! Http Status Code: 500", which is not JSON, so the
        // catch wraps it as {"Result":"Failed","Details":"JSONException","Error":"Request Failed
        // with statusCode 500& Data is ..."}.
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

    private ANRequest uploadFileToServer(String URL) {
        // Builds a POST whose parts depend on fragmentName; the request is only built here, and
        // executing it is the caller's job.
        ANRequest.MultiPartBuilder postRequestBuilder = AndroidNetworking.upload(URL);
        if (fragmentName.matches("Docket")) {
            postRequestBuilder.addMultipartFile("image", file);
            postRequestBuilder.addMultipartParameter("idJobCustomer", jobID);
            postRequestBuilder.addMultipartParameter("docket_number", docketNo);
            // time may carry GPS coordinates after an '&'
            String[] delimited = time.split("&");
            // With a time of "10:30&1.5,2.5", "10:30" goes as datetime and "1.5,2.5" as
            // gpsCoordinate. Without an '&', only datetime is sent.
            postRequestBuilder.addMultipartParameter("datetime", delimited[0]);
            if (delimited.length > 1) {
                postRequestBuilder.addMultipartParameter("gpsCoordinate", delimited[1]);
            }

        } else if (fragmentName.matches("Proof")) {
            postRequestBuilder.addMultipartParameter("idJobCustomer", jobID);
            postRequestBuilder.addMultipartParameter("type", type);
            postRequestBuilder.addMultipartParameter("time", time);
            postRequestBuilder.addMultipartParameter("GPSCoordinates", gpsCoordinates);
            postRequestBuilder.addMultipartParameter("location", location);
            postRequestBuilder.addMultipartParameter("last_image", lastImage);
            postRequestBuilder.addMultipartParameter("hiResImage", hiResImage);
            // Proof sends its form fields before the image part, unlike Docket.
            postRequestBuilder.addMultipartFile("image", file);
        } else if (fragmentName.matches("BreakDocket")) {
            // BreakDocket, Prestart and any other name send only the image; their details are
            // expected in the URL.
            postRequestBuilder.addMultipartFile("image", file);
        } else if (fragmentName.matches("Prestart")) {
            postRequestBuilder.addMultipartFile("image", file);
        } else {
            postRequestBuilder.addMultipartFile("image", file);
        }

        postRequestBuilder.setPriority(Priority.HIGH);
        return postRequestBuilder.build();
    }

    protected void onPostExecute(String result) {
        try {
            // A result that is not a JSON object, or has no "Result" key, throws and goes to the
            // catch. The file is kept unless Result contains "Success".
            if (new JSONObject(result).getString("Result").contains("Success")) {
                if (file.exists()) {
                    file.delete();
                }
            }
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            Log.v("Exception", "App Crash");
        }
    }

}
