/*
 * Resolves which user groups the logged-in user belongs to, directly or through GroupIsInGroup
 * parent links, and formats them for SQL. getUserGroupsString and getUserGroupsLong start from the
 * profile's group ids, walk upward through getGroupsFromGroupsSoundaBitSillyButWorks to add every
 * ancestor, and drop duplicates. getUserGroupsForQueries turns the string form into a comma list
 * for an IN clause. getChildGroup walks the same link table downward instead.
 */
package net.caldetra.mea.database.customQueries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.GroupIsInGroup;
import net.caldetra.mea.model.greenDao.GroupIsInGroupDao;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;

abstract public class BaseQueries {
    private static final String TAG = "BaseQueries";

    /**
     * Reused result buffers: each getter clears and refills its list while holding a lock on that
     * list, then returns the list itself, so callers share it.
     */
    private List<String> sUserGroups = new ArrayList<>();
    private List<Long> sUserGroupsLong = new ArrayList<>();

    protected GlobalPreferences mGlobalPrefs;

    protected DaoSession daoSession;

    protected BaseQueries() {
        mGlobalPrefs = GlobalPreferences.getInstance();
        daoSession =  DatabaseController.getDaoSession();
    }

    /**
     * Collects descendants depth-first: each link whose ParentID matches adds its GroupID, then
     * recurses on that id. The contains check skips ids already gathered at this level. For
     * example, parents [1] with links 1→2 and 2→5 give [2, 5].
     */
    protected List<Long> getChildGroup(List<Long> parentId) {
        List<Long> _groups = new ArrayList<>();
        List<GroupIsInGroup> _groupsFounded = DatabaseController.mDaoSession.getGroupIsInGroupDao().queryBuilder()
                .where(GroupIsInGroupDao.Properties.ParentID.in(parentId)).build().list();
        for (GroupIsInGroup _g : _groupsFounded ) {
            if (!_groups.contains(_g.getGroupID())) {
                _groups.add(_g.getGroupID());
                _groups.addAll(getChildGroup(Collections.singletonList(_g.getGroupID())));
            }
        }

        return _groups;
    }

    /**
     * Joins the user's groups with commas for direct insertion into an SQL IN list, so ["3","7"]
     * gives "3,7". With no groups, as when logged out, it yields "0" so that IN (0) stays valid
     * SQL.
     */
    protected String getUserGroupsForQueries() {
        List<String> groups = new ArrayList<>();
        groups.addAll(getUserGroupsString());
        StringBuilder sb = new StringBuilder();

        if (groups.size() == 0) {
            groups.add("0");
        }

        for (int i = 0; i < groups.size(); i++) {
            sb.append(groups.get(i));
            if (i < groups.size() - 1) {
                sb.append(",");
            }
        }


        return sb.toString();
    }

    public List<String> getUserGroupsString() {
        // The list is rebuilt on every call, so only a logged-in user gets groups and a logged-out
        // caller gets an empty list.
        synchronized (sUserGroups) {
            sUserGroups.clear();
            if (sUserGroups.isEmpty() && UserManager.INSTANCE.isLoggedIn()) {
                Profile profile = UserPreferences.INSTANCE.getProfile();
                sUserGroups.addAll(profile.getGroups());
                List<GroupIsInGroup> parentGroups = getGroupsFromGroupsSoundaBitSillyButWorks(profile.getGroups());
                for (GroupIsInGroup group : parentGroups) {
                    if (group.getParentID() != null)
                        sUserGroups.add(String.valueOf(group.getParentID()));
                }
                // Passing through a HashSet drops a group that is both held directly and reached
                // as an ancestor; order is not kept.
                Set<String> sets = new HashSet<>(sUserGroups);
                sUserGroups.clear();
                sUserGroups.addAll(sets);
            }

            return sUserGroups;
        }
    }

    /**
     * Walks upward: it loads the link rows whose GroupID is in the list, then recurses on each
     * non-null ParentID and appends what it finds. The result holds the starting rows plus every
     * ancestor row, so links 5→2 and 2→1 with input ["5"] return both rows.
     */
    private List<GroupIsInGroup> getGroupsFromGroupsSoundaBitSillyButWorks(List<String> parentId) {
        List<GroupIsInGroup> _parentGroup = new ArrayList<>();
        List<GroupIsInGroup> _groups = DatabaseController.mDaoSession.getGroupIsInGroupDao().queryBuilder()
                .where(GroupIsInGroupDao.Properties.GroupID.in(parentId)).build().list();


        for (GroupIsInGroup group : _groups) {
            if (group.getParentID() != null)
                _parentGroup.addAll(getGroupsFromGroupsSoundaBitSillyButWorks(Arrays.asList(String.valueOf(group.getParentID()))));
        }

        _groups.addAll(_parentGroup);

        return _groups;
    }

    public List<Long> getUserGroupsLong() {
        synchronized (sUserGroupsLong) {
            sUserGroupsLong.clear();
            if (!UserManager.INSTANCE.isLoggedIn()) {
                return sUserGroupsLong;
            }

            if (sUserGroupsLong.isEmpty()) {
                Profile profile = UserPreferences.INSTANCE.getProfile();
                // Long.valueOf throws NumberFormatException if a profile group id is not numeric.
                for (String groupId : profile.getGroups()) {
                    sUserGroupsLong.add(Long.valueOf(groupId));
                }

                List<GroupIsInGroup> parentGroups = getGroupsFromGroupsSoundaBitSillyButWorks(profile.getGroups());
                for (GroupIsInGroup group : parentGroups) {
                    // A root group's parent id is null and is skipped here.
                    if (group.getParentID() != null)
                        sUserGroupsLong.add(group.getParentID());
                }

                Set<Long> sets = new HashSet<>(sUserGroupsLong);
                sUserGroupsLong.clear();
                sUserGroupsLong.addAll(sets);
            }

            return sUserGroupsLong;
        }
    }
}
