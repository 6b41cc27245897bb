/*
 * A RecyclerView adapter that shows a list of persons, with an optional first row (a matchmaking
 * teaser or a prompt to configure tags) and, in like-list mode, an optional last row counting
 * anonymous likes. The person list is set once by the like-list constructor, or replaced by
 * notifyDataSetChanged(filterData) or by the Filter, which query PersonQueries with the current
 * filter criteria. A search string published by the Filter is kept in filterString, and bindPerson
 * uses it to highlight matches in names and meta fields. getPersonIndex turns adapter positions
 * into list indices by skipping the teaser row. The filter criteria are shared between the UI
 * thread and the Filter's worker thread, so they are copied under a lock before querying.
 */
package net.caldetra.mea.view.fragments.persons

import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView

import com.bumptech.glide.request.RequestOptions
import com.l4digital.fastscroll.FastScroller

import org.jetbrains.anko.sdk25.coroutines.onClick

import net.caldetra.mea.R
import net.caldetra.mea.Main
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.database.customQueries.MetaQueries
import net.caldetra.mea.database.customQueries.PersonQueries
import net.caldetra.mea.model.greenDao.ConventionProfile
import net.caldetra.mea.model.greenDao.ConventionProfileDao
import net.caldetra.mea.model.greenDao.Person
import net.caldetra.mea.model.greenDao.PersonListConfiguration
import net.caldetra.mea.model.greenDao.PersonMetaFields
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.MeaGlide
import net.caldetra.mea.util.PersonFilterHelper
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.MeaDivider
import net.caldetra.mea.view.customViews.RoundedImageViewGlide
import net.caldetra.mea.view.customViews.layouts.PersonTeaserLayout
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.PersonsDetailsFragment

class PersonsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>, Filterable, FastScroller.SectionIndexer {

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder to choose the
     * layout and holder class.
     */
    val PERSON_TYPE: Int = 0;
    val ANONYNMOUS_TYPE = 1;
    val MATCHMAKING_TYPE = 2;
    val CONFIG_TAGS_TYPE = 3;
    /**
     * When the teaser row is enabled, chooses whether position 0 shows matchmaking suggestions
     * (true) or the configure-tags prompt (false).
     */
    var tagsAvailable = true

    /**
     * Starts as an empty list so counts work before any query; it is replaced as a whole rather
     * than changed in place, and the binding code dereferences it with !!.
     */
    private var personList: List<Person>? = ArrayList()
    /**
     * Suggestions shown in the teaser row: null leaves the teaser unbound, empty shows the
     * no-matches state.
     */
    var personMatches: List<Person>? = null
    private var emptyView: ViewGroup? = null
    /**
     * Adds one leading row outside like-list mode and shifts every person index down by one (see
     * getPersonIndex).
     */
    var matchmakingTeaserEnabled: Boolean = false
    /**
     * Group ids passed to PersonQueries to restrict results, and joined into the matchmaking deep
     * link.
     */
    private var groupIds = ArrayList<Long>()
    private val personQueries: PersonQueries = PersonQueries()

    private val colors = MeaColor.getInstance()
    /**
     * Last search text published by the Filter; cleared by notifyDataSetChanged(filterData); a
     * non-empty value turns on highlighting in bindPerson.
     */
    private var filterString: String = ""
    /**
     * Current filter criteria; written on the UI thread and read by performFiltering on a worker
     * thread, so access goes through synchronized(filter).
     */
    private val filter: ArrayList<PersonFilterHelper.FilterData> = ArrayList<PersonFilterHelper.FilterData>()
    /**
     * Loaded once when the adapter is created, for the current convention; its primaryId and
     * secondId choose which meta fields appear under each name.
     */
    private var personListConfiguration: PersonListConfiguration? = MetaQueries.getInstance().getPersonListConfiguration(GlobalPreferences.getInstance().currentConventionString)

    /**
     * Like-list mode: counts the anonymous row instead of the teaser, hides the chat icon and
     * informs personListener on clicks.
     */
    private var fromLikeList = false;
    private var anonymousLikes = 0

    var personListener: OnPersonClickedListener? = null

    interface OnPersonClickedListener {
        fun onPersonClicked(person: Person)
    }

    /**
     * Group mode: the list stays empty until notifyDataSetChanged(filterData) or the Filter loads
     * persons for these groups.
     */
    constructor(withGroupId: ArrayList<Long>) {
        groupIds = withGroupId
        personQueries.setGroupIds(groupIds);
        fromLikeList = false
    }

