/*
 * Shows job rows from a JSONArray, each with a checkbox whose state lives in a caller-supplied
 * boolean array indexed by position. The caller reads the selection back from that same array. The
 * constructor used picks the display mode. With a depot location id, activityName is "", the rows
 * show depot-job fields, and each row's background shows whether the job delivers to that depot.
 * With an activity name, the rows read job_items and supplierCompany, and the address key depends
 * on whether the name is "JobList". The boolean array needs an entry for every position in
 * jobArray.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.trackn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepotJobAdapter extends BaseAdapter {

	Context context;
	Activity activity;
	private JSONArray jobArray;
	private boolean[] arrayCheckedJob;
	private String depotLocationId;
	/**
	 * An empty name selects the depot mode in getView; any other value selects a named mode.
	 */
	private String activityName = "";

	/**
	 * Constructor for the named modes; depotLocationId stays null because only the depot mode
	 * reads it.
	 */
	public DepotJobAdapter(Context context,JSONArray jobArray,String activityName,boolean [] arrayCheckedJob) {
		super();
		this.context = context;
		activity = (Activity) context;
		this.jobArray = jobArray;
		this.activityName = activityName;
		this.arrayCheckedJob = arrayCheckedJob;
	}

	/**
	 * Constructor for the depot mode; activityName is forced to "" so getView takes the depot
	 * branch.
	 */
	public DepotJobAdapter(Context context,JSONArray jobArray,boolean [] arrayCheckedJob,String depotLocationId) {
		super();
		this.context = context;
		activity = (Activity) context;
		this.jobArray = jobArray;
		this.arrayCheckedJob = arrayCheckedJob;
		this.depotLocationId = depotLocationId;
		this.activityName = "";
	}

	public int getCount() {
		return jobArray.length();
	}

	/**
	 * An entry that is missing or is not a JSON object is reported and returned as null.
	 */
	public Object getItem(int position) {
		try {
			return jobArray.getJSONObject(position);
		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
			return null;
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		LayoutInflater inflater = activity.getLayoutInflater();
		ViewHolder holder = null;

		if (row == null) {
			row = inflater.inflate(R.layout.row_depot_job_detail, null);
			holder = new ViewHolder();
			holder.txtJobItems = (TextView) row
					.findViewById(R.id.txt_job_item);
			holder.txtJobId = (TextView) row.findViewById(R.id.txt_job_id);
			holder.txtJobRef = (TextView) row
					.findViewById(R.id.txt_job_reference);
			holder.txtPickupAddress = (TextView) row
					.findViewById(R.id.txt_pickup_address);
			holder.txtDeliverAddress = (TextView) row
					.findViewById(R.id.txt_deliver_address);
			holder.checkBox = (CheckBox) row.findViewById(R.id.checkBox1);
			holder.rlDepotJob = (RelativeLayout) row.findViewById(R.id.rl_depot_job);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		try {
			// A recycled row must not keep the previous job's text when a key below is missing.
			holder.txtJobItems.setText("");
			holder.txtJobId.setText("");
			holder.txtJobRef.setText("");
			holder.txtPickupAddress.setText("");
			holder.txtDeliverAddress.setText("");
			// The checkbox is restored from the shared array, so a recycled row shows this
			// position's state and not the one it last had.
			holder.checkBox.setChecked(arrayCheckedJob[position]);
			final ViewHolder viewHolder = holder;
			// The listener is replaced on each bind, so a click always writes to the position now
			// shown in this row.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The box has already toggled itself when this runs; its new state is stored
					// at this position for the caller to read.
					arrayCheckedJob[position] = viewHolder.checkBox.isChecked();
					viewHolder.checkBox.setChecked(arrayCheckedJob[position]);
				}
			});

			// An empty activity name is the depot mode set by the second constructor.
			if (activityName.matches("")) {
				JSONObject jObject = jobArray.getJSONObject(position);
				String locationId = jObject.getString("Customer_LocationId");
				// Jobs whose whole Customer_LocationId matches the depot's id are drawn pink; all
				// other jobs use the app theme color.
				if (locationId.matches(depotLocationId)) {
					holder.rlDepotJob.setBackgroundColor(context.getResources().getColor(R.color.pink));
				} else {
					holder.rlDepotJob.setBackgroundColor(context.getResources().getColor(R.color.appTheme));
				}

				String itemDescription = jObject.getString("Item_Description");
				// Each comma becomes a line break plus padding, so the items stack under the first
				// one, e.g. "Box,Pallet" becomes "Items   : Box", then "Pallet" indented on the
				// next line.
				itemDescription = itemDescription.replace(",", "\n           ");
				holder.txtJobItems.setText("Items   : " + itemDescription);
				holder.txtJobId.setText("Job ID : "
						+ jObject.getString("idJobCustomer"));
				holder.txtJobRef.setText("Job Ref. : "
						+ jObject.getString("job_Number"));
				holder.txtPickupAddress.setText("Pickup : "
						+ jObject.getString("Supplier_Address"));
				holder.txtDeliverAddress.setText("Deliver : "
						+ jObject.getString("Customer_Address"));
			}else{
				JSONObject jObject = jobArray.getJSONObject(position);
				String itemDescription = jObject.getString("job_items");
				itemDescription = itemDescription.replace(",", "\n           ");
				holder.txtJobItems.setText("Items   : " + itemDescription);
				holder.txtJobId.setText("Job ID : "+ jObject.getString("idJobCustomer"));
				// The job reference line is hidden in the named modes.
				holder.txtJobRef.setVisibility(View.GONE);
				holder.txtPickupAddress.setText("Supplier : "+jObject.getString("supplierCompany"));

				// Only the name "JobList" reads Customer_Address; any other name reads the
				// "address" key.
				if (activityName.matches("JobList")){
					holder.txtDeliverAddress.setText("Address : "+ jObject.getString("Customer_Address"));
				}else {
					holder.txtDeliverAddress.setText("Address : " + jObject.getString("address"));
				}
			}

		} catch (Exception e) {
			// A missing key skips the rest of this bind; the fields it did not reach stay empty.
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		return row;
	}

	static class ViewHolder {
		TextView txtJobItems, txtJobId, txtJobRef, txtPickupAddress,
				txtDeliverAddress;
		CheckBox checkBox;
		RelativeLayout rlDepotJob;
	}

}
