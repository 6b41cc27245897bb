/*
 * Shows a searchable, filterable list of persons for one or more groups, backed by PersonsAdapter
 * in a fast-scroll RecyclerView. The constructors choose the group ids, an optional tag, whether
 * filters are shown and whether the matchmaking teaser appears, and the group ids and tag survive
 * recreation through the saved-state bundle. onStart builds a fresh adapter, preselects the tag
 * filter, reapplies any leftover search text, and then calls setFilterLogic. setFilterLogic either
 * builds an inline filter panel (initTabletFilter, initGeneralFilter, initTagList) or wires a
 * filter button that opens PersonFilterFragment and shows the active filters as chips. Every one
 * of these paths edits the same mFilterList and then passes it to mAdapter.notifyDataSetChanged to
 * refresh the list.
 */
package net.caldetra.mea.view.fragments

import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SearchView
import android.widget.TextView

import com.l4digital.fastscroll.FastScrollRecyclerView

import net.caldetra.mea.R
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.interfaces.SearchNotifier
import net.caldetra.mea.model.greenDao.TagDao
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.PersonFilterHelper
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.MeaDivider
import net.caldetra.mea.view.customViews.MeaFilterButton
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaMediumTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.matchmaking.MatchmakingController
import net.caldetra.mea.view.fragments.persons.PersonsAdapter

@Suppress("NAME_SHADOWING", "PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION",
    "UNNECESSARY_SAFE_CALL"
)
/**
 * onStart passes this instance to enableSearchButtonTitlebar, and the two OnQueryTextListener
 * methods at the end route typed text into the adapter's filter.
 */
class PersonListFragment : MeaFragment, SearchView.OnQueryTextListener {

    private val TAG = PersonListFragment::class.java.simpleName
    private var mGroupIds: ArrayList<Long> = arrayListOf()
    /**
     * -1 means the list was not opened for a tag. Any other value makes onStart preselect that tag
     * as a filter, shows a back button instead of the menu button, and is written to the saved
     * state.
     */
    private var mTagId: Long = -1
    constructor()

    /**
     * Opens the list for one group with one tag preselected. The tag also switches the title bar
     * to a back button.
     */
    constructor(groupId: Long, tagId: Long) {
        mGroupIds.add(groupId)
        this.mTagId = tagId
    }

    constructor(groupId: Long) {
        mGroupIds.add(groupId)
    }

    /**
     * Takes all given group ids in order, together with a tag to preselect.
     */
    constructor(groupIds: kotlin.collections.List<Long>, tagId: Long) {
        this.mTagId = tagId
        mGroupIds.addAll(groupIds)
    }

    /**
     * With showFilter false, setFilterLogic hides every filter control. With matchmaking true,
     * onStart turns on the adapter's teaser and loads matches for these groups.
     */
    constructor(groupId: Long, showFilter: Boolean, matchmaking: Boolean) {
        mGroupIds.add(groupId)
        mShowFilter = showFilter
        mMatchmakingEnabled = matchmaking
    }

    /**
     * When this is empty, onStart uses the localized persons title instead.
     */
    private var mName: String = ""
    /**
     * Holds the active filters shared by the chips, the inline panel items, the filter fragment
     * callback and the reset button. It is cleared or refilled in place and never reassigned, so
     * every handler works on the same instance. It outlives onStart, so filters stay selected when
     * the fragment is started again.
     */
    private var mFilterList: ArrayList<PersonFilterHelper.FilterData> = ArrayList()
    private lateinit var mLayout: View
    private var mShowFilter = true
    private var mMatchmakingEnabled: Boolean = false

    private lateinit var mAdapter: PersonsAdapter

    /**
     * These three are assigned only in the phone branch of setFilterLogic. addToActiveSlider reads
     * mFilterButton, so it may only run after that branch has assigned it.
     */
    private lateinit var mFilterButton: MeaFilterButton
    private lateinit var mOnFilterDismissListener: DialogInterface.OnDismissListener
    private lateinit var mCallback: PersonFilterHelper.FilterCallback

    /**
     * This is assigned only in initTabletFilter. The filter item handlers set its alpha, but they
     * run on click, after it has been assigned.
     */
    private lateinit var mResetFilterButton: MeaButton

    private lateinit var mPersonList: FastScrollRecyclerView

