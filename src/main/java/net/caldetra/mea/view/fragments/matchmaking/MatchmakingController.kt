/*
 * Singleton helper for the matchmaking screens: it checks whether the stored user profile has
 * search tags, and it fetches persons whose tags match the given groups through one shared
 * PersonQueries instance.
 */
package net.caldetra.mea.view.fragments.matchmaking

import net.caldetra.mea.database.customQueries.PersonQueries
import net.caldetra.mea.model.greenDao.Person
import net.caldetra.mea.user.UserPreferences

object MatchmakingController {

    fun userHasTags(): Boolean {
        val profile = UserPreferences.profile
        // A missing profile is treated the same as an empty tag list.
        if (profile != null && !profile.searchTags.isEmpty()) {
            return true
        } else {
            return false
        }

    }

    fun getTeaserMatches(groupIds: ArrayList<Long>): List<Person> {
        return personQueries.getPersonsWithMatchingTags(groupIds)
    }

    private val personQueries: PersonQueries = PersonQueries()


}