    /**
     * Like-list mode with a fixed list; a positive amountAnonymousLikes adds one trailing row.
     */
    constructor(persons: List<Person>, amountAnonymousLikes: Int) {
        personList = persons
        anonymousLikes = amountAnonymousLikes
        fromLikeList = true
    }

    constructor()

    /**
     * The teaser check comes first, then the trailing anonymous row. Example: like list with 3
     * persons and 2 anonymous likes gives itemCount 4, so position 3 is ANONYNMOUS_TYPE and
     * positions 0 to 2 are PERSON_TYPE.
     */
    override fun getItemViewType(position: Int): Int {
        return if (matchmakingTeaserEnabled && position == 0) {
            if (tagsAvailable) {
                MATCHMAKING_TYPE
            } else {
                CONFIG_TAGS_TYPE
            }
        } else if (fromLikeList && anonymousLikes > 0 && position == itemCount - 1) {
            ANONYNMOUS_TYPE
        } else {
            PERSON_TYPE
        }
    }

    /**
     * Each view type gets its own layout and holder class; any other value falls back to a person
     * row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        if (viewType == ANONYNMOUS_TYPE) {
            val view = inflater.inflate(R.layout.item_anonymous_likes, parent, false)
            return AnonymousViewHolder(view)
        } else if (viewType == MATCHMAKING_TYPE) {
            val itemView = inflater.inflate(R.layout.item_persons_matchmaking_teaser, parent, false)
            return MatchmakingTeaserViewHolder(itemView)
        } else if (viewType == CONFIG_TAGS_TYPE) {
            val itemView = inflater.inflate(R.layout.item_persons_config_tags, parent, false)
            return ConfigTagsViewHolder(itemView)
        } else {
            val view = inflater.inflate(R.layout.item_person, parent, false)
            return PersonViewHolder(view)
        }
    }

    /**
     * Dispatches on the holder class; the configure-tags row sets up its content in its holder's
     * init and needs no per-position data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PersonViewHolder) {
            bindPerson(holder, position)
        } else if (holder is AnonymousViewHolder) {
            bindAnonymous(holder, position)
        } else if (holder is MatchmakingTeaserViewHolder) {
            bindMatchmakingTeaser(holder, position)
        } else if (holder is ConfigTagsViewHolder) {
            // nothing to bind
        }
    }

    /**
     * +1 for Anonymous Likes item (the last item of the list)
     */
    override fun getItemCount(): Int {
        // Only one extra row is counted per mode: the anonymous row in like-list mode, the teaser
        // row otherwise. Example: 5 persons with the teaser enabled gives 6.
        return if (fromLikeList) {
            (if (anonymousLikes > 0) 1 else 0) + (personList?.size ?: 0)
        } else {
            (if (matchmakingTeaserEnabled) 1 else 0) + (personList?.size ?: 0)
        }
    }

    /**
     * Clamps the index into the list so extra rows borrow a neighbour's letter: with the teaser
     * enabled, position 0 maps to -1 and is raised to 0; the trailing anonymous row at position
     * size is lowered to size - 1.
     */
    override fun getSectionText(position: Int): String {
        val lastName = personList!![minOf(maxOf(getPersonIndex(position), 0), personList!!.size - 1)].lastname
        return lastName.substring(0, 1).toUpperCase()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs on the Filter's worker thread. It copies the criteria under the lock so a
             * concurrent notifyDataSetChanged(filterData) cannot change them mid-query. Empty text
             * returns the filtered list only; any text runs the search query with the same
             * criteria.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val filterResults = FilterResults()
                val filterSnapshot = synchronized(filter) { ArrayList(filter) }

                if (charSequence.length != 0) {
                    filterResults.values = personQueries.getPersonListSearch(charSequence, filterSnapshot)
                } else {
                    filterResults.values = personQueries.getFilteredPersonList(filterSnapshot)
                }

                return filterResults
            }

