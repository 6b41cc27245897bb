/*
 * Gson-mapped quiz question with a numeric id defaulting to -1 and an empty name.
 */
package net.caldetra.mea.model.refac.quiz

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class QuizQuestion(
        @Expose @SerializedName("question_id") val questionId: Long = -1L,
        @Expose @SerializedName("question_name") val questionName: String = ""
)
