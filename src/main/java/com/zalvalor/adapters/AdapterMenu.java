/*
 * Supplies four fixed entries of a break duration menu, each a label with an icon. Rows are
 * inflated from row_menu_grid and recycled through a ViewHolder kept in the view's tag, so
 * findViewById runs once per inflated row. The item and the id are both just the position.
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
 * Adapter class for the break duration menu.
 *
 */
public class AdapterMenu extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private boolean isGrid;

    public AdapterMenu(Context context, boolean is_grid) {
        this.layoutInflater = LayoutInflater.from(context);
        this.isGrid = is_grid;
    }

    @Override
    public int getCount() {
        // The count is fixed at four and must stay in step with the index branches in getView.
        return 4;
    }

    @Override
    public Object getItem(int i) {
        // The item is the position itself, so callers tell the entries apart by index, not by
        // label.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            if (this.isGrid) {
                view = this.layoutInflater.inflate(R.layout.row_menu_grid, viewGroup, false);
            }
            holder = new ViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.text_view);
            holder.imageView = (ImageView) view.findViewById(R.id.image_view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Context context = viewGroup.getContext();


        // Positions 0, 1 and 2 map to 15, 30 and 60 minutes. Position 3, like any other index,
        // falls through to "Back to Work".
        if (i == 0) {
            holder.textView.setText("15 minutes");
            holder.imageView.setImageResource(R.drawable.timer_15);
        } else if (i == 1) {
            holder.textView.setText("30 minutes");
            holder.imageView.setImageResource(R.drawable.timer_30);
        } else if (i == 2) {
            holder.textView.setText("60 minutes");
            holder.imageView.setImageResource(R.drawable.timer_60);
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
