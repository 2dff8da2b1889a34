/*
 * Logs in, picks the second break type from the break-and-fuel dialog, lets the refuelling watch
 * run and stops it, then fills in the docket with a camera photo. The refuelling, docket and
 * camera activities are each built from the intent the previous screen recorded. The captured
 * photo lands in JobHelper's shared cameraImagesData list, and the docket screen is then paused
 * and resumed. The checks read two activity-log calls and one docket upload, and require the
 * docket's log id to match the second log call's.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.GridView;

import com.zalvalor.helper.JobHelper;
import com.zalvalor.job.breakModule.Refueling;
import com.zalvalor.job.breakModule.RefuelingDocket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Refuelling: from the break menu the driver starts refuelling, stops the watch, takes a
 * photo of the fuel docket and hands in litres and odometer; the server gets the activity's start
 * and end under one log id, and the docket with its photo under the same id.
 */
@RunWith(RobolectricTestRunner.class)
public class RefuelTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // Camera permission is granted in advance so the docket's photo button opens the camera
        // screen instead of asking for permission.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void driverRefuelsAndHandsInTheFuelDocket() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.runBackgroundService();
        AppRun.click(jobList.findViewById(R.id.fab_main_menu));
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_break_fuel));
        GridView breakTypes = AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        // Position 1 is the second break type in the grid; performItemClick needs the item's view,
        // position and id.
        breakTypes.performItemClick(breakTypes.getAdapter().getView(1, null, breakTypes), 1, 1);
        AppRun.idle();

        Refueling refuelling = AppRun.open(Refueling.class, shadowOf(jobList).getNextStartedActivity());
        // Moves the clock on by three seconds so the watch has been running before it is stopped.
        AppRun.idleFor(3000);
        AppRun.click(refuelling.findViewById(R.id.btn_done));
        // The docket screen is built through a controller, which is kept so the screen can be
        // paused and resumed after the photo.
        ActivityController<RefuelingDocket> docketScreen =
                Robolectric.buildActivity(RefuelingDocket.class, shadowOf(refuelling).getNextStartedActivity()).setup();
        RefuelingDocket docket = docketScreen.get();

        AppRun.click(docket.findViewById(R.id.btn_TakePhoto));
        CameraXKot camera = AppRun.open(CameraXKot.class, shadowOf(docket).getNextStartedActivity());
        AppRun.click(camera.findViewById(R.id.imgCapture));
        // The photo is stored in the shared cameraImagesData list, and a size of one means this is
        // the only image held.
        AppRun.waitUntil("the photo", () -> JobHelper.getInstance().cameraImagesData.size() == 1);
        AppRun.click(camera.findViewById(R.id.btn_comment));
        // Cycles the docket through pause and resume, as happens when the camera screen closes, so
        // it refreshes with the stored photo.
        docketScreen.pause().resume();

        ((EditText) docket.findViewById(R.id.edt_item_quantity)).setText("180");
        ((EditText) docket.findViewById(R.id.et_item_price)).setText("1.95");
        ((EditText) docket.findViewById(R.id.et_newOdoMeterReading)).setText("120650");
        AppRun.click(docket.findViewById(R.id.btn_Submit));

        // Waits for exactly one docket upload; the activity-log calls are read only after it
        // arrives.
        AppRun.waitUntil("the docket at the server", () -> count("/api/fuel_docket_image_upload.php") == 1);
        List<JSONObject> activity = server.calls("/api/log_driver_activities.php");
        assertEquals(2, activity.size());
        // Only the first log call is checked for activity 3; the second supplies the log id the
        // docket must share.
        assertEquals("3", activity.get(0).getString("activity"));
        String logId = activity.get(1).getString("activity_logid");
        // Without this check, an empty id on both calls would let the equality check below pass.
        assertNotEquals("", logId);
        JSONObject fuelDocket = server.calls("/api/fuel_docket_image_upload.php").get(0);
        assertEquals(logId, fuelDocket.getString("activity_logid"));
        assertEquals("180", fuelDocket.getString("litre"));
        assertEquals("1.95", fuelDocket.getString("price_perlitre"));
        assertEquals("120650", fuelDocket.getString("odometer_reading"));
    }
}
