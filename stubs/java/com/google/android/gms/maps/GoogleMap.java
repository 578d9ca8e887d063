// Stand-in for Google Play services maps: see SupportMapFragment. It keeps what would be drawn,
// so that it can be read back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public final List<MarkerOptions> markers = new ArrayList<>();
    public CameraUpdate camera;

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }
}
