/*
 * Shows the convention's gamification leaderboard as a list of profiles, each with rank, avatar,
 * name, a company line, points and a progress bar. The list comes from GamificationQueries in the
 * constructor and is read again in notifyDataSetChanged; each time, the first entry's score
 * becomes the maximum that every row's progress bar is scaled to. Profiles ranked 3 or better use
 * a larger layout whose sizes and accent colour depend on the rank, and all other profiles use a
 * compact layout. The logged-in user's own row is drawn in the link colour. Tapping a row opens
 * that person's details fragment.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.GamificationQueries;
import net.caldetra.mea.database.customQueries.MetaQueries;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.PersonListConfiguration;
import net.caldetra.mea.model.greenDao.PersonMetaFields;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaDivider;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;

public class GamificationLeaderboardListViewAdapter extends BaseAdapter {

    private static String TAG = GamificationLeaderboardListViewAdapter.class.getSimpleName();

    private Activity mActivity;
    private List<ConventionProfile> mPersonList;
    /**
     * Score of the first leaderboard entry, used as the progress bar maximum for every row; stays
     * 0 if the leaderboard is empty.
     */
    private int mMaxPoints = 0;

    private MeaColor mColors;
    private GlobalPreferences mGlobalPreferences;

    private PersonListConfiguration personListConfiguration;

    /**
     * Avatar sizes are converted from dp to pixels once per adapter: 100, 95 and 90 dp for ranks 1
     * to 3, and 50 dp for all other rows.
     */
    private int mImageSizeRank1 = (int) Utils.convertDpToPixel(100);
    private int mImageSizeRank2 = (int) Utils.convertDpToPixel(95);
    private int mImageSizeRank3 = (int) Utils.convertDpToPixel(90);
    private int mImageSizeRank = (int) Utils.convertDpToPixel(50);
    /**
     * View type ids returned by getItemViewType; ListView needs them to lie in 0 to
     * getViewTypeCount()-1, so they must stay 0 and 1.
     */
    private static int TOP3 = 0;
    private static int OTHERS = 1;
    private ConventionProfileDao mConventionProfileDao;

    public GamificationLeaderboardListViewAdapter(Activity activity) {

        mActivity = activity;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();

        mConventionProfileDao = DatabaseController.getDaoSession().getConventionProfileDao();
        // Fetched once here; later changes to scores are only picked up through
        // notifyDataSetChanged.
        mPersonList = GamificationQueries.getInstance().getLeaderboard();

        // The configuration's primary id chooses which person meta field fills the company line;
        // the configuration may be null, which leaves that line empty.
        personListConfiguration = MetaQueries.getInstance().getPersonListConfiguration(mGlobalPreferences.getCurrentConventionString());

        if(mPersonList.size() > 0) {
            mMaxPoints = mPersonList.get(0).getScore();
        }

    }

    @Override
    public int getCount() {
        return mPersonList.size();
    }

    @Override
    public int getViewTypeCount() {
        // One type for each layout, TOP3 and OTHERS.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // Decided by the stored rank rather than by list position, so every profile with rank 3 or
        // less gets the top layout, however many there are; rank 3 gives TOP3 and rank 4 gives
        // OTHERS.
        if(mPersonList.get(position).getRank().intValue() <= 3) {
            return TOP3;
        } else {
            return OTHERS;
        }
    }

    @Override
    public Object getItem(int position) {
        return mPersonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final ConventionProfile profile = mPersonList.get(position);
        int type = getItemViewType(position);
        boolean isTop3 = type == TOP3;

        // Inflate only when no view can be reused; ListView only hands back a recycled view of the
        // same view type, so its holder matches the layout.
        if(convertView == null) {

            // Separate layouts for the Top3 and all others
            if(isTop3) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.item_gamification_leaderboard_top, parent, false);
            } else {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.item_gamification_leaderboard, parent, false);
            }

            holder = new ViewHolder();

            holder.positionLabel = (MeaLightTextView) convertView.findViewById(R.id.gamificationPosition);
            holder.personIcon = (RoundedImageViewGlide) convertView.findViewById(R.id.gamificationProfileIcon);
            holder.nameLabel = (MeaRegularTextView) convertView.findViewById(R.id.gamificationPersonName);
            holder.companyLabel = (MeaRegularTextView) convertView.findViewById(R.id.gamificationCompany);
            holder.pointsLabel = (MeaLightTextView) convertView.findViewById(R.id.gamificationPoints);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.gamificationProgressBar);
            holder.divider = (MeaDivider) convertView.findViewById(R.id.gamificationDivider);
            // The root of both layouts must be a RelativeLayout, because the whole row is used as
            // the click target.
            holder.entry = (RelativeLayout) convertView;

            // These icons exist only in the top layout; in compact rows they stay null and are
            // only touched inside the isTop3 branch.
            if(isTop3) {

                holder.topRankIcon = (ImageView) convertView.findViewById(R.id.positionIcon);
                holder.topPointsIcon = (ImageView) convertView.findViewById(R.id.pointsIcon);
            }

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        /**
         * Set Colors of all needed elements
         */

        if(UserManager.INSTANCE.isLoggedIn() && profile.getPerson_id().equals(UserPreferences.INSTANCE.getProfile().getPersonId())) {
            // The row belongs to the signed-in user when its person id matches the stored
            // profile's; all four labels are set in both branches because a recycled view keeps
            // the colours of the row it last showed.
            holder.positionLabel.setTextColor(mColors.getCorporateLinkColor());
            holder.nameLabel.setTextColor(mColors.getCorporateLinkColor());
            holder.companyLabel.setTextColor(mColors.getCorporateLinkColor());
            holder.pointsLabel.setTextColor(mColors.getCorporateLinkColor());
        } else {
            holder.positionLabel.setTextColor(mColors.getFontColor());
            holder.nameLabel.setTextColor(mColors.getFontColor());
            holder.companyLabel.setTextColor(mColors.getFontColor());
            holder.pointsLabel.setTextColor(mColors.getFontColor());
        }

        if(isTop3) {

            /**
             * Reposition contents according to rank
             */

            int rankColor = 0;

            // Each case sets the same group of properties, so a reused top row drops the look of
            // its previous rank: avatar 100/95/90 dp, left margin 6/11/16 dp, text size 26/23/20,
            // bottom margin -7/-6/-5 dp, progress bar top margin 10/9/7 dp.
            switch(profile.getRank()) {
                case 1:

                    holder.personIcon.getLayoutParams().width = mImageSizeRank1;
                    holder.personIcon.getLayoutParams().height = mImageSizeRank1;
                    ((RelativeLayout.LayoutParams)holder.personIcon.getLayoutParams()).leftMargin = (int) Utils.convertDpToPixel(6);
                    holder.positionLabel.setTextSize(26);
                    holder.pointsLabel.setTextSize(26);
                    ((RelativeLayout.LayoutParams)holder.positionLabel.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(7);
                    ((RelativeLayout.LayoutParams)holder.pointsLabel.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(7);
                    // The rank colour is read from the resources of the activity that Controller
                    // reports as current.
                    rankColor = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.gamificationRank1);
                    ((RelativeLayout.LayoutParams)holder.progressBar.getLayoutParams()).topMargin = (int) Utils.convertDpToPixel(10);

                    break;

                case 2:

                    holder.personIcon.getLayoutParams().width = mImageSizeRank2;
                    holder.personIcon.getLayoutParams().height = mImageSizeRank2;
                    ((RelativeLayout.LayoutParams)holder.personIcon.getLayoutParams()).leftMargin = (int) Utils.convertDpToPixel(11);
                    holder.positionLabel.setTextSize(23);
                    holder.pointsLabel.setTextSize(23);
                    ((RelativeLayout.LayoutParams)holder.pointsLabel.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(6);
                    ((RelativeLayout.LayoutParams)holder.positionLabel.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(6);
                    rankColor = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.gamificationRank2);
                    ((RelativeLayout.LayoutParams)holder.progressBar.getLayoutParams()).topMargin = (int) Utils.convertDpToPixel(9);

                    break;

                case 3:

                    holder.personIcon.getLayoutParams().width = mImageSizeRank3;
                    holder.personIcon.getLayoutParams().height = mImageSizeRank3;
                    ((RelativeLayout.LayoutParams)holder.personIcon.getLayoutParams()).leftMargin = (int) Utils.convertDpToPixel(16);
                    holder.positionLabel.setTextSize(20);
                    holder.pointsLabel.setTextSize(20);
                    ((RelativeLayout.LayoutParams)holder.pointsLabel.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(5);
                    ((RelativeLayout.LayoutParams)holder.positionLabel.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(5);
                    rankColor = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.gamificationRank3);
                    ((RelativeLayout.LayoutParams)holder.progressBar.getLayoutParams()).topMargin = (int) Utils.convertDpToPixel(7);


                    break;
            }

            // mutate() gives this icon its own drawable state, so the tint does not spread to
            // other views that share the same resource; SRC_ATOP colours only the icon's opaque
            // pixels.
            holder.topRankIcon.getDrawable().mutate().setColorFilter(rankColor, PorterDuff.Mode.SRC_ATOP);
            holder.topPointsIcon.getDrawable().mutate().setColorFilter(rankColor, PorterDuff.Mode.SRC_ATOP);

            holder.progressBar.getProgressDrawable().setColorFilter(rankColor, PorterDuff.Mode.SRC_ATOP);
            // get old bounds
            final Rect bounds = holder.progressBar.getProgressDrawable().getBounds();

            // recreate a layer drawable
            LayerDrawable progressbarDrawable = createProgressbarDrawable(rankColor, true);
            // A freshly built drawable starts with empty bounds, so the bounds captured above are
            // copied onto it and the bar draws at its current size straight away.
            holder.progressBar.setProgressDrawable(progressbarDrawable);

            // set old bounds to this new drawable
            holder.progressBar.getProgressDrawable().setBounds(bounds);
            // Top rows put the plain background colour on both the row and the divider, so the
            // divider does not stand out.
            holder.entry.setBackgroundColor(mColors.getBackgroundColor());
            holder.divider.setBackgroundColor(mColors.getBackgroundColor());

        } else {

            // Compact rows use a fixed 50 dp avatar with no left margin, text size 11 and positive
            // 7 dp bottom margins.
            holder.personIcon.getLayoutParams().width = mImageSizeRank;
            holder.personIcon.getLayoutParams().height = mImageSizeRank;
            ((RelativeLayout.LayoutParams)holder.personIcon.getLayoutParams()).leftMargin = 0;
            holder.positionLabel.setTextSize(11);
            holder.pointsLabel.setTextSize(11);
            ((RelativeLayout.LayoutParams)holder.positionLabel.getLayoutParams()).bottomMargin = (int) Utils.convertDpToPixel(7);
            ((RelativeLayout.LayoutParams)holder.pointsLabel.getLayoutParams()).bottomMargin = (int) Utils.convertDpToPixel(7);

            /**
             * Progressbar
             */
            holder.progressBar.getProgressDrawable().setColorFilter(mColors.getCorporateColorLight(), PorterDuff.Mode.SRC_ATOP);
            // get old bounds
            final Rect bounds = holder.progressBar.getProgressDrawable().getBounds();

            // The user's own row gets a track tinted from the link colour, because isCorporate is
            // true; other rows get a track in the background colour.
            if(UserManager.INSTANCE.isLoggedIn() && profile.getPerson_id().equals(UserPreferences.INSTANCE.getCurrentUserId())) {

                // recreate a layer drawable
                LayerDrawable progressbarDrawable = createProgressbarDrawable(mColors.getCorporateLinkColor(), true);
                holder.progressBar.setProgressDrawable(progressbarDrawable);
            } else {
                // recreate a layer drawable
                LayerDrawable progressbarDrawable = createProgressbarDrawable(mColors.getCorporateLinkColor(), false);
                holder.progressBar.setProgressDrawable(progressbarDrawable);
            }

            // set old bounds to this new drawable
            holder.progressBar.getProgressDrawable().setBounds(bounds);

            // Compact rows sit on the lighter background with a visible separator.
            holder.divider.setBackgroundColor(mColors.getSeparatorColor());
            holder.entry.setBackgroundColor(mColors.getLighterBackgroundColor());


        }

        // The maximum is set before the progress because ProgressBar clamps progress to its
        // current maximum. For example, with a leader at 250 and this profile at 120, the bar
        // fills 48%.
        holder.progressBar.setMax(mMaxPoints);
        holder.progressBar.setProgress(profile.getScore().intValue());

        // Rank is shown as given by the leaderboard, not derived from the list position.
        holder.positionLabel.setText(String.valueOf(profile.getRank()));

        // Only a non-null, non-empty thumbnail path is loaded. Both branches still send a request
        // into the icon with the profile placeholder, so a reused row is rebound, and dontAnimate
        // switches images without a fade.
        if(profile.getPerson().getThumbnailPath() != null && !profile.getPerson().getThumbnailPath().isEmpty()) {

            MeaGlide.with(convertView.getContext())
                    .load(profile.getPerson().getThumbnailPath())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.profile_placeholder)
                            .dontAnimate())
                    .into(holder.personIcon);
        } else {
            MeaGlide.with(convertView.getContext())
                    .load("")
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.profile_placeholder)
                            .dontAnimate())
                    .into(holder.personIcon);
        }

        holder.nameLabel.setText(profile.getPerson().getFirstname() + " " + profile.getPerson().getLastname());

        // The company line is the person's meta field selected by the configuration's primary id.
        // The text is cleared when there is no configuration or field or the field has no content,
        // so a reused row never keeps an earlier company.
        PersonMetaFields companyField = null;

        if(personListConfiguration != null && personListConfiguration.getPrimaryId() != null) {
            companyField = MetaQueries.getInstance().getPersonMetaField(profile.getPerson_id(), personListConfiguration.getPrimaryId());
        }

        if(companyField != null && Utils.hasContent(companyField.getDataValue())) {
            holder.companyLabel.setText(companyField.getDataValue());
        } else {
            holder.companyLabel.setText("");
        }

        // Top rows show the bare score next to the points icon; compact rows add the localized
        // points label, for example "120 " followed by that label.
        if(isTop3) {
            holder.pointsLabel.setText(String.valueOf(profile.getScore()));
        } else {
            holder.pointsLabel.setText(profile.getScore() + " " + L.get(LKey.GAMIFICATION_LBL_POINTS));
        }

        // A new listener is set on every bind so that it captures this row's profile; setting it
        // again replaces the one left from the view's previous use.
        holder.entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PersonsDetailsFragment personsDetailsFragment = new PersonsDetailsFragment(profile.getPerson_id());
                ViewController.getInstance().changeFragment(personsDetailsFragment, true, true ,false);

            }
        });

        return convertView;
    }

    /**
     * Builds a two-layer progress drawable. The track is a solid rounded rectangle, 5 dp corner
     * radius, at alpha 100 of 255 (about 39% opaque). Its colour is the progress colour adjusted
     * by changeColorSaturation with 0.5 when isCorporate is true, and the background colour
     * otherwise. The track is wrapped in a ClipDrawable with FILL_HORIZONTAL gravity. The fill is
     * a solid rounded rectangle in the progress colour, clipped horizontally from the start edge.
     */
    private LayerDrawable createProgressbarDrawable(int progressColor, boolean isCorporate) {

        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        GradientDrawable progress_front;

        if(isCorporate) {
            progress_front = new GradientDrawable(orientation, new int[] {mColors.changeColorSaturation(progressColor, 0.5f), mColors.changeColorSaturation(progressColor, 0.5f)});
        } else {
            progress_front = new GradientDrawable(orientation, new int[] {mColors.getBackgroundColor(), mColors.getBackgroundColor()});
        }

        progress_front.setAlpha(100);
        progress_front.setShape(GradientDrawable.RECTANGLE);
        progress_front.setCornerRadius(Utils.convertDpToPixel(5));

        ClipDrawable progress1 = new ClipDrawable(progress_front, Gravity.FILL_HORIZONTAL, ClipDrawable.HORIZONTAL);
        progress1.setLevel(100);

        GradientDrawable progress_middle = new GradientDrawable(orientation, new int[] {progressColor, progressColor});
        progress_middle.setShape(GradientDrawable.RECTANGLE);
        progress_middle.setCornerRadius(Utils.convertDpToPixel(5));

        // ProgressBar sets this layer's level from progress/max on a 0 to 10000 scale, so a score
        // of 120 out of 250 shows the first 48% of the width.
        ClipDrawable progress2 = new ClipDrawable(progress_middle, Gravity.START, ClipDrawable.HORIZONTAL);

        Drawable[] array = new Drawable[2];

        array[0] = progress1;
        array[1] = progress2;

        LayerDrawable progressbarDrawable = new LayerDrawable(array);
        // ProgressBar finds the track and fill layers by these standard ids; without them the
        // level would not reach the fill layer.
        progressbarDrawable.setId(0, android.R.id.background);
        progressbarDrawable.setId(1, android.R.id.progress);

        return progressbarDrawable;
    }

    @Override
    public void notifyDataSetChanged() {
        // The leaderboard is reloaded and the maximum recomputed before super is called, so the
        // redraw that follows binds rows against the new data.
        mPersonList = GamificationQueries.getInstance().getLeaderboard();

        if(mPersonList.size() > 0) {
            mMaxPoints = mPersonList.get(0).getScore();
        }

        super.notifyDataSetChanged();
    }

    /**
     * Caches each row's view lookups in the view's tag; topRankIcon and topPointsIcon are filled
     * only for the top layout.
     */
    static class ViewHolder{
        MeaLightTextView positionLabel;
        RoundedImageViewGlide personIcon;
        MeaRegularTextView nameLabel;
        MeaRegularTextView companyLabel;
        MeaLightTextView pointsLabel;
        ProgressBar progressBar;
        RelativeLayout entry;
        ImageView topRankIcon;
        ImageView topPointsIcon;
        MeaDivider divider;

    }
}
