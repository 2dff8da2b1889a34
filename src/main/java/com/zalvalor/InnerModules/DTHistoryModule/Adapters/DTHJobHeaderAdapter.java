/*
 * Shows past jobs as table rows and sends taps to the hosting activity. The constructor casts the
 * context to DTHistoryInterface, so the adapter must be created with a context that implements it,
 * as DTHParentActivity does; otherwise a ClassCastException is thrown. Each bind fills in a serial
 * number, the job id, date, vehicle, and company and address text rendered from HTML, reading each
 * field through MyHelper.checkStringIsNull with "-" as the default. A tap passes the job's
 * idJobCustomer and the tag "JobRaDetailFragment" to jobTileOnClick.
 */
package com.zalvalor.InnerModules.DTHistoryModule.Adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.InnerModules.DTHistoryModule.DTHistoryInterface;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTHJobHeaderAdapter extends RecyclerView.Adapter<DTHJobHeaderAdapter.ViewHolder> {

    Context context;
    JSONArray jsonArray;

    public DTHistoryInterface dtHistoryInterface;

    public DTHJobHeaderAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;

        // The cast is done once here, so every row's tap goes to the same host.
        dtHistoryInterface = (DTHistoryInterface) context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dt_job_header_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        try {

            JSONObject jobObj = jsonArray.getJSONObject(position);

            // The serial number is one-based; for example position 0 shows "1".
            holder.tVSNo.setText((position + 1) + "");
            holder.tvJobId.setText(MyHelper.checkStringIsNull(jobObj, "idJobCustomer", "-"));
            holder.tvJobDate.setText(MyHelper.checkStringIsNull(jobObj, "dateTime", "-"));
            holder.tvVehicleName.setText(MyHelper.checkStringIsNull(jobObj, "vehicleName", "-"));

            // Html.fromHtml interprets markup in these fields, so a tag such as <br> in an address
            // is rendered as a line break rather than shown as text.
            holder.tvJobPickUp.setText(Html.fromHtml(MyHelper.checkStringIsNull(jobObj, "pickUpAddress", "-")));
            holder.tvDeliveryName.setText(Html.fromHtml(MyHelper.checkStringIsNull(jobObj, "customerCompany", "-")));

            holder.tvPickUpName.setText(Html.fromHtml(MyHelper.checkStringIsNull(jobObj, "supplierCompany", "-")));
            holder.tvJobDelivery.setText(Html.fromHtml(MyHelper.checkStringIsNull(jobObj, "deliveryAddress", "-")));

            holder.tLParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The default here is an empty string, not "-". In
                    // DTHParentActivity.replaceFragment an empty id attaches no jobId argument and
                    // stores nothing. Because the tag is not "JobRaTileFragment", the saved
                    // selectedJobId is left as it was.
                    dtHistoryInterface.jobTileOnClick(MyHelper.checkStringIsNull(jobObj, "idJobCustomer", ""), "JobRaDetailFragment");
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tVSNo, tvJobId, tvJobDate, tvJobPickUp, tvJobDelivery, tvVehicleName, tvPickUpName, tvDeliveryName;

        TableRow tableRow;
        TableLayout tLParent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tVSNo = itemView.findViewById(R.id.tv_row_number);

            tvJobDate = itemView.findViewById(R.id.tv_job_date);
            tvPickUpName = itemView.findViewById(R.id.tv_pickup_name);
            tvDeliveryName = itemView.findViewById(R.id.tv_delivery_name);

            tvJobPickUp = itemView.findViewById(R.id.tv_pickup_address);
            tvJobId = itemView.findViewById(R.id.tv_job_id);
            tvJobDelivery = itemView.findViewById(R.id.tv_deliver_address);
            tvVehicleName = itemView.findViewById(R.id.tv_vehice_name);

            tLParent = itemView.findViewById(R.id.tL_parent);
        }
    }

}
