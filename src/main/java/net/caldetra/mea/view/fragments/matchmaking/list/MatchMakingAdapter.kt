/*
 * Builds the matchmaking list for a RecyclerView: position 0 is a header with a tag-settings
 * button and an empty-state card, position 1 is a slider of matched persons, and every later
 * position is one person row. The constructor fills personMatchList with null placeholders for the
 * first two slots, getItemViewType maps a position to its row kind, and onBindViewHolder sends
 * each holder to its bind method. Person rows share sectionHeaderList and lastMatchCounter, which
 * bindPerson changes as it binds, so where match-count headers appear depends on the order in
 * which rows are bound. Tag chips are laid out after layout passes through View.post, using a
 * container width that is measured once and then cached.
 */
package net.caldetra.mea.view.fragments.matchmaking.list

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.bumptech.glide.request.RequestOptions
import com.ogaclejapan.smarttablayout.SmartTabLayout

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.database.customQueries.MetaQueries
import net.caldetra.mea.model.greenDao.ConventionProfileDao
import net.caldetra.mea.model.greenDao.Person
import net.caldetra.mea.model.greenDao.PersonHasTagsDao
import net.caldetra.mea.model.greenDao.PersonListConfiguration
import net.caldetra.mea.model.greenDao.PersonMetaFields
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.MeaGlide
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.RoundedImageViewGlide
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.PersonsDetailsFragment
import net.caldetra.mea.view.fragments.SetupConventionTags
import net.caldetra.mea.view.fragments.matchmaking.list.slider.MatchMakingPeronSliderViewImpl
import net.caldetra.mea.view.fragments.matchmaking.list.slider.MatchMakingPersonSliderAdapter

/**
 * Takes the matched persons and a fragment manager; the persons are copied into personMatchList
 * behind the two placeholder slots.
 */
