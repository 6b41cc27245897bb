/*
 * Wraps the single post value sent under the JSON key post.
 */
package net.caldetra.mea.model.refac.woi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PostLike(

    @SerializedName("post")
    @Expose
    val post: String

)
