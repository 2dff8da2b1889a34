/*
 * Lists depot addresses, each with a select button. Pressing it stamps the arrival time on the
 * shared DepotJobHelper singleton and rebuilds helper.arrayPickupDelivery from
 * helper.arrayMainJob. It then either opens DepotConfirmationFragment or shows an alert that
 * returns to the job list. Both paths go through the static DepotJobActivity.instance, so that
 * activity must exist while this list is shown.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.helper.DepotJobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.job.DepotConfirmationFragment;
import com.zalvalor.job.DepotJobActivity;
import com.zalvalor.model.DepotAddressData;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepotAddressAdapter extends BaseAdapter {

	Context context;
	Activity activity;
	private ArrayList<DepotAddressData> arrayDepotAddress;

	public DepotAddressAdapter(Context context,
			ArrayList<DepotAddressData> arrayDepotAddress) {
		super();
		this.context = context;
		// The cast needs the context to be an Activity; getView uses its layout inflater.
		activity = (Activity) context;
		this.arrayDepotAddress = arrayDepotAddress;
	}

	public int getCount() {
		return arrayDepotAddress.size();
	}

	public Object getItem(int position) {
		return arrayDepotAddress.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		LayoutInflater inflater = activity.getLayoutInflater();
		ViewHolder viewHolder = null;

		if (row == null) {
			row = inflater.inflate(R.layout.row_depot_address, null);
			viewHolder = new ViewHolder();
			viewHolder.txtDepotAddress = (TextView) row
					.findViewById(R.id.txt_depot_address);
			viewHolder.txtDepotName = (TextView) row
					.findViewById(R.id.txt_depot_name);
			viewHolder.btnSelect = (Button) row
					.findViewById(R.id.btn_depot_select);

			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}

		DepotAddressData depotAddressData = arrayDepotAddress.get(position);

		viewHolder.txtDepotAddress.setText(depotAddressData.getFullAddress());
		viewHolder.txtDepotName.setText(depotAddressData.getDepotName());
		// The listener is set again on every bind, so a recycled button always acts on the depot
		// now shown in its row.
		viewHolder.btnSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DepotJobHelper helper = DepotJobHelper.getInstance();
				// The arrival time is recorded before the jobs are filtered, so it is set even
				// when no job matches this depot.
				helper.atPickupLocationTime = MyHelper.getDateTime();

				try {

					// A fresh array, so jobs from an earlier depot selection do not carry over.
					helper.arrayPickupDelivery = new JSONArray();

					// For "pickup", a job is kept only when its whole Supplier_LocationId matches
					// this depot's location id, e.g. "12" keeps a job with "12" but not one with
					// "123".
					if (helper.depotType.matches("pickup")) {

						// As in DepotJobActivity, only this depot's jobs are kept.
						for (int i = 0; i < helper.arrayMainJob.length(); i++) {
							JSONObject job = helper.arrayMainJob.getJSONObject(i);
							if (job.getString("Supplier_LocationId").matches(depotAddressData.getLocationId())) {
								helper.arrayPickupDelivery.put(job);
							}
						}
					} else {
						// For any other depot type this is the same array object as arrayMainJob,
						// not a copy, so every main job goes forward.
						helper.arrayPickupDelivery = helper.arrayMainJob;
					}

					// No matching job means the alert is shown instead of the confirmation screen.
					if (helper.arrayPickupDelivery.length() == 0) {
						noJobAlertDialog();
					} else {
						DepotJobActivity.instance.replaceFragment(
								new DepotConfirmationFragment(),
								"DepotConfirmationFragment", "fade");
					}

				} catch (Exception e) {
					// Any exception, such as a job with no Supplier_LocationId, is logged and sent
					// to Crashlytics, and no screen change happens.
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			}
		});

		return row;
	}

	static class ViewHolder {
		TextView txtDepotAddress, txtDepotName;
		Button btnSelect;
	}

	/**
	 * Builds and shows a warning with a single OK button; pressing OK returns the user to the job
	 * list through DepotJobActivity.
	 */
	public void noJobAlertDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		// set message, title, and icon
		alertDialogBuilder
				.setMessage(
						"There is no job available for selected Depot Address. Press the ok button to Go Back!")
				.setIcon(R.drawable.ic_alert).setTitle("Warning");

		alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DepotJobActivity.instance.gotoJobListView();
				dialog.cancel();
			}
		});

		AlertDialog m_Dialog = alertDialogBuilder.create();
		m_Dialog.show();
		// Once shown, the dialog window is given a fixed size of 500 by 300 pixels.
		m_Dialog.getWindow().setLayout(500, 300);

		DepotJobActivity.instance.doKeepDialog(m_Dialog);
	}

}
