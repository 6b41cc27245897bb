/*
 * Builds a leaderboard from the gamification queries, shows its first three profiles as podium
 * cards inside a caller-supplied top layout, and serves all later profiles as grid items. The
 * constructor and notifyDataSetChanged run the same sequence: load the leaderboard, take the first
 * entry's score as the maximum for every progress bar, build the podium from the first three
 * entries, then trim those entries from the list the grid reads. Grid items and podium cards style
 * their progress bars with layered drawables from createProgressbarDrawable, and tapping either
 * opens the person's detail fragment.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.GamificationQueries;
import net.caldetra.mea.database.customQueries.MetaQueries;
import net.caldetra.mea.image.BlurTransformation;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.Person;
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

public class GamificationLeaderboardGridViewAdapter extends BaseAdapter {
    private static String TAG = "GamificationLeaderboardListViewAdapter";

    /**
     * After the constructor or notifyDataSetChanged, this holds only the entries after the first
     * three, so adapter position 0 is the fourth leaderboard entry. With fewer than three entries
     * it is emptied and the grid shows nothing.
     */
    private List<ConventionProfile> mPersonList;
    private Activity mActivity;

    private GlobalPreferences mGlobalPreferences;
    private MeaColor mColors;
    /**
     * Avatar size in pixels for grid items, reapplied on every bind so a recycled item never keeps
     * another size.
     */
    private int mImageSizeRank = 0;
    private int mImageSizeRank1 = 0;

    private ConventionProfileDao mConventionProfileDao;
    /**
     * Parent for the podium cards. When null, updateTop3Raking draws nothing, but the first three
     * entries are still removed from the grid list.
     */
    private RelativeLayout mTopLayout;
    /**
     * Score of the first leaderboard entry, used as the max of every progress bar so each bar
     * shows a score relative to it. For example, a first score of 200 and an item score of 50 give
     * a bar one quarter full.
     */
    private int mMaxPoints = 0;

    /**
     * Its primary id picks which person meta field is shown as the company line. A null
     * configuration or a null id leaves that line blank.
     */
    private PersonListConfiguration personListConfiguration;


    public GamificationLeaderboardGridViewAdapter(Activity activity, RelativeLayout topLayout) {
        mImageSizeRank1 = (int) Utils.convertDpToPixel(80);
        mImageSizeRank = (int) Utils.convertDpToPixel(50);
        mActivity = activity;
        mTopLayout = topLayout;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();
        mConventionProfileDao = DatabaseController.getDaoSession().getConventionProfileDao();
        mPersonList = GamificationQueries.getInstance().getLeaderboard();
        personListConfiguration = MetaQueries.getInstance().getPersonListConfiguration(GlobalPreferences.getInstance().getCurrentConventionString());

        // Only a non-empty list sets the maximum. An empty leaderboard leaves it at its previous
        // value, which starts at 0.
        if (mPersonList.size() > 0)
            mMaxPoints = mPersonList.get(0).getScore();


        // The podium has to be built before the list is trimmed or cleared. The sublist passed in
        // is a view of the same list, so clear() would also empty it.
        if (mPersonList.size() >= 3) {
            updateTop3Raking(mPersonList.subList(0, 3));
            mPersonList = mPersonList.subList(3, mPersonList.size());
        } else {
            updateTop3Raking(mPersonList.subList(0, mPersonList.size()));
            mPersonList.clear();
        }

    }


    @Override
    public int getCount() {
        return mPersonList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPersonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position indexes the trimmed list, so the first three leaderboard entries never
        // reach this method.
        final ConventionProfile profile = mPersonList.get(position);
        ViewHolder viewHolder;
        // Holder pattern: the child views are found once per inflated item and cached in its tag
        // for reuse.
        if (convertView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.item_gamification_leaderboard, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.positionLabel = (MeaLightTextView) convertView.findViewById(R.id.gamificationPosition);
            viewHolder.personIcon = (RoundedImageViewGlide) convertView.findViewById(R.id.gamificationProfileIcon);
            viewHolder.nameLabel = (MeaRegularTextView) convertView.findViewById(R.id.gamificationPersonName);
            viewHolder.companyLabel = (MeaRegularTextView) convertView.findViewById(R.id.gamificationCompany);
            viewHolder.pointsLabel = (MeaLightTextView) convertView.findViewById(R.id.gamificationPoints);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.gamificationProgressBar);
            viewHolder.divider = (MeaDivider) convertView.findViewById(R.id.gamificationDivider);
            // The inflated root is cast to RelativeLayout, so the item layout's root must be one.
            viewHolder.entry = (RelativeLayout) convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Highlights the logged-in user's own item in the link color. Both branches set all four
        // labels, so a recycled item never keeps an earlier highlight. The short-circuit means the
        // profile is only read when someone is logged in.
        if (UserManager.INSTANCE.isLoggedIn() && profile.getPerson_id().equals(UserPreferences.INSTANCE.getProfile().getPersonId())) {
            viewHolder.positionLabel.setTextColor(mColors.getCorporateLinkColor());
            viewHolder.nameLabel.setTextColor(mColors.getCorporateLinkColor());
            viewHolder.companyLabel.setTextColor(mColors.getCorporateLinkColor());
            viewHolder.pointsLabel.setTextColor(mColors.getCorporateLinkColor());
        } else {
            viewHolder.positionLabel.setTextColor(mColors.getFontColor());
            viewHolder.nameLabel.setTextColor(mColors.getFontColor());
            viewHolder.companyLabel.setTextColor(mColors.getFontColor());
            viewHolder.pointsLabel.setTextColor(mColors.getFontColor());
        }

        // Reset fields to default state
        ((RelativeLayout.LayoutParams) viewHolder.personIcon.getLayoutParams()).width = mImageSizeRank;
        ((RelativeLayout.LayoutParams) viewHolder.personIcon.getLayoutParams()).height = mImageSizeRank;
        ((RelativeLayout.LayoutParams) viewHolder.personIcon.getLayoutParams()).leftMargin = 0;
        // Resets text sizes along with the avatar size above, so these stay fixed no matter which
        // item the view showed before.
        viewHolder.positionLabel.setTextSize(11);
        viewHolder.pointsLabel.setTextSize(11);

        viewHolder.progressBar.getProgressDrawable().setColorFilter(mColors.getCorporateColorLight(), PorterDuff.Mode.SRC_ATOP);
        // Bounds are captured before the drawable is replaced and restored afterwards, so the new
        // drawable draws at the bar's current size without waiting for a new layout pass.
        Rect bounds = viewHolder.progressBar.getProgressDrawable().getBounds();

        // Chooses the bar style. The user's own item with a rank above 3 gets a filled link-color
        // bar. Ranks 1 to 3 get their podium color, filled. Everyone else gets a link-color bar
        // over the plain background track. For example, rank 7 is filled for the user but unfilled
        // for anyone else.
        if (UserManager.INSTANCE.isLoggedIn() && profile.getPerson_id().equals(UserPreferences.INSTANCE.getProfile().getPersonId()) && profile.getRank() > 3) {
            viewHolder.progressBar.setProgressDrawable(createProgressbarDrawable(mColors.getCorporateLinkColor(), true));
        } else if (profile.getRank() < 4) {
            switch (profile.getRank()) {
                case 1:
                    viewHolder.progressBar.setProgressDrawable(createProgressbarDrawable(mActivity.getResources().getColor(R.color.gamificationRank1), true));
                    break;
                case 2:
                    viewHolder.progressBar.setProgressDrawable(createProgressbarDrawable(mActivity.getResources().getColor(R.color.gamificationRank2), true));
                    break;
                case 3:
                    viewHolder.progressBar.setProgressDrawable(createProgressbarDrawable(mActivity.getResources().getColor(R.color.gamificationRank3), true));
                    break;
                // A rank of 0 or below matches no case, so the bar keeps its current drawable.
                default:
                    break;
            }
        } else {
            viewHolder.progressBar.setProgressDrawable(createProgressbarDrawable(mColors.getCorporateLinkColor(), false));
        }

        viewHolder.progressBar.getProgressDrawable().setBounds(bounds);
        viewHolder.divider.setBackgroundColor(mColors.getSeparatorColor());
        viewHolder.entry.setBackgroundColor(mColors.getLighterBackgroundColor());

        // The max is set before the progress, so the score is compared against the first entry's
        // score and not against whatever max the recycled bar had before.
        viewHolder.progressBar.setMax(mMaxPoints);
        viewHolder.progressBar.setProgress(profile.getScore());

        // Even and odd positions get mirrored margins. Even positions get a 16dp left inset on the
        // divider and rank label and a 32dp right margin on the user layout. Odd positions swap
        // these to 32dp on the left and 16dp on the right.
        if (position % 2 == 0) {
            ((RelativeLayout.LayoutParams) viewHolder.divider.getLayoutParams()).leftMargin = (int) Utils.convertDpToPixel(16);
            ((RelativeLayout.LayoutParams) viewHolder.divider.getLayoutParams()).rightMargin = 0;

            ((RelativeLayout.LayoutParams) viewHolder.positionLabel.getLayoutParams()).leftMargin = (int) Utils.convertDpToPixel(16);
            ((RelativeLayout.LayoutParams) ((RelativeLayout) viewHolder.entry.findViewById(R.id.gamificationUserLayout)).getLayoutParams()).rightMargin = (int) Utils.convertDpToPixel(32);
        } else {
            ((RelativeLayout.LayoutParams) viewHolder.divider.getLayoutParams()).rightMargin = (int) Utils.convertDpToPixel(16);
            ((RelativeLayout.LayoutParams) viewHolder.divider.getLayoutParams()).leftMargin = 0;
            ((RelativeLayout.LayoutParams) viewHolder.positionLabel.getLayoutParams()).leftMargin = (int) Utils.convertDpToPixel(32);
            ((RelativeLayout.LayoutParams) ((RelativeLayout) viewHolder.entry.findViewById(R.id.gamificationUserLayout)).getLayoutParams()).rightMargin = (int) Utils.convertDpToPixel(16);
        }

        // Shows the profile's stored rank, not the adapter position, so tied ranks display as
        // stored.
        viewHolder.positionLabel.setText(String.valueOf(profile.getRank()));

        // A null or empty thumbnail path still goes through a load with the placeholder, so a
        // recycled item's earlier picture is replaced.
        if (profile.getPerson().getThumbnailPath() == null || profile.getPerson().getThumbnailPath().isEmpty())
            MeaGlide.with(convertView.getContext()).load("").apply(new RequestOptions().placeholder(R.drawable.profile_placeholder).dontTransform().dontAnimate()).into(viewHolder.personIcon);
        else
            MeaGlide.with(convertView.getContext()).load(profile.getPerson().getThumbnailPath()).apply(new RequestOptions().placeholder(R.drawable.profile_placeholder).dontTransform().dontAnimate()).into(viewHolder.personIcon);

        // Java string concatenation turns a null name part into the text "null".
        viewHolder.nameLabel.setText(profile.getPerson().getFirstname() + " " + profile.getPerson().getLastname());

        // The company text is always set, blank when missing, so a recycled item never keeps the
        // previous person's company.
        PersonMetaFields companyMetafield = null;
        if (personListConfiguration != null && personListConfiguration.getPrimaryId() != null) {
            companyMetafield = MetaQueries.getInstance().getPersonMetaField(profile.getPerson_id(), personListConfiguration.getPrimaryId());
        }
        if (companyMetafield != null && Utils.hasContent(companyMetafield.getDataValue())) {
            viewHolder.companyLabel.setText(companyMetafield.getDataValue());
        } else {
            viewHolder.companyLabel.setText("");
        }

        // The score is followed by the localized points label.
        viewHolder.pointsLabel.setText(profile.getScore() + " " + L.get(LKey.GAMIFICATION_LBL_POINTS));

        // The listener is replaced on every bind and captures this item's final profile, so a
        // recycled view opens the person it currently shows.
        viewHolder.entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewController.getInstance().changeFragment(new PersonsDetailsFragment(profile.getPerson_id()), true, true, false);
            }
        });

        return convertView;
    }


    /**
     * Rebuilds the podium. It clears the top layout, inflates one card per entry in the list
     * (callers pass at most three), places each card by its list index, and sizes and colors it by
     * its rank. An empty list just leaves the layout cleared. Inflation and image loading use the
     * controller's current activity, while rank colors come from mActivity.
     */
    private void updateTop3Raking(List<ConventionProfile> top3) {

        if (mTopLayout != null) {
            // Removing the old cards first keeps repeated calls from notifyDataSetChanged from
            // stacking duplicates.
            mTopLayout.removeAllViews();

            Activity currentActivity = Controller.getInstance().getCurrentActivity();
            LayoutInflater inflater = currentActivity.getLayoutInflater();

            for (int i = 0; i < top3.size(); i++) {
                ConventionProfile conventionProfile = top3.get(i);
                final Person person = conventionProfile.getPerson();

                // Inflating against mTopLayout without attaching it makes the root's layout params
                // RelativeLayout.LayoutParams, which the cast below relies on.
                View view = inflater.inflate(R.layout.item_gamification_leaderboard_tablet_top, mTopLayout, false);

                ImageView heroImage = (ImageView) view.findViewById(R.id.sliderItemHeroImage);

                // Set fields
                final RoundedImageViewGlide imageView = (RoundedImageViewGlide) view.findViewById(R.id.sliderItemImage);

                MeaRegularTextView firstName = (MeaRegularTextView) view.findViewById(R.id.sliderItemFirstName);
                MeaRegularTextView lastName = (MeaRegularTextView) view.findViewById(R.id.sliderItemLastName);
                MeaRegularTextView company = (MeaRegularTextView) view.findViewById(R.id.sliderItemCompany);

                CardView card = (CardView) view.findViewById(R.id.slider_card);
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.gamificationProgressBar);
                ImageView positionIcon = (ImageView) view.findViewById(R.id.positionIcon);
                ImageView pointsIcon = (ImageView) view.findViewById(R.id.pointsIcon);

                MeaLightTextView rankTextview = (MeaLightTextView) view.findViewById(R.id.gamificationPosition);
                MeaLightTextView pointsTextview = (MeaLightTextView) view.findViewById(R.id.gamificationPoints);

                card.setCardBackgroundColor(currentActivity.getResources().getColor(R.color.white));
                card.setCardElevation(10);
                card.setPreventCornerOverlap(false);
                // Cards get a 4 corner radius from Lollipop on and none below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    card.setRadius(4);
                } else {
                    card.setRadius(0);
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // The list index picks the slot: index 0 in the centre, 1 on the left, 2 on the
                // right. Side cards drop to the bottom only when their rank is above 1. This lets
                // a tie for first place stay level with the centre card.
                switch (i) {
                    case 0:
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        break;
                    case 1:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        // For example, entries ranked 1, 1, 3 keep the second card at the top left
                        // next to the centre card, while the third card drops to the bottom right.
                        if (conventionProfile.getRank() > 1) {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        }
                        break;
                    case 2:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        if (conventionProfile.getRank() > 1) {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        }
                        break;
                }
                // Reassigning the params makes the added rules take effect.
                view.setLayoutParams(layoutParams);

                // Only ranks 1 to 3 are restyled. Rank 1 also enlarges its card to 160 by 195 dp.
                // Rank and point text shrinks from 26 to 23 to 20, and the negative bottom margins
                // shrink from 7 to 6 to 5 dp. Any other rank keeps the layout's defaults.
                switch (conventionProfile.getRank()) {
                    case 1:
                        RelativeLayout.LayoutParams cardLayoutParams = (RelativeLayout.LayoutParams) card.getLayoutParams();
                        cardLayoutParams.height = (int) Utils.convertDpToPixel(195);
                        cardLayoutParams.width = (int) Utils.convertDpToPixel(160);
                        card.setLayoutParams(cardLayoutParams);

                        int rank1Color = mActivity.getResources().getColor(R.color.gamificationRank1);

                        rankTextview.setTextSize(26);
                        pointsTextview.setTextSize(26);
                        ((RelativeLayout.LayoutParams) pointsTextview.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(7);
                        ((RelativeLayout.LayoutParams) rankTextview.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(7);
                        // mutate() gives this icon its own drawable state, so the tint does not
                        // spread to other views that use the same drawable resource.
                        positionIcon.getDrawable().mutate().setColorFilter(rank1Color, PorterDuff.Mode.SRC_ATOP);
                        pointsIcon.getDrawable().mutate().setColorFilter(rank1Color, PorterDuff.Mode.SRC_ATOP);
                        progressBar.getProgressDrawable().setColorFilter(rank1Color, PorterDuff.Mode.SRC_ATOP);
                        // Same bounds save and restore as in getView, so the replacement bar draws
                        // at the old size straight away.
                        Rect bounds = progressBar.getProgressDrawable().getBounds();
                        progressBar.setProgressDrawable(createProgressbarDrawable(rank1Color, true));
                        progressBar.getProgressDrawable().setBounds(bounds);
                        break;

                    case 2:
                        int rank2Color = mActivity.getResources().getColor(R.color.gamificationRank2);
                        rankTextview.setTextSize(23);
                        pointsTextview.setTextSize(23);
                        ((RelativeLayout.LayoutParams) pointsTextview.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(6);
                        ((RelativeLayout.LayoutParams) rankTextview.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(6);
                        positionIcon.getDrawable().mutate().setColorFilter(rank2Color, PorterDuff.Mode.SRC_ATOP);
                        pointsIcon.getDrawable().mutate().setColorFilter(rank2Color, PorterDuff.Mode.SRC_ATOP);
                        progressBar.getProgressDrawable().setColorFilter(rank2Color, PorterDuff.Mode.SRC_ATOP);
                        Rect bounds2 = progressBar.getProgressDrawable().getBounds();
                        progressBar.setProgressDrawable(createProgressbarDrawable(rank2Color, true));
                        progressBar.getProgressDrawable().setBounds(bounds2);
                        break;

                    case 3:
                        int rank3Color = mActivity.getResources().getColor(R.color.gamificationRank3);
                        rankTextview.setTextSize(20);
                        pointsTextview.setTextSize(20);
                        ((RelativeLayout.LayoutParams) pointsTextview.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(5);
                        ((RelativeLayout.LayoutParams) rankTextview.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(5);
                        positionIcon.getDrawable().mutate().setColorFilter(rank3Color, PorterDuff.Mode.SRC_ATOP);
                        pointsIcon.getDrawable().mutate().setColorFilter(rank3Color, PorterDuff.Mode.SRC_ATOP);
                        progressBar.getProgressDrawable().setColorFilter(rank3Color, PorterDuff.Mode.SRC_ATOP);
                        Rect bounds3 = progressBar.getProgressDrawable().getBounds();
                        progressBar.setProgressDrawable(createProgressbarDrawable(rank3Color, true));
                        progressBar.getProgressDrawable().setBounds(bounds3);
                        break;
                }


                // Person has a thumbnail: show it blurred as hero image
                if (person.getThumbnailPath() != null && !person.getThumbnailPath().equals("null")) {

                    // DiskCacheStrategy.RESOURCE caches the blurred result, so later podium
                    // rebuilds skip the blur.
                    MeaGlide.with(currentActivity).load(person.getThumbnailPath()).apply(RequestOptions.bitmapTransform(new BlurTransformation(currentActivity, 15, 1)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(heroImage);
                } else { // No thumbnail: clear hero image and show background color
                    // Clearing cancels any pending blurred load for this view, so a late result
                    // cannot cover the plain background colour.
                    Glide.with(currentActivity).clear(heroImage);
                    heroImage.setImageDrawable(null);

                    heroImage.setBackgroundColor(currentActivity.getResources().getColor(R.color.heroImageBackgroundColor));

                }

                // Padding is reset so the avatar fills the view.
                imageView.setPadding(0, 0, 0, 0);

                // The avatar is loaded even when the path is missing, and the placeholder then
                // covers it.
                MeaGlide.with(currentActivity)
                        .load(person.getThumbnailPath())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.profile_placeholder)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .dontAnimate()
                                .dontTransform())
                        .into(imageView);

                firstName.setText(person.getFirstname());
                firstName.setTextColor(mColors.getFontColor());

                lastName.setText(person.getLastname());
                lastName.setTextColor(mColors.getFontColor());

                // Same company lookup as in getView, here keyed by the person's own id.
                PersonMetaFields companyMetafield = null;
                if (personListConfiguration != null && personListConfiguration.getPrimaryId() != null) {
                    companyMetafield = MetaQueries.getInstance().getPersonMetaField(person.getID(), personListConfiguration.getPrimaryId());
                }
                if (companyMetafield != null && Utils.hasContent(companyMetafield.getDataValue())) {
                    company.setText(companyMetafield.getDataValue());
                } else {
                    company.setText("");
                }
                company.setTextColor(mColors.getLighterFontColor());

                rankTextview.setText(String.valueOf(conventionProfile.getRank()));
                pointsTextview.setText(String.valueOf(conventionProfile.getScore()));

                // Uses the same maximum as the grid, so the first card's bar is full and, for
                // example, a score of 150 against 200 fills three quarters.
                progressBar.setMax(mMaxPoints);
                progressBar.setProgress(conventionProfile.getScore());

                // Each card captures its own person, so a tap opens that person's details.
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewController.getInstance().changeFragment(new PersonsDetailsFragment(person.getID()), true, true);
                    }
                });

                mTopLayout.addView(view);
            }

        }
    }


    /**
     * Builds a two-layer bar drawable. The ids let ProgressBar find the progress layer and set its
     * level from progress and max. The background track is the colour at half saturation when
     * filled, or the theme background otherwise. The front layer is always the full colour.
     */
    private LayerDrawable createProgressbarDrawable(int color, boolean filled) {

        // Both gradient stops are the same colour, so the progress layer is a solid fill.
        GradientDrawable gradientF = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{color, color});

        GradientDrawable gradient;
        if (filled) {
            gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mColors.changeColorSaturation(color, 0.5f), mColors.changeColorSaturation(color, 0.5f)});
        } else {
            gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mColors.getBackgroundColor(), mColors.getBackgroundColor()});
        }
        // Alpha runs from 0 to 255, so 100 makes the track about 39 percent opaque beneath the
        // solid progress fill.
        gradient.setAlpha(100);


        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setCornerRadius(Utils.convertDpToPixel(6));

        // The track uses FILL_HORIZONTAL gravity so it spans the full width whatever its level. It
        // is given a nonzero level because a ClipDrawable at level 0 draws nothing.
        ClipDrawable clipDrawable = new ClipDrawable(gradient, Gravity.LEFT | Gravity.FILL_HORIZONTAL, ClipDrawable.HORIZONTAL);
        clipDrawable.setLevel(100);

        gradientF.setShape(GradientDrawable.RECTANGLE);
        gradientF.setCornerRadius(Utils.convertDpToPixel(6));
        // Clipped from the start edge, so progress grows from left to right as ProgressBar raises
        // its level.
        ClipDrawable clipDrawableF = new ClipDrawable(gradientF, Gravity.START, ClipDrawable.HORIZONTAL);

        Drawable[] layers = new Drawable[2];
        layers[0] = clipDrawable;
        layers[1] = clipDrawableF;
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        // ProgressBar looks these ids up to tell the track layer from the layer whose level it
        // drives.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        return layerDrawable;
    }


    /**
     * Reloads the leaderboard and repeats the constructor's split. The podium is rebuilt and the
     * grid list is trimmed before the superclass call, so the grid redraws from the new list. An
     * empty reload keeps the previous maximum.
     */
    @Override
    public void notifyDataSetChanged() {
        mPersonList = GamificationQueries.getInstance().getLeaderboard();

        if (mPersonList.size() > 0)
            mMaxPoints = mPersonList.get(0).getScore();

        if (mPersonList.size() >= 3) {
            updateTop3Raking(mPersonList.subList(0, 3));
            mPersonList = mPersonList.subList(3, mPersonList.size());
        } else {
            updateTop3Raking(mPersonList.subList(0, mPersonList.size()));
            mPersonList.clear();
        }
        super.notifyDataSetChanged();
    }


    /**
     * Caches one grid item's child views in its tag, so getView does not search for them again on
     * each rebind.
     */
    static class ViewHolder {
        MeaLightTextView positionLabel;
        MeaRegularTextView nameLabel;
        MeaRegularTextView companyLabel;
        RoundedImageViewGlide personIcon;
        MeaLightTextView pointsLabel;
        MeaDivider divider;
        ProgressBar progressBar;
        RelativeLayout entry;
    }

}
