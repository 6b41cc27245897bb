package net.caldetra.mea.interfaces.menu;

/**
 * Told by the main menu when it has been built or when building it failed.
 */
public interface MenuSetupNotifier {

    void menuIsCreated();

    void menuSetupError();
}
