/*
 * Collects a category name and a product name, checks that both are filled, then sends them as
 * JSON through AjouterCategorieTask. Two text watchers cache each field's Editable, and the
 * validate button reads them. The button also finds or adds an AjouterCategorieFragment under a
 * fixed tag and passes its relaisCallbacks to the task. The task's onPreExecute and onPostExecute
 * end up in this activity's callback methods: the first shows a progress dialog that the user
 * cannot cancel, and the second closes it and shows an alert chosen by the result code.
 */
package com.cyvidex.maps.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidex.maps.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the progress and result of AjouterCategorieTask through AjouterCategorieFragment, which
 * hands them to the activity it is attached to.
 */
public class AjouterCategorieActivity extends AppCompatActivity implements AjouterCategorieFragment.CategorieTaskCallbacks {

    /**
     * The same tag is used to find the fragment again in onCreate and to add it in the click
     * listener, so both lookups must agree on this value.
     */
    private static final String AJOUTER_CATEGORIE_FRAGMENT_TAG = "ajouter_categorie_tag";

//  UI
    private TextView categorieNameTextView;
    private EditText categorieNameEditText;
    private TextView produitNameTextView;
    private EditText produitNameEditText;
    private Button validerButton;
    private ProgressDialog progressDialog;

//  fragments management
    private FragmentManager fm;
    private Context context;
    private AjouterCategorieFragment ajouterCategorieFragment;

//  edittexts contents;
    private Editable categorieEditable;
    /**
     * Both Editables stay null until their field is edited for the first time, and dataOkToBeSent
     * treats null as an unfilled field.
     */
    private Editable produitEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajouter_categorie);
        // Kept so the anonymous listeners and the task callbacks can build dialogs and the task
        // with this activity as context.
        context = this;

        categorieNameTextView = (TextView) findViewById(R.id.categorie_name_tv);
        categorieNameEditText = (EditText) findViewById(R.id.categorie_name_et);
        produitNameTextView = (TextView) findViewById(R.id.produit_name_tv);
        produitNameEditText = (EditText) findViewById(R.id.produit_name_et);
        validerButton = (Button) findViewById(R.id.valider_ajouter_produit_btn);

        categorieNameEditText.addTextChangedListener(categorieTextWatcher);
        produitNameEditText.addTextChangedListener(produitTextWatcher);
        validerButton.setOnClickListener(validerListener);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar
                        .make(view, "contactez-nous à : contact@maps-support.example", Snackbar.LENGTH_LONG)
                        .setAction("===>", emailSendListener)
                        .show();
            }
        });

        fm = getSupportFragmentManager();
        // Null on a first launch. On a re-created screen, the fragment manager returns the
        // fragment added earlier, so it is reused instead of being added a second time.
        ajouterCategorieFragment = (AjouterCategorieFragment) fm.findFragmentByTag(AJOUTER_CATEGORIE_FRAGMENT_TAG);
    }

    public View.OnClickListener emailSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:contact@maps-support.example"));
            startActivity(emailIntent);
        }
    };

//  LISTENERS
    private TextWatcher categorieTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the latest Editable is kept; its text is read at validation and send time, not
            // on each keystroke.
            categorieEditable = s;
        }
    };

    private TextWatcher produitTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            produitEditable = s;
        }
    };

    private View.OnClickListener validerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (dataOkToBeSent()) {
                if(ajouterCategorieFragment == null){
                    // commitNow adds the fragment at once rather than on a later frame, so it is
                    // attached before the task is built below with its relaisCallbacks.
                    ajouterCategorieFragment = new AjouterCategorieFragment();
                    fm.beginTransaction()
                            .add(ajouterCategorieFragment, AJOUTER_CATEGORIE_FRAGMENT_TAG)
                            .commitNow();
                }

                String categorie = categorieEditable.toString();
                String produit = produitEditable.toString();
                // For inputs "Fruits" and " Mangue" the payload is
                // {"categorie":"Fruits","produit":" Mangue"}: the raw text is sent, because
                // trimming in dataOkToBeSent is used only to check the fields.
                JSONObject dataToSend = new JSONObject();
                try {
                    dataToSend.put("categorie", categorie);
                    dataToSend.put("produit", produit);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Base URL of the server; the task appends the script name to it.
                String mySiteUrl = getResources().getString(R.string.my_site_url);
                // The retained fragment hands the progress and result to the activity it is
                // attached to then, so a rotation mid-request reaches the new screen.
                AjouterCategorieTask categorieTask = new AjouterCategorieTask(context, ajouterCategorieFragment.relaisCallbacks, dataToSend);
                // execute runs the task's onPreExecute on this thread first, so the progress
                // dialog is up before the network call starts in the background.
                categorieTask.execute(mySiteUrl);

            } else {
                Toast.makeText(AjouterCategorieActivity.this, "Veuillez remplir les deux champs ci-dessus d'abord", Toast.LENGTH_LONG).show();
            }
        }
    };

    private Boolean dataOkToBeSent() {
        // Worked cases: a field never edited gives null and false; "  " and "x" trim to "" and
        // "x", so false; "a" and "b" give true. The result is never null.
        boolean valid = true;
        String categorieString = null;
        String produitString = null;

        if (produitEditable != null && categorieEditable != null) {
            categorieString = categorieEditable.toString();
            produitString = produitEditable.toString();
        } else {
            valid = false;
        }

        if(categorieString != null && produitString != null){
            categorieString = categorieString.trim();
            produitString = produitString.trim();

            if(categorieString.isEmpty() || produitString.isEmpty()){
                valid = false;
            }
        }

        return valid;
    }

    @Override
    public void onPreExecute() {
        // A new dialog is built for each request and stored in the field that onPostExecute and
        // onDestroy dismiss.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.dialog_loading_title);
        progressDialog.setMessage(context.getString(R.string.toast_patientez_message));
        // The dialog cannot be dismissed by the user. onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed mid-request releases its progress window; the result goes to the new
        // one.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPostExecute(Integer resultCode, int errorID, String receivedString) {
        // null on a screen re-created after the request started.
        if (progressDialog != null)
            progressDialog.dismiss();
        // The server's reply text becomes the message, or no message when the reply is null; only
        // the title depends on the outcome.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setNeutralButton(R.string.dialog_neutral_button_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alertDialog.setMessage(receivedString);
        // Trace: code 0 sets the success title, breaks, and is shown below; code 1 enters the
        // inner switch, where every branch sets a title, shows the alert and returns; any other
        // code keeps no title and is shown with the message only.
        switch (resultCode) {
            case AjouterCategorieTask.ADD_SUCCESSFUL_CODE:
                alertDialog.setTitle(R.string.title_categorie_add_succes);
                break;
            case AjouterCategorieTask.ADD_FAILED_CODE:
                switch (errorID) {
                    case AjouterCategorieTask.MALFORMEDURLID:
                        alertDialog.setTitle(R.string.dialog_title_oops);
                        alertDialog.show();
                        return;
                    case AjouterCategorieTask.NO_WORKING_CONNEXION:
                        alertDialog.setTitle(R.string.dialog_connexion_failed_title);
                        alertDialog.show();
                        return;

                    case AjouterCategorieTask.UNKNOWN_ERROR_ID:
                        alertDialog.setTitle(R.string.dialog_title_oops);
                        alertDialog.show();
                        return;
                    default:
                        alertDialog.setTitle(R.string.dialog_title_oops);
                        alertDialog.show();
                        return;

                }
            default:
        }
        alertDialog.show();
    }
}
