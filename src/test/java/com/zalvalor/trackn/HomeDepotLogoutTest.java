package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvalor.services.LocationService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * With no jobs left, the truck drives into its home depot's fence and the app offers to
 * log the driver off.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDepotLogoutTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // the yard's fence: 300 m around the depot; the truck reports its position every second
        server.updateTruck("3", new JSONObject().put("truckHomeGeofenceCoordinate", "[-33.8610,151.1980,300]")
                .put("GPSFrequency", "1"));
    }

    @Test
    public void arrivingAtTheHomeDepotWithNoJobsOffersLogOff() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        for (String job : new String[]{"101", "102", "103"}) {
            server.unassignJob(job);
        }
        AppRun.click(jobList.findViewById(R.id.btn_refresh));
        ExpandableListView jobs = jobList.findViewById(R.id.lvExp);
        AppRun.waitUntil("the empty job list", () -> jobs.getExpandableListAdapter().getGroupCount() == 0);

        Robolectric.buildService(LocationService.class, startedLocationService()).create().startCommand(0, 1);
        AppRun.idle();
        // on the road, away from the depot
        fix(-33.8150, 151.1050);
        AppRun.waitUntil("a report away from home", () -> "0".equals(jobList.getSharedPreferences("logindata", Context.MODE_PRIVATE)
                .getString("isGeoHomeLocation", "")));
        assertNull(offer());

        fix(-33.8612, 151.1983);
        AppRun.waitUntil("the log-off offer", () -> offer() != null);
        AppRun.click(offer().getButton(AlertDialog.BUTTON_POSITIVE));
        // log off goes on to the end-of-day question, which asks for the odometer; YES logs out with it
        MaterialDialog confirmation = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Enter the truck's odometer reading", text(confirmation, R.id.txtMessgae));
        assertEquals("Do you want to complete this job?", text(confirmation, R.id.txtMessgae2));
        ((EditText) confirmation.findViewById(R.id.et_verify_odometer_reading)).setText("120680");
        AppRun.click(confirmation.getActionButton(DialogAction.POSITIVE));
        AppRun.waitUntil("the logout", () -> count("/api/logout.php") == 1);
        assertEquals("120680", server.calls("/api/logout.php").get(0).getString("odometer_reading"));
    }

    /** The text the dialog shows in the view (null if hidden). */
    private static String text(MaterialDialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view.isShown() ? view.getText().toString() : null;
    }

    /** The log-off offer, if it is showing. */
    private static AlertDialog offer() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && "You 've no new jobs. Would you like to".equals(String.valueOf(shadowOf(dialog).getMessage())) ? dialog : null;
    }

    /** The start the app asked for when the driver logged in. */
    private static Intent startedLocationService() {
        for (Intent intent; (intent = shadowOf(AppRun.app()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(LocationService.class.getName())) {
                return intent;
            }
        }
        throw new AssertionError("the location service was not started");
    }

    private static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        AppRun.idle();
    }
}
