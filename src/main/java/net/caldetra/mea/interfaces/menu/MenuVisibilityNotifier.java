package net.caldetra.mea.interfaces.menu;

/**
 * Told when the side menu opens or closes.
 */
public interface MenuVisibilityNotifier {

    void menuIsOpen();

    void menuIsHidden();
}
