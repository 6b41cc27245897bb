package net.caldetra.mea.interfaces;

/**
 * Result of entering a convention, including its first sync.
 */
public interface EnteringConventionCallback {

    void enteringComplete();

    void enteringFailed();
}
