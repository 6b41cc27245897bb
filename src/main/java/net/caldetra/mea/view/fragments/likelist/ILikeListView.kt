/*
 * Defines the view the like-list fragment drives: initialize it, pass it persons and an
 * anonymous-like count, and receive person clicks through viewListener.
 */
package net.caldetra.mea.view.fragments.likelist

import net.caldetra.mea.model.greenDao.Person

interface ILikeListView {
    var viewListener: ILikeListViewListener?

    fun initializeView()
    fun setPersons(persons: List<Person>, amountOfAnonymousPersons: Int)

    interface ILikeListViewListener {
        fun onPersonClicked(person: Person)
    }
}
