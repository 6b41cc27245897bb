/*
 * Shows a single location on a Google map with a marker titled by the location name. Location,
 * name and zoom come from the constructor and survive recreation through the saved-instance
 * bundle. onStart sets the title and back button and, when a location exists, puts a fresh
 * SupportMapFragment into the map container; once that map is ready, it adds the marker and moves
 * the camera there.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import net.caldetra.mea.R;

/**
 * Full-screen map of one location (custom page map element, exhibitor "show on map"): a marker
 * with the location's name at the given zoom, the name as title and a back button.
 */
public class MapFragment extends MeaFragment {

    private static final String TAG = "MapFragment";
    private static final String MAP_TAG = "MAP";

    private LatLng mLocation;
    private String mLocationName;
    private float mZoom;
    /** Set once this fragment built its map; a map restored with a recreated fragment has lost its marker. */
    private boolean mMarkerPlaced;

    /**
     * Used when the system recreates the fragment; onCreate then restores the location.
     */
    public MapFragment() {
    }

    /**
     * zoom is handed straight to the camera in onStart as a Google Maps zoom level; a null
     * location means no map is shown.
     */
    public MapFragment(LatLng location, String locationName, float zoom) {
        mLocation = location;
        mLocationName = locationName;
        mZoom = zoom;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The location is kept as a two-element array, latitude then longitude, because the
            // bundle holds no LatLng; a missing array leaves the location null.
            double[] location = savedInstanceState.getDoubleArray("location");
            mLocation = location != null ? new LatLng(location[0], location[1]) : null;
            mLocationName = savedInstanceState.getString("locationName");
            mZoom = savedInstanceState.getFloat("zoom");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mirrors onCreate: a null location saves a null array, which restores as a null location.
        outState.putDoubleArray("location", mLocation != null ? new double[]{mLocation.latitude, mLocation.longitude} : null);
        outState.putString("locationName", mLocationName);
        outState.putFloat("zoom", mZoom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.map_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(mLocationName);
        enableBackButton();

        // Without a location only the title and back button are set, and the map container stays
        // empty.
        if (mLocation == null) {
            return;
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP_TAG);
        // A new map is built when no map child exists or when this instance has not built one yet,
        // for example after recreation, where the restored child map has no marker; replace then
        // swaps the restored map out. Setting the flag first makes later starts, such as a return
        // from the background, keep the existing map.
        if (mapFragment == null || !mMarkerPlaced) {
            mMarkerPlaced = true;
            mapFragment = new SupportMapFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment, MAP_TAG).commit();
            // Marker and camera use the fields as they stand when the map becomes ready.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.addMarker(new MarkerOptions().position(mLocation).title(mLocationName));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLocation, mZoom));
                }
            });
        }
    }

    @Override
    public String getName() {
        return mLocationName;
    }

    @Override
    public void setName(String name) {
        mLocationName = name;
    }
}
