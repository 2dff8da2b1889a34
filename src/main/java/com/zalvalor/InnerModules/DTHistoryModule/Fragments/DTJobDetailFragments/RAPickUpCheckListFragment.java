/*
 * Shows one risk assessment of a job, pickup or delivery, chosen by the fragmentType argument,
 * which sets both the heading and the delivery-type column that is read. onActivityCreated parses
 * that column as a JSON array and uses its first object for the checklist items, terms, consignee
 * name and submission time. It then pulls stored image paths for the signature, for each checklist
 * item keyed by itemId, and for the job photos, and attaches each item's paths as imagePath before
 * the checklist adapter is built. When there is no row or the column is null, an empty view is
 * shown instead.
 */
package com.zalvalor.InnerModules.DTHistoryModule.Fragments.DTJobDetailFragments;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.InnerModules.DTHistoryModule.Adapters.DTHChecklistImagesAdapter;
import com.zalvalor.InnerModules.DTHistoryModule.Adapters.DTHJobChecklistAdapter;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.R;
import com.zalvalor.util.ExpandableHeightGridView;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RAPickUpCheckListFragment extends Fragment {

    private static final String ARG_JOB_ID = "jobId";
    TextView tvHeadTitle, tvConsigneeName, tvTermAndCondition, tvSubmittedAt;
    /**
     * Its value is also the column name read from the delivery-type row, such as "pickup" or
     * "delivery".
     */
    private static final String ARG_FRAGMENT_TYPE = "fragmentType";
    RecyclerView rvPickUpCheckListData;
    LinearLayoutManager llmCheckList;
    JSONArray checkListItems;
    ExpandableHeightGridView gvJobImages;
    ImageView signatureIv;
    RelativeLayout emptyView,parentContent;
    /**
     * Array parsed from the chosen column; only index 0 is used.
     */
    JSONArray assessmentData;
    JSONObject assessment;
    RelativeLayout rlTermAndCond;
    private String mJobId, mFragType;

    public RAPickUpCheckListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mJobId = getArguments().getString(ARG_JOB_ID);
            mFragType = getArguments().getString(ARG_FRAGMENT_TYPE);
        }
        MyHelper.dthFragmentLocation  = "JobRaPickupDetailFragment";
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DB dbh = DB.getInstance(getActivity());
            try {
                // Any value other than exactly "pickup" gets the delivery heading.
                tvHeadTitle.setText(mFragType.matches("pickup") ? "Risk Assessment - Pickup" : "Risk Assessment - Delivery");
                    // The views are new each time, so the database and image lookups run again to
                    // set the signature and job photos on them.
                    assessmentData = null;
                    if (assessmentData == null || assessmentData.length() == 0) {
                        // Row for this job; the finally block closes it however the lookups end.
                        Cursor cursor = dbh.getDeliveryTypeData(mJobId);
                        try {
                        if (cursor.getCount() > 0) {
                            // A null column leaves assessmentData null, so the empty view is shown
                            // below.
                            if (cursor.getString(cursor.getColumnIndexOrThrow(mFragType)) != null) {
                                assessmentData = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(mFragType)));
                                // Only the first assessment object is shown; later entries are
                                // ignored.
                                assessment = assessmentData.getJSONObject(0);
                                // "[]" is the fallback argument for checkListData, so a missing
                                // value parses as zero items.
                                checkListItems = new JSONArray(MyHelper.checkStringIsNull(assessment, "checkListData", "[]"));
                                // Signature rows are queried with an empty item id. Each row is
                                // applied to the same ImageView, so a later row replaces an
                                // earlier one.
                                Cursor imageCursor = dbh.getDTRiskImagesAllByJobId(mJobId, mFragType, "signature","");
                                if (imageCursor.getCount() > 0) {
                                    while (imageCursor.moveToNext()) {
                                        String sign = imageCursor.getString(imageCursor.getColumnIndexOrThrow("image_path"));
                                        File imgFile = new File(sign);
                                        // Local files are decoded directly. Otherwise only http or
                                        // https paths load through Picasso, with the launcher icon
                                        // as placeholder and error image. Other paths are skipped.
                                        if (imgFile.exists()) {
                                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                            signatureIv.setImageBitmap(myBitmap);

                                        }else {
                                            if (sign.startsWith("http://") || sign.startsWith("https://")) {
                                               try{
                                                   Picasso.with(getActivity())
                                                           .load(sign)
                                                           .error(R.drawable.ic_launcher)
                                                           .placeholder(R.drawable.ic_launcher)
                                                           .into(signatureIv);
                                               }catch (Exception e){
                                                   e.printStackTrace();
                                                   // A Picasso setup error is logged to Crashlytics as
                                                   // text, and the loop goes on to the next row.
                                                   FirebaseCrashlytics.getInstance().log("" + e);
                                               }
                                            }
                                        }
                                    }
                                }
                                imageCursor.close();

                                for (int i = 0; i < checkListItems.length(); i++) {
                                    JSONObject data = checkListItems.getJSONObject(i);
                                    // One query runs per checklist item, matched by its itemId.
                                    // getString throws JSONException when an item has no itemId,
                                    // which ends the whole load.
                                    Cursor checkListImages = dbh.getDTRiskImagesAllByJobId(mJobId, mFragType, "checkListImage", data.getString("itemId"));
                                    if (checkListImages.getCount() > 0) {
                                        JSONArray checkListImagesPath = new JSONArray();
                                        while (checkListImages.moveToNext()) {
                                            checkListImagesPath.put(checkListImages.getString(checkListImages.getColumnIndexOrThrow("image_path")));
                                        }
                                        // An item whose itemId has two stored images, for example,
                                        // gains imagePath ["p1","p2"], while items without images
                                        // get no imagePath key.
                                        checkListItems.getJSONObject(i).put("imagePath", checkListImagesPath);
                                    }
                                    checkListImages.close();
                                }

                                Cursor jobImages = dbh.getDTRiskImagesAllByJobId(mJobId, mFragType, "jobDTImage", "");
                                if (jobImages.getCount() > 0) {
                                    JSONArray jobImagesPath = new JSONArray();
                                    while (jobImages.moveToNext()) {
                                        jobImagesPath.put(jobImages.getString(jobImages.getColumnIndexOrThrow("image_path")));
                                    }
                                    // The three-column grid is expanded to full height and only
                                    // set up when job photos exist. false is passed to the image
                                    // adapter unchanged.
                                    gvJobImages.setNumColumns(3);
                                    gvJobImages.setExpanded(true);
                                    DTHChecklistImagesAdapter checklistImagesAdapter = new DTHChecklistImagesAdapter(getActivity(), jobImagesPath, false);
                                    gvJobImages.setAdapter(checklistImagesAdapter);
                                }
                                jobImages.close();

                            }
                        }
                        } finally {
                            cursor.close();
                        }
                    }

                // Runs after every load, whether or not an assessment was found.
                if (assessmentData != null && assessmentData.length() > 0) {
                    emptyView.setVisibility(View.GONE);
                    parentContent.setVisibility(View.VISIBLE);
                    // getString throws when term&Conditions is missing, which skips the rest of
                    // this block after the views have already switched to the content layout.
                    tvTermAndCondition.setText(assessment.getString("term&Conditions"));
                    // The items, with any imagePath added above, are paired with
                    // checkListResponse, which is parsed with a "[]" fallback.
                    DTHJobChecklistAdapter checkListAdapter = new DTHJobChecklistAdapter(getActivity(), checkListItems, new JSONArray(MyHelper.checkStringIsNull(assessment, "checkListResponse", "[]")));
                    rvPickUpCheckListData.setAdapter(checkListAdapter);
                    rvPickUpCheckListData.setLayoutManager(llmCheckList);

                    tvConsigneeName.setText("Signed By : " + MyHelper.checkStringIsNull(assessment, "consigneeName", ""));
                    // This is the same object as assessment, and "0:00:0000" is the fallback for a
                    // missing time.
                    tvSubmittedAt.setText("Submission Date : " + MyHelper.checkStringIsNull(assessmentData.getJSONObject(0), "checkListDateAndTime", "0:00:0000"));
                    tvSubmittedAt.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    parentContent.setVisibility(View.GONE);
                    tvSubmittedAt.setVisibility(View.GONE);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_r_a_pick_up_check_list, container, false);
        initializeView(view);
        return view;
    }

    private void initializeView(View view) {
        emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        signatureIv = (ImageView) view.findViewById(R.id.signature_iv);
        gvJobImages = (ExpandableHeightGridView) view.findViewById(R.id.gv_job_images);
        tvConsigneeName = (TextView) view.findViewById(R.id.head_im_t);
        tvHeadTitle = (TextView) view.findViewById(R.id.tv_head_);
        tvTermAndCondition = (TextView) view.findViewById(R.id.tv_term_cond_data_pickup);
        rvPickUpCheckListData = (RecyclerView) view.findViewById(R.id.check_list_pickup);
        parentContent = (RelativeLayout) view.findViewById(com.hbb20.R.id.content);
        rlTermAndCond = (RelativeLayout) view.findViewById(R.id.rv_content_term_cond);
        tvSubmittedAt = (TextView) view.findViewById(R.id.submission_Date);
        // Vertical manager for the checklist, attached after the adapter in onActivityCreated.
        llmCheckList = new LinearLayoutManager(getActivity());
        llmCheckList.setOrientation(RecyclerView.VERTICAL);
    }
}
