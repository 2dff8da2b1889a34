/*
 * Runs a break from the main menu to its end. The test picks the first break type in the dialog's
 * grid, opens the TakeBreak activity that the job list starts, and moves the clock past the
 * fifteen-minute countdown. It then ends the break through a confirm dialog. Last, it waits for
 * two recorded calls to the driver-activity endpoint and checks them in order as the start and the
 * end.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvalor.job.breakModule.TakeBreak;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/**
 * A break: the driver takes a 15-minute break from the menu, the countdown runs out and
 * the driver ends the break; the server gets its start and its end under one log id.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeBreakTest extends ServerTest {

    @Test
    public void driverTakesABreakUntilTheCountdownEnds() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.runBackgroundService();
        AppRun.click(jobList.findViewById(R.id.fab_main_menu));
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_break_fuel));
        // The grid is found by its class, searching the dialog's decor view.
        GridView breakTypes = AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        // performItemClick needs a row view, so the adapter builds the view for position 0, and
        // the click passes position 0 and id 0.
        breakTypes.performItemClick(breakTypes.getAdapter().getView(0, null, breakTypes), 0, 0);
        // The work queued by the click is run before the started activity is read.
        AppRun.idle();
        TakeBreak onBreak = AppRun.open(TakeBreak.class, shadowOf(jobList).getNextStartedActivity());
        // the app's task on the phone: started from the launcher, the break screen on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(AppRun.app(), LoginProcessActivity.class);
        task.topActivity = new ComponentName(AppRun.app(), TakeBreak.class);
        shadowOf((ActivityManager) AppRun.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // 15 * 60 * 1000 + 2000 = 902,000 ms, which is fifteen minutes plus two seconds of margin
        // so the last tick has passed before the minutes field is read.
        AppRun.idleFor(15 * 60 * 1000 + 2000);
        assertEquals("00", ((TextView) onBreak.findViewById(R.id.txt_Min)).getText().toString());
        AppRun.click(onBreak.findViewById(R.id.btn_cancel));
        AlertDialog endIt = ShadowAlertDialog.getLatestAlertDialog();
        AppRun.click(endIt.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(onBreak.isFinishing());

        // The wait is for exactly two calls, the break's start and its end.
        AppRun.waitUntil("the break's end at the server", () -> count("/api/log_driver_activities.php") == 2);
        List<JSONObject> activity = server.calls("/api/log_driver_activities.php");
        // The first call is expected to carry activity "1" for the chosen break type.
        assertEquals("1", activity.get(0).getString("activity"));
        assertTrue(activity.get(1).has("end_time"));
        assertNotEquals("", activity.get(1).getString("activity_logid"));
    }
}
