/*
 * Checks runtime permissions for a given fragment and, when one is missing, asks that fragment to
 * request it using one of the request-code constants below. Each request method returns true when
 * nothing was requested and false when a request was started, so the caller should wait for the
 * fragment's permission result. All checks go through the mActivity inherited from MeaFragment.
 */
package net.caldetra.mea.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.view.fragments.MeaFragment;

public class PermissionHelper extends MeaFragment {

    /**
     * Request codes passed to requestPermissions so the fragment's permission-result callback can
     * tell which request answered; the combined camera-and-storage request uses 4.
     */
    public static final int PERMISSIONS_REQUEST_CAMERA = 1;
    public static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 2;
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 3;
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 4;
    String TAG = "PermissionHelper";
    public PermissionHelper(){

    }

    /**
     * Returns true when the camera is already granted, and also when the fragment is not attached,
     * since a detached fragment cannot start a request.
     */
    public boolean requestCameraPermission(Fragment fragment){
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                && fragment.isAdded()) {
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
            return false;
        }

        return true;
    }

    /**
     * Requests only fine location, but skips the request when either fine or coarse location is
     * already granted, so true can mean that only coarse access is available. A null fragment also
     * yields true.
     */
    public boolean requestLocationPermission(Fragment fragment){
        if (fragment != null && ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && fragment.isAdded())
        {
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            return false;
        }

        return true;
    }

    public boolean requestWriteExternalStoragePermission(Fragment fragment){
        if (fragment != null && ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && fragment.isAdded())
        {
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            return false;
        }

        return true;
    }

    /**
     * Puts into one request only those of camera and storage that are not yet granted. For
     * example, with camera granted and storage missing, only storage is requested with code 4 and
     * false is returned.
     */
    public boolean requestExternalStorageAndCamera(Fragment fragment) {
        List<String> permissionsNeeded = new ArrayList<String>();
        List<String> permissionsList = new ArrayList<String>();
        if (fragment != null && !addPermission(permissionsList, Manifest.permission.CAMERA,
                fragment ))
            permissionsNeeded.add("Camera");
        if (fragment != null && !addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                fragment ))
            permissionsNeeded.add("Write external storage");
        if (fragment != null && permissionsList.size() > 0 && fragment.isAdded()) {
            fragment.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only when it is
     * missing and the fragment reports that no rationale should be shown, and true otherwise.
     */
    private boolean addPermission(List<String> permissionsList, String permission, Fragment fragment) {
        if (fragment != null && ContextCompat.checkSelfPermission(mActivity,
                permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!fragment.shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {

    }
}
