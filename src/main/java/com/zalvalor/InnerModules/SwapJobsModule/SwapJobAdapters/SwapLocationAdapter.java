/*
 * Lists swap locations as rows with a fixed "Address" and "Client" label beside each value, and
 * shades the selected one. The selection is not held in the adapter. It lives in the
 * swapLocationDetail field of the SwapHelper singleton, so any other code that reads that field
 * sees the same choice. Tapping a row stores that row's detail object in the singleton and redraws
 * every row. Rows whose location id matches the stored one are shaded grey and the others are set
 * to white.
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

import com.zalvalor.InnerModules.SwapJobsModule.Model.SwapLocationDetail;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class SwapLocationAdapter extends RecyclerView.Adapter<SwapLocationAdapter.MyViewHolder> {

    private Context context;

    /**
     * Public and read when a row is clicked, so it must still match what is displayed at that
     * moment.
     */
    public ArrayList<SwapLocationDetail> arrSwapLocation;
    private SwapHelper swapHelper;

    public SwapLocationAdapter(Context context,
                               ArrayList<SwapLocationDetail> arrSwapLocation) {
        this.context = context;
        this.arrSwapLocation = arrSwapLocation;
        // Every adapter instance shares this singleton, and with it the same selected location.
        swapHelper = SwapHelper.getInstance();
    }

    @Override
    public SwapLocationAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_swap_driver_truck, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SwapLocationAdapter.MyViewHolder holder, int position) {

        final int finalPosition = position;
        SwapLocationDetail swapLocationDetail = arrSwapLocation.get(finalPosition);

        // The labels are constants but are set on each bind along with the values.
        holder.txtConstAddress.setText("Address");
        holder.txtConstClient.setText("Client");

        holder.txtAddress.setText(swapLocationDetail.getFullAddress());
        holder.txtClient.setText(swapLocationDetail.getCompanyName());

        // When nothing has been selected yet, no background colour is set here.
        if (swapHelper.swapLocationDetail != null) {
            // String.matches treats this row's id as a regular expression and requires the whole
            // stored id to match it. For plain ids this works as an equality test.
            if (swapHelper.swapLocationDetail.getSwapLocationId().matches(swapLocationDetail.getSwapLocationId()))
                holder.llSwapTruck.setBackgroundColor(context.getResources().getColor(R.color.dark_grey_alpha));
            else
                holder.llSwapTruck.setBackgroundColor(context.getResources().getColor(R.color.white));
        }


    }

    @Override
    public int getItemCount() {
        return arrSwapLocation.size();
    }

    protected class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtClient, txtAddress, txtConstClient, txtConstAddress;
        CardView cardView;
        LinearLayout llSwapTruck, llStatus, mainLayout;
        ImageView ivOnlineStatus;

        MyViewHolder(View itemView) {
            super(itemView);

            txtClient = (TextView) itemView.findViewById(R.id.txt_swap_driver_id);
            txtAddress = (TextView) itemView.findViewById(R.id.txt_swap_truck_id);
            txtConstClient = (TextView) itemView.findViewById(R.id.txt_swap_driver_const);
            txtConstAddress = (TextView) itemView.findViewById(R.id.txt_swap_truck_const);
            cardView = (CardView) itemView.findViewById(R.id.card_swap);

            llSwapTruck = (LinearLayout) itemView.findViewById(R.id.ll_swap_driver_truck);
            llStatus = (LinearLayout) itemView.findViewById(R.id.ll_swap_status);
            // The status section is hidden once, at creation, and binding never shows it again.
            llStatus.setVisibility(View.GONE);

            mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);

            ivOnlineStatus = (ImageView) itemView.findViewById(R.id.iv_imagenoti);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getAdapterPosition gives the row's current position. It returns NO_POSITION
                    // while the row is being removed or laid out, and such clicks are ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    // Stores the clicked row's detail object itself, not a copy of its id.
                    swapHelper.swapLocationDetail = arrSwapLocation.get(position);
                    // Rebinds every row so the old selection is redrawn white and the new one
                    // grey.
                    notifyDataSetChanged();
                }
            });
        }
    }

}
