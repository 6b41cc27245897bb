/*
 * Builds a detail screen for one exhibitor, loaded by id from the greenDAO session. onCreateView
 * only inflates the layout and keeps the inflater. onStart then fills each section from the
 * exhibitor record and its link tables: image, favourite toggle, description, goods, goods groups,
 * deeplink, persons, documents, events and contact. Each insert method fills its section or hides
 * the label, content and dividers when there is no data. Several rows lead to other fragments
 * through mViewController. The exhibitor id is saved in the instance state and reloaded in
 * onActivityCreated, which runs before onStart rebuilds the screen.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroup;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.model.greenDao.DocumentDao;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.ExhibitorHaveDocument;
import net.caldetra.mea.model.greenDao.ExhibitorHaveDocumentDao;
import net.caldetra.mea.model.greenDao.ExhibitorHaveEvent;
import net.caldetra.mea.model.greenDao.ExhibitorHaveEventDao;
import net.caldetra.mea.model.greenDao.ExhibitorHaveGoodsGroups;
import net.caldetra.mea.model.greenDao.ExhibitorHaveGoodsGroupsDao;
import net.caldetra.mea.model.greenDao.GoodsGroups;
import net.caldetra.mea.model.greenDao.GoodsGroupsDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.SubSessionHelper;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.comparators.EventStartTimeComparator;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaIconImageView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Fragment for one exhibitor; mExhibitor must be set, by the id constructor or by the restore in
 * onActivityCreated, before onStart, otherwise errorHandling runs instead of filling the view.
 */
public class ExhibitorDetailsFragment extends MeaFragment {

    private static final String TAG = ExhibitorDetailsFragment.class.getSimpleName();
    /**
     * Delay in milliseconds, passed to Handler.postDelayed, after which the "added to favourites"
     * dialog from showPopup is dismissed.
     */
    private static final int MAX_LIKE_POPUP_TIME = 1000;
    /**
     * Profile of the logged-in user, read in insertEvents to decide whether group-restricted
     * blocks are shown; it stays null while no user is logged in, which hides every restricted
     * block.
     */
    Profile mCurrentProfile = null;

    /**
     * Exhibitor row shown by this screen; null if the DAO found no row for the id, in which case
     * onStart only calls errorHandling.
     */
    private Exhibitor mExhibitor;

    /**
     * Scroll view whose position is kept by the base class through enableSaveScrollViewPosition.
     */
    private ScrollView mExhibitorDetailScrollView;
    /**
     * Root view inflated in onCreateView; every insert method looks up its widgets in it, so they
     * must run after onCreateView.
     */
    private View mExhibitorLayout;

    /**
     * mName is static, so it is shared by all instances of this fragment.
     * mLayoutInflater is overwritten on every onCreateView.
     */
    private static String mName;
    private LayoutInflater mLayoutInflater;

    /**
     * No-argument constructor, which Android uses when it recreates the fragment; mExhibitor then
     * stays null until onActivityCreated reloads it from the saved id.
     */
    public ExhibitorDetailsFragment(){
    }

    /**
     * Loads the exhibitor immediately through mDaoSession; load returns null for an unknown id,
     * which onStart handles.
     */
    public ExhibitorDetailsFragment(long exhibitorId) {
        mExhibitor = mDaoSession.getExhibitorDao().load(exhibitorId);
    }


