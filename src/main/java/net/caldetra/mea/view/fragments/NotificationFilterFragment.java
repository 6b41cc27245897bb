/*
 * Lets the user pick notification categories in a dialog and hands the chosen set back to
 * NotificationCenterFragment. The selection is kept as category enum names: onCreate copies the
 * center's saved list into mFilterList, and onStart builds one tappable row per category plus a
 * chip in the slider for each selected one. Taps keep the rows' checkmarks and the chips in step.
 * The slider chips are the working selection: getActiveItems reads their hidden keys, and the
 * apply and accept buttons store that list through setFilteredList before dismissing. onPause
 * copies the chips back into mFilterList, so a later onStart rebuilds the same in-progress
 * selection.
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.NotificationConst.eNotificationType;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaIconImageView;
import net.caldetra.mea.view.customViews.text.MeaMediumTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Dialog fragment for choosing which notification categories are shown.
 */
public class NotificationFilterFragment extends MeaFragment{

    private static final String TAG = "NotificationFilterFragment";

    /**
     * Kept from onCreateView so that rows and chips can be inflated later, in onStart and in tap
     * handlers.
     */
    private LayoutInflater mInflater;
    private MeaButton mResetFilterButton;
    /**
     * Category enum names, read by isFilterActive to decide the initial checkmarks and chips. It
     * starts as a copy of the center's list and is replaced on pause by the current chip keys.
     */
    private List<String> mFilterList = new ArrayList<>();
    /**
     * Set only by the one-argument constructor; onDismiss forwards to it.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * Root view from onCreateView. Every lookup in onStart, the tap handlers and updateCounter
     * goes through it, so they all need onCreateView to have run first.
     */
    private View mLayout;

    public NotificationFilterFragment() {
    }

    public NotificationFilterFragment(DialogInterface.OnDismissListener onDismissListener) {
            super();
        this.mOnDismissListener = onDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Copies the center's list rather than holding it, so toggling here changes nothing there
        // until apply or accept.
        mFilterList.clear();
        mFilterList.addAll(NotificationCenterFragment.getFilteredList());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        mLayout = mInflater.inflate(R.layout.notification_filter_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleAndIcon(L.get(LKey.NOTIFICATION_LBL_FILTER), R.drawable.ic_filter);
        disableMenuButton();

        // Apply and the accept button at the bottom do the same thing: they store the chip keys
        // and close.
        enableRightMultiPurposeButton(L.get(LKey.GENERAL_BTN_APPLY), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationCenterFragment.setFilteredList(getActiveItems());
                NotificationFilterFragment.this.dismiss();
            }
        });

