/*
 * Shows a job's details as name and value rows, one per entry in the list passed to the
 * constructor. When a row's name is exactly "Sub Contact Number", phone numbers in its value
 * become tappable links.
 */
package com.zalvalor.adapters;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvalor.model.RowJobListExpandedData;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class JobListDetailAdapter extends BaseAdapter {
    Context context;
    /**
     * 0 means the built-in row layout. A nonzero layout id is inflated instead and must contain
     * the same two text view ids. Nothing in this class changes the field from 0.
     */
    int parentLayout = 0;
    private ArrayList<RowJobListExpandedData> arrayRowJobListDetailExpandedData;

    public JobListDetailAdapter(Context context , ArrayList<RowJobListExpandedData> arrayRowJobListDetailExpandedData) {
        this.context = context;
        this.arrayRowJobListDetailExpandedData = arrayRowJobListDetailExpandedData;
    }

    @Override
    public int getCount() {
        return arrayRowJobListDetailExpandedData.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayRowJobListDetailExpandedData.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater comes from the system service, so any Context works here, not only an
        // Activity.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a new row and ignores the passed convertView.
        if(parentLayout == 0) {
            convertView = inflater.inflate(R.layout.row_job_list_detail, null);
        }else {
            convertView = inflater.inflate(parentLayout, null);
        }
        JobListDetailAdapter.ViewHolder viewHolder = new JobListDetailAdapter.ViewHolder();
        viewHolder.txtName = convertView.findViewById(R.id.txt_job_name);
        viewHolder.txtValue = convertView.findViewById(R.id.txt_job_value);
        final RowJobListExpandedData rowJobListDetailExpandedData = arrayRowJobListDetailExpandedData.get(position);
        viewHolder.txtName.setText(rowJobListDetailExpandedData.getName());
        final String jobListValue = rowJobListDetailExpandedData.getValue();
        viewHolder.txtValue.setText(jobListValue);
        // matches checks the whole name, so the label must be exactly "Sub Contact Number". Only
        // then are phone-number patterns in the value turned into links that open the dialer.
        if(rowJobListDetailExpandedData.getName().matches("Sub Contact Number")){
            Linkify.addLinks(viewHolder.txtValue, Linkify.PHONE_NUMBERS);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder{
        TextView txtName,txtValue;
    }
}
