package com.cyvidex.maps.locations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.cyvidex.maps.R;

/**
 * Shows why a permission is asked: executed with the message, it displays it in a dialog on the
 * UI thread of the activity it was built with.
 */
public class ExplanationTask extends AsyncTask<String, Void, String> {

    private Activity activity;

    public ExplanationTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... strings) {
        return strings[0];
    }

    @Override
    protected void onPostExecute(String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(R.string.dialog_neutral_button_string, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }
}
