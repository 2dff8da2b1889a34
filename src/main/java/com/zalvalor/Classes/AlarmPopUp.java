/*
 * Shows a reminder as a non-cancelable dialog whose title and message come from the launching
 * intent's extras, and closes itself when OK is tapped. onCreate reads the extras into fields, or
 * finishes at once when asked to remove itself. Otherwise it calls showDialog, which makes the
 * framework build the dialog in onCreateDialog from those fields.
 */
package com.zalvalor.Classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvalor.trackn.R;

public class AlarmPopUp extends Activity {

    private String message;
    private String title;
    private int m_alarmId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            m_alarmId = extras.getInt("AlarmID", -1);
            message = extras.getString("AlarmMessage", "");
            // These defaults apply only when extras exist; with no extras at all, title and
            // message stay null.
            title = extras.getString("Title", "BREAK REMINDER");
            boolean isRemoveActivity = extras.getBoolean("isRemoveActivity", false);
            // finish() only requests closing, so return before reaching showDialog below.
            if (isRemoveActivity) {
                this.finish();
                return;
            }

        } else {
            m_alarmId = -1;
        }
        // The framework responds by calling onCreateDialog, which reads title and message, so both
        // must be assigned before this call.
        showDialog(0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_dialog_layout, null);
        builder.setView(dialogView);
        // Back presses and outside taps will not dismiss the dialog, so tapping the OK view is the
        // only way to close it.
        builder.setCancelable(false);
        TextView txtTile = (TextView) dialogView.findViewById(R.id.txtTile);
        txtTile.setText(title);
        TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
        txtMessage.setText(message);
        TextView txtOk = (TextView) dialogView.findViewById(R.id.txtOk);
        final AlertDialog dialog = builder.create();

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity tears down the dialog with it, so no explicit dismiss is
                // needed.
                AlarmPopUp.this.finish();
            }
        });
        return dialog;
    }
}
