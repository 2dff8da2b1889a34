/*
 * Reads the stored notification list once, when the screen is created, and shows it. The JSON
 * array in the preference is turned entry by entry into NotificationData for the adapter, and the
 * back control closes the screen.
 */
package com.zalvalor.trackn;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.adapters.NotificationsAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.NotificationData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the allocator's notifications kept in the "AllocatorNotifications" preferences (each
 * received message appended to "notifications"), newest first.
 */
public class Notification extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ArrayList<NotificationData> notifications = new ArrayList<>();
        try {
            String stored = getSharedPreferences(AppConstants.PREF_ALLOCATOR_NOTIFICATIONS, MODE_PRIVATE).getString("notifications", "");
            // A missing or empty entry is read as an empty array, so the first visit shows an
            // empty list instead of failing.
            JSONArray array = new JSONArray(stored.matches("") ? "[]" : stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject notification = array.getJSONObject(i);
                notifications.add(new NotificationData(MyHelper.checkStringIsNull(notification, "Notice", ""),
                        MyHelper.checkStringIsNull(notification, "dateTime", "")));
            }
        } catch (Exception e) {
            // A malformed entry stops the loop. The list is declared outside the try, so the
            // entries read before it are still shown.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // The adapter is set even after a failure, so the screen always opens.
        ListView lvNotification = findViewById(R.id.lvNotification);
        lvNotification.setAdapter(new NotificationsAdapter(this, notifications));
    }
}
