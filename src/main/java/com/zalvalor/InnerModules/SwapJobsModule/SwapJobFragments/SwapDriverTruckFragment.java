/*
 * Runs the first swap-job step, where the user picks a driver/truck from the local database and
 * may narrow the list with a search. A radio group chooses among online driver-truck pairs,
 * offline drivers and offline trucks. The checked id is stored in swapHelper.truckDriverMode, so
 * the same mode is reloaded when the fragment is created again. Two lists are kept:
 * arrAllDriverTruckDetail is loaded once as the search pool, and arrDriverTruckDetail holds the
 * current mode's rows shown by the adapter. A search longer than two characters swaps in a new
 * adapter over the filtered pool, and clearing the query reloads the mode list through resetUI.
 * Next proceeds only when the shared helper holds a selection.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobFragments;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.InnerModules.SwapJobsModule.Model.DriverTruckDetailModel;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobAdapters.TrucksDriversAdapter;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobMaster.SwapJobsActivity;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class SwapDriverTruckFragment extends Fragment {
    FloatingSearchView floatingSearchView; //For searching

    //Radio buttons
    RadioGroup rgDriverTruck;
    /**
     * The radio button ids double as mode values, stored in swapHelper.truckDriverMode and handed
     * to the adapter.
     */
    RadioButton rbOnlineDriverTruck, rbOfflineDriver, rbOfflineTruck;

    //Recycler view to display the truck and drivers
    RecyclerView rvDriverTruck;
    LinearLayoutManager layoutManager; //This allows us to display the data in the straight list
    TrucksDriversAdapter trucksDriversAdapter; //This is the adapter for the recycler view

    //Array List
    ArrayList<DriverTruckDetailModel> arrAllDriverTruckDetail = new ArrayList<DriverTruckDetailModel>();
    /**
     * Replaced by a new ArrayList on every mode change, so the adapter's list reference has to be
     * reassigned each time.
     */
    ArrayList<DriverTruckDetailModel> arrDriverTruckDetail = new ArrayList<DriverTruckDetailModel>();
    ArrayList<DriverTruckDetailModel> arrSearchResults = new ArrayList<DriverTruckDetailModel>();


    ImageButton btnNext, btnBack;

    SwapHelper swapHelper;

    Request request;

    //Search Mode
    boolean isSearchMode=false;
    /**
     * Last query that triggered a filter or a reset.
     */
    String queryToSearch = "";

    //Database
    DB db;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment's view is returned as is.
        View v = inflater.inflate(R.layout.fragment_swap_driver_truck,null);

        intializeView(v);
        return v;
    }

    private void intializeView(View v) {
        floatingSearchView = v.findViewById(R.id.fsv_driver_truck);
        rgDriverTruck = (RadioGroup)v.findViewById(R.id.rg_driver_truck);
        rbOnlineDriverTruck = (RadioButton)v.findViewById(R.id.rb_online_t_d);
        rbOfflineDriver = (RadioButton)v.findViewById(R.id.rb_offline_d);
        rbOfflineTruck = (RadioButton) v.findViewById(R.id.rb_offline_t);

        rvDriverTruck = (RecyclerView)v.findViewById(R.id.rv_driver_truck);

        // Next and Back belong to the activity layout and are shared with the other steps.
        btnNext =getActivity().findViewById(R.id.ibtn_next);
        btnNext.setVisibility(View.VISIBLE);

        btnBack = (ImageButton)getActivity().findViewById(R.id.btn_back);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fetched before init, because the adapter is built with the helper's truckDriverMode.
        swapHelper = SwapHelper.getInstance();
        swapHelper.curFragmentName = "SwapDriverTruckFragment";

        db = DB.getInstance(getActivity());
        request = Request.getInstance();

        // init must run before initializeRadioButtonData, which writes into the adapter that init
        // creates. The radio listener only fires on user changes, so the first list is loaded by
        // the explicit call with the saved mode.
        init();
        initFooter();
        initializeData();

        initRadioGroupDetail();

        initializeRadioButtonData(swapHelper.truckDriverMode);
    }

    private void init() {
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //Orientation of Layout

        // The adapter starts on the empty mode list, which initializeRadioButtonData then fills.
        trucksDriversAdapter = new TrucksDriversAdapter(getActivity(),arrDriverTruckDetail,swapHelper.truckDriverMode); //Adapter that we will use
        rvDriverTruck.setAdapter(trucksDriversAdapter); //Setting the adapter of recycler view

        rvDriverTruck.setLayoutManager(layoutManager); //Setting the layout of recycler view

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (swapHelper.selectedDriverTruck!=null){
                    SwapJobsActivity.instance.replaceFragment(new SwapLocationFragment(),
                            "SwapLocationFragment","slide");
                }else{
                    Toast.makeText(getActivity(),"Please Select the truck first",
                            Toast.LENGTH_LONG).show();
                }
            }
        });


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back clears both selections and the static helper, marks the base activity as
                // out of the swap flow, and finishes. planSwapMode is reset through the local
                // reference, which is the same object the confirmation step may have added to
                // MyHelper.arrSwapHelper.
                swapHelper.selectedDriverTruck = null;
                swapHelper.swapLocationDetail = null;
                SwapHelper.instance = null;

                BaseActivity.instance.isSwapJobActivity = false;

                if (swapHelper.planSwapMode.matches("1")){
                    swapHelper.planSwapMode = "";
                }

                getActivity().finish();
            }
        });

        //Setting up listener for search
        floatingSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String queryToSearch) {
                Log.v("ScrollView",queryToSearch);

                // Only the change from text to empty resets the list. Queries of one or two
                // characters do nothing: typing "ab" leaves the list as it is, and "abc" filters.
                if (!oldQuery.equals("") && queryToSearch.equals("")) {
                    //reset UI without searching
                    isSearchMode=false;
                    SwapDriverTruckFragment.this.queryToSearch=queryToSearch;
                    //clear all suggestions
                    floatingSearchView.clearSuggestions();
                    resetUI();

                } else if(queryToSearch.length()>2){
                    isSearchMode = true;
                    SwapDriverTruckFragment.this.queryToSearch = queryToSearch;

                    //show search progress
                    floatingSearchView.showProgress();

                    //filter the loaded drivers and trucks with the new query
                    fetchQueryForResults(queryToSearch);

                }

            }
        });

        floatingSearchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {

            @Override
            public void onFocus() {
            }

            @Override
            public void onFocusCleared() {
            }

        });
    }


    //Function to call when the search is ended
    private void resetUI() {
        // Rebuilds the list for the current mode the same way initializeRadioButtonData does, but
        // without clearing the query. It updates whichever adapter is installed, which after a
        // search is the search adapter. Any other mode leaves arrDriverTruckDetail unchanged.
        if (swapHelper.truckDriverMode==R.id.rb_online_t_d){
            Cursor c = db.onlineDriverTruckDetail(request.driverId);

            arrDriverTruckDetail = new ArrayList<DriverTruckDetailModel>();
            while (c.moveToNext()) {
                DriverTruckDetailModel driverTruckDetailModel = new DriverTruckDetailModel(c);
                arrDriverTruckDetail.add(driverTruckDetailModel);
            }
            c.close();
        }else if (swapHelper.truckDriverMode == R.id.rb_offline_d){
            arrDriverTruckDetail = new ArrayList<DriverTruckDetailModel>();

            Cursor c = db.offlineDriverDetail();

            while(c.moveToNext()){
                DriverTruckDetailModel driverTruckDetailModel = new DriverTruckDetailModel(c);

                arrDriverTruckDetail.add(driverTruckDetailModel);
            }
            c.close();
        }
        else if (swapHelper.truckDriverMode == R.id.rb_offline_t){
            arrDriverTruckDetail = new ArrayList<DriverTruckDetailModel>();

            Cursor c = db.offlineTruckDetail();

            while(c.moveToNext()){
                DriverTruckDetailModel driverTruckDetailModel = new DriverTruckDetailModel(c);

                arrDriverTruckDetail.add(driverTruckDetailModel);
            }
            c.close();
        }

        trucksDriversAdapter.truckDriverMode = swapHelper.truckDriverMode;
        trucksDriversAdapter.arrDriverTruckDataModels=arrDriverTruckDetail;
        trucksDriversAdapter.notifyDataSetChanged();
    }

    private void fetchQueryForResults(String query) {
        // Searches the full pool, not the current mode's list, so results can include rows from
        // other modes.
        arrSearchResults = filterSearchedQuery(query,arrAllDriverTruckDetail);

        // With no matches the adapter is not replaced, so the previous list stays on screen.
        if (arrSearchResults.size()>0){
            trucksDriversAdapter = new TrucksDriversAdapter(getActivity(),arrSearchResults,swapHelper.truckDriverMode); //Adapter that we will use

            rvDriverTruck.setAdapter(trucksDriversAdapter); //Setting the adapter of recycler view

        }

        floatingSearchView.hideProgress();
    }

    public ArrayList<DriverTruckDetailModel> filterSearchedQuery(String query, ArrayList<DriverTruckDetailModel> arr) {
        arrSearchResults = new ArrayList<DriverTruckDetailModel>();

        for (int i=0;i<arr.size();i++){
            // Skips rows whose name and rego are both empty strings.
            if (arr.get(i).getFullName().matches("") && arr.get(i).getTruckRego().matches("")){
                continue;
            }

            // Spaces are removed from the name and rego but not from the query, so a query
            // containing a space never matches.
            String driverName = arr.get(i).getFullName().replace(" ","").toLowerCase();
            String truckRego = arr.get(i).getTruckRego().replace(" ","").toLowerCase();

            if (driverName.contains(query.toLowerCase()) || truckRego.contains(query.toLowerCase())){
                arrSearchResults.add(arr.get(i));
            }
        }
        // The same list is also left in the arrSearchResults field.
        return arrSearchResults;
    }


    private void initFooter() {
        LinearLayout footer = getActivity().findViewById(R.id.job_footer);
        RelativeLayout rv = getActivity().findViewById(R.id.job_footer_r);

        rv.setVisibility(View.VISIBLE);

        // This step adds no footer buttons, so the footer is only cleared.
        footer.removeAllViews();
    }


    private void initializeData() {
        // Regular rows come from getAllDriverTruckDetail with the current driverId; the rows from
        // getNoDriverTruckDetail below are built with the two-argument constructor and a true
        // flag.
        Cursor c = db.getAllDriverTruckDetail(request.driverId);

        while (c.moveToNext()) {
            DriverTruckDetailModel driverTruckDetailModel = new DriverTruckDetailModel(c);
            arrAllDriverTruckDetail.add(driverTruckDetailModel);
        }
        c.close();

        Cursor cNoDriverTruck = db.getNoDriverTruckDetail();
        while (cNoDriverTruck.moveToNext()) {
            DriverTruckDetailModel driverTruckDetailModel = new DriverTruckDetailModel(cNoDriverTruck,true);
            arrAllDriverTruckDetail.add(driverTruckDetailModel);
        }
        cNoDriverTruck.close();
    }


    private void initRadioGroupDetail() {
        rgDriverTruck.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int selectedId) {
                // Stored before reloading, so resetUI and a recreated fragment use the new mode.
                swapHelper.truckDriverMode = selectedId;
                initializeRadioButtonData(selectedId);
            }
        });

    }

    private void initializeRadioButtonData(int selectedId) {
        switch (selectedId){
            case R.id.rb_online_t_d:
                // Each mode first clears the search box, then loads its own rows from the database
                // into a fresh list.
                floatingSearchView.clearQuery();

                arrDriverTruckDetail  = new ArrayList<DriverTruckDetailModel>();

                Cursor c = db.onlineDriverTruckDetail(request.driverId);

                while(c.moveToNext()){
                    DriverTruckDetailModel driverTruckDetailModel = new DriverTruckDetailModel(c);

                    arrDriverTruckDetail.add(driverTruckDetailModel);
                }
                c.close();
                break;

            case R.id.rb_offline_d:
                floatingSearchView.clearQuery();

                arrDriverTruckDetail = new ArrayList<DriverTruckDetailModel>();

                Cursor offlineCursor = db.offlineDriverDetail();

                while(offlineCursor.moveToNext()){
                    DriverTruckDetailModel driverTruckDetailModel = new DriverTruckDetailModel(offlineCursor);

                    arrDriverTruckDetail.add(driverTruckDetailModel);
                }
                offlineCursor.close();
                break;

            case R.id.rb_offline_t:
                floatingSearchView.clearQuery();

                arrDriverTruckDetail = new ArrayList<DriverTruckDetailModel>();

                offlineCursor = db.offlineTruckDetail();

                while(offlineCursor.moveToNext()){
                    DriverTruckDetailModel driverTruckDetailModel = new DriverTruckDetailModel(offlineCursor);

                    arrDriverTruckDetail.add(driverTruckDetailModel);
                }
                offlineCursor.close();
                break;

            // Any other id, such as none checked, shows an empty list.
            default:
                arrDriverTruckDetail = new ArrayList<DriverTruckDetailModel>();
        }

        // Both the mode and the list are reassigned, because arrDriverTruckDetail is now a
        // different object than the one the adapter held.
        trucksDriversAdapter.truckDriverMode = selectedId;
        trucksDriversAdapter.arrDriverTruckDataModels=arrDriverTruckDetail;
        trucksDriversAdapter.notifyDataSetChanged();

    }
}
