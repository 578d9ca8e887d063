/*
 * Lists the places of one category picked in a spinner, and opens a map on the one tapped. onStart
 * fills the spinner from a category list kept in default shared preferences, trimmed and sorted
 * ignoring case. onCreateView opens the database through BoutiqueDAO and reads the user's last
 * location, stored there as JSON, before any call to printResults. The validate button copies the
 * spinner choice into categorie and calls printResults. printResults replaces the static cursor
 * with that category's rows, re-sorted by distance when a location is known, and binds them to the
 * list or shows the empty-result text. Tapping a row reads that cursor at the row's position and
 * starts MapsActivity with both locations, the place's name and its category as extras.
 */
package com.cyvidex.maps.monviewpager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidex.maps.DbManager.BoutiqueDAO;
import com.cyvidex.maps.DbManager.MyCursorAdapter;
import com.cyvidex.maps.R;
import com.cyvidex.maps.locations.MapsActivity;
import com.cyvidex.maps.main.CreateCursorResultTempTable;
import com.cyvidex.maps.main.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class MonFragment0 extends MesFragments implements AdapterView.OnItemSelectedListener, MesFragments.TaskCallbacks {
    /**
     * Static, so one connection serves every instance of this class; it is replaced each time a
     * view is created and closed in onDestroy.
     */
    public static BoutiqueDAO boutiqueDAO;
    /**
     * Static cursor holding the rows currently listed: printResults closes and replaces it, and
     * the row click listener reads it by position, so it must stay open while the list's adapter
     * shows it.
     */
    public static Cursor c;

    /**
     * Handle returned by open(), passed to CreateCursorResultTempTable for the distance sort.
     */
    public SQLiteDatabase db;

    Spinner spinner;
    ArrayList<String> categoriesListe;
    /**
     * Category last validated with the button; it starts empty and is written to the saved
     * instance state.
     */
    String categorie="";
    /**
     * Stays null when no location is stored or its JSON is malformed or incomplete; then results
     * keep the query's order and tapping a row shows a toast instead of opening the map.
     */
    Location location=null;
    TextView listeVideTextView;
    ListView coinsTrouvesListView;
    ArrayAdapter arrayAdapter;
    String listeVideString;
    SharedPreferences preferences;
    int positionPage;
    TaskCallbacks myCallbacks=null;
    /**
     * Spinner index of the validated category, not of the item merely highlighted; it is restored
     * from saved state and applied again in onStart.
     */
    Integer spinnerSelectedItemPosition=0;

    /**
     * Keys of the extras put on the intent that starts MapsActivity.
     */
    public static final String INTENT_KEY_USER_CURRENT_LOCATION = "userCurrentLocation";
    public static final String INTENT_KEY_SELECTED_ITEM_LOCATION = "selectedItemLocation";
    public static final String INTENT_KEY_SELECTED_ITEM_NAME="selectedItemName";
    public static final String INTENT_KEY_SELECTED_ITEM_CATEGORIE="selectedItemCategorie";
    /**
     * JSON form of location, set only when printResults has a location to sort by; while it is
     * null, row taps do not open the map.
     */
    String currentUserLocationJsonString;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_1_list, container, false); // Ici je define le fragment a inflate

        Bundle Args = getArguments();

        listeVideTextView = (TextView) v.findViewById(R.id.resultat_vide); // Ici on recupere les vues
        coinsTrouvesListView = (ListView) v.findViewById(R.id.coinsRetrouves);
        spinner = (Spinner) v.findViewById(R.id.endroits_spinner);
        positionPage = Args.getInt("position_page");
        Button validerBouton = (Button) v.findViewById(R.id.valider);

        // The pager re-creates the view without destroying the fragment: the previous view's
        // connection is closed before a new one is opened.
        if (boutiqueDAO != null)
            boutiqueDAO.close();
        boutiqueDAO = new BoutiqueDAO(getActivity());
        db = boutiqueDAO.open();

        preferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored value is a JSON object with latitude, longitude and altitude, or null when
        // nothing was saved yet.
        String jsonLocationString = preferences.getString(KEY_LOCATION_ACTUELLE,null);

        JSONObject jsonLocation =null;
        if(jsonLocationString!=null) {

            try {
                jsonLocation = new JSONObject(jsonLocationString);
            } catch (JSONException e) {
                // A malformed string is only logged; jsonLocation stays null, and so does
                // location.
                e.printStackTrace();
            }
        }
        if(jsonLocation!=null){
            try {
                // getDouble throws if any of the three keys is missing, and location is assigned
                // only after all three are read, so a partial record yields no location rather
                // than a half-filled one.
                double latitude = jsonLocation.getDouble("latitude");
                double longitude = jsonLocation.getDouble("longitude");
                double altitude = jsonLocation.getDouble("altitude");

                location = new Location("gps");
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                location.setAltitude(altitude);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        validerBouton.setOnClickListener(validerListener);

        // The flag is present only in a bundle written by onSaveInstanceState, so a first creation
        // shows no results until the button is pressed.
        if(savedInstanceState!=null && savedInstanceState.getBoolean("instanciated_before")){

            coinsTrouvesListView.setVisibility(View.VISIBLE);
            listeVideTextView.setVisibility(View.VISIBLE);

            categorie = savedInstanceState.getString("categorie");
            spinnerSelectedItemPosition = savedInstanceState.getInt("categorie_position");
            spinner.setSelection(spinnerSelectedItemPosition);
            // Runs the query against the connection opened above, so the list reappears after
            // re-creation without a new button press.
            printResults();
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Rebuilt on every start, so changes to the stored list show when the page comes back.
        categoriesListe=new ArrayList<String>();
        String tempListCategories = preferences.getString(MainActivity.KEY_LISTE_DES_CATEGORIES, MainActivity.DEFAULT_SPINNER_LIST_VALUE);
        ArrayList<String>tempcategoriesListe=stringToList(tempListCategories);

        for(int i=0;i<tempcategoriesListe.size();i++){
            String categorie = tempcategoriesListe.get(i);
            categorie = categorie.trim();
            categoriesListe.add(categorie);
        }
        // Case-insensitive order: "apple", "Bank", "cafe" keeps that order, where plain compareTo
        // would put "Bank" first.
        Collections.sort(categoriesListe, new Comparator<String>() {
            @Override
            public int compare(String t, String t1) {
                return t.compareToIgnoreCase(t1);
            }
        });

        arrayAdapter = new ArrayAdapter(
                getActivity(), android.R.layout.simple_spinner_item, categoriesListe);
        spinner.setAdapter(arrayAdapter);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // setAdapter resets the spinner to the first item: it shows again the validated category.
        spinner.setSelection(spinnerSelectedItemPosition);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onDestroy() {
        boutiqueDAO.close();
        super.onDestroy();
    }

    /**
     * onCreateView reads the page position from these arguments, so fragments of this class are
     * built through this method.
     */
    public static Fragment newInstance(int positionDePage){

        MonFragment0 mfragment = new MonFragment0();
        Bundle Args = new Bundle();
        Args.putInt("position_page",positionDePage);
        mfragment.setArguments(Args);
        return mfragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Only moves the spinner; nothing is queried until the validate button is pressed.
        spinner.setSelection(position);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

        Toast.makeText(this.getActivity(), "Aucun élément sélectionné", Toast.LENGTH_LONG).show();
    }

    View.OnClickListener validerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validating is the only step that changes the category and the position kept in saved
            // state.
            categorie = spinner.getSelectedItem().toString();
            spinnerSelectedItemPosition = spinner.getSelectedItemPosition();
            printResults();
        }
    };
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Tells onCreateView that this bundle carries a category to query again.
        outState.putBoolean("instanciated_before",true);
        outState.putInt("categorie_position",spinnerSelectedItemPosition);

        outState.putString("categorie",categorie);
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onPostExecute() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        myCallbacks=this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        myCallbacks=null;
    }

    /**
     * Each call builds a new adapter over a new cursor, so the list always shows the latest
     * validated category.
     */
    public void printResults(){
        getView();
        categorie=categorie.trim();
        // The previous results are closed; their list, if still shown, is replaced below.
        if (c != null)
            c.close();
        c = boutiqueDAO.selectionnerParCategorie(categorie);
        // A null cursor and an empty one both lead to the empty-result branch.
        if(c!=null && c.getCount()>=1){
            if(location!=null) {
                // Set before sorting, so a row tap can pass the user's position to the map.
                currentUserLocationJsonString = convertLocationToJSON(location).toString();
                CreateCursorResultTempTable cursorResultTempTable = new CreateCursorResultTempTable(db,location, c);
                // The unsorted rows are all copied to the temporary table by now.
                c.close();
                // From here on the cursor reads the distance-sorted temporary table, and the click
                // listener reads the location column by name because of it.
                c = cursorResultTempTable.triParDistance();
            }
            listeVideTextView.setVisibility(View.GONE); // Ici on cache le fait qu'il n'y ait pas de resultats trouves

            coinsTrouvesListView.setVisibility(View.VISIBLE);
            final MyCursorAdapter myCursorAdapter = new MyCursorAdapter(getActivity(), c, true);
            coinsTrouvesListView.setAdapter(myCursorAdapter);
            coinsTrouvesListView.setOnItemClickListener(cursorClickListener);
        }
        else{
            listeVideString="Aucun(e) "+categorie+" trouvé(e).\n Peut-etre pourriez-vous nous en suggérer au +22900000000.";
            listeVideTextView.setText(listeVideString);
            coinsTrouvesListView.setVisibility(View.GONE); // Ici on cache les resultats trouves
            listeVideTextView.setVisibility(View.VISIBLE);
        }
    }

    // On definit cet item listener
    protected AdapterView.OnItemClickListener cursorClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // position indexes the shared cursor, which the list's adapter was built on in the
            // same printResults call.
            Intent mapsActivityIntent = new Intent(getActivity(), MapsActivity.class);
            // Columns 1 and 2 are category and name in both the plain query and the distance-sorted
            // cursor; the JSON location is read by name, as only the sorted cursor has it at 9.
            c.moveToPosition(position);
            String emplacementCategorie = c.getString(1);
            String emplacementJsonLocationString = c.getString(c.getColumnIndex(BoutiqueDAO.BOUTIQUE_LOCATION));
            String emplacementName = c.getString(2);
            // The extras are filled even when the launch is refused below.
            mapsActivityIntent.putExtra(INTENT_KEY_USER_CURRENT_LOCATION,currentUserLocationJsonString);
            mapsActivityIntent.putExtra(INTENT_KEY_SELECTED_ITEM_LOCATION,emplacementJsonLocationString);
            mapsActivityIntent.putExtra(INTENT_KEY_SELECTED_ITEM_NAME,emplacementName);
            mapsActivityIntent.putExtra(INTENT_KEY_SELECTED_ITEM_CATEGORIE,emplacementCategorie);
            // Null when no stored location was available to printResults; a toast then replaces
            // the launch.
            if(currentUserLocationJsonString!=null) {
                startActivity(mapsActivityIntent);
            }
            else if(currentUserLocationJsonString==null) {
                Toast.makeText(getActivity(), R.string.toast_connexion_ou_location_invalide, Toast.LENGTH_SHORT).show();
            }
        }
    };

}
