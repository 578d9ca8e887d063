/*
 * Shows the selected shop on a map, and the user's position when it is known. onCreate only asks
 * the map fragment for its map, and all drawing happens in onMapReady once the map exists. There,
 * toLatLng turns each JSON location extra into a LatLng. The user marker is added only when that
 * extra is present. The shop marker carries the name and category, and the camera then centres on
 * the shop.
 */
package com.cyvidex.maps.locations;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyvidex.maps.R;
import com.cyvidex.maps.monviewpager.MonFragment0;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the shop picked in a list on a map, titled with its name and its category, and the user's
 * position when the list knew it. Both positions arrive as JSON strings with latitude and
 * longitude, under the keys of MonFragment0.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later with the ready map, so no marker can be placed here.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Intent intent = getIntent();
        // The shop position is used twice, for its marker and for the camera.
        LatLng boutique = toLatLng(intent.getStringExtra(MonFragment0.INTENT_KEY_SELECTED_ITEM_LOCATION));
        String userLocation = intent.getStringExtra(MonFragment0.INTENT_KEY_USER_CURRENT_LOCATION);

        // This extra is optional. Without it, only the shop marker is drawn.
        if (userLocation != null) {
            googleMap.addMarker(new MarkerOptions().position(toLatLng(userLocation)).title(getString(R.string.vous_etes_ici)));
        }
        // The name becomes the marker title and the category the snippet shown under it.
        googleMap.addMarker(new MarkerOptions().position(boutique)
                .title(intent.getStringExtra(MonFragment0.INTENT_KEY_SELECTED_ITEM_NAME))
                .snippet(intent.getStringExtra(MonFragment0.INTENT_KEY_SELECTED_ITEM_CATEGORIE)));
        // Moves at once, without animation, to zoom level 15 centred on the shop.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(boutique, 15));
    }

    /**
     * Reads "latitude" and "longitude" as doubles, the same keys convertLocationToJSON writes. For
     * example, {"latitude":6.364,"longitude":2.4545} gives LatLng(6.364, 2.4545). A parse error
     * prints the trace and returns null.
     */
    private LatLng toLatLng(String jsonLocation) {
        try {
            JSONObject location = new JSONObject(jsonLocation);
            return new LatLng(location.getDouble("latitude"), location.getDouble("longitude"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
