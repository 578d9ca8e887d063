/*
 * Compares the installed version name with a version read from the app's public store web page. If
 * they differ, it offers on the UI thread to open the store listing. doInBackground only computes
 * the haveToUpdate flag; onPostExecute reads the flag afterwards and shows a dialog with an update
 * button and a dismiss button. The context must be able to show a dialog and start an activity,
 * for example an Activity.
 */
package com.cyvidex.maps.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.cyvidex.maps.R;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

class CheckIfUpdated extends AsyncTask<String, Void, String> {

    /**
     * Returned when a version cannot be read. Only the latest-version value is checked against its
     * sentinel before comparing.
     */
    private static final String LATEST_VERSION_NOT_GOT_YET = "unable to fetch latest version";
    private static final String CURRENT_VERSION_NOT_GOT_YET = "unable to fetch current version";

    private final static String URL_OF_MY_APP_FROM_PLAYSTORE
            = "https://play.google.com/apps/com.cyvidex.maps";
    private final static String URL_OF_MY_APP_WITHIN_THE_MARKET
            = "market://details?id=com.cyvidex.maps";

    private Context context = null;
    /**
     * Written by versionCheck on the background thread and read in onPostExecute, which AsyncTask
     * runs only after doInBackground has returned.
     */
    private boolean haveToUpdate = false;

    public CheckIfUpdated(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {

        versionCheck();

        // The result is always null; the outcome is carried by haveToUpdate.
        return null;
    }


    private String versionCheck() {
        String currentVersion;
        String latestVersion;

        currentVersion = getCurrentVersion();
        latestVersion = getLatestVersion();

        // an unknown latest version must not trigger an update prompt
        haveToUpdate = !latestVersion.equals(LATEST_VERSION_NOT_GOT_YET)
                && !currentVersion.equalsIgnoreCase(latestVersion);
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (haveToUpdate) {
            AlertDialog.Builder haveToUpdateDialog = new AlertDialog.Builder(context);
            haveToUpdateDialog.setTitle(R.string.dialog_title_have_to_update);
            haveToUpdateDialog.setMessage(R.string.dialog_message_have_to_update);
            haveToUpdateDialog.setPositiveButton(R.string.dialog_positive_btn_have_to_update,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The market scheme opens the listing in the store app rather than in
                            // a browser page.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_OF_MY_APP_WITHIN_THE_MARKET)));
                            dialogInterface.dismiss();
                        }
                    });
            haveToUpdateDialog.setNegativeButton(R.string.dialog_negative_btn_have_to_update,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            haveToUpdateDialog.show();
        }
    }

    private String getCurrentVersion() {
        PackageManager pm = context.getPackageManager();
        String currentVersion = CURRENT_VERSION_NOT_GOT_YET;
        PackageInfo packageInfo;

        try {
            // Flags 0 ask only for the basic package information, which includes versionName.
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            currentVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return currentVersion;
    }

    private String getLatestVersion() {
        String latestVersion = LATEST_VERSION_NOT_GOT_YET;

        try {
            // Jsoup fetches and parses the page with a blocking GET, so this must run off the UI
            // thread, as it does here through doInBackground.
            Document document = Jsoup.connect(URL_OF_MY_APP_FROM_PLAYSTORE)
                    .get();
            // The version is the text of the first element whose itemprop attribute is
            // softwareVersion; if no such element exists, the sentinel is returned and no prompt
            // follows.
            Elements latestVersionElement = document.getElementsByAttributeValue("itemprop", "softwareVersion");
            if (latestVersionElement.first() != null) {
                latestVersion = latestVersionElement.first().text();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return latestVersion;
    }
}
