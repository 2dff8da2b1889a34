/*
 * Shows the delivery-stage item list for one job or a group of consecutive deliveries, lets the
 * driver confirm every row, and then reports delivered quantities and moves the job flow on. On
 * activity creation it reads settings and job state from shared preferences and builds row data
 * from the local database through addItemsAndCustomFields. It binds that data to a
 * DeliverItemAdapter through the shared ItemStateAndQuantityManager. Select all checks each row
 * with isAllValidated and checkItemTolerance. Next runs finishJobButtonPressed, which sets job
 * statuses through the host GroupEventListener, sends changed items per job in checkIsItemChanged
 * and picks the next screen in JobStatusUpdate. State is shared with the DoJob and JobHelper
 * singletons, so the setup order in onActivityCreated matters.
 */
package com.zalvalor.job;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.DeliverItemAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.GroupEventListener;
import com.zalvalor.interfaces.OnCompartmentUpdateListener;
import com.zalvalor.model.ItemStateAndQuantityManager;
import com.zalvalor.model.PickupItemDetailData;
import com.zalvalor.trackn.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives compartment picks from the adapter through OnCompartmentUpdateListener; this
 * fragment passes itself to each adapter it builds, and onCompartmentChange handles the pick.
 */
public class JobDeliverItemFragment extends BaseFragment implements OnCompartmentUpdateListener {
	/**
	 * Static handle to the fragment, assigned in onActivityCreated so other code can reach the
	 * live screen.
	 */
	public static JobDeliverItemFragment instance;
	RecyclerView deliverItemList;
	LinearLayout footer;
	DeliverItemAdapter deliverItemAdapter;
	/**
	 * Set true by select all and reset to false at the start of finishJobButtonPressed.
	 */
	boolean btnselectcheck = false;
	LinearLayoutManager llm;
	DB db;
	/**
	 * Preference files used here: "jobdata" for job and group state, "logindata" for driver,
	 * truck, server and delivery settings, "jobDetailData" for the completed job array,
	 * "modifiedItems" for the item summary, and "prefProofImages" for the proof images entry.
	 */
	SharedPreferences prefJobs, prefsProofImages, prefModifiedItems, jobDetailPreference, loginPreferences;
	SharedPreferences.Editor editorPrefJobs, editorProofImages, editorModifiedItems, jobDetailEditor, loginEditor;
	/**
	 * consecutiveDeliverylist holds the job ids of a group delivery, and arrayQuantityVariance
	 * holds the per-unit variance rules read by checkItemTolerance. All three fall back to empty
	 * arrays when their preference is missing.
	 */
	JSONArray completeJobArray, consecutiveDeliverylist, arrayQuantityVariance;
	/**
	 * Job info object parsed from "jobInfo"; it stays null if that parse fails, and
	 * finishJobButtonPressed then parses it again before use.
	 */
	JSONObject obj;
	MyHelper myHelper;
	String driverID, truckID, mainURL;
	JobHelper jobHelper;
	TextView txtLocationIndicator;
	Request request;
	boolean isGroupJob;
	private GroupEventListener listener;
	ItemStateAndQuantityManager itemStateQuantityManager;
	OnCompartmentUpdateListener onCompartmentUpdateListener;
	/**
	 * Handed to each DeliverItemAdapter when it is built, so a new value only reaches the list
	 * through a new adapter. That is why the buttons rebuild the adapter after changing it.
	 */
	boolean stopTextWatcher = true;
	/**
	 * Delivery quantity mode from login settings; any value other than "Fixed" turns on tolerance
	 * checks and the return button.
	 */
	String deliveryQuantityType = "";
	/**
	 * Return mode; "no_return" keeps short deliveries in the normal update and stops
	 * checkIsItemChanged from reporting them for return.
	 */
	String deliverReturnType = "";
	private LinearLayout llJobComment;
	TextView tvJobComment;
	/**
	 * Message shown by select all when a row fails. isAllValidated resets it for each item row and
	 * replaces it with a row-specific text for variance and custom-field failures.
	 */
	String errorString = "Please Enter Item Quantity Empty Fields!";

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent drops the root layout's own layout params; the view is
		// returned unattached.
		View rootView = inflater.inflate(getLayoutResourceId(), null);
		initializeView(rootView);
		return rootView;
	}

	private void initializeView(View rootView) {
		deliverItemList = rootView.findViewById(R.id.load_item_list);
		// Keeps up to 20 off-screen rows bound, so rows with typed quantities are not rebound
		// while scrolling through short lists.
		deliverItemList.setItemViewCacheSize(20);
		deliverItemList.setDrawingCacheEnabled(true);
		deliverItemList.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
		 txtLocationIndicator = rootView.findViewById(R.id.current_location);
		llJobComment = rootView.findViewById(R.id.ll_job_comment);
		tvJobComment = rootView.findViewById(R.id.tv_job_comment);
		Button btnOverrideCount = rootView.findViewById(R.id.btn_overide);
		TextView tv = rootView.findViewById(R.id.title_message);
		// The screen reuses the load-item layout (see getLayoutResourceId), so its override button
		// and title are hidden.
		btnOverrideCount.setVisibility(View.GONE);
		tv.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The static instance is only valid once the activity exists, since the rest of setup
		// depends on it.
		instance = this;
		AppConstants.curFragmentName = "JobDeliverItemFragment";
		db = DB.getInstance(getActivity());
		onCompartmentUpdateListener = this;
		jobHelper = JobHelper.getInstance();
		request = Request.getInstance();
		myHelper =MyHelper.getInstance(getActivity());
		// Resets JobHelper's stage flags and checklist state before item data is built, so values
		// left by an earlier screen do not carry into this delivery.
		jobHelper.isShowItemWeightLoaded = true;
		jobHelper.isShowDeliverItemWeightLoaded = false;
		jobHelper.isDirectReturn = false;
		jobHelper.checkListAndTCData = null;
		jobHelper.checkListAndTCDataIndex = 0;
		jobHelper.arrayDeliveryTypeId = null;
		prefJobs = getActivity().getSharedPreferences("jobdata", Context.MODE_PRIVATE);
		prefsProofImages = getActivity().getSharedPreferences("prefProofImages", Context.MODE_PRIVATE);
		editorProofImages = prefsProofImages.edit();
		editorPrefJobs = prefJobs.edit();
		prefModifiedItems = getActivity().getSharedPreferences("modifiedItems",Context.MODE_PRIVATE);
		editorModifiedItems = prefModifiedItems.edit();
		loginPreferences = getActivity().getSharedPreferences("logindata", Context.MODE_PRIVATE);
		jobDetailPreference = getActivity().getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);
		jobDetailEditor = jobDetailPreference.edit();
		loginEditor = loginPreferences.edit();
		mainURL = loginPreferences.getString("serverAddressText", "");
		truckID = loginPreferences.getString("TruckId", "");
		driverID = loginPreferences.getString("DriverId", "");
		// Shows the host's action buttons; the return button appears only when quantities are not
		// "Fixed" and JobHelper allows it.
		DoJob.instance.setButtonVisibility(true);
		if (!loginPreferences.getString("delivery_quantity","Fixed").matches("Fixed")) {
 			if (jobHelper.isReturnButtonVisible){
 			    DoJob.instance.btnReturn.setVisibility(View.VISIBLE);
            }
        }
		// Clears consignee details so the later signature and email steps start blank.
		jobHelper.consigneeName = "";
		jobHelper.consigneeEmail = "";
		jobHelper.consigneeEmailType = -1;
		// These modes are read once here; a settings change only takes effect when the fragment is
		// created again.
		deliveryQuantityType = loginPreferences.getString("delivery_quantity","Fixed");
		deliverReturnType = loginPreferences.getString("delivery_return", "no_return");
		llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(RecyclerView.VERTICAL);
		try {
			// Job notes are shown only in BLE auto-load mode; a missing Job_Notes key or job
			// detail lands in the catch and leaves the notes panel hidden.
			if (jobHelper.isBLEAutoLoad) {
				if (!jobHelper.currentJobDetail.getString("Job_Notes").matches("")) {
					llJobComment.setVisibility(View.VISIBLE);
					tvJobComment.setText(jobHelper.currentJobDetail.getString("Job_Notes"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		try {
			// The reads are sequential, so a parse failure skips the ones after it. "jobInfo"
			// defaults to an empty string, which does not parse, so a missing entry leaves obj
			// null after the three arrays are set.
			isGroupJob = prefJobs.getBoolean("isGroupJob", false);
			consecutiveDeliverylist = new JSONArray(prefJobs.getString("consecutiveDeliveryList", "[]"));
			arrayQuantityVariance = new JSONArray(loginPreferences.getString("quantity_variance", "[]"));
			completeJobArray = new JSONArray(jobDetailPreference.getString("completeJobArray", "[]"));
			obj = new JSONObject(prefJobs.getString("jobInfo", ""));
		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);;
			e.printStackTrace();
		}
		// Must run before setupFooter, which reads itemStateQuantityManager.isBleAutoLoad when it
		// builds the buttons.
		getJobItemData();
		setupTitleBar();
		setupFooter();
		checkBarrellSensorAvailable(getCurrentFragmentName());
		// The default "false" puts the indicator in its blinking not-at-location state.
		updateUI(prefJobs.getString("onCurLocation","false"));

		// Returning false lets the list and its rows still handle the touch after the keyboard is
		// hidden.
		deliverItemList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hide keyboard on touch
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
	}

	public void updateUI(String onCurLocation) {
		// A substring test, so any stored value containing "onDelivery" counts as being at the
		// delivery point.
		if (onCurLocation.contains("onDelivery")) {
			txtLocationIndicator.setText("You are at DeliverLocation");
			txtLocationIndicator.setTextColor(Color.GREEN);
			txtLocationIndicator.clearAnimation();
		} else {
			// Skipped when detached, because loading the blink animation needs an activity
			// context.
			if (getActivity() != null) {
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
				txtLocationIndicator.startAnimation(animation);
				txtLocationIndicator.setTextColor(Color.RED);
				txtLocationIndicator.setText("You are not at Delivery Location");
			}
		}
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener is set only when the host implements GroupEventListener;
		// finishJobButtonPressed sends job statuses through it.
		if (activity instanceof GroupEventListener){
			listener =(GroupEventListener) activity;
		}
	}

	private void setupTitleBar() {
		ImageButton btnBack = getActivity().findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		ImageButton btnComment = getActivity().findViewById(R.id.btn_comment);
		btnComment.setBackgroundResource(R.drawable.btn_comment);
		btnComment.setVisibility(View.VISIBLE);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops the shared row state so that returning to this screen builds fresh rows
				// from the database instead of reusing edited ones.
				ItemStateAndQuantityManager.instance = null;
				myHelper.hideKeyBoard(getActivity());
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.setCustomAnimations(R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);

				ft.replace(R.id.fragment_container, new JobDeliverAddressFragment(), "JobDeliverAddressFragment");
				ft.commit();
				// The footer belongs to the activity, not this fragment, so it must be emptied by
				// hand when leaving.
				footer.removeAllViews();
			}
		});

		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears this screen's footer buttons before handing over to the comment screen,
				// which returns here through DoJob's stored target.
				footer.removeAllViews(); onComment("JobDeliverItemFragment");
			}
		});
	}

	private void setupFooter() {
		footer = getActivity().findViewById(R.id.job_footer);
		// Removes the previous screen's footer. Because of this, the child-count check below
		// always passes here.
		footer.removeAllViews();
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.footer_load_item, null);
		// Fades the new footer in over one second.
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
		anim.setDuration(1000);
		anim.start();

		if (footer.getChildCount() == 0) {
			footer.addView(view);
		}

		final Button btnSelectAll = view.findViewById(R.id.btn_select_all);
		final Button btnUnselectAll = view.findViewById(R.id.btn_unselect_all);
		Button btnNext = view.findViewById(R.id.btn_next);
		// In BLE auto-load every row is already marked done by getJobItemData, so select all is
		// hidden and the unselect button becomes an Edit switch.
		if (itemStateQuantityManager.isBleAutoLoad) {
			btnSelectAll.setVisibility(View.GONE);
			btnUnselectAll.setText("Edit");
		}

		// Stops at the first invalid row. Rows already marked before that are reset by uncheckAll,
		// so a failed select-all leaves no partial selection.
		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnselectcheck = true;
				boolean hasInvalidRow= false;
				// Walks rows in order and marks each valid one. isAllValidated also writes the
				// delivered quantity and tolerance into each item row it checks.
				for (int i = 0; i < itemStateQuantityManager.rowState.length; i++) {
					PickupItemDetailData pickupItemDetailData = itemStateQuantityManager.pickupItemDetailData[i];
					if (!isAllValidated(pickupItemDetailData, i)) {
						Toast.makeText(getActivity(), errorString, Toast.LENGTH_LONG).show();
						stopTextWatcher = true;
						hasInvalidRow = true;
						uncheckAll();
						break;
					}
					else {
						itemStateQuantityManager.rowState[i] = true;
					}
				}
				// Only a fully valid pass rebuilds the adapter with text watching enabled and
				// hides the keyboard.
				if (!hasInvalidRow){
					stopTextWatcher = false;
					deliverItemAdapter = new DeliverItemAdapter(getActivity(), loginPreferences, itemStateQuantityManager, stopTextWatcher, onCompartmentUpdateListener);
					deliverItemList.setAdapter(deliverItemAdapter);
					deliverItemList.setLayoutManager(llm);
					myHelper.hideKeyBoard(getActivity());


				}

			}
		});

		btnUnselectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The first tap in BLE mode leaves auto-load mode for good: it brings back select
                // all and relabels this button, and it still clears the rows below.
                if (itemStateQuantityManager.isBleAutoLoad) {
                    btnUnselectAll.setText("CLEAR ALL");
                    itemStateQuantityManager.isBleAutoLoad = false;
                    btnSelectAll.setVisibility(View.VISIBLE);
                }
                uncheckAll();
				stopTextWatcher = true;
				deliverItemAdapter = new DeliverItemAdapter(getActivity(), loginPreferences, itemStateQuantityManager, stopTextWatcher, onCompartmentUpdateListener);
				deliverItemList.setAdapter(deliverItemAdapter);
				deliverItemList.setLayoutManager(llm);
			}
		});

		btnNext.setText("NEXT");
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishJobButtonPressed();
			}
		});
	}

	public void finishJobButtonPressed() {
		StringBuilder itemsSummary = new StringBuilder();
		txtLocationIndicator.clearAnimation();
		btnselectcheck = false;
		boolean flag = false; // check Delivery quantity

		// Allows finishing only when every row is true. Examples: [true,true] gives true;
		// [true,false,true] stops at the second row with false; an empty array never enters the
		// loop, so flag stays false and the toast is shown.
		for (boolean rowState : itemStateQuantityManager.rowState) {
			flag = rowState;
			if (!rowState) {
				flag = false;
				break;
			}
		}
		if (flag) {
			String modifiedItems = "";
			for (int i = 0; i < itemStateQuantityManager.rowState.length; i++) {
				PickupItemDetailData pickupItemDetailData = itemStateQuantityManager.pickupItemDetailData[i];
				// Custom field rows take no part in the item summary.
				if(!pickupItemDetailData.getRowType().matches("Items")){
					continue;
				}
				// Weight precedence is delivered quantity, then actual loaded weight, then planned
				// weight. With planned 10, actual empty and delivered 12, the summary uses 12.
				String itemWeight = "";
				String actualWeight = pickupItemDetailData.getActualItemWeightLoaded();
				if (actualWeight.matches("")) {
					itemWeight = pickupItemDetailData.getItemWeight();
				} else {
					itemWeight = pickupItemDetailData.getActualItemWeightLoaded();
				}
				if (!pickupItemDetailData.getItemDeliverQuantity().matches("")) {
					itemWeight = pickupItemDetailData.getItemDeliverQuantity();
				}
				// For example "Sand 12 t SK1, ". Each item adds a comma and space, and the
				// trailing one is kept in the stored text.
				itemsSummary.append(pickupItemDetailData.getItemName() + " " + itemWeight + " " + pickupItemDetailData.getItemUnit() + " " + pickupItemDetailData.getSerialKey() + ", ");
				modifiedItems = itemsSummary.toString();
			}
			// Stored asynchronously with apply under "modifiedItemsArray" for the later screens.
			editorModifiedItems.putString("modifiedItemsArray", modifiedItems).apply();

			jobHelper.isShowItemWeightLoaded = true;
			jobHelper.isShowDeliverItemWeightLoaded = true;

			try {
				// In a group, each job id in the consecutive list gets its statuses.
				// Barrel-dependent jobs get only the first status code, others get both codes in
				// this order.
				if (isGroupJob) {
					for (int i = 0; i < consecutiveDeliverylist.length(); i++) {
						Request.getInstance(getActivity());
						if (jobHelper.isBarellDependent) {
							listener.setJobStatus(consecutiveDeliverylist.getString(i), "58");
						} else {
							listener.setJobStatus(consecutiveDeliverylist.getString(i), "58");
							listener.setJobStatus(consecutiveDeliverylist.getString(i), "12");
						}
					}
					// checkIsItemChanged sends the item updates itself and then decides the route,
					// so it must run exactly once per finish.
					if (checkIsItemChanged()) {
						JobStatusUpdate(true);
					} else {
						JobStatusUpdate(false);
					}
				} else {
					// Parses jobInfo again if the setup parse failed; a missing entry now throws
					// into the catch below and nothing is sent.
					if (obj == null) {
						obj = new JSONObject(prefJobs.getString("jobInfo", ""));
					}
					if (jobHelper.isBarellDependent) {
						listener.setJobStatus(MyHelper.checkStringIsNull(obj, "Job_CustomerId", ""), "58");
					} else {
						listener.setJobStatus(MyHelper.checkStringIsNull(obj, "Job_CustomerId", ""), "58");
						listener.setJobStatus(MyHelper.checkStringIsNull(obj, "Job_CustomerId", ""), "12");
					}
					if (checkIsItemChanged()) {
						JobStatusUpdate(true);
					} else {
						JobStatusUpdate(false);
					}
				}
			} catch (JSONException e) {
				FirebaseCrashlytics.getInstance().recordException(e);;
				e.printStackTrace();
			}
		} else {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "Please Deliver all Items.",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Checks one row and, for item rows, writes the delivered quantity and remaining tolerance
	 * into it. Item rows fail on empty entry, missing per-unit values or variance errors. Custom
	 * field rows fail only when empty and mandatory.
	 */
	private boolean isAllValidated(PickupItemDetailData pickupItemDetailData, int i) {
		if (pickupItemDetailData.getRowType().matches("Items")) {
			boolean isValidated;
			errorString = "Please Enter Item Quantity Empty Fields!";
			// A lone "." counts as empty, since it is what a partly typed decimal looks like.
			if (pickupItemDetailData.getItemWeightLoaded().trim().matches("") || pickupItemDetailData.getItemWeightLoaded().equals(".")) {
				return false;
			}
			// Which per-unit values are required depends on the two unit-type flags: both "1"
			// needs kg and cubic, one "1" needs only that value, any other pair needs neither.
			if (pickupItemDetailData.getKgPerUnitType().matches("1") && pickupItemDetailData.getCubicUnitType().matches("1")) {
				if (pickupItemDetailData.getKgPerUnitSingleCTonne().matches("") || pickupItemDetailData.getKgPerUnitSingleCTonne().equals(".") ||
						pickupItemDetailData.getCubicMeterSingle().matches("") || pickupItemDetailData.getCubicMeterSingle().equals(".")) {
					isValidated = false;

				} else {
					isValidated = true;
					pickupItemDetailData.setKgPerUnitSingleCTonne(pickupItemDetailData.getKgPerUnitSingleCTonne());
					pickupItemDetailData.setCubicMeterSingle(pickupItemDetailData.getCubicMeterSingle());
				}
			} else if (pickupItemDetailData.getCubicUnitType().matches("0") && pickupItemDetailData.getKgPerUnitType().matches("1")) {
				if (pickupItemDetailData.getKgPerUnitSingleCTonne().matches("") || pickupItemDetailData.getKgPerUnitSingleCTonne().equals(".")) {
					isValidated = false;
				} else {
					isValidated = true;
					pickupItemDetailData.setKgPerUnitSingleCTonne(pickupItemDetailData.getKgPerUnitSingleCTonne());

				}
			} else if (pickupItemDetailData.getCubicUnitType().matches("1") && pickupItemDetailData.getKgPerUnitType().matches("0")) {
				if (pickupItemDetailData.getCubicMeterSingle().matches("") || pickupItemDetailData.getCubicMeterSingle().equals(".")) {
					isValidated = false;
				} else {
					isValidated = true;
					pickupItemDetailData.setCubicMeterSingle(pickupItemDetailData.getCubicMeterSingle());
				}
			} else {
				isValidated = true;
			}

			// The entered quantity becomes the delivered quantity, so checkItemTolerance compares
			// it with the picked weight.
			pickupItemDetailData.setItemDeliverQuantity(pickupItemDetailData.getItemWeightLoaded());
			String remaning = checkItemTolerance(pickupItemDetailData);
			if(remaning.matches("max_variance_error")){
				errorString = "Item \""+pickupItemDetailData.getItemName()+"\" value has been exceeded to max variance Please Check it";
				return false;
			}
			if(remaning.matches("min_variance_error")){
				errorString = "Item \""+pickupItemDetailData.getItemName()+"\" value has been exceeded to min variance Please Check it";
				return false;
			}
			// Variance error texts have returned above, so the result is a number such as "-1.000"
			// or "0". Any non-zero difference outside "Fixed" mode flags JobHelper that quantities
			// changed.
			if(Double.parseDouble(remaning) != 0 && !deliveryQuantityType.matches("Fixed")){
				jobHelper.isItemQuantityChanges = true;
			}
			// Kept as a string; checkIsItemChanged parses it again to decide between normal update
			// and return handling.
			pickupItemDetailData.setRemainingDeliverQuantity(remaning);

			return isValidated;
		}else {
			// A custom field fails only when it is both empty and marked mandatory with "1";
			// optional empty fields pass.
			if (pickupItemDetailData.getItemWeightLoaded().matches("")&&pickupItemDetailData.getIsCustomFieldMandatory().matches("1")){
				errorString = "One of the custom field is required, Please Check";
				return false;
			}
			return true;
		}
	}


	/**
	 * Rows whose serial-check value is "0" are marked done, and every other row is cleared. After
	 * a failed select all, the only rows left marked are those with that value.
	 */
	private void uncheckAll() {
		for (int i = 0; i < itemStateQuantityManager.rowState.length; i++) {
			if (itemStateQuantityManager.pickupItemDetailData[i].getIsItemCheckedFSerial().matches("0")) {
				itemStateQuantityManager.rowState[i] = true;
			} else {
				itemStateQuantityManager.rowState[i] = false;
			}
		}
	}
	/**
	 * Groups item rows by job id in list order and flushes a batch each time the job id changes
	 * and at the last row. A batch with changed quantities posts a comment, its non-return items
	 * go to updateDeliverItemChangeDetail, and negative items are kept in JobHelper for the return
	 * screen. Returns true only when returns are enabled and some job has negative items; any
	 * exception gives false.
	 */
	private boolean checkIsItemChanged(){
		try {
			LocationHelper locationHelper = LocationHelper.getInstance();
			// For example "-33.8,151.2", attached to each posted change comment.
			String location = (locationHelper.getLatitude() + "," + locationHelper.getLongitude());
			// JobHelper's change lists are rebuilt on every call, so they only describe the latest
			// finish.
			jobHelper.arrayChangeItemJobId = new ArrayList<String>();
			jobHelper.mapNegativeItemData = new HashMap<String, ArrayList<PickupItemDetailData>>();
			jobHelper.arrApiCallUpdateItemWeight  = new ArrayList<>();
			StringBuilder message= new StringBuilder();
			JSONArray itemArray= new JSONArray();
			// The first batch takes its job id from row 0.
			String jobId = itemStateQuantityManager.pickupItemDetailData[0].getJobId();
			ArrayList<PickupItemDetailData> negativeItemsList = new ArrayList<>();
			boolean isChangedItems = false;
			for (int i = 0; i < itemStateQuantityManager.pickupItemDetailData.length; i++) {
				PickupItemDetailData pickupItemDetailData = itemStateQuantityManager.pickupItemDetailData[i];
				if(pickupItemDetailData.getRowType().matches("Items")){
					// A change of job id closes the previous job's batch and starts a new one.
					// This relies on each job's rows being contiguous, as addItemsAndCustomFields
					// builds them.
					if(!pickupItemDetailData.getJobId().matches(jobId)){
						if(isChangedItems){
							request.storeComment(request.driverId,message.toString(),jobId,location);
						}
						if(itemArray.length()>0) {
							request.updateDeliverItemChangeDetail(jobId, "no_return", "", itemArray, "");
						}
						if(negativeItemsList.size()>0){
							jobHelper.arrayChangeItemJobId.add(jobId);
							jobHelper.mapNegativeItemData.put(jobId, negativeItemsList);
						}
						negativeItemsList = new ArrayList<>();
						itemArray= new JSONArray();
						jobId = pickupItemDetailData.getJobId();
						message = new StringBuilder();
						isChangedItems = false;
					}
					String itemWeight = "";
					String actualWeight = pickupItemDetailData.getActualItemWeightLoaded();
					if (actualWeight.equals("")) {
						itemWeight = pickupItemDetailData.getItemWeight();
					} else {
						itemWeight = pickupItemDetailData.getActualItemWeightLoaded();
					}

					// For example "Sand - 10 t (pick) 12 t (Deliver)"; the text is posted only if
					// the batch has a non-zero tolerance.
					message.append(pickupItemDetailData.getItemName()+" - "+itemWeight+" "+pickupItemDetailData.getItemUnit()+" "+"(pick)"
							+" "+pickupItemDetailData.getItemDeliverQuantity()+" "+pickupItemDetailData.getItemUnit()+" "+"(Deliver)"+"\n");
					JSONObject itemObj = new JSONObject();

					itemObj.put("itemId",pickupItemDetailData.getItemID());
					itemObj.put("idJobItem",pickupItemDetailData.getIdJobItem());
					itemObj.put("tolerance",pickupItemDetailData.getRemainingDeliverQuantity());
					itemObj.put("isTotalUnit",pickupItemDetailData.isTotalUnit());
					// Falls back to the loaded weight when no delivered quantity is set.
					if(!pickupItemDetailData.getItemDeliverQuantity().matches("")){
						itemObj.put("itemWeightDelivered",pickupItemDetailData.getItemDeliverQuantity());
					}else{
						itemObj.put("itemWeightDelivered",pickupItemDetailData.getItemWeightLoaded());
					}
					// For a non-zero delivered quantity, the per-unit value is turned back to the
					// stored scale: 0.025 × 1000 gives "25.000". An empty delivered quantity would
					// throw here and end the method with false.
					if(!Double.valueOf(Double.parseDouble(pickupItemDetailData.getItemDeliverQuantity())).equals(Double.valueOf(0))){

						pickupItemDetailData.setKgPerUnitRequestParam(String.format(Locale.US, "%.3f", Double.parseDouble(pickupItemDetailData.getKgPerUnitSingleCTonne())*1000));

					}
					itemObj.put("kgPerUnit",getKgPerUnitValue(pickupItemDetailData));
					itemObj.put("cubicMeter",jobHelper.getItemCubicValue(pickupItemDetailData));
					if(pickupItemDetailData.getCubicMeasurementType().matches("1")){
						itemObj.put("length",pickupItemDetailData.getItemCubicLengthUpdated());
						itemObj.put("width",pickupItemDetailData.getItemCubicWidthUpdated());
						itemObj.put("height",pickupItemDetailData.getItemCubicHeightUpdated());
					}
					if(!pickupItemDetailData.getItemCompartmentObject().matches("")){
						// Only the compartment Id is sent, as a string; a missing Id is recorded
						// and the item is still sent without it.
						JSONObject compartmentJson = new JSONObject(pickupItemDetailData.getItemCompartmentObject());
						if (compartmentJson.length() > 0) {
							try {
								itemObj.put("compartmentId", compartmentJson.getInt("Id") + "");
							} catch (JSONException e) {
								e.printStackTrace();
								FirebaseCrashlytics.getInstance().recordException(e);
							}
						}
					}
					// Example: tolerance -2 with returns enabled puts the row in the negative list
					// for the return screen; tolerance -2 with "no_return", or +2, goes into the
					// update array. Any non-zero value marks the batch changed.
					Double tolerance = Double.parseDouble(pickupItemDetailData.getRemainingDeliverQuantity());
					if (tolerance != 0.00D) {
						if (tolerance<0 && !deliverReturnType.matches("no_return")) {
							negativeItemsList.add(pickupItemDetailData);
						} else {
							itemArray.put(itemObj);
						}
						isChangedItems = true;
					}else{
						itemArray.put(itemObj);
					}
				}
					// The final flush runs on the last row whatever its type, so the last job's
					// batch is always sent.
					if(i== itemStateQuantityManager.pickupItemDetailData.length-1){
						if(isChangedItems){
							request.storeComment(request.driverId,message.toString(),jobId,location);
						}
						if(itemArray.length()>0) {
							request.updateDeliverItemChangeDetail(jobId, "no_return", "", itemArray, "");
						}
						if(negativeItemsList.size()>0){
							jobHelper.arrayChangeItemJobId.add(jobId);
							jobHelper.mapNegativeItemData.put(jobId, negativeItemsList);
						}
						negativeItemsList = new ArrayList<>();
						itemArray= new JSONArray();
						jobId = pickupItemDetailData.getJobId();
						message = new StringBuilder();
						isChangedItems = false;
					}

			}
			stopTextWatcher = true;
			// With "no_return" the negative list is never filled, so this is false and the normal
			// route is taken.
			if (!deliverReturnType.matches("no_return") && jobHelper.arrayChangeItemJobId.size() > 0) {
				return true;
			} else {
				return false;
			}
		}catch (Exception ex){
			ex.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		return false;
	}
	/**
	 * With kg-per-unit flag "1", uses the request value set in checkIsItemChanged if present, else
	 * the single value; any other flag uses the web constant.
	 */
	private String getKgPerUnitValue(PickupItemDetailData pickupItemDetailData){
		String KGPerUnitValue;
		if(pickupItemDetailData.getKgPerUnitType().matches("1")){
			if(!pickupItemDetailData.getKgPerUnitRequestParam().matches("")){
				KGPerUnitValue = pickupItemDetailData.getKgPerUnitRequestParam();
			}else{
				KGPerUnitValue = pickupItemDetailData.getKgPerUnitSingleCTonne();
			}
		}else{
			KGPerUnitValue = pickupItemDetailData.getKgPerUnitWebConstant();
		}
		return KGPerUnitValue;
	}
	/**
	 * "Number" items use the quantity-multiplied cubic value; other units use the single value.
	 * Each falls back to the web constant when empty.
	 */
	private double getItemCubicValue(PickupItemDetailData pickupItemDetailData){
		if (pickupItemDetailData.getItemUnit().matches("Number")) {
			if (!pickupItemDetailData.getCubicMeterMulWQuan().matches("")) {
				return Double.parseDouble(pickupItemDetailData.getCubicMeterMulWQuan());
			} else {
				return Double.parseDouble(pickupItemDetailData.getCubicMeterWebConstant());
			}
		} else {
			if (!pickupItemDetailData.getCubicMeterSingle().matches("")) {
				return Double.parseDouble(pickupItemDetailData.getCubicMeterSingle());
			} else {
				return Double.parseDouble(pickupItemDetailData.getCubicMeterWebConstant());
			}
		}
	}
	/**
	 * Records this screen on DoJob as the place the comment screen returns to before swapping
	 * fragments.
	 */
	private void onComment(String backToFragment) {
		DoJob.instance.setBackFromComment(backToFragment);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		JobCommentFragment fragment = new JobCommentFragment();
		ft.setCustomAnimations(R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);

		ft.replace(R.id.fragment_container, fragment, "JobCommentFragment").commit();
	}

	/**
	 * Builds row data, links it to the shared state manager in delivery mode "D" and binds a fresh
	 * adapter. Any failure is recorded and leaves the list unbound.
	 */
	void getJobItemData() {
		try {
			addItemsAndCustomFields();
			
			// The manager is reached through a static instance, which the back button and
			// JobStatusUpdate set to null.
			itemStateQuantityManager = ItemStateAndQuantityManager.getInstance(jobHelper.arrayItemData,"D");
			if (itemStateQuantityManager.isBleAutoLoad) {
				// BLE auto-load marks every row as done, so the driver can press Next straight
				// away.
				for (int index = 0; index < jobHelper.arrayItemData.size(); index++) {
					itemStateQuantityManager.rowState[index] = true;
				}
			}
			stopTextWatcher = true;
			deliverItemAdapter = new DeliverItemAdapter(getActivity(), loginPreferences, itemStateQuantityManager, stopTextWatcher, onCompartmentUpdateListener);
			deliverItemList.setAdapter(deliverItemAdapter);
			deliverItemList.setLayoutManager(llm);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);;
			e.printStackTrace();
		}

	}

	/**
	 * Fills JobHelper.arrayItemData with each job's custom field rows followed by its item rows,
	 * in the order of arrayConsecutiveDelivery. Item JSON gets derived per-unit, cubic and
	 * dimension values plus reserved copies before it is wrapped.
	 */
	private void addItemsAndCustomFields () {
		jobHelper.arrayItemData = new ArrayList<PickupItemDetailData>();
		try {
			// With no group list, the current job's id becomes a one-entry list, so the loop below
			// always has a job to read.
			if (jobHelper.arrayConsecutiveDelivery == null || jobHelper.arrayConsecutiveDelivery.length() == 0 ) {
				jobHelper.arrayConsecutiveDelivery = new JSONArray();
				jobHelper.arrayConsecutiveDelivery.put(jobHelper.currentJobDetail.getString("idJobCustomer"));
			}
			for (int j = 0; j < jobHelper.arrayConsecutiveDelivery.length(); j++) {
				String jobId = jobHelper.arrayConsecutiveDelivery.getString(j);
				// The stored item data must be a JSON array string; anything else throws and ends
				// the build.
				String data = db.getJobItem(jobId, "data");
				JSONObject mainObj = jobHelper.searchJobDetail(jobId);
				JSONArray arrayCustomData = jobHelper.jobCustomFields(jobId,db, "unloadScreen", "CustomItemsData");
				JSONArray arrayMoreCustomFieldData = jobHelper.jobCustomFields(jobId,db, "unloadScreen", "MoreCustomFieldData");
				JSONArray items = new JSONArray(data);
				for (int i = 0; i < arrayMoreCustomFieldData.length(); i++) {
					JSONObject item = arrayMoreCustomFieldData.getJSONObject(i);
					// Fields of type "5" are left out for jobs whose returnJobStatus is "2".
					if(item.getString("fieldType").matches("5") && mainObj.getString("returnJobStatus").matches("2")){
						continue;
					}
					item = jobHelper.setFieldsDateTimeFormat(item);
					arrayCustomData.put(item);
				}
				for (int i = 0; i < arrayCustomData.length(); i++) {
					// Custom field rows are tagged and given an empty loaded value, so
					// isAllValidated treats them as custom fields until something is entered.
					arrayCustomData.getJSONObject(i).put("type", "CustomField");
					arrayCustomData.getJSONObject(i).put("itemWeight_loaded", "");
					PickupItemDetailData pickupItemDetailData = new PickupItemDetailData(arrayCustomData.getJSONObject(i));
					jobHelper.arrayItemData.add(pickupItemDetailData);
				}

				for (int i = 0; i < items.length(); i++) {
					JSONObject obj = items.getJSONObject(i);
					obj.put("type", "Items");
					String itemWeightCalculated;
					// A non-empty loaded weight wins over the planned weight. For example, loaded
					// "" with weight "4" gives 4.
					if (obj.has("itemWeight_loaded")) {
						if (obj.getString("itemWeight_loaded").matches("")) {
							itemWeightCalculated = obj.getString("itemWeight");
						} else {
							itemWeightCalculated = obj.getString("itemWeight_loaded");
						}
					} else {
						itemWeightCalculated = obj.getString("itemWeight");
					}
					double dItemWeight = Double.parseDouble(itemWeightCalculated);
					double kgPerUnitSingleCTonneCalculated;
					// Source order is request value, then single value, then updated value, each
					// defaulting to "0". A value of 250 is stored as 0.25 in kgPerUnitSingle and
					// as 250 in the reserved copy.
					if (obj.has("kgPerUnitRequestParam")) {
						kgPerUnitSingleCTonneCalculated = Double.parseDouble(MyHelper.checkStringIsNull(obj,"kgPerUnitRequestParam","0"));
					}else if(obj.has("kgPerUnitSingle")){
						kgPerUnitSingleCTonneCalculated = Double.parseDouble(MyHelper.checkStringIsNull(obj,"kgPerUnitSingle","0"));
					} else {
						kgPerUnitSingleCTonneCalculated = Double.parseDouble(MyHelper.checkStringIsNull(obj,"kgperunitUpdated","0"));
					}
					double kgPerUnitSingleCTonne = kgPerUnitSingleCTonneCalculated / 1000;
					obj.put("kgPerUnitSingle", kgPerUnitSingleCTonne);
					obj.put("kgPerUnitSingleReserved",kgPerUnitSingleCTonneCalculated);
					obj.put("itemWeightCalculated",itemWeightCalculated);

					//Set kgPerUnitMulWithQuant
					if (!obj.has("kgPerUnitMulWithQuant")) {
						// With 0.25 per unit and weight 4 this gives 1.0; an existing value is
						// left as is.
						obj.put("kgPerUnitMulWithQuant", kgPerUnitSingleCTonne * dItemWeight);
					}
					// Example: cubic single 0.5 and weight 4 give a multiplied value of 2.0. The
					// reserved copy keeps the starting value.
					Double cubicMeterSingle = Double.parseDouble(obj.has("cubicMeterSingle") ? MyHelper.checkStringIsNull(obj,"cubicMeterSingle","0") : MyHelper.checkStringIsNull(obj,"cubicMeterUpdated","0"));
					Double cubicMeterMulWithQuant = cubicMeterSingle * dItemWeight;
					obj.put("cubicMeterSingle", cubicMeterSingle);
					obj.put("cubicMeterSingleReserved", cubicMeterSingle);
					obj.put("cubicMeterMulWithQuant", cubicMeterMulWithQuant);

					// Updated dimensions are copied from the originals only the first time, so
					// earlier edits survive a rebuild; reserved copies are then refreshed from
					// them.
					if ((obj.has("cubicMeasurementType")) && ((obj.getString("cubicMeasurementType").matches("1")) && !obj.has("heightUpdated"))) {
						obj.put("heightUpdated", obj.getString("height"));
						obj.put("lengthUpdated", obj.getString("length"));
						obj.put("widthUpdated", obj.getString("width"));
					}
					if ((obj.has("cubicMeasurementType")) && (obj.getString("cubicMeasurementType").matches("1"))) {
						obj.put("heightUpdatedReserved", obj.getString("heightUpdated"));
						obj.put("lengthUpdatedReserved", obj.getString("lengthUpdated"));
						obj.put("widthUpdatedReserved", obj.getString("widthUpdated"));

					}
					PickupItemDetailData pickupItemDetailData;
					// Jobs with returnJobStatus "1" use the two-argument constructor with true.
					if (mainObj.getString("returnJobStatus").matches("1")) {
						pickupItemDetailData = new PickupItemDetailData(obj, true);
					}else {
						pickupItemDetailData = new PickupItemDetailData(obj);
					}
					jobHelper.arrayItemData.add(pickupItemDetailData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Marks the customer address of each grouped job as status "1" in the stored group list and
	 * the database, then flags the group in progress with an end time and resets the location
	 * flag.
	 */
	private void setLocalGroupJobStatus(){
		try {
			JSONArray objGroupJobsAddress = new JSONArray(prefJobs.getString("objGroupJobsAddress", ""));

			for (int i = 0; i < objGroupJobsAddress.length(); i++) {

				for (int j = 0; j < consecutiveDeliverylist.length(); j++) {
					if (objGroupJobsAddress.getJSONObject(i).getString("idJobCustomer").equals(consecutiveDeliverylist.getString(j))) {
						// Only customer entries are updated, and the inner loop stops at the first
						// match for each address.
						if (objGroupJobsAddress.getJSONObject(i).getString("address_type").equals("customer")) {
							objGroupJobsAddress.getJSONObject(i).put("address_status", "1");
							// Saved with commit after each change so the stored list is up to date
							// before the database update.
							editorPrefJobs.putString("objGroupJobsAddress", objGroupJobsAddress + "").commit();
							db.updateJobDetails(consecutiveDeliverylist.getString(j), "customer");
							break;
						}
					}
				}
			}
			// The final flags are saved together with apply; an unreadable group list skips them
			// through the catch.
			editorPrefJobs.putBoolean("isGroupJobinProcess",true);
			editorPrefJobs.putString("endDateTime", MyHelper.getDateTime());
			editorPrefJobs.putString("onCurLocation","false");
			editorPrefJobs.apply();
		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);;
			e.printStackTrace();
		}

	}

	/**
	 * Returns the signed difference between delivered and picked weight as text, or a variance
	 * error key. In "Fixed" mode, for units missing from the variance list, or on any error it
	 * returns "0". Example with a bounded rule: picked 10, delivered 12, max 1.5 gives
	 * "max_variance_error"; picked 10, delivered 9, min 2 gives "-1.000".
	 */
	public String checkItemTolerance(PickupItemDetailData pickupItemDetailData) {
		try {
			String itemWeightCalculated;
			if (pickupItemDetailData.getActualItemWeightLoaded().matches("")) {
				itemWeightCalculated = pickupItemDetailData.getItemWeight();
			} else {
				itemWeightCalculated = pickupItemDetailData.getActualItemWeightLoaded();
			}
			Double quantity = Double.parseDouble(itemWeightCalculated);
			// US symbols keep "." as the decimal mark on any device locale, so the result can be
			// parsed again; 2 becomes "2.000".
			DecimalFormat df = new DecimalFormat("####0.000", DecimalFormatSymbols.getInstance(Locale.US));
			Double itemQuantityDelivered;
			if (!pickupItemDetailData.getItemDeliverQuantity().matches("")) {
				itemQuantityDelivered = Double.parseDouble(pickupItemDetailData.getItemDeliverQuantity());

			}else{
				itemQuantityDelivered = Double.parseDouble(itemWeightCalculated);
			}
			if (!deliveryQuantityType.matches("Fixed")) {
				// "m3" items skip the variance rules and return the raw signed difference.
				if (pickupItemDetailData.getItemUnit().matches("m3")) {
					Double quantityDifference = itemQuantityDelivered - quantity;
					return df.format(quantityDifference);
				}else {
					for (int i = 0; i < arrayQuantityVariance.length(); i++) {
						JSONObject jsonObject = arrayQuantityVariance.getJSONObject(i);
						// The configured unit acts as a regex pattern that must match the whole
						// unit name; the first matching rule decides the result.
						if (pickupItemDetailData.getItemUnit().matches(jsonObject.getString("item_unit"))) {
							// An "any" value of "0" enforces the bounds; any other value allows
							// any difference and returns it signed.
							if (jsonObject.getString("any").matches("0")) {
								if (itemQuantityDelivered > quantity) {
									Double quantityDifference = itemQuantityDelivered - quantity;
									Double maxVariance = Double.parseDouble(jsonObject.getString("max_variance"));
									if (quantityDifference > maxVariance) {
										return "max_variance_error";
									}
									return df.format(quantityDifference);
								} else if (itemQuantityDelivered < quantity) {
									Double quantityDifference = quantity - itemQuantityDelivered;
									Double minVariance = Double.parseDouble(jsonObject.getString("min_variance"));
									// The shortfall is compared as a positive amount with
									// min_variance and returned negated.
									if (quantityDifference > minVariance) {
										return "min_variance_error";
									}
									return df.format(quantityDifference * -1);
								} else {
									return "0";
								}
							} else {
								Double quantityDifference = itemQuantityDelivered - quantity;
								return df.format(quantityDifference);
							}

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return "0";
	}

	/**
	 * Updates truck load and item weight totals, prepares delivery type data and then routes.
	 * Changed items go to the return screen after custom fields are sent and saved. Otherwise the
	 * route is the condition report when post-delivery details exist, then delivery type or docket
	 * when a checklist exists, else the timer flow.
	 */
	public void JobStatusUpdate(boolean itemChanged) {
		try {
			jobHelper.deliverTruckLoadedWeight();
			DoJob.instance.iwcc.updateItemWeightCubic();
			jobHelper.setDeliveryTypeData(jobHelper.fragmentLocation);
			// The delivery type screens start from the first consecutive job.
			jobHelper.dtConsecutiveIndex = 0;
			if (itemChanged){
				jobHelper.requestCustomFieldUpdate("delivery",request,itemStateQuantityManager.pickupItemDetailData );
				jobHelper.updateCustomFieldDb(itemStateQuantityManager,db,jobHelper.arrayConsecutiveDelivery,"CustomItemsData");
				jobHelper.updateCustomFieldDb(itemStateQuantityManager,db,jobHelper.arrayConsecutiveDelivery,"MoreCustomFieldData");
				jobHelper.setDeliveryReturnTypeDetail(getActivity(), deliverReturnType);
				// Cleared after the manager's data has been used above, so the next screen builds
				// new state.
				ItemStateAndQuantityManager.instance = null;
				DoJob.instance.replaceFragment(new ItemDeliverReturnFragment(), "ItemDeliverReturnFragment", "fade");
			}else {
				// The local field still holds the manager, so the custom field updates below keep
				// working after the static instance is cleared.
				ItemStateAndQuantityManager.instance = null;
				jobHelper.requestCustomFieldUpdate("delivery",request,itemStateQuantityManager.pickupItemDetailData );
				jobHelper.updateCustomFieldDb(itemStateQuantityManager,db,jobHelper.arrayConsecutiveDelivery,"CustomItemsData");
				jobHelper.updateCustomFieldDb(itemStateQuantityManager,db,jobHelper.arrayConsecutiveDelivery,"MoreCustomFieldData");
				if (isGroupJob) {
					if(jobHelper.getPostDeliveryDetail().size() > 0){
						DoJob.instance.replaceFragment(new ItemConditionReportFragment(),"ItemConditionReportFragment","fade");
					}else if (jobHelper.checkListAndTCData != null && jobHelper.checkListAndTCData.size()>0) {
						// When delivery type is the last step and dockets are pending, the docket
						// screen is shown with a flag to return to delivery type.
						if(DoJob.instance.checkIfDeliveryTypeIsLast() && DoJob.instance.checkDocketPending().length()>0){
							DoJob.instance.navigateToDocketWithFlag("DeliveryTypeFragment");
						}else{
							DoJob.instance.replaceFragment(new DeliveryTypeFragment(), "DeliveryTypeFragment");
						}
					} else {
						DoJob.instance.handleTimerFragmentTransaction();
					}
				} else {
					ItemStateAndQuantityManager.instance = null;
					if(jobHelper.getPostDeliveryDetail().size() > 0){
						DoJob.instance.replaceFragment(new ItemConditionReportFragment(),"ItemConditionReportFragment","fade");
					}else if (jobHelper.checkListAndTCData != null && jobHelper.checkListAndTCData.size() > 0) {
						// Single-job deliveries clear stored proof images before entering the
						// checklist screens.
						editorProofImages.putString("proofImages", "").apply();
						if(DoJob.instance.checkIfDeliveryTypeIsLast() && DoJob.instance.checkDocketPending().length()>0){
							DoJob.instance.navigateToDocketWithFlag("DeliveryTypeFragment");
						}else{
							DoJob.instance.replaceFragment(new DeliveryTypeFragment(), "DeliveryTypeFragment");
						}
					} else {
						DoJob.instance.handleTimerFragmentTransaction();
					}
				}
			}

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);;
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A QR scan result fills the loaded weight of the row named by "position". Bundle.getInt
		// gives 0 when the key is missing.
		if (resultCode == AppConstants.QR_RESULT_CODE) {
			Bundle bundle = data.getExtras();
			if (bundle == null) {
				return;
			}
			String qrResult = bundle.getString("qrResult");
			int position = bundle.getInt("position");
			// Nothing is written if the list was never built.
			if (itemStateQuantityManager == null || itemStateQuantityManager.pickupItemDetailData == null || deliverItemAdapter == null) {
				return;
			}
			itemStateQuantityManager.pickupItemDetailData[position].setItemWeightLoaded(qrResult);
			deliverItemAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onCompartmentChange(int position, JSONObject jsonObject) {
		try {
			JSONObject jsonCompartmentData = new JSONObject(itemStateQuantityManager.pickupItemDetailData[position].getItemCompartmentObject());
			if (jsonCompartmentData.length() > 0) {
				// A stored oldCompartment is the first compartment, so later picks are always
				// compared with it rather than with the last pick.
				if (jsonCompartmentData.has("oldCompartment")) {
					jsonCompartmentData = new JSONObject(jsonCompartmentData.getString("oldCompartment"));
				}
				// Example: first A, pick B gives isChanged "true" with old A; picking A again
				// gives "false" and drops oldCompartment.
				if (!jsonCompartmentData.getString("Identifier").matches(jsonObject.getString("Identifier"))) {
					jsonObject.put("isChanged","true");
					jsonObject.put("oldCompartment",jsonCompartmentData+"");
					jsonObject.put("Category",jsonCompartmentData.getString("Category"));
				} else {
					jsonObject.put("isChanged","false");
					jsonObject.put("Category",jsonCompartmentData.getString("Category"));
				}
			}
			// Stored as a JSON string; checkIsItemChanged later reads its Id for the update
			// request.
			itemStateQuantityManager.pickupItemDetailData[position].setItemCompartmentObject(jsonObject+"");
			deliverItemAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);;
		}
	}

	@Override
	protected int getLayoutResourceId() {
		// Shares the load-item layout, which is why initializeView hides the parts this screen
		// does not use.
		return R.layout.fragment_load_item;
	}
	@Override
	protected String getCurrentFragmentName() {
		return "JobDeliverItemFragment";
	}
}
