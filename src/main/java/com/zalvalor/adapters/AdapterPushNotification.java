/*
 * Shows push notifications as a list, one row each with the notification type, message, time
 * received and a logo. getView inflates a new row on every call. init creates a ViewHolder, stores
 * it as the view's tag and fills it, and then getView reads the holder back from the tag to bind
 * the row's data.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvalor.model.PushNotification;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class AdapterPushNotification extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<PushNotification> arrayPushNotification;

    public AdapterPushNotification(Activity activity, ArrayList<PushNotification> arrayPushNotification) {
        this.activity = activity;
        this.arrayPushNotification = arrayPushNotification;
    }

    @Override
    public int getCount() {
        return arrayPushNotification.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayPushNotification.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {

        // The recycled view is ignored, so every call inflates and looks up the views again.
        view = activity.getLayoutInflater().inflate(R.layout.row_push_notifications, null);

        init(view);

        // The tag is only present because init set it on this freshly inflated view. Calling
        // getTag before init would return null.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        viewHolder.txtType.setText(arrayPushNotification.get(position).getType());
        viewHolder.txtMessage.setText(arrayPushNotification.get(position).getMessage());
        viewHolder.txtDateTime.setText(arrayPushNotification.get(position).getReceivingDateTime());

        // getImageLogo supplies a drawable resource id, which is applied as the logo's background
        // rather than as its image.
        viewHolder.imgLogo.setBackground(activity.getResources().getDrawable(
                arrayPushNotification.get(position).getImageLogo()));

        return view;
    }


    /**
     * Must run before the holder is read from the view's tag.
     */
    private void init(View v) {
        ViewHolder viewHolder = new ViewHolder();
        v.setTag(viewHolder);

        viewHolder.txtType = (TextView) v.findViewById(R.id.txtType);
        viewHolder.txtMessage = (TextView) v.findViewById(R.id.txtMessage);
        viewHolder.txtDateTime = (TextView) v.findViewById(R.id.txtDatetime);
        viewHolder.imgLogo = (ImageView) v.findViewById(R.id.imgLogo);
    }


    static class ViewHolder {

        TextView txtType;
        TextView txtMessage;
        TextView txtDateTime;
        ImageView imgLogo;
    }
}
