/*
 * Builds an agenda filter picker with three sections of tappable rows (general items, block
 * categories and rooms), each row carrying a checkmark, above a horizontal strip of chips for the
 * current selection. The selection lives in mActiveFilter, seeded from the constructor's list.
 * Tapping a row toggles its checkmark and either adds a chip and list entry or removes both
 * through removeFromSlider; a chip's close icon clears the matching row's checkmark. updateCounter
 * keeps the count label and reset-button opacity in step with the chip count. Applying hands
 * mActiveFilter to the callback and dismisses, and every step looks its views up in the layout
 * inflated by onCreateView.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.interfaces.AgendaFilterCallbacks;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockCategory;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.AgendaFilterHelper;
import net.caldetra.mea.util.AgendaFilterHelper.FilterData;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;
import net.caldetra.mea.view.customViews.text.MeaMediumTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

import static net.caldetra.mea.util.AgendaFilterHelper.UNCATEGORIZED_FILTER;
import static net.caldetra.mea.util.AgendaFilterHelper.generateCircleAgendaFilterItem;
import static net.caldetra.mea.util.AgendaFilterHelper.generateIconAgendaFilterItem;
import static net.caldetra.mea.util.AgendaFilterHelper.isFilterActive;

public class AgendaFilterFragment  extends MeaFragment {

    private static final String TAG = "AgendaFilterFragment";
    private LayoutInflater mInflater;
    private AgendaFilterCallbacks mCallback;
    private View mLayout;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private MeaButton mResetFilterButton;
    /**
     * Glyph text shown on every room row and chip; removeFromSlider compares a chip's icon text
     * against it to find room chips.
     */
    private String mRoomIcon = "\ue9f4";
    /**
     * Working selection; this list object itself is what both apply buttons pass to updateFilter.
     */
    private List<FilterData> mActiveFilter = new ArrayList<>();
    /**
     * Set by addCategoryItemToFilter to the number of queried categories, excluding the
     * uncategorized row; onStart hides the whole category section when it is zero.
     */
    private int mCategoryCounter = 0;
    /**
     * Set to the number of rooms the query returns, even those addRoomItemToFilter skips because
     * of the schedule context's room.
     */
    private int mRoomCounter = 0;
    private ScheduleContext mScheduleContext;

    public AgendaFilterFragment() {
    }

    /**
     * Only this constructor sets the callback, dismiss listener and schedule context. Entries are
     * copied into the fragment's own list, so later adds and removes do not change the caller's
     * list.
     */
    public AgendaFilterFragment(AgendaFilterCallbacks callback, DialogInterface.OnDismissListener onDismiss, List<FilterData> filterDataIn, ScheduleContext scheduleContext) {
        mCallback = callback;
        mOnDismissListener = onDismiss;
        mActiveFilter.clear();
        mActiveFilter.addAll(filterDataIn);
        mScheduleContext = scheduleContext;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // attachToRoot is false because the framework attaches the returned view itself.
        mLayout = mInflater.inflate(R.layout.agenda_filter_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    /**
     * True while the row whose name equals the localized "currently running" label is checked;
     * both apply buttons then call onLiveFilterActivated before updateFilter.
     */
    boolean isLiveActive = false;

    @Override
    public void onStart() {
        super.onStart();

        if (mScheduleContext == null){
            dismiss();
        }

        setTitleAndIcon(L.get(LKey.SCHEDULE_LBL_FILTER), R.drawable.ic_filter);

        disableMenuButton();

        // The header apply button repeats what confirmButton does, so either one commits the
        // selection.
        enableRightMultiPurposeButton(L.get(LKey.SCHEDULE_LBL_APPLY), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLiveActive){
                    mCallback.onLiveFilterActivated();
                }
                mCallback.updateFilter(mActiveFilter);
                dismiss();
            }
        });

        enableLeftMultiPurposeButton(L.get(LKey.SCHEDULE_LBL_CLOSE), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mResetFilterButton = (MeaButton) mLayout.findViewById(R.id.resetFilterButton);

        //Clear Items
        final LinearLayout updateSliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
        // onStart can run more than once for the same view, so the chips and rows are cleared and
        // rebuilt from mActiveFilter each time; otherwise they would appear twice.
        updateSliderContainer.removeAllViews();

        LinearLayout generalContainer = (LinearLayout) mLayout.findViewById(R.id.generalContainer);
        generalContainer.setBackgroundColor(mColors.getLighterBackgroundColor());
        generalContainer.removeAllViews();

        // General items carry no id and use the lighter background as their colour, so their chips
        // get that background and the separator colour as border.
        final FilterData myPlannerData = new FilterData("\uea0f", L.get(LKey.SCHEDULE_LBL_MY_PLANNER), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.GENERAL);
        final FilterData openAgendaData = new FilterData("\uea00", L.get(LKey.SCHEDULE_LBL_CURRENTLY_RUNNING), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.GENERAL);


        // General categorys
        addGeneralItemToFilter(myPlannerData, false);

        // Row order when logged in is my planner, booking (only if the preference is on),
        // currently running, then reminder; otherwise my planner then currently running. The final
        // row of each branch is the one passed true for isLastChild.
        if(UserManager.INSTANCE.isLoggedIn()){
            final FilterData reminderData = new FilterData("\uea09", L.get(LKey.SCHEDULE_LBL_REMINDER), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.GENERAL);
            final FilterData bookingmeetingData = new FilterData("\ue9ca", L.get(LKey.SCHEDULE_LBL_BOOKING), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.GENERAL);

            if(GlobalPreferences.getInstance().getBooking()) {
                addGeneralItemToFilter(bookingmeetingData, false);
            }
            addGeneralItemToFilter(openAgendaData, false);
            addGeneralItemToFilter(reminderData, true);

        }else{
            addGeneralItemToFilter(openAgendaData, true);
        }


        // Both add methods set mCategoryCounter and mRoomCounter, so they must run before the
        // visibility checks below. With a null schedule context, addRoomItemToFilter adds no rows.
        addCategoryItemToFilter();
        addRoomItemToFilter();

        MeaRegularTextView activeFilterLabel = (MeaRegularTextView) mLayout.findViewById(net.caldetra.mea.cfg.R.id.labelActiveFilter);
        // Starts at (0); updateCounter rewrites it from the chip count whenever chips change.
        activeFilterLabel.setText(L.get(LKey.SCHEDULE_LBL_ACTIVE_FILTER) + " (0)");
        activeFilterLabel.setTextColor(mColors.getLighterFontColor());

        MeaRegularTextView categoryLabel = (MeaRegularTextView) mLayout.findViewById(R.id.categoryFilterLabel);
        categoryLabel.setText(L.get(LKey.SCHEDULE_LBL_CATEGORY));
        categoryLabel.setTextColor(mColors.getLighterFontColor());
        if (mCategoryCounter == 0){
            // hide category split if we don't have categories to filter with
            categoryLabel.setVisibility(View.GONE);
            mLayout.findViewById(R.id.categoryContainer).setVisibility(View.GONE);
            mLayout.findViewById(R.id.categoryTopDivider).setVisibility(View.GONE);
            mLayout.findViewById(R.id.categoryBottomDivider).setVisibility(View.GONE);
        }

        MeaRegularTextView roomLabel = (MeaRegularTextView) mLayout.findViewById(R.id.roomFilterLabel);
        roomLabel.setText(L.get(LKey.SCHEDULE_LBL_ROOM));
        roomLabel.setTextColor(mColors.getLighterFontColor());
        if (mRoomCounter == 0){
            // hide room split if we don't have rooms to filer with
            roomLabel.setVisibility(View.GONE);
            mLayout.findViewById(R.id.roomContainer).setVisibility(View.GONE);
            mLayout.findViewById(R.id.roomTopDivider).setVisibility(View.GONE);
            mLayout.findViewById(R.id.roomBottomDivider).setVisibility(View.GONE);
        }

        mResetFilterButton.setText(L.get(LKey.SCHEDULE_LBL_RESET_FILTER));
        mResetFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final LinearLayout updateSliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
                // Rows and chips are only touched when at least one chip exists, but the selection
                // list and live flag below are reset in every case.
                if (updateSliderContainer.getChildCount() > 0) {
                    updateSliderContainer.removeAllViews();

                    // get generals
                    LinearLayout updateGeneralContainer = (LinearLayout) mLayout.findViewById(R.id.generalContainer);
                    for (int i = 0; i < updateGeneralContainer.getChildCount(); i ++) {
                        View tempContainerlevel1 = updateGeneralContainer.getChildAt(i);
                        View tempCheckMark = tempContainerlevel1.findViewById(R.id.checkmark);
                        tempCheckMark.setVisibility(View.GONE);
                    }

                    //get categories
                    LinearLayout updateCategoryContainer = (LinearLayout) mLayout.findViewById(R.id.categoryContainer);
                    for (int i = 0; i < updateCategoryContainer.getChildCount(); i ++) {
                        View tempContainerlevel1 = updateCategoryContainer.getChildAt(i);
                        View tempCheckMark = tempContainerlevel1.findViewById(R.id.checkmark);
                        tempCheckMark.setVisibility(View.GONE);
                    }

                    //get rooms
                    LinearLayout updateRoomContainer = (LinearLayout) mLayout.findViewById(R.id.roomContainer);
                    for (int i = 0; i < updateRoomContainer.getChildCount(); i ++) {
                        View tempContainerlevel1 = updateRoomContainer.getChildAt(i);
                        View tempCheckMark = tempContainerlevel1.findViewById(R.id.checkmark);
                        tempCheckMark.setVisibility(View.GONE);
                    }
                    // With the strip now empty this shows (0) and dims the reset button to half
                    // opacity.
                    updateCounter();
                }
                isLiveActive = false;
                mActiveFilter.clear();
            }
        });

        MeaButton confirmButton = (MeaButton) mLayout.findViewById(R.id.acceptFilterButton);
        confirmButton.setText(L.get(LKey.SCHEDULE_LBL_APPLY_FILTER));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isLiveActive){
                    mCallback.onLiveFilterActivated();
                }
                mCallback.updateFilter(mActiveFilter);
                dismiss();

            }
        });

        // With no saved selection the reset button starts dimmed. Otherwise each saved entry gets
        // a chip, and since chips are inserted at index 0 they end up in reverse list order.
        if (mActiveFilter.size() == 0){
            mResetFilterButton.setAlpha(0.5f);
        }else{
            updateCounter();
            for (final FilterData fData : mActiveFilter) {
                if (isFilterActive(fData, mActiveFilter)){
                    addToActiveSlider(fData);
                }
            }
        }

        // back key dismisses the dialog
        Dialog topLevelDialog = getDialog();
        // Consumes only the back key, so other keys keep their default dialog handling.
        topLevelDialog.setOnKeyListener(new Dialog.OnKeyListener(){

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    dismiss();
                    return true;
                }
                return false;
            }});
    }

    /**
     * The helper draws the row with its checkmark already shown when the item is in mActiveFilter.
     * On tap, the checkmark's visibility serves as the toggle state.
     */
    private void addGeneralItemToFilter(final FilterData filterData, final boolean isLastChild){
        final LinearLayout generalContainer = (LinearLayout) mLayout.findViewById(R.id.generalContainer);

        View generalFilterItem = generateIconAgendaFilterItem(filterData, generalContainer, AgendaFilterHelper.isFilterActive(filterData, mActiveFilter), isLastChild);
        generalFilterItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View checkmark = view.findViewById(R.id.checkmark);
                if (checkmark.getVisibility() == View.GONE) {
                    // The currently-running item is recognised only by comparing its name with the
                    // localized label.
                    if (filterData.getName().equals(L.get(LKey.SCHEDULE_LBL_CURRENTLY_RUNNING))) {
                        isLiveActive = true;
                    }
                    checkmark.setVisibility(View.VISIBLE);
                    addToActiveSlider(filterData);
                    mActiveFilter.add(filterData);

                    // Moves accessibility focus back to the tapped row after the chip is added.
                    AccessibilityHelper.Companion.requestFocus(view);

                } else {
                    if (filterData.getName().equals(L.get(LKey.SCHEDULE_LBL_CURRENTLY_RUNNING))) {
                        isLiveActive = false;
                    }
                    checkmark.setVisibility(View.GONE);
                    // Unchecking passes icon and name so removeFromSlider can drop both the chip
                    // and the list entry.
                    removeFromSlider(filterData.getIcon(), filterData.getName());
                }
            }
        });
        generalContainer.addView(generalFilterItem);
    }

    private void addCategoryItemToFilter() {
        final LinearLayout categoryContainer = (LinearLayout) mLayout.findViewById(R.id.categoryContainer);
        categoryContainer.setBackgroundColor(mColors.getLighterBackgroundColor());
        categoryContainer.removeAllViews();

        List<BlockCategory> categoryList;

        // Categories come prefiltered by the context's cats only when a context exists, it is not
        // planner-only and cats is set; otherwise every block category is queried.
        if (mScheduleContext != null && !mScheduleContext.isPlannerOnly && mScheduleContext.cats != null) {
            categoryList = BlockQueries.getInstance().getBlockCategoriesPrefiltered(mScheduleContext.cats);
        } else {
            categoryList = BlockQueries.getInstance().getBlockCategories();
        }

        mCategoryCounter = categoryList.size();

        //UnCategorizedFilter
        final FilterData unCatFilter = new FilterData(null, UNCATEGORIZED_FILTER, null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.CATEGORY);
        View filterItem = generateCircleAgendaFilterItem(unCatFilter, categoryContainer, isFilterActive(unCatFilter, mActiveFilter), false);
        filterItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View checkmark = filterItem.findViewById(R.id.checkmark);
                if (checkmark.getVisibility() == View.GONE) {
                    checkmark.setVisibility(View.VISIBLE);
                    addToActiveSlider(unCatFilter);
                    mActiveFilter.add(unCatFilter);
                } else {
                    checkmark.setVisibility(View.GONE);
                    removeFromSlider(null, UNCATEGORIZED_FILTER);
                }
            }
        });
        categoryContainer.addView(filterItem);

        //Add Filter Category
        for (int i = 0; i < mCategoryCounter; i++) {
            final BlockCategory currentCategory = categoryList.get(i);
            // Color.parseColor throws IllegalArgumentException for a colour string it cannot
            // parse. The category id is kept so addToActiveSlider can write it into the chip's
            // filterKey view.
            final FilterData filterData = new FilterData(null, currentCategory.getName(), currentCategory.getId(), Color.parseColor(currentCategory.getColor()), AgendaFilterHelper.eType.CATEGORY);
            boolean featured = isFilterActive(filterData, mActiveFilter);

            boolean isLast = false;
            // Only the final category gets isLast, e.g. with 3 categories only i == 2.
            if (i == categoryList.size() - 1){
                isLast = true;
            }

            View categoryFilterItem = generateCircleAgendaFilterItem(filterData, categoryContainer, featured, isLast);

            categoryFilterItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    View checkmark = view.findViewById(R.id.checkmark);
                    if (checkmark.getVisibility() == View.GONE) {
                        checkmark.setVisibility(View.VISIBLE);
                        addToActiveSlider(filterData);
                        mActiveFilter.add(filterData);

                    } else {
                        checkmark.setVisibility(View.GONE);
                        // Category chips show no icon, so removal matches by null icon and the
                        // category name.
                        removeFromSlider(null, currentCategory.getName());
                    }
                }
            });

            categoryContainer.addView(categoryFilterItem);
        }
    }

    private void addRoomItemToFilter() {
        final LinearLayout roomContainer = (LinearLayout) mLayout.findViewById(R.id.roomContainer);
        roomContainer.setBackgroundColor(mColors.getLighterBackgroundColor());
        roomContainer.removeAllViews();

        // Every room is queried; a row is added only when a schedule context exists and it either
        // names no room or names this block's room.
        List<Block> roomList = BlockQueries.getInstance().getBlockRooms();

        View filterItem = null;

        mRoomCounter = roomList.size();

        //Add Filter Room
        for (int i = 0; i < mRoomCounter; i++) {
            final Block currentBlock = roomList.get(i);
            if (mScheduleContext != null && (mScheduleContext.room == null || currentBlock.getRoom().equals(mScheduleContext.room))) {
                final FilterData filterData = new FilterData(mRoomIcon, currentBlock.getRoom(), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.ROOM);
                boolean featured = isFilterActive(filterData, mActiveFilter);

                boolean isLast = false;
                if (i == roomList.size() - 1){
                    isLast = true;
                }

                filterItem = generateIconAgendaFilterItem(filterData, roomContainer, featured, isLast);
                filterItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        View checkmark = view.findViewById(R.id.checkmark);
                        if (checkmark.getVisibility() == View.GONE) {
                            checkmark.setVisibility(View.VISIBLE);
                            addToActiveSlider(filterData);
                            mActiveFilter.add(filterData);
                        } else {
                            checkmark.setVisibility(View.GONE);
                            // Room chips show mRoomIcon, so removal matches by that glyph and the
                            // room name.
                            removeFromSlider(mRoomIcon, currentBlock.getRoom());
                        }
                    }
                });

                roomContainer.addView(filterItem);
            }
        }
    }

    /**
     * Inflates one chip and colours its layered background: the border layer takes the category
     * colour for categories and the separator colour otherwise, and the background layer always
     * takes the filter's colour.
     */
    private void addToActiveSlider(FilterData filterData) {
        final LinearLayout sliderLayout = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
        View horizontalSlideritem = mInflater.inflate(R.layout.item_filter_active, sliderLayout, false);
        LayerDrawable layerDrawable = (LayerDrawable) horizontalSlideritem.getBackground();
        GradientDrawable borderDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.border);
        GradientDrawable bgDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background);

        if(filterData.getType() == AgendaFilterHelper.eType.CATEGORY) {
            borderDrawable.setColor(filterData.getColor());
        } else{
            borderDrawable.setColor(mColors.getSeparatorColor());
        }
        bgDrawable.setColor(filterData.getColor());

        MeaMediumTextView filterText = (MeaMediumTextView) horizontalSlideritem.findViewById(R.id.filterName);
        MeaIcoMoonTextView filterIcon = (MeaIcoMoonTextView) horizontalSlideritem.findViewById(R.id.filterIcon);
        ImageView closeIcon = (ImageView) horizontalSlideritem.findViewById(R.id.closeIcon);

        // Uncategorized chips use the font colour and tint the close icon; other categories use
        // the corporate contrast colour with no tint; general and room chips also show their icon
        // glyph. mutate() keeps each tint from reaching other drawables that share the same image
        // state.
        if (filterData.getType()  == AgendaFilterHelper.eType.CATEGORY) {
            if(filterData.getName().equals(UNCATEGORIZED_FILTER)){
                filterText.setTextColor(mColors.getFontColor());
                closeIcon.getDrawable().mutate().setColorFilter(mColors.getFontColor(), PorterDuff.Mode.SRC_ATOP);
            }else{
                filterText.setTextColor(mColors.getCorporateContrastColor());
                closeIcon.getDrawable().mutate().setColorFilter(null);
            }
        } else {
            filterIcon.setText(filterData.getIcon());
            filterIcon.setTextColor(mColors.getFontColor());
            filterIcon.setVisibility(View.VISIBLE);
            filterText.setTextColor(mColors.getFontColor());
            // change close icon color
            closeIcon.getDrawable().mutate().setColorFilter(mColors.getFontColor(), PorterDuff.Mode.SRC_ATOP);
        }
        filterText.setText(filterData.getName());

        // Only categories carry an id, so only their chips get the filterKey text.
        if (filterData.getId() != null) {
            TextView filterKey = (TextView) horizontalSlideritem.findViewById(R.id.filterKey);
            filterKey.setText(filterData.getId().toString());
        }

        final FilterData checkmarkFilterData = filterData;
        horizontalSlideritem.findViewById(R.id.closeIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout sectionContainer;

                // Picks the section matching the chip's type, then hides the checkmark of the
                // first row there whose name text equals the chip's name.
                switch(checkmarkFilterData.getType()){
                    case ROOM:
                        sectionContainer = (LinearLayout) mLayout.findViewById(R.id.roomContainer);
                        break;
                    case CATEGORY:
                        sectionContainer = (LinearLayout) mLayout.findViewById(R.id.categoryContainer);
                        break;
                    case GENERAL:
                        sectionContainer = (LinearLayout) mLayout.findViewById(R.id.generalContainer);
                        break;
                    default:
                        sectionContainer = (LinearLayout) mLayout.findViewById(R.id.generalContainer);
                        break;
                }
                for (int i = 0; i < sectionContainer.getChildCount(); i ++) {

                    View tempContainerlevel1 = sectionContainer.getChildAt(i);

                    MeaRegularTextView filterText = (MeaRegularTextView) tempContainerlevel1.findViewById(R.id.filterName);

                    if (filterText.getText().toString().equals(checkmarkFilterData.getName())) {
                        tempContainerlevel1.findViewById(R.id.checkmark).setVisibility(View.GONE);
                        break;
                    }
                }
                final LinearLayout updateSliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
                // Removes the first entry equal to this FilterData and clears the live flag if it
                // is the currently-running item, before the chip is removed and the count
                // refreshed.
                mActiveFilter.remove(checkmarkFilterData);
                if (checkmarkFilterData.getName().equals(L.get(LKey.SCHEDULE_LBL_CURRENTLY_RUNNING))) {
                    isLiveActive = false;
                }
                updateSliderContainer.removeView(horizontalSlideritem);
                updateCounter();
            }
        });

        // Index 0 puts the newest chip at the start of the strip; the counter is refreshed right
        // after.
        sliderLayout.addView(horizontalSlideritem, 0);
        updateCounter();
    }

    /**
     * Finds the first chip that matches and removes it along with the first matching mActiveFilter
     * entry. A non-null icon needs a visible icon with that glyph and the same name; a null icon
     * needs a hidden icon and the same name. If no chip matches, the list is left unchanged, but
     * the counter is still refreshed.
     */
    private void removeFromSlider(String icon, String name) {
        final LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);

        for (int i = 0; i < sliderContainer.getChildCount(); i ++) {
            View tempContainerlevel1 = sliderContainer.getChildAt(i);
            MeaMediumTextView currentNameText = (MeaMediumTextView) tempContainerlevel1.findViewById(R.id.filterName);
            MeaIcoMoonTextView currentIconText = (MeaIcoMoonTextView) tempContainerlevel1.findViewById(R.id.filterIcon);

            if (icon != null && currentIconText.getVisibility() != View.GONE && currentIconText.getText().equals(icon)){
                if (currentNameText.getText().toString().equals(name)){
                    // Only entries with the same icon and name are removed, so a same-named entry
                    // of another kind stays selected.
                    for (int y = 0; y < mActiveFilter.size(); y++){
                        FilterData filterData = mActiveFilter.get(y);
                        if (filterData.getIcon() != null && filterData.getIcon().equals(icon)){
                            if (filterData.getName().equals(name)){
                                mActiveFilter.remove(y);
                                break;
                            }
                        }
                    }
                    sliderContainer.removeView(tempContainerlevel1);
                    break;
                }
            } else if (icon == null && currentIconText.getVisibility() == View.GONE && currentNameText.getText().toString().equals(name)){
                for (int y = 0; y < mActiveFilter.size(); y++){
                    FilterData filterData = mActiveFilter.get(y);
                    if (filterData.getIcon() == null){
                        if (filterData.getName().equals(name)){
                            mActiveFilter.remove(y);
                            break;
                        }
                    }
                }
                sliderContainer.removeView(tempContainerlevel1);
                break;
            }
        }
        updateCounter();
    }


    /**
     * The count comes from the number of chips in the strip, not from mActiveFilter. The reset
     * button is shown at half opacity when the strip is empty and at full opacity otherwise.
     */
    private void updateCounter(){

        LinearLayout updateSliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
        int activeLabelCount = updateSliderContainer.getChildCount();
        MeaRegularTextView activeFilterLabel = (MeaRegularTextView) mLayout.findViewById(net.caldetra.mea.cfg.R.id.labelActiveFilter);
        activeFilterLabel.setText(L.get(LKey.SCHEDULE_LBL_ACTIVE_FILTER) + " ("+activeLabelCount+")");
        activeFilterLabel.setTextColor(mColors.getLighterFontColor());

        if(activeLabelCount == 0) {
            mResetFilterButton.setAlpha(0.5f);
        }else{
            mResetFilterButton.setAlpha(1.0f);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the working selection when the fragment is destroyed.
        mActiveFilter.clear();
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The caller's dismiss listener, if any, runs before the superclass handles the dismissal.
        if(mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {}

}
