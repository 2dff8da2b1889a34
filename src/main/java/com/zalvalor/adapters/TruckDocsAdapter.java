/*
 * Lists preview documents by name and, when a row is tapped, opens the PdfReader screen with that
 * document's path and type passed as the extras "docURL" and "docType". The list is the caller's
 * own instance, so changes to it appear on the next redraw.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvalor.model.PreviewDocuments;
import com.zalvalor.trackn.PdfReader;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class TruckDocsAdapter extends BaseAdapter {

    ArrayList<PreviewDocuments> arrayPrev;
    Activity context;

    public TruckDocsAdapter(Activity context, ArrayList<PreviewDocuments> arrayPrev) {
        this.context = context;
        this.arrayPrev = arrayPrev;
    }

    @Override
    public int getCount() {
        return arrayPrev.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayPrev.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and the job id view is always hidden, so each row
        // shows only the document name.
        View rowView = context.getLayoutInflater().inflate(R.layout.row_preview_docs, null);
        ViewHolder holder = new ViewHolder();
        holder.txtDocName = (TextView) rowView.findViewById(R.id.txtDoctitle);
        holder.txtJobId = (TextView) rowView.findViewById(R.id.tv_jobId);
        holder.txtJobId.setVisibility(View.GONE);
        rowView.setTag(holder);
        holder = (ViewHolder) rowView.getTag();
        holder.txtDocName.setText(arrayPrev.get(position).getDocumentName());

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the list again when clicked, so if the list changed after the row was
                // drawn, the position may point at a different document.
                Intent intent = new Intent(context, PdfReader.class);
                intent.putExtra("docURL", arrayPrev.get(position).getDocumentPath());
                intent.putExtra("docType", arrayPrev.get(position).getDocumentType());
                context.startActivity(intent);


            }
        });

        return rowView;

    }

    static class ViewHolder {
        TextView txtDocName;
        TextView txtJobId;
    }
}
