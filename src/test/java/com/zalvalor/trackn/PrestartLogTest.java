package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvalor.trackn.PrestartManagement.PrestartLogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 42: the prestart log shows the truck's checklist that the driver passed at login, with its
 * questions.
 */
@RunWith(RobolectricTestRunner.class)
public class PrestartLogTest extends ServerTest {

    @Test
    public void prestartLogShowsTheChecklistPassedAtLogin() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.click(jobList.findViewById(R.id.fab_main_menu));
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_prestart_log));
        PrestartLogActivity log = AppRun.open(PrestartLogActivity.class, shadowOf(jobList).getNextStartedActivity());

        AppRun.waitUntil("the history", () -> {
            ListView list = log.findViewById(R.id.listview_checklist_log);
            return list != null && list.getAdapter() != null;
        });
        assertEquals("3", server.calls("/api/get_checklist_history.php").get(0).getString("truckid"));
        ListView list = log.findViewById(R.id.listview_checklist_log);
        assertEquals(1, list.getAdapter().getCount());
        View entry = list.getAdapter().getView(0, null, list);
        assertEquals("Driver Name : Sam Carter", ((TextView) entry.findViewById(R.id.txt_driver_name)).getText().toString());
        ListAdapter questions = ((ListView) entry.findViewById(R.id.listView_checklist_question)).getAdapter();
        assertEquals(3, questions.getCount());
        View first = questions.getView(0, null, list);
        assertTrue(((TextView) first.findViewById(R.id.txt_question)).getText().toString().contains("Tyres and wheels in good order?"));
    }
}
