/*
 * Retries the upload of one stored proof image or signature file and then updates the stored
 * record to match the server's answer. doInBackground builds a File from path and passes it to
 * UploadFileOffline. It returns the raw reply, or "" if the upload throws. onPostExecute parses
 * that reply on the UI thread: on success it calls db.deleteTracknImageData(pId), deletes the
 * file, and starts the next gallery batch or resets "isImageFailed" when nothing is left to retry;
 * on failure it stores a status code for pId. SettingsAdapter.instance must be set by the time the
 * task completes, because each parsed outcome refreshes its list.
 */
package com.zalvalor.ExternalFiles.webCalls.AsyncTasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.adapters.SettingsAdapter;
import com.zalvalor.helper.AppConstants;

import java.io.File;

import org.json.JSONObject;

public class FailedImagesRequestAsyncTask extends AsyncTask<Void, Void, String> {

    private String gpsCoordinates;
    private String imageType;
    private String fragmentLocation;
    private Context context;
    private String idJobCustomer;
    private String consigneeName;
    private String path;
    private String lastImage;
    private String time;
    private String pId;
    private File mediaFile;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    DB db;

    String apiName = "", apiRequest = "";

    public FailedImagesRequestAsyncTask(Context context, String idJobCustomer, String consigneName, String path, String gpsCoordinates, String imageType, String fragmentLocation, String lastImage, String time, String pId) {
        this.context = context;
        this.idJobCustomer = idJobCustomer;
        this.gpsCoordinates = gpsCoordinates;
        this.imageType = imageType;
        this.fragmentLocation = fragmentLocation;
        this.consigneeName = consigneName;
        this.path = path;
        this.lastImage = lastImage;
        this.time = time;
        this.pId = pId;
        db = DB.getInstance(context);

        prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    @Override
    protected String doInBackground(Void... params) {
        String response = "";
        try {
            apiName = AppConstants.sendPopPodImages;
            mediaFile = new File(path);

            apiRequest = this.consigneeName + "&idJobCustomer" + "=" + this.idJobCustomer + "&type" + "=" + this.imageType + "&GPSCoordinates" + "=" + this.gpsCoordinates + "&location" + "=" + this.fragmentLocation + "&" + "last_image" + "=" + this.lastImage + "&" + "time" + "=" + this.time;

            response = new UploadFileOffline(context, "Proof", idJobCustomer, mediaFile, gpsCoordinates,
                    imageType, consigneeName, fragmentLocation, time, lastImage, "").uploadFileToServer();
        } catch (Exception e) {
            // Any failure here leaves response as "", so the JSONObject constructor in
            // onPostExecute throws and nothing is deleted or updated, keeping the file for a later
            // retry.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // contains is used, so any Result text holding "Success" counts as an upload that went
            // through.
            if (jsonObject.getString("Result").contains("Success")) {
                if (path.contains("Signature"))
                    Toast.makeText(context, "Signature Uploaded Successfully...", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(context, "Image Uploaded Successfully...", Toast.LENGTH_LONG).show();

                // The record and the file are removed before SettingsAdapter.instance is used, so
                // if that static is null the exception is only recorded and both are already gone.
                db.deleteTracknImageData(pId);
                //deleting uploaded image file
                mediaFile.delete();

                // The cursor is closed right after counting so it is not left open; a count of
                // zero means no row of this kind is left, and only then does the code look at
                // gallery images.
                Cursor pendingRows = db.getTracknImageData(1);
                int pendingCount = pendingRows.getCount();
                pendingRows.close();
                if (pendingCount == 0) {
                    if (SettingsAdapter.instance.checkGalleryForProofImages() > 0) {
                        SettingsAdapter.instance.uploadPendingImages();
                    } else {
                        // Reset only when neither cursor rows nor gallery proof images are
                        // pending.
                        prefsEditor.putString("isImageFailed", "0").apply();
                    }
                }
                SettingsAdapter.instance.notifyDataSetChanged();

            } else {
                Toast.makeText(context, jsonObject.getString("Details"), Toast.LENGTH_LONG).show();

                // With a literal pattern, matches is a whole-string comparison, so only a Details
                // text exactly "No File Found" gets status "2" and any other failure text gets
                // "3".
                if (jsonObject.getString("Details").matches("No File Found")) {
                    db.updateTracknImage(pId, "2", "No File Found");
                    SettingsAdapter.instance.notifyDataSetChanged();
                } else {
                    db.updateTracknImage(pId, "3", "No File Found");
                    SettingsAdapter.instance.notifyDataSetChanged();
                }

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
