/*
 * Checks the job list's notifications button before and after messages arrive. With none stored, a
 * click shows a "No Notification Available" toast and starts no activity. After two pushed
 * messages and an idle loop, a click opens the notifications screen, whose list must show the
 * later message first.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The allocator's messages reach the driver (through Ably) and are kept; the job list's
 * notifications button opens the list of them, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // Message delivery here depends on this setting being on when the app logs in.
        server.setSetting("ably_enabled", "1");
    }

    @Test
    public void driverReadsTheAllocatorsMessagesFromTheJobList() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        View button = jobList.findViewById(R.id.btn_notification);
        AppRun.click(button);
        assertEquals("No Notification Available", ShadowToast.getTextOfLatestToast());
        // A null next activity shows that the empty case stops at the toast.
        assertEquals(null, shadowOf(jobList).peekNextStartedActivity());

        server.pushNotification("3", "Gate 2 is closed today", "custom");
        server.pushNotification("3", "Weighbridge opens at 7", "custom");
        // Lets the app handle both pushes and store them before the button is clicked again.
        AppRun.idle();
        AppRun.click(button);

        Notification notifications = AppRun.openStarted(jobList, Notification.class);
        ListView list = notifications.findViewById(R.id.lvNotification);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Weighbridge opens at 7", message(list, 0));
        assertEquals("Gate 2 is closed today", message(list, 1));
    }

    /**
     * Asks the adapter for a fresh row each time by passing a null view to reuse, so the text read
     * belongs to that position.
     */
    private static String message(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtTitle)).getText().toString();
    }
}
