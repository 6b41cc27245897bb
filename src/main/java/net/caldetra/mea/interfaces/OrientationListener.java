package net.caldetra.mea.interfaces;

/**
 * Told by OrientationSensor when the device orientation changes.
 */
public interface OrientationListener {

    /**
     * @param orientation the new orientation in degrees (0, 90, 180 or 270)
     */
    void orientationChanged(int orientation);
}
