/*
 * Saves job dockets off the main thread. For each docket marked isDocketAdded it either writes its
 * bitmaps to image files and records each file path, or, if there are no bitmaps, saves the docket
 * through Request.saveJobDocket. Each docket has its own try block, so one failure logs the error
 * and the loop moves on to the next. onPostExecute does nothing beyond the base call.
 */
package com.zalvalor.ExternalFiles.webCalls.AsyncTasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.job.JobDocketFragment;
import com.zalvalor.model.JobDocketData;

import java.io.File;
import java.util.ArrayList;

public class DocketPublisherAsyncTask extends AsyncTask<Void, Void, String> {

    DB db;
    Activity activity;
    ArrayList<JobDocketData> jobDocketDataArray = new ArrayList<>();
    JobHelper jobHelper;

    /**
     * The context must be an Activity, or this cast throws ClassCastException.
     */
    public DocketPublisherAsyncTask(Context context, JobHelper jobHelper, DB db, ArrayList<JobDocketData> jobDocketDataArray) {
        activity = (Activity) context;
        this.jobHelper = jobHelper;
        this.db = db;
        this.jobDocketDataArray = jobDocketDataArray;
    }

    @Override
    protected String doInBackground(Void... voids) {

        try {
            LocationHelper locationHelper = LocationHelper.getInstance();
            // The location is read once, so every docket in this run gets the same lat,lng. The
            // date and time are taken again for each image.
            String latLng = locationHelper.getLatitude() + "," + locationHelper.getLongitude();
            for (int i = 0; i < jobDocketDataArray.size(); i++) {
                try {
                JobDocketData job = jobDocketDataArray.get(i);
                if (job.isDocketAdded) {
                    String docketNo = job.getDocketNumber();
                    String jobId = job.getDocketJobId();
                    if (job.arrayBitmap != null && job.arrayBitmap.size() > 0) {
                        // This uses the static JobDocketFragment.instance. If that is null, the
                        // NullPointerException is caught below and only this docket is skipped.
                        ArrayList<File> imageFiles = JobDocketFragment.instance.createImages(job, i);
                        for (int j = 0; j < imageFiles.size(); j++) {
                            String path = imageFiles.get(j).getPath();
                            String dateTimeLatLng = MyHelper.getDateTime() + "&" + latLng;
                            // The docket's index i in the list is stored with each of its image
                            // paths, so images of different dockets in the same job stay apart.
                            db.saveTracknImagesPath(jobId, "Docket", docketNo, path, dateTimeLatLng, i);
                        }
                    } else {
                        // The list index, as a string, is passed as the docket position.
                        Request.getInstance(activity).saveJobDocket(jobId, docketNo, latLng, "" + i, "0");
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Clears the list reference once all dockets are handled.
        jobDocketDataArray = null;
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);


    }
}
