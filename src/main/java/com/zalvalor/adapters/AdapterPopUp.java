/*
 * Lists popup menu entries by name and styles each row by the screen name passed in. The caller
 * chooses the row layout, which must contain the name TextView and the layout_parent_popup
 * RelativeLayout. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.zalvalor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvalor.model.PopMenuItems;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class AdapterPopUp extends BaseAdapter {

    Context context;
    int layout;
    private LayoutInflater mInflater;
    private ArrayList<PopMenuItems> popupMenuItems;
    private String activityName = "";


    /**
     * activit_Name must be non-null, since getView calls matches on it for every row.
     */
    public AdapterPopUp(Context context, ArrayList<PopMenuItems> popUp_items, int layout, String activit_Name) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.popupMenuItems = popUp_items;
        this.layout = layout;
        this.activityName = activit_Name;
    }

    @Override
    public int getCount() {
        return popupMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return popupMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(this.layout, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.name);
            holder.rlPopup = (RelativeLayout) convertView.findViewById(R.id.layout_parent_popup);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // matches compares the whole string here. "JobList" gives white text on selector_btn, and
        // "JobAcceptance" gives white on selector_btn_green. Any other name, including an empty
        // one, gives black on selector_btn_grey.
        if (this.activityName.matches("JobList")) {

            holder.title.setTextColor(context.getResources().getColor(R.color.white));
            holder.rlPopup.setBackground(context.getResources().getDrawable(R.drawable.selector_btn));

        } else if (this.activityName.matches("JobAcceptance")) {

            holder.title.setTextColor(context.getResources().getColor(R.color.white));
            holder.rlPopup.setBackground(context.getResources().getDrawable(R.drawable.selector_btn_green));


        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.black));
            holder.rlPopup.setBackground(context.getResources().getDrawable(R.drawable.selector_btn_grey));


        }
        // Styling and name are set on every bind, because a recycled row still carries the
        // previous entry's values.
        holder.title.setText(popupMenuItems.get(position).name);

        return convertView;
    }

    class ViewHolder {
        TextView title;
        RelativeLayout rlPopup;
    }

}
