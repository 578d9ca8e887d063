package com.cyvidex.maps.monviewpager;

import android.location.Location;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the three pages: the preference key of the last user location, the callbacks of the
 * address lookup, and the conversions the pages share.
 */
public abstract class MesFragments extends Fragment {

    /**
     * Preference holding the last user location as the JSON of convertLocationToJSON.
     */
    public static final String KEY_LOCATION_ACTUELLE = "location_actuelle";

    /**
     * Called by AddressGettingTask around its lookup.
     */
    public interface TaskCallbacks {
        void onPreExecute();
        void onPostExecute();
    }

    /**
     * Reverses HashSet.toString(): "[a, b]" gives "a" and " b"; callers trim.
     */
    public ArrayList<String> stringToList(String listeString) {
        return new ArrayList<>(Arrays.asList(listeString.replace("[", "").replace("]", "").split(",")));
    }

    /**Transformer la location en objet JosoN
     * @param location
     * @return
     */
    public JSONObject convertLocationToJSON(Location location) {

        double longitude;
        double latitude;
        double altitude;
        String locationString;
        JSONObject jsonObject;

        longitude = location.getLongitude();
        latitude = location.getLatitude();
        altitude = location.getAltitude();
        locationString = location.toString();
        jsonObject = new JSONObject();
        // put(double) throws JSONException for NaN or infinite values. The object is then returned
        // without the keys from that point on.
        try {
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
            jsonObject.put("altitude", altitude);
            jsonObject.put("locationString", locationString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
