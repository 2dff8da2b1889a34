/*
 * Lists vehicles a driver can pick, one row each showing fleet, class, name, capacity, plate, job
 * count, attached trailer and a photo. Rows are inflated anew on each call, and the ViewHolder is
 * attached as the tag by init and read back in getView. Tapping a row passes that row's
 * VehicleData and "0" to updateSelfAssignTruck on the static VehicleFragment instance, which must
 * exist by then. The driver id and session id are read from preferences once, in the constructor.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.BubbleImageView;
import com.zalvalor.model.VehicleData;
import com.zalvalor.trackn.R;
import com.zalvalor.trackn.VehicleFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterVehicle extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<VehicleData> vehicleData;
    /**
     * Filled from preferences in the constructor and empty when the key is missing. The values are
     * not read again, so later preference changes are not seen here.
     */
    String driverID = "";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String driverSessionID = "";

    public AdapterVehicle(Activity activity, ArrayList<VehicleData> vehicleData, SharedPreferences prefs, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.vehicleData = vehicleData;
        this.prefs = prefs;
        this.editor = editor;

        driverID = prefs.getString("DriverId", "");
        driverSessionID = prefs.getString("driver_session_id", "");
    }

    @Override
    public int getCount() {
        return vehicleData.size();
    }

    @Override
    public Object getItem(int position) {
        return vehicleData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {

        view = activity.getLayoutInflater().inflate(R.layout.row_vehicle, null);

        init(view);

        final ViewHolder viewHolder = (ViewHolder) view.getTag();

        String Fleet = vehicleData.get(position).getFleetName();
        // The fleet name is compared against the literal text "null" (matches needs the whole
        // string to equal it). That value is still shown, but struck through and in light grey. A
        // real null fleet name would throw here.
        if (Fleet.matches("null")) {
            viewHolder.txtFleetName.setText(Fleet);
            viewHolder.txtFleetName.setPaintFlags(viewHolder.txtFleetName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.txtFleetName.setTextColor(activity.getResources().getColor(R.color.light_grey));
        } else
            viewHolder.txtFleetName.setText(Fleet);
        viewHolder.txtClassName.setText(vehicleData.get(position).getClassName());
        viewHolder.txtVehicleName.setText(vehicleData.get(position).getTruckName());
        viewHolder.txtCapacity.setText(vehicleData.get(position).getCapacity());
        viewHolder.txtLicensePlate.setText(vehicleData.get(position).getLicensePlate());
        viewHolder.txtNumberOfJobs.setText(vehicleData.get(position).getNumberOfJobs());

        // matches("") is true only for an empty string. So an empty trailer name shows the "No
        // Trailer Attached" text, while a blank-but-spaced name is shown as it is.
        if (vehicleData.get(position).getTrailerName().matches("")) {
            viewHolder.txtTrailerName.setText("No Trailer Attached");

        } else {
            viewHolder.txtTrailerName.setText(vehicleData.get(position).getTrailerName());
        }

        // An empty trailer capacity is shown as " - ".
        if (vehicleData.get(position).getTrailerCapacity().matches("")) {
            viewHolder.txtTrailerCapacity.setText(" - ");
        } else {
            viewHolder.txtTrailerCapacity.setText(vehicleData.get(position).getTrailerCapacity());
        }


        String imgURL = vehicleData.get(position).getImgURL();
        // The photo is loaded only when the URL is non-empty and does not end in "/". For example,
        // a bare folder path ending in a slash is skipped and the image view keeps its layout
        // default. Picasso shows the launcher icon while loading and on failure.
        if (!imgURL.matches("") && !imgURL.substring(imgURL.length() - 1).matches("/")) {
            Picasso.with(activity).load(imgURL)
                    .error(R.drawable.ic_launcher)
                    .placeholder(R.drawable.ic_launcher)
                    .into(viewHolder.imgLogo);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The whole row is the click target, and the position is captured as final for
                // this row's listener.
                VehicleFragment.instance.updateSelfAssignTruck(vehicleData.get(position), "0");
            }
        });

        return view;
    }


    /**
     * Creates the holder, attaches it as the view's tag, then looks up every field the binding
     * code uses.
     */
    private void init(View v) {
        ViewHolder viewHolder = new ViewHolder();
        v.setTag(viewHolder);

        viewHolder.txtCapacity = (TextView) v.findViewById(R.id.txtCapacity);
        viewHolder.txtClassName = (TextView) v.findViewById(R.id.txtClassName);
        viewHolder.txtFleetName = (TextView) v.findViewById(R.id.txtFleetName);
        viewHolder.txtLicensePlate = (TextView) v.findViewById(R.id.txtlicensePlate);
        viewHolder.txtNumberOfJobs = (TextView) v.findViewById(R.id.txtNumJobs);
        viewHolder.txtVehicleName = (TextView) v.findViewById(R.id.txtVehicleName);
        viewHolder.imgLogo = (BubbleImageView) v.findViewById(R.id.ivVechicle);

        viewHolder.txtTrailerName = (TextView) v.findViewById(R.id.attached_trailer);
        viewHolder.txtTrailerCapacity = (TextView) v.findViewById(R.id.trailer_capacity);
    }


    static class ViewHolder {

        BubbleImageView imgLogo;
        TextView txtCapacity;
        TextView txtClassName;
        TextView txtFleetName;
        TextView txtLicensePlate;
        TextView txtNumberOfJobs;
        TextView txtVehicleName;
        TextView txtTrailerName;
        TextView txtTrailerCapacity;

    }

}
