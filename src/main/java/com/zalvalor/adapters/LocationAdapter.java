/*
 * Binds a list of contact addresses to rows whose look and behaviour depend on the fixed mode
 * string. In supplier and customer mode, each bind asks the listener for its selected address and
 * shows the tick only on the row whose location id matches it. A row tap, and a button tap outside
 * depot mode, hand the address to the listener. In depot mode the button writes the chosen
 * address, a timestamp and the matching jobs into the shared DepotJobHelper singleton, then either
 * opens the confirmation fragment through DepotJobActivity's static instance or warns that no job
 * fits.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.helper.DepotJobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.job.DepotConfirmationFragment;
import com.zalvalor.job.DepotJobActivity;
import com.zalvalor.model.ContactAddressData;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for the depot, supplier and customer address lists. The mode string passed as addressType
 * decides which name is shown, whether the select button appears and what a tap on it does.
 */
public class LocationAdapter extends BaseAdapter {


    private Context context;
    private Activity activity;
    private ArrayList<ContactAddressData> arrayContactAddressData;
    private String addressType;
    EventListener locationAdapterListener;

    public LocationAdapter(Context context, ArrayList<ContactAddressData> arrayContactAddressData, String addressType, EventListener locationAdapterListener) {
        super();
        this.context = context;
        // The constructor casts the context, so it must be an Activity or construction fails with
        // a ClassCastException; the activity supplies the row inflater.
        this.activity = (Activity) context;
        this.arrayContactAddressData = arrayContactAddressData;
        this.addressType = addressType;
        this.locationAdapterListener = locationAdapterListener;
    }

    @Override
    public int getCount() {
        return arrayContactAddressData.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayContactAddressData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag only
        // when there is no view to reuse.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.row_depot_address, null);

            viewHolder = new ViewHolder();
            viewHolder.txtDepotAddress = convertView.findViewById(R.id.txt_depot_address);
            viewHolder.txtDepotName = convertView.findViewById(R.id.txt_depot_name);
            viewHolder.btnSelect = convertView.findViewById(R.id.btn_depot_select);
            viewHolder.rlContactDetail = convertView.findViewById(R.id.rl_contact_detail);
            viewHolder.ivSelectLocation = convertView.findViewById(R.id.iv_select_location);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ContactAddressData contactAddressData = arrayContactAddressData.get(position);

        String address = contactAddressData.getLotNumber() +" "+ contactAddressData.getFullAddress();
        viewHolder.txtDepotAddress.setText(address);

        // String.matches tests the whole string against a regular expression, so these plain words
        // act as exact comparisons of the mode.
        String name = addressType.matches("depot") ? contactAddressData.getDepotName() : contactAddressData.getContactName();
        viewHolder.txtDepotName.setText(name);

        // The mode never changes for one adapter, so the visibility set here never needs undoing
        // for recycled rows. The selected flag is recomputed on every bind, so it follows the
        // listener's current choice; a null selection clears every row.
        if (addressType.matches("supplier") || addressType.matches("customer")) {
            boolean isSelected = locationAdapterListener.getSelectedContactAddress() != null && locationAdapterListener.getSelectedContactAddress().getLocationId().matches(contactAddressData.getLocationId());
            contactAddressData.setSelected(isSelected);

            viewHolder.btnSelect.setVisibility(View.GONE);
            viewHolder.txtDepotName.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the tick's space, so selected and unselected rows
            // stay aligned.
            viewHolder.ivSelectLocation.setVisibility(contactAddressData.isSelected() ? View.VISIBLE : View.INVISIBLE);

            if (context != null) {
                viewHolder.rlContactDetail.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_oval_grey));
            }
        }

        // This fires in every mode and marks the item selected before reporting it to the
        // listener.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactAddressData.setSelected(true);
                locationAdapterListener.updateLocationAddressDetail(contactAddressData);
            }
        });

        viewHolder.btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressType.matches("depot")) {
                    DepotJobHelper depotJobHelper = DepotJobHelper.getInstance();
                    depotJobHelper.currentContactAddressData = contactAddressData;
                    depotJobHelper.atPickupLocationTime = MyHelper.getDateTime();

                    try {
                        // A fresh array is made on each tap so jobs from an earlier depot choice
                        // do not pile up.
                        depotJobHelper.arrayPickupDelivery = new JSONArray();
                        // For pickup only jobs whose Supplier_LocationId equals the chosen
                        // address's location id are kept; with three jobs of which two match, the
                        // list holds two. Any other type reuses the whole main job array itself.
                        if (depotJobHelper.depotType.matches("pickup")) {
                            for (int i = 0; i < depotJobHelper.arrayMainJob.length(); i++) {
                                JSONObject jsonObject = depotJobHelper.arrayMainJob.getJSONObject(i);
                                String supplierLocationId = jsonObject.getString("Supplier_LocationId");
                                if (supplierLocationId.matches(depotJobHelper.currentContactAddressData.getLocationId())) {
                                    depotJobHelper.arrayPickupDelivery.put(jsonObject);
                                }
                            }
                        }
                        else
                            depotJobHelper.arrayPickupDelivery = depotJobHelper.arrayMainJob;

                        // An empty list shows the warning dialog instead of moving on to
                        // confirmation.
                        if (depotJobHelper.arrayPickupDelivery.length() == 0)
                            noJobAlertDialog();
                        else
                            DepotJobActivity.instance.replaceFragment(new DepotConfirmationFragment(), "DepotConfirmationFragment", "fade");

                    } catch (Exception e) {
                        // A JSON error, such as a job missing Supplier_LocationId, stops the
                        // navigation; it is printed and reported to Crashlytics.
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                else
                    locationAdapterListener.updateLocationAddressDetail(contactAddressData);
            }
        });

        return convertView;
    }

    /**
     * Shows a warning whose OK button sends the activity back to its job list before closing the
     * dialog.
     */
    private void noJobAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("There is no job available for selected Depot Address. Press the ok button to Go Back!");
        builder.setIcon(R.drawable.ic_alert);
        builder.setTitle("Warning");

        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                DepotJobActivity.instance.gotoJobListView();
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The size is set after show(), once the dialog's window exists, fixing it at 500 by 300
        // pixels.
        alertDialog.getWindow().setLayout(500, 300);
        DepotJobActivity.instance.doKeepDialog(alertDialog);
    }

    static class ViewHolder {
        TextView txtDepotAddress, txtDepotName;
        Button btnSelect;
        RelativeLayout rlContactDetail;
        ImageView ivSelectLocation;
    }

    /**
     * Implemented by the host: the update method receives tapped addresses, and the getter is read
     * on each supplier or customer bind, with null meaning nothing is selected.
     */
    public interface EventListener {
        void updateLocationAddressDetail(ContactAddressData contactAddressData);
        ContactAddressData getSelectedContactAddress();
    }
}
