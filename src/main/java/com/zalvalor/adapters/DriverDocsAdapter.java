/*
 * Lists preview documents by name and job id. Tapping a row opens PdfReader with that document's
 * path and type as the "docURL" and "docType" extras. Every getView inflates a new row instead of
 * reusing convertView.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvalor.model.PreviewDocuments;
import com.zalvalor.trackn.PdfReader;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class DriverDocsAdapter extends BaseAdapter {

	Activity context;
	/**
	 * A type of "driver" hides the job id line on every row.
	 */
	String type;
	ArrayList<PreviewDocuments> arrayPrev;

	public DriverDocsAdapter(Activity context,
			ArrayList<PreviewDocuments> arrayPrev, String docType) {
		super();
		this.context = context;
		this.arrayPrev = arrayPrev;
		type = docType;
	}

	public int getCount() {
		return arrayPrev.size();
	}

	public Object getItem(int position) {
		return arrayPrev.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// convertView is not reused, so each row starts from a fresh layout and the hidden job id
		// never needs resetting.
		View row = inflater.inflate(R.layout.row_preview_docs, null);
		ViewHolder holder = new ViewHolder();
		holder.txtDocName = (TextView) row.findViewById(R.id.txtDoctitle);
		holder.txtJobId = (TextView) row.findViewById(R.id.tv_jobId);
		row.setTag(holder);

		if(type.matches("driver")) {
			holder.txtJobId.setVisibility(View.GONE);
		}

		holder.txtDocName.setText(arrayPrev.get(position).getDocumentName());
		holder.txtJobId.setText("Job Id :"+arrayPrev.get(position).getJobId());

		// The listener captures the final position and reads that element when the row is tapped,
		// not when it is bound.
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, PdfReader.class);
				intent.putExtra("docURL", arrayPrev.get(position)
						.getDocumentPath());
				intent.putExtra("docType", arrayPrev.get(position)
						.getDocumentType());
				context.startActivity(intent);
			}
		});

		return row;
	}

	static class ViewHolder {
		TextView txtDocName,txtJobId;
	}

}
