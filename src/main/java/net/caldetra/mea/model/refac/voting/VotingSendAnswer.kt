/*
 * Carries one answer to a voting question, keyed by question_id, where questionId stays -1 until
 * assigned and answer and input may remain null.
 */
package net.caldetra.mea.model.refac.voting

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class VotingSendAnswer(

        @SerializedName("answer")
        @Expose
        var answer: String? = null,

        @SerializedName("input")
        @Expose
        var input: String? = null,

        @SerializedName("question_id")
        @Expose
        var questionId: Long = -1

)
