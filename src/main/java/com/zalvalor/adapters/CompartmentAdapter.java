/*
 * Lists a JSON array of compartments inside a dialog, one row per compartment, showing its
 * identifier and, only when the compartment's category list contains this adapter's single item
 * category, a comma-joined label of all its categories. Tapping a matching row passes the fixed
 * item position and that compartment's JSON object to the listener, then dismisses the dialog.
 * Tapping any other row only shows a toast. The match is worked out by hasCategory twice: once
 * when binding, to decide the label, and again in the click handler, to decide the action.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.OnCompartmentUpdateListener;
import com.zalvalor.trackn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompartmentAdapter extends RecyclerView.Adapter<CompartmentAdapter.ComartmentsViewHolder> {

    AlertDialog alertDialog;
    OnCompartmentUpdateListener onCompartmentUpdateListener;
    private Activity activity;
    private JSONArray compartments;
    private int itemPosition;
    private String itemCategoryCompartment;

    public CompartmentAdapter(Context context, int itemPosition, JSONArray compartments, AlertDialog alertDialog, OnCompartmentUpdateListener onCompartmentUpdateListener, String itemCategoryCompartment) {
        // The context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException here; the activity is only used for the toast.
        this.activity = (Activity) context;
        this.compartments = compartments;
        this.itemPosition = itemPosition;
        this.alertDialog = alertDialog;
        this.onCompartmentUpdateListener = onCompartmentUpdateListener;
        this.itemCategoryCompartment = itemCategoryCompartment;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return compartments.length();
    }

    /**
     * Parses the compartment's Category string as a JSON array and returns true as soon as any
     * element, read through optString, equals the item category. Malformed JSON returns false.
     * Example: ["A","B"] with item category "B" gives true; the plain string A,B gives false.
     */
    private boolean hasCategory(String categoryCompartment) {
        try {
            JSONArray jsonArray = new JSONArray(categoryCompartment);
            for (int i = 0; i < jsonArray.length(); i++) {
                if (itemCategoryCompartment.equals(jsonArray.optString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    @Override
    public ComartmentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_compartmetns, parent, false);
        return new ComartmentsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ComartmentsViewHolder viewHolder, final int position) {
        try {
            final JSONObject compartmentObj = compartments.getJSONObject(position);
            viewHolder.compartmentNumber.setText(MyHelper.checkStringIsNull(compartmentObj, "Identifier", ""));
            // "[]" is the fallback handed to the helper; it parses to an empty array, so
            // hasCategory gives false and the label is hidden.
            final String categoryCompartment = MyHelper.checkStringIsNull(compartmentObj, "Category", "[]");
            // hasCategory() compares each element of the array with the item's category.
            // itemCategoryCompartment must not be null.
            if (categoryCompartment.matches("") || !hasCategory(categoryCompartment)) {
                // INVISIBLE keeps the label's space in the layout, unlike GONE.
                viewHolder.compartmentCategory.setVisibility(View.INVISIBLE);
            } else {
                // Reparsing is expected to succeed because hasCategory just parsed the same
                // string. The loop joins every element with commas, not only the matching one:
                // ["A","B"] gives "A,B". While the builder is still empty, the next element
                // replaces it, so ["","B"] gives "B".
                JSONArray jsonArrayCategory = new JSONArray(categoryCompartment);
                StringBuilder stringBuilderCategory = new StringBuilder();
                for (int i = 0; i < jsonArrayCategory.length(); i++) {
                    if (stringBuilderCategory.toString().matches("")) {
                        stringBuilderCategory = new StringBuilder(jsonArrayCategory.getString(i));
                    } else {
                        stringBuilderCategory.append(",").append(jsonArrayCategory.getString(i));
                    }
                }
                viewHolder.compartmentCategory.setText(stringBuilderCategory.toString());
                viewHolder.compartmentCategory.setVisibility(View.VISIBLE);
            }
            // Both branches set visibility because holders are recycled; only the last row shows
            // the bottom spacer.
            if (position == compartments.length() - 1) {
                viewHolder.bottomMargin.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bottomMargin.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind, so it captures this row's compartment object
            // and category string.
            viewHolder.compartmentHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!categoryCompartment.matches("") && hasCategory(categoryCompartment)) {
                            // itemPosition is the value given to the constructor, not this row's
                            // position, so the caller learns which item the chosen compartment is
                            // for.
                            onCompartmentUpdateListener.onCompartmentChange(itemPosition, compartmentObj);
                            alertDialog.dismiss();
                        } else {
                            Toast.makeText(activity, "Cannot Unload From This Compartment", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            // A JSON failure while binding is printed and recorded in Crashlytics; the row keeps
            // whatever earlier steps had already set.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public class ComartmentsViewHolder extends RecyclerView.ViewHolder {
        View bottomMargin;
        TextView compartmentNumber, compartmentCategory;
        LinearLayout compartmentHolder;

        public ComartmentsViewHolder(View itemView) {
            super(itemView);
            compartmentNumber = (TextView) itemView.findViewById(R.id.compartment_label);
            compartmentCategory = (TextView) itemView.findViewById(R.id.compartment_caregory);
            compartmentHolder = (LinearLayout) itemView.findViewById(R.id.compartment_holder);
            bottomMargin = itemView.findViewById(R.id.bottom_margin);
        }
    }
}