        // Close dismisses without storing, so the center keeps its previous list.
        enableLeftMultiPurposeButton(L.get(LKey.GENERAL_BTN_CLOSE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationFilterFragment.this.dismiss();
            }
        });

        // Init Views
        mResetFilterButton = (MeaButton) mLayout.findViewById(R.id.resetFilterButton);
        LinearLayout filterContainer = (LinearLayout) mLayout.findViewById(R.id.container);
        filterContainer.setBackgroundColor(mColors.getLighterBackgroundColor());
        // Both containers are emptied first because onStart runs again when the dialog returns
        // from the background; without this, rows and chips would be added a second time.
        filterContainer.removeAllViews();
        LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
        sliderContainer.removeAllViews();
        
        // Rows are added in this fixed order. SYSTEM must stay last, because addItemToFilter hides
        // its divider as the final row.
        addItemToFilter(eNotificationType.CHAT, filterContainer);
        addItemToFilter(eNotificationType.BEACON, filterContainer);
        addItemToFilter(eNotificationType.NEWS, filterContainer);
        addItemToFilter(eNotificationType.PUSH, filterContainer);
        // The reminder row exists only for logged-in users, and the chip loop below applies the
        // same rule.
        if(UserManager.INSTANCE.isLoggedIn()){
            addItemToFilter(eNotificationType.REMINDER, filterContainer);
        }
        addItemToFilter(eNotificationType.SYSTEM, filterContainer);

        // Init texts
        MeaRegularTextView labelActiveCategories = (MeaRegularTextView) mLayout.findViewById(net.caldetra.mea.cfg.R.id.labelActiveFilter);
        // Starts at zero; updateCounter rewrites it once chips exist.
        labelActiveCategories.setText(L.get(LKey.NOTIFICATION_LBL_ACTIVE_CATEGORIES) + " (0)");
        labelActiveCategories.setTextColor(mColors.getLighterFontColor());

        MeaRegularTextView filteredCategories = (MeaRegularTextView) mLayout.findViewById(R.id.labelFilterList);
        filteredCategories.setText(L.get(LKey.NOTIFICATION_LBL_FILTER_CATEGORIES));
        filteredCategories.setTextColor(mColors.getLighterFontColor());

        mResetFilterButton.setText(L.get(LKey.NOTIFICATION_BTN_RESET));
        mResetFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no chip is shown. Otherwise it drops every chip and hides
                // every row's checkmark; mFilterList is left as it is until onPause.
                LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
                if (sliderContainer.getChildCount() > 0){
                    sliderContainer.removeAllViews();
                    LinearLayout filterContainer = (LinearLayout) mLayout.findViewById(R.id.container);
                    for (int i = 0; i<filterContainer.getChildCount(); i++){
                        View filterItem = filterContainer.getChildAt(i);
                        MeaIconImageView checkmark = (MeaIconImageView) filterItem.findViewById(R.id.checkmark);
                        checkmark.setVisibility(View.GONE);
                    }
                    updateCounter();
                }
            }
        });

        // Init button
        MeaButton acceptFilterButton = (MeaButton) mLayout.findViewById(R.id.acceptFilterButton);
        acceptFilterButton.setText(L.get(LKey.NOTIFICATION_BTN_ACCEPT_FILTER));
        acceptFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationCenterFragment.setFilteredList(getActiveItems());
                NotificationFilterFragment.this.dismiss();
            }
        });

        // With nothing selected the slider stays empty, so the reset button is only dimmed and the
        // label keeps its (0).
        if (mFilterList.size() == 0){
            mResetFilterButton.setAlpha(0.5f);
        } else {
            updateCounter();
            // Walks backwards because addToActiveSlider inserts each chip at the front. For [CHAT,
            // NEWS], NEWS goes in first and CHAT is placed before it, so the chips read CHAT, NEWS
            // in the stored order.
            for (int i=mFilterList.size()-1;i>=0; i--){
                // Entries whose category has no row in the list are skipped.
                eNotificationType eType = Utils.getEnumFromString(eNotificationType.class, mFilterList.get(i));
                // When logged out, a stored REMINDER entry gets no chip. It is then dropped on
                // apply, since getActiveItems reads only chips.
                if (isFilterActive(eType) && (eType != eNotificationType.REMINDER || UserManager.INSTANCE.isLoggedIn())) {
                    addToActiveSlider(eType);
                }
            }
        }

        // Every key is reported as handled, so only back does anything here: it closes without
        // storing the selection.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode ==  android.view.KeyEvent.KEYCODE_BACK)) {
                    NotificationFilterFragment.this.dismiss();
                }
                return true;
            }
        });
    }

    /**
     * Builds one tappable row with a tinted circle, the plural name, and a checkmark shown when
     * the category is in mFilterList. A tap treats a GONE checkmark as unselected and flips it,
     * then adds or removes the matching chip so the row and the slider stay in step.
     */
    private void addItemToFilter(final eNotificationType eType, LinearLayout container) {
        final View item = mInflater.inflate(R.layout.item_filter, container, false);
        
        final View circle = item.findViewById(R.id.circle);
        circle.getBackground().setColorFilter(mColors.getNotificationIconBackground(eType), PorterDuff.Mode.SRC_ATOP);

        MeaRegularTextView filterName = (MeaRegularTextView) item.findViewById(R.id.filterName);
        filterName.setText(getFilterNameFromEnum(eType, true));

        final MeaIconImageView checkmark = (MeaIconImageView) item.findViewById(R.id.checkmark);
        if (isFilterActive(eType)) {
            checkmark.setVisibility(View.VISIBLE);
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkmark.getVisibility() == View.GONE){
                    checkmark.setVisibility(View.VISIBLE);
                    NotificationFilterFragment.this.addToActiveSlider(eType);
                } else {
                    checkmark.setVisibility(View.GONE);
                    NotificationFilterFragment.this.removeFromSlider(eType);
                }
            }
        });
        if (eType == eNotificationType.SYSTEM) {
            View divider = item.findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
        }
        container.addView(item);
    }

    /**
     * Inflates a chip for the category, tinted like its row. The display name identifies the chip
     * for removeFromSlider and the close icon, while the filterKey view holds the enum name that
     * getActiveItems returns.
     */
    private void addToActiveSlider(final eNotificationType eType) {
        final String filterName = NotificationFilterFragment.getFilterNameFromEnum(eType, true);
        LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
        final View filterCategory = mInflater.inflate(R.layout.item_filter_active, sliderContainer, false);
        Drawable background = filterCategory.getBackground();
        background.setColorFilter(mColors.getNotificationIconBackground(eType), PorterDuff.Mode.SRC_ATOP);
        MeaMediumTextView filterNameView = (MeaMediumTextView) filterCategory.findViewById(R.id.filterName);
        filterNameView.setText(filterName);
        filterNameView.setTextColor(mColors.getCorporateContrastColor());
        ((TextView) filterCategory.findViewById(R.id.filterKey)).setText(eType.toString());

        // Finds the row by comparing its displayed plural name, hides that row's checkmark, then
        // drops the chip itself.
        filterCategory.findViewById(R.id.closeIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout filterContainer = (LinearLayout) mLayout.findViewById(R.id.container);
                for (int i = 0; i<filterContainer.getChildCount(); i++){
                    View filterItem = filterContainer.getChildAt(i);
                    MeaRegularTextView filterItemNameView = (MeaRegularTextView) filterItem.findViewById(R.id.filterName);
                    if (filterItemNameView.getText().toString().equals(filterName)) {
                        MeaIconImageView checkmark = (MeaIconImageView) filterItem.findViewById(R.id.checkmark);
                        checkmark.setVisibility(View.GONE);
                        break;
                    }
                }
                removeFromSlider(eType);
            }
        });

        // Index 0 puts the newest chip first, and the counter is refreshed after each insert.
        sliderContainer.addView(filterCategory, 0);
        updateCounter();
    }

    /**
     * Removes the first chip whose visible name equals the category's plural name, then refreshes
     * the counter. If no chip matches, only the counter is updated.
     */
    private void removeFromSlider(eNotificationType eType) {
        String filterName = NotificationFilterFragment.getFilterNameFromEnum(eType, true);
        LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
        for (int i = 0; i<sliderContainer.getChildCount(); i++){
            View filterItem = sliderContainer.getChildAt(i);
            MeaMediumTextView filterItemNameView = (MeaMediumTextView) filterItem.findViewById(R.id.filterName);
                if (filterItemNameView.getText().toString().equals(filterName)) {
                sliderContainer.removeView(filterItem);
                break;
            }
        }
        updateCounter();
    }

    /**
     * Compares against the enum's toString, the same form that addToActiveSlider writes into
     * filterKey.
     */
    private boolean isFilterActive(eNotificationType eNotificationType) {
        return mFilterList.contains(eNotificationType.toString());
    }

    /**
     * Builds the selection from the slider in chip order, using the hidden keys rather than the
     * localized names.
     */
    private List<String> getActiveItems() {
        List<String> filterList = new ArrayList<>();
        LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
        for (int i = 0; i<sliderContainer.getChildCount(); i++){
            View filterItem = sliderContainer.getChildAt(i);
            filterList.add(((TextView) filterItem.findViewById(R.id.filterKey)).getText().toString());
        }
        return filterList;
    }

    /**
     * The chip count is the number of active categories. Two chips give the label suffix (2) and a
     * fully opaque reset button; zero chips dims the button to half alpha.
     */
    private void updateCounter() {
        int counter = ((LinearLayout) mLayout.findViewById(R.id.sliderContainer)).getChildCount();

        MeaRegularTextView labelActiveCategories = (MeaRegularTextView) mLayout.findViewById(net.caldetra.mea.cfg.R.id.labelActiveFilter);
        labelActiveCategories.setText(L.get(LKey.NOTIFICATION_LBL_ACTIVE_CATEGORIES) + " (" + counter + ")");
        labelActiveCategories.setTextColor(mColors.getLighterFontColor());

        if (counter == 0){
            mResetFilterButton.setAlpha(0.5f);
        } else {
            mResetFilterButton.setAlpha(1f);
        }
    }

    /**
     * Returns the localized label, plural for rows and chips and singular otherwise. Any enum
     * value not listed here gets an empty string.
     */
    public static String getFilterNameFromEnum(eNotificationType eType, boolean plural){
        switch (eType){
            case CHAT:
                if (plural) {
                    return L.get(LKey.NOTIFICATION_LBL_CHAT);
                } else {
                    return L.get(LKey.NOTIFICATION_LBL_CHAT_ONE);
                }
            case NEWS:
                if (plural) {
                    return L.get(LKey.NOTIFICATION_LBL_NEWS);
                } else {
                    return L.get(LKey.NOTIFICATION_LBL_NEWS_ONE);
                }
            case PUSH:
                if (plural) {
                    return L.get(LKey.NOTIFICATION_LBL_PUSH);
                } else {
                    return L.get(LKey.NOTIFICATION_LBL_PUSH_ONE);
                }
            case BEACON:
                if (plural) {
                    return L.get(LKey.NOTIFICATION_LBL_IBEACON);
                } else {
                    return L.get(LKey.NOTIFICATION_LBL_IBEACON_ONE);
                }
            case REMINDER:
                if (plural) {
                    return L.get(LKey.NOTIFICATION_LBL_REMINDER);
                } else {
                    return L.get(LKey.NOTIFICATION_LBL_REMINDER_ONE);
                }
            case SYSTEM:
                if (plural) {
                    return L.get(LKey.NOTIFICATION_LBL_SYSTEM);
                } else {
                    return L.get(LKey.NOTIFICATION_LBL_SYSTEM_ONE);
                }
            default:
                return "";
        }
    }

    @Override
	public void onPause() {
		// Saves the in-progress selection. If onStart runs again, it rebuilds the rows and chips
		// from the chips as they were, not from the center's stored list.
		mFilterList.clear();
        mFilterList = getActiveItems();

		super.onPause();
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is absent when the fragment was recreated through the no-arg constructor
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
        // The listener runs before the base class handles the dismissal.
        super.onDismiss(dialog);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {
    }

}
