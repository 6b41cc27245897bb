/*
 * Fetches a voting from the server and caches it offline, and sends a user's answers to a voting
 * back. fetchVoting picks the event-scoped or plain endpoint. On success it stores the returned
 * votings, questions and options; on any error it deletes the local voting and its event links,
 * then reports the status code. sendVoting builds one request from all answers, looking up each
 * answer's question in the local database. On success it may pass a ranking profile from the
 * response to GamificationController. Both methods report only through the handlers passed in.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.controll.GamificationController
import net.caldetra.mea.model.greenDao.EventsHaveVotingsDao
import net.caldetra.mea.model.greenDao.QuestionDao
import net.caldetra.mea.model.greenDao.SurveyDao
import net.caldetra.mea.model.refac.scanner.RankingProfile
import net.caldetra.mea.model.refac.survey.Answer
import net.caldetra.mea.model.refac.voting.VotingRequest
import net.caldetra.mea.model.refac.voting.VotingSendAnswer
import net.caldetra.mea.model.refac.voting.VotingSendRequest
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eExecutionError
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.database.OfflineData
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.Mapper
import org.json.JSONObject
import java.util.Locale

object VotingController {
    fun fetchVoting(conventionId: String, votingId: Long, eventId: Long?, successHandler: (VotingRequest) -> Unit, errorHandler: (Int) -> Unit) {
        val pCall: PCall<VotingRequest>
        // A non-null eventId selects the event-scoped endpoint; null falls back to the voting-only
        // endpoint.
        if (eventId != null) {
            pCall = PCall(NetworkController.api.fetchVotingFromEvent(conventionId, votingId, eventId))
        } else {
            pCall = PCall(NetworkController.api.fetchVoting(conventionId, votingId))
        }

        pCall.loadingType = eLoadingType.VIEW

        // The response is cached before successHandler runs, so the handler can already read this
        // voting from the local database.
        pCall.onSuccess { _, request ->
            OfflineData().insertSurveyDataFromRequest(request.votings, request.votingQuestions, request.votingOptions)
            successHandler.invoke(request)
        }

        // This cleanup runs for whatever status code the error callback receives, so afterwards no
        // cached copy of votingId remains.
        pCall.onError { statusCode, _, _ ->
            /*
             * Remove the locally stored voting and its event links.
             */
            val daoSession = DatabaseController.getDaoSession()
            daoSession.surveyDao.queryBuilder()
                .where(SurveyDao.Properties.Id.eq(votingId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities()

            daoSession.eventsHaveVotingsDao.queryBuilder()
                .where(EventsHaveVotingsDao.Properties.SurveyId.eq(votingId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities()

            errorHandler.invoke(statusCode)
        }

        pCall.enqueue()
    }

    fun sendVoting(conventionId: String, answers: List<Answer>, participation: String, successHandler: (String) -> Unit, errorHandler: (Int) -> Unit, timeoutHandler: (eExecutionError) -> Unit) {
        val votingSendRequest = VotingSendRequest()

        // Logged-in users are identified by their session identifier, guests by the uuid held in
        // GlobalPreferences.
        val sessionId = when (UserManager.isLoggedIn()) {
            true -> UserPreferences.sessionIdentifier
            false -> GlobalPreferences.getInstance().uuid
        }
        votingSendRequest.userToken = sessionId

        val votingSendAnswers: MutableList<VotingSendAnswer> = ArrayList<VotingSendAnswer>()

        for (answer in answers) {
            val votingSendAnswer = VotingSendAnswer()
            votingSendAnswer.questionId = answer.questionID

            // The question is matched by id within the current convention from GlobalPreferences,
            // not the conventionId argument.
            val question = DatabaseController.getDaoSession().getQuestionDao().queryBuilder()
                .where(
                    QuestionDao.Properties.Id.eq(answer.questionID),
                    QuestionDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionString)
                ).unique()

            // -1 marks votingId as unset, so it is taken from the first answer's question and
            // later answers never change it.
            if (votingSendRequest.votingId == -1.toLong()) {
                votingSendRequest.votingId = question.surveyId
            }
            // Only the first answer with an event id sets eventId, and never when participation is
            // "once". For example, eventIDs -1, 7, 9 give eventId 7.
            if (votingSendRequest.eventId == null && participation != "once" && answer.eventID != -1L) {
                votingSendRequest.eventId = answer.eventID
            }

            // Without an option id (null or -1), the answer's name is sent as text, and answer
            // stays unset if name is null. With an id, the id itself is sent as text.
            if (answer.id == null || answer.id == -1L) {
                if (answer.name != null) {
                    votingSendAnswer.answer = answer.name
                }
            } else {
                votingSendAnswer.answer = answer.id.toString()
                // The type check ignores case, so "Input" and "INPUT" also attach the typed text.
                if (question.type.toLowerCase(Locale.getDefault()) == "input") {

                    votingSendAnswer.input = answer.answer
                }
            }

            votingSendAnswers.add(votingSendAnswer)
        }
        votingSendRequest.voting = votingSendAnswers

        val pCall = PCall(NetworkController.api.sendVoting(conventionId, votingSendRequest))

        pCall.loadingType = eLoadingType.VIEW

        // json is the raw response body and is passed unchanged to successHandler, whether or not
        // the ranking update succeeds.
        pCall.onSuccess { _, json ->
            if (UserManager.isLoggedIn()) {
                if (GlobalPreferences.getInstance().isRankingEnabled) {
                    // Any exception while parsing or handling the profile is caught and printed,
                    // so successHandler still runs.
                    try {
                        val obj = JSONObject(json)
                        val profileJsonStr = obj.optJSONObject("profile").toString()
                        val profile = Mapper.gson.fromJson(profileJsonStr, RankingProfile::class.java)
                        GamificationController.handleRankingProfile(profile)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            successHandler.invoke(json)
        }

        // Execution errors such as timeouts go to timeoutHandler, separately from the status codes
        // delivered to onError.
        pCall.onExecutionError { error ->
            timeoutHandler.invoke(error)
        }

        pCall.onError { statusCode, _, _ ->
            errorHandler.invoke(statusCode)
        }

        pCall.enqueue()
    }
}
