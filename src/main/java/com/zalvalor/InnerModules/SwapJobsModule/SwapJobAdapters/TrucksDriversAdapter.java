/*
 * Shows the drivers or trucks that can take part in a swap as selectable rows, and shares the
 * chosen row with the rest of the swap flow. The list and a mode value come in through the
 * constructor. Tapping a row stores its model in the SwapHelper singleton as selectedDriverTruck
 * and rebinds every row. Binding then shows the online icon and greys the row whose driver ID or
 * truck ID matches that selection. Which ID is compared depends on the mode.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.InnerModules.SwapJobsModule.Model.DriverTruckDetailModel;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class TrucksDriversAdapter extends RecyclerView.Adapter<TrucksDriversAdapter.MyViewHolder> {

    /**
     * Backing list, read by position in both binding and click handling; getItemCount reports its
     * size directly, so it must not be null.
     */
    public ArrayList<DriverTruckDetailModel> arrDriverTruckDataModels;
    private Context context;
    private SwapHelper swapHelper;
    /**
     * Holds a radio-button resource ID rather than a small enum value; onBindViewHolder compares
     * it against three such IDs, and any other value leaves the icon and highlight untouched.
     */
    public int truckDriverMode = 0;

    public TrucksDriversAdapter(Context context, ArrayList<DriverTruckDetailModel> arrDriverTruckDataModels, int truckDriverMode) {
        this.context = context;
        this.arrDriverTruckDataModels = arrDriverTruckDataModels;
        this.swapHelper = SwapHelper.getInstance();
        this.truckDriverMode = truckDriverMode;
    }

    protected class MyViewHolder extends RecyclerView.ViewHolder {
        TextView driverName, truckName;
        CardView cardView;
        LinearLayout llSwapTruck, mainLayout;
        ImageView ivOnlineStatus;

        private MyViewHolder(View v) {
            super(v);
            driverName = v.findViewById(R.id.txt_swap_driver_id);
            truckName = v.findViewById(R.id.txt_swap_truck_id);
            cardView = v.findViewById(R.id.card_swap);
            llSwapTruck = v.findViewById(R.id.ll_swap_driver_truck);
            mainLayout = v.findViewById(R.id.main_layout);
            ivOnlineStatus = v.findViewById(R.id.iv_imagenoti);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position can be NO_POSITION while the adapter is mid-update, for example
                    // just after a removal, and indexing the list with it would throw.
                    int adapterPosition = MyViewHolder.this.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The selection lives on the shared SwapHelper instance, so other swap screens
                    // see it. A full refresh is needed because both the newly selected row and the
                    // previously selected row change colour.
                    swapHelper.selectedDriverTruck = arrDriverTruckDataModels.get(adapterPosition);
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_swap_driver_truck, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int pos) {
        final int position = pos;
        try {
            DriverTruckDetailModel dataModel = arrDriverTruckDataModels.get(position);

            // In the first two modes rows are matched by driver ID. For example, selecting a row
            // with driver "12" greys every row whose driver ID is "12".
            if (truckDriverMode == R.id.rb_online_t_d) {
                // matches() treats its argument as a regular expression; "1" has no special
                // characters, so this is an exact comparison with "1".
                if (dataModel.getIsLoggedIn().matches("1")) {
                    holder.ivOnlineStatus.setImageResource(R.drawable.imagenoti);
                } else {
                    holder.ivOnlineStatus.setImageResource(R.drawable.offlineimage);
                }
                // With nothing selected, the background is not set at all, so the row keeps
                // whatever colour its view already had.
                if (swapHelper.selectedDriverTruck != null) {
                    if (swapHelper.selectedDriverTruck.getDriverID().matches(dataModel.getDriverID())) {
                        holder.llSwapTruck.setBackgroundColor(context.getResources().getColor(R.color.dark_grey_alpha));
                    } else {
                        holder.llSwapTruck.setBackgroundColor(context.getResources().getColor(R.color.white));
                    }
                }
            } else if (truckDriverMode == R.id.rb_offline_d) {
                if (dataModel.getIsLoggedIn().matches("1")) {
                    holder.ivOnlineStatus.setImageResource(R.drawable.imagenoti);
                } else {
                    holder.ivOnlineStatus.setImageResource(R.drawable.offlineimage);
                }
                if (swapHelper.selectedDriverTruck != null) {
                    if (swapHelper.selectedDriverTruck.getDriverID().matches(dataModel.getDriverID())) {
                        holder.llSwapTruck.setBackgroundColor(context.getResources().getColor(R.color.dark_grey_alpha));
                    } else {
                        holder.llSwapTruck.setBackgroundColor(context.getResources().getColor(R.color.white));
                    }
                }
            } else if (truckDriverMode == R.id.rb_offline_t) {
                if (dataModel.getIsLoggedIn().matches("1")) {
                    holder.ivOnlineStatus.setImageResource(R.drawable.imagenoti);
                } else {
                    holder.ivOnlineStatus.setImageResource(R.drawable.offlineimage);
                }
                if (swapHelper.selectedDriverTruck != null) {
                    if (swapHelper.selectedDriverTruck.getTruckId().matches(dataModel.getTruckId())) {
                        holder.llSwapTruck.setBackgroundColor(context.getResources().getColor(R.color.dark_grey_alpha));
                    } else {
                        holder.llSwapTruck.setBackgroundColor(context.getResources().getColor(R.color.white));
                    }
                }
            }
            holder.driverName.setText(dataModel.getFullName());
            holder.truckName.setText(dataModel.getTruckRego());
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public int getItemCount() {
        return arrDriverTruckDataModels.size();
    }
}
