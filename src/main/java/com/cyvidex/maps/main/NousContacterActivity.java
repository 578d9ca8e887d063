/*
 * Shows the contact screen: after the layout and toolbar are set up, a tap on the floating button
 * shows a long snackbar whose action opens a mailto link for the contact address.
 */
package com.cyvidex.maps.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cyvidex.maps.R;

public class NousContacterActivity extends AppCompatActivity {

    /**
     * Kept as a field so the snackbar action below can reuse it.
     */
    public View.OnClickListener emailSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // ACTION_VIEW with a mailto URI lets the system choose an app that handles that
            // address.
            Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:contact@boutiques.example"));
            startActivity(emailIntent);

        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nous_contacter);
        // Must follow setContentView, since the toolbar and button are looked up in the inflated
        // layout.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped button is passed as the view so the snackbar can find a parent to
                // attach to.
                Snackbar.make(view, "contactez-nous \u00e0 : contact@boutiques.example", Snackbar.LENGTH_LONG)
                        .setAction("===>", emailSendListener)
                        .show();
            }
        });

    }
}
