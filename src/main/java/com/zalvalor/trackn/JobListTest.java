package com.zalvalor.trackn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.InnerModules.AddJobModule.AddJobActivity;
import com.zalvalor.InnerModules.SwapJobsModule.Model.DriverTruckDetailModel;
import com.zalvalor.InnerModules.SwapJobsModule.Model.SwapLocationDetail;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.adapters.DepotJobAdapter;
import com.zalvalor.adapters.JobListPickupDeliveryAdapter;
import com.zalvalor.adapters.JobListSwapLocationAdapter;
import com.zalvalor.helper.DepotJobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.RequestInterface;
import com.zalvalor.job.DepotJobActivity;
import com.zalvalor.job.DoJob;
import com.zalvalor.util.ExpandableHeightListView;
import com.zalvalor.util.ExpandableHeightRecyclerView;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListTest extends BaseActivity implements RequestInterface {

	

	DB db;
	LinearLayout llrightSpace;
	RelativeLayout  rl_Profile_View;
    String jobsUnloaded="";
	public Dialog dialog;
	public LinearLayout emptyView;
    JSONArray  deliveryJobArray, pickupJobArray,pLAndPDJobs;
	JobListPickupDeliveryAdapter jobListPickupAdapter;
	ExpandableHeightListView lvPickupJob ;
	ExpandableHeightRecyclerView rvSwapJob;

	SharedPreferences jobDetailPreference;
    RelativeLayout rlViewSettings;
    LinearLayout llEndShift;

    RelativeLayout rl_job_acceptance;
	RelativeLayout rl_pick_up_depot;
	RelativeLayout rl_deliever_depot;

	RelativeLayout rlBreakFuel;
    RelativeLayout rlBreakDown;
    RelativeLayout rlPrestartLog;
	RelativeLayout rlLogout;
	RelativeLayout rl_add_button;
	RelativeLayout rlJobSwap;
	RelativeLayout rl_inventory;
	RelativeLayout rlDTH;
	

	boolean isTodayJob = true;
	boolean isOldJobs = false;
	boolean isUnloaded = false;
    boolean isPickUpAndDelivered=false;

	
	Request request2;
	
	String addJobPref = "0";
	String truckMode = "";

    JSONArray jsonJobDetails = null;



    boolean isJobList = false ,isSmall = false;


	

    // detecting whether a group job is present or not
    private void fetchAndMangeJobAutoTransaction() {
        try {
            if(jobDetailPreference != null){
                // Parsing and re-serializing makes a stored value that is not a JSON array throw.
                // Control then jumps to the catch, and only the view-state block below runs.
                String completeJobArrayPrefString = new JSONArray(jobDetailPreference.getString("completeJobArray", "[]")).toString();

                JSONObject object = null;
                String jobgroup = "";
                if(jsonJobDetails != null && jsonJobDetails.length()>0){
                    // Picks the first job that is not a courier shadow (a missing courierShadow
                    // counts as "0"), is still pending pickup, and is not already completed.
                    for (int i = 0; i < jsonJobDetails.length(); i++) {
                        JSONObject jobObject = jsonJobDetails.getJSONObject(i);
                        if (  MyHelper.checkStringIsNull(jobObject,"courierShadow","0").matches("0")) {
                            if (jobObject.getString("status_pickup").matches("0")) {
                                // A job counts as completed when its id appears anywhere in the
                                // serialized completeJobArray text. This is a text search, not a
                                // lookup by element.
                                if (!completeJobArrayPrefString.contains(jobObject.getString("idJobCustomer"))) {
                                    // first pending job found
                                    object = jobObject;
                                    // A jobGroup of "0" means the job has no group; jobgroup then
                                    // stays empty.
                                    if (!object.getString("jobGroup").matches("0")) {
                                        jobgroup = object.getString("jobGroup");
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // Group jobs take the group task only outside PickupDelivery mode. In
                // PickupDelivery mode they fall through to the pickup adapter like any other job.
                if (!jobgroup.matches("")&& !truckMode.matches("PickupDelivery")) {
                    new GroupDoJobAsynsTask(true).execute("0");
                } else {
                    if (truckMode.matches("PickupDelivery") && pickupJobArray != null && pickupJobArray.length()>0){
                        boolean checkForToday = isTodayJob || isOldJobs;
                        jobListPickupAdapter = new JobListPickupDeliveryAdapter(this,pickupJobArray, "pickup", checkForToday, isJobList,isSmall,true);
                        lvPickupJob.setAdapter(jobListPickupAdapter);
                    } else if (object != null) {
                        startReturnToBaseTransaction(object);
                    } else {
                        // No pending job is left, so the shift-ended flag is read from the stored
                        // endShift value.
                        MyHelper.isShiftEnded =
                                getSharedPreferences("serveraddreshistory", MODE_PRIVATE).getString("endShift", "0").matches("1");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // This runs even after a JSONException. The empty view shows only for a non-null, empty
        // job list; a null list hides both panels.
        if (MyHelper.isShiftEnded) {
            emptyView.setVisibility(View.GONE);
            llEndShift.setVisibility(View.VISIBLE);
        } else {
            if (jsonJobDetails != null && jsonJobDetails.length() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                llEndShift.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                llEndShift.setVisibility(View.GONE);
            }
        }
    }

    public void populateSwapJobList(){
        rvSwapJob = findViewById(R.id.rv_swap_job);
        if (loginPreferences.getString("job_swap_enabled","0").matches("1")){
            if (rvSwapJob != null) {
                try {
                    Cursor c = db.getAllSwapDetail();
                    // The shared list is replaced on every call, even when no rows come back, so
                    // refreshSwapLayout sees size 0 after an empty read.
                    MyHelper.arrSwapHelper= new ArrayList<>();
                    if(c!=null && c.getCount()>0){
                        while (c.moveToNext()) {
                            SwapHelper helper = new SwapHelper();
                            // A value with a space keeps its second token, for example "A B" gives
                            // "B". A value with no space is kept whole.
                            String[] split = c.getString(c.getColumnIndexOrThrow("swapTime")).split(" ");
                            helper.swapTime = split.length==1?split[0]:split[1];
                            helper.logId = c.getString(c.getColumnIndexOrThrow("logId"));
                            helper.tempLogId = c.getString(c.getColumnIndexOrThrow("tempId"));
                            // Initiator wins if both flags are "1". With neither set, planSwapMode
                            // keeps the helper's default.
                            if(c.getString(c.getColumnIndexOrThrow("swapPlanInitiator")).matches("1")){
                                helper.planSwapMode = "1";
                            }else if(c.getString(c.getColumnIndexOrThrow("swapPlanAcceptor")).matches("1")){
                                helper.planSwapMode = "0";
                            }
                            String swapDriverId = c.getString(c.getColumnIndexOrThrow("swapDriverId"));
                            String driverTruckId = "";
                            // The counterpart is whichever side of the swap is not this driver.
                            // When this driver is the swap driver, the truck comes from driverId.
                            if (swapDriverId.matches(request2.driverId)) {
                                driverTruckId = c.getString(c.getColumnIndexOrThrow("driverId"));
                            } else {
                                driverTruckId = c.getString(c.getColumnIndexOrThrow("swapDriverId"));
                            }

                            Cursor mSelectedDriverCursor = db.getSpecificDriverTruckDetail(driverTruckId);
                            // Only the first matching driver-truck row is used.
                            if (mSelectedDriverCursor.moveToNext()) {
                                helper.selectedDriverTruck = new DriverTruckDetailModel(mSelectedDriverCursor);
                            }

                            Cursor swapLocationCursor = db.getSwapLocation(c.getString(c.getColumnIndexOrThrow("locationId")));
                            if (swapLocationCursor.getCount() > 0) {
                                helper.swapLocationDetail = new SwapLocationDetail(new JSONObject(swapLocationCursor.getString(swapLocationCursor.getColumnIndexOrThrow("data"))));
                            }
                            // A swapType of "0" selects the swap-now option; any other value
                            // selects swap-later.
                            helper.swapTimeMode = c.getString(c.getColumnIndexOrThrow("swapType")).matches("0")?R.id.rb_swap_now:R.id.rb_swap_later;
                            MyHelper.arrSwapHelper.add(helper);
                            mSelectedDriverCursor.close();
                            swapLocationCursor.close();
                        }
                        c.close();
                        // View changes are posted with runOnUiThread, so this method can be called
                        // from a background thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JobListSwapLocationAdapter adapter =
                                        new JobListSwapLocationAdapter(JobListTest.this, MyHelper.arrSwapHelper);
                                rvSwapJob.setHasFixedSize(true);
                                LinearLayoutManager layoutManager;
                                // Portrait, or any orientation in Truck mode, scrolls
                                // horizontally. Landscape in other modes scrolls vertically.
                                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || truckMode.matches("Truck")){
                                    layoutManager = new LinearLayoutManager(JobListTest.this, LinearLayoutManager.HORIZONTAL, false);
                                }else {
                                     layoutManager = new LinearLayoutManager(JobListTest.this, LinearLayoutManager.VERTICAL, false);
                                }
                                rvSwapJob.setVisibility(View.VISIBLE);
                                rvSwapJob.setAdapter(adapter);
                                rvSwapJob.setLayoutManager(layoutManager);
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshSwapLayout();
                                rvSwapJob.setVisibility(View.GONE);
                            }
                        });

                    }

                    // Unread swaps are checked whether or not any swaps were listed. Only those
                    // for this truck are shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Cursor mAllSwapCursor = db.getUnReadSwapDetail();
                            if (mAllSwapCursor != null && mAllSwapCursor.getCount() > 0) {
                                while (mAllSwapCursor.moveToNext()) {
                                    String swaptruckId =
                                            mAllSwapCursor.getString(mAllSwapCursor.getColumnIndexOrThrow("swapTruckId"));
                                    if (swaptruckId.matches(request.truckID)) {
                                        showUnReadSwapJobDetail(mAllSwapCursor);
                                    }
                                }
                                mAllSwapCursor.close();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }else{
                if(rvSwapJob!=null)
                    rvSwapJob.setVisibility(View.GONE);
            }
        }else{
            if(rvSwapJob!=null)
                rvSwapJob.setVisibility(View.GONE);
        }
    }

    /**
     * Only in landscape outside Truck mode. This hides the swap panel and shows the right spacer
     * when no swaps are held, and never shows the panel again.
     */
    public void refreshSwapLayout(){
        if(!truckMode.matches("Truck")&&getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout llSwapMode = findViewById(R.id.lv_swap_mode);
            if (MyHelper.arrSwapHelper.size()==0 && llSwapMode != null) {
                llSwapMode.setVisibility(View.GONE);
                llrightSpace.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a new menu dialog on each call. Each entry's visibility depends on login preferences
     * and the current list mode.
     */
    private  void fabButtonsMenu(){
		dialog = new Dialog(JobListTest.this);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.job_list_buttons_menu);
		rl_add_button = dialog.findViewById(R.id.rl_add_button);
		rl_Profile_View = dialog.findViewById(R.id.rl_view_manage_profile);
		rl_inventory = dialog.findViewById(R.id.rl_iv_return);
		rlJobSwap = dialog.findViewById(R.id.rl_job_swap);
		rl_job_acceptance = dialog.findViewById(R.id.rl_job_acceptance);
		rl_pick_up_depot = dialog.findViewById(R.id.rl_pick_up_depot);
		rl_deliever_depot = dialog.findViewById(R.id.rl_deliever_depot);
		rlBreakFuel = dialog.findViewById(R.id.rl_break_fuel);
		rlBreakDown = dialog.findViewById(R.id.rl_break_down);
		rlPrestartLog = dialog.findViewById(R.id.rl_prestart_log);
		rlLogout = dialog.findViewById(R.id.rl_logout);
		rlViewSettings = dialog.findViewById(R.id.rl_view_settings);
		rlDTH = dialog.findViewById(R.id.rl_dth_risk);

		// Colour 0 is fully transparent, so only the layout's own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().getAttributes().gravity = Gravity.END | Gravity.BOTTOM;
		dialog.setCanceledOnTouchOutside(true);

		rl_Profile_View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateToUserProfile();
			}
		});

		dialog.findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		rl_inventory.setVisibility(View.GONE);
		if (loginPreferences.getString("inventory", "0").matches("1")) {
			rl_inventory.setVisibility(View.VISIBLE);
			rl_inventory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseActivity.instance.inventoryReturnTransaction();
				}
			});
		}
		if(!isPickUpAndDelivered){
			rl_pick_up_depot.setVisibility(View.GONE);
			rl_deliever_depot.setVisibility(View.GONE);
		}else{
			rl_pick_up_depot.setVisibility(View.VISIBLE);
			rl_deliever_depot.setVisibility(View.VISIBLE);
		}

		if (addJobPref.equals("1") && !isJobList) {
			rl_add_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkNetWork()) {
						Intent add_job = new Intent(JobListTest.this, AddJobActivity.class);
						startActivity(add_job);
						dialog.dismiss();
					} else {
						dialog.dismiss();
						Toast.makeText(JobListTest.this, "Internet Connection Failed!!!", Toast.LENGTH_SHORT).show();
					}
				}
			});

		} else {
			rl_add_button.setVisibility(View.GONE);
		}

		// The swap entry is hidden when swapping is off, but its click listener is still attached.
		if (!loginPreferences.getString("job_swap_enabled", "0").matches("1")) {
			rlJobSwap.setVisibility(View.GONE);
		}

		rlJobSwap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.instance.swapJobsCall();
			}
		});

		// Drivers who accept jobs themselves get the acceptance entry and its timer, except in the
		// job-list view.
		if (loginPreferences.getString("job_acceptance", "").matches("driver") && !isJobList) {
			jobAcceptanceTimer();
			rl_job_acceptance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkNetWork()) {
						Intent jobActeptance = new Intent(JobListTest.this, JobAcceptanceActivity.class);
						jobActeptance.putExtra("isJobListView", "true");
						startActivity(jobActeptance);
						overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
						finish();
						dialog.dismiss();
					} else {
						Toast.makeText(JobListTest.this, "Internet Connection Failed!!!", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				}
			});
		} else {
			rl_job_acceptance.setVisibility(View.GONE);
		}

		rl_pick_up_depot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pickupDeliverActivity = new Intent(JobListTest.this, DepotJobActivity.class);
				// Clearing the singleton first makes getInstance build a fresh helper, so no
				// arrays or type carry over from an earlier depot run.
				DepotJobHelper.instance = null;
				DepotJobHelper depotJobHelper = DepotJobHelper.getInstance();
				depotJobHelper.arrayMainJob = pickupJobArray;
				depotJobHelper.depotType = "pickup";
				depotJobHelper.onRouteToPickupTime = MyHelper.getDateTime();
				startActivity(pickupDeliverActivity);
				finish();
				dialog.dismiss();
			}
		});

		rl_deliever_depot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pickupDeliverActivity = new Intent(JobListTest.this, DepotJobActivity.class);
				DepotJobHelper.instance = null;
				DepotJobHelper depotJobHelper = DepotJobHelper.getInstance();
				depotJobHelper.arrayMainJob = deliveryJobArray;
				depotJobHelper.depotType = "delivery";
				depotJobHelper.onRouteToPickupTime = MyHelper.getDateTime();

				startActivity(pickupDeliverActivity);
				finish();
				dialog.dismiss();
			}
		});
		rlBreakFuel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.instance.showBreakModule();
				dialog.dismiss();
			}
		});
		rlBreakDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.instance.breakDownFunction();
				dialog.dismiss();
			}
		});
		rlPrestartLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.instance.checkListLogFunction();
				dialog.dismiss();
			}
		});
		rlViewSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.instance.settingFunction();
				dialog.dismiss();
			}
		});
		rlLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.instance.showCallbacks();
				dialog.dismiss();
			}
		});

		rlDTH.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other entries, this one leaves the menu open.
				deliveryTypeHistory();
			}
		});


        dialog.show();
	}
	
	/**
	 * Only acts for today's jobs outside the job-list view. The driver needs at least one assigned
	 * base.
	 */
	public void toDoJobAutoReplacement(String fragmentLocation) {
		String driverBases = loginPreferences.getString("assignedBases", "");
		if (!isJobList && isTodayJob) {
			if (!driverBases.matches("") && !driverBases.contains("[]")) {

				Intent depotJob = new Intent(JobListTest.this, DoJob.class);
				// CLEAR_TOP with NEW_TASK drops any activities above an existing DoJob instance
				// before it is shown.
				depotJob.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				depotJob.putExtra("isBaseAddress", true);
				// Any value other than "1" is sent as "0".
				if (fragmentLocation.matches("1"))
					depotJob.putExtra("fragmentLocation","1");
				else
					depotJob.putExtra("fragmentLocation", "0");
				startActivity(depotJob);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				finish();
			} else {
				Toast.makeText(this, "No Base Is Assigned To The Driver", Toast.LENGTH_LONG).show();
			}
		}
	}

    private void showUnloadJobPreview() {
        try {
            AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(JobListTest.this);
            View view = getLayoutInflater().inflate(R.layout.dialog_unload_group_job,null);
            confirmBuilder.setView(view);
            confirmBuilder.setCancelable(false);
            confirmBuilder.setTitle("Unload Job");

            // Shown only when both arrays have entries. A null array throws here, is caught below,
            // and no dialog appears.
            if (jsonJobDetails.length() > 0 && pLAndPDJobs.length() > 0){
                final ListView lvUnloadJob = view.findViewById(R.id.lv_unload_job);
                final JSONArray supplierArray = pLAndPDJobs;
                // The adapter receives these flags, and UNLOAD reads them back. Index i must match
                // the same index in supplierArray.
                final boolean[] arrayCheckedJob = new boolean[supplierArray.length()];
                for (int i =0 ;i < supplierArray.length() ;i++) {
                    arrayCheckedJob[i] =false;
                }
                DepotJobAdapter depotJobAdapter = new DepotJobAdapter(JobListTest.this, supplierArray, "JobList", arrayCheckedJob);
                lvUnloadJob.setAdapter(depotJobAdapter);
                // if positive button is clicked unload the jobs of all selected items
                confirmBuilder.setPositiveButton("UNLOAD", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            for (int i = 0; i < supplierArray.length(); i++) {
                                if (arrayCheckedJob[i]) {
                                    JSONObject jsonObject = supplierArray.getJSONObject(i);
                                    String jobID = jsonObject.getString("idJobCustomer");
                                    // A missing pre_loaded key counts as not preloaded.
                                    boolean isPreloaded = jsonObject.has("pre_loaded")
                                            ? (jsonObject.getString("pre_loaded").matches("1")) : false;
                                    request.storeJobStatus(jobID, "0");
                                    updateUnloadJobStatus(jobID,isPreloaded);
                                    isUnloaded = true;
                                    // jobsUnloaded and isUnloaded are fields, so ids pile up
                                    // across every UNLOAD in this activity's life. Example:
                                    // unloading 12, then 15 later, gives "12" then "12,15", and
                                    // the full list goes to editJobDetailArray each time.
                                    jobsUnloaded = jobsUnloaded.matches("") ? jobID : jobsUnloaded + "," + jobID;
                                }
                            }
                            if (isUnloaded) {
                                editJobDetailArray(jobsUnloaded);
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                });
                confirmBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                final AlertDialog alertDialog = confirmBuilder.create();
                alertDialog.show();
                doKeepDialog(alertDialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
