/*
 * Stand-in for Google Maps' gesture settings (com.google.android.gms.maps.UiSettings).
 */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean gesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
