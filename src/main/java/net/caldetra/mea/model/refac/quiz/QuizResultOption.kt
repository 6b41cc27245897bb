/*
 * Holds one answered quiz question as JSON: whether the answer was correct, plus the id and name
 * of the chosen option and of the correct one.
 */
package net.caldetra.mea.model.refac.quiz

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, and only yourOptionName is a var.
 */
data class QuizResultOption(
        @SerializedName("correct")
        @Expose
        val correct: Boolean = false,
        @SerializedName("your_option_id")
        @Expose
        val yourOptionId: String = "",
        @Expose
        @SerializedName("your_option_name")
        var yourOptionName: String = "",
        @SerializedName("correct_option_id")
        @Expose
        val correctOptionId: String = "",
        @SerializedName("correct_option_name")
        @Expose
        val correctOptionName: String = ""
)
