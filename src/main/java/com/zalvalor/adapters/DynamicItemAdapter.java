/*
 * Lists pickable items as "name (productCode)", each with a checkbox that mirrors the item's
 * isPickupRowSelected flag. A click flips that flag on the model object in arrItemData and passes
 * the object to EventListener.setItemSelectionData. The selection therefore lives in the list
 * itself, and the listener hears of every change.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.model.PickupItemDetailData;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class DynamicItemAdapter extends RecyclerView.Adapter<DynamicItemAdapter.DynamicItemViewHolder> {

    private Context context;

    private Activity activity;
    private ArrayList<PickupItemDetailData> arrItemData;
    EventListener itemAdapterListener;

    public DynamicItemAdapter(Context context, ArrayList<PickupItemDetailData> arrItemData, EventListener adapterListener){
        this.context = context;
        // The cast needs the context to be an Activity, or the constructor throws a
        // ClassCastException.
        this.activity = (Activity) context;
        this.arrItemData = arrItemData;
        this.itemAdapterListener = adapterListener;
    }

    /**
     * It is called after the flag has been flipped, so the listener sees the item's new selection
     * state.
     */
    public interface EventListener {
        void setItemSelectionData(PickupItemDetailData pickupItemData);
    }

    @NonNull
    @Override
    public DynamicItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dynamic_items,parent,false);
        return new DynamicItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DynamicItemViewHolder holder, int position) {
        int adapterPosition = position;
        PickupItemDetailData pickupItemDetailData = arrItemData.get(adapterPosition);

        // The product code goes in brackets after the name, e.g. "Bolt" and "B12" show "Bolt
        // (B12)".
        String itemName = pickupItemDetailData.getItemName()+" ("+pickupItemDetailData.getProductCode()+")";
        holder.txtItemName.setText(itemName);
        // The box is set from the model on each bind, so a recycled row does not keep another
        // item's check state.
        holder.itemCheckBox.setChecked(pickupItemDetailData.isPickupRowSelected());
        holder.itemCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model flag is inverted rather than copied from the box, e.g. false becomes
                // true, and then the listener is told.
                pickupItemDetailData.setPickupRowSelected(!pickupItemDetailData.isPickupRowSelected());
                itemAdapterListener.setItemSelectionData(pickupItemDetailData);
            }
        });

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return arrItemData.size();
    }

    public class DynamicItemViewHolder extends RecyclerView.ViewHolder{
        TextView txtItemName;
        CheckBox itemCheckBox;
        public DynamicItemViewHolder(@NonNull View itemView) {
            super(itemView);
            txtItemName = itemView.findViewById(R.id.txt_item_name);
            itemCheckBox = itemView.findViewById(R.id.iv_select_location);
        }
    }
}
