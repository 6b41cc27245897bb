package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;

/**
 * A row of five stars for rating a session. Tapping a star sets the rating to its number and tells
 * the listeners; setRating only redraws.
 */
public class CustomRatingBar extends LinearLayout {

    public static final int MAX_RATING = 5;

    /**
     * Told the new rating after the user tapped a star and the change listener kept it.
     */
    public interface RatingBarListener {
        void onRatingChange(int rating);
    }

    /**
     * Told every rating change first; fromUser is false when the code set it.
     */
    public interface OnBarChangeListener {
        void onRatingChanged(CustomRatingBar ratingBar, int rating, boolean fromUser);
    }

    private final ImageView[] mStars = new ImageView[MAX_RATING];
    private int mRating = 0;
    private int mFilterColor;
    private RatingBarListener mRatingBarListener;
    private OnBarChangeListener mOnBarChangeListener;

    public CustomRatingBar(Context context) {
        super(context);
        init(context);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        mFilterColor = MeaColor.getInstance().getCorporateLinkColor();
        int size = (int) Utils.convertDpToPixel(32);
        int padding = (int) Utils.convertDpToPixel(4);
        for (int i = 0; i < MAX_RATING; i++) {
            final int starRating = i + 1;
            ImageView star = new ImageView(context);
            star.setLayoutParams(new LayoutParams(size + 2 * padding, size + 2 * padding));
            star.setPadding(padding, padding, padding, padding);
            star.setContentDescription(String.valueOf(starRating));
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(starRating, true);
                }
            });
            mStars[i] = star;
            addView(star);
        }
        updateStars();
    }

    public void setRating(int rating) {
        setRating(rating, false);
    }

    private void setRating(int rating, boolean fromUser) {
        int newRating = Math.max(0, Math.min(MAX_RATING, rating));
        mRating = newRating;
        updateStars();
        if (mOnBarChangeListener != null) {
            mOnBarChangeListener.onRatingChanged(this, newRating, fromUser);
        }
        // a change listener that set the rating back (e.g. a session not yet started) refused the tap
        if (fromUser && mRatingBarListener != null && mRating == newRating) {
            mRatingBarListener.onRatingChange(newRating);
        }
    }

    public int getRating() {
        return mRating;
    }

    public void setFilterColor(int color) {
        mFilterColor = color;
        updateStars();
    }

    public void setOnBarChangeListener(RatingBarListener listener) {
        mRatingBarListener = listener;
    }

    public void setOnBarChangeListener(OnBarChangeListener listener) {
        mOnBarChangeListener = listener;
    }

    private void updateStars() {
        for (int i = 0; i < MAX_RATING; i++) {
            mStars[i].setImageResource(i < mRating ? R.drawable.fav_star_filled : R.drawable.fav_star_line);
            mStars[i].setColorFilter(mFilterColor, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
