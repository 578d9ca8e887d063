/*
 * Lets the user pick a product in a spinner and lists the themes that offer it, read from a JSON
 * file in the app's data directory. onStart fills the spinner from a product list in default
 * shared preferences, trimmed and sorted ignoring case. The validate button copies the chosen
 * product into produit and calls printResults, which builds a list adapter over the matching theme
 * names or shows the empty text. The instance is retained across configuration changes, so its
 * fields survive rotation, and onCreateView also re-runs the search when the saved-state flag is
 * set. A database connection is opened in onCreateView and closed in onDestroy, while the search
 * itself reads the file.
 */
package com.cyvidex.maps.monviewpager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import com.cyvidex.maps.R;
import com.cyvidex.maps.main.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class MonFragment1 extends MesFragments implements AdapterView.OnItemSelectedListener, MesFragments.TaskCallbacks {

    /**
     * Static, so one connection serves every instance; each new view replaces it.
     */
    public static BoutiqueDAO boutiqueDAO;
    public static Cursor c;
    int RECHERCHE_PAR_CATEGORIE=0;
    int RECHERCHE_PAR_PRODUIT=1;

    ArrayList<String> listCoinsTrouves = new ArrayList();
    /**
     * Product last validated with the button, trimmed again during the file search; it stays empty
     * until the first validation.
     */
    String produit="";
    Spinner spinner;
    TextView listeVideTextView;
    ListView coinsTrouvesListView;
    ArrayAdapter<String> arrayAdapter;
    String listeVideString;
    int positionPage;
    TaskCallbacks myCallbacks=null;
    /**
     * Spinner index of the validated product; because the instance is retained, this field keeps
     * its value across rotation.
     */
    int spinnerSelectedItemPosition=0;
    File file;

    // Ceci deale avec l'instance conservation sur le changement de configuration
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this object, and so produit and the spinner position, when the activity is
        // re-created; only the view is rebuilt.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_1_list, container, false); // Ici je define le fragment a inflate
        Bundle Args = getArguments();

        spinner = (Spinner) v.findViewById(R.id.endroits_spinner);
        listeVideTextView = (TextView) v.findViewById(R.id.resultat_vide); // Ici on recupere les vues
        coinsTrouvesListView = (ListView) v.findViewById(R.id.coinsRetrouves);
        positionPage = Args.getInt("position_page");
        Button validerBouton =(Button) v.findViewById(R.id.valider);
        // The retained fragment re-creates its view on rotation: the previous view's connection
        // is closed before a new one is opened.
        if (boutiqueDAO != null)
            boutiqueDAO.close();
        boutiqueDAO = new BoutiqueDAO(getActivity());
        boutiqueDAO.open();

        validerBouton.setOnClickListener(validerListener);

        // The flag is present only in a bundle written by onSaveInstanceState, so a first creation
        // shows no results until the button is pressed.
        if(savedInstanceState!=null && savedInstanceState.getBoolean("instanciated_before")){

            listeVideTextView.setVisibility(View.VISIBLE);
            coinsTrouvesListView.setVisibility(View.VISIBLE);
            produit = savedInstanceState.getString("produit");
            spinner.setSelection(spinnerSelectedItemPosition);
            // Searches again for the restored product, so the list reappears without a new button
            // press.
            printResults();
        }

        return v;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onPostExecute() {

    }
    public void printResults(){
        getView();
        // The HashSet drops duplicates: a product listed under two themes gives two rows, but
        // listed twice under one theme gives one. Its iteration order is unspecified, so the rows
        // are not sorted.
        HashSet<String> retrievedCategories = retrieveCategoriesFromProduit(produit);
        ArrayList<String>toReturn = new ArrayList(retrievedCategories);
        ArrayAdapter<String> resultArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, toReturn);
        coinsTrouvesListView.setAdapter(resultArrayAdapter);
        // Empty when the product matches no theme, or when the file could not be read or parsed.
        if(toReturn==null || toReturn.isEmpty()){
            coinsTrouvesListView.setVisibility(View.GONE);
            listeVideTextView.setVisibility(View.VISIBLE);
        }
        else {
            coinsTrouvesListView.setVisibility(View.VISIBLE);
            listeVideTextView.setVisibility(View.GONE); // Ici on cache le fait qu'il n'y ait pas de resultats trouves
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        String tempListProduits = preferences.getString(MainActivity.KEY_LISTE_DES_PRODUITS, MainActivity.DEFAULT_SPINNER_LIST_VALUE);
        ArrayList<String>tempProduitsListe=stringToList(tempListProduits);
        ArrayList<String>produitsListe=new ArrayList<>();

        // Trimming before sorting keeps a leading space from moving an entry to the front.
        for(String produit: tempProduitsListe){
            produit=produit.trim();
            produitsListe.add(produit);
        }
        Collections.sort(produitsListe, new Comparator<String>() {
            @Override
            public int compare(String t, String t1) {
                return t.compareToIgnoreCase(t1);
            }
        });

        arrayAdapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item, produitsListe);
        spinner.setAdapter(arrayAdapter);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // setAdapter resets the spinner to the first item: it shows again the validated product.
        spinner.setSelection(spinnerSelectedItemPosition);
        spinner.setOnItemSelectedListener(this);
    }

    public static Fragment newInstance(int positionDePage){

        MonFragment1 mfragment = new MonFragment1();
        Bundle Args = new Bundle();
        Args.putInt("position_page",positionDePage);
        mfragment.setArguments(Args);
        return mfragment;
    }

    /**
     * The file holds an array of arrays: element 0 of each inner array is a theme name and the
     * rest are product names. For example, [["Food","Bread","Rice"],["Shops","Bread"]] with
     * produit " bread " returns {Food, Shops}, since both sides are trimmed and compared ignoring
     * case.
     */
    protected HashSet<String> retrieveCategoriesFromProduit(String produit){
        // 'produits.json' est le fichier de nom des produits disponibles, classes par themes.
        String fileEntireName = getActivity().getApplicationInfo().dataDir +"/"+"produits.json";
        HashSet<String> retrievedCategory=new HashSet<String>();

        try {
            File fichier = new File(fileEntireName);
            String str= stringFromFile(fichier);
            JSONArray produitsJson = new JSONArray(str);

            if(produitsJson.length()>0){
                for(int i=0;i<produitsJson.length();i++){
                    JSONArray newProductsCategorie = produitsJson.getJSONArray(i);

                    // j starts at 1 to skip the theme name at index 0, so a theme is never matched
                    // against its own name.
                    for(int j=1;j<newProductsCategorie.length();j++){

                        String nouveauProduit=newProductsCategorie.getString(j);
                        nouveauProduit=nouveauProduit.trim();
                        produit=produit.trim();
                        if(produit.equalsIgnoreCase(nouveauProduit)){

                            // Adds the theme, not the product; the set holds each theme once,
                            // however many of its entries match.
                            retrievedCategory.add(newProductsCategorie.getString(0));
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // A parse error, including the empty text returned for a missing file, is only logged;
            // the set is returned as it stands, empty or holding the themes found before the bad
            // element.
            e.printStackTrace();
        }
        return retrievedCategory;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        spinner.setSelection(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

        Toast.makeText(this.getActivity(), "Aucun élément sélectionné", Toast.LENGTH_LONG).show();
    }
    View.OnClickListener validerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Validating is the only step that changes the product and the position kept in saved
            // state.
            produit = spinner.getSelectedItem().toString();
            spinnerSelectedItemPosition = spinner.getSelectedItemPosition();
            printResults();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Tells onCreateView that this bundle carries a product to search again.
        outState.putBoolean("instanciated_before",true);
        outState.putInt("produit_position",spinnerSelectedItemPosition);
        outState.putString("produit",produit);

    }

    @Override
    public void onDestroy() {
        // For a retained fragment this runs when it is finally dropped, not on each rotation, so
        // the connection from the last onCreateView stays open until then.
        boutiqueDAO.close();
        super.onDestroy();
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
     * Returns an empty text when the file does not exist or can't be read, which the JSON parser
     * rejects like any other bad content.
     */
    private String stringFromFile(File file) {
        String retour="";
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // The stream is closed here only after a successful read; a read error inside
            // streamToString is caught there, so this line still runs.
            retour = streamToString(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retour;
    }

    /**
     * readLine strips the line terminators and they are not added back; JSON does not need the
     * line breaks between its tokens.
     */
    private String streamToString(InputStream inputStream) {
        BufferedReader br = new BufferedReader( new InputStreamReader(inputStream));
        String line;
        StringBuilder builder = new StringBuilder();
        try {
            while (( line = br.readLine() ) != null ) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

}
