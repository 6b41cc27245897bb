/*
 * Books or cancels an event block for the current convention through the network API, then updates
 * the local database and tells the user. Each public call enqueues a request and routes its
 * outcome to one of two private handlers. On success, the stored block's booked and planner flags
 * are updated, a toast is shown, the optional dialog callback is notified and user data is
 * resynced. On failure, the status code and server message pick a toast or an error dialog.
 */
package net.caldetra.mea.controll.refac

import android.widget.Toast

import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.controll.refac.user.UserDataController
import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.booking.BookingBlock
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.BookingDialogHelper
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey

object BookingController {

    /**
     * The block id is sent as a string inside a BookingBlock, and the convention string is read
     * from global preferences at call time.
     */
    fun bookEvent(blockId: Long, bookingHelperCallback: BookingDialogHelper.BookingHelperCb?) {
        val id = blockId.toString()
        val bookingBlock = BookingBlock(id)

        PCall(NetworkController.api.bookEvent(bookingBlock, GlobalPreferences.getInstance().currentConventionString))
                .apply {
                    onSuccess { _, _ -> onBookingSuccess(blockId, bookingHelperCallback, true) }
                    onError { statusCode, error, _ ->
                        onBookingError(statusCode, error)
                    }
                    enqueue()
                }
    }

    /**
     * The id is passed as a plain string next to the convention, and success passes false so the
     * block's flags are cleared.
     */
    fun deleteBooking(blockId: Long, bookingHelperCallback: BookingDialogHelper.BookingHelperCb?) {
        PCall(NetworkController.api.deleteBooking(GlobalPreferences.getInstance().currentConventionString, blockId.toString()))
                .apply {
                    onSuccess { _, _ -> onBookingSuccess(blockId, bookingHelperCallback, false) }
                    onError { statusCode, error, _ -> onBookingError(statusCode, error) }
                    enqueue()
                }
    }

    private fun onBookingSuccess(blockId: Long, bookingHelperCallback: BookingDialogHelper.BookingHelperCb?, fromBooking: Boolean) {
        val dao = DatabaseController.getDaoSession()
        val block = dao.blockDao.load(blockId)
        val message = L.get(if (fromBooking) LKey.ED_LBL_BOOKING_SUCCESS else LKey.ED_LBL_CANCELLATION_SUCCESS)
        // Both flags follow fromBooking, so booking sets them true and cancelling sets them false.
        block.isBooked = fromBooking
        block.inPlaner = fromBooking
        Toast.makeText(Controller.getInstance().currentActivity, message, Toast.LENGTH_LONG).show()
        // The block is written to the database before the callback and the user-data sync run.
        DatabaseController.getDaoSession().blockDao.update(block)
        bookingHelperCallback?.onBookingUpdate(block)
        UserDataController.syncUserData()
    }

    private fun onBookingError(statusCode: Int, error: PError?) {
        when (statusCode) {
            409 -> {
                // A null error or message becomes the empty string, which matches no case, so a
                // 409 with an unrecognised message shows nothing.
                when (error?.message ?: "") {
                    "no user_id" -> Toast.makeText(Controller.getInstance().currentActivity, L.get(LKey.ED_LBL_BOOKING_FAILED), Toast.LENGTH_SHORT).show()
                    "booking closed" -> Toast.makeText(Controller.getInstance().currentActivity, L.get(LKey.ED_LBL_CANCELLATION_FAILED), Toast.LENGTH_SHORT).show()
                    "booking disabled" -> Toast.makeText(Controller.getInstance().currentActivity, L.get(LKey.ED_LBL_BOOKING_FAILED), Toast.LENGTH_SHORT).show()
                    "booking at the same time" -> BookingDialogHelper.createBookingErrorDialog(GlobalPreferences.getInstance().bookingMessageMeanwhile)
                }
            }
            // A 424 shows the configured full-booking message in a dialog, and any other code gets
            // the generic failure toast.
            424 -> BookingDialogHelper.createBookingErrorDialog(GlobalPreferences.getInstance().bookingMessageFull)
            else -> Toast.makeText(Controller.getInstance().currentActivity, L.get(LKey.ED_LBL_BOOKING_FAILED), Toast.LENGTH_SHORT).show()
        }
    }
}
