package net.caldetra.mea.interfaces;

/**
 * Calls from the full-screen image adapter back into the picture screen that shows it.
 */
public interface IPictureFragment {

    void setPos(int pos);

    void setImgTitle(String imgTitle);

    void setImgCounter(String imgCounter);

    void showHideDetailView();

    void showSpinner();

    void hideSpinner();

    void resetTimerDetailView();

    String getPictureLabel();

    String getPictureURL();
}
