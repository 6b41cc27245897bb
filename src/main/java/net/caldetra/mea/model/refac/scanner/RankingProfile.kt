/*
 * Holds a person's score and rank for one convention. The values map to and from JSON, and every
 * field is nullable and defaults to null.
 */
package net.caldetra.mea.model.refac.scanner

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * All properties are var and the class is Serializable. firstGamificationPoints reads the
 * differently named key gamification_notification.
 */
data class RankingProfile(@SerializedName("person_id")
                          @Expose
                          var personId: String? = null,

                          @SerializedName("convention_id")
                          @Expose
                          var conventionId: Long? = null,

                          @SerializedName("person_score")
                          @Expose
                          var score: Int? = null,

                          @SerializedName("person_rank")
                          @Expose
                          var rank: Int? = null,

                          @SerializedName("gamification_notification")
                          @Expose
                          var firstGamificationPoints: Boolean? = null) : Serializable
