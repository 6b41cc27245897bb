/*
 * Shows one person as a card in a matchmaking slider: the name, up to two configured meta fields
 * and a thumbnail, plus the shared matching tags and the contact and favourite actions when a user
 * is logged in. initializeView must run before setPerson, because setPerson reads the list
 * configuration that initializeView loads. setPerson fills the card, then hands the
 * comma-separated tag ids to measureContainer and the convention profile to fillActionBar.
 * measureContainer starts addTags, which places one tag per layout pass and chains the next call
 * from a post callback. The cached containerWidth and the isFirstLineFull flag carry the
 * line-wrapping state between those calls.
 */
package net.caldetra.mea.view.fragments.matchmaking.list.slider

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.support.v7.widget.CardView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.request.RequestOptions

import org.jetbrains.anko.textColor

import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.database.customQueries.MetaQueries
import net.caldetra.mea.model.greenDao.ConventionProfile
import net.caldetra.mea.model.greenDao.ConventionProfileDao
import net.caldetra.mea.model.greenDao.Person
import net.caldetra.mea.model.greenDao.PersonListConfiguration
import net.caldetra.mea.model.greenDao.PersonMetaFields
import net.caldetra.mea.model.refac.profile.Profile
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.MeaGlide
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.UserDataHelper
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaIconImageView
import net.caldetra.mea.view.customViews.MeaRelativeLayout
import net.caldetra.mea.view.customViews.RoundedImageViewGlide
import net.caldetra.mea.view.customViews.text.MeaLightTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.ChatDetailFragment
import net.caldetra.mea.view.fragments.PersonsDetailsFragment

class MatchMakingPeronSliderViewImpl @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(mContext, attrs, defStyleAttr), IMatchMakingPersonSliderView {
    override var viewListener: IMatchMakingPersonSliderView.MatchMakingPersonSliderListener? = null
    /**
     * Stays null until initializeView runs. While it is null, setPerson skips both meta-field
     * lookups and hides the two field views.
     */
    private var personListConfiguration: PersonListConfiguration? = null
    /**
     * Set to true once a tag overflows the first line. After that, new tags go to
     * matchesSecondLine. measureContainer resets it for every person.
     */
    private var isFirstLineFull: Boolean = false
    /**
     * Zero means the first tag line has not been measured yet. After the first measurement, the
     * width is reused for every later person bound to this view.
     */
    private var containerWidth: Int = 0

    /**
     * Loads the person list configuration for the current convention and styles the name. The
     * configuration is read once here and never refreshed by setPerson.
     */
    override fun initializeView() {
        this.personListConfiguration = MetaQueries.getInstance().getPersonListConfiguration(GlobalPreferences.getInstance().currentConventionString)
        name.setTextColor(MeaColor.getInstance().fontColor)
        name.typeface = TypeFaces.mBold
    }

