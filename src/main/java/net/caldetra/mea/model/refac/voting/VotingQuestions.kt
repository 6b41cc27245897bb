/*
 * Describes one question in a voting: its id, name, sort position, type, answer requirement and
 * result type, tied to its voting by votingId and to a convention by conventionId.
 */
package net.caldetra.mea.model.refac.voting

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * type, answerRequired and resultType are plain strings, and their values are not checked here;
 * sort and the id fields default to -1.
 */
data class VotingQuestions (
        @SerializedName("question_id")
        @Expose
        val id: Long = -1,
        @SerializedName("question_name")
        @Expose
        val name: String = "",
        @SerializedName("question_sort")
        @Expose
        val sort: Int = -1,
        @SerializedName("question_type")
        @Expose
        val type: String = "",
        @SerializedName("voting_id")
        @Expose
        val votingId: Long = -1,
        @SerializedName("answer_required")
        @Expose
        val answerRequired: String = "",
        @SerializedName("question_result_type")
        @Expose
        val resultType: String = "",
        @SerializedName("convention_id")
        @Expose
        val conventionId: Long = -1
)
