/*
 * Shows a grid of image thumbnails from a JSON array of path strings, where each entry is either a
 * local file path or an http(s) URL. getView inflates one of two row layouts depending on
 * isChecklist and hides the cancel icon. It then shows the thumbnail by decoding the file directly
 * or by loading it through Picasso. Tapping a thumbnail opens a dialog with the same image.
 */
package com.zalvalor.InnerModules.DTHistoryModule.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.trackn.R;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class DTHChecklistImagesAdapter extends BaseAdapter {

    Activity activity;
    JSONArray checkListImages;
    boolean isChecklist;

    public DTHChecklistImagesAdapter(Activity activity, JSONArray checkListImages, boolean isChecklist){

        this.activity = activity;
        this.checkListImages  = checkListImages;
        this.isChecklist = isChecklist;
    }

    @Override
    public int getCount() {
        return checkListImages.length();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the JSON entry, so callers get an index rather than a
        // path.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is chosen only when a new view is inflated, so a recycled view keeps the
        // layout it was first given.
        if (convertView == null) {

            if(isChecklist)
                convertView = layoutInflater.inflate(R.layout.row_dt_checklist_images, parent, false);
            else
                convertView = layoutInflater.inflate(R.layout.row_pod_images, parent, false);
        }

        // A new holder is built on every call and not stored as the view's tag, so both view
        // lookups run on each bind.
        final ViewHolder viewHolder = new ViewHolder();

        viewHolder.imgThumbnail = (ImageView) convertView.findViewById(R.id.camera_image);
        viewHolder.imgCancel = (ImageView) convertView.findViewById(R.id.camera_image_cancel);

        viewHolder.imgCancel.setVisibility(View.GONE);

        try {
            // Concatenating with an empty string turns any entry into text; for example
            // JSONObject.NULL becomes "null", which is neither an existing file nor a URL, so the
            // thumbnail is cleared.
            String imagePath = "" + checkListImages.get(position);

            File imgFile = new File(imagePath);
            // Cancels any pending Picasso load on this recycled ImageView, so an earlier URL
            // request cannot finish later and overwrite the image chosen for this position.
            Picasso.with(activity).cancelRequest(viewHolder.imgThumbnail);
            // An existing local file takes priority over the URL check. A value that is neither a
            // local file nor an http(s) URL clears the thumbnail.
            if (imgFile.exists()) {

                // Decodes the file at full size; BitmapFactory returns null if the file cannot be
                // decoded, which leaves the thumbnail empty.
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                viewHolder.imgThumbnail.setImageBitmap(myBitmap);
            } else if ((imagePath.startsWith("http://")) || (imagePath.startsWith("https://"))) {

                try {
                    Picasso.with(activity).load(imagePath).error(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).into(viewHolder.imgThumbnail);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    FirebaseCrashlytics.getInstance().log("" + exception);
                }
            } else {
                viewHolder.imgThumbnail.setImageDrawable(null);
            }


            // The listener captures this position's file and path; at click time the dialog checks
            // again whether the file exists and loads either the file or the path string, with the
            // launcher icon as placeholder and error image.
            viewHolder.imgThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder imageDialog = new AlertDialog.Builder(activity, R.style.CustomDialog);

                    LayoutInflater inflater = activity.getLayoutInflater();
                    View layout = inflater.inflate(R.layout.image_viewer_dialog_layout,
                            null);

                    ImageView image = (ImageView) layout.findViewById(R.id.my_image);

                    (imgFile.exists() ? Picasso.with(activity).load(imgFile) : Picasso.with(activity).load(imagePath)).error(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).into(image);

                    imageDialog.setView(layout);

                    AlertDialog dialog = imageDialog.create();
                    dialog.show();
                }
            });

        } catch (JSONException e) {
            // On a JSON read failure only the stack trace is printed and the view is still
            // returned, keeping whatever image and listener it had from its previous use.
            e.printStackTrace();
        }

        return convertView;
    }

    static class ViewHolder {

        ImageView imgThumbnail;
        ImageView imgCancel;
    }
}
