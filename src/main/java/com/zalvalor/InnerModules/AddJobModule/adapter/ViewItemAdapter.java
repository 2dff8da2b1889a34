/*
 * Lists the items added to a job in a RecyclerView, one row_add_item row per AddItemModel showing
 * quantity, unit and the description with its code. The constructor stores the caller's ArrayList
 * itself, not a copy. A delete tap therefore removes the entry from that same list, and outside
 * changes appear here after a notify.
 */
package com.zalvalor.InnerModules.AddJobModule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.InnerModules.AddJobModule.model.AddItemModel;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class ViewItemAdapter extends RecyclerView.Adapter<ViewItemAdapter.ItemViewHolder> {
    private Context context;
    private ArrayList<AddItemModel> arrayItemData;

    public ViewItemAdapter(Context context, ArrayList<AddItemModel> itemData) {
        this.context = context;
        this.arrayItemData = itemData;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The position is captured at bind time for the delete listener below.
        final int finalPosition = position;
        AddItemModel itemData = this.arrayItemData.get(finalPosition);
        holder.etItemQuantity.setText(itemData.getItemQuantity());
        holder.txtItemUnit.setText(itemData.getItemUnit());
        // For example, description "Pipe" with code "P7" reads "Pipe (P7)".
        holder.txtItemName.setText(itemData.getItemDescription() + " (" + itemData.getItemCode() + ")");
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewItemAdapter.this.arrayItemData.remove(finalPosition);
                // A full refresh rebinds every row, which renews each captured position after the
                // list shifts. For example, deleting index 0 of 3 rebinds the former index 1 as 0.
                ViewItemAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.arrayItemData.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        EditText etItemQuantity;
        TextView txtItemName;
        TextView txtItemUnit;
        ImageButton btnDelete;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.etItemQuantity = (EditText) itemView.findViewById(R.id.et_add_item_quantity);
            this.txtItemName = (TextView) itemView.findViewById(R.id.txt_add_item_name);
            this.txtItemUnit = (TextView) itemView.findViewById(R.id.txt_add_item_unit);
            this.btnDelete = (ImageButton) itemView.findViewById(R.id.btn_add_item_delete);
        }
    }
}
