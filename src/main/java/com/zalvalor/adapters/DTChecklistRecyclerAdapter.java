/*
 * RecyclerView version of the checklist row binding, over a list of DTChecklistData. Because
 * holders are reused, each bind resets every view from the data object: the radio check is cleared
 * when there is no choice, the comment box is hidden when its flag is false, and the grid's
 * adapter is removed when there are no images. The holder's previous text watcher is swapped out,
 * so one watcher is attached per field. The N/A radio option is shown only when the "checklist_na"
 * value in the "logindata" preferences is "1", which is also the default when the key is missing.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.DTChecklistData;
import com.zalvalor.trackn.R;
import com.zalvalor.util.CustomTextWatcher;

import java.util.ArrayList;

public class DTChecklistRecyclerAdapter extends RecyclerView.Adapter<DTChecklistRecyclerAdapter.ViewHolder> {
    Context context;
    Activity activity;
    MyHelper myHelper;
    ArrayList<DTChecklistData> arrayDTChecklist;
    SharedPreferences loginPreferences;
    EventListener checklistListener;

    public DTChecklistRecyclerAdapter(Context ctx, ArrayList<DTChecklistData> arrayDTChecklist, EventListener eventListener) {
        this.context = ctx;
        this.activity = (Activity) ctx;
        this.arrayDTChecklist = arrayDTChecklist;
        this.myHelper = MyHelper.getInstance(ctx);
        this.checklistListener = eventListener;
        // The preferences object is kept; the N/A setting itself is read again on every bind.
        this.loginPreferences = this.context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemCount() {
        return this.arrayDTChecklist.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //convert inflate XML to its corresponding view
        //this creates the design of the view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_prestartcheck_list, parent, false);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final DTChecklistData dtChecklistData = arrayDTChecklist.get(position);
        // The tag is updated to the new position each time a recycled holder is bound.
        viewHolder.edComment.setTag(position);
        // Removing the previous watcher keeps a recycled field from collecting one watcher per
        // bind, each tied to an earlier position.
        if (viewHolder.commentWatcher != null) {
            viewHolder.edComment.removeTextChangedListener(viewHolder.commentWatcher);
        }
        viewHolder.commentWatcher = new CustomTextWatcher(viewHolder.edComment, "DTChecklistFragment", "Comment");
        viewHolder.edComment.addTextChangedListener(viewHolder.commentWatcher);

        // The listener must be replaced before the check is restored or cleared below. Otherwise
        // the old listener, still bound to the previous row's data, would receive this row's
        // selection.
        viewHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkedRadioButtonId = group.getCheckedRadioButtonId();
                if (checkedRadioButtonId != -1) {
                    View radioButton = viewHolder.radioGroup.findViewById(checkedRadioButtonId);
                    int index = viewHolder.radioGroup.indexOfChild(radioButton);
                    dtChecklistData.setSelectedOption(index);
                }
            }
        });

        viewHolder.ivCameraImages.setVisibility(dtChecklistData.isImageButtonShow ? View.VISIBLE : View.GONE);
        viewHolder.txtQuestion.setText(dtChecklistData.getItemName());
        viewHolder.ivComment.setVisibility(View.VISIBLE);
        if (dtChecklistData.getSelectedOption() != -1) {
            RadioButton radioButton = (RadioButton) viewHolder.radioGroup.getChildAt(dtChecklistData.getSelectedOption());
            radioButton.setChecked(true);
        } else {
            // Needed because a recycled holder may still show the previous row's choice; the
            // resulting -1 is ignored by the listener.
            viewHolder.radioGroup.clearCheck();
        }
        // The box is hidden when the flag is false.
        if (dtChecklistData.isCommentViewVisible()) {
            viewHolder.edComment.setVisibility(View.VISIBLE);
            viewHolder.edComment.setText(dtChecklistData.getComment());
        } else {
            viewHolder.edComment.setVisibility(View.GONE);
        }
        viewHolder.gvImages.setNumColumns(3);
        // Items with images get a grid adapter; others clear the grid.
        if (dtChecklistData.arrayBitmap != null && dtChecklistData.arrayBitmap.size() > 0) {
            CameraBitmapsImagesAdapter imgAdapter = new CameraBitmapsImagesAdapter(this.context, dtChecklistData.arrayBitmap,"prestart");
            viewHolder.gvImages.setAdapter(imgAdapter);
        } else {
            viewHolder.gvImages.setAdapter(null);
        }
        viewHolder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dtChecklistData.isCommentViewVisible()) {
                    dtChecklistData.setCommentViewVisible(true);
                    viewHolder.edComment.setVisibility(View.VISIBLE);
                    viewHolder.edComment.setText(dtChecklistData.getComment());
                } else {
                    dtChecklistData.setCommentViewVisible(false);
                    viewHolder.edComment.setVisibility(View.GONE);
                }
            }
        });
        viewHolder.ivCameraImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                context.getSharedPreferences("prefProofImages", Context.MODE_PRIVATE).edit();
                checklistListener.openCamera(dtChecklistData);
            }
        });

        // matches("1") means the value must be exactly "1"; any other stored value hides the N/A
        // option.
        viewHolder.radioBtnNa.setVisibility(loginPreferences.getString("checklist_na", "1").matches("1") ? View.VISIBLE : View.GONE);

    }

    public interface EventListener {
        void openCamera(DTChecklistData dtChecklistData);
    }

    /**
     * Looks up the row's views once per created holder. commentWatcher records the attached
     * watcher so the next bind can remove it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtQuestion;
        RadioGroup radioGroup;
        RadioButton radioBtnNa;
        ImageView ivComment, ivCameraImages;
        EditText edComment;
        LinearLayout llReviews;
        GridView gvImages;
        CustomTextWatcher commentWatcher;

        public ViewHolder(View v) {
            super(v);
            txtQuestion = (TextView) v.findViewById(R.id.check_q);
            radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup1);
            ivComment = (ImageView) v.findViewById(R.id.imgComment);
            ivCameraImages = (ImageView) v.findViewById(R.id.ivCameraImages);
            edComment = (EditText) v.findViewById(R.id.edComment);
            llReviews = (LinearLayout) v.findViewById(R.id.llReviews);
            gvImages = (GridView) v.findViewById(R.id.gv_images);
            radioBtnNa = (RadioButton) v.findViewById(R.id.radioOrange);
        }
    }
}
