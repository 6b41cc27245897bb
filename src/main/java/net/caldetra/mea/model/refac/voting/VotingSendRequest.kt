/*
 * Builds the body that submits answers for one voting: a user token, the voting id (-1 until
 * assigned), an optional event id and the per-question answers.
 */
package net.caldetra.mea.model.refac.voting

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class VotingSendRequest(

        @SerializedName("user_token")
        @Expose
        var userToken: String = "",

        @SerializedName("voting_id")
        @Expose
        var votingId: Long = -1,

        @SerializedName("event_id")
        @Expose
        var eventId: Long? = null,

        @SerializedName("voting")
        @Expose
        var voting: List<VotingSendAnswer> = emptyList()
)