class MatchMakingAdapter(persons: List<Person>,
                         childFragmentManager: FragmentManager) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The view type values line up with getItemViewType: 0 for the header, 1 for the slider, 2 for
     * every person row.
     */
    private var EDIT_TAGS: Int = 0
    private val SLIDER = 1
    private val PERSON = 2
    /**
     * Nulls at indices 0 and 1 stand for the header and slider rows, and persons start at index 2;
     * for example, three persons give a size of 5.
     */
    private var personMatchList = ArrayList<Person?>()
    /**
     * Maps a match count to the adapter position of the row that shows that count's section
     * header.
     */
    private var sectionHeaderList = HashMap<Int, Int>()
    /**
     * Match count of the most recent row that was given a section header; it starts at 0.
     */
    private var lastMatchCounter: Int = 0
    /**
     * Decides which meta fields fill the primary and secondary lines of a person row; null means
     * both lines stay hidden.
     */
    private var personListConfiguration: PersonListConfiguration?
    private var context: Context? = null
    /**
     * Width of a row's tag container, with 0 meaning not yet measured; it is measured once and
     * then reused for every row.
     */
    private var containerWidth = 0
    private var fragmentManager: FragmentManager

    init {
        val metaQueries = MetaQueries.getInstance()
        val currentConvention = GlobalPreferences.getInstance().currentConventionString
        // Loads the list configuration for the convention that is currently selected.
        personListConfiguration = metaQueries.getPersonListConfiguration(currentConvention)
        // position 0 holds the edit tags header, position 1 the slider
        personMatchList.add(null)
        // The slider slot is added only when there are persons, so an empty list gives an item
        // count of 1, which bindEditTags takes as the empty state.
        if (!persons.isEmpty()) {
            personMatchList.add(null)
            personMatchList.addAll(persons)
        }
        fragmentManager = childFragmentManager
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        if (viewType == EDIT_TAGS) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_mm_edit_tags, parent, false)
            return EditTagsViewHolder(view)
        } else if (viewType == SLIDER) {
            // Tablets get a layout with a horizontal person container, while phones get a
            // ViewPager with a tab strip.
            val view: View = if (Utils.isTablet(context)) {
                LayoutInflater.from(context).inflate(R.layout.item_mm_person_slider_tablet, parent, false)
            } else {
                LayoutInflater.from(context).inflate(R.layout.item_mm_person_slider, parent, false)
            }
            return SliderViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_mm_person, parent, false)
            return PersonViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return personMatchList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EditTagsViewHolder -> bindEditTags(holder)
            is SliderViewHolder -> bindSlider(holder)
            is PersonViewHolder -> bindPerson(holder, position)
        }
    }

    /**
     * With no persons only position 0 exists, so neither the slider nor a person row is ever asked
     * for.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> EDIT_TAGS
            1 -> SLIDER
            else -> PERSON
        }
    }

    private fun bindEditTags(holder: EditTagsViewHolder) {
        val headline = holder.view.findViewById<MeaRegularTextView>(R.id.editTagsHeader)
        headline.textColor = MeaColor.getInstance().fontColor
        headline.typeface = Typeface.DEFAULT_BOLD
        headline.text = L.get(LKey.MATCHMAKING_LBL_MATCHES_HEADLINE)

        val button = holder.view.findViewById<MeaRegularTextView>(R.id.editTagsButton)
        button.textColor = MeaColor.getInstance().getCorporateLinkColor()
        button.disableColorChange()
        button.text = L.get(LKey.MATCHMAKING_BTN_CONFIG_TAGS)
        button.setOnClickListener {
            ViewController.getInstance().changeFragment(SetupConventionTags(), true, true)
        }

        // An item count of 1 means only the header exists and there are no matched persons.
        if (itemCount == 1) {
            val emptyListCardView = holder.view.findViewById<CardView>(R.id.emptyListCardView)
            emptyListCardView.visibility = View.VISIBLE
            emptyListCardView.setCardBackgroundColor(MeaColor.getInstance().lighterBackgroundColor)

            val emptyListLabel = holder.view.findViewById<MeaRegularTextView>(R.id.emptyListLabel)
            emptyListLabel.textColor = MeaColor.getInstance().fontColor
            emptyListLabel.text = L.get(LKey.MATCHMAKING_LBL_NO_MATCHES)

            emptyListCardView.setOnClickListener {
                // Tapping the empty card clicks tab index 1 of the activity's tab strip; the !!
                // throws if that tab does not exist.
                val tabLayout = Controller.getInstance().currentActivity.findViewById<View>(R.id.viewpagertab) as SmartTabLayout
                tabLayout.getTabAt(1)!!.callOnClick()
            }

            // Counts the search tags of the logged-in user's profile in the current convention;
            // UserPreferences.profile must not be null here.
            val count = DatabaseController.getDaoSession().personHasTagsDao.queryBuilder().where(
                    PersonHasTagsDao.Properties.Person_id.eq(UserPreferences.profile!!.personId),
                    PersonHasTagsDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionLong),
                    PersonHasTagsDao.Properties.Tag_type.eq("searchTag")
            ).count()
            // If the user has no search tags at all, the message and the click target point to the
            // tag settings instead of tab 1.
            if (count == 0L) {
                emptyListLabel.text = L.get(LKey.MATCHMAKING_LBL_NO_TAGS)
                emptyListCardView.setOnClickListener {
                    ViewController.getInstance().changeFragment(SetupConventionTags(), true, true)
                }
            }
        }
    }

    /**
     * On tablets each bind clears the container and inflates one slider view per person in a fresh
     * random order, and on phones the whole list is handed to a ViewPager adapter.
     */
    private fun bindSlider(holder: SliderViewHolder) {
        if (Utils.isTablet(context)) {
            holder.view.findViewById<LinearLayout>(R.id.personContainer).removeAllViews()
            // subList(2, …) skips the two null placeholders, so person!! below always finds a
            // Person.
            for (person in personMatchList.subList(2, personMatchList.size).shuffled()) {
                val view = LayoutInflater.from(context).inflate(R.layout.fragment_mm_person_slider, holder.view.findViewById<LinearLayout>(R.id.personContainer), false) as MatchMakingPeronSliderViewImpl
                view.initializeView()
                view.setPerson(person!!.getID())
                // A minimum width of 345 dp per card keeps the cards wide inside the horizontal
                // container.
                view.setMinimumWidth(Utils.convertDpToPixel(345f).toInt())

                holder.view.findViewById<LinearLayout>(R.id.personContainer).addView(view)
            }

            val headline = holder.view.findViewById<MeaRegularTextView>(R.id.sliderSectionHeaderTablet)
            headline.textColor = MeaColor.getInstance().lighterFontColor
            headline.text = L.get(LKey.MATCHMAKING_LBL_YOUR_MATCHES)
        } else {
            val currentActivity = Controller.getInstance().currentActivity
            // The adapter receives personMatchList with its two leading nulls still in it.
            val viewPagerAdapter = MatchMakingPersonSliderAdapter(currentActivity, personMatchList)
            holder.view.findViewById<ViewPager>(R.id.matchmakingPersonSliderViewPager).adapter = viewPagerAdapter
            val tabLayout = holder.view.findViewById<SmartTabLayout>(R.id.viewpagertab)
            tabLayout.setViewPager(holder.view.findViewById<ViewPager>(R.id.matchmakingPersonSliderViewPager))

            val headline = holder.view.findViewById<MeaRegularTextView>(R.id.sliderSectionHeader)
            headline.textColor = MeaColor.getInstance().lighterFontColor
            headline.text = L.get(LKey.MATCHMAKING_LBL_DO_YOU_KNOW)
        }
    }

    private fun bindPerson(holder: PersonViewHolder, position: Int) {
        val current = personMatchList[position]

        // Builds the display name with an optional title; for example, title "Dr", first name
        // "Ann" and last name "Lee" give "Dr Ann Lee", and with no title they give "Ann Lee".
        val name = StringBuilder()
        if (Utils.hasContent(current!!.title)) {
            name.append(current.title).append(" ")
        }
        name.append(current.firstname).append(" ").append(current.lastname)

        // Only favorites are tinted; other rows get the plain background back, so a recycled row
        // does not keep the tint from an earlier favorite.
        if (current.favorite) {
            holder.view.findViewById<LinearLayout>(R.id.personItem).setBackgroundColor(MeaColor.getInstance().changeAlpha(MeaColor.getInstance().corporateBackgroundColor, 0.15f))
        } else {
            holder.view.findViewById<LinearLayout>(R.id.personItem).setBackgroundColor(MeaColor.getInstance().lighterBackgroundColor)
        }

        val nameView = holder.view.findViewById<MeaRegularTextView>(R.id.name)
        nameView.setTextColor(MeaColor.getInstance().fontColor)
        nameView.text = name.toString()
        nameView.typeface = TypeFaces.mBold

        val primaryField: PersonMetaFields?
        if (personListConfiguration != null) {
            // The field is looked up only when the configuration exists and names a primaryId;
            // otherwise the primary line stays hidden.
            primaryField = if (personListConfiguration?.primaryId != null) MetaQueries.getInstance().getPersonMetaField(current.getID(), personListConfiguration?.primaryId!!) else null
        } else {
            primaryField = null
        }

        val secondaryField: PersonMetaFields?
        if (personListConfiguration != null) {
            secondaryField = if (personListConfiguration?.secondId != null) MetaQueries.getInstance().getPersonMetaField(current.getID(), personListConfiguration?.secondId!!) else null
        } else {
            secondaryField = null
        }

        // A missing field or one with no content hides the line, so a recycled row never shows
        // text from an earlier person.
        if (primaryField != null && Utils.hasContent(primaryField.dataValue)) {
            holder.view.findViewById<MeaRegularTextView>(R.id.primaryField).visibility = View.VISIBLE
            holder.view.findViewById<MeaRegularTextView>(R.id.primaryField).text = primaryField.dataValue
            holder.view.findViewById<MeaRegularTextView>(R.id.primaryField).setTextColor(MeaColor.getInstance().fontColor)
        } else {
            holder.view.findViewById<MeaRegularTextView>(R.id.primaryField).visibility = View.GONE
        }

        if (secondaryField != null && Utils.hasContent(secondaryField.dataValue)) {
            holder.view.findViewById<MeaRegularTextView>(R.id.secondaryField).visibility = View.VISIBLE
            holder.view.findViewById<MeaRegularTextView>(R.id.secondaryField).text = secondaryField.dataValue
            holder.view.findViewById<MeaRegularTextView>(R.id.secondaryField).setTextColor(MeaColor.getInstance().fontColor)
        } else {
            holder.view.findViewById<MeaRegularTextView>(R.id.secondaryField).visibility = View.GONE
        }

        // Loads the thumbnail with a placeholder, with no animation or transformation.
        MeaGlide.with(Controller.getInstance().currentActivity)
                .load(current.thumbnailPath)
                .apply(RequestOptions().placeholder(R.drawable.profile_placeholder).dontAnimate().dontTransform())
                .into(holder.view.findViewById<RoundedImageViewGlide>(R.id.image))

        // Section headers and matching-tag chips are bound only for a logged-in user.
        if (UserManager.isLoggedIn()) {
            // Expects exactly one convention profile for this person in the current convention;
            // the !! on the next line throws if there is none.
            val profile = DatabaseController.getDaoSession().conventionProfileDao.queryBuilder().where(
                    ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionString),
                    ConventionProfileDao.Properties.Person_id.eq(current.getID())
            ).unique()
            val matches = profile!!.matchmaking
            // Already covered means this match count has a header row on record, or it equals the
            // count of the last header shown.
            val chuckVisible = sectionHeaderList.containsKey(matches) || lastMatchCounter == matches
            // True when this row is the one on record for its count, so rebinding that row keeps
            // its header.
            val isFirstElementInSection = sectionHeaderList[matches] == position

            // a section header is shown for the first person of each match count
            if (!chuckVisible || isFirstElementInSection) {
                lastMatchCounter = matches
                sectionHeaderList[lastMatchCounter] = position

                holder.view.findViewById<MeaRegularTextView>(R.id.sectionHeader).visibility = View.VISIBLE
                // A count of 1 uses the singular label, and every other count uses the plural one.
                if (lastMatchCounter == 1) {
                    holder.view.findViewById<MeaRegularTextView>(R.id.sectionHeader).text = lastMatchCounter.toString() + " " + L.get(LKey.PERSON_DETAIL_LBL_MATCH)
                } else {
                    holder.view.findViewById<MeaRegularTextView>(R.id.sectionHeader).text = lastMatchCounter.toString() + " " + L.get(LKey.MATCHMAKING_LBL_MATCHES)
                }
                holder.view.findViewById<MeaRegularTextView>(R.id.sectionHeader).textColor = MeaColor.getInstance().lighterFontColor

                // Tablet headers are padded only on the right, while phone headers get 16 dp on
                // both sides.
                if (Utils.isTablet(context)) {
                    holder.view.findViewById<MeaRegularTextView>(R.id.sectionHeader).setPadding(0, 0, Utils.convertDpToPixel(32f).toInt(), 0)
                } else {
                    holder.view.findViewById<MeaRegularTextView>(R.id.sectionHeader).setPadding(Utils.convertDpToPixel(16f).toInt(), 0, Utils.convertDpToPixel(16f).toInt(), 0)
                }
            } else {
                holder.view.findViewById<MeaRegularTextView>(R.id.sectionHeader).visibility = View.GONE
            }

            // matchingTags is read as a comma-separated list of tag ids and drawn as chips into
            // the matches container.
            measureContainer(profile.matchingTags!!, holder.view.context, holder.view.findViewById<LinearLayout>(R.id.matches))
        }

        // Tapping the row opens the details of this person.
        holder.view.setOnClickListener { ViewController.getInstance().changeFragment(PersonsDetailsFragment(current.getID()), true, true) }
    }

    /**
     * Clears the old chips first, because recycled rows still hold the chips of the previous
     * person.
     */
    private fun measureContainer(tagString: String, context: Context, matches: LinearLayout) {
        matches.removeAllViews()
        // Before the first layout the width is still 0, so measuring is posted until after layout
        // and the chips are added afterwards.
        if (containerWidth == 0) {
            matches.post {
                containerWidth = matches.measuredWidth
                addTags(tagString.split(","), 0, 0, context, matches)
            }
        } else {
            addTags(tagString.split(","), 0, 0, context, matches)
        }
    }

    // adds the tags one after another until the container width is exceeded, the rest is shown as "+n"
    private fun addTags(tags: List<String>, currentIndex: Int, sumOfAddedTags: Int, context: Context, container: LinearLayout) {
        // Adds one chip at a time: each chip's width is read in a posted callback, which then
        // either adds the next chip or turns the current chip into an overflow count.
        var currentIndex = currentIndex
        var sumOfAddedTags = sumOfAddedTags
        // Each entry must be a numeric tag id, because java.lang.Long.valueOf throws
        // NumberFormatException on anything else, including an empty entry.
        val tag = DatabaseController.getDaoSession().getTagDao().load(java.lang.Long.valueOf(tags[currentIndex]))

        val tagView = MeaRegularTextView(context)
        val color = MeaColor.getInstance().lighterFontColor
        val backgroundDrawable = context.resources.getDrawable(R.drawable.rounded_corner_category_tag) as GradientDrawable
        backgroundDrawable.setColor(color)
        // An alpha of 15 out of 255 gives the chip only a faint tint of the font color.
        backgroundDrawable.alpha = 15
        tagView.text = tag.name
        tagView.setTextColor(color)
        tagView.textSize = 10f
        tagView.typeface = TypeFaces.mBold
        tagView.background = backgroundDrawable
        tagView.setPadding(Utils.convertDpToPixel(10f).toInt(), 0, Utils.convertDpToPixel(10f).toInt(), Utils.convertDpToPixel(1f).toInt())
        tagView.maxLines = 1
        tagView.ellipsize = TextUtils.TruncateAt.END
        tagView.isSingleLine = true

        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Every chip after the first gets a 5 dp start margin, which matches the 5 dp added to the
        // running sum for each chip.
        if (currentIndex != 0) {
            layoutParams.marginStart = Utils.convertDpToPixel(5f).toInt()
        }
        tagView.layoutParams = layoutParams

        container.addView(tagView)
        // Posting delays the width check until the chip has been measured.
        tagView.post {
            // A rebind clears the container, so a tag that is no longer in it ends its chain here.
            if (tagView.parent !== container) return@post
            val measuredWidth = tagView.measuredWidth
            sumOfAddedTags += measuredWidth + Utils.convertDpToPixel(5f).toInt()
            // Traced with a container 300 wide and chips 100, 120 and 90 wide plus 5 each: the
            // sums are 105, 230 and then 325, which passes 300, so the third chip becomes "+1" (3
            // tags minus index 2).
            if (sumOfAddedTags > containerWidth) {
                container.removeView(tagView)
                tagView.text = "+" + (tags.size - currentIndex)
                container.addView(tagView)
            } else if (currentIndex < tags.size - 1) {
                // Recurses only while tags remain; the last tag that fits ends the chain with no
                // overflow chip.
                currentIndex++
                addTags(tags, currentIndex, sumOfAddedTags, context, container)
            }
        }
    }

    inner class EditTagsViewHolder(var view: View) : RecyclerView.ViewHolder(view)

    inner class SliderViewHolder(var view: View) : RecyclerView.ViewHolder(view)

    /**
     * Sets the base colors once for each created view; on tablets the person row is fixed at 500
     * dp wide.
     */
    inner class PersonViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

        init {
            view.findViewById<LinearLayout>(R.id.personItem).backgroundColor = MeaColor.getInstance().lighterBackgroundColor
            view.findViewById<MeaRegularTextView>(R.id.sectionHeader).backgroundColor = MeaColor.getInstance().backgroundColor
            if (Utils.isTablet(context)) {
                view.findViewById<LinearLayout>(R.id.personItem).layoutParams.width = Utils.convertDpToPixel(500f).toInt()
            }
        }
    }
}
