/*
 * Form activity for adding a shop at the device's current GPS position. The user types a name, a
 * phone and an optional email, and picks a category from a spinner filled from a stored list
 * string, while location callbacks keep the latest fix in a field. On submit, with a fix and the
 * three required fields filled, the trimmed values and the location as JSON go in an Intent to
 * Item1Purchasing. Location updates start in onResume, asking for permission if needed, and stop
 * in onPause. The non-cancelable loading dialog from onCreate is dismissed by the first fix, a
 * disabled provider or a refused permission. onPreExecute and onPostExecute are
 * AjouterEmplacementFragment callbacks that show a wait dialog and then a dialog for the outcome
 * code.
 */
package com.cyvidex.maps.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidex.maps.R;
import com.cyvidex.maps.inappbilling.Item1Purchasing;
import com.cyvidex.maps.locations.ExplanationTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class AjouterBoutique extends AppCompatActivity implements LocationListener, AjouterEmplacementFragment.TaskCallbacks {
    private FragmentManager fm;
    /**
     * Restored by tag in onCreate, so after recreation the existing fragment is reused rather than
     * a second one being added.
     */
    private AjouterEmplacementFragment ajouterEmplacementFragment = null;
    private static final String AJOUTER_EMPLACEMENT_TAG = "ajouter_emplacement_tag";

    /**
     * Kept so onProviderEnabled can close the dialog raised by the latest onProviderDisabled.
     */
    private AlertDialog notLocatedAlertDialog = null;

    /**
     * Set only by the text watchers and the spinner listener, so each stays null until its field
     * is first edited or chosen.
     */
    private String emailString, telString,nomString,categorieString;
    private Location location;
    /**
     * Grows by one dot on each null location callback; see onLocationChanged.
     */
    private String loadingMessage = "chargement...";
    /**
     * True while the suggestion links are hidden; each tap on the unlisted-category text flips it.
     */
    private Boolean toShow = true;
    private ProgressDialog progressDialog;
    private LocationManager locationManager;

    private AjouterEmplacementFragment.TaskCallbacks taskCallbacks =null;
    private Context context;
    /**
     * One builder is reused for every validation failure; each show creates a new dialog from it.
     */
    private AlertDialog.Builder builder ;


    //activity listenner
    //cliquer suggerer ouvre la nouvelle activité
    View.OnClickListener suggererListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Lets the user suggest a category missing from the spinner list.
            Intent intent = new Intent(context, AjouterCategorieActivity.class);
            startActivity(intent);
        }
    };
    //text watchers
    private TextWatcher nomTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Clearing the field stores "" rather than null, which the submit checks treat as
            // empty.
            if (editable!=null)
                nomString = editable.toString();
        }
    } ;
    private TextWatcher telTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable!=null)
                telString = editable.toString();
        }
    }  ;
    private TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable!=null)
                emailString = editable.toString();
        }
    }  ;
    //listenner du bouton ajouter la boutique
    private View.OnClickListener validerlistenner = new View.OnClickListener() {


        @Override
        public void onClick(View view) {


            // Without a fix nothing is validated; the user only gets a toast.
            if (location != null) {
                // The fragment is added at most once per activity instance under its tag, matching
                // the lookup in onCreate.
                if (ajouterEmplacementFragment==null) {
                    ajouterEmplacementFragment = new AjouterEmplacementFragment();
                    fm.beginTransaction().add(ajouterEmplacementFragment,AJOUTER_EMPLACEMENT_TAG).commit();

                }

                // The location is serialized before validation, so the JSON holds the fix as of
                // this tap.
                final JSONObject locationJSON = locationToJSON(location);

                //l'email en enlevant les espaces
                boolean emailEstRempli = emailString!=null&&!emailString.isEmpty();

                // The email is optional: it is trimmed only when present, and a null extra is
                // passed if it was never typed.
                if (emailEstRempli)
                    emailString = emailString.trim();



                // nom, la categorie les coords du telephone sont obligatoire

                boolean nomEstRempli =   nomString!=null&&nomString!= ""&&!nomString.trim().isEmpty();
                // Name and phone are checked after trimming. The category is checked as chosen and
                // trimmed once it passes.
                boolean telEstRempli = telString!=null&&telString!= ""&&!telString.trim().isEmpty();
                boolean categorieEstRemplie = categorieString!=null&&categorieString!= ""&&!categorieString.isEmpty();


                // Values are trimmed only after every required field passes, e.g. a name "
                // Boulangerie " is sent as "Boulangerie".
                if (nomEstRempli && telEstRempli && categorieEstRemplie) {

                    categorieString = categorieString.trim();
                    nomString = nomString.trim();
                    telString = telString.trim();

                    Intent intent = new Intent(context, Item1Purchasing.class);
                    // These extra keys, including the accented "catégorie", are the names the
                    // receiving activity has to read.
                    intent.putExtra("catégorie", categorieString);
                    intent.putExtra("nom",nomString);
                    intent.putExtra("tel",telString);
                    intent.putExtra("email",emailString);
                    intent.putExtra("locationString",locationJSON.toString());
                    startActivity(intent);


                } else {

                    // The neutral button is set again on every failure; the dialog only explains
                    // that the required fields are missing.
                    builder.setMessage(getResources().getString(R.string.dialog_message_obligatoires));
                    builder.setTitle(R.string.dialog_title_obligatoires);
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();


                }

            } else {
                Toast.makeText(AjouterBoutique.this, R.string.provider_disabled_dialog_message, Toast.LENGTH_SHORT).show();
            }

        }
    };

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajouter_boutique);

        fm = getSupportFragmentManager();
        // Null on first launch; after a configuration change it returns the fragment added by the
        // submit listener.
        ajouterEmplacementFragment = (AjouterEmplacementFragment) fm.findFragmentByTag(AJOUTER_EMPLACEMENT_TAG);
        this.context = this;
        this.taskCallbacks = this;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        //récupérer la barre
        Toolbar toolbar =(Toolbar)findViewById(R.id.toolbar_ajouter_boutique);
        setSupportActionBar(toolbar);
        // The toolbar was just set as the action bar, so getSupportActionBar returns it here.
        getSupportActionBar().setSubtitle(getResources().getString(R.string.title_ajouter_emplacements));

        
        final EditText nomEditText = (EditText) findViewById(R.id.ajouter_boutique_et_nom_boutique);
        final EditText telEditText = (EditText) findViewById(R.id.ajouter_boutique_et_tel_boutique);
        final EditText emailEditText = (EditText) findViewById(R.id.ajouter_boutique_et_email_boutique);
        final TextView catNonListeeTextView = (TextView) findViewById(R.id.ajouter_boutique_tv_cat_non_listee);
        final TextView enSuggererTextView =  (TextView) findViewById(R.id.ajouter_boutique_tv_en_suggerer);
        final TextView enSuggererIcitextView = (TextView) findViewById(R.id.ajouter_boutique_tv_en_suggerer_ici);
        final Spinner categorieSpinner = (Spinner) findViewById(R.id.ajouter_boutique_sp_categorie_boutique);
        final Button validerButton = (Button) findViewById(R.id.ajouter_boutique_btn_ajouter);

        builder = new AlertDialog.Builder(this);

        //récuperer la liste des categorie de la sharedpreference


        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        ArrayList<String> categoriesListe = new ArrayList<>();

        // The stored value is a bracketed, comma-separated list; the MainActivity default is used
        // when the key is absent.
        String tempListCategories = preferences.getString(MainActivity.KEY_LISTE_DES_CATEGORIES, MainActivity.DEFAULT_SPINNER_LIST_VALUE);



        ArrayList<String> tempcategoriesListe = stringToList(tempListCategories);

            // Trimming removes the space left after each comma by stringToList, e.g. "[Bar, Café]"
            // gives "Bar" and "Café".
            for (int i = 0; i<tempcategoriesListe.size(); i++){
                String categorie = tempcategoriesListe.get(i).trim();
                categoriesListe.add(categorie);

        }

        // The sort ignores case, so ["café", "Bar"] becomes ["Bar", "café"].
        Collections.sort(categoriesListe,new Comparator<String>(){

            @Override
            public int compare(String s, String t1) {
                return s.compareToIgnoreCase(t1);
            }
        });


        ArrayAdapter adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,categoriesListe);
        categorieSpinner.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //listenner du spinner
        categorieSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                categorieSpinner.setSelection(i);

                // This is the only place categorieString is set, so the category is whatever the
                // spinner last reported.
                categorieString = categorieSpinner.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        nomEditText.addTextChangedListener(nomTextWatcher);
        telEditText.addTextChangedListener(telTextWatcher);
        emailEditText.addTextChangedListener(emailTextWatcher);


        // suggerer boolean pour echaquer un click sur cat non listé
        catNonListeeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap shows or hides both suggestion views together and then flips toShow.
                if (toShow) {
                    enSuggererTextView.setVisibility(View.VISIBLE);
                    enSuggererIcitextView.setVisibility(View.VISIBLE);
                    toShow = !toShow;

                } else {
                    enSuggererTextView.setVisibility(View.GONE);
                    enSuggererIcitextView.setVisibility(View.GONE);
                    toShow = !toShow;
                }
            }
        });

        // The submit button and the suggestion link both use the listeners declared as fields
        // above.
        validerButton.setOnClickListener(validerlistenner);
        enSuggererIcitextView.setOnClickListener(suggererListener);

        // The dialog cannot be cancelled by the user; it stays up until onLocationChanged gets a
        // fix, the provider is disabled or permission is refused.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getResources().getString(R.string.dialog_loading_message));
        progressDialog.setTitle(R.string.dialog_loading_title);
        progressDialog.setCancelable(false);
        progressDialog.show();


    }
    
    //methods

    private  ArrayList<String> stringToList(String string) {
        ArrayList<String> liste = new ArrayList<String>();
        // Brackets are stripped and the text split on commas, so "[A,B]" gives "A" and "B"; "[]"
        // gives one empty entry, and a name containing a comma becomes two entries.
        String[] myStrings = string.replace("[","").replace("]","").split(",");
        for (String myString: myStrings)
            liste.add(myString);
        return liste;
    }

    private JSONObject locationToJSON (Location location){
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // Location.getAltitude returns 0.0 when the fix has no altitude, so the JSON always
        // carries an altitude value.
        double altitude = location.getAltitude();

        JSONObject jsonObject =  new JSONObject();

        // JSONObject.put throws only for NaN or infinite doubles; the keys put before that point
        // are kept.
        try {
            jsonObject.put("latitude",latitude);
            jsonObject.put("longitude",longitude);
            jsonObject.put("altitude",altitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonObject;

    }



    //LISTENNER DE LOCATION--------------------------------->>>>>>>>>>>>>>>>

    private void startLocationUpdates(){
        // With permission granted, GPS updates are requested with zero minimum time and distance,
        // so every fix reaches onLocationChanged.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED){
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,0,this);

        } else {


            // The explanation task runs alongside the permission request rather than before it;
            // the request below is made in both cases.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                ExplanationTask task = new ExplanationTask(this);
                task.execute(getResources().getString(R.string.shoulRequestPermission_dialog_message));

            }

            // 490 : code de la demande de permission de localisation
            ActivityCompat.requestPermissions(this,
                    new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
            }, 490);    }

    }

    @Override
    public void onLocationChanged(Location loc) {

        // A non-null fix replaces the stored location and closes the loading dialog; later fixes
        // only refresh the location.
        if (loc!=null) {
            location = loc;
            progressDialog.dismiss();
        } else {

            // Each null callback shows the current text and adds a dot. Starting from three dots,
            // the seventh null call makes ten dots, which are reset to three, so the toasts cycle
            // from three to nine dots.
            Toast.makeText(AjouterBoutique.this, loadingMessage,Toast.LENGTH_SHORT).show();
            loadingMessage = loadingMessage + ".";
            if (loadingMessage.equalsIgnoreCase("chargement..........")){
                loadingMessage = "chargement...";
            }
        }

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {
        // Closes the dialog raised by onProviderDisabled once GPS is back on.
        if (notLocatedAlertDialog!=null)
            notLocatedAlertDialog.dismiss();
    }

    @Override
    public void onProviderDisabled(String s) {
        // The loading dialog is closed because no fix can arrive while the provider is off; the
        // new dialog replaces the stored one, so only the latest can be closed by
        // onProviderEnabled.
        if (progressDialog!=null)
            progressDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.provider_disabled_dialog_message);
        builder.setTitle(R.string.dialog_title_oops);
        builder.setNeutralButton(R.string.dialog_neutral_button_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        notLocatedAlertDialog = builder.show();
    }





    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The request code 490 matches the one passed to requestPermissions in
            // startLocationUpdates.
            case 490: {

                if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a grant, startLocationUpdates takes its first branch and requests GPS
                    // updates.
                    startLocationUpdates();
                } else {
                    // On refusal the loading dialog is closed so the screen is usable, and the
                    // provider-disabled message is shown instead.
                    if (progressDialog!=null)
                        progressDialog.dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.provider_disabled_dialog_message);
                    builder.setTitle(R.string.dialog_title_oops);
                    builder.setNeutralButton(R.string.dialog_neutral_button_string, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }
                break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
       // Runs after onCreate and on every return to the foreground, so updates restart after each
       // onPause.
       startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Updates are removed only while permission is held, since none were requested without it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The last known GPS fix is kept so a submit after returning can work before a new fix
            // arrives; it may be null.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            locationManager.removeUpdates(this);

        }

    }

    @Override
    public void onPreExecute() {
        // Replaces the field, so the dialogs closed later by the location callbacks are this one
        // rather than the one from onCreate.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.dialog_loading_title);
        progressDialog.setMessage(context.getString(R.string.toast_patientez_message));
        progressDialog.setCancelable(false);
        progressDialog.show();


    }

    @Override
    public void onPostExecute(Integer succesOrFailure, int errorNature, String receivedMessage) {

        if (progressDialog!=null)
        progressDialog.dismiss();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setNeutralButton(R.string.dialog_neutral_button_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // 0 : succès, 1 : échec ; en cas d'échec 1 : pas d'internet, 2 : adresse introuvable
        switch (succesOrFailure) {
            case 0:
                // The title is built from the category chosen on this screen, followed by "
                // ajouté(e)".
                dialogBuilder.setTitle(categorieString + " ajouté(e)");
                dialogBuilder.setMessage(receivedMessage);
                dialogBuilder.show();
                break;
            case 1:
                switch (errorNature) {
                    case 1:
                        dialogBuilder.setMessage(R.string.dialog_message_non_acces_internet);
                        dialogBuilder.setTitle(R.string.dialog_connexion_failed_title);
                        dialogBuilder.show();
                        break;

                    case 2:
                        dialogBuilder.setTitle(R.string.dialog_title_oops);
                        dialogBuilder.setMessage(R.string.dialog_address_not_found_message);
                        dialogBuilder.show();
                        break;
                }

                break;
        }
    }
}
