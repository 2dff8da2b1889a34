/*
 * Looks up a saved login photo against a face collection in a background task and passes the
 * matches to the login screen. doInBackground reads the JPEG at a fixed path under the public
 * Pictures directory and wraps its bytes in a Rekognition Image. It then calls SearchFacesByImage
 * in US West 2 with Cognito identity-pool credentials. A progress dialog shown in onPreExecute is
 * dismissed in onPostExecute, which hands the result to LoginScreenFragment.instance. Any failure
 * is recorded to Crashlytics and becomes a null result, which is passed on the same way.
 */
package com.zalvalor.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.rekognition.AmazonRekognitionClient;
import com.amazonaws.services.rekognition.model.FaceMatch;
import com.amazonaws.services.rekognition.model.Image;
import com.amazonaws.services.rekognition.model.SearchFacesByImageRequest;
import com.amazonaws.services.rekognition.model.SearchFacesByImageResult;
import com.amazonaws.util.IOUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.trackn.LoginScreenFragment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class AmazonImageRekognition extends AsyncTask<String, String, List<FaceMatch>> {

    public static final String COLLECTION_ARN = "aws:rekognition:us-west-2:YOUR_AWS_ACCOUNT_ID:collection/allotracTestcollectionTemp";
    private static final String COLLECTION_ID = "allotracTestcollectionTemp";
    private Image rekognitionImage = new Image();
    private Context context;
    private ProgressDialog dialog;

    public AmazonImageRekognition(Context context) {
        this.context=context;
    }

    @Override
    protected List<FaceMatch> doInBackground(String... params) {
        // The string arguments are ignored; the photo path is fixed.
        return searchFacesByLoginPhoto();
    }

    private List<FaceMatch> searchFacesByLoginPhoto() {
        try {

            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "TrackN/Login");

            // The name has no per-call part, so this reads whatever photo was last written to
            // Pictures/TrackN/Login/IMG_LOGIN_.jpg.
            String loginImageName = mediaStorageDir.getPath() + File.separator + "IMG_" +  "LOGIN_" + ".jpg";

            File photoFile = new File(loginImageName);


            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    context.getApplicationContext(),
                    "us-west-2:YOUR_IDENTITY_POOL_ID",/*Identity pool Id*/
                    Regions.US_WEST_2
            );

            ByteBuffer imageBytes;
            // try-with-resources closes the stream after reading; a missing file throws here and
            // ends in the catch below with a null result.
            try (FileInputStream photoStream = new FileInputStream(photoFile.getAbsolutePath())) {
                imageBytes = ByteBuffer.wrap(IOUtils.toByteArray(photoStream));
            }

            rekognitionImage.withBytes(imageBytes);


            AmazonRekognitionClient amazonRekognitionClient = new AmazonRekognitionClient(credentialsProvider);

            SearchFacesByImageRequest searchFacesByImageRequest =  new SearchFacesByImageRequest(
                    COLLECTION_ID,
                    rekognitionImage);

            // The region is set before the search call, matching the region given to the
            // credentials provider.
            amazonRekognitionClient.setRegion(Region.getRegion(Regions.US_WEST_2));
            SearchFacesByImageResult searchFacesByImageResult = amazonRekognitionClient.searchFacesByImage(searchFacesByImageRequest);


            // The list is empty when the face matches nothing in the collection.
            return searchFacesByImageResult.getFaceMatches();

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(context, "", "Please Wait...");
    }

    @Override
    protected void onPostExecute(List<FaceMatch> faceMatches) {
        super.onPostExecute(faceMatches);
        // dialog was set in onPreExecute, which runs on the UI thread before this.
        if (dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // The fragment receives null when the search failed, so it has to tell failure apart from
        // an empty match list.
        LoginScreenFragment.instance.getImageComparisionResponse(faceMatches);
    }
}
