package net.caldetra.mea.interfaces;

/**
 * Told of every key pressed in a MeaBaseEditText before the input method handles it.
 */
public interface KeyEventListener {

    void onKeyEvent(int keyCode);
}
