/*
 * Holds lists of user-data entries (appointments, blocks, favorites, read news, notes, ratings and
 * reminders) that Gson writes as one JSON body under the snake_case keys.
 */
package net.caldetra.mea.model.refac.userdata.send

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.caldetra.mea.model.refac.userdata.fetch.UserDataRatings

/**
 * Every list defaults to empty, so a category that is never filled is written as an empty JSON
 * array rather than left out; news favorites and read news are bare Long ids, while ratings reuse
 * the fetch-side UserDataRatings type.
 */
data class UserDataUpdate (


    @Expose
    @SerializedName("appointments")
    var appointments: List<UserDataUpdateAppointments> = emptyList(),

    @Expose
    @SerializedName("blocks")
   var blocks: List<UserDataUpdateBlocks> = emptyList(),

    @Expose
    @SerializedName("exhibitor_favorites")
    var exhibitorFavorites: List<UserDataUpdateExhibitorFavorites> = emptyList(),

    @Expose
    @SerializedName("news_favorites")
    var newsFavorites: List<Long> = emptyList(),

    @Expose
    @SerializedName("read_news")
    var newsRead: List<Long> = emptyList(),


    @Expose
    @SerializedName("notes")
    var notes: List<UserDataUpdateNotes> = emptyList(),


    @Expose
    @SerializedName("person_favorites")
    var personFavorites: List<UserDataUpdatePersonFavorites> = emptyList(),

    @Expose
    @SerializedName("ratings")
    var ratings: List<UserDataRatings> = emptyList(),

    @Expose
    @SerializedName("reminders")
    var reminders: List<UserDataUpdateReminders> = emptyList()


) {

}
