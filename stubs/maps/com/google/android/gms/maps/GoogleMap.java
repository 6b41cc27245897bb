/*
 * Stand-in for Google Maps' map (com.google.android.gms.maps.GoogleMap), a renderer that is not
 * served. It keeps the camera and the markers it is given and shows them as text on its view;
 * no map tiles are drawn or fetched.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {
    private final TextView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<MarkerOptions> mMarkers = new ArrayList<>();
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 2f;

    GoogleMap(TextView view) {
        mView = view;
        show();
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
        show();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            mTarget = update.target;
        }
        if (update.zoom != null) {
            mZoom = Math.max(2f, Math.min(21f, update.zoom));
        }
        show();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    private void show() {
        StringBuilder sb = new StringBuilder(String.format(Locale.ENGLISH, "Map %.5f, %.5f (zoom %.1f)",
                mTarget.latitude, mTarget.longitude, mZoom));
        for (MarkerOptions marker : mMarkers) {
            LatLng p = marker.getPosition();
            sb.append("\n\u25BC ").append(marker.getTitle() != null ? marker.getTitle() : "");
            if (p != null) {
                sb.append(String.format(Locale.ENGLISH, " (%.5f, %.5f)", p.latitude, p.longitude));
            }
        }
        mView.setText(sb);
    }
}
