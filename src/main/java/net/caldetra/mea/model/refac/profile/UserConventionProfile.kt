/*
 * Holds a person's per-convention profile parsed from JSON and mirrors most fields into
 * ConventionProfile's columns. Timestamp setters take seconds and store milliseconds both locally
 * and in the parent, and setting the last check-in also sets the checkin flag. Getters fall back
 * to the parent when the local value is null or blank. Tags are kept only locally. mapToDb and the
 * InnerSync methods push the local values into the parent again.
 */
package net.caldetra.mea.model.refac.profile

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

import net.caldetra.mea.model.greenDao.ConventionProfile
import net.caldetra.mea.util.Utils

class UserConventionProfile() : ConventionProfile(), Serializable {

    @Expose @SerializedName("person_ticket") private var personTicket: String? = null
    @Expose @SerializedName("person_unix_ts") private var personTimestamp: Long? = null
    @Expose @SerializedName("setup_complete_unix_ts") private var setupCompleteTimestamp: Long? = null
    @Expose @SerializedName("last_checkin_unix_ts") private var lastCheckinTimestamp: Long? = null
    @Expose @SerializedName("person_chat") private var chat: String? = null
    @Expose @SerializedName("person_email_flag") private var emailFlag: String? = null
    @Expose @SerializedName("visible") private var visibility: String? = null
    @Expose @SerializedName("search_tags") private var searchTags: List<String>? = null
    @Expose @SerializedName("has_tags") private var hasTags: List<String>? = null
    @Expose @SerializedName("exhibitor_id") private var exhibitor: String? = null


    fun getPersonTicket() : String?{
        return this.personTicket
    }

    fun setPersonTicket(personTicket : String?){
        this.personTicket = personTicket
        super.setPerson_ticket(this.personTicket)
    }

    fun setPersonTimestamp(value: Long?) {
        // Scales seconds to milliseconds: 1500 becomes 1500000, and null stays null.
        this.personTimestamp = value?.let { value *1000 } ?: null
        super.setPersonUnixTS(this.personTimestamp)
    }

    fun getPersonTimestamp() : Long? {
        // The parent value is returned without further scaling, because setters already stored it
        // in milliseconds.
        if(this.personTimestamp == null) {
            this.personTimestamp = super.getPersonUnixTS()
        }
        return this.personTimestamp
    }


    fun setSetupCompleteTimestamp(value: Long?) {
        this.setupCompleteTimestamp = value?.let { value * 1000 } ?: null
        super.setSetupCompleteUnixTS(this.setupCompleteTimestamp)
    }

    fun getSetupCompleteTimestamp(): Long? {
        if (this.setupCompleteTimestamp == null) this.setupCompleteTimestamp = super.getSetupCompleteUnixTS()
        return this.setupCompleteTimestamp
    }


    fun setLastCheckinTimestamp(value: Long?) {
        // A present timestamp marks checkin as "1" and a null one as "0", through the overridden
        // setCheckin.
        if(value != null){
            this.lastCheckinTimestamp = value * 1000
            this.checkin = "1"
        }else{
            this.checkin = "0"
            this.lastCheckinTimestamp = null
        }
        super.setCheckinUnixTS(this.lastCheckinTimestamp)
    }

    fun getLastCheckinTimestamp(): Long? {
        if (this.lastCheckinTimestamp == null) this.lastCheckinTimestamp = super.getCheckinUnixTS()
        return this.lastCheckinTimestamp
    }


    fun setChat(value: String?) {
        this.chat = value
        super.setChat_allowed(this.chat)
    }

    fun getChat(): String? {
        // A blank local value is replaced by the parent's value without writing it back to the
        // parent.
        if (!Utils.hasContent(this.chat)) this.chat = super.getChat_allowed()
        return this.chat

    }


    fun setEmailFlag(value: String?) {
        this.emailFlag = value
        super.setEmail_allowed(this.emailFlag)
    }

    fun getEmailFlag(): String? {
        if (!Utils.hasContent(this.emailFlag)) this.emailFlag = super.getEmail_allowed()
        return this.emailFlag
    }


    fun setVisibility(value: String?) {
        this.visibility = value
        super.setVisible(this.visibility)
    }

    fun getVisibility(): String? {
        if (!Utils.hasContent(this.visibility)) this.visibility = super.getVisible()
        return this.visibility
    }

    fun getSearchTags() : List<String>?{
        return this.searchTags
    }

    fun setSearchTags(searchTags: List<String>?) {
        this.searchTags = searchTags
    }

    fun getHasTags() : List<String>?{
        return this.hasTags
    }

    fun setHasTags(hasTags: List<String>?) {
        this.hasTags = hasTags
    }

    fun getExhibitor() : String?{
        return this.exhibitor
    }

    fun setExhibitor(value: String?){
        this.exhibitor = value
        super.setExhibitor_id(this.exhibitor)
    }

    fun getLead(): Boolean{
        // A missing id is refilled through setExhibitor, which also writes it to the parent. The
        // result is true only when an id exists in either place.
        if (this.exhibitor == null) this.setExhibitor(super.getExhibitor_id())
        
        return this.exhibitor != null
    }

    override fun setCheckin(checkin: String) {
        super.setCheckin(checkin)
    }

    override fun getCheckin(): String{
        // Normalises the stored flag: null or "0" gives "0", and any other value gives "1".
        return if (super.getCheckin() != null && super.getCheckin() != "0") "1" else "0"
    }

    /**
     * Input is in seconds. After the setter scales and stores it, the getter's result is written
     * to the parent a second time.
     */
    fun setSetupCompleteUnixTSInnerSync(setupCompleteUnixTS: Long?) {
        setSetupCompleteTimestamp(setupCompleteUnixTS)
        super.setSetupCompleteUnixTS(this.getSetupCompleteTimestamp())
    }

    fun setLastCheckinUnixTSInnerSync(lastCheckinUnixTS: Long?) {
        setLastCheckinTimestamp(lastCheckinUnixTS)
        super.setCheckinUnixTS(this.getLastCheckinTimestamp())
    }

    fun setPersonUnixTsInnerSync(personUnixTS: Long?) {
        setPersonTimestamp(personUnixTS)
        super.setPersonUnixTS(this.getPersonTimestamp())
    }

    fun mapToDb(){
        // The ticket and exhibitor are written directly, so a null overwrites the parent. The
        // other columns come through getters, so existing parent values survive when the local
        // ones are missing.
        super.setPerson_ticket(this.personTicket)
        super.setPersonUnixTS(this.getPersonTimestamp())
        super.setSetupCompleteUnixTS(this.getSetupCompleteTimestamp())
        super.setCheckinUnixTS(this.getLastCheckinTimestamp())
        super.setChat_allowed(this.getChat())
        super.setEmail_allowed(this.getEmailFlag())
        super.setVisible(this.getVisibility())
        super.setExhibitor_id(this.exhibitor)
    }






}
