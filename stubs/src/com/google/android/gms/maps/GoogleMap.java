// Stand-in for the Google Maps SDK's GoogleMap, which no registry serves here: it draws no map,
// but keeps its markers, its camera (target and zoom) and the my-location setting, and shows them
// as text in the SupportMapFragment stand-in's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final TextView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom;
    private boolean myLocationEnabled;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    GoogleMap(TextView view) {
        this.view = view;
    }

    public MarkerOptions addMarker(MarkerOptions options) {
        markers.add(options);
        show();
        return options;
    }

    public void clear() {
        markers.clear();
        show();
    }

    public void moveCamera(CameraUpdateFactory.CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        show();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        show();
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /** The text the map's view shows: the camera, then each marker. */
    private void show() {
        StringBuilder text = new StringBuilder("Map");
        if (cameraTarget != null)
            text.append(" at ").append(cameraTarget.latitude).append(", ").append(cameraTarget.longitude)
                    .append(" zoom ").append(cameraZoom);
        if (myLocationEnabled)
            text.append(" (my location on)");
        for (MarkerOptions marker : markers)
            text.append("\n• ").append(marker.getTitle()).append(" (").append(marker.getPosition().latitude)
                    .append(", ").append(marker.getPosition().longitude).append(")");
        if (view != null)
            view.setText(text);
    }
}
