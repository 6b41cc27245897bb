package net.caldetra.mea.interfaces;

/**
 * Lets an adapter ask its fragment to run its onResume again, for example to reload a list.
 */
public interface IOnResume {

    void callOnResume();
}
