/*
 * Loads the likes of one post on one wall for the current convention and splits them into likes
 * with a person id and anonymous likes. It resolves the former into Person records and passes both
 * results to the handler. loadData runs fetch, filter, resolve and count in that order and calls
 * the handler directly before it returns.
 */
package net.caldetra.mea.view.fragments.likelist

import net.caldetra.mea.database.customQueries.PersonQueries
import net.caldetra.mea.database.customQueries.WoiQueries
import net.caldetra.mea.model.greenDao.Person
import net.caldetra.mea.model.greenDao.WoiLike
import net.caldetra.mea.settings.GlobalPreferences

object LikeListController {
    fun loadData(wallId: Long, postId: Long, handler: (likes: List<Person>, amountOfAnonymousLikes: Int) -> Unit) {
        val likeList = loadLikeList(wallId, postId)

        val personList = loadPersons(filterLikes(likeList))
        val amountOfAnonymousLikes = countAmountOfAnonymousLikes(likeList)

        // Persons whose lookup returns null are dropped, so the list can be shorter than the
        // number of non-anonymous likes. Example: 5 likes with 2 null personIds and 1 unknown id
        // give 2 persons and an anonymous count of 2.
        handler(personList.sortedBy { it.lastname }, amountOfAnonymousLikes)
    }

    private fun loadLikeList(wallId: Long, postId: Long): MutableList<WoiLike> {
        // The like query takes the convention as a Long, while loadPersons reads it as a String.
        val currentConvent = GlobalPreferences.getInstance().currentConventionLong
        return WoiQueries.getInstance().getLikesForPost(wallId, postId, currentConvent)
    }

    private fun loadPersons(likes: List<WoiLike>): MutableList<Person> {
        var personList = mutableListOf<Person>()
        val currentConvent = GlobalPreferences.getInstance().currentConventionString

        for (like in likes) {
            val person = PersonQueries().getPersonById(like.personId, currentConvent, false, true)
            if (person != null) {
                personList.add(person)
            }
        }
        return personList
    }

    private fun filterLikes(likes: List<WoiLike>): MutableList<WoiLike> {
        return likes.filter { like -> (like.personId != null) }.toMutableList()
    }

    /**
     * Anonymous means personId is null. These likes never reach loadPersons because filterLikes
     * removes them first.
     */
    private fun countAmountOfAnonymousLikes(likes: List<WoiLike>): Int {
        return likes.filter { like -> (like.personId == null) }.size
    }
}