    /**
     * Inflates the layout without attaching it to container, because the fragment system adds the
     * returned view itself. It also applies the background colour and stores the inflater for the
     * row inflation in the insert methods. No data is bound here; binding happens in onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        mExhibitorLayout = inflater.inflate(R.layout.exhibitor_details, container, false);

        mExhibitorLayout.setBackgroundColor(mColors.getBackgroundColor());

        mExhibitorDetailScrollView = (ScrollView) mExhibitorLayout.findViewById(R.id.exhibitorDetailScrollView);
        // Kept so insertGoodsGroups, insertDocuments and insertContact can inflate rows with the
        // same inflater.
        mLayoutInflater = inflater;
        enableSaveScrollViewPosition(mExhibitorDetailScrollView);

        return mExhibitorLayout;
    }

    /**
     * Fills the whole screen on each start, so the sections are rebuilt whenever the fragment
     * returns to the foreground. The list-based insert methods clear their containers first so
     * rows are not duplicated; super.onStart runs only after the binding.
     */
    @Override
    public void onStart() {

        Log.d(TAG, "onStart");

        // A missing exhibitor skips analytics, title and all sections and goes straight to the
        // error path.
        if (mExhibitor != null) {

            // send Analytics
            mPiwikTracker.trackScreenView("exhibitor-detail/" + String.valueOf(mExhibitor.getId()), mExhibitor.getName(), mActivity.getApplicationContext());

            // The profile is only fetched for a logged-in user; it must be set before
            // insertEvents, which checks group membership against it.
            if (UserManager.INSTANCE.isLoggedIn()) {
                mCurrentProfile = UserPreferences.INSTANCE.getProfile();
            }

            enableBackButton();
            setTitle(L.get(LKey.EXHIBITOR_LBL_EXHIBITOR));

            // getView returns the layout created in onCreateView, so this is the same tree as
            // mExhibitorLayout.
            MeaRegularTextView exhibitorName = (MeaRegularTextView) getView().findViewById(R.id.exhibitorName);
            exhibitorName.setText(mExhibitor.getName());
            exhibitorName.setTypeface(TypeFaces.mBold);

            // The call order follows the top-to-bottom order of sections; insertImage runs before
            // displayFavButton, which reads the same picture link to adjust its margins.
            insertImage();

            displayFavButton();

            insertDesciption();

            insertGoods();

            insertGoodsGroups();

            insertDeeplink();

            insertPersons();

            insertDocuments();

            insertEvents();

            insertContact();

        } else {
            errorHandling();
        }
        super.onStart();
    }

