/*
 * Checks whether the Play Store page lists a newer version than the installed one and, if so,
 * shows the update button and an update prompt. doInBackground fetches the store page with Jsoup,
 * takes the first element text shaped like a version, and compares it part by part with the
 * installed versionName. Any exception yields false. onPostExecute uses
 * LoginScreenFragment.instance, and the dialog is passed to LoginProcessActivity.instance, so both
 * statics must be set when the task completes. The constructor's context must be an Activity,
 * because it is cast to one.
 */
package com.zalvalor.ExternalFiles.webCalls.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.trackn.LoginProcessActivity;
import com.zalvalor.trackn.LoginScreenFragment;
import com.zalvalor.trackn.R;

import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetVersionCode extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    Activity activity;
    private String packageName;
    private boolean isOnClick;

    public GetVersionCode(Context context, String packageName, boolean isOnClick) {
        this.context = context;
        // A non-Activity context throws ClassCastException here, before the task runs.
        this.activity = (Activity) context;
        this.packageName = packageName;
        this.isOnClick = isOnClick;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return web_update();
    }

    private boolean web_update() {
        boolean value = false;
        try {
            String currentVersion = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
            String storeVersion = currentVersion;

            // The request waits up to 30000 ms and sends a desktop browser user agent and a
            // referrer; any network or HTTP error lands in the outer catch and gives false.
            Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en").timeout(30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer("http://www.google.com").get();

            // The selector depends on the store page markup. If it matches nothing, storeVersion
            // stays equal to the installed version and the result is false.
            Elements versionElements = doc.select(".hAyfc .htlgb");

            for (int i = 0; i < versionElements.size(); i++) {
                Element element = versionElements.get(i);
                String verString = element.text();
                // storeVersion takes every element's text, not only version-like ones. If no element
                // matches, the last text is compared, and a non-numeric part makes parseInt throw
                // into the inner catch, giving false.
                storeVersion = verString;
                boolean versionStatus = false;

                // The dots are unescaped, so each matches any single character; together the
                // patterns accept one digit, a separator, one to three digits and an optional
                // separator plus one digit, such as "2.14.1" or "3.7".
                if (Pattern.matches("^[0-9]{1}.[0-9].[0-9]{1}$", verString))
                    versionStatus = true;
                else if (Pattern.matches("^[0-9].[0-9]$", verString))
                    versionStatus = true;
                else if (Pattern.matches("^[0-9]{1}.[0-9][0-9].[0-9]{1}$", verString))
                    versionStatus = true;
                else if (Pattern.matches("^[0-9].[0-9][0-9]$", verString))
                    versionStatus = true;
                else if (Pattern.matches("^[0-9]{1}.[0-9][0-9][0-9].[0-9]{1}$", verString))
                    versionStatus = true;
                else if (Pattern.matches("^[0-9].[0-9][0-9][0-9]$", verString))
                    versionStatus = true;

                // The loop stops at the first version-shaped text, so later elements cannot
                // overwrite storeVersion.
                if (versionStatus)
                    break;
            }

            try {
                // Parts are split on literal dots and compared as numbers, not text, so "1.9"
                // against "1.10" compares 9 < 10 and reports an update.
                String[] installedParts = currentVersion.split("\\.");
                String[] storeParts = storeVersion.split("\\.");

                // When part counts differ, a higher store major wins; with equal majors a higher
                // store second part wins; and with equal second parts the store wins only if it
                // has more parts, so "3.2" against "3.2.1" gives true.
                if (installedParts.length > 0 && storeParts.length > 0) {
                    // Majors are parsed first, so a non-numeric major throws straight into the
                    // catch and gives false.
                    int installedMajor = Integer.parseInt(installedParts[0]);
                    int storeMajor = Integer.parseInt(storeParts[0]);

                    // With equal part counts and equal majors the second part decides. Only a
                    // three-part version uses its last part to break a tie, so "2.4.1" against
                    // "2.4.3" gives true, while a four-part tie gives false. A one-part version
                    // with equal majors reads index 1, throws and ends as false in the catch.
                    if (installedParts.length == storeParts.length)
                        if (installedMajor == storeMajor)
                            if (Double.parseDouble(installedParts[1]) < Double.parseDouble(storeParts[1]))
                                value = true;
                            else if (Double.parseDouble(installedParts[1]) > Double.parseDouble(storeParts[1]))
                                value = false;
                            else if (installedParts.length == 3)
                                if (Double.parseDouble(installedParts[installedParts.length - 1]) < Double.parseDouble(storeParts[storeParts.length - 1]))
                                    value = true;
                                else
                                    value = false;
                            else
                                value = false;
                        else if (installedMajor < storeMajor)
                            value = true;
                        else
                            value = false;
                    else if (installedMajor < storeMajor)
                        value = true;
                    else if (installedMajor == storeMajor && Double.parseDouble(installedParts[1]) < Double.parseDouble(storeParts[1]))
                        value = true;
                    else if (installedMajor == storeMajor && Double.parseDouble(installedParts[1]) == Double.parseDouble(storeParts[1]) && installedParts.length < storeParts.length)
                        value = true;
                    else
                        value = false;
                } else {
                    // Reached only when a split yields no parts at all, such as a version made
                    // only of dots; the side with more parts is then treated as newer.
                    if (installedParts.length < storeParts.length)
                        value = true;
                    else
                        value = false;
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                // A version that cannot be parsed is treated as no update.
                value = false;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            value = false;

        }
        return value;
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // A true result always shows the button and the dialog; a false result hides the button
        // only when isOnClick is set, and otherwise leaves it as it was.
        if (result) {
            LoginScreenFragment.instance.btnUpdate.setVisibility(View.VISIBLE);
            showAlertDialog();
        } else {
            if (isOnClick)
                LoginScreenFragment.instance.btnUpdate.setVisibility(View.GONE);
        }
    }

    private void showAlertDialog() {
        String msg = "";
        String title = "Update!";
        String negativeButtonText = "Remind me later";
        String positiveButtonText = "Update Now";
        String app_name = context.getResources().getString(R.string.app_name);
        msg = "A new version of " + app_name + " is available on play store. do you want to update it?";

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Not cancelable, so a back press or an outside tap cannot close it; only the two buttons
        // dismiss it.
        builder.setCancelable(false);

        builder.setTitle(title);

        builder.setMessage(msg);

        // Left empty; the dialog closes itself when the button is pressed.
        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the running app's own package, not the packageName field used for the
                // store lookup.
                String completePackage = context.getApplicationContext().getPackageName();
                try {
                    // The market: scheme needs an app that handles it; without one,
                    // ActivityNotFoundException falls through to the store web page.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + completePackage)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    FirebaseCrashlytics.getInstance().recordException(anfe);
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + completePackage)));
                }
            }
        });

        AlertDialog alert = builder.create();

        // Showing a dialog on a finishing Activity fails, so the dialog is skipped in that case.
        if (activity != null && !activity.isFinishing()) {

            alert.show();

            LoginProcessActivity.instance.doKeepDialog(alert);
        }
    }
}