    /**
     * Loads the person by id and rebuilds the whole card, so one view can be rebound to another
     * person. The tag and action parts run only for a logged-in user.
     */
    override fun setPerson(personId: String?) {
        val daoSession = DatabaseController.getDaoSession()

        val person = daoSession.personDao.load(personId)

        // Favourites get the corporate background colour at 15% alpha; the favourite toggle in
        // fillActionBar switches between the same two colours.
        if (person.favorite) {
            personSliderCard.setCardBackgroundColor(MeaColor.getInstance().changeAlpha(MeaColor.getInstance().corporateBackgroundColor, 0.15f))
        } else {
            personSliderCard.setCardBackgroundColor(MeaColor.getInstance().lighterBackgroundColor)
        }

        actionBarLayout.setBackgroundColor(Color.TRANSPARENT)

        // The title is prefixed only when it has content. For example, title "Dr", first name
        // "Ana" and last name "Lee" give "Dr Ana Lee", and with no title the result is "Ana Lee".
        val stringBuilder = StringBuilder()
        if (Utils.hasContent(person.title)) {
            stringBuilder.append(person.title)
            stringBuilder.append(" ")
        }
        stringBuilder.append(person.firstname)
                .append(" ")
                .append(person.lastname)

        name.text = stringBuilder.toString()

        var primaryMetaField: PersonMetaFields? = null
        var secondaryMetaField: PersonMetaFields? = null

        // Each meta field is fetched only when its id is configured, so a configuration with just
        // a primary id leaves secondaryMetaField null.
        if (personListConfiguration != null) {
            if (personListConfiguration?.getPrimaryId() != null) {
                primaryMetaField = MetaQueries.getInstance()
                        .getPersonMetaField(person.getID(), personListConfiguration?.getPrimaryId()!!)
            }
            if (personListConfiguration?.getSecondId() != null) {
                secondaryMetaField = MetaQueries.getInstance()
                        .getPersonMetaField(person.getID(), personListConfiguration?.getSecondId()!!)
            }
        }

        // A field is shown only if its value has content; otherwise it is set to GONE so the
        // layout closes the gap.
        if (primaryMetaField != null && Utils.hasContent(primaryMetaField.getDataValue())) {
            primaryField.visibility = View.VISIBLE
            primaryField.text = primaryMetaField.getDataValue()
            primaryField.setTextColor(MeaColor.getInstance().fontColor)
        } else {
            primaryField.visibility = View.GONE
        }

        if (secondaryMetaField != null && Utils.hasContent(secondaryMetaField.getDataValue())) {
            secondaryField.visibility = View.VISIBLE
            secondaryField.text = secondaryMetaField.getDataValue()
            secondaryField.setTextColor(MeaColor.getInstance().fontColor)
        } else {
            secondaryField.visibility = View.GONE
        }

        // Glide loads the thumbnail with a placeholder, and with animation and transformation
        // turned off, into the rounded image view.
        MeaGlide.with(Controller.getInstance().currentActivity)
                .load(person.thumbnailPath)
                .apply(RequestOptions().placeholder(R.drawable.profile_placeholder).dontAnimate().dontTransform())
                .into(image)

        // Looks up this person's profile for the current convention by both convention id and
        // person id. greenDAO's unique() expects at most one matching row.
        if (UserManager.isLoggedIn()) {
            val conventionProfile = daoSession.conventionProfileDao
                    .queryBuilder().where(
                            ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionString),
                            ConventionProfileDao.Properties.Person_id.eq(personId))
                    .build()
                    .unique()

            matchesLabel.text = L.get(LKey.MATCHMAKING_LBL_YOUR_MATCHES)
            matchesLabel.textColor = MeaColor.getInstance().lighterFontColor

            // The profile's matchingTags string holds the comma-separated tag ids that are laid
            // out in the two match lines.
            measureContainer(conventionProfile.matchingTags, mContext)

            fillActionBar(person, conventionProfile)
        }

