/*
 * Maps a post reply, with the JSON key success stored in status, alongside an optional id and a
 * RankingProfile, and every field nullable.
 */
package net.caldetra.mea.model.refac.woi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.caldetra.mea.model.refac.scanner.RankingProfile

data class PostResponse(

    @SerializedName("success")
    @Expose
    val status: String? = null,

    @SerializedName("id")
    @Expose
    val id: Long? = null,

    @SerializedName("profile")
    @Expose
    val profile: RankingProfile? = null
)
