/*
 * Shows captured docket bitmaps, each row with a cancel icon that deletes that image. getView
 * binds a row from bitmapArrayList by position. The cancel listener removes the same index from
 * that list and from JobHelper's cameraImagesData, then asks the view to rebind. The list is held
 * by reference, so removals are also seen by whoever passed it in.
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
import com.zalvalor.trackn.R;

import java.util.ArrayList;

/**
 * Adapter class for docket images.
 *
 */
public class AdapterDocketImages extends BaseAdapter {
    private LayoutInflater layoutInflater;
    boolean isDocketAdded;
    ArrayList<Bitmap> bitmapArrayList;
    Context context;
    Activity activity;
    MyHelper myHelper;
    JobHelper jobHelper;

    public AdapterDocketImages(Context context, ArrayList<Bitmap> bitmapArrayList, boolean isDocketAdded) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException at construction.
        this.activity = (Activity) context;
        // When true, the cancel icon is hidden on every row, so no image can be removed from this
        // adapter.
        this.isDocketAdded = isDocketAdded;
        this.bitmapArrayList = bitmapArrayList;
        this.myHelper = MyHelper.getInstance(context);
        this.jobHelper = JobHelper.getInstance();
    }

    @Override
    public int getCount() {
        return bitmapArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return bitmapArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.row_pod_images, viewGroup, false);
            holder = new ViewHolder();
            holder.imgThumbnail = view.findViewById(R.id.camera_image);
            holder.imgCancel = view.findViewById(R.id.camera_image_cancel);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.imgThumbnail.setImageBitmap(bitmapArrayList.get(position));

        // The cancel icon shows when isDocketAdded is false and is hidden when it is true.
        if (!isDocketAdded) holder.imgCancel.setVisibility(View.VISIBLE);
        else holder.imgCancel.setVisibility(View.GONE);

        // The listener is reset on every bind, so the captured position matches the row's current
        // index. After a removal, notifyDataSetChanged rebinds the visible rows and refreshes
        // these positions.
        holder.imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    bitmapArrayList.remove(position);
                    // cameraImagesData is removed at the same index, which keeps it aligned with
                    // the bitmaps; it is left alone when null or empty. Example: cancel on row 1
                    // of three images removes element 1 from both lists, leaving two.
                    if (jobHelper.cameraImagesData != null && jobHelper.cameraImagesData.size() > 0) {
                        jobHelper.cameraImagesData.remove(position);
                    }
                    notifyDataSetChanged();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("File Remove", "" + e.getMessage());
                }
            }
        });
        return view;
    }

    static class ViewHolder {
        ImageView imgThumbnail;
        ImageView imgCancel;
    }

}
