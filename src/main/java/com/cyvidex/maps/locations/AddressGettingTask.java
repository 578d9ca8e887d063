/*
 * Reverse-geocodes one Location off the main thread and reports the place names found.
 * doInBackground builds a geocoding request from the latitude and longitude and reads the JSON
 * answer. It then picks country, locality, sublocality, neighborhood and two administrative-area
 * names out of the first result's address components. Each name found is written to the default
 * SharedPreferences, after all six keys were first cleared. Country, locality and sublocality,
 * plus a readable dump, go into the returned map. onPostExecute then shows a connection dialog if
 * a network failure was flagged, and otherwise calls the callbacks' onPostExecute.
 */
package com.cyvidex.maps.locations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.util.ArrayMap;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidex.maps.DbManager.BoutiqueDAO;
import com.cyvidex.maps.R;
import com.cyvidex.maps.monviewpager.MesFragments;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressGettingTask extends AsyncTask<Location , Void, Map<String, String>>{


    /**
     * Set on the background thread when the host is unknown or the connection fails, and read in
     * onPostExecute to choose between the error dialog and the callbacks; nothing resets it to
     * false.
     */
    Boolean connexionFailed=false;
    public Cursor c;
    public MesFragments.TaskCallbacks myCallbacks = null;

    /**
     * Component type names from the geocoding answer. VILLE, both VILLE_HACK names, PAYS and
     * QUARTIER_HACK are matched against a component's first type, while QUARTIER is matched
     * against its second.
     */
    private static final String VILLE = "locality";
    private static final String VILLE_HACK_1 = "administrative_area_level_2";//1er hack
    private static final String VILLE_HACK_2 = "administrative_area_level_1";//2eme hack
    private static final String QUARTIER_HACK = "neighborhood";
    private static final String QUARTIER = "sublocality";
    private static final String PAYS = "country";

    public String pays;
    public String ville;
    public String quartier;
    public String villeHack_1;
    public String villeHack_2;
    public String quartier_hack;

    /**
     * Keys shared by the preferences and the returned map; S_KEY is used only in the map, for the
     * text dump.
     */
    private static final String P_KEY = "pays";
    private static final String V_KEY = "ville";
    private static final String Q_KEY = "quartier";
    private static final String S_KEY = "string";

    /**
     * Public aliases so other classes read the same preference keys; KEY_QUARTIER_HACK is also the
     * component type it stores.
     */
    public final static String KEY_QUARTIER = Q_KEY;
    public final static String KEY_VILLE = V_KEY;
    public final static String KEY_PAYS = P_KEY;
    public final static String KEY_VILLE_HACK_1 = "ville_hack_1";
    public final static String KEY_VILLE_HACK_2 = "ville_hack_2";
    public final static String KEY_QUARTIER_HACK = QUARTIER_HACK;

    public TextView afficheTextView,aucunCoinTextView;

    public ListView monQuartierCoins;

    public Location location;
    public SQLiteDatabase db;

    public BoutiqueDAO boutiqueDAO;

    public Activity activity;
    public Context context;
    /**
     * Filled only after a successful parse, so it stays empty when the status is not OK or any
     * exception is caught.
     */
    Map<String, String> map = new ArrayMap<>();

    /**
     * The database is opened here, on the calling thread, before the task runs; the Activity also
     * serves as the context for toasts, preferences and dialogs.
     */
    public AddressGettingTask (Activity activity, MesFragments.TaskCallbacks taskCallbacks){
        this.context = activity;
        boutiqueDAO = new BoutiqueDAO(this.context);
        db = boutiqueDAO.open();
        this.activity = activity;
        this.myCallbacks = taskCallbacks;

    }

    @Override
    protected void onPreExecute() {
        Toast.makeText(context,R.string.toast_actualisation_terminée,Toast.LENGTH_SHORT).show();
        super.onPreExecute();
    }

    @Override
    protected Map<String, String> doInBackground(Location... locations) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
         SharedPreferences.Editor editor = preferences.edit();

            // execute must be given at least one Location; any after the first are ignored.
            location = locations[0];
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();

            // Doubles are appended with Double.toString, so the decimal point is always a dot:
            // latitude 48.85 and longitude 2.35 give "latlng=48.85,2.35&sensor=true".
            String urlString = "http://maps.googleapis.com/maps/api/geocode/json?"
                    + "latlng="+latitude
                    + ","+longitude
                    + "&sensor=true";


                StringBuilder datareturned = new StringBuilder();

            //éffacer les sharedPreferences précédentes
        editor.putString(QUARTIER_HACK,null);
        // Putting null removes the key, so after the final commit only names from this lookup
        // remain.
        editor.putString(Q_KEY,null);
        editor.putString(KEY_VILLE_HACK_1,null);
        editor.putString(KEY_VILLE_HACK_2,null);
        editor.putString(V_KEY,null);
        editor.putString(P_KEY,null);



        HttpURLConnection connection = null;
        try{

                    URL url  = new URL(urlString);

                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    final InputStream inputStream = connection.getInputStream();
                    String datareceived = streamToString(inputStream);



                    JSONObject jsonObject = new JSONObject(datareceived);
                    // The status is compared ignoring case; any other status leaves the map empty
                    // while the preferences stay cleared.
                    if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                        JSONArray resultats = jsonObject.getJSONArray("results");
                        // Only the first result is read; an empty results array throws
                        // JSONException, which is caught below.
                        JSONArray address_components = resultats.getJSONObject(0).getJSONArray("address_components");

                        for (int i = 0; i < address_components.length(); i++) {
                             String long_name = address_components.getJSONObject(i).getString("long_name");
                            String short_name = address_components.getJSONObject(i).getString("short_name");
                             JSONArray typesArray = address_components.getJSONObject(i).getJSONArray("types");

                            // This check runs before the length guard, so a component whose only
                            // type is "neighborhood" is still recorded; an empty types array makes
                            // getString(0) throw and ends the loop in the JSONException catch.
                            if (typesArray.getString(0).equalsIgnoreCase(QUARTIER_HACK)){
                                quartier_hack=long_name;
                                editor.putString(QUARTIER_HACK,long_name);

                            }
                            // The remaining checks run only for components with two or more types,
                            // so a component typed only ["locality"] is not recorded as the city.
                            if (typesArray.length()>1){ // to prevent crash java.lang.ArrayIndexOutOfBoundsException: length=1; index=1

                                if (typesArray.getString(1).equalsIgnoreCase(QUARTIER)){
                                    quartier = long_name;
                                    editor.putString(Q_KEY,long_name);
                                }
                                if (typesArray.getString(0).equalsIgnoreCase(VILLE)){
                                    ville = long_name;
                                    editor.putString(V_KEY,long_name);

                                }
                                if (typesArray.getString(0).equalsIgnoreCase(VILLE_HACK_1)){
                                    villeHack_1 = long_name;
                                    editor.putString(KEY_VILLE_HACK_1,long_name);
                                }

                                if (typesArray.getString(0).equalsIgnoreCase(VILLE_HACK_2)){
                                    villeHack_2 = long_name;
                                    editor.putString(KEY_VILLE_HACK_2,long_name);
                                }

                                if (typesArray.getString(0).equalsIgnoreCase(PAYS)){
                                    pays = long_name;
                                    editor.putString(P_KEY,long_name);
                                }

                            }


                            // Committing inside the loop keeps names already found even if a later
                            // component makes the parse throw.
                            editor.commit();

                            // Each component adds three lines and a blank line, e.g. "nom long :
                            // X", "nom court : Y" and "types : [...]".
                            datareturned.append("nom long : " + long_name + "\n");
                            datareturned.append("nom court : " + short_name + "\n");
                            datareturned.append("types : " + typesArray.toString() + "\n\n");

                        }
                        String string =datareturned.toString();


                        // Names not found are put as null values; the two VILLE_HACK names and the
                        // neighborhood reach callers only through the fields and preferences.
                        map.put(Q_KEY,quartier);
                        map.put(V_KEY,ville);
                        map.put(P_KEY,pays);
                        map.put(S_KEY,string);

                    } else {
                        // le json renvoyé indique une erreur
                        jsonObject.toString();
                    }


                } catch (UnknownHostException e){
                    // UnknownHostException is a subclass of IOException, so it has to be caught
                    // first; both branches flag the failure for the dialog.
                    connexionFailed=true;
                    e.printStackTrace();

                } catch (MalformedURLException e) {
                    // A malformed URL is also an IOException but does not set the flag, so neither
                    // the dialog nor the callbacks tell the user anything went wrong.
                    e.printStackTrace();
                } catch (IOException e) {
                    // érreur connexion
                    connexionFailed = true;
                } catch (JSONException e) {
                    // A parse error returns the map empty, because the map is filled only after
                    // the loop ends, and no dialog is shown.
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
        // Writes the clearing above when no address part replaced it: a failed lookup leaves no
        // stale locality behind.
        editor.commit();

        return map;
    }




    @Override
    protected void onPostExecute(Map<String, String> map) {
        // On failure only the dialog appears and the callbacks are not called.
        if (connexionFailed) {


            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.dialog_connexion_failed_title).
                    setMessage(R.string.dialog_message_non_acces_internet).
                    setNeutralButton(R.string.dialog_neutral_button_string, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();

        } else {
            // Without callbacks a successful lookup shows nothing.
            if (myCallbacks!=null) {

                Toast.makeText(context, R.string.toast_actualisation_terminée, Toast.LENGTH_SHORT).show();

                myCallbacks.onPostExecute();
            }
        }
        super.onPostExecute(map);
    }

    /**
     * Lines are joined without separators, which is harmless for JSON since newlines are only
     * whitespace there. An IOException is passed on, so a cut answer is never taken for a whole
     * one.
     */
    public String streamToString (InputStream inputStream) throws IOException {
        // InputStreamReader without a charset decodes with the platform default charset.
        BufferedReader bufferedReader =  new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();

        try {
            String line;
            while ((line = bufferedReader.readLine())!=null){
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The rethrown exception reaches doInBackground's IOException catch, which flags the
            // connection as failed.
            throw e;
        }

        return  result.toString();
    }


}
