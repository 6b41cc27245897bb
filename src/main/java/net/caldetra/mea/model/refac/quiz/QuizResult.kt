/*
 * Gson-mapped pairing of a question with a QuizResultOption answer; both default to fresh default
 * instances.
 */
package net.caldetra.mea.model.refac.quiz

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class QuizResult(
        @Expose @SerializedName("question") val question: QuizQuestion = QuizQuestion(),
        @Expose @SerializedName("answer") val answer: QuizResultOption = QuizResultOption()
)
