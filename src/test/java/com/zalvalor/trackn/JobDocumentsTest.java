/*
 * Checks that job documents sit behind the driver's PIN. A 60×40 PNG is stored on the server
 * twice: once for job 101 and once for location 211. After a wrong PIN shows a toast and the right
 * one is accepted, both document lists fill. The docList call must name job 101. Opening the job
 * document starts PdfReader, whose first page must be the 60-pixel-wide image.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvalor.job.DoJob;
import com.zalvalor.trackn.DocumentModule.PreviewDocumentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** During a job the driver opens its documents behind the document PIN and reads one. */
@RunWith(RobolectricTestRunner.class)
public class JobDocumentsTest extends ServerTest {

    @Test
    public void driverUnlocksJobDocumentsWithPinAndOpensOne() throws Exception {
        // Turns the PIN gate on, so opening documents first shows the PIN dialog.
        server.setSetting("docAccessibiltyPinState", "1");
        // Driver 7's PIN on the server is the one accepted below. The first attempt uses a
        // different value.
        server.updateDriver("7", new JSONObject().put("driverCurrentPin", "4821"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Writes a blank 60×40 image. Its width is what the last assertion checks.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        server.addDocument("job", "101", "Site plan", "png", "image/png", png.toByteArray());
        server.addDocument("location", "211", "Gate codes", "png", "image/png", png.toByteArray());
        DoJob doJob = AppRun.startJob(AppRun.loginToJobList(server), 0);

        AppRun.click(doJob.findViewById(R.id.btn_jobDocs));
        PreviewDocumentActivity preview = AppRun.open(PreviewDocumentActivity.class, shadowOf(doJob).getNextStartedActivity());
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pin.findViewById(R.id.et_otp)).setText("0000");
        AppRun.click(pin.findViewById(R.id.btn_submit_pin));
        assertEquals("Pin is Not Correct", ShadowToast.getTextOfLatestToast());
        ((EditText) pin.findViewById(R.id.et_otp)).setText("4821");
        AppRun.click(pin.findViewById(R.id.btn_submit_pin));

        ListView jobDocs = preview.findViewById(R.id.listDriver);
        // The document list loads in the background after the PIN is accepted. The wait lasts
        // until the job list has at least one row.
        AppRun.waitUntil("the job's documents", () -> jobDocs.getAdapter() != null && jobDocs.getAdapter().getCount() > 0);
        // job_ids is sent as a JSON array in a string. Its first entry must be the open job.
        assertEquals("101", new JSONArray(server.calls("/api/docList.php").get(0).getString("job_ids")).getJSONObject(0).getString("idJobCustomer"));
        ListView locationDocs = preview.findViewById(R.id.listTruck);
        // The location list is checked without its own wait. The test expects it to be filled by
        // the time the job list is.
        assertEquals(1, locationDocs.getAdapter().getCount());
        View row = jobDocs.getAdapter().getView(0, null, jobDocs);
        // Checked with startsWith, so any text shown after the title does not matter.
        assertTrue(((TextView) row.findViewById(R.id.txtDoctitle)).getText().toString().startsWith("Site plan"));

        AppRun.click(row);
        Intent open = shadowOf(preview).getNextStartedActivity();
        // Even a PNG document opens in PdfReader.
        assertEquals(PdfReader.class.getName(), open.getComponent().getClassName());
        PdfReader reader = AppRun.open(PdfReader.class, open);
        // PdfReader's content root is a ScrollView holding a LinearLayout, with one ImageView per
        // page.
        ScrollView content = (ScrollView) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        LinearLayout pages = (LinearLayout) content.getChildAt(0);
        AppRun.waitUntil("the document's page", () -> pages.getChildCount() > 0);
        // 60 is the width of the image stored above.
        assertEquals(60, ((ImageView) pages.getChildAt(0)).getDrawable().getIntrinsicWidth());
    }
}
