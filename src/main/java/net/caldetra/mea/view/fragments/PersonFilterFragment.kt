/*
 * Shows a filter dialog for a person list, with general options (favorites, chat, mail,
 * checked-in) and, if matchmaking is on, one option per tag of the current convention. The working
 * selection is held in mActiveFilter, which is seeded from mFilter when the view is built. Tapping
 * a row flips its checkmark and adds or removes a chip in the slider container. A chip's close
 * icon undoes both the chip and the checkmark. The label's counter shows the number of chips.
 * Apply hands mActiveFilter to mCallback and dismisses, Close only dismisses, and every dismissal
 * is forwarded to mOnDismissListener.
 */
package net.caldetra.mea.view.fragments

import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.model.greenDao.TagDao
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.PersonFilterHelper
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.MeaDivider
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaMediumTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class PersonFilterFragment(
    val mOnDismissListener: DialogInterface.OnDismissListener,
    val mCallback: PersonFilterHelper.FilterCallback,
    var mFilter: List<PersonFilterHelper.FilterData>
) : MeaFragment() {
    private lateinit var mLayout: View
    private lateinit var mResetFilterButton: MeaButton
    /**
     * Working selection edited by every toggle, chip close and reset; mFilter itself is never
     * modified, so Close leaves the caller's list untouched.
     */
    private val mActiveFilter: MutableList<PersonFilterHelper.FilterData> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mLayout = LayoutInflater.from(context).inflate(R.layout.person_filter_fragment, container, false)
        mLayout.setBackgroundColor(mColors.backgroundColor)
        // Seeds the working list here so that onStart can rebuild checkmarks and chips from it.
        mActiveFilter.addAll(mFilter)
        return mLayout
    }

    override fun onStart() {
        super.onStart()

        setTitleAndIcon(L.get(LKey.SCHEDULE_LBL_FILTER), R.drawable.ic_filter)

        disableMenuButton()
        // Apply passes the working list to the callback; the Close button below dismisses without
        // calling it, which discards the edits.
        enableRightMultiPurposeButton(L.get(LKey.SCHEDULE_LBL_APPLY)) {
            mCallback.updateFilter(mActiveFilter)
            dismiss()
        }
        enableLeftMultiPurposeButton(L.get(LKey.SCHEDULE_LBL_CLOSE)) {
            dismiss()
        }

        val mLabelActiveFilter = mLayout.findViewById<MeaRegularTextView>(net.caldetra.mea.cfg.R.id.labelActiveFilter)
        // Starts at zero; updateCounter replaces this text with the chip count once chips are
        // added or removed.
        mLabelActiveFilter.text = L.get(LKey.SCHEDULE_LBL_ACTIVE_FILTER) + " (0)"
        mLabelActiveFilter.setTextColor(mColors.lighterFontColor)

        val mTagFilterLabel = mLayout.findViewById<MeaRegularTextView>(R.id.tagFilterLabel)
        mTagFilterLabel.text = L.get(LKey.PERSONS_LBL_TAGS)
        mTagFilterLabel.setTextColor(mColors.lighterFontColor)

        initGeneralFilter()
        // Without matchmaking no tag rows are built and the tag container is hidden, so the reset
        // loop over it finds no children.
        if (GlobalPreferences.getInstance().matchmakingEnabled) {
            initTagList()
        } else {
            mLayout.findViewById<LinearLayout>(R.id.tagContainer).visibility = View.GONE

        }

        mResetFilterButton = mLayout.findViewById(R.id.resetFilterButton)
        mResetFilterButton.text = L.get(LKey.SCHEDULE_LBL_RESET_FILTER)
        // Reset hides every checkmark and removes all chips only when at least one chip exists,
        // but it empties mActiveFilter in every case.
        mResetFilterButton.setOnClickListener {
            val mSliderContainer = mLayout.findViewById<LinearLayout>(R.id.sliderContainer)
            if (mSliderContainer.childCount > 0) {
                mSliderContainer.removeAllViews()

                val mGeneralLayout = mLayout.findViewById<LinearLayout>(R.id.generalContainer)
                val itChild = mGeneralLayout.childCount
                for (i in 0 until itChild) {
                    val view: View = mGeneralLayout.getChildAt(i)
                    view.findViewById<View>(R.id.checkmark).visibility = View.GONE
                }


                val mTagsLayout = mLayout.findViewById<LinearLayout>(R.id.tagContainer)
                val itTagsChild = mTagsLayout.childCount
                for (i in 0 until itTagsChild) {
                    val view: View = mTagsLayout.getChildAt(i)
                    view.findViewById<View>(R.id.checkmark).visibility = View.GONE
                }

                updateCounter()
            }
            mActiveFilter.clear()
        }

        // Same action as the Apply menu button: report the working list, then dismiss.
        val mAcceptFilterButton = mLayout.findViewById<MeaButton>(R.id.acceptFilterButton)
        mAcceptFilterButton.text = L.get(LKey.SCHEDULE_LBL_APPLY_FILTER)
        mAcceptFilterButton.setOnClickListener {
            mCallback.updateFilter(mActiveFilter)
            dismiss()
        }


        // onStart can run again for the same view, so old chips are cleared before they are
        // rebuilt from mActiveFilter.
        mLayout.findViewById<LinearLayout>(R.id.sliderContainer).removeAllViews()
        // With nothing selected, updateCounter is not called, so the label keeps "(0)" and the
        // reset button is only dimmed.
        if (mActiveFilter.size == 0) {
            mResetFilterButton.alpha = 0.5f
        } else {
            updateCounter()
            // Each entry is checked against the list that contains it, so the check always passes
            // and every entry gets a chip. Chips are inserted at index 0, so a list [A, B] ends up
            // as slider [B, A].
            for (data: PersonFilterHelper.FilterData in mActiveFilter) {
                if (isFilterActive(data, mActiveFilter)) {
                    addToActiveSlider(data)
                }
            }
        }
    }

    /**
     * Rebuilds the general rows on each onStart; removeAllViews prevents duplicate rows when
     * onStart repeats.
     */
    private fun initGeneralFilter() {
        val mGeneralLayout = mLayout.findViewById<LinearLayout>(R.id.generalContainer)
        mGeneralLayout.setBackgroundColor(mColors.lighterBackgroundColor)
        mGeneralLayout.removeAllViews()

        // With all four features off, the section and its divider are hidden. The view!! lookup
        // relies on onCreateView having returned a view.
        if (!mGlobalPreferences.isMemberFavEnabled &&
            !mGlobalPreferences.getCheckin(mGlobalPreferences.currentConventionString) &&
            !mGlobalPreferences.userProfileEmailEnabled &&
            !mGlobalPreferences.chatEnabled
        ) {
            mGeneralLayout.visibility = View.GONE
            view!!.findViewById<MeaDivider>(R.id.generalDivider).visibility = View.GONE
            return
        }

        if (mGlobalPreferences.isMemberFavEnabled) {
            val data = PersonFilterHelper.FilterData(
                "\ueb3c",
                L.get(LKey.PERSONS_LBL_FAVORITES),
                null, PersonFilterHelper.eType.GENERAL
            )
            // The last argument is true only when logged out, the one case in which no other
            // general row follows favorites.
            val mViewFav = PersonFilterHelper.generateFilterItem(
                mGeneralLayout,
                data,
                isFilterActive(data, mActiveFilter),
                !UserManager.isLoggedIn()
            )
            // The checkmark's visibility is the row's selection state. Checking adds a chip and
            // appends the data, and unchecking lets removeFromSlider drop both chip and list
            // entry.
            mViewFav.setOnClickListener {
                val checkMark = it.findViewById<View>(R.id.checkmark)
                if (checkMark.visibility == View.GONE) {
                    checkMark.visibility = View.VISIBLE
                    addToActiveSlider(data)
                    mActiveFilter.add(data)
                } else {
                    checkMark.visibility = View.GONE
                    // General entries have a null id, so removeFromSlider matches them by title
                    // alone.
                    removeFromSlider(data.id, data.name)
                }
            }
            mGeneralLayout.addView(mViewFav)
        }

        // Chat, mail and checked-in rows are offered only to a logged-in user.
        if (UserManager.isLoggedIn()) {
            if (mGlobalPreferences.chatEnabled) {
                // The chat row also needs the user's own profile to have chat set to "yes"; the !!
                // requires a profile whenever the user is logged in.
                if (UserPreferences.getProfile()!!.chat == "yes") {
                    var data = PersonFilterHelper.FilterData(
                        "\uea41",
                        L.get(LKey.PERSONS_LBL_CHAT),
                        null, PersonFilterHelper.eType.GENERAL
                    )

                    val mViewChatAvailable = PersonFilterHelper.generateFilterItem(
                        mGeneralLayout,
                        data,
                        isFilterActive(data, mActiveFilter),
                        false
                    )
                    mViewChatAvailable.setOnClickListener {
                        val checkMark = it.findViewById<View>(R.id.checkmark)
                        if (checkMark.visibility == View.GONE) {
                            checkMark.visibility = View.VISIBLE
                            addToActiveSlider(data)
                            mActiveFilter.add(data)
                        } else {
                            checkMark.visibility = View.GONE
                            removeFromSlider(data.id, data.name)
                        }
                    }
                    mGeneralLayout.addView(mViewChatAvailable)
                }
            }

            if (mGlobalPreferences.userProfileEmailEnabled) {
                var data = PersonFilterHelper.FilterData(
                    "\ue9f1",
                    L.get(LKey.PERSONS_LBL_MAIL),
                    null, PersonFilterHelper.eType.GENERAL
                )
                val mViewMailAvailable = PersonFilterHelper.generateFilterItem(
                    mGeneralLayout,
                    data,
                    isFilterActive(data, mActiveFilter),
                    false
                )
                mViewMailAvailable.setOnClickListener {
                    val checkMark = it.findViewById<View>(R.id.checkmark)
                    if (checkMark.visibility == View.GONE) {
                        checkMark.visibility = View.VISIBLE
                        addToActiveSlider(data)
                        mActiveFilter.add(data)
                    } else {
                        checkMark.visibility = View.GONE
                        removeFromSlider(data.id, data.name)
                    }
                }
                mGeneralLayout.addView(mViewMailAvailable)
            }
            // The checked-in row is built last among the general rows and is the only one given
            // true as its last argument.
            if (mGlobalPreferences.getCheckin(mGlobalPreferences.currentConventionString) == true) {
                var data = PersonFilterHelper.FilterData(
                    "\uea47",
                    L.get(LKey.PERSONS_LBL_CHECKED_IN),
                    null, PersonFilterHelper.eType.GENERAL
                )
                val mViewCheckedIn = PersonFilterHelper.generateFilterItem(
                    mGeneralLayout,
                    data,
                    isFilterActive(data, mActiveFilter),
                    true
                )
                mViewCheckedIn.setOnClickListener {
                    val checkMark = it.findViewById<View>(R.id.checkmark)
                    if (checkMark.visibility == View.GONE) {
                        checkMark.visibility = View.VISIBLE
                        addToActiveSlider(data)
                        mActiveFilter.add(data)
                    } else {
                        checkMark.visibility = View.GONE
                        removeFromSlider(data.id, data.name)
                    }
                }
                mGeneralLayout.addView(mViewCheckedIn)
            }
        }
    }


    /**
     * Lists the tags stored for the current convention, sorted by name, as selectable rows;
     * matching for tags uses their database id.
     */
    private fun initTagList() {
        val mTagLayout = mLayout.findViewById<LinearLayout>(R.id.tagContainer)
        mTagLayout.setBackgroundColor(mColors.lighterBackgroundColor)

        mTagLayout.removeAllViews()

        val tags = DatabaseController.getDaoSession().tagDao.queryBuilder()
            .where(TagDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionString))
            .orderAsc(TagDao.Properties.Name)
            .list()

        for (k in tags.indices) {
            val data = PersonFilterHelper.FilterData(
                "\ue9c2",
                tags[k].name, tags[k].id, PersonFilterHelper.eType.TAG
            )
            // The last argument is true only for the final tag (k == tags.size - 1); with three
            // tags, only k = 2 gets true.
            val mViewTag = PersonFilterHelper.generateFilterItem(
                mTagLayout , data, isFilterActive(data, mActiveFilter), k == (tags.size - 1)
            )
            mViewTag.setOnClickListener {
                val checkMark = it.findViewById<View>(R.id.checkmark)
                if (checkMark.visibility == View.GONE) {
                    checkMark.visibility = View.VISIBLE
                    addToActiveSlider(data)
                    mActiveFilter.add(data)
                } else {
                    checkMark.visibility = View.GONE
                    removeFromSlider(data.id, data.name)
                }
            }
            mTagLayout.addView(mViewTag)

        }
    }

    /**
     * Builds one chip for an option and inserts it at the front of the slider. The chip's close
     * icon removes the chip, clears the matching checkmark and drops the entry from mActiveFilter.
     */
    private fun addToActiveSlider(mData: PersonFilterHelper.FilterData) {
        val mSliderContainer = mLayout.findViewById<LinearLayout>(R.id.sliderContainer)

        val mKeyFilterView = Controller.getInstance().currentActivity.layoutInflater.inflate(
            R.layout.item_filter_active,
            mSliderContainer,
            false
        )
        // The chip's background must be a LayerDrawable that contains both border and background
        // layers, otherwise these casts throw.
        val background = mKeyFilterView.background as LayerDrawable
        val border =
            background.findDrawableByLayerId(R.id.border) as GradientDrawable
        val fill =
            background.findDrawableByLayerId(R.id.background) as GradientDrawable
        border.setColor(mColors.separatorColor)
        fill.setColor(mColors.lighterBackgroundColor)

        val mFilterName = mKeyFilterView.findViewById<MeaMediumTextView>(R.id.filterName)
        val mIcon = mKeyFilterView.findViewById<MeaIcoMoonTextView>(R.id.filterIcon)
        val mCloseIcon = mKeyFilterView.findViewById<ImageView>(R.id.closeIcon)

        mIcon.text = mData.icon
        mIcon.setTextColor(mColors.fontColor)
        mIcon.visibility = View.VISIBLE
        mFilterName.setTextColor(mColors.fontColor)
        val drawable = mCloseIcon.drawable
        // mutate() gives this chip its own drawable state, so the tint does not spread to other
        // users of the same close-icon resource.
        drawable.mutate().setColorFilter(mColors.fontColor, PorterDuff.Mode.SRC_ATOP)
        mFilterName.text = mData.name
        // Only tag chips carry an id, written into the filterKey view; general chips leave that
        // view as inflated.
        if (mData.id != null) {
            val mFilterId = mKeyFilterView.findViewById<TextView>(R.id.filterKey)
            mFilterId.text = mData.id.toString()
        }
        mKeyFilterView.findViewById<ImageView>(R.id.closeIcon).setOnClickListener {

            // uncheck the matching entry in the list the filter came from
            val mSearchlayout: LinearLayout = when (mData.type) {
                PersonFilterHelper.eType.GENERAL -> {
                    mLayout.findViewById(R.id.generalContainer)
                }
                PersonFilterHelper.eType.TAG -> {
                    mLayout.findViewById(R.id.tagContainer)
                }
            }


            // The source row is found by its displayed name, and only the first row with that name
            // is unchecked.
            for (i in 0 until mSearchlayout.childCount) {
                val view = mSearchlayout.getChildAt(i)
                val mName = view.findViewById<MeaRegularTextView>(R.id.filterName)
                if (mName.text.toString() == mData.name) {
                    view.findViewById<View>(R.id.checkmark).visibility = View.GONE
                    break
                }

            }

            // Drops the first entry equal to this chip's data, then removes the chip and refreshes
            // the counter.
            mActiveFilter.remove(mData)
            mSliderContainer.removeView(mKeyFilterView)
            updateCounter()

        }

        // Index 0 puts the newest chip first; updateCounter then raises the count and restores the
        // reset button's full opacity.
        mSliderContainer.addView(mKeyFilterView, 0)
        updateCounter()
    }

    /**
     * Removes the first chip that matches mTitle, and mId when it is non-null, then removes one
     * matching entry from mActiveFilter. If no chip matches, nothing is removed, but the counter
     * is still refreshed.
     */
    private fun removeFromSlider(mId: Long?, mTitle: String) {
        val mSliderContainer = mLayout.findViewById<LinearLayout>(R.id.sliderContainer)

        for (i in 0 until mSliderContainer.childCount) {
            val mView: View = mSliderContainer.getChildAt(i)
            val mName = mView.findViewById<MeaMediumTextView>(R.id.filterName)
            val mIcon = mView.findViewById<MeaIcoMoonTextView>(R.id.filterIcon)
            // entries with an id additionally need a visible icon to match
            if (mId != null && mIcon.visibility != View.GONE && mName.text.toString() == mTitle) {
                // Removes only the first entry whose id and name both match, so repeated equal
                // entries need repeated removals.
                for (j in 0 until mActiveFilter.size) {
                    val mData = mActiveFilter[j]
                    if (mData.id == mId && mData.name == mTitle) {
                        mActiveFilter.removeAt(j)
                        break
                    }
                }
                mSliderContainer.removeView(mView)
                break
            } else if (mId == null) {
                if (mName.text.toString() == mTitle) {
                    for (j in 0 until mActiveFilter.size) {
                        val mData = mActiveFilter[j]
                        if (mData.id == mId && mData.name == mTitle) {
                            mActiveFilter.removeAt(j)
                            break
                        }
                    }
                    mSliderContainer.removeView(mView)
                    break
                }
            }
        }

        updateCounter()
    }


    /**
     * Counts chips, not list entries: two chips give "(2)" with the reset button at alpha 1, and
     * no chips give "(0)" with alpha 0.5.
     */
    private fun updateCounter() {
        val mSliderContainer = mLayout.findViewById<LinearLayout>(R.id.sliderContainer)
        val mLabelActiveFilter = mLayout.findViewById<MeaRegularTextView>(net.caldetra.mea.cfg.R.id.labelActiveFilter)
        mLabelActiveFilter.text = L.get(LKey.SCHEDULE_LBL_ACTIVE_FILTER) + " (" + mSliderContainer.childCount + ")"
        mLabelActiveFilter.setTextColor(mColors.lighterFontColor)

        if (mSliderContainer.childCount == 0) {
            mResetFilterButton.alpha = 0.5f
        } else {
            mResetFilterButton.alpha = 1f
        }
    }

    /**
     * Linear scan comparing icon, name and id field by field. A tag with the same name but a
     * different id is not active, and a general entry (id null) never matches a tag.
     */
    fun isFilterActive(data: PersonFilterHelper.FilterData, filterList: List<PersonFilterHelper.FilterData>): Boolean {
        filterList.forEach {
            if (it.icon == data.icon && it.name == data.name && it.id == data.id)
                return true
        }
        return false
    }

    /**
     * The external listener runs before the base class handles the dismissal.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        mOnDismissListener.onDismiss(dialog)
        super.onDismiss(dialog)

    }

    /**
     * The name overrides report an empty name, and setName discards whatever it is given.
     */
    override fun getName(): String {
        return ""
    }

    override fun setName(name: String?) {

    }
}
