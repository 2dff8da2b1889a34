package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvalor.services.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Services: with tracking kept to active jobs the settings screen says so; with continuous
 * tracking it shows the location service as stopped, and its Start button has Android start it
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsServicesTest extends ServerTest {

    @Test
    public void driverRestartsTheLocationService() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        // the seeded Allocator setting keeps tracking to active jobs, so nothing is offered to restart
        SettingsActivity settings = openSettings(jobList);
        assertEquals("Location service is set to work with active jobs only by Allocator",
                ((TextView) row(settings, "Location Tracking Services").findViewById(R.id.txt_set_detail)).getText().toString());
        settings.finish();

        jobList.getSharedPreferences("logindata", Context.MODE_PRIVATE).edit().putString("continuous_tracking", "1").apply();
        settings = openSettings(jobList);
        while (shadowOf(AppRun.app()).getNextStartedService() != null) {
            // what the login started is not looked at here
        }

        View row = row(settings, "Location Tracking Services");
        assertEquals("Location Service is not running, Please restart the Location services",
                ((TextView) row.findViewById(R.id.txt_set_detail)).getText().toString());
        AppRun.click(row.findViewById(R.id.btn_set_detail));

        AppRun.waitUntil("the service to be started", () -> shadowOf(AppRun.app()).peekNextStartedService() != null);
        Intent started = shadowOf(AppRun.app()).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        assertEquals("Location Service is running correctly", ((TextView) row.findViewById(R.id.txt_set_detail)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btn_set_detail).getVisibility());
    }

    /** Opens settings from the job list's menu (also used by SettingsToolsTest). */
    static SettingsActivity openSettings(JobListTest jobList) {
        AppRun.click(jobList.findViewById(R.id.fab_main_menu));
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_view_settings));
        return AppRun.open(SettingsActivity.class, shadowOf(jobList).getNextStartedActivity());
    }

    /** The settings row with the given name (also used by SettingsToolsTest). */
    static View row(SettingsActivity settings, String name) {
        ListView list = settings.findViewById(R.id.listView_setting_details);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label = row.findViewById(R.id.txt_set_name);
            if (label != null && label.getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no setting " + name);
    }
}
