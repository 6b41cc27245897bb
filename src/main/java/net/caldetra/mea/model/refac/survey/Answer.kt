/*
 * Holds one answer choice for a survey or lead question, filled from either of two stored database
 * shapes. Neither constructor sets eventID or the answer text, so both stay at their defaults
 * until a caller assigns them.
 */
package net.caldetra.mea.model.refac.survey

import net.caldetra.mea.model.greenDao.LeadQuestionOption

class Answer {
    var eventID: Long = 0
    var name: String? = null
    var answer: String? = null
    var questionID: Long = 0
    var isRequired: Boolean = false
    var id: Long? = null

    constructor() {}

    /**
     * Takes its question link from the caller rather than from the option, and leaves isRequired
     * false.
     */
    constructor(answer: LeadQuestionOption, questionID: Long){
        this.id = answer.id
        this.name = answer.name
        this.questionID = questionID
    }

    constructor(answer: net.caldetra.mea.model.greenDao.Answer) {
        this.id = answer.id
        this.name = answer.name
        this.questionID = answer.questionId
        this.isRequired = answer.required
    }

}
