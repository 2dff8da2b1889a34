/*
 * Shows photo thumbnails in a grid, each with a cancel icon that deletes that photo. The mode is
 * picked by fragmentName: "prestart" and "docket" read a plain Bitmap list, and any other name
 * reads the CameraImagesData list. Deleting edits the caller's list in place and refreshes the
 * grid. In "docket" mode the same index is also removed from JobHelper's cameraImagesData, so the
 * two lists must hold the photos in the same order. Row views are recycled through a ViewHolder
 * stored as the tag.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.CameraImagesData;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class CameraBitmapsImagesAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    ArrayList<Bitmap> bitmapArrayList;
    Activity activity;
    Context context;
    String fragmentName = "";
    ArrayList<CameraImagesData> cameraImagesData;
    MyHelper myHelper;
    JobHelper jobHelper;

    boolean isDocket = false;

    /**
     * Leaves fragmentName empty, so every method reads the CameraImagesData list.
     */
    public CameraBitmapsImagesAdapter(Context context, ArrayList<CameraImagesData> cameraImagesData) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        activity = (Activity) context;
        this.fragmentName = "";
        this.cameraImagesData = cameraImagesData;
        myHelper = MyHelper.getInstance(context);
    }

    public CameraBitmapsImagesAdapter(Context context, ArrayList<CameraImagesData> cameraImagesData, boolean isDocket) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        activity = (Activity) context;
        this.fragmentName = "";
        this.isDocket = isDocket;
        this.cameraImagesData = cameraImagesData;
        myHelper = MyHelper.getInstance(context);
    }

    /**
     * The only constructor that sets the bitmap list and the JobHelper, so "prestart" and "docket"
     * modes must be built through it.
     */
    public CameraBitmapsImagesAdapter(Context context, ArrayList<Bitmap> bitmapArrayList, String fragmentName) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        activity = (Activity) context;
        this.fragmentName = fragmentName;
        this.bitmapArrayList = bitmapArrayList;
        myHelper = MyHelper.getInstance(context);
        jobHelper = JobHelper.getInstance();
    }

    @Override
    public int getCount() {

        // matches with a plain word is whole-string equality, so "prestart" and "docket" are the
        // only bitmap-mode names.
        if (fragmentName.matches("prestart") || fragmentName.matches("docket"))
            return bitmapArrayList.size();
        else
            return cameraImagesData.size();
    }

    @Override
    public Object getItem(int position) {

        if (fragmentName.matches("prestart") || fragmentName.matches("docket"))
            return bitmapArrayList.get(position);
        else
            return cameraImagesData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Unlike the other list adapters here, a recycled view is reused and its holder is taken
        // from the tag.
        if (convertView == null) {

            // Layout choice and data choice differ. "prestart" and "itemCondition" use the
            // pre-start row layout, while "docket" and every other name use the POD layout.
            // "itemCondition" still reads the CameraImagesData list.
            if (fragmentName.matches("prestart") || (fragmentName.matches("itemCondition")))
                convertView = layoutInflater.inflate(R.layout.row_prestart_images, parent, false);
            else
                convertView = layoutInflater.inflate(R.layout.row_pod_images, parent, false);

            holder = new ViewHolder();
            holder.imgThumbnail = (ImageView) convertView
                    .findViewById(R.id.camera_image);
            holder.imgCancel = (ImageView) convertView.findViewById(R.id.camera_image_cancel);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The image is rebound on every call, because a recycled view may still show another
        // position's photo.
        if (fragmentName.matches("prestart") || fragmentName.matches("docket")) {
            holder.imgThumbnail.setImageBitmap(bitmapArrayList.get(position));
        } else {
            holder.imgThumbnail.setImageBitmap(cameraImagesData.get(position).getImageData());
        }


        // A new listener is set on each bind so it captures this call's position rather than the
        // one the recycled view last had.
        holder.imgCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    if (fragmentName.matches("prestart") || fragmentName.matches("docket")) {
                        // Removing an entry shifts later entries down. For example, deleting
                        // position 1 of three moves the old third photo to index 1. The docket
                        // branch removes the same index from the JobHelper list, so both lists
                        // stay aligned.
                        bitmapArrayList.remove(position);

                        // remove images from docket
                        if (fragmentName.matches("docket")) {
                            jobHelper.cameraImagesData.remove(position);
                        }
                    } else {
                        cameraImagesData.remove(position);
                    }

                    // Rebinds the grid so each remaining cancel icon captures its new position.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    // Any removal failure, such as a stale out-of-range position, is recorded to
                    // Crashlytics and logged rather than thrown.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("File Remove", "" + e.getMessage());
                }
            }

        });

        return convertView;
    }

    static class ViewHolder {

        ImageView imgThumbnail, imgCancel;


    }
}
