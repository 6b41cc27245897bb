/*
 * Turns stored lead questions or survey questions into one shared Question shape, each with its
 * answers converted into Answer objects. The companion functions map whole lists, building one
 * Question per stored item in the same order. Each constructor copies the scalar fields first and
 * then builds the answers list, so that list is always non-null after construction.
 */
package net.caldetra.mea.model.refac.survey

import net.caldetra.mea.model.greenDao.LeadQuestion

class Question {

    var id: Long = 0
    var parentID: Long = 0
    var name: String? = null
    var type: String? = null
    var position: Int = 0
    var answerRequired: Boolean = false

    var answers: List<Answer>? = null

    /**
     * Leaves parentID at 0 and answerRequired false, because the lead source supplies neither.
     */
    constructor(leadQuestion: LeadQuestion) {
        this.id = leadQuestion.id
        this.name = leadQuestion.name
        this.type = leadQuestion.type
        this.position = leadQuestion.sort

        val leadList = ArrayList<Answer>(leadQuestion.leadQuestionOptionList.size)

        // id must already be set here, since each option is stamped with this.id as its
        // questionID; moving the loop above the id assignment would link every answer to 0.
        for (leadQuestionOption in leadQuestion.leadQuestionOptionList) {
            val answer = Answer(leadQuestionOption, this.id)
            leadList.add(answer)
        }
        answers = leadList
    }

    /**
     * Answers here keep the questionId stored on each database row instead of taking this.id.
     */
    constructor(question: net.caldetra.mea.model.greenDao.Question) {
        this.id = question.id
        this.name = question.name
        this.type = question.type
        this.parentID = question.surveyId
        this.position = question.position
        this.answerRequired = question.answer_required

        val answerList = ArrayList<Answer>(question.answerList.size)
        for (answer in question.answerList) {
            val newAnswer = Answer(answer)
            answerList.add(newAnswer)
        }
        this.answers = answerList;
    }

    companion object {

        /**
         * An empty input gives an empty list; for a list of three lead questions the result holds
         * three Questions in the same order.
         */
        fun loadLeadQuestions(list: List<LeadQuestion>): List<Question> {
            val leadList = ArrayList<Question>(list.size)
            for (leadQuestion in list) {
                val question = Question(leadQuestion)
                leadList.add(question)
            }
            return leadList
        }

        fun loadSurvey(list: List<net.caldetra.mea.model.greenDao.Question>): List<Question> {
            val surveyList =ArrayList<Question>(list.size)
            for (question in list) {
                val newQuestion = Question(question)
                surveyList.add(newQuestion)
            }
            return surveyList
        }
    }

}
