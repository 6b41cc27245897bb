/*
 * Gson-serialised profile model that also is a Person entity. Most identity setters write their
 * own backing field and then the matching Person property, so the JSON-facing field and the
 * database-facing value stay equal. Convention-specific data (ticket, chat, visibility, tags, lead
 * flag, convention timestamps) lives in the nested UserConventionProfile. Getters for that data
 * fall back to defaults when it is absent, while most setters throw NullPointerException.
 * Timestamp setters multiply by 1000 before storing. mapToDb copies everything into Person and
 * cascades to userProfile and every meta entry.
 */
package net.caldetra.mea.model.refac.profile

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.caldetra.mea.model.greenDao.Person
import java.io.Serializable

class Profile : Person(), Serializable {
    @Expose
    @SerializedName("provider_id")
    var providerId: String? = null

    @Expose
    @SerializedName("person_id")
    var personId: String? = null
        set(value) {
            field = value
            // Backing field first, Person second: both then hold the same value, including null;
            // the following mirrored setters use the same order.
            super.setID(value)
        }

    @Expose
    @SerializedName("person_thumbnail")
    var thumbnail: String? = null
        set(value) {
            field = value
            super.setThumbnailPath(value)
        }

    /**
     * Reads never yield null; an unset title reads as "" while Person receives the raw null.
     */
    @Expose
    @SerializedName("person_title")
    var personTitle: String? = null
        set(value) {
            field = value
            super.setTitle(value)
        }
        get() = field ?: ""

    @Expose
    @SerializedName("person_firstname")
    var firstName: String? = null
        set(value) {
            field = value
            super.setFirstname(value)
        }

    @Expose
    @SerializedName("person_lastname")
    var lastName: String? = null
        set(value) {
            field = value
            super.setLastname(value)
        }

    @Expose
    @SerializedName("person_email")
    var personEmail: String? = null
        set(value) {
            field = value
            super.setEmail(value)
        }

    @Expose
    @SerializedName("person_photo")
    var photo: String? = null
        set(value) {
            field = value
            super.setFotoPath(value)
        }

    @Expose
    @SerializedName("person_rank")
    var memberRank: Int = 0

    @Expose
    @SerializedName("person_score")
    var memberPoints: Int = 0

    @Expose
    @SerializedName("person_ticket")
    var personTicket: String? = null
        set(ticket) {
            // the stored ticket is taken from the convention profile, not from the argument
            if (userProfile != null) {
                field = userProfile?.getPersonTicket()
            } else {
                // With no convention profile, assignment fails rather than storing anything.
                throw NullPointerException("UserProfile is null")
            }
        }
        get() = if (userProfile != null) {
            // The convention profile's ticket wins; the backing field is only read when
            // userProfile is null.
            userProfile?.getPersonTicket()
        } else field

    @Expose
    @SerializedName("person_xing")
    var personXing: String? = null

    @Expose
    @SerializedName("person_linkedin")
    var personLinkedIn: String? = null

    @Expose
    @SerializedName("person_unix_ts")
    var personUnixTimestamp: Long? = null
        set(value) {
            // Scaled before storing and mirroring, e.g. 1700 becomes 1700000; null stays null.
            field = if (value != null) value * 1000 else null
            super.setPersonUnixTS(field)
        }

    @Expose
    @SerializedName("setup_complete_unix_ts")
    var setupCompleteUnixTimestamp: Long? = null
        get() {
            if (field == null) {
                // A null field is filled once from Person and kept, so later reads skip the
                // superclass; this path does not scale the value.
                field = super.getSetupCompleteUnixTS()
            }
            return field
        }
        set(value) {
            field = if (value != null) value * 1000 else null
            super.setSetupCompleteUnixTS(field)
        }

    /**
     * Most convention members below delegate here, so a null profile makes them return defaults or
     * throw.
     */
    @Expose
    @SerializedName("profile")
    var userProfile: UserConventionProfile? = null

    @Expose
    @SerializedName("username")
    var username: String? = null

    @Expose
    @SerializedName("mobile")
    var mobile: String? = null

    @Expose
    @SerializedName("meta")
    var meta: List<ProfileMeta> = ArrayList()

    @Expose
    @SerializedName("password")
    var password: String? = null

    @Expose
    @SerializedName("password_confirm")
    var passwordConfirm: String? = null

    @Expose
    @SerializedName("primary_group")
    var primaryGroup: Long = 0

    @Expose
    @SerializedName("groups")
    var groups: List<String>? = null

    /**
     * These read-only views return null instead of throwing when no profile is set.
     */
    val lastCheckinUnixTS: Long?
        get() = if (userProfile != null) {
            userProfile!!.getLastCheckinTimestamp()
        } else null

    val conventionSetupCompleteUnixTS: Long?
        get() = if (userProfile != null) {
            userProfile!!.getSetupCompleteTimestamp()
        } else null

    val conventionPersonUnixTS: Long?
        get() = if (userProfile != null) {
            userProfile!!.personUnixTS
        } else null

