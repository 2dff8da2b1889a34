package com.zalvalor.Classes;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

/**
 * The address footer of the DoJob screens (footer_address in the activity's job_footer): it is
 * put in place, narrowed to the buttons a screen wants, and its GPS button opens navigation.
 */
public class JobFooter {

    private final Activity activity;
    private View footerView;
    private final ArrayList<View> hiddenViews = new ArrayList<>();

    public JobFooter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the footer bar, empties it and fades in a new address footer, which is returned.
     */
    public View inflateLayout() {
        activity.findViewById(R.id.job_footer_r).setVisibility(View.VISIBLE);
        ViewGroup footer = activity.findViewById(R.id.job_footer);
        footer.removeAllViews();
        footerView = activity.getLayoutInflater().inflate(R.layout.footer_address, null);
        hiddenViews.clear();

        //SET transparency animation
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(footerView, "alpha", 0, 1);
        alphaAnimation.setDuration(1000);
        alphaAnimation.start();

        footer.addView(footerView);
        return footerView;
    }

    /**
     * viewId is a view id as text (e.g. String.valueOf(R.id.btn_gps)): only the footer part
     * holding that view stays shown. "" shows every part again.
     */
    public void visibilityManager(String viewId) {
        if (footerView == null) return;
        for (View view : hiddenViews) {
            view.setVisibility(View.VISIBLE);
        }
        hiddenViews.clear();
        if (viewId.matches("")) return;
        View shown = footerView.findViewById(Integer.parseInt(viewId));
        if (shown == null) return;
        // The parts are the children of the first level that has more than one.
        View level = footerView;
        while (level instanceof ViewGroup && ((ViewGroup) level).getChildCount() == 1) {
            level = ((ViewGroup) level).getChildAt(0);
        }
        if (!(level instanceof ViewGroup)) return;
        ViewGroup parts = (ViewGroup) level;
        for (int i = 0; i < parts.getChildCount(); i++) {
            View part = parts.getChildAt(i);
            if (part.findViewById(shown.getId()) != shown && part.getVisibility() == View.VISIBLE) {
                part.setVisibility(View.GONE);
                hiddenViews.add(part);
            }
        }
    }

    /**
     * The GPS button navigates to gpsCoordinates ("lat,lng").
     */
    public void gpsOnClick(final String gpsCoordinates, final String address) {
        footerView.findViewById(R.id.btn_gps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gpsCoordinates != null && gpsCoordinates.contains(",")) {
                    String[] coordinates = gpsCoordinates.split(",");
                    navigate(coordinates[0], coordinates[1], address);
                } else {
                    Toast.makeText(activity, "No Coordinates Found, Please Go Back and Refresh The Job", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens the Navman app when installed, otherwise a chooser of navigation apps.
     */
    public void navigate(String latitude, String longitude, String address) {
        String NAVMAN_PACKAGE_NAME = "com.teletracnavman.apac.smartnav3d";
        // When the app with that package is installed, it gets a direct intent. Otherwise a
        // chooser is shown.
        if (isAppInstalled(activity, NAVMAN_PACKAGE_NAME)) {
            navManRedirection(longitude, latitude, NAVMAN_PACKAGE_NAME);
        } else {
            try {
                // Create URIs for different navigation apps
                Uri wazeUri = Uri.parse("geo:" + latitude + "," + longitude + "?:q=" + latitude + "," + longitude + "(" + address + ")");
                Intent wazeIntent = new Intent(Intent.ACTION_VIEW, wazeUri);
                wazeIntent.setPackage("com.waze");

                Uri googleMapsUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
                Intent googleMapsIntent = new Intent(Intent.ACTION_VIEW, googleMapsUri);
                googleMapsIntent.setPackage("com.google.android.apps.maps");

                Uri tomtomUri = Uri.parse("geo:" + latitude + "," + longitude);
                Intent tomtomIntent = new Intent(Intent.ACTION_VIEW, tomtomUri);
                tomtomIntent.setPackage("com.tomtom.navpad.navapp");

                Uri sygicUri = Uri.parse("geo:" + latitude + "," + longitude + "?:q=" + latitude + "," + longitude + "(" + address + ")");
                Intent sygicIntent = new Intent(Intent.ACTION_VIEW, sygicUri);
                sygicIntent.setPackage("com.sygic.aura");

                // Create a chooser dialog for navigation apps
                Intent chooser = Intent.createChooser(googleMapsIntent, "Select a Navigation App");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{wazeIntent, tomtomIntent, sygicIntent});
                activity.startActivity(chooser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * NameNotFoundException is the normal "not installed" result. Each such check is still
     * reported to Crashlytics.
     */
    private boolean isAppInstalled(Activity context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    private void navManRedirection(String longitude, String latitude, String navmanPackageName) {
        // The URI puts longitude before latitude. For example, longitude "151.20" and latitude
        // "-33.86" give "...coordinate|151.20|-33.86|drive". The intent is sent to the package
        // passed in, not to the scheme's own app.
        String sygicRedirectionString = "com.sygic.aura://coordinate|" + longitude + "|" + latitude + "|drive";
        Intent sygicIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sygicRedirectionString));
        sygicIntent.setPackage(navmanPackageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(sygicIntent);
    }
}
