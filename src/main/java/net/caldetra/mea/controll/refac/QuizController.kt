/*
 * Fetches a quiz and submits a quiz answer through the shared network API, each wrapped in a PCall
 * with notification-style loading that, once enqueued, hands the response body to the success
 * callback or only the integer error code to the error callback.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.model.refac.quiz.QuizAnswer
import net.caldetra.mea.model.refac.quiz.QuizRequest
import net.caldetra.mea.model.refac.quiz.QuizResponse
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType

object QuizController {

    fun fetchQuiz(
        conventionId: String,
        quizId: Long,
        successHandler: (data: QuizResponse) -> Unit,
        errorHandler: (errorCode: Int) -> Unit) {

        val pCall = PCall(NetworkController.api.fetchQuiz(conventionId, quizId))

        pCall.loadingType = eLoadingType.NOTIFICATION
        pCall.onSuccess { _, response ->
            response.quizId = quizId
            successHandler(response)
        }

        pCall.onError { errorCode, _, _ ->
            errorHandler(errorCode)
        }
        pCall.enqueue()
    }

    fun sendQuizAnswer(
        conventionId: String,
        quizId: Long,
        answer: QuizAnswer,
        successHandler: (data: QuizRequest) -> Unit,
        errorHandler: (errorCode: Int) -> Unit) {

        val pCall = PCall(NetworkController.api.sendQuizAnswer(conventionId, quizId, answer))

        pCall.loadingType = eLoadingType.NOTIFICATION
        pCall.onSuccess { _, response ->
            successHandler(response)
        }

        pCall.onError { errorCode, _, _ ->
            errorHandler(errorCode)
        }
        pCall.enqueue()
    }
}
