/*
 * Lists past checklist logs, one row per log showing the driver name, the date and a nested list
 * of that log's answered questions, built with CheckListLogQuestionAdapter. Each row is inflated
 * fresh. How the nested list handles its height and touches depends on how many logs the outer
 * list holds, not on how many questions a log has.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvalor.model.CheckListLogData;
import com.zalvalor.model.CheckListLogQuestionData;
import com.zalvalor.trackn.R;
import com.zalvalor.util.ExpandableHeightListView;

import java.util.ArrayList;

public class CheckListLogAdapter extends BaseAdapter {

    Context context;
    Activity activity;
    ArrayList<CheckListLogData> arrayCheckListLog;


    public CheckListLogAdapter(Context context, ArrayList<CheckListLogData> arrayCheckListLog) {

        this.context = context;
        this.arrayCheckListLog = arrayCheckListLog;
        // The context must be an Activity, since the adapter inflates rows through its layout
        // inflater.
        activity = (Activity) context;
    }

    @Override
    public int getCount() {
        return arrayCheckListLog.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayCheckListLog.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // A new row is inflated on every call, and the recycled view is ignored.
        view = activity.getLayoutInflater().inflate(R.layout.row_prestart_log, null);

        CheckListLogData checkListLogData = arrayCheckListLog.get(position);

        ViewHolder viewHolder = new ViewHolder();


        viewHolder.txtDriverName = (TextView) view.findViewById(R.id.txt_driver_name);
        viewHolder.txtDate = (TextView) view.findViewById(R.id.txt_date);
        viewHolder.lvQuestions = (ExpandableHeightListView) view.findViewById(R.id.listView_checklist_question);

        ArrayList<CheckListLogQuestionData> arrayCheckListLogQuestionData = new ArrayList<>();

        viewHolder.txtDriverName.setText(checkListLogData.driverName);
        viewHolder.txtDate.setText(checkListLogData.date);

        // Each row gets its own nested adapter over that log's question list.
        CheckListLogQuestionAdapter adapter = new CheckListLogQuestionAdapter(context, checkListLogData.arrayCheckListLogQuestionData);
        viewHolder.lvQuestions.setAdapter(adapter);

        // If size is > 1 then make it scrollable.
        if (arrayCheckListLog.size() > 1) {
            // With two or more logs, each nested list gets a minimum height of 150 pixels and
            // scrolls on its own instead of growing to full size.
            viewHolder.lvQuestions.setMinimumHeight(150);
            viewHolder.lvQuestions.setOnTouchListener(new View.OnTouchListener() {
                // Setting on Touch Listener for handling the touch inside ScrollView
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Disallow the touch request for parent scroll on touch of child view
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Returning false leaves the event unconsumed, so the nested list still
                    // scrolls itself after the parent has been told not to intercept.
                    return false;
                }
            });
        } else
            viewHolder.lvQuestions.setExpanded(true);


        return view;
    }

    static class ViewHolder {
        TextView txtDriverName, txtDate;
        ExpandableHeightListView lvQuestions;


    }
}