    override fun getName(): String = mName
    override fun setName(value: String) {
            mName = value;
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated root is kept in mLayout, and every later view lookup in onStart and the
        // filter code goes through it.
        mLayout = inflater.inflate(R.layout.person_list_fragment, container, false);
        mLayout.setBackgroundColor(mColors.backgroundColor);

        return mLayout
    }

    /**
     * The keys match the ones read in onActivityCreated. A group list whose first id is -1, or a
     * tag of -1, is not stored, so the restore step leaves the constructor values in place.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        if (mGroupIds[0] != -1L) {
            outState.putLongArray("groupId", mGroupIds.toLongArray());
        }
        if (mTagId != -1L) {
            outState.putLong("tagId", mTagId)
        }
    }

    /**
     * onActivityCreated runs before onStart, so onStart builds the adapter from the restored ids
     * and tag.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("groupId")) {
                val longArr = savedInstanceState.getLongArray("groupId")
                // Replaces the list instance with the saved ids, dropping the ones set by the
                // constructor.
                mGroupIds = ArrayList(longArr.toList());
            }
            if (savedInstanceState.containsKey("tagId")) {
                mTagId = savedInstanceState.getLong("tagId");
            }
        }
    }

    override fun onStart() {
        Log.d(TAG, "onStart")
        super.onStart()

        // A name set through setName takes priority over the default localized title.
        if(mName.isEmpty()){
        setTitle(L.get(LKey.PERSONS_NAV_ITEM_TITLE))
        } else{
            setTitle(mName)
        }

        if (mTagId != -1L) {
            enableBackButton()
        } else {
            enableMenuButton()
        }


        mPersonList = mLayout.findViewById(R.id.personListRecyclerView) as FastScrollRecyclerView

        mPersonList.layoutManager = LinearLayoutManager(mActivity)

        // preselect the tag filter when opened for a tag
        if (mTagId != -1L) {
            // The FilterData uses the same icon, name, id and type that initTagList builds for
            // this tag. That lets isFilterActive match it, so the tag's panel item starts checked.
            val daoSession = DatabaseController.getDaoSession()
            val tagName =  daoSession.tagDao.load(mTagId).name
            val tagFilter = PersonFilterHelper.FilterData("\ue9c2", tagName, mTagId, PersonFilterHelper.eType.TAG)
            // Because mFilterList persists across onStart calls, this check keeps the tag from
            // being added a second time when the fragment restarts.
            if (!isFilterActive(tagFilter, mFilterList)) {
                mFilterList.add(tagFilter)
            }
        }

        // A new adapter is created on every onStart, so the search text and filters are reapplied
        // to it below.
        mAdapter = PersonsAdapter(mGroupIds)
        mAdapter.matchmakingTeaserEnabled = mMatchmakingEnabled
        if (mMatchmakingEnabled) {
            // Teaser data is loaded only when matchmaking was requested through the constructor.
            // Otherwise the adapter keeps its defaults.
            mAdapter.tagsAvailable = MatchmakingController.userHasTags()
            mAdapter.personMatches = MatchmakingController.getTeaserMatches(mGroupIds)
        }

        // The filters are applied before the adapter is attached, so the first layout already
        // shows the filtered result, and the empty view only when that result is empty.
        mAdapter.setEmptyView(mLayout.findViewById(R.id.errorLayout) as RelativeLayout)
        mAdapter.notifyDataSetChanged(mFilterList)
        mPersonList.setAdapter(mAdapter)

        // Colors the fast-scroll bubble and handle from the theme. The scrollbar itself stays
        // hidden.
        mPersonList.setBubbleColor(mColors.corporateLinkColor)
        mPersonList.setBubbleTextColor(mColors.corporateContrastColor)
        mPersonList.hideScrollbar = true
        mPersonList.handleColor = mColors.corporateLinkColor
        mPersonList.setHasFixedSize(true)

        // To enable filtering via searchview
        enableSearchButtonTitlebar(this, null, object : SearchNotifier {
            override fun searchIsEnabled() {}

            override fun searchIsDisabled() {}
        })
        val searchView = mLayout.findViewById(R.id.search_view) as SearchView
        // Looks up the platform's internal search text field by its resource name so the current
        // query can be read. If text is left over, for example after returning to this fragment,
        // it is applied to the new adapter's filter.
        val searchId = searchView.context.resources.getIdentifier("android:id/search_src_text", null, null)
        val searchViewEditText = searchView.findViewById(searchId) as TextView
        if (Utils.hasContent(searchViewEditText.text.toString())) {
            mAdapter.filter.filter(searchViewEditText.text)
        }

        enableSaveRecyclerViewPosition(mPersonList)

        // Styles the empty-result view, which the adapter shows when no person passes the filters.
        val rl = mLayout.findViewById(R.id.errorLayout) as RelativeLayout
        val searchIco = rl.findViewById(R.id.searchIcon) as MeaIcoMoonTextView
        searchIco.setTextColor(mColors.lighterFontColor)

        val tv = mLayout.findViewById(R.id.noEvent) as TextView
        tv.text = Utils.prepareContent(L.get(LKey.SCHEDULE_LBL_NO_MATCH))
        tv.setTextColor(mColors.lighterFontColor)
        tv.setTypeface(TypeFaces.mBold)

        // This must run after mAdapter is assigned, because the dismiss listener, the chips and
        // the panel items all call mAdapter.
        setFilterLogic()
        if (mFilterList.size > 0) {
            mAdapter.notifyDataSetChanged(mFilterList)
        }

    }

    /**
     * Filters are offered when at least one of member favorites, check-in for the current
     * convention or matchmaking is enabled. For example, if all three are false, filtersOffered
     * becomes false and the controls are hidden even when mShowFilter is true.
     */
    private fun setFilterLogic() {

        // filters are only offered if member favorites, check-in or matchmaking is enabled
        var filtersOffered = true
        if (!mGlobalPreferences.isMemberFavEnabled() && !mGlobalPreferences.getCheckin(mGlobalPreferences.getCurrentConventionString()) && !mGlobalPreferences.matchmakingEnabled) {
            filtersOffered = false
        }
        if (mShowFilter && filtersOffered) {
            // When Utils.isTablet reports true, an inline panel is built instead of the button and
            // chip bar.
            if (Utils.isTablet(mActivity)) {
                initTabletFilter()
            } else {
                mFilterButton = mLayout.findViewById(R.id.personListFilterButton) as MeaFilterButton
                // The click lambda reads mOnFilterDismissListener and mCallback at click time.
                // Both are assigned a few lines below, so they are initialized before any click
                // can happen.
                mFilterButton.setOnClickListener { mViewController.addFragment(PersonFilterFragment(mOnFilterDismissListener, mCallback, mFilterList), true, true, true) }

                // When the filter fragment closes, this restores the status bar color on API 21
                // and above, rebuilds the chips, restores the navigation button and re-filters the
                // list with the edited mFilterList.
                mOnFilterDismissListener = DialogInterface.OnDismissListener { di ->
                    // re-set status bar color
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val window = mActivity.window
                        window.statusBarColor = mColors.corporateColorDark
                    }
                    addToActiveSlider()
                    if (mTagId != -1L) {
                        enableBackButton()
                    } else {
                        enableMenuButton()
                    }
                    mAdapter.notifyDataSetChanged(mFilterList)
                }

                mCallback = object : PersonFilterHelper.FilterCallback {
                    // Refills the existing list instead of assigning a new one, so the chip
                    // handlers and the adapter calls keep seeing the current filters.
                    override fun updateFilter(filter: MutableList<PersonFilterHelper.FilterData>) {
                        mFilterList.clear()
                        mFilterList.addAll(filter)
                    }
                }

                // Draws the chips for filters already active, such as the tag preselected in
                // onStart.
                addToActiveSlider()
            }
        } else {
            // When filters are not offered or mShowFilter is false, the controls for the current
            // layout are hidden.
            if (Utils.isTablet(mActivity)) {
                (view.findViewById(R.id.filterScrollView) as ScrollView).visibility = View.GONE
            } else {
                (view.findViewById(R.id.personListFilterButton) as MeaFilterButton).visibility = View.GONE
                (view.findViewById(R.id.active_filter_bar) as LinearLayout).visibility = View.GONE
            }
        }
    }

    /**
     * Sets the counter to the full list size, then draws one chip for each filter that is not a
     * CMS filter. For [CMS, tagA, fav], two chips are drawn, skipCMS ends at 1 and the counter
     * shows 3. For [CMS, CMS], skipCMS is 2, which equals the size, so the counter is reset to 0
     * and the bar is hidden.
     */
    private fun addToActiveSlider() {
        mFilterButton.setCounter(mFilterList.size)

        (view.findViewById(R.id.labelActiveFilter) as MeaRegularTextView).visibility = View.GONE

        if (mFilterList.size > 0) {
            (view.findViewById(R.id.active_filter_bar) as LinearLayout).visibility = View.VISIBLE
            (view.findViewById(R.id.active_filter_bar) as LinearLayout).setBackgroundColor(mColors.lighterBackgroundColor)
            mLayout.findViewById<View>(R.id.active_filter_shadow).visibility = View.VISIBLE

            // show the actual selected filter in the sliderContainer
            val sliderContainer = mLayout.findViewById(R.id.sliderContainer) as LinearLayout
            // Clears the old chips first, because this method runs again after every dismiss of
            // the filter fragment.
            sliderContainer.removeAllViews()
            var skipCMS = 0
            for (f: PersonFilterHelper.FilterData in mFilterList) {
                if (f.isCmsFilter) {
                    Log.e(TAG, "isCMS Filter skip")
                    // increment
                    skipCMS += 1
                    continue
                }
                val item = mActivity.layoutInflater.inflate(R.layout.item_filter_active, sliderContainer, false)
                val mDrawable = item.background
                // The chip background is a LayerDrawable. Its background and border layers are
                // found by id and recolored for the current theme.
                val backroundDrawable = (mDrawable as LayerDrawable).findDrawableByLayerId(R.id.background) as GradientDrawable
                val borderDrawable = mDrawable.findDrawableByLayerId(R.id.border) as GradientDrawable
                borderDrawable.setColor(mColors.getSeparatorColor())
                backroundDrawable.setColor(mColors.getLighterBackgroundColor())

                val text = (item.findViewById(R.id.filterName) as MeaMediumTextView)
                val icon = (item.findViewById(R.id.filterIcon) as MeaIcoMoonTextView)
                val close = item.findViewById(R.id.closeIcon) as ImageView

                icon.text = f.icon
                icon.setTextColor(mColors.getFontColor())
                icon.visibility = View.VISIBLE
                text.setTextColor(mColors.getFontColor())
                var drawable = close.drawable
                // mutate() gives this chip its own drawable state, so the color filter does not
                // change other views that share the same close icon.
                drawable = drawable.mutate()
                drawable.setColorFilter(mColors.getFontColor(), PorterDuff.Mode.SRC_ATOP)
                text.text = f.name

                // Removes this filter from the shared list and drops its chip. The counter is
                // updated to the new list size, the bar is hidden once the list is empty, and the
                // list is re-filtered.
                close.setOnClickListener {
                    mFilterList.remove(f)
                    sliderContainer.removeView(item)
                    mFilterButton.setCounter(mFilterList.size)

                    if (mFilterList.size == 0) {
                        mLayout.findViewById<LinearLayout>(R.id.active_filter_bar).visibility = View.GONE
                        mLayout.findViewById<View>(R.id.active_filter_shadow).visibility = View.GONE
                    }

                    mAdapter.notifyDataSetChanged(mFilterList)
                }
                // Inserting at index 0 puts the chips in reverse list order. For example, [A, B]
                // is shown as B, A.
                sliderContainer.addView(item, 0)
            }
            // also adapt the counter if there were only CMS-filters active
            if (skipCMS == mFilterList.size) {
                mFilterButton.setCounter(0)
                mLayout.findViewById<LinearLayout>(R.id.active_filter_bar).visibility = View.GONE
                mLayout.findViewById<View>(R.id.active_filter_shadow).visibility = View.GONE
            }

        } else {
            mLayout.findViewById<LinearLayout>(R.id.active_filter_bar).visibility = View.GONE
            mLayout.findViewById<View>(R.id.active_filter_shadow).visibility = View.GONE
        }
    }

    private fun initTabletFilter() {
        val icon = mLayout.findViewById(R.id.tabletFilterIcon) as ImageView
        var drawable = icon.drawable
        // Tints the panel's filter icon with the lighter font color.
        drawable.setColorFilter(mColors.lighterFontColor, PorterDuff.Mode.SRC_ATOP)

        (mLayout.findViewById(R.id.filterLayoutTablet) as LinearLayout).setBackgroundColor(mColors.lighterBackgroundColor)
        (mLayout.findViewById(R.id.filterScrollView) as ScrollView).setBackgroundColor(mColors.lighterBackgroundColor)

        val filterLabel = mLayout.findViewById(R.id.filterLabel) as MeaRegularTextView
        filterLabel.text = L.get(LKey.SCHEDULE_LBL_FILTER_OPTIONS)
        filterLabel.setTextColor(mColors.lighterFontColor)

        // The general filters come before the tag section, and the tag section is built only for
        // logged-in users.
        initGeneralFilter()

        val tagLabel = mLayout.findViewById(R.id.tagFilterLabel) as MeaRegularTextView

        if (UserManager.isLoggedIn()) {
            initTagList()
            tagLabel.text = L.get(LKey.PERSONS_LBL_TAGS)
            tagLabel.setTextColor(mColors.lighterFontColor)
        } else {
            tagLabel.visibility = View.GONE
            view.findViewById<MeaDivider>(R.id.tagBottomDivider).visibility = View.GONE
        }

        mResetFilterButton = mLayout.findViewById(R.id.resetFilterButton) as MeaButton
        mResetFilterButton.text = L.get(LKey.SCHEDULE_LBL_RESET_FILTER)

        // Reset hides the checkmark of every child in both containers, dims the button, clears the
        // shared list and re-filters. Each child is expected to contain a view with the id
        // checkmark.
        mResetFilterButton.setOnClickListener {

            val generalContainer = mLayout.findViewById(R.id.generalContainer) as LinearLayout

            for (i in 0 until generalContainer.childCount) {
                val checkmark = generalContainer.getChildAt(i).findViewById(R.id.checkmark) as ImageView
                checkmark.visibility = View.GONE
            }

            val tagContainer = mLayout.findViewById(R.id.tagContainer) as LinearLayout

            for (i in 0 until tagContainer.childCount) {
                val checkmark = tagContainer.getChildAt(i).findViewById(R.id.checkmark) as ImageView
                checkmark.visibility = View.GONE
            }

            mResetFilterButton.alpha = 0.5f
            mFilterList.clear()
            mAdapter.notifyDataSetChanged(mFilterList)
        }

        // A dimmed reset button (alpha 0.5) signals that no filter is active. The item handlers
        // raise it to 1 when a filter is added.
        if (mFilterList.isEmpty()) {
            mResetFilterButton.alpha = 0.5f
        }
    }

    private fun initGeneralFilter() {
        val generalContainer = mLayout.findViewById(R.id.generalContainer) as LinearLayout
        generalContainer.setBackgroundColor(mColors.lighterBackgroundColor)

        // Clears any earlier items so that rebuilding the panel does not duplicate them.
        generalContainer.removeAllViews()

        if (mGlobalPreferences.isMemberFavEnabled) {
            val data = PersonFilterHelper.FilterData("\ueb3c", L.get(LKey.PERSONS_LBL_FAVORITES), null, PersonFilterHelper.eType.GENERAL)
            val filterItem = PersonFilterHelper.generateFilterItem(generalContainer, data, isFilterActive(data, mFilterList), !UserManager.isLoggedIn())
            // The checkmark's visibility decides the toggle. If it is hidden, the filter is added.
            // If it is visible, the filter is removed.
            filterItem.setOnClickListener { v ->
                val checkmark = v.findViewById(R.id.checkmark) as View
                if (checkmark.visibility == View.GONE) {
                    checkmark.visibility = View.VISIBLE
                    mFilterList.add(data)
                    mResetFilterButton.alpha = 1f
                } else {
                    checkmark.visibility = View.GONE
                    mFilterList.remove(data)
                }
                mAdapter.notifyDataSetChanged(mFilterList)
            }

            generalContainer.addView(filterItem)
        }
        if (UserManager.isLoggedIn()) {
            // The chat item appears only when chat is enabled globally and the profile's chat
            // field equals "yes". UserPreferences.profile must not be null here, because !! throws
            // otherwise.
            if (mGlobalPreferences.chatEnabled && UserPreferences.profile!!.chat == "yes") {
                val data = PersonFilterHelper.FilterData("\uea41", L.get(LKey.PERSONS_LBL_CHAT), null, PersonFilterHelper.eType.GENERAL)
                val filterItem = PersonFilterHelper.generateFilterItem(generalContainer, data, isFilterActive(data, mFilterList), false)
                filterItem.setOnClickListener { v ->
                    val checkmark = v.findViewById(R.id.checkmark) as View
                    if (checkmark.visibility == View.GONE) {
                        checkmark.visibility = View.VISIBLE
                        mFilterList.add(data)
                        mResetFilterButton.alpha = 1f
                    } else {
                        checkmark.visibility = View.GONE
                        mFilterList.remove(data)
                    }
                    mAdapter.notifyDataSetChanged(mFilterList)
                }

                generalContainer.addView(filterItem)
            }

            // The mail item is shown only for logged-in users when email is enabled for user
            // profiles.
            if (mGlobalPreferences.userProfileEmailEnabled) {
                val data = PersonFilterHelper.FilterData("\ue9f1", L.get(LKey.PERSONS_LBL_MAIL), null, PersonFilterHelper.eType.GENERAL)
                val filterItem = PersonFilterHelper.generateFilterItem(generalContainer, data, isFilterActive(data, mFilterList), false)
                filterItem.setOnClickListener { v ->
                    val checkmark = v.findViewById(R.id.checkmark) as View
                    if (checkmark.visibility == View.GONE) {
                        checkmark.visibility = View.VISIBLE
                        mFilterList.add(data)
                        mResetFilterButton.alpha = 1f
                    } else {
                        checkmark.visibility = View.GONE
                        mFilterList.remove(data)
                    }
                    mAdapter.notifyDataSetChanged(mFilterList)
                }

                generalContainer.addView(filterItem)
            }
        }
        // This checks getDailyCheckin for the current convention, while setFilterLogic checks
        // getCheckin to decide whether filters are offered at all.
        if (mGlobalPreferences.getDailyCheckin(mGlobalPreferences.getCurrentConventionString())) {
            val data = PersonFilterHelper.FilterData("\uea47", L.get(LKey.PERSONS_LBL_CHECKED_IN), null, PersonFilterHelper.eType.GENERAL)
            val filterItem = PersonFilterHelper.generateFilterItem(generalContainer, data, isFilterActive(data, mFilterList), true)
            filterItem.setOnClickListener { v ->
                val checkmark = v.findViewById(R.id.checkmark) as View
                if (checkmark.visibility == View.GONE) {
                    checkmark.visibility = View.VISIBLE
                    mFilterList.add(data)
                    mResetFilterButton.alpha = 1f
                } else {
                    checkmark.visibility = View.GONE
                    mFilterList.remove(data)
                }
                mAdapter.notifyDataSetChanged(mFilterList)
            }

            generalContainer.addView(filterItem)
        }
    }

    private fun initTagList() {
        val tagContainer = mLayout.findViewById(R.id.tagContainer) as LinearLayout
        tagContainer.setBackgroundColor(mColors.lighterBackgroundColor)

        tagContainer.removeAllViews()

        val daoSession = DatabaseController.getDaoSession()
        // Loads only the tags of the current convention, sorted by name ascending, so the panel
        // order follows the tag names.
        val tags = daoSession.tagDao.queryBuilder().where(TagDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())).orderAsc(TagDao.Properties.Name).list()
        val len = tags.size
        // With no tags, 0..-1 is an empty range, so the tag container stays empty.
        for (i in 0..len - 1) {
            // for each tag build data model and filter view
            val data = PersonFilterHelper.FilterData("\ue9c2", tags[i].name, tags[i].id, PersonFilterHelper.eType.TAG)
            // The last argument is true only for the final tag. For example, with three tags it is
            // true only at i = 2.
            val filterItem = PersonFilterHelper.generateFilterItem(tagContainer, data, isFilterActive(data, mFilterList), i == tags.size - 1)
            filterItem.setOnClickListener { v ->
                val checkmark = v.findViewById(R.id.checkmark) as View
                if (checkmark.visibility == View.GONE) {
                    checkmark.visibility = View.VISIBLE
                    mFilterList.add(data)
                    mResetFilterButton.alpha = 1f
                } else {
                    checkmark.visibility = View.GONE
                    mFilterList.remove(data)
                }
                mAdapter.notifyDataSetChanged(mFilterList)
            }

            tagContainer.addView(filterItem)
        }
    }

    /**
     * Two filters match when their icon, name and id are all equal. The type is not compared. The
     * loop keeps scanning after a match, but the result stays true.
     */
    private fun isFilterActive(data: PersonFilterHelper.FilterData, filterList: kotlin.collections.List<PersonFilterHelper.FilterData>): Boolean {
        var retVal = false
        for (f: PersonFilterHelper.FilterData in filterList) {
            if (f.icon == data.icon && f.name == data.name && f.id == data.id) {
                retVal = true

            }
        }

        return retVal
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Null or empty text is passed on as "", which clears the adapter's text filter. Returning
        // true marks the change as handled.
        if (TextUtils.isEmpty(newText)) {
            mAdapter.filter.filter("")
        } else {
            mAdapter.filter.filter(newText)
        }

        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning false lets the SearchView run its default submit action. Filtering already
        // happens on each text change.
        return false
    }
}
