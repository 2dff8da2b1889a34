/*
 * Shows nearby Bluetooth devices as rows with each device's name and whether it is bonded, and
 * lets the user highlight one row at a time. The caller passes in the device list and a boolean
 * array, and the adapter keeps both without copying them. The array holds one selection flag per
 * list position. A click sets the flag for its row, clears all the others and redraws the list.
 * Errors during binding are printed and reported to Crashlytics, and the row is left as it was.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobAdapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class AvailableBLEDevicesAdapter extends RecyclerView.Adapter<AvailableBLEDevicesAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<BluetoothDevice> bleDevicesList;
    /**
     * Selection flags indexed by list position. Clicks write into this array directly, so whoever
     * else holds the same array sees the change. It needs an entry for every position in
     * bleDevicesList.
     */
    private boolean[] rowState;

    public AvailableBLEDevicesAdapter(Context context, ArrayList<BluetoothDevice> bleDevicesList, boolean[] rowState) {
        this.context = context;
        this.bleDevicesList = bleDevicesList;
        this.rowState = rowState;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_available_ble_devices, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // The click listener captures this copy of the position, so the listener acts on the row
        // that was bound at this point.
        final int finalPosition = position;
        try {

            holder.tvDeviceName.setText(bleDevicesList.get(finalPosition).getName());

            // Any bond state other than bonded, including bonding in progress, shows as not
            // paired.
            if (bleDevicesList.get(finalPosition).getBondState() != BluetoothDevice.BOND_BONDED) {
                holder.ivPairState.setImageResource(R.drawable.blenotpaired);
                holder.tvPairState.setText("Not Paired");
            } else {
                holder.ivPairState.setImageResource(R.drawable.blepaired);
                holder.tvPairState.setText("  Paired  ");
            }

            // Both branches set the colour because a recycled row would otherwise keep the
            // highlight of the device it showed before.
            if (rowState[finalPosition])
                holder.selectedDevice.setBackgroundColor(context.getResources().getColor(R.color.hint_color));
            else
                holder.selectedDevice.setBackgroundColor(context.getResources().getColor(R.color.white));


            holder.cVLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After this loop at most one flag is true. Example: four rows with row 1
                    // flagged; clicking row 3 leaves the flags as false, false, false, true.
                    rowState[finalPosition] = true;
                    holder.selectedDevice.setBackgroundColor(context.getResources().getColor(R.color.hint_color));

                    for (int i = 0; i < rowState.length; i++) {
                        if (finalPosition != i) {
                            rowState[i] = false;
                        }
                    }

                    // Rebinding every row is what turns the previously highlighted row back to
                    // white. Changing the clicked row's colour on its own would leave it
                    // highlighted too.
                    notifyDataSetChanged();

                }
            });

        } catch (Exception e) {
            // A device or flag missing at this position ends the bind early. The error is logged
            // and the row keeps whatever values it had.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public int getItemCount() {
        return bleDevicesList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvDeviceName, tvPairState;
        CardView cVLayout;
        RelativeLayout selectedDevice;
        ImageView ivPairState;

        private MyViewHolder(View view) {
            super(view);

            tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
            tvPairState = (TextView) view.findViewById(R.id.tv_device_state);
            cVLayout = (CardView) view.findViewById(R.id.main_layout);
            selectedDevice = (RelativeLayout) view.findViewById(R.id.select_layout);
            ivPairState = (ImageView) view.findViewById(R.id.iv_ble_ui);
        }
    }

}
