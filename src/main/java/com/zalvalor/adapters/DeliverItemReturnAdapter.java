/*
 * Shows one row per picked-up item with its name, picked quantity, delivered quantity and
 * remaining quantity. Rows are inflated once and then reused through a ViewHolder kept in the
 * row's tag. The list from the constructor is held by reference, not copied, so each getView reads
 * whatever is at that position at the time.
 */
package com.zalvalor.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvalor.model.PickupItemDetailData;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class DeliverItemReturnAdapter extends BaseAdapter {

	Context context;
	Activity activity;
	private ArrayList<PickupItemDetailData> remainingItemData;

	public DeliverItemReturnAdapter(Context context,
									ArrayList<PickupItemDetailData> remainingItemData) {
		super();
		this.context = context;
		// The cast needs the context to be an Activity, or a ClassCastException is thrown; getView
		// uses this activity's layout inflater.
		activity = (Activity) context;
		this.remainingItemData = remainingItemData;
	}

	public int getCount() {
		return remainingItemData.size();
	}

	public Object getItem(int position) {
		return remainingItemData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		LayoutInflater inflater = activity.getLayoutInflater();
		ViewHolder viewHolder = null;

		// A new row is inflated and its four text views are looked up once; a recycled row gets
		// its cached views back from the tag.
		if (row == null) {
			row = inflater.inflate(R.layout.row_item_deliver_return, null);
			viewHolder = new ViewHolder();
			viewHolder.txtItemName = (TextView) row.findViewById(R.id.txt_item_name);
			viewHolder.txtDeliverQuantity = (TextView) row.findViewById(R.id.txt_item_deliver);
			viewHolder.txtPickupQuantity = (TextView) row.findViewById(R.id.txt_item_pick);
			viewHolder.txtRemianingItems = (TextView) row.findViewById(R.id.txt_item_remaining);

			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}

		PickupItemDetailData pickupItemDetailData = remainingItemData.get(position);

		// The item name is parsed as HTML, so any markup in it is shown as styled text rather than
		// as literal tags.
		viewHolder.txtItemName.setText(Html.fromHtml(pickupItemDetailData.getItemName()));

		// The loaded weight is preferred; matches("") is true only for an empty string, so an
		// empty loaded weight falls back to the item weight, e.g. "" and "20" shows "20".
		String pickupQunatity = pickupItemDetailData.getActualItemWeightLoaded();
		if (pickupQunatity.matches("")) {
			pickupQunatity = pickupItemDetailData.getItemWeight();
		}
		viewHolder.txtPickupQuantity.setText(pickupQunatity);

		String deliverQuantity = pickupItemDetailData.getItemDeliverQuantity();
		// An empty delivered quantity is shown as "0" rather than as a blank field.
		if (deliverQuantity.matches(""))
			viewHolder.txtDeliverQuantity.setText("0");
		else
			viewHolder.txtDeliverQuantity.setText(pickupItemDetailData.getItemDeliverQuantity());

		// The remaining quantity is shown as stored, with no fallback for an empty value.
		viewHolder.txtRemianingItems.setText(pickupItemDetailData.getRemainingDeliverQuantity());
		return row;
	}

	class ViewHolder {
		TextView txtItemName, txtDeliverQuantity,txtPickupQuantity,txtRemianingItems;
	}

}
