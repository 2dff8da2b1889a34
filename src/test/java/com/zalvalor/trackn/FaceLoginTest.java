/*
 * Walks a face login through two activities driven by hand. The login screen takes the server
 * address and starts the camera activity, whose capture and confirm buttons save a photo. The test
 * then enrolls that photo's bytes under "DL1001__trucker1" and brings the login screen back. The
 * login is expected to send exactly one licence check with that licence and password. Enrolment
 * happens after the photo exists but before the login screen resumes.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.amazonaws.services.rekognition.AmazonRekognitionClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The driver logs in by face. The front camera takes the photo, the face collection (where
 * an admin enrolled this driver's face as "licence__password") names the driver, and the licence
 * check follows.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceLoginTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // Camera permission is granted before any activity is built, so the camera screen already
        // has it when it starts.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void driverLogsInByFace() throws Exception {
        ActivityController<LoginProcessActivity> login = Robolectric.buildActivity(LoginProcessActivity.class).setup();
        AppRun.idle();
        LoginProcessActivity activity = login.get();
        AppRun.clickInLatestDialog(R.id.btn_iagree_privacy);
        ((EditText) activity.findViewById(R.id.f_server_address)).setText("127.0.0.1:" + server.getPort());
        AppRun.click(activity.findViewById(R.id.btn_facial_login));

        Intent cameraIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraXKot.class.getName(), cameraIntent.getComponent().getClassName());
        // The login activity is paused and stopped while the camera runs, as it would be behind
        // it, and restarted only after the face is enrolled.
        login.pause().stop();
        ActivityController<CameraXKot> camera = Robolectric.buildActivity(CameraXKot.class, cameraIntent).setup();
        AppRun.idle();
        AppRun.click(camera.get().findViewById(R.id.imgCapture));
        AppRun.waitUntil("the photo", () -> camera.get().findViewById(R.id.btn_comment).isShown());
        AppRun.click(camera.get().findViewById(R.id.btn_comment));
        AppRun.waitUntil("the camera to close", () -> camera.get().isFinishing());
        camera.pause().stop().destroy();

        // The camera saved its photo under Pictures/TrackN/Login; reading that file gives the
        // exact bytes to enroll.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TrackN/Login/IMG_LOGIN_.jpg");
        // The external id joins licence and password with two underscores; the licence check must
        // carry them apart as DL1001 and trucker1.
        AmazonRekognitionClient.indexFace("allotracTestcollectionTemp", Files.readAllBytes(photo.toPath()), "DL1001__trucker1");
        login.restart().resume();

        AppRun.agreeToCaution(activity);
        List<JSONObject> checks = server.calls("/api/check_driverLicence2.php");
        assertEquals(1, checks.size());
        assertEquals("DL1001", checks.get(0).getString("licence"));
        assertEquals("trucker1", checks.get(0).getString("password"));
    }
}