    var chat: String
        get() = if (userProfile != null && userProfile?.getChat() != null) {
            userProfile?.getChat()!!
        } else "no"
        set(value) {
            if (userProfile != null) {
                userProfile!!.setChat(value)
            } else {
                throw NullPointerException("UserProfile is null")
            }
        }

    var emailFlag: String
        get() = if (userProfile != null && userProfile?.getEmailFlag() != null) {
            userProfile?.getEmailFlag()!!
        } else "no"
        set(value) {
            if (userProfile != null) {
                userProfile!!.setEmailFlag(value)
            } else {
                throw NullPointerException("UserProfile is null")
            }
        }

    var visible: String
        get() = if (userProfile != null && userProfile?.getVisibility() != null) {
            userProfile?.getVisibility()!!
        } else "no"
        set(value) {
            if (userProfile != null) {
                userProfile!!.setVisibility(value)
            } else {
                throw NullPointerException("UserProfile is null")
            }
        }

    var searchTags: List<String>
        get() = if (userProfile != null && userProfile?.getSearchTags() != null) {
            userProfile?.getSearchTags()!!
        } else ArrayList()
        set(searchTags) {
            if (userProfile != null) {
                userProfile!!.setSearchTags(searchTags)
            } else {
                throw NullPointerException("UserProfile is null")
            }
        }

    val lead: Boolean
        get() {
            return if (userProfile == null) {
                // No profile gives false, but a profile whose getLead returns null throws.
                false
            } else userProfile?.getLead() ?: throw NullPointerException()
        }

    val setupCompleteTimestamp: String?
        get() {
            if (userProfile != null) {
                // The stored timestamp is rendered as a decimal string, or null when the profile
                // has none.
                return userProfile?.getSetupCompleteTimestamp()?.toString()
            } else {
                throw NullPointerException("UserProfile is null")
            }
        }

    /**
     * Uses the lazy getter, so a value present only in Person still counts as set up.
     */
    val needGlobalSetup: Boolean
        get() = setupCompleteUnixTimestamp == null

    val needConventionSetup: Boolean
        get() {
            if (userProfile != null) {
                // True only while the convention profile has no setup timestamp.
                return userProfile?.getSetupCompleteTimestamp() == null
            } else {
                throw NullPointerException("UserProfile is null")
            }
        }

    fun setConventionSetupCompleteUnixTS(setupCompleteUnixTS: Long?) {
        if (userProfile != null) {
            userProfile?.setSetupCompleteTimestamp(setupCompleteUnixTS)
        } else {
            throw NullPointerException("UserProfile is null")
        }
    }

    fun setConventionSetupCompleteUnixTSInnerSync(setupCompleteUnixTS: Long?) {
        if (userProfile != null) {
            userProfile?.setSetupCompleteUnixTSInnerSync(setupCompleteUnixTS)
        } else {
            throw NullPointerException("UserProfile is null")
        }
    }

    fun setSetupCompleteUnixTSInnerSync(setupCompleteUnixTS: Long?) {
        // Goes through the scaling setter, so an input of 3 is stored as 3000 and already
        // mirrored; the next line writes that same scaled value again.
        setupCompleteUnixTimestamp = setupCompleteUnixTS
        super.setSetupCompleteUnixTS(setupCompleteUnixTimestamp)
    }

    fun setPersonUnixTSInnerSync(personUnixTS: Long?) {
        personUnixTimestamp = personUnixTS
        super.setPersonUnixTS(personUnixTimestamp)

        // The profile receives the scaled value, e.g. 2 arrives as 2000; without a profile this
        // step is skipped instead of throwing.
        userProfile?.setPersonUnixTsInnerSync(personUnixTimestamp)
    }

    fun setLastCheckinUnixTS(lastCheckinTS: Long?) {
        if (userProfile != null) {
            userProfile?.setLastCheckinUnixTSInnerSync(lastCheckinTS)
        } else {
            throw NullPointerException("UserProfile is null")
        }
    }

    fun getHasTags(fromUserProfile: Boolean): List<String> {
        // Yields an empty list when there is no profile or it has no tags.
        return if (userProfile?.getHasTags() != null) {
            userProfile?.getHasTags()!!
        } else ArrayList()

    }

    fun setHasTags(hasTags: List<String>) {
        if (userProfile != null) {
            userProfile!!.setHasTags(hasTags)
        } else {
            throw NullPointerException("UserProfile is null")
        }
    }

    /**
     * Gson fills fields by reflection without calling the mirroring setters, so after
     * deserialisation Person is out of step until this runs.
     */
    fun mapToDb() {
        super.setID(personId)
        super.setTitle(personTitle)
        super.setFirstname(firstName)
        super.setLastname(lastName)
        super.setEmail(personEmail)
        super.setFotoPath(photo)
        super.setThumbnailPath(thumbnail)
        // These are the stored, already scaled values; nothing is multiplied again here.
        super.setPersonUnixTS(personUnixTimestamp)
        super.setSetupCompleteUnixTS(setupCompleteUnixTimestamp)

        // A missing profile is skipped, but every meta entry is mapped.
        userProfile?.mapToDb()

        for (profileMeta in meta) {
            profileMeta.mapToDb()
        }
    }
}
