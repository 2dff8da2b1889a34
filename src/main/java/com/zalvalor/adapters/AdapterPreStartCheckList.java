/*
 * Builds one row per pre-start checklist question, with the question text, a radio group of
 * answers, an optional comment box and a grid of photos taken for that question. Every row is
 * inflated fresh and filled from its PreStartCheckList object, and the listeners write the user's
 * answer, comment and visibility flags straight back into those same objects, so the list passed
 * in holds the checklist state. Answer changes on rows that are not in the old scenario are
 * forwarded, with the row position, to the static PrestartCheckFragmentExpandable instance, and
 * camera taps always go there too. That instance must therefore be set before the list is shown.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.PreStartCheckList;
import com.zalvalor.trackn.PrestartCheckFragmentExpandable;
import com.zalvalor.trackn.R;
import com.zalvalor.util.CustomTextWatcher;

import java.util.ArrayList;

public class AdapterPreStartCheckList extends BaseAdapter {

    Context context;
    Activity activity;

    private ArrayList<PreStartCheckList> arrayPreStart;
    private MyHelper myHelper;
    private String isChecklistNA; // "0" hides the not-applicable option

    public AdapterPreStartCheckList(Context context, ArrayList<PreStartCheckList> arrayPreStart, String isChecklistNA) {

        this.context = context;
        // The cast means the context passed in must be an Activity, or construction fails with a
        // ClassCastException.
        this.activity = (Activity) context;
        this.arrayPreStart = arrayPreStart;
        this.myHelper = MyHelper.getInstance(context);
        this.isChecklistNA = isChecklistNA;
    }

    @Override
    public int getCount() {
        return arrayPreStart.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayPreStart.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder = new ViewHolder();
        // A new row is inflated on every call and the recycled view is ignored, so all row state
        // must be restored from the model below.
        view = inflater.inflate(R.layout.row_prestartcheck_list, null);

        viewHolder.txtQuestion = (TextView) view.findViewById(R.id.check_q);
        viewHolder.radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);

        viewHolder.ivComment = (ImageView) view.findViewById(R.id.imgComment);

        viewHolder.ivCameraImages = (ImageView) view.findViewById(R.id.ivCameraImages);
        viewHolder.ivCameraImages.setVisibility(View.VISIBLE);

        viewHolder.edComment = (EditText) view.findViewById(R.id.edComment);
        // The row position is kept as the comment field's tag, and the field is handed to
        // CustomTextWatcher together with two label strings.
        viewHolder.edComment.setTag(position);
        viewHolder.edComment.addTextChangedListener(new CustomTextWatcher(viewHolder.edComment, "PrestartCheckFragmentExpandable", "Comment"));

        viewHolder.llReviews = (LinearLayout) view.findViewById(R.id.llReviews);
        viewHolder.gvImages = (GridView) view.findViewById(R.id.gv_images);
        viewHolder.btnTransparent = (Button) view.findViewById(R.id.btn_nonclickable);
        viewHolder.rlPrestart = (RelativeLayout) view.findViewById(R.id.rl_prestart_checklist);
        viewHolder.gvImages.setNumColumns(2);

        final PreStartCheckList preStartCheckList = arrayPreStart.get(position);

        // The grid only gets an adapter when photos exist. In "prestart" mode the image adapter
        // reads this same bitmap list, and its cancel icon removes entries from it in place.
        if (null != preStartCheckList.arrayBitmap && preStartCheckList.arrayBitmap.size() > 0) {
            CameraBitmapsImagesAdapter cameraImagesAdapter = new CameraBitmapsImagesAdapter(context, arrayPreStart.get(position).arrayBitmap, "prestart");
            viewHolder.gvImages.setAdapter(cameraImagesAdapter);
        }

        // A row that is neither selected nor in the old scenario is dimmed to half opacity on a
        // grey background.
        if (!preStartCheckList.isSelected() && !preStartCheckList.isOldScenario()) {
            viewHolder.rlPrestart.setAlpha((float) 0.5);
            viewHolder.rlPrestart.setBackgroundColor(context.getResources().getColor(R.color.grey2));
        }

        // The overlay button is visible under exactly the same condition that dims the row above.
        // Old-scenario rows always hide it.
        if (!preStartCheckList.isOldScenario())
            viewHolder.btnTransparent.setVisibility(preStartCheckList.isSelected() ? View.GONE : View.VISIBLE);
        else
            viewHolder.btnTransparent.setVisibility(View.GONE);

        viewHolder.txtQuestion.setText(arrayPreStart.get(position).getQuestion());
        viewHolder.ivComment.setVisibility(View.VISIBLE);

        // A value of -1 means no answer yet. Otherwise the value is a child index, so 1 checks the
        // second radio button. This runs before the change listener is attached, so restoring the
        // answer does not fire it.
        if (arrayPreStart.get(position).getSelectedOption() != -1) {
            RadioButton rb = (RadioButton) viewHolder.radioGroup.getChildAt(arrayPreStart.get(position).getSelectedOption());
            rb.setChecked(true);
        }

        if (arrayPreStart.get(position).isCommentViewVisible()) {
            viewHolder.edComment.setVisibility(View.VISIBLE);
            viewHolder.edComment.setText(arrayPreStart.get(position).getComment());
        }

        // When the not-applicable option is off, the third radio button (index 2) is hidden. A
        // stored answer of 2 has already been checked above, though.
        if (isChecklistNA.matches("0")) {
            RadioButton r3 = (RadioButton) viewHolder.radioGroup.getChildAt(2);
            r3.setVisibility(View.GONE);
        }

        viewHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The answer is taken as the checked button's position among the group's children,
                // not its view id. For example, checking the third button gives 2.
                int selectedId = viewHolder.radioGroup.getCheckedRadioButtonId();
                View radioButton = viewHolder.radioGroup.findViewById(selectedId);
                int selected = viewHolder.radioGroup.indexOfChild(radioButton);

                preStartCheckList.setSelectedOption(selected);

                // Index 1 or 2 turns on both the comment and severity flags and shows the saved
                // comment. Any other index clears both flags, hides the box and closes the
                // keyboard.
                if (selected == 1 || selected == 2) {
                    preStartCheckList.setCommentViewVisible(true);
                    preStartCheckList.setSeverityViewVisible(true);
                    viewHolder.edComment.setVisibility(View.VISIBLE);
                    viewHolder.edComment.setText(arrayPreStart.get(position).getComment());

                } else {
                    preStartCheckList.setCommentViewVisible(false);
                    preStartCheckList.setSeverityViewVisible(false);
                    viewHolder.edComment.setVisibility(View.GONE);

                    myHelper.hideKeyBoard(viewHolder.edComment, AppConstants.KEYBOARD_TEXT);
                }

                // Only new-scenario rows report the change to the fragment. Old-scenario rows just
                // update the model.
                if (!preStartCheckList.isOldScenario())
                    PrestartCheckFragmentExpandable.instance.changePrestartChecklist(preStartCheckList, selected, position);
            }
        });

        viewHolder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the comment box and the model's comment flag together. The severity flag
                // is left as it is.
                if (viewHolder.edComment.getVisibility() == View.GONE) {
                    preStartCheckList.setCommentViewVisible(true);
                    viewHolder.edComment.setVisibility(View.VISIBLE);
                    viewHolder.edComment.setText(arrayPreStart.get(position).getComment());
                } else {
                    preStartCheckList.setCommentViewVisible(false);
                    viewHolder.edComment.setVisibility(View.GONE);
                }
            }
        });

        viewHolder.edComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean gotFocus) {
                // The comment is copied into the model only when the field loses focus. Text still
                // being typed is not saved by this listener.
                if (!gotFocus) {
                    String comment = viewHolder.edComment.getText().toString();
                    preStartCheckList.setComment(comment);
                }
            }
        });

        viewHolder.ivCameraImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the fragment the row's model and its question id so captured photos can be
                // tied to this question.
                PrestartCheckFragmentExpandable.instance.getCameraImages(preStartCheckList, arrayPreStart.get(position).getQuestionId());
            }
        });

        return view;
    }

    /**
     * A holder is built fresh for each row and never stored as the view's tag.
     */
    class ViewHolder {
        TextView txtQuestion;
        RadioGroup radioGroup;
        EditText edComment;
        ImageView ivComment, ivCameraImages;
        LinearLayout llReviews;
        GridView gvImages;
        RelativeLayout rlPrestart;
        Button btnTransparent;
    }

}
