/*
 * Feeds a horizontal dashboard slider of person cards for one group. The constructor stores the
 * filter settings, builds a PersonQueries bound to that single group and calls refreshData.
 * refreshData loads the sorted persons and reshapes the list: it is cut to mLimit entries plus a
 * trailing "show all" entry with ID "-1", or it is replaced by four "dummy" placeholders when
 * empty. onBindViewHolder picks one of three tile kinds by that ID: the show-all arrow, a grey
 * placeholder, or a real person with thumbnail, blurred hero image and an optional extra text
 * line. Holders are reused across tile kinds, so each bind first resets the views the other kinds
 * change, and onViewRecycled cancels pending image loads.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.MetaQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.image.BlurTransformation;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.PersonListConfiguration;
import net.caldetra.mea.model.greenDao.PersonMetaFields;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.PersonListFragment;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;

public class DashboardSliderRecyclerViewAdapter extends RecyclerView.Adapter<DashboardSliderRecyclerViewAdapter.SliderViewHolder> {
    private final static String TAG = "PersonRecyclerViewAdapter";
    protected Activity mActivity;
    protected List<Person> mPersonsList;
    /**
     * Number of persons the query returned before any cut or placeholders were applied; the
     * show-all tile prints this count, not the number of visible cards.
     */
    private int mListSize = 0;
    /**
     * True only while the list holds the four placeholder persons; reset at the start of every
     * refreshData.
     */
    private boolean mIsDummyList = false;
    private String mSort;
    private Boolean mFavOnly;
    private Long mGroupId;
    /**
     * Maximum number of real persons shown before the show-all tile; 0 disables the cut.
     */
    private int mLimit;
    /**
     * Display mode for the line under the name: "name+primary" or "name+secondary" picks a meta
     * field, and any other value shows names only.
     */
    private String mDisplay;
    protected PersonDao mPersonDao;
    protected GlobalPreferences mGlobalPreferences;
    protected MeaColor mColors;
    protected PersonQueries mPersonQueries;
    private boolean mOnlyWithImage;
    /**
     * Holds the logged-in user's ID, or "-1" when no user is logged in.
     */
    protected String mMemberId;

    /**
     * Every field used by refreshData must be set before the call at the end, because the list is
     * built here, before the first layout pass.
     */
    public DashboardSliderRecyclerViewAdapter(Activity activity, Long groupId, boolean favOnly, String sort, String display, int limit, boolean onlyWithImage) {
        mActivity = activity;
        mGroupId = groupId;
        mPersonDao = DatabaseController.getDaoSession().getPersonDao();
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();
        mFavOnly = favOnly;
        mSort = sort;
        mDisplay = display;
        mLimit = limit;
        mOnlyWithImage = onlyWithImage;
        mPersonQueries = new PersonQueries();
        // The query is limited to this one group for every later refresh.
        mPersonQueries.setGroupIds(Collections.singletonList(mGroupId));
        if (UserManager.INSTANCE.isLoggedIn()) {
            mMemberId = UserPreferences.INSTANCE.getCurrentUserId();
        } else {
            mMemberId = "-1";
        }

        refreshData();
    }

    public void refreshData(){
        Log.d(TAG, "refreshData");
        mIsDummyList = false;
        // The query applies sort order, favourites filter and the only-with-image filter; the
        // result is then trimmed or replaced below.
        mPersonsList = mPersonQueries.getPersonListWithGroupSorted(mSort, mFavOnly, mOnlyWithImage);

        mListSize = mPersonsList.size();


        // The cut applies only to non-favourite lists with a non-zero limit. Example: 8 persons
        // with mLimit 5 keeps persons 0 to 4 and appends the "-1" entry, so getItemCount is 6
        // while mListSize stays 8.
        if (!mFavOnly && mListSize > mLimit && mLimit != 0){
            mPersonsList = mPersonsList.subList(0, mLimit);
            // The ID "-1" is the sentinel that onBindViewHolder turns into the show-all tile.
            mPersonsList.add(new Person("-1"));
        }else if ((mFavOnly || mSort.equals("checkin")) && mListSize == 0){
            // Four placeholder persons with IDs "dummy0".."dummy3" fill an empty slider, and
            // isDummyList() then reports true until a later refresh finds persons.
            mPersonsList = new ArrayList();
           for (int i = 0; i < 4; i++){
               mPersonsList.add(new Person("dummy" + i));
           }
            mIsDummyList = true;
        }else if (mListSize == 0){
            mPersonsList = new ArrayList();
            for (int i = 0; i < 4; i++){
                mPersonsList.add(new Person("dummy" + i));
            }
            mIsDummyList = true;
        }

        // Called on every path, including the unchanged full list, so the slider redraws after
        // each refresh.
        notifyDataSetChanged();
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated layout's root must be a CardView, because it is cast to one below.
        View v = mActivity.getLayoutInflater().inflate(R.layout.dashboard_slider_item, parent, false);

        final CardView card = (CardView) v;
        card.setCardBackgroundColor(mActivity.getResources().getColor(R.color.white));
        card.setCardElevation(0);
        card.setPreventCornerOverlap(false);

        // setRadius takes pixels, so these corners do not scale with screen density; devices below
        // Lollipop get square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            card.setRadius(4);
        } else {
            card.setRadius(0);
        }

        return new SliderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SliderViewHolder holder,int position) {
        final Person currentPerson = mPersonsList.get(position);

        // A holder bound as a placeholder before keeps its hidden first name, grey bars, margins
        // and heights; they are reset here and the placeholder branch sets them again.
        holder.firstName.setVisibility(View.VISIBLE);
        holder.lastName.setBackground(null);
        holder.company.setBackground(null);
        ((LinearLayout.LayoutParams) holder.lastName.getLayoutParams()).setMargins(0, 0, 0, 0);
        ((LinearLayout.LayoutParams) holder.company.getLayoutParams()).setMargins(0, 0, 0, 0);
        holder.lastName.setMinHeight(0);
        holder.lastName.setMaxHeight(Integer.MAX_VALUE);
        holder.company.setMinHeight(0);
        holder.company.setMaxHeight(Integer.MAX_VALUE);

        // Show-all tile: an arrow icon tinted in the link colour, a label, and a tap that opens
        // the full person list.
        if (mPersonsList.get(position).getID().equals("-1")) {
            holder.sliderImage.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

            int padding = 0;

            // The arrow is inset by 15 dp on phones and by 30 dp on tablets, converted to pixels.
            if (!Utils.isTablet(mActivity)) {
                padding = (int) Utils.convertDpToPixel(15);
            } else {
                padding = (int) Utils.convertDpToPixel(30);
            }
            holder.sliderImage.setPadding(padding,padding,padding,padding);

            holder.sliderImage.setImageResource(R.drawable.arrow);

            // Sorts "setup_complete" and "checkin" get a plain label. Any other sort gets the
            // counter label, with mListSize filled in; for the 8-person example this shows 8.
            if (mSort.equals("setup_complete") || mSort.equals("checkin")) {
                holder.firstName.setText(L.get(LKey.DASHBOARD_LBL_PERSON_SHOW_ALL));
            } else {
                holder.firstName.setText(L.get(LKey.DASHBOARD_LBL_PERSON_SHOW_ALL_COUNTER));
                String name = holder.firstName.getText().toString();
                holder.firstName.setText(String.format(Utils.replaceInFormat(name,"%1s"), String.valueOf(mListSize)));
            }

            holder.firstName.setTextColor(mColors.getCorporateLinkColor());

            // set click listener
            holder.listEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeaFragment meaFragment = new PersonListFragment(mGroupId);
                    meaFragment.setName(L.get(LKey.PERSONS_NAV_ITEM_TITLE));
                    Bundle bundle = new Bundle();
                    // Tells the opened PersonListFragment that it was reached from the dashboard.
                    bundle.putBoolean("fromDashboard", true);
                    meaFragment.setArguments(bundle);
                    // The target fragment is built with this adapter's group ID, so it lists the
                    // same group.
                    ViewController.getInstance().changeFragment(meaFragment, true, true);
                }
            });

            // These views are shown again only in the non-show-all branch below.
            holder.sliderHeroImage.setVisibility(View.GONE);
            holder.lastName.setVisibility(View.GONE);
            holder.company.setVisibility(View.GONE);
        }
        else {


            // The placeholder tile draws grey bars in place of text, with its own margins and
            // heights.
            if (currentPerson.getID().startsWith("dummy")){
                // Removes the tint and padding a previous show-all bind may have left on this
                // holder.
                holder.sliderImage.clearColorFilter();
                holder.sliderImage.setPadding(0,0,0,0);
                holder.sliderImage.setBackgroundColor(mActivity.getResources().getColor(R.color.DashboardPlaceholderColor));
                holder.sliderHeroImage.setBackgroundColor(mActivity.getResources().getColor(R.color.heroImageBackgroundColor));

                holder.firstName.setText("");
                holder.firstName.setVisibility(View.GONE);
                holder.lastName.setBackgroundColor(mActivity.getResources().getColor(R.color.DashboardPlaceholderColor));
                holder.lastName.setText("");
                holder.company.setText("");
                holder.company.setBackgroundColor(mActivity.getResources().getColor(R.color.DashboardPlaceholderColor));
                // A null listener keeps placeholder cards from reacting to taps.
                holder.listEntry.setOnClickListener(null);


                ((LinearLayout.LayoutParams) holder.company.getLayoutParams()).leftMargin = (int) Utils.convertDpToPixel(25);
                ((LinearLayout.LayoutParams) holder.company.getLayoutParams()).topMargin = (int) Utils.convertDpToPixel(10);
                ((LinearLayout.LayoutParams) holder.company.getLayoutParams()).rightMargin = (int) Utils.convertDpToPixel(25);
                ((LinearLayout.LayoutParams) holder.lastName.getLayoutParams()).leftMargin = (int) Utils.convertDpToPixel(40);
                ((LinearLayout.LayoutParams) holder.lastName.getLayoutParams()).rightMargin = (int) Utils.convertDpToPixel(40);
                // Gives the empty text views a fixed 15 dp height so the grey bars are visible
                // without text.
                holder.lastName.setHeight((int) Utils.convertDpToPixel(15));
                holder.company.setHeight((int) Utils.convertDpToPixel(15));
            } else {

                // Real person card; the tint and padding left by a show-all bind are cleared
                // before the thumbnail loads.
                holder.sliderImage.clearColorFilter();
                holder.sliderImage.setPadding(0,0,0,0);
                // Loads the thumbnail with a placeholder drawable, caches only the decoded
                // resource on disk, and disables the fade so recycled cards do not flicker.
                MeaGlide.with(mActivity).load(currentPerson.getThumbnailPath())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.profile_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .dontAnimate()
                    )
                .into(holder.sliderImage);

                // The blurred hero image is loaded only when the path is non-null and is not the
                // literal text "null".
                if (currentPerson.getThumbnailPath() != null && !currentPerson.getThumbnailPath().equals("null")) {
                    MeaGlide.with(mActivity)
                            .load(currentPerson.getThumbnailPath())
                            .apply(RequestOptions.bitmapTransform(new BlurTransformation(mActivity, 15, 1))
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .dontAnimate())
                            .into(holder.sliderHeroImage);
                }else{
                    // Cancels any pending hero load from an earlier bind of this holder, so an old
                    // image cannot land on the wrong person.
                    Glide.with(mActivity).clear(holder.sliderHeroImage);
                    holder.sliderHeroImage.setImageDrawable(null);
                    holder.sliderHeroImage.setBackgroundColor(mActivity.getResources().getColor(R.color.heroImageBackgroundColor));
                }


                holder.firstName.setText(currentPerson.getFirstname());
                holder.firstName.setVisibility(View.VISIBLE);
                holder.firstName.setTextColor(mColors.getFontColor());
                holder.lastName.setText(currentPerson.getLastname());
                holder.lastName.setTextColor(mColors.getFontColor());
                // The list configuration for the current convention names which meta fields count
                // as primary and secondary; each field is loaded for this person only when its ID
                // is set.
                PersonListConfiguration listConfiguration = MetaQueries.getInstance().getPersonListConfiguration(mGlobalPreferences.getCurrentConventionString());
                PersonMetaFields primaryField = null;
                PersonMetaFields secondField = null;

                if (listConfiguration != null) {

                    if (listConfiguration.getPrimaryId() != null) {
                        primaryField = MetaQueries.getInstance().getPersonMetaField(currentPerson.getID(), listConfiguration.getPrimaryId());
                    }
                    if ( listConfiguration.getSecondId() != null){
                        secondField = MetaQueries.getInstance().getPersonMetaField(currentPerson.getID(), listConfiguration.getSecondId());
                    }
                }

                // Restores the first-name padding captured when the holder was created, because
                // the no-extra-line case below sets it to zero.
                holder.firstName.setPadding(holder.firstNamePadding[0], holder.firstNamePadding[1], holder.firstNamePadding[2], holder.firstNamePadding[3]);
                // The primary field is used only in "name+primary" mode and the secondary field
                // only in "name+secondary" mode, and in both cases only when the value has
                // content.
                if (primaryField != null && Utils.hasContent(primaryField.getDataValue()) && mDisplay.equals("name+primary")) {
                    holder.company.setVisibility(View.VISIBLE);
                    holder.company.setText(primaryField.getDataValue());
                    holder.company.setTextColor(mColors.getFontColor());
                } else if (secondField != null && Utils.hasContent(secondField.getDataValue())  && mDisplay.equals("name+secondary")) {
                    holder.company.setVisibility(View.VISIBLE);
                    holder.company.setText(secondField.getDataValue());
                    holder.company.setTextColor(mColors.getFontColor());
                } else {
                    holder.company.setText("");
                    holder.company.setVisibility(View.GONE);
                    holder.firstName.setPadding(0,0,0,0);
                }


                // Klick Listener für einzelne Personen
                holder.listEntry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // currentPerson is final, so the listener opens the details of the person
                        // bound at this moment.
                        ViewController.getInstance().changeFragment(new PersonsDetailsFragment(currentPerson.getID()), true, true);
                    }
                });
            }

            // Edge cards get the wider start/end margin on their outer side. In a 6-item list,
            // position 0 gets it on the left and position 5 on the right; every other side gets
            // the normal item margin.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.listEntry.getLayoutParams();
            if (position == 0){
                params.leftMargin = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashItemMarginStartEnd);
            }else {
                params.leftMargin = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashItemMargin);
            }
            if (position + 1 == mPersonsList.size()){
                params.rightMargin = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashItemMarginStartEnd);
            }else{
                params.rightMargin = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashItemMargin);
            }
            holder.listEntry.setLayoutParams(params);
            // Shows the views that a previous show-all bind hid.
            holder.sliderHeroImage.setVisibility(View.VISIBLE);
            holder.lastName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels both image loads and drops the show-all tint before the holder is reused for another
     * position.
     */
    @Override
    public void onViewRecycled(SliderViewHolder holder) {
        super.onViewRecycled(holder);
        Glide.with(mActivity).clear(holder.sliderHeroImage);
        Glide.with(mActivity).clear(holder.sliderImage);
        holder.sliderImage.clearColorFilter();
    }


    @Override
    public int getItemCount() {
        // Returns 0 while the list is still null.
        return (mPersonsList != null ? mPersonsList.size() : 0);
    }

    /**
     * Lets callers know that the slider shows placeholders instead of real persons.
     */
    public boolean isDummyList() {
        return mIsDummyList;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the card's child views so each bind avoids findViewById lookups.
     */
    public static class SliderViewHolder extends RecyclerView.ViewHolder {
        ImageView sliderHeroImage;
        RoundedImageViewGlide sliderImage;
        MeaRegularTextView firstName;
        MeaRegularTextView lastName;
        MeaRegularTextView company;
        CardView listEntry;
        int[] firstNamePadding;

        public SliderViewHolder(View itemView) {
            super(itemView);
            sliderHeroImage = (ImageView) itemView.findViewById(R.id.sliderItemHeroImage);
            sliderImage = (RoundedImageViewGlide) itemView.findViewById(R.id.sliderItemImage);
            firstName = (MeaRegularTextView) itemView.findViewById(R.id.sliderItemFirstName);
            lastName = (MeaRegularTextView) itemView.findViewById(R.id.sliderItemLastName);
            company = (MeaRegularTextView) itemView.findViewById(R.id.sliderItemCompany);
            listEntry = (CardView) itemView.findViewById(R.id.slider_card);
            // Records the layout's original first-name padding, in left, top, right, bottom order,
            // so onBindViewHolder can restore it after zeroing it.
            firstNamePadding = new int[]{firstName.getPaddingLeft(), firstName.getPaddingTop(), firstName.getPaddingRight(), firstName.getPaddingBottom()};
        }
    }
}
