/*
 * Contract between the bubble fragment and its view: the view is first initialized, then given tag
 * counts and person group ids.
 */
package net.caldetra.mea.view.fragments.matchmaking.bubble

import net.caldetra.mea.model.greenDao.Tag

interface IMatchMakingBubbleView {

    interface MatchMakingBubbleViewListener {

    }

    fun initializeView()

    fun setGroups(personGroupIds: List<String>)
    fun setTags(tags: HashMap<Tag, Long>, maxCounter: Long)

    var viewListener: MatchMakingBubbleViewListener?

}
