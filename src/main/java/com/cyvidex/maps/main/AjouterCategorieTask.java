/*
 * Posts a JSON object to the script produits_add.php under the base URL given to execute, then
 * reads the server's reply as text. doInBackground stores the reply and an error ID in fields and
 * returns a result code. onPostExecute then passes all three to the CategorieTaskCallbacks given
 * at construction. onPreExecute is forwarded to the same callbacks, so the caller's progress UI
 * opens before the request and closes after it.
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
import java.net.UnknownHostException;

import org.json.JSONObject;

public class AjouterCategorieTask extends AsyncTask<String, String, Integer> {

    /**
     * Result codes and error IDs are compared in separate switches, so ADD_FAILED_CODE and
     * MALFORMEDURLID can both be 1 without clashing.
     */
    public static final int ADD_SUCCESSFUL_CODE = 0;
    public static final int ADD_FAILED_CODE = 1;
    public static final int MALFORMEDURLID = 1;
    public static final int NO_WORKING_CONNEXION = 2;
    public static final int UNKNOWN_ERROR_ID = 3;

    private String receivedString = null;

    //    variables to pass to Activity after operation
    int errorID = 1000;

    //    Params to pass to the server
    private JSONObject dataToSend;

    //    elements pour la barre de progression à afficher pendant l'operation
    private ProgressDialog progressDialog = null;

    private Context context;

    //    pour déléguer le onPost et le onPreExecute du traitement en tâche de fond
    private AjouterCategorieFragment.CategorieTaskCallbacks categorieTaskCallbacks = null;

    public AjouterCategorieTask(Context context, AjouterCategorieFragment.CategorieTaskCallbacks categorieTaskCallbacks, JSONObject dataToSend) {
        this.context = context;
        this.categorieTaskCallbacks = categorieTaskCallbacks;
        this.dataToSend = dataToSend;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (categorieTaskCallbacks != null) {
            categorieTaskCallbacks.onPreExecute();
        }
    }

    @Override
    protected Integer doInBackground(String... strings) {
        int resultCode;

        String siteUrl = strings[0];
        // The script name is appended directly, so the base URL must already end with a path
        // separator.
        String stringUrl = siteUrl + "produits_add.php";

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(stringUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Chunked streaming with the default chunk size plus setDoOutput makes this a POST
            // whose body is streamed rather than buffered.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setDoOutput(true);

            urlConnection.connect();
            OutputStream outputStream = urlConnection.getOutputStream();
            // The JSON text is encoded with the platform's default charset.
            outputStream.write(dataToSend.toString().getBytes());

            // This waits for the reply; an HTTP error status makes getInputStream throw an
            // IOException, which is reported as UNKNOWN_ERROR_ID.
            InputStream receivedStream = urlConnection.getInputStream();
            receivedString = streamToString(receivedStream);
            resultCode = ADD_SUCCESSFUL_CODE;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            resultCode = ADD_FAILED_CODE;
            errorID = MALFORMEDURLID;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            resultCode = ADD_FAILED_CODE;
            errorID = NO_WORKING_CONNEXION;
        } catch (IOException e) {
            e.printStackTrace();
            resultCode = ADD_FAILED_CODE;
            errorID = UNKNOWN_ERROR_ID;
        } finally {
            // Closes the socket and its streams, whatever the outcome.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return resultCode;
    }

    @Override
    protected void onPostExecute(Integer resultCode) {

        if (categorieTaskCallbacks != null) {
            // Runs on the UI thread after doInBackground; errorID is meaningful only when
            // resultCode is ADD_FAILED_CODE.
            categorieTaskCallbacks.onPostExecute(resultCode, errorID, receivedString);
        }

        super.onPostExecute(resultCode);
    }

    /**
     * Line breaks are dropped when lines are joined. A read error mid-stream is passed on, so a cut
     * answer is never taken for a whole one.
     */
    private String streamToString(InputStream inputStream) throws IOException {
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
}
