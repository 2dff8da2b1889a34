package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With delivery types on, login downloads the customer checklists and the terms; a download
 * that keeps failing is tried again three times, then left until the next login.
 */
@RunWith(RobolectricTestRunner.class)
public class ChecklistDownloadTest extends ServerTest {

    @Test
    public void brokenChecklistDownloadsAreRetriedAFewTimesOnly() throws Exception {
        // entries without their ids fail in the app each time
        server.setSetting("delivery_type_enabled", "1");
        server.setList("customerChecklists", new JSONArray().put(new JSONObject().put("checklistName", "Site entry")));
        server.setList("termsAndConditions", new JSONArray().put(new JSONObject().put("name", "Delivery terms")));
        AppRun.loginToJobList(server);

        AppRun.waitUntil("the retries", () -> count("/api/getCustomerChecklists.php") >= 4 && count("/api/getTermsAndConditions.php") >= 4);
        long end = System.currentTimeMillis() + 2000;
        AppRun.waitUntil("two seconds more", () -> System.currentTimeMillis() > end);
        assertEquals(4, count("/api/getCustomerChecklists.php"));
        assertEquals(4, count("/api/getTermsAndConditions.php"));
    }
}
