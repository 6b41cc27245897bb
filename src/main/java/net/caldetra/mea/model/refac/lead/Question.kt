/*
 * One lead answer entry: the question id plus the answer id, text and note, serialized under
 * snake_case keys, with every field except questionID nullable.
 */
package net.caldetra.mea.model.refac.lead

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Question (
        @Expose
        @SerializedName("question_id")
        var questionID:Long,
        @Expose
        @SerializedName("answer_id")
        var answerID:Long?,
        @Expose
        @SerializedName("answer_text")
        var answerText:String?,
        @Expose
        @SerializedName("answer_note")
        var answerNote:String?
)
