/*
 * Holds a user's saved data as Gson maps it from JSON, one list per key named in each
 * SerializedName. Notes, appointments, ratings, reminders and quiz answers are nested objects, and
 * the other lists hold ids.
 */
package net.caldetra.mea.model.refac.userdata.fetch

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.caldetra.mea.model.refac.quiz.QuizResponse

/**
 * News favorites are numeric ids, while the other id lists are strings. Every parameter has a
 * default, so a key missing from the JSON leaves an empty list.
 */
data class UserData(
        @Expose @SerializedName("bookings") val bookings: List<String> = listOf(),
        @Expose @SerializedName("blocks") val blocks: List<String> = listOf(),
        @Expose @SerializedName("exhibitor_favorites") val exhibitorFavorites: List<String> = listOf(),
        @Expose @SerializedName("news_favorites") val newsFavorites: List<Long> = listOf(),
        @Expose @SerializedName("person_favorites") val personFavorites: List<String> = listOf(),
        @Expose @SerializedName("notes") val notes: List<UserDataNotes> = listOf(),
        @Expose @SerializedName("read_news") val newsRead: List<String> = listOf(),
        @Expose @SerializedName("location_visits") val locationVisits: List<String> = listOf(),
        @Expose @SerializedName("quiz") val quiz: List<QuizResponse> = listOf(),
        @Expose @SerializedName("appointments") val appointments: List<UserDataAppointments> = listOf(),
        @Expose @SerializedName("ratings") val ratings: List<UserDataRatings> = listOf(),
        @Expose @SerializedName("reminders") val reminders: List<UserDataReminders> = listOf()



)