        // Tapping anywhere on the card opens the person detail fragment for this person's id.
        setOnClickListener {
            ViewController.getInstance().changeFragment(PersonsDetailsFragment(person?.getID()), true, true)
        }

    }

    /**
     * Clears both tag lines and resets the overflow flag so that rebinding does not append to the
     * previous person's tags. An empty string leaves both lines empty.
     */
    private fun measureContainer(tagString: String, context: Context) {
        matchesFirstLine.removeAllViews()
        matchesSecondLine.removeAllViews()
        isFirstLineFull = false
        if (tagString.isEmpty()) return

        // Before the first layout, measuredWidth is still 0, so the first call waits in post until
        // matchesFirstLine has been measured. Later calls use the cached width at once.
        if (containerWidth == 0) {
            matchesFirstLine.post {
                containerWidth = matchesFirstLine.measuredWidth
                // A tag string such as "12,40,7" becomes ["12","40","7"], and layout starts at
                // index 0 with a running width of 0.
                val tagsList = tagString.split(",")
                addTags(tagsList, 0, 0, context)
            }
        } else {
            val tagsList = tagString.split(",")
            addTags(tagsList, 0, 0, context)
        }
    }

    /**
     * Adds the tag at currentIndex and, after that tag is measured, either continues with the next
     * index or stops. Tags are therefore placed strictly in order, one per layout pass.
     * sumOfAddedTags is the width already used on the current line.
     */
    private fun addTags(tags: List<String>, currentIndex: Int, sumOfAddedTags: Int, context: Context) {
        var currentIndex = currentIndex
        var sumOfAddedTags = sumOfAddedTags

        // Each entry must be a numeric tag id. Long.parseLong throws NumberFormatException on
        // anything else, including blank entries or entries with spaces.
        val tag = DatabaseController.getDaoSession().tagDao.load(java.lang.Long.parseLong(tags[currentIndex]))

        val tagTextView = MeaRegularTextView(context)
        val color = MeaColor.getInstance().lighterFontColor

        // The tag background is the rounded shape filled with the text colour at alpha 15 of 255,
        // which gives a faint tint behind text in full colour.
        val shape = context.resources.getDrawable(R.drawable.rounded_corner_category_tag) as GradientDrawable
        shape.setColor(color)
        shape.alpha = 15

        tagTextView.text = tag.name
        tagTextView.setTextColor(color)
        tagTextView.setTextSize(10f)
        tagTextView.setTypeface(TypeFaces.mBold)
        tagTextView.setBackground(shape)
        // Uses 10dp padding on the left and right, no top padding and 1dp at the bottom; the
        // single line with an end ellipsis keeps each tag one row high.
        tagTextView.setPadding(Utils.convertDpToPixel(10f).toInt(), 0, Utils.convertDpToPixel(10f).toInt(), Utils.convertDpToPixel(1f).toInt())
        tagTextView.setMaxLines(1)
        tagTextView.setEllipsize(TextUtils.TruncateAt.END)
        tagTextView.setSingleLine(true)

        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Every tag except the first gets a 5dp start margin as the gap between tags.
        if (currentIndex != 0) {
            params.setMarginStart(Utils.convertDpToPixel(5f).toInt())
        }
        tagTextView.setLayoutParams(params)

        // Before it is measured, the tag goes to whichever line is currently being filled.
        if (!isFirstLineFull) {
            matchesFirstLine.addView(tagTextView)
        } else {
            matchesSecondLine.addView(tagTextView)
        }

        // once measured, move the tag to the second line or collapse the rest into a "+n" tag when it does not fit
        tagTextView.post {
            // Every tag adds its width plus 5dp to the running sum. For example, with a 300px
            // container, a 10px gap, and tags 120, 130 and 90px wide, the sums are 130, 270 and
            // 370. The third tag therefore overflows the first line.
            val tagViewWidth = tagTextView.measuredWidth
            sumOfAddedTags += tagViewWidth + Utils.convertDpToPixel(5f).toInt()

            if (sumOfAddedTags > containerWidth) {
                // Moves the overflowing tag to the empty second line. It becomes that line's first
                // tag, so its start margin is cleared.
                if (!isFirstLineFull) {
                    matchesFirstLine.removeView(tagTextView)
                    if (currentIndex != 0) {
                        params.setMarginStart(Utils.convertDpToPixel(0f).toInt())
                    }
                    tagTextView.setLayoutParams(params)
                    matchesSecondLine.addView(tagTextView)

                    isFirstLineFull = true
                    // The second line's running width starts with the width of the tag just moved
                    // there.
                    sumOfAddedTags = tagViewWidth + Utils.convertDpToPixel(5f).toInt()

                    // Recursion continues only while tags remain, so the last index ends the
                    // chain.
                    if (currentIndex < tags.size - 1) {
                        addTags(tags, ++currentIndex, sumOfAddedTags, context)
                    }

                } else {
                    // Once the second line also overflows, this tag is turned into a "+n" counter
                    // and layout stops. n counts this tag and all tags after it, so six tags
                    // overflowing at index 4 give "+2".
                    matchesSecondLine.removeView(tagTextView)
                    tagTextView.text = "+" + (tags.size - currentIndex).toString()
                    matchesSecondLine.addView(tagTextView)
                }
            } else {
                // The tag fits, so the next tag is placed with the updated running width.
                if (currentIndex < tags.size - 1) {
                    addTags(tags, ++currentIndex, sumOfAddedTags, context)
                }
            }
        }

    }

    /**
     * Decides which of the email, chat, favourite and lead actions appear in the action bar. Each
     * action is looked up inside actionBarLayout, and the lead action is always hidden.
     */
    private fun fillActionBar(currentPerson: Person, conventionProfile: ConventionProfile) {
        val sendMailLayout = findViewById<View>(R.id.actionBarLayout).findViewById<View>(R.id.sendEmailLayout) as MeaRelativeLayout
        val startChatLayout = findViewById<View>(R.id.actionBarLayout).findViewById<View>(R.id.chatLayout) as MeaRelativeLayout
        val toFavLayout = findViewById<View>(R.id.actionBarLayout).findViewById<View>(R.id.favoriteLayout) as MeaRelativeLayout
        val toLeadLayout = findViewById<View>(R.id.actionBarLayout).findViewById<View>(R.id.leadLayout) as MeaRelativeLayout

        val globalPreferences = GlobalPreferences.getInstance()

        val isEmailActive: Boolean
        // Email needs the feature enabled and a logged-in user. An unset email_allowed hides the
        // action.
        if (globalPreferences.getUserProfileEmailEnabled() && UserManager.isLoggedIn()) {
            val userRestrictionEmail: String? = conventionProfile.email_allowed
            // Email is active only when email_allowed equals the emailActiveTag string resource; a
            // null value never matches.
            isEmailActive = (userRestrictionEmail) == mContext.getString(R.string.emailActiveTag)
        } else {
            isEmailActive = false
        }
        if (isEmailActive) {
            sendMailLayout.visibility = View.VISIBLE
            sendMailLayout.disableColorChange()
            sendMailLayout.setOnClickListener {
                // Opens a mail chooser titled "Mail" for a mailto address built from the person's
                // email, with a localised subject.
                val intent = Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", currentPerson.email, null))
                intent.putExtra(Intent.EXTRA_SUBJECT, L.get(LKey.PERSONS_MAIL_CONTACT_SUBJECT))
                mContext.startActivity(Intent.createChooser(intent, "Mail"))
            }
            val sendMailLabel = sendMailLayout.findViewById<View>(R.id.sendEmailLabel) as MeaRegularTextView
            sendMailLabel.setTextColor(MeaColor.getInstance().corporateLinkColor)
            sendMailLabel.text = L.get(LKey.PERSON_DETAIL_BTN_WRITE_MAIL)

            val emailIcon = sendMailLayout.findViewById<View>(R.id.emailIcon) as MeaIconImageView
            emailIcon.setColorFilter(MeaColor.getInstance().corporateLinkColor, PorterDuff.Mode.SRC_ATOP)

        } else {
            sendMailLayout.visibility = View.GONE
        }

        // Set to null when no profile is stored in UserPreferences, which later disables chat.
        var currentUserProfile: Profile?

        currentUserProfile = if (UserPreferences.profile != null
                && UserPreferences.profile != null) {
            UserPreferences.profile
        } else {
            null
        }

        // start chat

        var isFunctionActive: Boolean

        val startchatAllowed: String? = conventionProfile.chat_allowed

        // Chat needs three conditions: the person's chat_allowed equals yesTag, the chat feature
        // is enabled for a logged-in user, and the current user's own profile has chat set to
        // "yes". Each later check can only switch chat off.
        isFunctionActive = (startchatAllowed) == mContext.getString(R.string.yesTag)

        if (!GlobalPreferences.getInstance().getChatEnabled() || !UserManager.isLoggedIn()) {
            isFunctionActive = false
        }

        if (currentUserProfile == null || currentUserProfile.chat != "yes") {
            isFunctionActive = false
        }

        if (isFunctionActive) {
            startChatLayout.visibility = View.VISIBLE
            startChatLayout.disableColorChange()
            startChatLayout.setOnClickListener {
                // The chat fragment gets the receiver's id, full name and separate first and last
                // names before it is opened.
                val chatDetailFragment = ChatDetailFragment()
                chatDetailFragment.setReceiverID(currentPerson.getID())
                chatDetailFragment.setReceiverName(currentPerson.firstname + " " + currentPerson.lastname)
                chatDetailFragment.setReceiverFirstName(currentPerson.firstname)
                chatDetailFragment.setReceiverLastName(currentPerson.lastname)
                ViewController.getInstance().changeFragment(chatDetailFragment, true, true, false)
            }
            val startChatLabel = startChatLayout.findViewById<View>(R.id.startChatLabel) as MeaRegularTextView
            startChatLabel.setTextColor(MeaColor.getInstance().corporateLinkColor)
            startChatLabel.text = L.get(LKey.PERSON_DETAIL_BTN_START_CHAT)

            val startChatIcon = startChatLayout.findViewById<View>(net.caldetra.mea.cfg.R.id.chatIcon) as ImageView
            startChatIcon.setColorFilter(MeaColor.getInstance().corporateLinkColor, PorterDuff.Mode.SRC_ATOP)

        } else {
            startChatLayout.visibility = View.GONE
        }

        // Unlike email and chat, the favourite action depends only on the global
        // isMemberFavEnabled flag.
        isFunctionActive = GlobalPreferences.getInstance().isMemberFavEnabled
        if (isFunctionActive) {
            val favIcon: ImageView = toFavLayout.findViewById<View>(R.id.favoriteIcon) as ImageView
            val favText: MeaRegularTextView = toFavLayout.findViewById<View>(R.id.toFavoriteLabel) as MeaRegularTextView
            favText.setTextColor(MeaColor.getInstance().corporateLinkColor)
            favIcon.setColorFilter(MeaColor.getInstance().corporateLinkColor)
            toFavLayout.visibility = View.VISIBLE

            // The initial icon and label follow the current favourite state.
            if (UserDataHelper.isPersonFav(currentPerson)) {
                favIcon.setImageDrawable(mContext.resources.getDrawable(R.drawable.fav_star_filled))
                favText.text = L.get(LKey.PERSON_DETAIL_BTN_RMV_FAV)
            } else {
                favIcon.setImageDrawable(mContext.resources.getDrawable(R.drawable.fav_star_line))
                favText.text = L.get(LKey.PERSON_DETAIL_BTN_ADD_FAV)
            }
            toFavLayout.disableColorChange()
            toFavLayout.setOnClickListener {
                // The favourite state is checked again at tap time, so repeated taps alternate
                // between add and remove. The card background follows the same colours that
                // setPerson uses.
                if (UserDataHelper.isPersonFav(currentPerson)) {
                    UserDataHelper.removePersonFromFav(currentPerson)
                    favIcon.setImageDrawable(mContext.resources.getDrawable(R.drawable.fav_star_line))
                    favText.text = L.get(LKey.PERSON_DETAIL_BTN_ADD_FAV)
                    // Removing a favourite restores the lighterBackgroundColor used for
                    // non-favourites in setPerson.
                    personSliderCard.setCardBackgroundColor(MeaColor.getInstance().lighterBackgroundColor)
                } else {
                    UserDataHelper.addPersonToFav(currentPerson)
                    favIcon.setImageDrawable(mContext.resources.getDrawable(R.drawable.fav_star_filled))
                    favText.text = L.get(LKey.PERSON_DETAIL_BTN_RMV_FAV)
                    personSliderCard.setCardBackgroundColor(MeaColor.getInstance().changeAlpha(MeaColor.getInstance().corporateBackgroundColor, 0.15f))
                    // The confirmation popup appears only when a favourite is added, not when one
                    // is removed.
                    showPopup()
                }
            }
        } else {
            toFavLayout.visibility = View.GONE
        }

        toLeadLayout.visibility = View.GONE
    }

    /**
     * Shows a short confirmation in a dialog with no title and a transparent background, then
     * closes it after 1000 ms.
     */
    private fun showPopup() {
        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val alertLayout = (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.person_popup_fav, null)
        val text = alertLayout.findViewById<View>(R.id.favTvPopup) as MeaLightTextView
        text.text = L.get(LKey.PERSON_DETAIL_LBL_FAVORITE)
        text.setTextColor(Color.WHITE)
        (alertLayout.findViewById<View>(R.id.favIconPopup) as ImageView).setColorFilter(Color.WHITE)

        dialog.setContentView(alertLayout)

        val window = dialog.window
        // Without the transparent window background, the default dialog frame would appear around
        // the popup layout.
        window!!.setBackgroundDrawableResource(R.color.transparent)

        val wlp = window.attributes
        // A dim amount of 0 keeps the screen behind the popup from being darkened.
        wlp.dimAmount = 0f
        dialog.show()
        // Handler() binds to the current thread's looper; called from the click listener, this is
        // the main thread, so the dismiss runs there.
        Handler().postDelayed({ dialog.dismiss() }, 1000)
    }

    /**
     * Every access to these getters runs findViewById again. They work only once the layout with
     * these ids is inflated as children of this view.
     */
    private val actionBarLayout: View
        get() = findViewById(R.id.actionBarLayout)

    private val matchesFirstLine: LinearLayout
        get() = findViewById(R.id.matchesFirstLine)

    private val matchesSecondLine: LinearLayout
        get() = findViewById(R.id.matchesSecondLine)

    private val name: MeaRegularTextView
        get() = findViewById(R.id.name)

    private val primaryField: MeaRegularTextView
        get() = findViewById(R.id.primaryField)

    private val secondaryField: MeaRegularTextView
        get() = findViewById(R.id.secondaryField)

    private val matchesLabel: MeaRegularTextView
        get() = findViewById(R.id.matchesLabel)

    private val image: RoundedImageViewGlide
        get() = findViewById(R.id.image)

    private val personSliderCard: CardView
        get() = findViewById(R.id.personSliderCard)

    companion object

}