            /**
             * Runs on the UI thread. It stores the query text so bindPerson can highlight matches.
             * The empty view is not updated here, only in notifyDataSetChanged(filterData).
             */
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                personList = filterResults.values as List<Person>
                filterString = charSequence.toString()
                notifyDataSetChanged()
            }

        }
    }

    /**
     * Replaces the criteria, reloads the list on the calling thread and clears any search
     * highlight. It then shows the empty view when nothing matches and hides it otherwise.
     */
    fun notifyDataSetChanged(filterData: List<PersonFilterHelper.FilterData>) {
        synchronized(filter) {
            filter.clear()
            filter.addAll(filterData)
        }
        personList = personQueries.getFilteredPersonList(filter)
        filterString = ""
        if (emptyView != null) {
            if (personList!!.isEmpty()) {
                emptyView!!.visibility = View.VISIBLE
            } else {
                emptyView!!.visibility = View.GONE
            }
        }

        notifyDataSetChanged()
    }

    /**
     * Must be set before notifyDataSetChanged(filterData) for the empty view's visibility to be
     * managed.
     */
    fun setEmptyView(view: ViewGroup) {
        emptyView = view
    }

    /**
     * Example: with the teaser enabled, position 3 reads person index 2; without it, the position
     * is used as is. The anonymous row needs no shift because it comes after all persons.
     */
    private fun getPersonIndex(position: Int): Int {
        return if (matchmakingTeaserEnabled) {
            position - 1
        } else {
            position
        }
    }

    private fun bindPerson(holder: PersonViewHolder, position: Int) {
        val current = personList!![getPersonIndex(position)]

        // Builds "title first last", adding the title and its trailing space only when the title
        // has content.
        val name = StringBuilder()

        if (Utils.hasContent(current.title)) {
            name.append(current.title)
            name.append(" ")
        }
        name.append(current.firstname)
        name.append(" ")
        name.append(current.lastname)

        val nameString = name.toString()

        val nameTextView = holder.view.findViewById<MeaRegularTextView>(R.id.name)
        nameTextView.setTextColor(colors.fontColor)
        nameTextView.text = nameString
        nameTextView.typeface = TypeFaces.mBold

        var field1: PersonMetaFields? = null
        var field2: PersonMetaFields? = null

        // Each configured field id is looked up per bind for this person; a missing id, missing
        // row or empty value hides that line.
        if (personListConfiguration != null) {
            if (personListConfiguration!!.primaryId != null) {
                field1 = MetaQueries.getInstance().getPersonMetaField(current.getID(), personListConfiguration!!.primaryId!!)
            }

            if (personListConfiguration!!.secondId != null) {
                field2 = MetaQueries.getInstance().getPersonMetaField(current.getID(), personListConfiguration!!.secondId!!)
            }
        }

        val hasField1 = (field1 != null && Utils.hasContent(field1.dataValue))
        val hasField2 = (field2 != null && Utils.hasContent(field2.dataValue))

        val primaryView = holder.view.findViewById<MeaRegularTextView>(R.id.primaryField)
        if (hasField1) {
            primaryView.visibility = View.VISIBLE
            primaryView.text = field1!!.dataValue
            primaryView.setTextColor(colors.fontColor)
        } else {
            primaryView.visibility = View.GONE
        }

        val secondaryView = holder.view.findViewById<MeaRegularTextView>(R.id.secondaryField)
        if (hasField2) {
            secondaryView.visibility = View.VISIBLE
            secondaryView.text = field2!!.dataValue
            secondaryView.setTextColor(colors.fontColor)
        } else {
            secondaryView.visibility = View.GONE
        }

        // Loads the thumbnail into the rounded image view, showing the placeholder until the image
        // arrives, with no animation and no Glide transformation.
        val context = Controller.getInstance().currentActivity
        val personImageUrl = current.thumbnailPath
        MeaGlide
                .with(context)
                .load(personImageUrl)
                .apply(RequestOptions()
                        .placeholder(R.drawable.profile_placeholder)
                        .dontAnimate()
                        .dontTransform())
                .into(holder.view.findViewById<RoundedImageViewGlide>(R.id.image))

        val chatIcon = holder.view.findViewById<MeaIcoMoonTextView>(R.id.chatIcon)

        // Looks up this person's profile for the current convention; the chat icon is shown only
        // when chat_allowed is exactly "yes" and the adapter is not in like-list mode.
        if (UserManager.isLoggedIn()) {
            val daoSession = DatabaseController.getDaoSession()
            val conventionProfile: ConventionProfile? = daoSession.conventionProfileDao.queryBuilder().where(
                    ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionString),
                    ConventionProfileDao.Properties.Person_id.eq(current.getID())
            ).unique()

            if (conventionProfile != null && conventionProfile.chat_allowed == "yes" && !fromLikeList) {
                chatIcon.visibility = View.VISIBLE

                chatIcon.setTextColor(colors.fontColor)

                // The icon background has to be a LayerDrawable with a GradientDrawable layer of
                // id background, otherwise these casts throw; only that layer is recoloured.
                val bgroundBackground = chatIcon.background as LayerDrawable
                val gradientDrawable = bgroundBackground.findDrawableByLayerId(R.id.background) as GradientDrawable
                gradientDrawable.setColor(colors.lighterBackgroundColor)
            } else {
                chatIcon.visibility = View.GONE
            }
        }

        // A null favorite counts as not favourite; favourites get the corporate colour at 15%
        // alpha as their row background.
        if (current.favorite != null && current.favorite == true) {
            holder.view.setBackgroundColor(colors.changeAlpha(colors.corporateBackgroundColor, 0.15f))
        } else {
            holder.view.setBackgroundColor(colors.lighterBackgroundColor)
        }

        // In like-list mode the listener is informed first; the details fragment is always opened
        // afterwards.
        holder.view.setOnClickListener {
            if (fromLikeList && personListener != null) personListener!!.onPersonClicked(current)
            ViewController.getInstance().changeFragment(PersonsDetailsFragment(current.getID()), true, true)
        }

        // Highlights only the first case-insensitive match. The index found in the lowercased text
        // is reused on the original text. Example: filter "ann" in "Joanne Smith" gives index 2,
        // so chars 2 to 5 ("ann") get the 15% corporate background.
        if (Utils.hasContent(filterString) && Utils.hasContent(nameString)) {
            if (nameString.toLowerCase().contains(filterString.toLowerCase())) {
                val spannableString = SpannableString(nameString)

                val highlightColor = colors.changeAlpha(colors.corporateBackgroundColor, .15f)
                val highlightColorSpan = BackgroundColorSpan(highlightColor)

                val firstChar = nameString.toLowerCase().indexOf(filterString.toLowerCase())
                val end = firstChar + filterString.length

                spannableString.setSpan(
                        highlightColorSpan,
                        firstChar,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                nameTextView.text = spannableString
            }

            // Same first-match highlight as the name, applied to the primary meta field only when
            // it is shown.
            if (hasField1) {
                if (field1!!.dataValue.toLowerCase().contains(filterString.toLowerCase())) {
                    val spannableString = SpannableString(field1.dataValue)

                    val highlightColor = colors.changeAlpha(colors.corporateBackgroundColor, .15f)
                    val highlightColorSpan = BackgroundColorSpan(highlightColor)

                    val firstChar = field1.dataValue.toLowerCase().indexOf(filterString.toLowerCase())
                    val end = firstChar + filterString.length

                    spannableString.setSpan(
                            highlightColorSpan,
                            firstChar,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    primaryView.text = spannableString
                }
            }

            // Same first-match highlight, applied to the secondary meta field.
            if (hasField2) {
                if (field2!!.dataValue.toLowerCase().contains(filterString.toLowerCase())) {
                    val spannableString = SpannableString(field2.dataValue)

                    val highlightColor = colors.changeAlpha(colors.corporateBackgroundColor, .15f)
                    val highlightColorSpan = BackgroundColorSpan(highlightColor)

                    val firstChar = field2.dataValue.toLowerCase().indexOf(filterString.toLowerCase())
                    val end = firstChar + filterString.length

                    spannableString.setSpan(
                            highlightColorSpan,
                            firstChar,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    secondaryView.text = spannableString
                }
            }
        }

        // Hides the divider under the last person. Example: 4 persons gives index 3, so no
        // divider.
        val divider = holder.view.findViewById<MeaDivider>(R.id.personDivider)
        divider.visibility = if (getPersonIndex(position) == personList!!.size - 1) View.GONE else View.VISIBLE
    }

    /**
     * Chooses the singular label only for exactly one like. Example: 1 gives "1 " plus the
     * singular text, and 3 gives "3 " plus the plural text.
     */
    private fun bindAnonymous(holder: AnonymousViewHolder, position: Int) {
        val amountOfAnonymousLikesView = holder.view.findViewById<MeaRegularTextView>(R.id.amountOfAnonymousLikes)
        amountOfAnonymousLikesView.setTextColor(colors.fontColor)

        if (anonymousLikes == 1) {
            amountOfAnonymousLikesView.text = anonymousLikes.toString() + " " +
                    L.get(LKey.WOI_LBL_ADDITIONAL_LIKE)
        } else {
            amountOfAnonymousLikesView.text = anonymousLikes.toString() + " " +
                    L.get(LKey.WOI_LBL_ADDITIONAL_LIKES)
        }

        holder.view.setBackgroundColor(colors.lighterBackgroundColor)
    }

    /**
     * With null matches the row is left as inflated. An empty list swaps the teaser for the image
     * and no-matches label. Otherwise the teaser is shown and given the matches.
     */
    private fun bindMatchmakingTeaser(holder: MatchmakingTeaserViewHolder, position: Int) {
        if (personMatches == null) return

        if (personMatches!!.isEmpty()) {
            val personTeaserLayout = holder.view.findViewById<PersonTeaserLayout>(R.id.personTeaser)
            personTeaserLayout.visibility = View.GONE
            val lightImage = holder.view.findViewById<ImageView>(R.id.lightImage)
            lightImage.visibility = View.VISIBLE
            val noMatchesLabel = holder.view.findViewById<MeaRegularTextView>(R.id.noMatchesLabel)
            noMatchesLabel.visibility = View.VISIBLE
        } else {
            val personTeaserLayout = holder.view.findViewById<PersonTeaserLayout>(R.id.personTeaser)
            personTeaserLayout.visibility = View.VISIBLE
            val lightImage = holder.view.findViewById<ImageView>(R.id.lightImage)
            lightImage.visibility = View.GONE
            val noMatchesLabel = holder.view.findViewById<MeaRegularTextView>(R.id.noMatchesLabel)
            noMatchesLabel.visibility = View.GONE

            personTeaserLayout.persons = personMatches!!
        }
    }

    inner class PersonViewHolder(var view: View) : RecyclerView.ViewHolder(view)

    inner class AnonymousViewHolder(var view: View) : RecyclerView.ViewHolder(view)

    /**
     * The content does not depend on position, so it is set up once when the holder is created. A
     * click joins the group ids with "-". Example: [4, 9] gives "matchmaking/4-9", and no ids give
     * "matchmaking/".
     */
    inner class MatchmakingTeaserViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.setBackgroundColor(colors.lighterBackgroundColor)

            view.onClick {
                var groups = ""

                groupIds.forEach {
                    groups += it.toString() + "-"
                }

                if (groups.endsWith("-")) {
                    groups = groups.removeSuffix("-")
                }

                ViewController.getInstance().deepLinkNavigation("matchmaking/" + groups)
            }

            val headlineView = view.findViewById<MeaRegularTextView>(R.id.headline)
            headlineView.typeface = TypeFaces.mBold
            headlineView.text = L.get(LKey.MATCHMAKING_LBL_SUGGESTIONS)

            val orgString = L.get(LKey.MATCHMAKING_LBL_NO_MATCHING_PARTNERS)
            val moreString = L.get(LKey.GENERAL_BTN_MORE)

            // Colours only the trailing "more" text. Example: a 10-char message plus a space and a
            // 4-char "more" gives length 15, so the span covers 11 to 15.
            val combinedString = orgString + " " + moreString
            val secondStringPosRel = combinedString.length - moreString.length

            val spannable = SpannableString(combinedString)

            val meaColor = MeaColor.getInstance()

            val corporateLinkStringColorSpan =
                    ForegroundColorSpan(meaColor.corporateLinkColor)

            spannable.setSpan(
                    corporateLinkStringColorSpan,
                    secondStringPosRel,
                    combinedString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val noMatchesLabel = view.findViewById<MeaRegularTextView>(R.id.noMatchesLabel)
            noMatchesLabel.text = spannable
        }
    }

    /**
     * A static prompt row. Its button opens the matchmaking profile settings through a deep link
     * built from the app's custom scheme and the current convention.
     */
    inner class ConfigTagsViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.setBackgroundColor(colors.lighterBackgroundColor)

            val icon = view.findViewById<ImageView>(R.id.icon)
            // SRC_ATOP tints the icon's opaque pixels with the lighter font colour and keeps its
            // transparency.
            icon.setColorFilter(colors.lighterFontColor, PorterDuff.Mode.SRC_ATOP)

            val text = view.findViewById<MeaRegularTextView>(R.id.text)
            text.typeface = TypeFaces.mBold
            text.text = L.get(LKey.MATCHMAKING_LBL_FIND_MATCHING_PARTNERS)

            val button = view.findViewById<MeaButton>(R.id.configButton)
            button.text = L.get(LKey.MATCHMAKING_BTN_CONFIGURE_NOW)

            button.onClick {
                val scheme = Main.getContext().getString(R.string.custom_schema)
                val deepLinkUrl = scheme + "://" + GlobalPreferences.getInstance().currentConventionString + "/profile/matchmaking"
                ViewController.getInstance().deepLinkNavigation(deepLinkUrl)
            }
        }
    }
}
