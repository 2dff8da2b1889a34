/*
 * Supplies four fixed entries of a break type menu, each a label with an icon. Rows are inflated
 * from row_menu_grid and reuse a ViewHolder stored in the view's tag. The item and the id are both
 * the position.
 */
package com.zalvalor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvalor.trackn.R;

/**
 * Adapter class for the break type menu.
 *
 */
public class AdapterMenuBreakType extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private boolean isGrid;

    public AdapterMenuBreakType(Context context, boolean is_grid) {
        this.layoutInflater = LayoutInflater.from(context);
        this.isGrid = is_grid;
    }

    @Override
    public int getCount() {
        // Four entries, matching the three labelled branches plus the final else in getView.
        return 4;
    }

    @Override
    public Object getItem(int i) {
        // The item is the position, so entries are identified by index: 0 break, 1 refueling, 2
        // washing, 3 back to work.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A row is inflated only when none can be recycled. Its holder is stored as the tag, so
        // later binds skip findViewById.
        if (view == null) {
            if (this.isGrid) {
                view = this.layoutInflater.inflate(R.layout.row_menu_grid, viewGroup, false);
            }
            holder = new ViewHolder();
            holder.textView = view.findViewById(R.id.text_view);
            holder.imageView = view.findViewById(R.id.image_view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Context context = viewGroup.getContext();


        // Any index other than 0, 1 or 2 falls through to "Back to Work" with the cancel icon.
        if (i == 0) {
            holder.textView.setText("Take a Break");
            holder.imageView.setImageResource(R.drawable.stop);
        } else if (i == 1) {
            holder.textView.setText("Refueling");
            holder.imageView.setImageResource(R.drawable.fuel);
        } else if (i == 2) {
            holder.textView.setText("Washing Truck");
            holder.imageView.setImageResource(R.drawable.truck);
        } else {
            holder.textView.setText("Back to Work");
            holder.imageView.setImageResource(R.drawable.cancel);

        }

        return view;
    }

    static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
