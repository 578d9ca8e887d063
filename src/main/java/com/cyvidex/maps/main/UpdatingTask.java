package com.cyvidex.maps.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.cyvidex.maps.DbManager.Boutique;
import com.cyvidex.maps.DbManager.BoutiqueDAO;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background sync that first adds new shops to the local database, then merges categories and
 * products into produits.json and the preferences. It yields no result, and onPostExecute does
 * nothing.
 */
public class UpdatingTask extends AsyncTask<String, Void, String> {
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;


    /**
     * The activity is kept as the context for the database, file paths and preferences for the
     * whole lifetime of the task.
     */
    public UpdatingTask(Activity activity) {
        this.context =  activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {

        // strings[0] is a base URL that must end with a slash, because script names are appended
        // directly: "…/app/" gives "…/app/update.php".
        String dbUpdateStringUrl = strings[0] + "update.php" ;
        // Each step catches its own exceptions, so the product update still runs when the shop
        // update fails.
        dbUpdate(dbUpdateStringUrl);

        String produitsUpdateStringUrl = strings[0] + "recuperer_produits.php" ;
        produitsUpdate(produitsUpdateStringUrl);


        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    private void dbUpdate(String stringUrl){
        //Acces concret à notre base de donnees
        BoutiqueDAO boutiqueDAO = new BoutiqueDAO(context);
        boutiqueDAO.open();

        Cursor c = boutiqueDAO.selectionForUpdate();

        //recuperation de l'Id de la dernière entree
        long lastId = c.getCount();
        // Only the row count is sent, so the cursor is closed as soon as it is read.
        c.close();
        try {
            //Envoi d'un JSON de la dernière entree à notre web Server afin qu'il nous retourne
            //tout ce qui est plus récent
            JSONObject jsonToSend = new JSONObject();
            // Example: 120 local rows send the body {"id":120}.
            jsonToSend.put("id", lastId);


            HttpURLConnection urlConnection = (HttpURLConnection) new URL(stringUrl).openConnection();
            // 0 selects the default chunk size, so the body length need not be known before
            // writing.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setDoOutput(true);
            urlConnection.connect();

            OutputStream outputStream;

            //Dans notre Objet UrlConnection, on aura une reponse de tout ce qui est plus récent
            //que le ID qu'on lui envoi

            outputStream = urlConnection.getOutputStream();
            outputStream.write(jsonToSend.toString().getBytes());


            // Reading the code completes the request. Only a 200 reply is processed; any other
            // code is dropped without a trace.
            int code = urlConnection.getResponseCode();
            if(code == 200){
                InputStream inputStream = urlConnection.getInputStream();
                String responseString = streamToString(inputStream);
                inputStream.close();

                if(responseString != null){
                    JSONObject jsonReceived = new JSONObject(responseString);

                    JSONArray arrayDataReceived = new JSONArray();
                    if (jsonReceived.getJSONArray("results") != null){
                        arrayDataReceived = jsonReceived.getJSONArray("results");
                    }
                    urlConnection.disconnect();

                    /*
                     * Ici on bouclera sur le tableau de JSON de données correspondant aux
                     * tuples ou lignes qui on été ajoutees à la base de donnees sql
                     * sur notre serveur
                     * */

                    for (int j = 0; j <arrayDataReceived.length(); j++){
                        // A missing field throws JSONException and ends the loop. Entries added
                        // before it stay in the database.
                        JSONObject nouvelleEntree = arrayDataReceived.getJSONObject(j);

                        String categorie = nouvelleEntree.getString("categorie");
                        String nom = nouvelleEntree.getString("nom");
                        String tel = nouvelleEntree.getString("tel");
                        String email = nouvelleEntree.getString("email");
                        String quartier = nouvelleEntree.getString("quartier");
                        String ville = nouvelleEntree.getString("ville");
                        String pays = nouvelleEntree.getString("pays");
                        String stringLocation = nouvelleEntree.getString("location");



                        //on cree avec ces donnees, une nouvelleBoutique
                        Boutique boutique = new Boutique(categorie, nom, tel, email, quartier, ville, pays, stringLocation);

                        // Each entry becomes a new row, with no duplicate check here.
                        boutiqueDAO.ajouter(boutique);
                    }
                }

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boutiqueDAO.close();

    }

    /**
     * readLine strips line breaks, so lines are joined with nothing between them. On IOException
     * the text read so far is returned, and the result is never null. Closing the stream is left
     * to the caller.
     */
    private String streamToString(InputStream inputStream) {
        String bufferedStrChunk = null;


        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();

        try {


        while( (bufferedStrChunk = bufferedReader.readLine()) != null){

            stringBuilder.append(bufferedStrChunk);

        }


        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    /**
     * Cette méthode se charge de gérer le dossier contenant
     * - Notre liste de categories des produits,
     * - Notre liste de produits
     *
     * @param strUrl l'adresse du script serveur
     */
    private void produitsUpdate(String strUrl){

        HttpURLConnection urlConnection = null;
        try {

            /**
             * Vérifions si c'est la première fois que l'on execute cette fonction
             */

            String olderListString = null;
            InputStream inputStream = null;

            // -1 means nothing is stored. Otherwise this is the last index: 5 stored category
            // arrays send 4.
            int lastId = -1;

            String fileEntireName = context.getApplicationInfo().dataDir + "/produits.json";
            File file = new File(fileEntireName);
            if (file.exists()){
                olderListString = stringFromFile(file);
                 if (!olderListString.isEmpty()){
                     JSONArray anciensProduits = new JSONArray(olderListString);
                     lastId = anciensProduits.length() -1;
                }
            } else {
                // A new file is empty, so olderListString becomes "" and both isEmpty checks skip
                // parsing.
                file.createNewFile();

                olderListString = stringFromFile(file);
            }




            JSONObject toSend = new JSONObject();
            toSend.put("id", lastId);

            //Notre objet jsonReceived qui va nous permettre d'y voir clair dans notre fichier envoyé par le serveur
            JSONObject jsonReceived;

            //Notre tableau de catégories et produits
            JSONArray results;
            JSONArray olderJSON = new JSONArray();
            if (!olderListString.isEmpty()){
                olderJSON= new JSONArray(olderListString);
            }

            //Envoi de notre dernier id au serveur
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setDoOutput(true);
            // getOutputStream opens the connection, so no explicit connect is needed.
            OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());

            //On ecrit vers notre serveur
            out.write(toSend.toString().getBytes());
            out.flush();
            // An error status makes getInputStream throw IOException. It is caught below, so
            // neither the preferences nor the file are changed.
            inputStream = urlConnection.getInputStream();
            String strReceived =  streamToString(inputStream);
            jsonReceived = new JSONObject(strReceived);

            // Expected shape: {"results": [["category", "product", ...], ...]}. A missing key
            // throws JSONException.
            results = jsonReceived.getJSONArray("results");

            ArrayList<String> categoriesListe = new ArrayList<>();
            ArrayList<String> produitsListe = new ArrayList<>();


            // The lists are stored as HashSet.toString(), for example "[b, a]", and parsed back
            // here so that old and new entries merge.
            String categoriesListeString = preferences.getString(MainActivity.KEY_LISTE_DES_CATEGORIES, null);
            String produitsListeString = preferences.getString(MainActivity.KEY_LISTE_DES_PRODUITS, null);

            if (categoriesListeString != null && !categoriesListeString.isEmpty()) {
                categoriesListe = stringToList(categoriesListeString) ;
            }
            if (produitsListeString != null && !produitsListeString.isEmpty()) {
                produitsListe = stringToList(produitsListeString) ;
            }


            if (results != null) {
                if (results.length() > 0) {
                    for (int i = 0; i < results.length(); i++) {
                        //Recuperons les donnes
                        JSONArray nouvelleCategorie = results.getJSONArray(i);

                        //Ajoutons-la à l'ancien json du telephone
                        olderJSON.put(nouvelleCategorie);

                        //La categorie se trouve à l'index 0 de notre tableau
                        String categorie = nouvelleCategorie.getString(0);
                        categoriesListe.add(categorie);

                        //Les produits de cette categorie commencent à l'index 1
                        if (nouvelleCategorie.length() > 0){
                            // Index 0 holds the category, so an array of length 1 adds no product.
                            for (int j = 1; j < nouvelleCategorie.length(); j++){
                                String produit = nouvelleCategorie.getString(j);
                                produitsListe.add(produit);
                            }
                        }

                    }

                }
            }


            Collections.sort(produitsListe, new Comparator<String>() {
                @Override
                public int compare(String p1, String p2) {

                    return p1.compareToIgnoreCase(p2);
                }
            });

            Collections.sort(categoriesListe, new Comparator<String>() {
                @Override
                public int compare(String p1, String p2) {

                    return p1.compareToIgnoreCase(p2);
                }
            });

            // The HashSet drops duplicates, so a product received twice is stored once.
            HashSet<String> produitsHash = new HashSet<String>(produitsListe);
            HashSet<String> categoriesHash = new HashSet<>(categoriesListe);

            //Enregistrer nos hashSet dans le SharedPreferences

            editor.putString(MainActivity.KEY_LISTE_DES_PRODUITS, produitsHash.toString());
            editor.putString(MainActivity.KEY_LISTE_DES_CATEGORIES, categoriesHash.toString());


            // commit writes synchronously, which is acceptable on this background thread. It
            // happens before the file write, so a failed file write leaves updated preferences
            // beside the old file.
            editor.commit();
            //Ecrivons donc dans le fichier notre JSONArray total
            stringToFile(olderJSON.toString(), file);





        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the socket and its streams, whatever the outcome.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }



    }

    /**
     * Fonction se chargeant de transférer
     * le contenu d'un fichier en String
     * @param file le fichier à lire
     * @return son contenu, ou null si le fichier est introuvable
     */
    private String stringFromFile(File file){

        String retour = null;

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            retour = streamToString(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retour;
    }

    /**
     * Reverses HashSet.toString(): "[a, b]" gives ["a", "b"]. An entry containing a comma comes
     * back split, and brackets inside entries are removed.
     */
    private ArrayList<String> stringToList(String listeString){
        ArrayList<String> liste = new ArrayList<>();

        listeString= listeString.replace("[","");
        listeString= listeString.replace("]","");

        String[] leslistes = listeString.split(",");

        // HashSet.toString() sépare les éléments par ", " : on retire l'espace
        for (String eachString : leslistes){
            liste.add(eachString.trim());
        }

        return liste;

    }

    /**
     * Overwrites any previous content of the file.
     */
    private void stringToFile(String leString, File file) {

        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(leString.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


}
