/*
 * Fills a RecyclerView table from a JSONArray of item objects, one row per element, with the
 * column header drawn inside the first row. Each bind parses the row's quantity and kgperunit and
 * multiplies them, then divides by 1000 and rounds to three decimals. It also sets a load status
 * from the fromLoader and stagingAreaName fields. hideStatusColumns is fixed at construction and
 * turns the status and staging columns off for every row.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Adapter class for Items Table.
 *
 */
public class AdapterItemsTableView extends RecyclerView.Adapter<AdapterItemsTableView.ViewHolder> {
    Activity context;
    /**
     * Public, and read by getItemCount on each call, so a replaced or grown array shows up once
     * the adapter is notified.
     */
    public JSONArray itemArray;
    MyHelper myHelper;
    String hideStatusColumns;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemName, itemUnit, itemQuantity, itemWeight, itemM3, itemStatus, statusTag, itemStagingArea, stagingTag;
        TableRow tbHeader;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tbHeader = itemView.findViewById(R.id.table_header);
            itemName = itemView.findViewById(R.id.tv_item_name);
            itemUnit = itemView.findViewById(R.id.tv_item_Unit);
            itemQuantity = itemView.findViewById(R.id.tv_item_quantity);
            itemWeight = itemView.findViewById(R.id.tv_item_weight);
            itemM3 = itemView.findViewById(R.id.tv_item_m3);
            itemStatus = itemView.findViewById(R.id.tv_item_status);
            statusTag = itemView.findViewById(R.id.status_tag_header);

            itemStagingArea = itemView.findViewById(R.id.tv_item_staging_area);
            stagingTag = itemView.findViewById(R.id.staging_tag);
        }
    }

    public AdapterItemsTableView(Activity context, JSONArray itemArray, String hideStatusColumns) {
        this.context = context;
        this.itemArray = itemArray;
        this.myHelper = MyHelper.getInstance(context);
        // Must be non-null, because onBindViewHolder calls matches on it for every row.
        this.hideStatusColumns = hideStatusColumns;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_start_items_details_table_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int index = position;
        try {
            JSONObject jSONObject = itemArray.getJSONObject(index);

            // The header is part of the row layout. It is shown only at position 0, and recycled
            // holders need the explicit GONE elsewhere.
            if (index == 0) holder.tbHeader.setVisibility(View.VISIBLE);
            else holder.tbHeader.setVisibility(View.GONE);

            Double quantity = 0.0;
            Double kgperunit = Double.parseDouble(jSONObject.getString("kgperunit"));
            // Rows with fromLoader "1" use itemWeight_loaded as the quantity, and all others use
            // itemWeight. Both arrive as strings, and parseDouble throws on text that is not a
            // number.
            if (jSONObject.has("fromLoader") && jSONObject.getString("fromLoader").matches("1")) {
                quantity = Double.parseDouble(jSONObject.getString("itemWeight_loaded"));
            } else quantity = Double.parseDouble(jSONObject.getString("itemWeight"));

            // Example: quantity 250 and kgperunit 4 give 250 * 4 / 1000 = 1.0. Quantity 3 and
            // kgperunit 0.4115 give 0.0012345, which rounds to 0.001.
            double weight = (quantity.doubleValue() * kgperunit.doubleValue()) / 1000;
            // fixed locale so the rounded text always parses back
            weight = Double.parseDouble(String.format(Locale.US, "%.3f", weight));

            holder.itemName.setText(jSONObject.getString("itemName"));
            holder.itemUnit.setText(jSONObject.getString("itemUnit"));
            // The text comes from Double concatenation, so a quantity of 250 shows as "250.0".
            holder.itemQuantity.setText(quantity + "");
            holder.itemWeight.setText(weight + "");
            // cubicMeter is optional. It is set to blank when absent, which clears any text left
            // by a recycled row.
            if (jSONObject.has("cubicMeter"))
                holder.itemM3.setText(jSONObject.getString("cubicMeter"));
            else holder.itemM3.setText("");

            // hideStatusColumns "1" hides both the status and the staging columns, headers and values
            // alike.
            if (hideStatusColumns.matches("1")) {
                holder.statusTag.setVisibility(View.GONE);
                holder.itemStatus.setVisibility(View.GONE);

                holder.stagingTag.setVisibility(View.GONE);
                holder.itemStagingArea.setVisibility(View.GONE);
            } else {
                holder.statusTag.setVisibility(View.VISIBLE);
                holder.stagingTag.setVisibility(View.VISIBLE);

                holder.itemStatus.setVisibility(View.VISIBLE);
                holder.itemStagingArea.setVisibility(View.VISIBLE);
            }

            // load status check, fromLoader = 1 means ready
            if (MyHelper.checkStringIsNull(jSONObject, "fromLoader", "0").matches("1")) {
                holder.itemStatus.setTextColor(context.getResources().getColor(R.color.green));
                holder.itemStatus.setText("Ready");
            } else {
                holder.itemStatus.setTextColor(context.getResources().getColor(R.color.red));
                holder.itemStatus.setText("Not Made Up");
            }

            // show staging area
            if (MyHelper.checkStringIsNull(jSONObject, "stagingAreaName", "").matches("")) {
                holder.itemStagingArea.setText("NIL");
            } else {
                holder.itemStagingArea.setText(jSONObject.getString("stagingAreaName"));
                // check loader status after staging area is Assigned
                if (MyHelper.checkStringIsNull(jSONObject, "fromLoader", "0").matches("0")) {
                    // This runs after the Ready/Not Made Up step and overrides it. A row with a
                    // staging area such as "A2" and fromLoader "0" shows "Loader Pending" in
                    // appTheme_alpha instead of red "Not Made Up".
                    holder.itemStatus.setTextColor(context.getResources().getColor(R.color.appTheme_alpha));
                    holder.itemStatus.setText("Loader Pending");
                }
            }

        } catch (Exception e) {
            // A JSON or number error stops binding at the failing step and is only printed, so
            // fields after that step are not set on this bind.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return itemArray.length();
    }
}
