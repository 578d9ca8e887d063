/*
 * Saves a place in two steps on a background thread. First it reverse-geocodes the latitude and
 * longitude in jsonLocation through a public geocoding web service and flattens the first result
 * into neighbourhood, city and country entries. Then it posts a JSON payload to saveemp.php under
 * the base URL given to execute: category, name, phone, email, the resolved address parts and the
 * location. getAdresse marks absent parts with a "no_found" value, and doInBackground falls back
 * across related address types before dropping a part. errorId and receivedMessage are set in the
 * background and passed to the TaskCallbacks in onPostExecute with the result code.
 */
package com.cyvidex.maps.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AjouterEmplacementTask extends AsyncTask<String, Void, Integer> {

    public static final int ADD_SUCCESFUL_CODE = 0;
    public static final int ADD_FAILED_CODE = 1;
    public static final int CONNEXION_FAILED_ID = 1;
    public static final int ADRESS_NOT_FOUND_IN_SERVER_ID = 2;
    private static final String URL_TO_GET_ADDRESS = "http://maps.googleapis.com/maps/api/geocode/json?latlng=";
    /**
     * These strings serve three purposes: they are the geocoder type names matched in getAdresse,
     * the keys of its flat address object, and, for QUARTIER, VILLE, PAYS and EMAIL, the keys of
     * the payload sent to the server.
     */
    private final String QUARTIER = "sublocality";
    private final String QUARTIER_HACK = "neighborhood";
    private final String VILLE = "locality";
    private final String VILLE_HACK_1 = "administrative_area_level_2";
    private final String VILLE_HACK_2 = "administrative_area_level_1";
    private final String PAYS = "country";
    private final String EMAIL = "email";
    private String email = null;
    private String categorie;
    private String nom;
    private String tel;
    private JSONObject jsonLocation;
    private ProgressDialog progressDialog = null;
    private AjouterEmplacementFragment.TaskCallbacks taskCallbacks = null;
    //  must pass the resultCode of the operation to the activity to be able to use it to show approprite dialog (error or sucess)
    public int errorId;
    private String receivedMessage;
    private Context context;

    public AjouterEmplacementTask(Context context, AjouterEmplacementFragment.TaskCallbacks taskCallbacks, String categorie, String nom,
                                  String tel, String email, JSONObject jsonLocation) {
        this.context = context;
        this.categorie = categorie;
        this.nom = nom;
        this.tel = tel;
        this.email = email;
        this.jsonLocation = jsonLocation;
        this.taskCallbacks = taskCallbacks;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (taskCallbacks != null) {
            taskCallbacks.onPreExecute();
        }
    }

    @Override
    protected Integer doInBackground(String... strings) {
        int resultCode;
        JSONObject jsonAddress = null;
        JSONObject dataToSend = null;

        try {
            // getDouble throws when a key is missing or not numeric; jsonAddress then stays null,
            // so the task ends with ADD_FAILED_CODE and errorId is not changed.
            double lat = jsonLocation.getDouble("latitude");
            double lgt = jsonLocation.getDouble("longitude");

            jsonAddress = getAdresse(lat, lgt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonAddress != null) {
            // The script name is appended directly, so the base URL must end with a separator.
            String pathToMyServer = strings[0] + "saveemp.php";
            String quartier = null;
            String ville = null;
            String pays = null;

            try {
                // getAdresse puts all six keys into its object, so these reads find a value.
                // Neighbourhood fallback: if sublocality is "no_found", neighborhood is tried, and
                // if that is also "no_found" the part becomes null.
                quartier = jsonAddress.getString(QUARTIER);
                ville = jsonAddress.getString(VILLE);
                pays = jsonAddress.getString(PAYS);

                if (quartier.equals("no_found")) {
                    quartier = jsonAddress.getString(QUARTIER_HACK);

                    if (quartier.equals("no_found")) {
                        quartier = null;
                    }
                }

                // City fallback chain: locality, then administrative_area_level_2, then
                // administrative_area_level_1. For example, locality "no_found" and level 2
                // "Centre" give ville "Centre".
                if (ville.equals("no_found")) {
                    ville = jsonAddress.getString(VILLE_HACK_1);

                    if (ville.equals("no_found")) {
                        ville = jsonAddress.getString(VILLE_HACK_2);
                        if (ville.equals("no_found")) {
                            ville = null;
                        }
                    }
                }

                dataToSend = new JSONObject();
                dataToSend.put("categorie", categorie);
                dataToSend.put("nom", nom);
                dataToSend.put("tel", tel);
                dataToSend.put(EMAIL, email);

                // In org.json, putting a null value removes the key, so an unresolved
                // neighbourhood or city is left out of the payload instead of being sent as null.
                dataToSend.put(QUARTIER, quartier);
                dataToSend.put(VILLE, ville);
                dataToSend.put(PAYS, pays);
                // The location is sent as a string holding JSON text, not as a nested object.
                dataToSend.put("location", jsonLocation.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            resultCode = addEmplacement(pathToMyServer, dataToSend);
        } else {
            resultCode = ADD_FAILED_CODE;
        }

        return resultCode;
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        super.onPostExecute(resultCode);
        if (taskCallbacks != null) {
            taskCallbacks.onPostExecute(resultCode, errorId, receivedMessage);
        }
    }

    private JSONObject getAdresse(double latitude, double longitude) {
        HttpURLConnection httpURLConnection = null;
        try {
            // The query appends the coordinates in Java's double format; for example, 48.85 and
            // 2.35 give "latlng=48.85,2.35&sensor=true".
            String strURL = URL_TO_GET_ADDRESS + latitude + "," + longitude + "&sensor=true";
            URL url = new URL(strURL);
            httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.connect();
            InputStream receivedStream = httpURLConnection.getInputStream();

            String stringReceived = streamToString(receivedStream);
            JSONObject jsonreceived = new JSONObject(stringReceived);
            JSONObject object = new JSONObject();

            // The status is compared ignoring case. Any other status sets
            // ADRESS_NOT_FOUND_IN_SERVER_ID and returns null, which fails the whole task.
            if (jsonreceived.getString("status").equalsIgnoreCase("ok")) {
                JSONArray results = jsonreceived.getJSONArray("results");
                // Only the first result is used; an empty results array throws a JSONException and
                // leads to a null return.
                JSONArray address_components = results.getJSONObject(0).getJSONArray("address_components");

                // Every key is filled before the loop: the country with a single space and the
                // others with "no_found". This way doInBackground can read each key with
                // getString.
                String quartier = "no_found";
                String quartier_hack = "no_found";
                String ville = "no_found";
                String ville_hack_1 = "no_found";
                String ville_hack_2 = "no_found";
                String pays = " ";

                object.put(QUARTIER, quartier);
                object.put(QUARTIER_HACK, quartier_hack);
                object.put(VILLE, ville);
                object.put(VILLE_HACK_1, ville_hack_1);
                object.put(VILLE_HACK_2, ville_hack_2);
                object.put(PAYS, pays);

                for (int i = 0; i < address_components.length(); i++) {
                    JSONObject addressComponent = address_components.getJSONObject(i);
                    String long_name = addressComponent.getString("long_name");
                    addressComponent.getString("short_name");
                    JSONArray types = addressComponent.getJSONArray("types");

                    // The neighbourhood type is checked on a component's first type even when it
                    // has only one type. The sublocality type is checked only as the second type,
                    // and the city and country types only as the first type of a component with at
                    // least two types. When several components match, the later one overwrites the
                    // earlier.
                    if (types.getString(0).equalsIgnoreCase(QUARTIER_HACK)) {
                        quartier_hack = long_name;
                        object.put(QUARTIER_HACK, quartier_hack);
                    }

                    if (types.length() > 1) {
                        if (types.getString(1).equalsIgnoreCase(QUARTIER)) {
                            quartier = long_name;
                            object.put(QUARTIER, quartier);
                        }
                        if (types.getString(0).equalsIgnoreCase(VILLE)) {
                            ville = long_name;
                            object.put(VILLE, ville);
                        }


                        if (types.getString(0).equalsIgnoreCase(VILLE_HACK_1)) {
                            ville_hack_1 = long_name;
                            object.put(VILLE_HACK_1, ville_hack_1);
                        }

                        if (types.getString(0).equalsIgnoreCase(VILLE_HACK_2)) {
                            ville_hack_2 = long_name;
                            object.put(VILLE_HACK_2, ville_hack_2);
                        }

                        if (types.getString(0).equalsIgnoreCase(PAYS)) {
                            pays = long_name;
                            object.put(PAYS, pays);
                        }
                    }
                }
                return object;
            } else {
                errorId = ADRESS_NOT_FOUND_IN_SERVER_ID;
                return null;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            errorId = CONNEXION_FAILED_ID;
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return null;
    }

    /**
     * A read error mid-stream is passed on, so a cut answer is never taken for a whole one.
     */
    private String streamToString(InputStream inputStream) throws IOException {
        // Lines are joined without their line breaks; this does not affect JSON parsing or the
        // text shown to the user.
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        return sb.toString();

    }

    /**
     * Returns ADD_FAILED_CODE unless the whole exchange completes and the reply is read. The
     * headers declare a UTF-8 JSON body and an XMLHttpRequest-style request.
     */
    private int addEmplacement(String serverUrl, JSONObject dataToSend) {
        int operationCode = ADD_FAILED_CODE;

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(serverUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            urlConnection.connect();
            OutputStream outputStream = urlConnection.getOutputStream();
            // On Android the default charset is UTF-8, which matches the charset in the
            // Content-Type header.
            outputStream.write(dataToSend.toString().getBytes());

            InputStream inputStream = urlConnection.getInputStream();
            // receivedMessage is set only when the reply is read; after a failure it keeps its
            // earlier value.
            receivedMessage = streamToString(inputStream);
            operationCode = ADD_SUCCESFUL_CODE;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            errorId = CONNEXION_FAILED_ID;
        } finally {
            // Closes the socket and its streams, whatever the outcome.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return operationCode;
    }
}
