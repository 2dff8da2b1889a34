package com.zalvalor.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the truck's axle groups for concessional mass management: the group number, its axle
 * identifier and capacity, and an entry for the mass loaded on it. What is typed is written back
 * into the same axle object as "axleCapacityNew", where the fragment reads it on submit.
 */
public class MassManagementAxleAdapter extends RecyclerView.Adapter<MassManagementViewHolder> {

    private final Activity activity;
    private final JSONArray axleArray;

    public MassManagementAxleAdapter(Activity activity, JSONArray axleArray) {
        this.activity = activity;
        this.axleArray = axleArray;
    }

    @NonNull
    @Override
    public MassManagementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MassManagementViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_axle_, parent, false));
    }

    @Override
    public int getItemCount() {
        return axleArray.length();
    }

    @Override
    public void onBindViewHolder(@NonNull final MassManagementViewHolder holder, int position) {
        JSONObject axle = axleArray.optJSONObject(position);
        if (axle == null)
            return;
        // Only the first row shows the column titles.
        holder.getParentHeader().setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.getAxleNumber().setText(String.valueOf(position + 1));
        holder.getNumAxleQuantity().setText(MyHelper.checkStringIsNull(axle, "axleIdentifier", ""));
        holder.getCapNumber().setText(MyHelper.checkStringIsNull(axle, "axleCapacity", ""));

        // A recycled row still carries the watcher of the axle it showed before.
        if (holder.getEtAxleQuant().getTag() instanceof TextWatcher)
            holder.getEtAxleQuant().removeTextChangedListener((TextWatcher) holder.getEtAxleQuant().getTag());
        holder.getEtAxleQuant().setText(MyHelper.checkStringIsNull(axle, "axleCapacityNew", ""));
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                JSONObject current = axleArray.optJSONObject(holder.getAdapterPosition());
                try {
                    if (current != null)
                        current.put("axleCapacityNew", s.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        holder.getEtAxleQuant().addTextChangedListener(watcher);
        holder.getEtAxleQuant().setTag(watcher);
    }
}
