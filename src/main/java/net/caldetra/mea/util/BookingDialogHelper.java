package net.caldetra.mea.util;

import android.app.Dialog;
import android.support.annotation.Nullable;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.refac.BookingController;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

/**
 * Dialogs around booking a seat in a session with limited seats: asking to book or cancel, and
 * showing the convention's booking error messages.
 */
public class BookingDialogHelper {

    /**
     * Receives the block after the server confirmed a booking or a cancellation.
     */
    public interface BookingHelperCb {
        void onBookingUpdate(@Nullable Block block);
    }

    /**
     * Asks to book the block, or to cancel the booking when it is booked already, in the words of
     * the convention's booking messages; Yes sends the
     * request through BookingController, which reports the new state to callback. The caller
     * shows the dialog.
     */
    public static Dialog createBookingDialog(final long blockId, final BookingHelperCb callback) {
        Block block = DatabaseController.getDaoSession().getBlockDao().load(blockId);
        final boolean isBooked = block != null && block.getIsBooked() != null && block.getIsBooked();

        GlobalPreferences prefs = GlobalPreferences.getInstance();
        MeaDialogHelper.get()
                .setTitle(block != null && block.getEvent() != null ? block.getEvent().getName() : L.get(LKey.ED_BTN_BOOKING))
                .setMessage(isBooked ? prefs.getBookingMessageDelete() : prefs.getBookingMessageConfirm())
                .setPositiveButton(L.get(LKey.GENERAL_BTN_YES))
                .setNegativeButton(L.get(LKey.GENERAL_BTN_NO));

        return MeaDialogHelper.createDialog(new MeaDialogHelper.DialogCallback() {
            @Override
            public void onPositiveButtonClicked() {
                if (isBooked) {
                    BookingController.INSTANCE.deleteBooking(blockId, callback);
                } else {
                    BookingController.INSTANCE.bookEvent(blockId, callback);
                }
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });
    }

    /**
     * Shows message (one of the convention's booking messages) in a dialog with an OK button.
     */
    public static Dialog createBookingErrorDialog(String message) {
        MeaDialogHelper.get()
                .setTitle(L.get(LKey.ALERT_TITLE_ADVICE))
                .setMessage(message)
                .setPositiveButton(L.get(LKey.GENERAL_BTN_OK));
        Dialog dialog = MeaDialogHelper.createDialog(null);
        dialog.show();
        return dialog;
    }
}
