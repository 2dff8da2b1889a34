/*
 * Finishes job 101 as part of dynamic run 1 and opens the new-job form. There it picks the second
 * drop-off address and the Road Base product, then creates the job. The toast text carries the new
 * job's id, which is used to fetch the created job from the server. Its parent, drop-off location,
 * supplier flag and single item are then checked.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.job.DoJob;
import com.zalvalor.job.DynamicNewJobFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * At the end of a job of a dynamic run the driver makes the run's next job from
 * the job's contacts, picking the drop-off address and the product and leaving the pickup open.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicNewJobTest extends ServerTest {

    @Test
    public void driverMakesNextJobOfRunFromContactsAddressesAndProducts() throws Exception {
        DoJob doJob = DynamicRunTest.finishDynamicJob(server, "1");

        AppRun.click(doJob.findViewById(R.id.btn_new_job));
        AppRun.waitUntil("the new job form", () -> doJob.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof DynamicNewJobFragment);
        // Gives both RecyclerViews time to lay out and bind their rows before they are read.
        AppRun.idleFor(100);
        RecyclerView dropOffs = doJob.findViewById(R.id.ehrv_customer_address);
        assertEquals(2, dropOffs.getAdapter().getItemCount());
        // Position 1 is the second of the two drop-off addresses.
        View balmain = row(dropOffs, 1);
        assertTrue(((TextView) balmain.findViewById(R.id.txt_contact_address)).getText().toString().contains("5 Quay Road"));
        AppRun.click(balmain.findViewById(R.id.rb_no_cust_address));
        RecyclerView products = doJob.findViewById(R.id.ehrv_item_list);
        // Every product row whose name contains Road Base gets its select button clicked; the
        // created job must still end up with exactly one item, 502.
        for (int i = 0; i < products.getAdapter().getItemCount(); i++) {
            if (((TextView) row(products, i).findViewById(R.id.txt_item_name)).getText().toString().contains("Road Base")) {
                AppRun.click(row(products, i).findViewById(R.id.iv_select_location));
            }
        }
        AppRun.click(doJob.findViewById(R.id.btn_create_job));

        AppRun.waitUntil("the new job", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("New job created"));
        // The toast reads "New job created <id>", so removing the prefix leaves the id used to
        // look the job up.
        JSONObject created = server.job(ShadowToast.getTextOfLatestToast().substring("New job created ".length()));
        assertEquals("101", created.getString("job_parent"));
        assertEquals("212", created.getString("Customer_LocationId"));
        assertEquals("1", created.getString("isDynamicSupplierAddress"));
        JSONArray items = created.getJSONArray("items_json");
        assertEquals(1, items.length());
        assertEquals("502", items.getJSONObject(0).getString("itemID"));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position with no laid-out holder, so
     * this works only for rows already bound.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
