/*
 * Lists the rows the database returns from getTracknApiError, one row view per entry. loadErrors
 * builds a new list from the cursor, updates the count and refreshes the adapter. The adapter
 * reads the activity's apiErrors field on each call, so it always shows the latest list. Each
 * row's clear button deletes its entry by id and reloads the whole list.
 */
package com.zalvalor.util;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.trackn.ApiErrorModel;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

/**
 * The failed API calls kept on the device (ApilogErrorTable), which the background service keeps
 * retrying. Each shows its error and data and can be removed from the log.
 */
public class TroubleShootApp extends AppCompatActivity {

    DB db;
    TextView tvFailedApi;
    /**
     * Replaced rather than cleared by each loadErrors; the adapter sees the new list because it
     * reads the field each time.
     */
    ArrayList<ApiErrorModel> apiErrors = new ArrayList<>();
    ErrorLogAdapter adapter = new ErrorLogAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trouble_shoot_app);
        db = DB.getInstance(this);
        tvFailedApi = findViewById(R.id.tvFailedApi);
        ((ListView) findViewById(R.id.lvList)).setAdapter(adapter);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after tvFailedApi is found, since loadErrors writes to it.
        loadErrors();
    }

    void loadErrors() {
        apiErrors = new ArrayList<>();
        // Each of the exceptionKey, data and id columns must exist, or getColumnIndexOrThrow
        // throws.
        Cursor cursor = db.getTracknApiError();
        while (cursor.moveToNext()) {
            apiErrors.add(new ApiErrorModel(cursor.getString(cursor.getColumnIndexOrThrow("exceptionKey")),
                    cursor.getString(cursor.getColumnIndexOrThrow("data")), cursor.getString(cursor.getColumnIndexOrThrow("id"))));
        }
        cursor.close();
        // With an empty log this reads "Total Api Error Found = 0".
        tvFailedApi.setText("Total Api Error Found = " + apiErrors.size());
        adapter.notifyDataSetChanged();
    }

    class ErrorLogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apiErrors.size();
        }

        @Override
        public Object getItem(int position) {
            return apiErrors.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; ids change after every reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused, so every call inflates a fresh row.
            View row = getLayoutInflater().inflate(R.layout.error_log_view, parent, false);
            // Captured for the listener, so the delete uses this entry's id even after apiErrors
            // is replaced.
            final ApiErrorModel apiError = apiErrors.get(position);
            ((TextView) row.findViewById(R.id.tv_title)).setText(apiError.getExceptionKey());
            ((TextView) row.findViewById(R.id.tv_message)).setText(apiError.getData());
            row.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    db.deleteFromTracknApiError(apiError.getId());
                    // Rereads every row, so the list and count drop the deleted entry.
                    loadErrors();
                }
            });
            return row;
        }
    }
}
