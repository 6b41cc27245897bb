/*
 * Runs two greenDAO queries for matchmaking, both limited to the current convention from
 * GlobalPreferences. The first returns the user group ids linked to one matching list, as strings.
 * The second counts the "ownTag" person-tag rows for one tag whose person belongs to any of the
 * given groups. The convention is compared as a string in the first query and as a long in the
 * second.
 */
package net.caldetra.mea.database.customQueries

import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.model.greenDao.MatchingListHaveUserGroupDao
import net.caldetra.mea.model.greenDao.PersonHasGroups
import net.caldetra.mea.model.greenDao.PersonHasGroupsDao
import net.caldetra.mea.model.greenDao.PersonHasTagsDao
import net.caldetra.mea.settings.GlobalPreferences

object MatchmakingQueries : BaseQueries() {
    fun getGroupIdsForMatchmakingList(id: String): Array<String?> {

        val daoSession = DatabaseController.getDaoSession()
        val queryBuilder = daoSession.matchingListHaveUserGroupDao.queryBuilder()

        // conventionId = ?
        val condition = MatchingListHaveUserGroupDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())

        // and matchingListId = ?
        val condition2 = MatchingListHaveUserGroupDao.Properties.MatchingList_id.eq(id)

        // Passing several conditions to where joins them with AND.
        queryBuilder.where(condition, condition2)

        val groupIds = queryBuilder.build().list()

        // There is one entry per matching row, in result order, so no match gives an empty array.
        return Array(groupIds.size) {
            groupIds[it].userGroup_id.toString()
        }
    }

    fun getTagCounterForPersonGroups(tagId: Long, groupIds: List<String>): Long {

        val daoSession = DatabaseController.getDaoSession()
        val queryBuilder = daoSession.personHasTagsDao.queryBuilder()

        // tagId = ?
        val condition1 = PersonHasTagsDao.Properties.Tag_id.eq(tagId)

        // and conventionId = ?
        val condition2 = PersonHasTagsDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionLong())

        // and tag_type = ownTag
        val condition3 = PersonHasTagsDao.Properties.Tag_type.eq("ownTag")

        queryBuilder.where(condition1, condition2, condition3)

        // and the person belongs to one of groupIds
        queryBuilder.join(PersonHasTagsDao.Properties.Person_id, PersonHasGroups::class.java, PersonHasGroupsDao.Properties.Person_id)
                .where(PersonHasGroupsDao.Properties.Group_id.`in`(groupIds))

        // Gets the number of rows matching every condition and the join without loading the rows.
        return queryBuilder.count()
    }
}
