/*
 * Gson-mapped quiz state: a question with its options, current and maximum positions, a finished
 * flag and QuizResult entries.
 */
package net.caldetra.mea.model.refac.quiz

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class QuizResponse(
        @Expose @SerializedName("quiz_id") var quizId: Long = -1L,
        @Expose @SerializedName("question") val question: QuizQuestion = QuizQuestion(),
        @Expose @SerializedName("options") val options: List<QuizOption> = emptyList(),
        @Expose @SerializedName("current_position") val currentPosition: Int = -1,
        @Expose @SerializedName("max_position") val maxPosition: Int = -1,
        @Expose @SerializedName("finished") val finished: Boolean = false,
        @Expose @SerializedName("results") val results: List<QuizResult> = emptyList()
)
