/*
 * Gson-mapped wall post received as JSON and converted into the greenDao WoiPost entity through
 * dbEntity. Each read of dbEntity builds a new WoiPost from the current field values. During that
 * copy it picks the image preview for the device density and turns the likeable string into a
 * boolean.
 */
package net.caldetra.mea.model.refac.woi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.caldetra.mea.model.greenDao.WoiPost
import net.caldetra.mea.util.Utils

/**
 * Constructor for JsonEntity
 */
data class WoiEntry(@field:Expose
                    @field:SerializedName("post_id")
                    val postId: Long = 0) {

    @Expose
    @SerializedName("post_image")
    var image: String? = null
    @Expose
    @SerializedName("post_image_height")
    var imageHeight: Double? = null
    @Expose
    @SerializedName("post_image_width")
    var imageWidth: Double? = null
    @Expose
    @SerializedName("post_image_preview")
    var imagePreview: PreviewImage? = null
    @Expose
    @SerializedName("post_text")
    var text: String? = null
    @Expose
    @SerializedName("person_id")
    var personId: String? = null

    @Expose
    @SerializedName("person_firstname")
    var personFirstName: String? = null
    @Expose
    @SerializedName("person_lastname")
    var personLastName: String? = null
    @Expose
    @SerializedName("person_title")
    var personTitle: String? = null
    @Expose
    @SerializedName("person_photo")
    var personPhoto: String? = null
    @Expose
    @SerializedName("person_thumbnail")
    var personThumbnail: String? = null
    /**
     * Stays 0 when post_date_unix_ts is absent; dbEntity copies it to unixTs.
     */
    @Expose
    @SerializedName("post_date_unix_ts")
    var timestamp: Long = 0
    @Expose
    @SerializedName("wall_id")
    var wallId: Long? = null
    @Expose
    @SerializedName("convention_id")
    var conventionId: Long? = null
    @Expose
    @SerializedName("post_root_id")
    var rootId: Long? = null
    @Expose
    @SerializedName("post_parent_id")
    var parentId: Long? = null
    @Expose
    @SerializedName("likes")
    var likes: Int = 0
    /**
     * Remains "yes" unless the JSON supplies another value; dbEntity converts it with
     * Utils.stringToBoolean.
     */
    @Expose
    @SerializedName("likeable")
    var likeable = "yes"
    @Expose
    @SerializedName("like_list")
    var likeList: ArrayList<String>? = null
    /**
     * Only this count reaches the entity, as commentsCount; likeList is not copied by dbEntity.
     */
    @Expose
    @SerializedName("comments")
    var comments: Int = 0

    /**
     * Returns a fresh WoiPost on every read, so changes to the returned object do not affect this
     * entry.
     */
    val dbEntity: WoiPost
        get() {
            val woiPost = WoiPost(postId)
            // Only the URL for the current density is kept; it is null when no preview object was
            // sent or that density has no entry.
            val preview = imagePreview?.currentPreview

            woiPost.text = text
            woiPost.image = image
            woiPost.imageWidth = imageWidth
            woiPost.imageHeight = imageHeight
            woiPost.imagePreview = preview
            woiPost.unixTs = timestamp
            woiPost.person_id = personId
            woiPost.wallOfIdea_id = wallId
            woiPost.rootId = rootId
            woiPost.parentId = parentId
            woiPost.convention_id = conventionId
            woiPost.likes = likes
            woiPost.commentsCount = comments
            woiPost.setLikeable(Utils.stringToBoolean(likeable))
            woiPost.person_id = personId

            return woiPost
        }
}
