/*
 * Describes one answer option, tied to its question by questionId and to a convention by
 * conventionId.
 */
package net.caldetra.mea.model.refac.voting

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * required is a string, not a Boolean; the id fields default to -1 and the strings to empty.
 */
data class VotingOptions (
        @SerializedName("option_id")
        @Expose
        val id: Long = -1,
        @SerializedName("option_name")
        @Expose
        val name: String = "",
        @SerializedName("question_id")
        @Expose
        val questionId: Long = -1,
        @SerializedName("option_required")
        @Expose
        val required: String = "",
        @SerializedName("convention_id")
        @Expose
        val conventionId: Long = -1
)
