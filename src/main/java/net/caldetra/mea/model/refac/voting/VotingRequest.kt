/*
 * Groups votings, their questions and their options as three separate lists read from the JSON
 * keys votings, voting_questions and voting_options, each empty by default.
 */
package net.caldetra.mea.model.refac.voting

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class VotingRequest(

        @SerializedName("votings")
        @Expose
        val votings: List<VotingGeneral> = emptyList(),

        @SerializedName("voting_questions")
        @Expose
        val votingQuestions: List<VotingQuestions> = emptyList(),

        @SerializedName("voting_options")
        @Expose
        val votingOptions: List<VotingOptions> = emptyList()
)
