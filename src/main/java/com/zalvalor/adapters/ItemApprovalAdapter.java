/*
 * Shows one read-only row per item awaiting approval, with its name, model number, and new and old
 * serial keys. The rows come from the list passed to the constructor, and each row's position
 * doubles as its id.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvalor.model.PickupItemDetailData;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class ItemApprovalAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<PickupItemDetailData> arrayItemApproval;

    public ItemApprovalAdapter(Activity activity, ArrayList<PickupItemDetailData> arrayItemApproval){
        this.activity = activity;
        this.arrayItemApproval = arrayItemApproval;
    }

    @Override
    public int getCount() {
        return arrayItemApproval.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayItemApproval.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row layout is inflated on every call and replaces the passed convertView, so the
        // holder only groups the four text views locally and is never stored as a tag.
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        convertView = layoutInflater.inflate(R.layout.row_item_approval,null);
        PickupItemDetailData pickupItemDetailData = arrayItemApproval.get(position);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txtItemName = convertView.findViewById(R.id.txt_item_name);
        viewHolder.txtModelNumber = convertView.findViewById(R.id.txt_model_number);
        viewHolder.txtNewSerialNumber = convertView.findViewById(R.id.txt_item_new_serial);
        viewHolder.txtOldSerialNumber = convertView.findViewById(R.id.txt_item_old_serial);
        // Only the item name goes through Html.fromHtml, so markup in it is rendered. The model
        // number and serial keys are shown as literal text after their labels.
        viewHolder.txtItemName.setText(Html.fromHtml("Item Name : " + pickupItemDetailData.getItemName()));
        viewHolder.txtModelNumber.setText("Model Number : " + pickupItemDetailData.getProductCode());
        viewHolder.txtNewSerialNumber.setText("New Serial : " + pickupItemDetailData.getNewSerialKey());
        viewHolder.txtOldSerialNumber.setText("Old Serial : " + pickupItemDetailData.getOldSerialKey());
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id shifts whenever items before it are added or
        // removed.
        return position;
    }

    class ViewHolder {
        TextView txtItemName,txtModelNumber,txtNewSerialNumber,txtOldSerialNumber;
    }
}
