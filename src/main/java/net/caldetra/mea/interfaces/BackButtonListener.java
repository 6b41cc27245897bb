package net.caldetra.mea.interfaces;

/**
 * A screen that handles the back button itself instead of the default back navigation.
 */
public interface BackButtonListener {

    void backButtonPressed();
}
