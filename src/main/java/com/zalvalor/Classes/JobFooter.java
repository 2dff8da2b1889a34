package com.zalvalor.Classes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalvalor.trackn.R;

/**
 * The address footer (footer_address in the activity's job_footer) of the return-to-base screen.
 */
public class JobFooter {

    private final Activity activity;
    private ViewGroup footerView;

    public JobFooter(Activity activity) {
        this.activity = activity;
    }

    /** Shows the footer bar with a new address footer in it. */
    public void inflateLayout() {
        activity.findViewById(R.id.job_footer_r).setVisibility(View.VISIBLE);
        ViewGroup footer = activity.findViewById(R.id.job_footer);
        footer.removeAllViews();
        footerView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.footer_address, footer, false);
        footer.addView(footerView);
    }

    /** viewId is a view id as text: only the footer part holding that view stays shown; "" shows every part. */
    public void visibilityManager(String viewId) {
        if (footerView == null) return;
        for (int i = 0; i < footerView.getChildCount(); i++) {
            View part = footerView.getChildAt(i);
            boolean shown = viewId.matches("") || part.findViewById(Integer.parseInt(viewId)) != null;
            part.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /** The GPS button offers the navigation apps for gpsCoordinates ("lat,lng"). */
    public void gpsOnClick(final String gpsCoordinates, final String address) {
        footerView.findViewById(R.id.btn_gps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gpsCoordinates.matches("")) {
                    Toast.makeText(activity, "No Coordinates Found, Please Go Back and Refresh The Job", Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri uri = Uri.parse("geo:" + gpsCoordinates + "?q=" + gpsCoordinates + "(" + address + ")");
                activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), "Select a Navigation App"));
            }
        });
    }
}
