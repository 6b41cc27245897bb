package net.caldetra.mea.interfaces;

/**
 * Told when the title bar search opens or closes.
 */
public interface SearchNotifier {

    void searchIsEnabled();

    void searchIsDisabled();
}
