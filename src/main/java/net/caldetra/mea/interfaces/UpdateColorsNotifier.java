package net.caldetra.mea.interfaces;

/**
 * Told by MeaColor when the convention colours have changed, so views can be coloured again.
 */
public interface UpdateColorsNotifier {

    void updateColorsOnViews();
}
