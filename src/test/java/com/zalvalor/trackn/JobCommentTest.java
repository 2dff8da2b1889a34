/*
 * Checks two things on the pickup screen of the first job. First, a comment is sent as one
 * job_add_comments call for job 101. Second, the job detail list shows the job number, a contact,
 * the delivery address and a note. The texts and collect helpers flatten every group and child row
 * into one string. The back button must return to the pickup screen.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalvalor.job.DoJob;
import com.zalvalor.job.JobDetailFragment;
import com.zalvalor.job.JobPickUpAddressFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** On the way to the pickup the driver comments on the job and reads its details. */
@RunWith(RobolectricTestRunner.class)
public class JobCommentTest extends ServerTest {

    @Test
    public void driverCommentsOnJobAndReadsItsDetails() throws Exception {
        DoJob doJob = AppRun.startJob(AppRun.loginToJobList(server), 0);

        // The comment button opens the comment box. Submitting it goes back to the pickup address
        // screen, as the next check shows.
        AppRun.click(doJob.findViewById(R.id.btn_comment));
        ((EditText) doJob.findViewById(R.id.edt_comment)).setText("Gate locked, waiting");
        AppRun.click(doJob.findViewById(R.id.btn_comment_submit));

        assertTrue(shown(doJob) instanceof JobPickUpAddressFragment);
        // Comments are queued, so they reach the server only once the queue is flushed.
        AppRun.sendQueuedCalls();
        List<JSONObject> comments = server.calls("/api/job_add_comments.php");
        assertEquals(1, comments.size());
        assertEquals("101", comments.get(0).getString("idJobCustomer"));
        assertEquals("Gate locked, waiting", comments.get(0).getString("comments"));

        AppRun.click(doJob.findViewById(R.id.btn_job_detail));
        assertTrue(shown(doJob) instanceof JobDetailFragment);
        String details = texts(doJob.findViewById(R.id.lv_job_details));
        // The collected text is the failure message, so a miss shows everything the list held.
        assertTrue(details, details.contains("J-101"));
        assertTrue(details, details.contains("Northside Quarry"));
        assertTrue(details, details.contains("88 Pier Street, Pyrmont NSW 2009"));
        assertTrue(details, details.contains("Call on arrival"));

        AppRun.click(doJob.findViewById(R.id.btn_back));
        assertTrue(shown(doJob) instanceof JobPickUpAddressFragment);
    }

    private static Fragment shown(DoJob doJob) {
        return doJob.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The text of every row of the job detail list, all groups expanded. */
    private static String texts(ExpandableListView list) {
        // Builds each group view as expanded and then each of its children, marking the last
        // child, so every row's text is read without scrolling the list.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder all = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            collect(adapter.getGroupView(g, true, null, list), all);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                collect(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list), all);
            }
        }
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        // EditText and Button extend TextView, so their text is collected too, and they are not
        // searched further. Any other ViewGroup is walked depth-first.
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }
}