    /**
     * Colours the favourite button and its inner layout with the theme colours, and shows it only
     * when the convention enables exhibitor favourites. Its icon and text show the stored state,
     * and each click toggles the favourite through UserDataHelper.
     */
    private void displayFavButton(){
        final View favButton = mExhibitorLayout.findViewById(R.id.favButton);
        final MeaIconImageView favIcon = (MeaIconImageView) mExhibitorLayout.findViewById(R.id.favButtonIcon);
        final TextView favText = (TextView) mExhibitorLayout.findViewById(R.id.favText);
        favText.setTextColor(mColors.getCorporateLinkColor());
        // SRC_ATOP tints the existing background drawable while keeping its shape, for example a
        // rounded outline keeps its corners but takes the link colour.
        favButton.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        View favButtonLayout = favButton.findViewById(R.id.favButtonLayout);
        favButtonLayout.getBackground().setColorFilter(mColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

        if(mGlobalPreferences.getExhibitorsListFavEnabled()){

            // The string "null" marks a missing picture; only when an image is shown does the
            // button get the 10 px top and 35 px bottom margins.
            if(!mExhibitor.getPicturelink().equals("null")){
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) favButton.getLayoutParams();
                param.setMargins(0,10,0,35);
                favButton.setLayoutParams(param);
            }

            favButton.setVisibility(View.VISIBLE);

            // The initial icon and label come from the stored favourite state, so reopening the
            // screen shows the current state.
            if (UserDataHelper.isExhibitorFav(mExhibitor)) {
                //set icon
                favIcon.setBackgroundResource(R.drawable.fav_fill);
                //set text
                favText.setText(L.get(LKey.PERSON_DETAIL_BTN_RMV_FAV));
            } else {
                favIcon.setBackgroundResource(R.drawable.fav_line);
                favText.setText(L.get(LKey.PERSON_DETAIL_BTN_ADD_FAV));
            }

            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read again on every click instead of being cached, so the
                    // toggle always follows what UserDataHelper has stored. Removing swaps to the
                    // outline icon and the "add" label; adding swaps to the filled icon and the
                    // "remove" label.
                    if(UserDataHelper.isExhibitorFav(mExhibitor)){
                        UserDataHelper.removeExhibitorFromFav(mExhibitor);
                        favIcon.setBackground(mActivity.getResources().getDrawable(R.drawable.fav_line));
                        favText.setText(L.get(LKey.PERSON_DETAIL_BTN_ADD_FAV));
                    }else{
                        UserDataHelper.addExhibitorToFav(mExhibitor);
                        favIcon.setBackground(mActivity.getResources().getDrawable(R.drawable.fav_fill));
                        favText.setText(L.get(LKey.PERSON_DETAIL_BTN_RMV_FAV));
                        // The confirmation popup appears only when an exhibitor is added, not when
                        // it is removed.
                        showPopup();
                    }
                }
            });
        }else{
            favButton.setVisibility(View.GONE);
        }

    }

    /**
     * Shows a small borderless dialog with a white favourite icon and label, then closes it
     * automatically after MAX_LIKE_POPUP_TIME.
     */
    private void showPopup(){
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // Inflated with a null parent because the dialog becomes its container through
        // setContentView.
        View popUpView = inflater.inflate(R.layout.person_popup_fav, null);
        MeaLightTextView favTvPopup = (MeaLightTextView) popUpView.findViewById(R.id.favTvPopup);
        favTvPopup.setText(L.get(LKey.PERSON_DETAIL_LBL_FAVORITE));
        favTvPopup.setTextColor(Color.WHITE);
        ImageView favPopupIcon = (ImageView) popUpView.findViewById(R.id.favIconPopup);
        favPopupIcon.setColorFilter(Color.WHITE);
        dialog.setContentView(popUpView);
        Window dialogWindow = dialog.getWindow();
        // The transparent window background and dimAmount 0 leave only the popup content visible,
        // without darkening the screen behind it.
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        dialogWindow.getAttributes().dimAmount = 0;
        dialog.show();

        // A Handler created with no arguments posts to the current thread's looper, here the UI
        // thread, so dismiss runs on that thread after 1000 ms.
        Handler handler = new Handler();
        final Dialog finalPopupFavFragment = dialog;
        Runnable popupTimer = new Runnable() {
            @Override
            public void run() {
                finalPopupFavFragment.dismiss();
            }
        };
        handler.postDelayed(popupTimer, MAX_LIKE_POPUP_TIME);
    }

    /**
     * Sizes the header image to the full screen width with a 16:9 height, then loads the picture
     * through Glide or hides the view when there is no picture.
     */
    private void insertImage() {
        ImageView exhibitiorImage;
        exhibitiorImage = (ImageView) mExhibitorLayout.findViewById(R.id.exhibitorImageView);
        float width = AppSettings.screenWidth;
        exhibitiorImage.getLayoutParams().width = (int) width;
        // Integer truncation after the float maths; for example a width of 1080 gives 1080 * 9 /
        // 16 = 607.5, stored as 607.
        exhibitiorImage.getLayoutParams().height = (int) ((width * 9) / 16);

        if(!mExhibitor.getPicturelink().equals("null")) {
            // The placeholder is shown while loading, and dontAnimate switches off Glide's fade so
            // the image appears at once.
            MeaGlide.with(this)
                    .load(mExhibitor.getPicturelink())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.imageplaceholder)
                            .dontAnimate())
                    .into(exhibitiorImage);
        }else{
            exhibitiorImage.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the description, or hides its label, text and both dividers when it is empty. Unlike
     * the other text checks, the literal "null" is not tested here.
     */
    private void insertDesciption() {
        MeaLightTextView exhibitorDescriptionLabel = (MeaLightTextView) mExhibitorLayout.findViewById(R.id.exhibitorDescriptionLabel);
        MeaRegularTextView exhibitorDescription = (MeaRegularTextView) mExhibitorLayout.findViewById(R.id.exhibitorDescription);

        if(!mExhibitor.getDescription().isEmpty()) {
            exhibitorDescriptionLabel.setText(L.get(LKey.EXHIBITOR_LBL_DESCRIPTION));
            exhibitorDescription.setLinkTextColor(mColors.getCorporateLinkColor());
            // Utils.prepareContent turns the raw description into displayable text for this
            // exhibitor id. LinkToWebView then handles link taps and receives the exhibitor and
            // convention ids as labels.
            exhibitorDescription.setText(Utils.prepareContent(mExhibitor.getDescription(), mExhibitor.getId()));
            exhibitorDescription.setMovementMethod(new LinkToWebView(getFragmentManager(), "Exhibitor: " + mExhibitor.getId(), "ConventionId " + mGlobalPreferences.getCurrentConventionString()));
            exhibitorDescription.setBackgroundColor(mColors.getLighterBackgroundColor());
        }else{
            exhibitorDescriptionLabel.setVisibility(View.GONE);
            exhibitorDescription.setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorDescriptionTopDivider).setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorDescriptionBottomDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the goods text, treating an empty string and the literal "null" alike as absent, in
     * which case the label, text and both dividers are hidden.
     */
    private void insertGoods() {
        MeaLightTextView exhibitorGoodsLabel = (MeaLightTextView) mExhibitorLayout.findViewById(R.id.exhibitorGoodsLabel);
        MeaRegularTextView exhibitorGoods = (MeaRegularTextView) mExhibitorLayout.findViewById(R.id.exhibitorGoods);

        if(!mExhibitor.getGoods().isEmpty() && !mExhibitor.getGoods().equals("null")) {
            exhibitorGoodsLabel.setText(L.get(LKey.EXHIBITOR_LBL_GOODS));
            exhibitorGoods.setLinkTextColor(mColors.getCorporateLinkColor());
            exhibitorGoods.setText(Utils.prepareContent(mExhibitor.getGoods(), mExhibitor.getId()));
            exhibitorGoods.setTextColor(mColors.getFontColor());
            exhibitorGoods.setBackgroundColor(mColors.getLighterBackgroundColor());
        }else{
            exhibitorGoodsLabel.setVisibility(View.GONE);
            exhibitorGoods.setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorGoodsTopDivider).setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorGoodsBottomDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Lists the goods groups linked to this exhibitor through the ExhibitorHaveGoodsGroups join
     * table, sorted by name without regard to case. Each group becomes a tappable row that opens
     * the exhibitor list filtered to that group.
     */
    private void insertGoodsGroups() {
        MeaLightTextView exhibitorGoodsGroupLabel = (MeaLightTextView) mExhibitorLayout.findViewById(R.id.exhibitorGoodsGroupLabel);

        QueryBuilder jQB = mDaoSession.getGoodsGroupsDao().queryBuilder();
        jQB.join(GoodsGroupsDao.Properties.Id, ExhibitorHaveGoodsGroups.class, ExhibitorHaveGoodsGroupsDao.Properties.GoodsGroups_id)
                .where(ExhibitorHaveGoodsGroupsDao.Properties.Exhibitor_id.eq(mExhibitor.getId()));
        // Ordering by lower(name) makes the sort case-insensitive, so "apples" sorts before
        // "Bananas".
        Query query = jQB.orderRaw("lower(" + GoodsGroupsDao.Properties.Name.columnName + ")").build();

        final List<GoodsGroups> goodsGroups = query.list();

        if(!goodsGroups.isEmpty()) {
            exhibitorGoodsGroupLabel.setText(L.get(LKey.EXHIBITOR_LBL_GOODS_GROUPS));

            LinearLayout exhibitorGoodsGroupContainer = (LinearLayout) mExhibitorLayout.findViewById(R.id.exhibitorGoodsGroupContainer);
            // Clearing first keeps repeated onStart calls from stacking duplicate rows.
            exhibitorGoodsGroupContainer.removeAllViews();
            exhibitorGoodsGroupContainer.setBackgroundColor(mColors.getLighterBackgroundColor());

            for (final GoodsGroups gg : goodsGroups) {
                // Inflated with the root as parent only to resolve layout params; attachToRoot is
                // false because addView adds the row to the group container.
                RelativeLayout goods_layout = (RelativeLayout) mLayoutInflater.inflate(R.layout.item_exhibitor_goods_group, (ViewGroup) mExhibitorLayout, false);

                MeaRegularTextView goods_name = (MeaRegularTextView) goods_layout.findViewById(R.id.goodsGroupName);
                ImageView goodsArrowText = (ImageView) goods_layout.findViewById(R.id.goodsArrowText);
                goodsArrowText.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                goods_name.setText(gg.getName());
                goods_name.setTextColor(mColors.getFontColor());

                goods_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens ExhibitorsFragment with this group's id.
                        mViewController.changeFragment(new ExhibitorsFragment(gg.getId(), false, -1), true, false, false);
                    }
                });

                exhibitorGoodsGroupContainer.addView(goods_layout);
            }

            // Because the container was just cleared, the child at goodsGroups.size() - 1 is the
            // last row; its divider is hidden so no line is drawn under the final entry. With 3
            // groups, child 2 loses its divider.
            if( exhibitorGoodsGroupContainer.getChildCount() >= 1){
                View divider = exhibitorGoodsGroupContainer.getChildAt(goodsGroups.size() -1).findViewById(R.id.goodsDivider);
                divider.setVisibility(View.GONE);
            }
        }else{
            exhibitorGoodsGroupLabel.setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorGoodsGroupTopDivider).setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorGoodsGroupBottomDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the deeplink row when a label exists; the row becomes tappable with an arrow only when
     * a target link also exists. Without a label the whole section is hidden, even if a link is
     * set.
     */
    private void insertDeeplink() {
        MeaLightTextView exhibitorDeeplinkLabel = (MeaLightTextView) mExhibitorLayout.findViewById(R.id.exhibitorDeeplinkLabel);
        MeaRegularTextView exhibitorDeeplink = (MeaRegularTextView) mExhibitorLayout.findViewById(R.id.exhibitorDeeplink);
        final RelativeLayout exhibitorDeeplinkLayout = (RelativeLayout) mExhibitorLayout.findViewById(R.id.exhibitorDeeplinkLayout);

        if(!mExhibitor.getDeeplink_label().isEmpty() && !mExhibitor.getDeeplink_label().equals("null")) {

            exhibitorDeeplinkLabel.setText(L.get(LKey.EXHIBITOR_LBL_DEEPLINK));
            exhibitorDeeplink.setText(mExhibitor.getDeeplink_label());
            exhibitorDeeplink.setTextColor(mColors.getFontColor());
            exhibitorDeeplinkLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

            if(!mExhibitor.getDeeplink().isEmpty() && !mExhibitor.getDeeplink().equals("null")) {
                final View arrowView = exhibitorDeeplinkLayout.findViewById(R.id.exhibitorPlaceArrowText);
                arrowView.setVisibility(View.VISIBLE);
                exhibitorDeeplinkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] deepLinkArray = mExhibitor.getDeeplink().split("://");
                        if (deepLinkArray.length > 1) {
                            mViewController.deepLinkNavigation(deepLinkArray[1]);
                        }
                    }
                });
            }
        }else{
            exhibitorDeeplinkLayout.setVisibility(View.GONE);
            exhibitorDeeplinkLabel.setVisibility(View.GONE);
            exhibitorDeeplink.setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorDeeplinkTopDivider).setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorDeeplinkBottomDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Lists every convention profile whose exhibitor id matches as a person row, with name, round
     * thumbnail and arrow. Each row opens the matching PersonsDetailsFragment.
     */
    private void insertPersons() {
        MeaLightTextView exhibitorPersonsLabel = (MeaLightTextView) mExhibitorLayout.findViewById(R.id.exhibitorPersonsLabel);
        LinearLayout persons_container = (LinearLayout) mExhibitorLayout.findViewById(R.id.exhibitorPersonsContainer);

        List<ConventionProfile> conventionProfiles = mDaoSession.getConventionProfileDao().queryBuilder().where(ConventionProfileDao.Properties.Exhibitor_id.eq(mExhibitor.getId())).list();

        // Emptied before the check so an earlier list disappears even when the new query returns
        // no rows.
        persons_container.removeAllViews();

        if (!conventionProfiles.isEmpty()) {
            exhibitorPersonsLabel.setTextColor(mColors.getLighterFontColor());

            exhibitorPersonsLabel.setText(L.get(LKey.EXHIBITOR_LBL_PERSONS));

            for (int i = 0; i < conventionProfiles.size(); i++) {
                RelativeLayout speaker_layout = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.item_speaker_details, persons_container, false);
                speaker_layout.setBackgroundColor(mColors.getLighterBackgroundColor());

                // Only the first row gets a visible upper border; every row gets a bottom border,
                // so adjacent rows share a single line between them.
                if (i == 0) {
                    View v = speaker_layout.findViewById(R.id.upperBorder);
                    v.setBackgroundColor(mColors.getSeparatorColor());
                    v.setVisibility(View.VISIBLE);
                }

                speaker_layout.findViewById(R.id.bottomBorder).setBackgroundColor(mColors.getSeparatorColor());

                MeaRegularTextView speaker_name = (MeaRegularTextView) speaker_layout.findViewById(R.id.speakerName);
                // First and last name are joined with one space; the Person is reached through the
                // profile relation for each use.
                speaker_name.setText(conventionProfiles.get(i).getPerson().getFirstname() + " " + conventionProfiles.get(i).getPerson().getLastname());
                speaker_name.setTextColor(mColors.getCorporateLinkColor());

                RoundedImageViewGlide speaker_image = (RoundedImageViewGlide) speaker_layout.findViewById(R.id.speakerImage);
                speaker_image.setBorderColor(mColors.getCorporateBackgroundColor());


                MeaGlide.with(this)
                        .load(conventionProfiles.get(i).getPerson().getThumbnailPath())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.profile_placeholder)
                                .dontAnimate())
                        .into(speaker_image);

                ImageView speaker_arrow = (ImageView) speaker_layout.findViewById(R.id.arrowIcon);
                speaker_arrow.setColorFilter(mColors.getCorporateLinkColor());

                // Captured in a final local because the anonymous click listener may only use
                // final or effectively final locals.
                final Person finalSpeaker = conventionProfiles.get(i).getPerson();

                speaker_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewController.changeFragment(new PersonsDetailsFragment(finalSpeaker.getID()), true, true, false);
                    }
                });

                persons_container.addView(speaker_layout);
            }
        }else{
            exhibitorPersonsLabel.setVisibility(View.GONE);
            persons_container.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the documents linked to this exhibitor through ExhibitorHaveDocument for the current
     * convention only, sorted by name without regard to case. Each row opens the document in
     * CachedPdfFragment.
     */
    private void insertDocuments(){
        MeaLightTextView exhibitorDocumentsLabel = (MeaLightTextView) mExhibitorLayout.findViewById(R.id.exhibitorDocumentsLabel);
        LinearLayout exhibitorDocumentsContainer = (LinearLayout) mExhibitorLayout.findViewById(R.id.exhibitorDocumentsContainer);

        QueryBuilder jQB = mDaoSession.getDocumentDao().queryBuilder();
        jQB.join(DocumentDao.Properties.Id, ExhibitorHaveDocument.class, ExhibitorHaveDocumentDao.Properties.Document_id)
                .where(ExhibitorHaveDocumentDao.Properties.Exhibitor_id.eq(mExhibitor.getId()),
                        ExhibitorHaveDocumentDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()));

        Query query = jQB.orderRaw("lower(" + DocumentDao.Properties.Document_name.columnName + ")").build();
        final List<Document> documents = query.list();

        if(!documents.isEmpty()) {
            exhibitorDocumentsLabel.setText(L.get(LKey.EXHIBITOR_LBL_DOCUMENTS));

            exhibitorDocumentsContainer.removeAllViews();
            exhibitorDocumentsContainer.setBackgroundColor(mColors.getLighterBackgroundColor());

            for (final Document document: documents) {
                // Reuses the goods-group row layout, so the name goes into the goodsGroupName view
                // and the same arrow and divider apply.
                RelativeLayout goods_layout = (RelativeLayout) mLayoutInflater.inflate(R.layout.item_exhibitor_goods_group, (ViewGroup) mExhibitorLayout, false);

                MeaRegularTextView document_name = (MeaRegularTextView) goods_layout.findViewById(R.id.goodsGroupName);
                ImageView goodsArrowText = (ImageView) goods_layout.findViewById(R.id.goodsArrowText);
                goodsArrowText.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                document_name.setText(document.getDocument_name());
                document_name.setTextColor(mColors.getFontColor());

                goods_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewController.changeFragment(CachedPdfFragment.newInstance(document.getId(), ""), true, false, false);
                    }
                });

                exhibitorDocumentsContainer.addView(goods_layout);
            }

            // As with goods groups, the last row's divider is hidden; the index documents.size() -
            // 1 matches because the container was cleared before the loop.
            if( exhibitorDocumentsContainer.getChildCount() >= 1){
                View divider = exhibitorDocumentsContainer.getChildAt(documents.size() -1).findViewById(R.id.goodsDivider);
                divider.setVisibility(View.GONE);
            }
        }else{
            exhibitorDocumentsLabel.setVisibility(View.GONE);
            exhibitorDocumentsContainer.setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorDocumentsTopDivider).setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorDocumentsBottomDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Finds events linked to this exhibitor for the current convention. It builds one EventData
     * per block the user may see, sorts them by start time and lets SubSessionHelper render the
     * rows. When no event is linked, the section is hidden.
     */
    private void insertEvents() {
        MeaLightTextView exhibitorEventsLabel = (MeaLightTextView) mExhibitorLayout.findViewById(R.id.exhibitorEventsLabel);
        LinearLayout exhibitorEventsContainer = (LinearLayout) mExhibitorLayout.findViewById(R.id.exhibitorEventsContainer);

        QueryBuilder<Event> qb = mDaoSession.getEventDao().queryBuilder();
        qb.join(EventDao.Properties.Id, ExhibitorHaveEvent.class, ExhibitorHaveEventDao.Properties.Event_id)
                .where(ExhibitorHaveEventDao.Properties.Exhibitor_id.eq(mExhibitor.getId()),
                        ExhibitorHaveEventDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()));
        // The query has no ORDER BY; order is set later by sorting the EventData list.
        List<Event> events = qb.build().list();

        if(!events.isEmpty()) {
            exhibitorEventsLabel.setText(L.get(LKey.EXHIBITOR_LBL_EVENTS));

            List<EventData> eventDataList = new ArrayList<>();

            exhibitorEventsContainer.setBackgroundColor(mColors.getLighterBackgroundColor());

            for (Event event : events) {
                // refresh reloads the event from the database, and resetBlockList drops greenDAO's
                // cached relation so getBlockList queries the blocks again.
                event.refresh();
                event.resetBlockList();
                for (Block block: event.getBlockList()) {
                    Boolean restrictedToGroup = false;
                    Boolean userInGroup       = false;

                    // The day is taken from the block before block.refresh, then both are reloaded
                    // so times and dates reflect the current database state.
                    final Day day = block.getDay();
                    block.refresh();
                    day.refresh();

                    // All block-to-group links are loaded and scanned for this block id. Any match
                    // marks the block as restricted, and a match with one of the profile's groups
                    // marks the user as allowed.
                    List<BlockHaveUserGroup> blockHaveUserGroups = mDaoSession.getBlockHaveUserGroupDao().loadAll();
                    for (BlockHaveUserGroup bhug : blockHaveUserGroups) {
                        if (bhug.getBlock_id().longValue() == block.getId()) {
                            restrictedToGroup = true;
                            if(mCurrentProfile != null && UserManager.INSTANCE.isInGroup(mCurrentProfile, bhug.getUserGroup_id())){
                                userInGroup = true;
                            }
                        }
                    }

                    // The condition reduces to "not restricted, or user in group": an unrestricted
                    // block is always added, and a restricted block only when userInGroup is true,
                    // never for a null profile.
                    if(!(restrictedToGroup && (!userInGroup || !restrictedToGroup))){
                        // An anonymous EventData subclass; initSearchTerm returns null since these
                        // items are not part of a search.
                        eventDataList.add(new EventData(day, block, event, false) {
                            @Override
                            public String initSearchTerm() {
                                return null;
                            }
                        });
                    }
                }
            }

            // sort and attach it to eventlistcontainer
            Collections.sort(eventDataList, new EventStartTimeComparator());

            exhibitorEventsContainer.removeAllViews();
            SubSessionHelper.generateSubSessionViewList(eventDataList, exhibitorEventsContainer, null);


        }else{
            exhibitorEventsLabel.setVisibility(View.GONE);
            exhibitorEventsContainer.setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorEventsTopDivider).setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorEventsBottomDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the contact section from up to three sources: the address text, a "show on map" row
     * when usable coordinates exist, and a web link row. The whole section is hidden only when all
     * three are absent.
     */
    private void insertContact() {
        MeaLightTextView exhibitorContactLabel = (MeaLightTextView) mExhibitorLayout.findViewById(R.id.exhibitorContactLabel);
        MeaRegularTextView exhibitorContact = (MeaRegularTextView) mExhibitorLayout.findViewById(R.id.exhibitorContact);
        LinearLayout exhibitorContactContainer = (LinearLayout) mExhibitorLayout.findViewById(R.id.exhibitorContactContainer);

        // The label is set unconditionally; the final check decides whether it stays visible.
        exhibitorContactLabel.setText(L.get(LKey.EXHIBITOR_LBL_CONTACT));

        if(!mExhibitor.getAddress().isEmpty() && !mExhibitor.getAddress().equals("null")) {
            exhibitorContact.setText(Utils.prepareContent(mExhibitor.getAddress(), mExhibitor.getId()));
            exhibitorContact.setTextColor(mColors.getFontColor());
            exhibitorContact.setBackgroundColor(mColors.getLighterBackgroundColor());
            // Links in the address are opened through LinkToWebView.
            exhibitorContact.setMovementMethod(new LinkToWebView(getFragmentManager()));
        }else{
            exhibitorContact.setVisibility(View.GONE);
        }

        // The container is cleared before adding the map and web rows so repeated onStart calls do
        // not duplicate them.
        exhibitorContactContainer.removeAllViews();
        exhibitorContactContainer.setBackgroundColor(mColors.getLighterBackgroundColor());

        // Coordinates count only when both are non-empty and neither is "0" or the literal "null";
        // a value of "0" on either axis suppresses the map row.
        if(!mExhibitor.getLongitude().isEmpty() && !mExhibitor.getLatitude().isEmpty() && !mExhibitor.getLongitude().equals("0") && !mExhibitor.getLatitude().equals("0") && !mExhibitor.getLongitude().equals("null") && !mExhibitor.getLatitude().equals("null")) {
            final RelativeLayout contact_layout = (RelativeLayout) mLayoutInflater.inflate(R.layout.item_exhibitor_goods_group, (ViewGroup) mExhibitorLayout, false);
            contact_layout.setBackgroundColor(getResources().getColor(R.color.white));

            MeaRegularTextView contact_show_on_map = (MeaRegularTextView) contact_layout.findViewById(R.id.goodsGroupName);
            ImageView goodsArrowText = (ImageView) contact_layout.findViewById(R.id.goodsArrowText);
            goodsArrowText.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            contact_show_on_map.setText(L.get(LKey.EXHIBITOR_LBL_SHOW_ON_MAP));
            contact_show_on_map.setTextColor(mColors.getCorporateLinkColor());
            // The coordinate strings are parsed as Float and widened to double for LatLng; text
            // that is not numeric would throw NumberFormatException here.
            final LatLng coordinates = new LatLng(Float.valueOf(mExhibitor.getLatitude()), Float.valueOf(mExhibitor.getLongitude()));
            contact_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens MapFragment centred on the exhibitor at zoom level 17 with the
                    // exhibitor name.
                    mViewController.changeFragment(new MapFragment(coordinates, mExhibitor.getName(), 17.0F), true, true);
                }
            });
            // Each contact row starts without a divider; the two-row check below adds one back
            // where needed.
            View divider = contact_layout.findViewById(R.id.goodsDivider);
            divider.setVisibility(View.GONE);
            exhibitorContactContainer.addView(contact_layout);
        }

        if(!mExhibitor.getWeblink().isEmpty() && !mExhibitor.getWeblink().equals("null")) {
            final RelativeLayout contact_layout = (RelativeLayout) mLayoutInflater.inflate(R.layout.item_exhibitor_goods_group, (ViewGroup) mExhibitorLayout, false);
            contact_layout.setBackgroundColor(getResources().getColor(R.color.white));

            MeaRegularTextView contact_weblink = (MeaRegularTextView) contact_layout.findViewById(R.id.goodsGroupName);
            ImageView goodsArrowText = (ImageView) contact_layout.findViewById(R.id.goodsArrowText);
            goodsArrowText.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            contact_weblink.setText(mExhibitor.getWeblink());
            contact_weblink.setTextColor(mColors.getCorporateLinkColor());
            contact_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the exhibitor's web link inside the app's WebViewFragment.
                    mViewController.changeFragment(new WebViewFragment(mExhibitor.getWeblink(), true), true, true);
                }
            });
            View divider = contact_layout.findViewById(R.id.goodsDivider);
            divider.setVisibility(View.GONE);
            exhibitorContactContainer.addView(contact_layout);
        }

        // With both the map and web rows present, the first row's divider is shown again so a line
        // separates them; with a single row none is drawn.
        if( exhibitorContactContainer.getChildCount() == 2){
            View divider = exhibitorContactContainer.getChildAt(0).findViewById(R.id.goodsDivider);
            divider.setVisibility(View.VISIBLE);
        }

        // Uses the same absence rules as the checks above for address, coordinates and web link.
        // When nothing is available, the label, the address view, the container and both dividers
        // are hidden, so no empty contact block appears.
        if((mExhibitor.getAddress().isEmpty() || mExhibitor.getAddress().equals("null")) &&
           (mExhibitor.getLatitude().isEmpty() || mExhibitor.getLatitude().equals("null") || mExhibitor.getLatitude().equals("0")) &&
           (mExhibitor.getLongitude().isEmpty() || mExhibitor.getLongitude().equals("null") || mExhibitor.getLongitude().equals("0")) &&
           (mExhibitor.getWeblink().isEmpty() || mExhibitor.getWeblink().equals("null"))){
            exhibitorContactLabel.setVisibility(View.GONE);
            exhibitorContact.setVisibility(View.GONE);
            exhibitorContactContainer.setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorContactTopDivider).setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorContactBottomDivider).setVisibility(View.GONE);
        }

    }

    /**
     * With nothing on the back stack, for instance when the screen was opened directly, back goes
     * to the full exhibitor list instead of leaving; otherwise the base class handles it.
     */
    @Override
    protected void handleBackButton() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            mViewController.changeFragment(new ExhibitorsFragment(0L, false, -1), false, false);
        } else {
            super.handleBackButton();
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String newName) {
        mName = newName;
    }

    /**
     * Only the exhibitor id is saved; onActivityCreated reloads the full row from the DAO.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mExhibitor != null) {
            outState.putLong("exhibitorID", mExhibitor.getId());
        }
    }

    /**
     * Runs after onCreateView and before onStart, so a restored exhibitor is in place by the time
     * onStart fills the view. With no saved state, the value set by the constructor is kept.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mExhibitor = mDaoSession.getExhibitorDao().load(savedInstanceState.getLong("exhibitorID"));
        }
    }
}
