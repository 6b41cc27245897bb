/*
 * Contract for one slider page, which shows a single person given by id.
 */
package net.caldetra.mea.view.fragments.matchmaking.list.slider

interface IMatchMakingPersonSliderView {
    fun setPerson(personId: String?)
    fun initializeView()

    var viewListener: MatchMakingPersonSliderListener?

    interface MatchMakingPersonSliderListener {}
}
