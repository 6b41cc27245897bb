/*
 * Feeds a RecyclerView with exhibitor cards, all built from one item_dash_exhibitor layout and one
 * holder type, while getItemViewType picks one of three kinds per position. An empty or null list
 * turns the adapter into a fixed run of placeholder cards. Otherwise the exhibitors come first,
 * followed by one show-all card when the total count exceeds them. Each bind sets what its kind
 * needs and then the card margins from the position; onViewRecycled cancels the Glide load of a
 * card leaving the screen.
 */
package net.caldetra.mea.view.adapter.dashboard;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.ExhibitorDetailsFragment;
import net.caldetra.mea.view.fragments.ExhibitorsFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;

/**
 * The horizontal exhibitor slider of the dashboard. Without exhibitors it shows grey placeholder
 * cards; when the tile's limit cut the list, a last card leads to the full exhibitor list and
 * names the total count.
 */
public class DashExhibitorAdapter extends RecyclerView.Adapter<DashExhibitorAdapter.ExhibitorViewHolder> {

    private static final int TYPE_EXHIBITOR = 0;
    private static final int TYPE_SHOW_ALL = 1;
    private static final int TYPE_PLACEHOLDER = 2;
    /**
     * Number of grey cards shown while there are no exhibitors.
     */
    private static final int PLACEHOLDER_COUNT = 4;

    private MainActivity mActivity;
    private List<Exhibitor> mExhibitorList;
    private int mTotalCount;
    /**
     * Set once in the constructor; true means the list was null or empty and only placeholders are
     * shown.
     */
    private boolean mIsDummyList;
    private MeaColor mColors = MeaColor.getInstance();

    /**
     * @param remainingCount the total number of matching exhibitors when the limit cut the list,
     *                       otherwise 0
     */
    public DashExhibitorAdapter(MainActivity activity, List<Exhibitor> exhibitorList, DashboardData dashboardData, int remainingCount) {
        mActivity = activity;
        mTotalCount = remainingCount;
        mIsDummyList = exhibitorList == null || exhibitorList.isEmpty();
        // An empty list replaces null, so later size checks need no null test.
        mExhibitorList = mIsDummyList ? new ArrayList<Exhibitor>() : exhibitorList;
    }

    @Override
    public int getItemViewType(int position) {
        if (mIsDummyList) {
            return TYPE_PLACEHOLDER;
        }
        // Positions past the last exhibitor can only be the show-all card, as getItemCount adds at
        // most one extra item.
        return position < mExhibitorList.size() ? TYPE_EXHIBITOR : TYPE_SHOW_ALL;
    }

    @Override
    public int getItemCount() {
        if (mIsDummyList) {
            return PLACEHOLDER_COUNT;
        }
        // Example: 5 exhibitors with a total of 12 give 6 items, the last one being the show-all
        // card; a total of 0 or 5 gives just the 5 cards.
        return mExhibitorList.size() + (mTotalCount > mExhibitorList.size() ? 1 : 0);
    }

    @Override
    public ExhibitorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mActivity.getLayoutInflater().inflate(R.layout.item_dash_exhibitor, parent, false);
        CardView card = (CardView) v;
        // White background and no elevation are set once per created card, since no bind changes
        // them.
        card.setCardBackgroundColor(mActivity.getResources().getColor(R.color.white));
        card.setCardElevation(0);
        return new ExhibitorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ExhibitorViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_PLACEHOLDER:
                // Placeholders undo what an exhibitor or show-all card may have left on a reused
                // holder: tint, image, text and tap handler.
                holder.image.clearColorFilter();
                holder.image.setImageDrawable(null);
                holder.image.setBackgroundColor(mActivity.getResources().getColor(R.color.DashboardPlaceholderColor));
                holder.name.setText("");
                holder.name.setBackgroundColor(mActivity.getResources().getColor(R.color.DashboardPlaceholderColor));
                holder.card.setOnClickListener(null);
                break;

            case TYPE_SHOW_ALL:
                holder.image.setBackgroundColor(Color.TRANSPARENT);
                holder.image.setImageResource(R.drawable.arrow);
                // The arrow is tinted with the corporate link colour; the exhibitor branch clears
                // this filter again.
                holder.image.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                holder.name.setBackgroundColor(Color.TRANSPARENT);
                String label = L.get(LKey.DASHBOARD_LBL_PERSON_SHOW_ALL_COUNTER);
                // The localized label goes through Utils.replaceInFormat with "%1s" before
                // String.format puts the total count into it.
                holder.name.setText(String.format(Utils.replaceInFormat(label, "%1s"), String.valueOf(mTotalCount)));
                holder.name.setTextColor(mColors.getCorporateLinkColor());
                holder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the highlighted main menu entry before opening the full exhibitor
                        // list.
                        MainMenuFragment.getInstance().resetActiveEntry();
                        ViewController.getInstance().changeFragment(new ExhibitorsFragment(0L, true, -1), true, true);
                    }
                });
                break;

            default:
                // Only positions below the list size reach this branch, so get cannot run past the
                // end.
                final Exhibitor exhibitor = mExhibitorList.get(position);
                holder.image.clearColorFilter();
                holder.image.setBackgroundColor(Color.TRANSPARENT);
                holder.name.setBackgroundColor(Color.TRANSPARENT);
                MeaGlide.with(mActivity).load(exhibitor.getPicturelink())
                        .apply(new RequestOptions().placeholder(R.drawable.placeholder_image).dontAnimate())
                        .into(holder.image);
                holder.name.setText(exhibitor.getName());
                holder.name.setTextColor(mColors.getFontColor());
                holder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewController.getInstance().changeFragment(new ExhibitorDetailsFragment(exhibitor.getId()), true, true);
                    }
                });
                break;
        }

        // The outer cards keep the wider margin to the screen edge.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.card.getLayoutParams();
        // Example with 6 items: position 0 gets the start/end margin on the left, position 5 gets
        // it on the right, and positions 1 to 4 get the normal margin on both sides.
        params.leftMargin = (int) mActivity.getResources().getDimension(position == 0 ? R.dimen.exhibitorDashItemMarginStartEnd : R.dimen.exhibitorDashItemMargin);
        params.rightMargin = (int) mActivity.getResources().getDimension(position + 1 == getItemCount() ? R.dimen.exhibitorDashItemMarginStartEnd : R.dimen.exhibitorDashItemMargin);
        holder.card.setLayoutParams(params);
    }

    @Override
    public void onViewRecycled(ExhibitorViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops a pending image load and frees its target, so a reused card does not receive an
        // old exhibitor's picture.
        Glide.with(mActivity).clear(holder.image);
    }

    static class ExhibitorViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView image;
        MeaRegularTextView name;

        ExhibitorViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView;
            image = itemView.findViewById(R.id.dashExhibitorImage);
            name = itemView.findViewById(R.id.dashExhibitorName);
        }
    }
}
