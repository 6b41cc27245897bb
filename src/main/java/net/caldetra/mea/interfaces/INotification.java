package net.caldetra.mea.interfaces;

import net.caldetra.mea.constants.NotificationConst;

/**
 * Listeners of the in-app notification overlay (controll.NotificationController).
 */
public interface INotification {

    /**
     * Told when the overlay of the given view type opens or closes, or could not open because it
     * is already showing another notification.
     */
    interface INotificationView {
        void onNotificationOpened(NotificationConst.NotificationViewType viewType);

        void onNotificationClosed(NotificationConst.NotificationViewType viewType);

        void onNotificationViewAlreadyInUse(NotificationConst.NotificationViewType viewType);
    }

    /**
     * Told when a button of the overlay is pressed.
     */
    interface INotificationButton {
        void onPositiveButtonPressed();

        void onNegativeButtonPressed();
    }
}
