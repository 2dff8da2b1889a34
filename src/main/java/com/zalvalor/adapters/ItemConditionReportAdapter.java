/*
 * Builds one editable row per item for a condition report, showing the item name with its serial
 * key, a comment box and a grid of captured images. Each edit to the comment is written straight
 * back into the item's data object by a text watcher. The camera button hands the item to the
 * report fragment's shared instance to take a photo. The constructor also makes sure a picture
 * folder exists under the public Pictures directory.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvalor.job.ItemConditionReportFragment;
import com.zalvalor.model.PickupItemDetailData;
import com.zalvalor.trackn.R;

import java.io.File;
import java.util.ArrayList;

public class ItemConditionReportAdapter extends BaseAdapter {
    Activity activity;
    String imageName;
    ArrayList<PickupItemDetailData> arrayItemCondition;
    File mediaStorageDir;

    public ItemConditionReportAdapter(Activity activity, ArrayList<PickupItemDetailData> arrayItemCondition,String imageName){
        this.activity = activity;
        this.arrayItemCondition = arrayItemCondition;
        this.imageName = imageName;
        // Resolves Pictures/TrackN/JobItem on shared external storage and creates it, with any
        // missing parent folders, when it is not there yet.
        mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "TrackN/JobItem");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
    }

    @Override
    public int getCount() {
        return arrayItemCondition.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayItemCondition.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();

        // A new row is inflated on every call, so each row view carries exactly one watcher and
        // one click listener from this method.
        convertView = inflater.inflate(R.layout.row_item_condition_report, null);
        ViewHolder viewHolder = new ViewHolder();

        PickupItemDetailData pickupItemDetailData = arrayItemCondition.get(position);
        viewHolder.txtItemName = convertView.findViewById(R.id.txt_item_name);
        viewHolder.edComment = convertView.findViewById(R.id.ed_comment);
        viewHolder.gvImages = convertView.findViewById(R.id.gv_images);
        viewHolder.btnCamera =  convertView.findViewById(R.id.btn_camera);
        viewHolder.txtItemName.setText(Html.fromHtml(pickupItemDetailData.getItemName() + "-" + pickupItemDetailData.getSerialKey()));
        // The stored comment is set before the watcher is attached, so restoring it does not write
        // back into the same object.
        viewHolder.edComment.setText(pickupItemDetailData.getComment());
        viewHolder.edComment.addTextChangedListener(new CustomTextWatcher(viewHolder.edComment,pickupItemDetailData));
        // The grid only gets an adapter when the item has at least one bitmap. A null or empty
        // list leaves the grid without one.
        if(pickupItemDetailData.arrayBitmap != null && pickupItemDetailData.arrayBitmap.size() > 0){
            CameraBitmapsImagesAdapter cameraBitmapsImagesAdapter = new CameraBitmapsImagesAdapter(activity,pickupItemDetailData.arrayBitmap,"prestart");
            viewHolder.gvImages.setAdapter(cameraBitmapsImagesAdapter);
        }
        viewHolder.btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = activity.getSharedPreferences("prefProofImages", activity.MODE_PRIVATE).edit();
                // The fragment's static instance receives the item object itself, so a photo taken
                // there can be attached to this row's data.
                ItemConditionReportFragment.instance.openCamera(pickupItemDetailData);
            }
        });
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder{
        TextView txtItemName;
        EditText edComment;
        GridView gvImages;
        Button btnCamera;
    }

    /**
     * Keeps the item's comment in step with its text box, so typed text survives the row being
     * rebuilt when it scrolls back into view.
     */
    private class CustomTextWatcher implements TextWatcher
    {
        private EditText mEditText;
        private PickupItemDetailData pickupItemDetailData;

        public CustomTextWatcher(EditText e, PickupItemDetailData pickupItemDetailData)
        {
            mEditText = e;
            this.pickupItemDetailData = pickupItemDetailData;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        public void afterTextChanged(Editable s)
        {
            // Reads the whole current text from the box rather than the change range, so each
            // keystroke replaces the stored comment with the full contents.
            pickupItemDetailData.setComment(mEditText.getText().toString());
        }
    }
}
