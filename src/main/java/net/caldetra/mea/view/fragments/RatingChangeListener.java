/*
 * Rating bar listener for EventDetailsFragment that sends a user's star rating and records it
 * locally. It reads the fragment's package-visible fields directly: blocks, event, ids,
 * preferences and validStateForRatingListenerToWork. A rating for an event that has not started is
 * reset to 0 with a toast. Otherwise a changed rating is sent to EventRatingController, stored
 * according to login state, and shown in the label.
 */
package net.caldetra.mea.view.fragments;

import android.widget.Toast;

import net.caldetra.mea.Main;
import net.caldetra.mea.controll.refac.EventRatingController;
import net.caldetra.mea.database.customQueries.EventRatingQueries;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.refac.event.EventRatingRequest;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.CustomRatingBar;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

class RatingChangeListener implements CustomRatingBar.OnBarChangeListener {
    /**
     * Last rating handled. It starts at the initial rating, so choosing the same star count again
     * sends nothing.
     */
    float mOldRating;
    final float rate;
    final MeaRegularTextView ratingText;
    final EventDetailsFragment fragment;

    RatingChangeListener(EventDetailsFragment fragment, float rate, MeaRegularTextView ratingText) {
        this.fragment = fragment;
        this.rate = rate;
        this.ratingText = ratingText;
        this.mOldRating = rate;
    }

    @Override
    public void onRatingChanged(CustomRatingBar ratingBar, int rating, boolean fromUser) {

        if (fromUser) {
            // When several blocks share the event, the first block's start decides. Otherwise the
            // fragment's own block is used.
            Block eventBlock = fragment.mBlocksWithSameEvent.size() > 1 ? fragment.mBlocksWithSameEvent.get(0) : fragment.mBlock;

            // An event that has not begun cannot be rated. The bar goes back to 0 and mOldRating
            // is left unchanged.
            if (eventBlock.getStartUnix() > System.currentTimeMillis()){
                ratingBar.setRating(0);
                Toast.makeText(Main.getContext(), L.get(LKey.ED_LBL_FEEDBACK_NOT_AVAILABLE), Toast.LENGTH_SHORT).show();
                return;
            }

            // Example: with an old rating of 3, tapping 4 sends and stores 4. Tapping 4 again then
            // does nothing.
            if (mOldRating != rating && fragment.validStateForRatingListenerToWork) {
                mOldRating = rating;
                EventRatingRequest eventRatingRequest = new EventRatingRequest();
                eventRatingRequest.setEventId(fragment.mEvent.getId());
                eventRatingRequest.setRating((int) mOldRating);

                EventRatingController.INSTANCE.sendEventRating(fragment.mGlobalPreferences.getCurrentConventionString(), eventRatingRequest,
                        response -> {
                            fragment.mBlock.getEvent().update();
                            return null;
                        },
                        error -> null);

                // Local storage happens right away, without waiting for the request's response.
                // Guests keep the rating on the event object, and logged-in users get a rating row
                // keyed by mEventID.
                if (!UserManager.INSTANCE.isLoggedIn()) {
                    fragment.mBlock.getEvent().setUserRating(mOldRating);
                } else {
                    new EventRatingQueries().createUserEventRating(fragment.mEventID, (int) mOldRating);
                }

                // The %@ placeholder is replaced with the whole-number rating, for example 4.
                ratingText.setText(L.get(LKey.ED_LBL_FEEDBACK_RATING).replace("%@", String.valueOf((int) mOldRating)));
                Toast.makeText(fragment.mActivity, L.get(LKey.ED_LBL_RATE_SUCCESS), Toast.LENGTH_SHORT).show();

            }
        }
    }
}
