package net.caldetra.mea.interfaces;

/**
 * Told when a modal screen has opened and when it has closed.
 */
public interface ModalListener {

    void onModalIsReady();

    void onModalIsClosed();
}
