/*
 * Lists checklist questions and their answers as RecyclerView rows, pairing arrayQuestions and
 * arrayAnswers by index. Each row shows the question's itemName and the answer's responsecode as
 * YES, NO or N/A on a green, red or orange background. It also shows the responsenote, and a
 * three-column grid of the question's imagePath entries fed to DTHChecklistImagesAdapter in
 * checklist mode. The row count comes only from the questions array, so the answers array must be
 * at least as long.
 */
package com.zalvalor.InnerModules.DTHistoryModule.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvalor.trackn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTHJobChecklistAdapter extends RecyclerView.Adapter<DTHJobChecklistAdapter.ViewHolder> {

    Activity activity;
    JSONArray arrayAnswers, arrayQuestions;

    public DTHJobChecklistAdapter(Activity activity, JSONArray arrayQuestions, JSONArray arrayAnswers) {
        this.activity = activity;
        this.arrayQuestions = arrayQuestions;
        this.arrayAnswers = arrayAnswers;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dth_checklist_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        try {
            JSONObject objQuestion = arrayQuestions.getJSONObject(position);

            // If the answers array is shorter than the questions array, this throws JSONException
            // and the catch below leaves the row partly bound.
            JSONObject objAnswer = arrayAnswers.getJSONObject(position);

            holder.tvQuestion.setText(objQuestion.getString("itemName"));

            String answer = objAnswer.getString("responsecode");

            // matches tests the whole string against a regex, so only an exact "y" or "Y" counts
            // as yes; for example "yes" or "Y " falls through to N/A.
            if ((answer.matches("y")) || (answer.matches("Y"))) {
                holder.tvAnswers.setText("YES");

                holder.tvAnswers.setBackgroundResource(R.drawable.border_full_green);
            } else if ((answer.matches("n")) || (answer.matches("N"))) {
                holder.tvAnswers.setText("NO");

                holder.tvAnswers.setBackgroundResource(R.drawable.border_full_red);
            } else {
                holder.tvAnswers.setText("N/A");

                holder.tvAnswers.setBackgroundResource(R.drawable.border_full_orange);
            }


            // Only a truly empty note shows "-"; a note of spaces is shown as it is, and a missing
            // key throws and skips the image grid.
            if (!objAnswer.getString("responsenote").matches(""))
                holder.tvComment.setText(objAnswer.getString("responsenote"));
            else
                holder.tvComment.setText("-");

            holder.gvImages.setNumColumns(3);

            // Builds a new image adapter on every bind, so the grid always reflects the current
            // question's imagePath array.
            DTHChecklistImagesAdapter dthChecklistImagesAdapter = new DTHChecklistImagesAdapter(activity, objQuestion.getJSONArray("imagePath"), true);
            holder.gvImages.setAdapter(dthChecklistImagesAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return arrayQuestions.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvQuestion, tvAnswers, tvComment;

        GridView gvImages;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvQuestion = itemView.findViewById(R.id.questions);
            tvAnswers = itemView.findViewById(R.id.answer);
            tvComment = itemView.findViewById(R.id.comments);
            gvImages = itemView.findViewById(R.id.gv_images);

        }
    }
}
