/*
 * Stand-in for Google Maps' camera move (com.google.android.gms.maps.CameraUpdate): an optional
 * new centre and an optional new zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
