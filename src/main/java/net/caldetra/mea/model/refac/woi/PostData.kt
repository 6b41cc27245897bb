/*
 * Describes a post to create: its text, an anonym flag sent as a string, an optional image and an
 * optional parent_id, which Gson omits when null by default.
 */
package net.caldetra.mea.model.refac.woi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PostData(

    @SerializedName("text")
    @Expose
    val text: String,

    @SerializedName("anonym")
    @Expose
    val anonym: String,

    @SerializedName("image")
    @Expose
    val image: String? = null,

    @SerializedName("parent_id")
    @Expose
    val parentId: Long? = null

)
