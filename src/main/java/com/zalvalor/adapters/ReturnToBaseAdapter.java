/*
 * Lists base addresses as cards in a RecyclerView, each with prefixed name, address and contact
 * text. Tapping a card passes that address to the static ReturnToBaseFragment instance's
 * driveToBaseLocation.
 */
package com.zalvalor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.helper.JobHelper;
import com.zalvalor.job.ReturnToBaseJobModule.ReturnToBaseFragment;
import com.zalvalor.model.ContactAddressData;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class ReturnToBaseAdapter extends RecyclerView.Adapter<ReturnToBaseAdapter.MyViewHolder> {


    Context context;
    ArrayList<ContactAddressData> contactAddressData;
    JobHelper jobHelper;

    public ReturnToBaseAdapter(Context context, ArrayList<ContactAddressData> contactAddressData) {
        this.context = context;
        this.contactAddressData = contactAddressData;
        this.jobHelper = JobHelper.getInstance();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false applies the parent's layout params,
        // while RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_return_to_base, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReturnToBaseAdapter.MyViewHolder holder, int position) {
        // The position is copied into finalPosition because the anonymous listener can only
        // capture a variable that is never reassigned.
        holder.tvBaseName.setText("Name - "+contactAddressData.get(position).getDepotName());
        holder.tvBaseAddress.setText("Address - "+contactAddressData.get(position).getFullAddress());
        // The contact line is filled from the address's state name, not from a phone or person
        // field.
        holder.tvBaseContact.setText("Contact - "+contactAddressData.get(position).getStateName());

        int finalPosition = position;
        holder.cvSelectBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read from the list when the card is tapped, at the position
                // captured when the row was bound.
                ReturnToBaseFragment.instance.driveToBaseLocation(contactAddressData.get(finalPosition));
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactAddressData.size();
    }

    /**
     * Looks up the card and its three text views once per holder, so binding a recycled row does
     * not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cvSelectBase;
        TextView tvBaseName;
        TextView tvBaseAddress;
        TextView tvBaseContact;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cvSelectBase = itemView.findViewById(R.id.cv_selector);
            tvBaseName = itemView.findViewById(R.id.tv_name);
            tvBaseAddress = itemView.findViewById(R.id.tv_base_address);
            tvBaseContact = itemView.findViewById(R.id.tv_base_contacts);
        }
    }
}
