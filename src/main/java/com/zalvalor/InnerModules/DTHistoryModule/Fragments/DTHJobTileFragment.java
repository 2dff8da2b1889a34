/*
 * Shows a vertical list of job header tiles built from stored delivery-type records, or an
 * empty-state view when there are none. onCreateView inflates the layout and binds the views and a
 * vertical layout manager. onActivityCreated, which runs afterwards, reads each row's
 * jobHeaderData column as a JSON object into jobHeadData and hands the array to
 * DTHJobHeaderAdapter. The array is only loaded while it is null or empty, so a fragment that
 * still holds a filled array skips the query.
 */
package com.zalvalor.InnerModules.DTHistoryModule.Fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.InnerModules.DTHistoryModule.Adapters.DTHJobHeaderAdapter;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTHJobTileFragment extends Fragment {
    RecyclerView rvTile;
    LinearLayoutManager llRvTileMan;
    /**
     * Holds one JSON object per delivery-type row and also acts as a cache, since a non-empty
     * array skips the database read.
     */
    JSONArray jobHeadData;
    HorizontalScrollView hScVParent;
    RelativeLayout emptyView;
    public DTHJobTileFragment(){
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records this screen's tag in the shared static MyHelper.dthFragmentLocation, which each
        // fragment in this module overwrites when it starts.
        MyHelper.dthFragmentLocation = "JobRaTileFragment";
        if (jobHeadData == null || jobHeadData.length() == 0) {
            jobHeadData = new JSONArray();
            Cursor cursor = DB.getInstance(getActivity()).getAllDeliveryTypeData();
            try {
                // With zero rows the empty view is shown and the scroll container hidden, and the
                // adapter step below is skipped because the array stays empty.
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            // Each row must hold JSON object text in jobHeaderData. A row that
                            // fails to parse throws JSONException, which ends the loop and keeps
                            // the rows already added.
                            JSONObject objectHead = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("jobHeaderData")));
                            jobHeadData.put(objectHead);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    // The layout manager is only attached on the path where rows were found and
                    // parsed.
                    rvTile.setLayoutManager(llRvTileMan);
                    emptyView.setVisibility(View.GONE);
                    hScVParent.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    hScVParent.setVisibility(View.GONE);
                }
            } catch (JSONException e) {

                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        
        // Runs whether or not the query ran, so the tiles are rebuilt from the held array when it
        // is already filled.
        if (jobHeadData.length() > 0) {
            DTHJobHeaderAdapter adapter = new DTHJobHeaderAdapter(getContext(), jobHeadData);
            rvTile.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_tile, container, false);
        initializeViews(view);
        return view;
    }

    private void  initializeViews(View view){

        rvTile = (RecyclerView) view.findViewById(R.id.job_tile_rv);
        hScVParent = (HorizontalScrollView) view.findViewById(R.id.hsv_content);
        emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        // The manager is vertical, so tiles stack top to bottom inside the horizontal scroll
        // container.
        llRvTileMan = new LinearLayoutManager(getActivity());
        llRvTileMan.setOrientation(RecyclerView.VERTICAL);

    }
}
