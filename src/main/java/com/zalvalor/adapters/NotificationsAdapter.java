/*
 * Shows notifications in reverse list order, so the last element of the list appears first.
 * Position p maps to index size - p - 1; with five items, position 0 reads index 4 and position 4
 * reads index 0. getItem uses the same mapping. getView ignores convertView and inflates a new row
 * on every call, so the holder is only a local grouping of two views. Every item id is 0.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvalor.model.NotificationData;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class NotificationsAdapter extends BaseAdapter {
	Context context;

	ArrayList<NotificationData> notArray;

	public NotificationsAdapter(Activity context , ArrayList<NotificationData> notArray) {
		super();
		this.context = context;
		this.notArray = notArray;

	}

	@Override
	public int getCount() {

		return notArray.size();
	}

	@Override
	public Object getItem(int position) {
		return notArray.get(notArray.size()-position-1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.row_notification, null);
		ViewHolder holder = new ViewHolder();
		holder.txtMessage = (TextView) rowView.findViewById(R.id.txtTitle);
		holder.txtTime = (TextView) rowView.findViewById(R.id.txtDate);

		holder.txtMessage.setText(notArray.get(notArray.size()-position-1).getNotifyTitle());
		holder.txtTime.setText(notArray.get(notArray.size()-position-1).getDate());

		return rowView;

	}

	static class ViewHolder {
		TextView txtMessage,txtTime;
	}

}
