/*
 * Shows the questions of one checklist log, each row with the question text, the reason given and
 * an icon for the answer. It serves as the nested adapter inside each CheckListLogAdapter row. The
 * reason and its heading are hidden when the reason is empty, and the answer picks one of three
 * icons.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvalor.model.CheckListLogQuestionData;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class CheckListLogQuestionAdapter extends BaseAdapter {

    Context context;
    Activity activity;
    ArrayList<CheckListLogQuestionData> arrayCheckListLogQuestion;

    public CheckListLogQuestionAdapter(Context context, ArrayList<CheckListLogQuestionData> arrayCheckListLogQuestion) {

        this.context = context;
        this.arrayCheckListLogQuestion = arrayCheckListLogQuestion;
        // The cast requires an Activity context, because rows are inflated through the Activity's
        // inflater.
        activity = (Activity) context;
    }

    @Override
    public int getCount() {
        return arrayCheckListLogQuestion.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayCheckListLogQuestion.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // A new row is inflated on every call, so visibility changes below never carry over to
        // other rows.
        view = activity.getLayoutInflater().inflate(R.layout.row_prestart_log_question, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txtQuestion = (TextView) view.findViewById(R.id.txt_question);
        viewHolder.txtReason = (TextView) view.findViewById(R.id.txt_reason);
        viewHolder.txtDetails = (TextView) view.findViewById(R.id.txt_detail);
         viewHolder.txtReasonHeaading = (TextView) view.findViewById(R.id.txt_reason_heaading);
         viewHolder.imvResponse = (ImageView) view.findViewById(R.id.imv_response);

        CheckListLogQuestionData checkListLogQuestionData = arrayCheckListLogQuestion.get(position);

        viewHolder.txtQuestion.setText(checkListLogQuestionData.question);
        // hide reason heading and text if reason is empty
        if(checkListLogQuestionData.reason.matches("")){
            viewHolder.txtReason.setVisibility(View.GONE);
            viewHolder.txtReasonHeaading.setVisibility(View.GONE);
        }else
        viewHolder.txtReason.setText(checkListLogQuestionData.reason);

        // The answer must equal exactly "y" or "n", and case matters. For example, "Y", "na" or an
        // empty answer all fall through to the not-applicable icon.
        if (checkListLogQuestionData.answer.matches("y"))
            viewHolder.imvResponse.setImageResource(R.drawable.qustion_yes);
        else if (checkListLogQuestionData.answer.matches("n"))
            viewHolder.imvResponse.setImageResource(R.drawable.question_no);
        else
            viewHolder.imvResponse.setImageResource(R.drawable.question_na);

        return view;
    }

    static class ViewHolder {
        TextView txtQuestion, txtReason, txtDetails, txtReasonHeaading;
        ImageView imvResponse;
    }
}
