/*
 * Builds a Gson lead payload from survey answers. The constructor flattens the question-to-answers
 * map into lead Question entries, attaches each question's note and stamps the profile's primary
 * group.
 */
package net.caldetra.mea.model.refac.lead

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.caldetra.mea.model.refac.survey.Answer
import net.caldetra.mea.user.UserPreferences

class LeadRequest(@field:Expose
				   @field:SerializedName("person_id")
				   val memberID: String?,
				   questions: Map<net.caldetra.mea.model.refac.survey.Question, List<Answer>>,
				   questionsWithNote: Map<net.caldetra.mea.model.refac.survey.Question, String>) {

	@SerializedName("force_insert")
	@Expose
	var forceInsert: Boolean? = null

	@SerializedName("lead_questions")
	@Expose
	var leadQuestions: ArrayList<Question>? = null

	@Expose
	@SerializedName("group_id")
	var groupID: Long = 0

	init {
		leadQuestions = ArrayList(questions.size)

		// one lead question entry per selected answer, carrying the question's note
		for ((key, value) in questions) {
			for (answer in value) {
				// A question with two answers yields two entries sharing its id and note, and one
				// with an empty list yields none. The note is null when the question has no key in
				// questionsWithNote.
				leadQuestions!!.add(Question(key.id, answer.id, answer.name, questionsWithNote[key]))
			}
		}

		// This needs a stored profile, since the !! throws if getProfile returns null.
		groupID = UserPreferences.getProfile()!!.primaryGroup
	}
}
