/*
 * Drives login through the prestart checklist with one pass, one fail with a comment and a photo,
 * and one n/a answer. It then checks what the server received and how the prestart log screen
 * shows it. The lambda given to AppRun.openJobList answers the checklist before the job list
 * opens, and answer picks radio buttons by their position in each row. The order matters: the
 * checklist post is read first, then the background service is run so the photo upload can be
 * awaited, and only then is the log opened from the main menu.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvalor.trackn.PrestartManagement.PrestartLogActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The prestart log shows the truck's checklist that the driver answered at login, with its
 * questions and each answer's icon.
 */
@RunWith(RobolectricTestRunner.class)
public class PrestartLogTest extends ServerTest {

    @Test
    public void prestartLogShowsTheChecklistAnsweredAtLogin() throws Exception {
        // The answers are given inside the callback, so the checklist is filled in before login
        // reaches the job list that this call returns.
        JobListTest jobList = AppRun.openJobList(server, questions -> {
            answer(questions, 0, 0);
            // The failed row is kept so its comment field and camera button can be used; the
            // comment is what the Reason check below expects.
            View failed = answer(questions, 1, 1);
            ((TextView) failed.findViewById(R.id.edComment)).setText("Left indicator out");
            AppRun.click(failed.findViewById(R.id.ivCameraImages));
            // The photo is taken against the login screen, since the checklist is shown there and
            // not on the job list.
            JobRun.takePhoto(AppRun.loginScreen);
            answer(questions, 2, 2);
        });
        // Only the first call to the save endpoint is read; its response field is a JSON array
        // held as a string, with one object per question in screen order.
        JSONArray sent = new JSONArray(server.calls("/api/saveChecklistCompletingResponse.php").get(0).getString("response"));
        assertEquals("y n na", sent.getJSONObject(0).getString("Answer") + " " + sent.getJSONObject(1).getString("Answer")
                + " " + sent.getJSONObject(2).getString("Answer"));
        assertEquals("Left indicator out", sent.getJSONObject(1).getString("Reason"));
        // Running the background service lets the queued checklist photo go out; the wait below
        // looks only for the upload tagged with question id 12.
        AppRun.runBackgroundService();
        JobRun.waitForCall(server, "/api/prestart_response_image_upload.php", call -> call.optString("checklist_questionID").equals("12"));
        AppRun.click(jobList.findViewById(R.id.fab_main_menu));
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_prestart_log));
        // The log activity is built from the intent the job list recorded, rather than from a real
        // activity launch.
        PrestartLogActivity log = AppRun.open(PrestartLogActivity.class, shadowOf(jobList).getNextStartedActivity());

        // Waits until both the list and its adapter exist, since the adapter is set only once the
        // history has arrived.
        AppRun.waitUntil("the history", () -> {
            ListView list = log.findViewById(R.id.listview_checklist_log);
            return list != null && list.getAdapter() != null;
        });
        assertEquals("3", server.calls("/api/get_checklist_history.php").get(0).getString("truckid"));
        ListView list = log.findViewById(R.id.listview_checklist_log);
        // A single entry: the checklist answered at this login is the only one in the history.
        assertEquals(1, list.getAdapter().getCount());
        View entry = list.getAdapter().getView(0, null, list);
        assertEquals("Driver Name : Sam Carter", ((TextView) entry.findViewById(R.id.txt_driver_name)).getText().toString());
        // Each entry holds a nested list of its questions, with one row per answer.
        ListAdapter questions = ((ListView) entry.findViewById(R.id.listView_checklist_question)).getAdapter();
        assertEquals(3, questions.getCount());
        View first = questions.getView(0, null, list);
        assertTrue(((TextView) first.findViewById(R.id.txt_question)).getText().toString().contains("Tyres and wheels in good order?"));
        assertEquals("Left indicator out", ((TextView) questions.getView(1, null, list).findViewById(R.id.txt_reason)).getText().toString());
        // The expected icons in question order are yes, no and n/a, matching the options 0, 1 and
        // 2 given at login; the drawable names are used as they stand.
        int[] icons = {R.drawable.qustion_yes, R.drawable.question_no, R.drawable.question_na};
        for (int i = 0; i < 3; i++) {
            ImageView icon = questions.getView(i, null, list).findViewById(R.id.imv_response);
            // getCreatedFromResId reports which resource the shadow drawable was loaded from, so
            // each icon is compared by resource id rather than by image.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    /** Picks the answer (0 pass, 1 fail, 2 n/a) of a question on the prestart screen; returns its row. */
    private static View answer(ListView questions, int question, int option) {
        // The row comes straight from the adapter with no recycled view, so the list does not need
        // to be laid out first.
        View row = questions.getAdapter().getView(question, null, questions);
        RadioGroup answers = row.findViewById(R.id.radioGroup1);
        // The option is an index into the group's children, so 0, 1 and 2 depend on the pass,
        // fail, n/a button order in the row layout.
        answers.check(answers.getChildAt(option).getId());
        return row;
    }
}
