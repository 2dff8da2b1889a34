/*
 * Builds an expandable list with one group per job id and one child row per name/value pair of
 * that job. Group rows show "Job Id : " followed by the key. Each child row is treated by its
 * pair's name: notes, a collapsible items list, a contact number, or a plain value. Both row
 * methods inflate a fresh view on each call and ignore convertView. The only state kept between
 * taps is the expanded flag held by each Items listener.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalvalor.model.RowJobListExpandedData;
import com.zalvalor.trackn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter class for Job details.
 *
 */
public class AdapterFragmentJobDetails extends BaseExpandableListAdapter {
    Activity context;
    private HashMap<String, ArrayList<RowJobListExpandedData>> arrayListJobsData;
    private List<String> arrayjJobIds;
    private boolean isItemsClicked = false;

    /**
     * Every key must map to a non-null list, since getChildrenCount and getChildView index into it
     * without checks.
     */
    public AdapterFragmentJobDetails(Activity context, HashMap<String, ArrayList<RowJobListExpandedData>> listDataChild) {
        this.context = context;
        this.arrayListJobsData = listDataChild;
        // The group order is fixed once here from the HashMap's keySet, whose iteration order is
        // not sorted. Keys added to the map later never become groups, because every group lookup
        // goes through this list.
        arrayjJobIds = new ArrayList<>(listDataChild.keySet());
    }

    @Override
    public int getGroupCount() {
        return arrayjJobIds.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The number of children is the size of the list stored under the job id at this group's
        // position.
        return arrayListJobsData.get(arrayjJobIds.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return arrayListJobsData.get(arrayjJobIds.get(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return arrayjJobIds.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = infalInflater.inflate(R.layout.row_job_detail_header, null);

        TextView job_id_txt = rowView.findViewById(R.id.job_id);
        job_id_txt.setText("Job Id : " + arrayjJobIds.get(groupPosition));
        return rowView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = infalInflater.inflate(R.layout.row_job_list_detail, null);
        // The pair is looked up by job id and then by child index, so childPosition must be within
        // that job's list.
        RowJobListExpandedData jobData = arrayListJobsData.get(arrayjJobIds.get(groupPosition)).get(childPosition);

        TextView txtName = rowView.findViewById(R.id.txt_job_name);
        final TextView txtValue = rowView.findViewById(R.id.txt_job_value);
        TextView txtPhoneNum = rowView.findViewById(R.id.txt_job_phone_num);
        txtValue.setTag(childPosition);

        // Names are matched exactly, including case and the trailing space in "Sub Contact Number
        // ".
        switch (jobData.getName()) {
            case "Comment(s)":
                String data = jobData.getValue();
                // An empty value or the literal text "null" shows "No Notes" in txtValue. Any
                // other comment goes into txtPhoneNum, with txtValue hidden.
                if (data.equals("") || data.equals("null")) {
                    txtValue.setText("No Notes");
                } else {
                    txtPhoneNum.setText(jobData.getValue());
                    txtValue.setVisibility(View.GONE);
                    txtPhoneNum.setVisibility(View.VISIBLE);
                }
                txtName.setText(jobData.getName());
                break;

            case "Item(s)":
                txtName.setText(jobData.getName());
                String itemsText = jobData.getValue();
                // The value is split on commas. More than three parts draws the more_down arrow,
                // since only three lines show while the row is collapsed.
                final String arrayDesc[] = itemsText.split(",");
                if (arrayDesc.length > 3) {
                    txtValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_down, 0);
                }

                txtValue.setVisibility(View.VISIBLE);
                txtPhoneNum.setVisibility(View.GONE);

                // Each comma becomes an HTML line break. For example, "a,b,c,d" renders as four
                // lines, and the first three show until the row is tapped.
                String temp_items = itemsText.replace(",", "<br>");
                txtValue.setMaxLines(3);
                txtValue.setText(Html.fromHtml(temp_items));
                // A one-element array lets the anonymous listener change the flag, which a
                // captured local variable cannot do directly.
                final boolean[] expanded = {false};
                txtValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each Items row keeps its own expanded state. A tap toggles between
                        // three lines and unlimited lines.
                        if (expanded[0]) {
                            if (arrayDesc.length > 3) {
                                txtValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_down, 0);
                            }
                            txtValue.setMaxLines(3);
                            expanded[0] = false;
                        } else {
                            if (arrayDesc.length > 3) {
                                txtValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_up, 0);
                            }
                            txtValue.setMaxLines(Integer.MAX_VALUE);
                            expanded[0] = true;
                        }
                    }
                });
                break;

            case "Sub Contact Number ":
                txtName.setText(jobData.getName());
                // The number goes into txtPhoneNum while txtValue is hidden, as for a non-empty
                // comment.
                txtPhoneNum.setText(jobData.getValue());
                txtValue.setVisibility(View.GONE);
                txtPhoneNum.setVisibility(View.VISIBLE);
                break;

            default:
                // Any other name shows its value as plain text in txtValue.
                txtValue.setVisibility(View.VISIBLE);
                txtPhoneNum.setVisibility(View.GONE);
                txtName.setText(jobData.getName());
                txtValue.setText(jobData.getValue());
                break;
        }
        return rowView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }
}
