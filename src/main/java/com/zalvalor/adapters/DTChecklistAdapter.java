/*
 * Backs a ListView of checklist questions, each a DTChecklistData. A row has the question text, a
 * radio group whose chosen child index is written back into the data object, a comment box toggled
 * by the comment icon, a three-column grid of the item's bitmaps, and a camera icon that hands the
 * item to the EventListener. getView ignores the recycled view and inflates a fresh row each time,
 * so every row's views and listeners are rebuilt from the data object.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.DTChecklistData;
import com.zalvalor.trackn.R;
import com.zalvalor.util.CustomTextWatcher;

import java.util.ArrayList;

public class DTChecklistAdapter extends BaseAdapter {
    Context context;
    Activity activity;
    MyHelper myHelper;
    ArrayList<DTChecklistData> arrayDTChecklist;
    EventListener checklistListener;

    public DTChecklistAdapter(Context ctx, ArrayList<DTChecklistData> arrayDTChecklist, EventListener eventListener) {
        this.context = ctx;
        // Casting to Activity throws ClassCastException if the context is not an Activity.
        this.activity = (Activity) ctx;
        this.arrayDTChecklist = arrayDTChecklist;
        this.myHelper = MyHelper.getInstance(ctx);
        this.checklistListener = eventListener;
    }

    public int getCount() {
        return this.arrayDTChecklist.size();
    }

    public Object getItem(int position) {
        return this.arrayDTChecklist.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        final DTChecklistData dtChecklistData = arrayDTChecklist.get(position);
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder finalViewHolder = new ViewHolder();
        // A fresh inflate means no leftover state from another position, which is why the branches
        // below need no else cases.
        View rowView = inflater.inflate(R.layout.row_prestartcheck_list, null);
        finalViewHolder.txtQuestion = (TextView) rowView.findViewById(R.id.check_q);
        finalViewHolder.radioGroup = (RadioGroup) rowView.findViewById(R.id.radioGroup1);
        finalViewHolder.ivComment = (ImageView) rowView.findViewById(R.id.imgComment);
        finalViewHolder.ivCameraImages = (ImageView) rowView.findViewById(R.id.ivCameraImages);
        finalViewHolder.edComment = (EditText) rowView.findViewById(R.id.edComment);
        // The row position is set as the tag of the comment field, which is also passed to the
        // CustomTextWatcher.
        finalViewHolder.edComment.setTag(position);
        finalViewHolder.edComment.addTextChangedListener(new CustomTextWatcher(finalViewHolder.edComment, "DTChecklistFragment", "Comment"));
        finalViewHolder.llReviews = (LinearLayout) rowView.findViewById(R.id.llReviews);
        finalViewHolder.gvImages = (GridView) rowView.findViewById(R.id.gv_images);
        rowView.setTag(finalViewHolder);
        // The listener is attached before the stored choice is restored below, so restoring fires
        // it and writes back the same index. The index is the button's place among the group's
        // children, which is the same index getChildAt uses to restore it; for example, the third
        // button gives 2.
        finalViewHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkedRadioButtonId = group.getCheckedRadioButtonId();
                // A cleared group reports -1; skipping that keeps a clear from overwriting the
                // stored choice.
                if (checkedRadioButtonId != -1) {
                    View radioButton = finalViewHolder.radioGroup.findViewById(checkedRadioButtonId);
                    int index = finalViewHolder.radioGroup.indexOfChild(radioButton);
                    dtChecklistData.setSelectedOption(index);
                }
            }
        });

        finalViewHolder.ivCameraImages.setVisibility(dtChecklistData.isImageButtonShow ? View.VISIBLE : View.GONE);
        finalViewHolder.txtQuestion.setText(dtChecklistData.getItemName());
        finalViewHolder.ivComment.setVisibility(View.VISIBLE);
        // -1 means nothing chosen; otherwise the saved child index is rechecked.
        if (dtChecklistData.getSelectedOption() != -1) {
            RadioButton radioButton = (RadioButton) finalViewHolder.radioGroup.getChildAt(dtChecklistData.getSelectedOption());
            radioButton.setChecked(true);
        }
        if (dtChecklistData.isCommentViewVisible()) {
            finalViewHolder.edComment.setVisibility(View.VISIBLE);
            finalViewHolder.edComment.setText(dtChecklistData.getComment());
        }
        finalViewHolder.gvImages.setNumColumns(3);
        // The grid gets an adapter only when the item has at least one bitmap.
        if (dtChecklistData.arrayBitmap != null && dtChecklistData.arrayBitmap.size() > 0) {
            CameraBitmapsImagesAdapter imgAdapter = new CameraBitmapsImagesAdapter(this.context, dtChecklistData.arrayBitmap, "prestart");
            finalViewHolder.gvImages.setAdapter(imgAdapter);
        }
        finalViewHolder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the stored flag and the box together; showing the box refills it from
                // the stored comment.
                if (!dtChecklistData.isCommentViewVisible()) {
                    dtChecklistData.setCommentViewVisible(true);
                    finalViewHolder.edComment.setVisibility(View.VISIBLE);
                    finalViewHolder.edComment.setText(dtChecklistData.getComment());
                } else {
                    dtChecklistData.setCommentViewVisible(false);
                    finalViewHolder.edComment.setVisibility(View.GONE);
                }
            }
        });
        finalViewHolder.ivCameraImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.getSharedPreferences("prefProofImages", Context.MODE_PRIVATE).edit();
                checklistListener.openCamera(dtChecklistData);
            }
        });
        return rowView;
    }

    class ViewHolder {
        TextView txtQuestion;
        RadioGroup radioGroup;
        ImageView ivComment, ivCameraImages;
        EditText edComment;
        LinearLayout llReviews;
        GridView gvImages;
    }

    /**
     * Implemented by the host so a tap on the camera icon can start image capture for that item.
     */
    public interface EventListener {
        void openCamera(DTChecklistData dtChecklistData);
    }
}
