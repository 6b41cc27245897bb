/*
 * Carries the fields sent to update a person's profile, with Gson names set by the annotations.
 */
package net.caldetra.mea.model.refac.profile

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ProfileUpdate(
    @Expose @SerializedName("person_id") var personId: String? = null
) {
    /**
     * These properties sit outside the primary constructor, so data-class equals, hashCode,
     * toString and copy use only personId; two updates that differ only here compare equal, and
     * copy() leaves these fields null.
     */
    @Expose @SerializedName("password") var password: String? = null
    @Expose @SerializedName("password_confirm") var passwordConfirm: String? = null
    @Expose @SerializedName("username") var username: String? = null
    @Expose @SerializedName("token") var token: String? = null
    @Expose @SerializedName("person_firstname") var firstName: String? = null
    @Expose @SerializedName("person_lastname") var lastName: String? = null
    @Expose @SerializedName("person_email") var email: String? = null
    @Expose @SerializedName("person_photo") var photo: String? = null
    @Expose @SerializedName("person_title") var title: String? = null
    @Expose @SerializedName("has_tags") var hasTags: List<String>? = null
    @Expose @SerializedName("search_tags") var searchTags: List<String>? = null
    @Expose @SerializedName("person_chat") var chat: String? = null
    @Expose @SerializedName("person_email_flag") var emailFlag: String? = null
    @Expose @SerializedName("visible") var visible: String? = null
    @Expose @SerializedName("meta") var meta: List<DummyMeta>? = null
}
