/*
 * Reads and deletes convention data through a greenDao session taken from DatabaseController once,
 * when the lazily created singleton is built. The listing queries join fixed filters (visible,
 * global or not, community or not, and a date bound on the day string) with a user-group rule.
 * With a stored profile, a convention passes if its group is one of the user's groups or empty.
 * Without a profile, hasConventionAccess and getCommunities admit only conventions with no group,
 * while the upcoming and past lists apply no group filter. Convention profiles are keyed by the
 * current convention id string joined with the person id, and deletion clears tables first and
 * then resets per-convention sync preferences.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.model.greenDao.ConventionDao;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.SentryHelper;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class ConventionQueries extends BaseQueries {

    /**
     * Created on the first getInstance call; every later call returns the same object, with the
     * session and DAOs it captured then.
     */
    private static ConventionQueries sInstance;

    protected DaoSession mDaoSession;
    protected ConventionDao mConventionDao;
    protected ConventionProfileDao mConventionProfileDao;

    public static ConventionQueries getInstance() {
        if (sInstance == null) {
            sInstance = new ConventionQueries();
        }
        return sInstance;
    }

    /**
     * The session returned by DatabaseController at this moment is kept for the lifetime of the
     * singleton, along with the two DAOs taken from it.
     */
    private ConventionQueries() {
        mDaoSession = DatabaseController.getDaoSession();
        mConventionDao = mDaoSession.getConventionDao();
        mConventionProfileDao = mDaoSession.getConventionProfileDao();
    }

    /**
     * True when a visible convention with this id exists and the group rule admits it; without a
     * profile, only conventions with no user group count.
     */
    public boolean hasConventionAccess(long conId) {

        QueryBuilder<Convention> conventionQueryBuilder = mConventionDao.queryBuilder();

        Profile profile = null;
        if (UserPreferences.INSTANCE.getProfile() != null) {
            profile = UserPreferences.INSTANCE.getProfile();
        }

        // Each where call is ANDed with the others, and the whereOr below adds one ORed group to
        // that conjunction.
        conventionQueryBuilder.where(ConventionDao.Properties.Id.eq(conId));
        conventionQueryBuilder.where(ConventionDao.Properties.Visibile.eq("yes"));

        if (profile != null) {
            List<Long> userGroupsList = new ArrayList<>();
            userGroupsList.addAll(getUserGroupsLong());

            // For user groups [3, 7], a convention with UserGroup_id 7 or NULL passes and one with
            // 5 fails.
            conventionQueryBuilder.whereOr(ConventionDao.Properties.UserGroup_id.in(userGroupsList), ConventionDao.Properties.UserGroup_id.isNull());
        } else {
            conventionQueryBuilder.where(ConventionDao.Properties.UserGroup_id.isNull());
        }

        // Loads all matching entities and treats any match as access.
        if (conventionQueryBuilder.list().size() > 0) {
            return true;
        } else
            return false;
    }

    /**
     * A null id or an unknown id both give the device default time zone ID; otherwise the
     * convention's stored timezone string is returned unchanged.
     */
    public String getConventionTimezone(@Nullable Long id) {
        if (id == null) {
            return TimeZone.getDefault().getID();
        }

        // unique() yields null when no row matches, and the default time zone ID is then used;
        // more than one match makes unique() throw.
        Convention convention = mConventionDao.queryBuilder().where(ConventionDao.Properties.Id.eq(id)).unique();
        if (convention == null) {
            return TimeZone.getDefault().getID();
        }
        return convention.getTimezone();
    }

    /**
     * The current convention id may be null, and the overload then falls back to the default time
     * zone.
     */
    public String getConventionTimezone() {
        Long conId = GlobalPreferences.getInstance().getCurrentConventionLong();
        return getConventionTimezone(conId);
    }

    /**
     * Raw SQL reads only the id column of every convention row, with no filters; an empty table
     * gives an empty list, and the cursor is closed after the last row.
     */
    public List<Long> getAllConventionIds() {

        List<Long> ids = new ArrayList<>();
        String getAllIds = "SELECT " + ConventionDao.Properties.Id.columnName + " FROM convention";

        Cursor cursor = mDaoSession.getDatabase().rawQuery(getAllIds, null);

        if (cursor != null && !cursor.isClosed()) {

            if (cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return ids;
    }

    /**
     * Same scan as getAllConventionIds, but each id is kept only when mGlobalPrefs reports it as
     * synced, looked up by its decimal string (id 42 is checked as "42").
     */
    public List<Long> getAllSyncConventions() {

        List<Long> syncConIds = new ArrayList<>();
        String getAllIds = "SELECT " + ConventionDao.Properties.Id.columnName + " FROM convention";

        Cursor cursor = mDaoSession.getDatabase().rawQuery(getAllIds, null);

        if (cursor != null && !cursor.isClosed()) {

            if (cursor.moveToFirst()) {
                do {
                    boolean isSync = mGlobalPrefs.isConventionSync(String.valueOf(cursor.getLong(0)));
                    if (isSync) {
                        syncConIds.add(cursor.getLong(0));
                    }

                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return syncConIds;
    }

    /**
     * The key joins the current convention string and the person id, so convention "12" and person
     * "345" give "12345". A missing row is inserted, and an existing one is updated.
     */
    public void updateConventionProfileOptionalSettings(Profile profile) {
        ConventionProfile conventionProfile = mConventionProfileDao.load(GlobalPreferences.getInstance().getCurrentConventionString() + profile.getPersonId());

        if (conventionProfile == null) {
            // The chat, e-mail and visibility flags come from the profile only when a user is
            // logged in and are empty strings otherwise; every other column gets a fixed starting
            // value, and the person and current convention ids are set last.
            conventionProfile = new ConventionProfile(
                    GlobalPreferences.getInstance().getCurrentConventionString() + profile.getPersonId(),
                    UserManager.INSTANCE.isLoggedIn() ? profile.getChat() : "",
                    UserManager.INSTANCE.isLoggedIn() ? profile.getEmailFlag() : "",
                    UserManager.INSTANCE.isLoggedIn() ? profile.getVisible() : "",
                    "0",
                    null,
                    0,
                    null,
                    null,
                    "null",
                    0,
                    0,
                    "",
                    true,
                    "",
                    profile.getPersonId(),
                    GlobalPreferences.getInstance().getCurrentConventionLong()
            );

            mConventionProfileDao.insert(conventionProfile);
        } else {
            // Only the chat and e-mail flags are refreshed; visibility keeps its stored value
            // whether or not a user is logged in.
            conventionProfile.setChat_allowed(profile.getChat());
            conventionProfile.setEmail_allowed(profile.getEmailFlag());
            mConventionProfileDao.update(conventionProfile);
        }
    }

    /**
     * Scopes the lookup to the convention currently selected in GlobalPreferences.
     */
    public ConventionProfile getConventionProfile(String personId) {
        String conventionId = GlobalPreferences.getInstance().getCurrentConventionString();
        return getConventionProfile(personId, conventionId);
    }

    /**
     * Both person and convention must match; unique() gives null for no row and throws if several
     * rows match.
     */
    public ConventionProfile getConventionProfile(String personId, String conventionId) {
        return mConventionProfileDao.queryBuilder().where(
                ConventionProfileDao.Properties.Person_id.eq(personId),
                ConventionProfileDao.Properties.Convention_id.eq(conventionId)
        ).unique();
    }

    /**
     * Mutates the given profile and returns that same object; each feature that is switched off in
     * GlobalPreferences clears its fields to null.
     */
    public Profile addConventionProfileToProfile(Profile profile) {
        Log.w("ConventionQueries", "addConventionProfileToProfile");
        ConventionProfile conventionProfile = getConventionProfile(profile.getPersonId());

        // With matchmaking on, the person's "ownTag" and "searchTag" tags are turned into lists of
        // tag id strings.
        if (GlobalPreferences.getInstance().getMatchmakingEnabled()) {
            PersonQueries personQueries = new PersonQueries();
            List<String> hasTags = new ArrayList<>();
            List<String> searchTags = new ArrayList<>();

            List<Tag> ownTags = personQueries.getTagsFromPerson(profile.getPersonId(), "ownTag");
            for (Tag tag : ownTags) {
                hasTags.add(String.valueOf(tag.getId()));
            }
            profile.setHasTags(hasTags);

            List<Tag> searchTag = personQueries.getTagsFromPerson(profile.getPersonId(), "searchTag");
            for (Tag tag : searchTag) {
                searchTags.add(String.valueOf(tag.getId()));
            }
            profile.setSearchTags(searchTags);
        } else {
            // With matchmaking off, both tag lists are set to null rather than emptied.
            profile.setSearchTags(null);
            profile.setHasTags(null);
        }

        if (GlobalPreferences.getInstance().getChatEnabled()) {
            // getConventionProfile may return null when no row exists for this person and
            // convention; the flag is then left unchanged.
            if (conventionProfile != null) {
                profile.setChat(conventionProfile.getChat_allowed());
            }
        } else {
            profile.setChat(null);
        }

        if (GlobalPreferences.getInstance().getUserProfileEmailEnabled()) {
            if (conventionProfile != null) {
                profile.setEmailFlag(conventionProfile.getEmail_allowed());
            }
        } else {
            profile.setEmailFlag(null);
        }
        return profile;
    }

    /**
     * Upcoming conventions come first, then past ones. Both calls pass an empty id list, so the
     * result is empty when no user is logged in.
     */
    public List<Convention> getConventionList() {
        List<Convention> conventionList = new ArrayList<>();
        conventionList.addAll(getUpcomingConventions());
        conventionList.addAll(getPastConventions());

        return conventionList;
    }

    @Deprecated
    public List<Convention> getPastConventions() {

        return getPastConventions(new ArrayList<Long>());
    }

    @Deprecated
    public List<Convention> getUpcomingConventions() {

        return getUpcomingConventions(new ArrayList<Long>());
    }

    /**
     * An empty conIds means no id restriction, but only for a logged-in user; a non-empty list
     * limits results to those ids even when logged out.
     */
    public List<Convention> getUpcomingConventions(List<Long> conIds) {

        // Logged out with no ids gives an empty list without querying.
        if (conIds.isEmpty() && !(UserManager.INSTANCE.isLoggedIn())) {
            return new ArrayList<>();
        }

        // current date as day string
        String dateStr = Format.DAY_FORMAT.format(new Date());

        QueryBuilder<Convention> conventionQueryBuilder = mConventionDao.queryBuilder();

        Profile profile = null;
        if (UserPreferences.INSTANCE.getProfile() != null) {
            profile = UserPreferences.INSTANCE.getProfile();
        }

        // restrict to the given conventions if any
        if (conIds.size() > 0) {
            conventionQueryBuilder.where(ConventionDao.Properties.Id.in(conIds));
        }

        // With a current convention set, that convention is excluded and only non-global ones are
        // listed; without one, only global conventions are listed.
        if (GlobalPreferences.getInstance().getCurrentConventionLong() != null) {
            conventionQueryBuilder.where(ConventionDao.Properties.Id.notEq(GlobalPreferences.getInstance().getCurrentConventionLong()));
            conventionQueryBuilder.where(ConventionDao.Properties.Is_global.eq("no"));
        } else {
            conventionQueryBuilder.where(ConventionDao.Properties.Is_global.eq("yes"));
        }

        // Compares against the text "null". Rows where these columns are SQL NULL also fail,
        // because a comparison with NULL is never true.
        conventionQueryBuilder.where(ConventionDao.Properties.Start.notEq("null"));
        conventionQueryBuilder.where(ConventionDao.Properties.End.notEq("null"));

        // The end column is compared as text with today's day string, so a convention ending today
        // still counts as upcoming; the past query uses the strict opposite, "<".
        conventionQueryBuilder.where(new WhereCondition.PropertyCondition(ConventionDao.Properties.End, ">=?", dateStr));
        conventionQueryBuilder.where(ConventionDao.Properties.Visibile.eq("yes"));
        conventionQueryBuilder.where(ConventionDao.Properties.Is_community.eq("no"));

        if (profile != null) {
            List<Long> userGroupsList = new ArrayList<>();
            userGroupsList.addAll(getUserGroupsLong());

            conventionQueryBuilder.whereOr(ConventionDao.Properties.UserGroup_id.in(userGroupsList), ConventionDao.Properties.UserGroup_id.isNull());
        }

        // Earliest start first, then earliest end, then name ignoring case.
        conventionQueryBuilder.orderRaw("start ASC, end ASC, lower(name) ASC");

        return conventionQueryBuilder.list();
    }

    /**
     * Same filters as getUpcomingConventions, except that the end date must lie strictly before
     * today's day string.
     */
    public List<Convention> getPastConventions(List<Long> conIds) {

        if (conIds.isEmpty() && !(UserManager.INSTANCE.isLoggedIn())) {
            return new ArrayList<>();
        }

        // current date as day string
        String dateStr = Format.DAY_FORMAT.format(new Date());

        QueryBuilder<Convention> conventionQueryBuilder = mConventionDao.queryBuilder();

        Profile profile = null;
        if (UserPreferences.INSTANCE.getProfile() != null) {
            profile = UserPreferences.INSTANCE.getProfile();
        }

        // restrict to the given conventions if any
        if (conIds.size() > 0) {
            conventionQueryBuilder.where(ConventionDao.Properties.Id.in(conIds));
        }

        if (GlobalPreferences.getInstance().getCurrentConventionLong() != null) {
            conventionQueryBuilder.where(ConventionDao.Properties.Id.notEq(GlobalPreferences.getInstance().getCurrentConventionLong()));
            conventionQueryBuilder.where(ConventionDao.Properties.Is_global.eq("no"));
        } else {
            conventionQueryBuilder.where(ConventionDao.Properties.Is_global.eq("yes"));
        }

        conventionQueryBuilder.where(ConventionDao.Properties.Start.notEq("null"));
        conventionQueryBuilder.where(ConventionDao.Properties.End.notEq("null"));

        conventionQueryBuilder.where(new WhereCondition.PropertyCondition(ConventionDao.Properties.End, "<?", dateStr));
        conventionQueryBuilder.where(ConventionDao.Properties.Visibile.eq("yes"));
        conventionQueryBuilder.where(ConventionDao.Properties.Is_community.eq("no"));

        if (profile != null) {
            List<Long> userGroupsList = new ArrayList<>();
            userGroupsList.addAll(getUserGroupsLong());

            conventionQueryBuilder.whereOr(ConventionDao.Properties.UserGroup_id.in(userGroupsList), ConventionDao.Properties.UserGroup_id.isNull());
        }

        // Most recently ended first; ties are ordered by name.
        conventionQueryBuilder.orderRaw("end DESC, name ASC, lower(name) ASC");

        return conventionQueryBuilder.list();
    }

    /**
     * Lists visible global communities with no date, id or current-convention filter, sorted by
     * name ignoring case.
     */
    public List<Convention> getCommunities() {

        // current date as day string
        String dateStr = Format.DAY_FORMAT.format(new Date());

        QueryBuilder<Convention> conventionQueryBuilder = mConventionDao.queryBuilder();

        Profile profile = null;
        if (UserPreferences.INSTANCE.getProfile() != null) {
            profile = UserPreferences.INSTANCE.getProfile();
        }

        conventionQueryBuilder.where(ConventionDao.Properties.Visibile.eq("yes"));
        conventionQueryBuilder.where(ConventionDao.Properties.Is_global.eq("yes"));
        conventionQueryBuilder.where(ConventionDao.Properties.Is_community.eq("yes"));

        if (profile != null) {
            List<Long> userGroupsList = new ArrayList<>();
            userGroupsList.addAll(getUserGroupsLong());

            conventionQueryBuilder.whereOr(ConventionDao.Properties.UserGroup_id.in(userGroupsList), ConventionDao.Properties.UserGroup_id.isNull());
        } else {
            conventionQueryBuilder.where(ConventionDao.Properties.UserGroup_id.isNull());
        }

        conventionQueryBuilder.orderRaw("lower(name) ASC");

        return conventionQueryBuilder.list();
    }

    /**
     * Locks both this singleton and the shared session while every DAO deletes all of its rows; no
     * preferences are reset here.
     */
    public synchronized void deleteMeaContent() {
        synchronized (mDaoSession) {
            Collection<AbstractDao<?, ?>> daoList = mDaoSession.getAllDaos();
            for (AbstractDao<?, ?> dao : daoList) {
                dao.deleteAll();
            }
        }
    }

    /**
     * Wraps the single id in a one-element list.
     */
    public void deleteConventionAndAllRelations(Long conId) {
        List<Long> conIds = new ArrayList<>();
        conIds.add(conId);
        deleteConventionAndAllRelations(conIds);
    }

    /**
     * Table rows are deleted first for every DAO, and then the preferences of each convention are
     * reset.
     */
    public void deleteConventionAndAllRelations(List<Long> conIds) {
        Log.e(ConventionQueries.class.getSimpleName(), "deleteConventionAndAllRelations");
        SentryHelper.BreadCrumbBuilder breadCrumbBuilder = new SentryHelper.BreadCrumbBuilder();
        breadCrumbBuilder.add("DeleteConventionAndAllRelations");

        Collection<AbstractDao<?, ?>> daoList = mDaoSession.getAllDaos();
        for (AbstractDao<?, ?> dao : daoList) {
            deleteConventionRelatedEntities(conIds, dao);
        }

        // Sync flags go to false, the config, offline and person versions go to -1, and the menu
        // timestamp goes to an empty string, so the stored state no longer reports these
        // conventions as synced.
        for (Long conId : conIds) {
            mGlobalPrefs.setConventionConfigSync(false, String.valueOf(conId));
            mGlobalPrefs.setConventionSync(false, String.valueOf(conId));
            mGlobalPrefs.setVersionConfig(-1, String.valueOf(conId));
            mGlobalPrefs.setVersionOffline(-1, String.valueOf(conId));
            mGlobalPrefs.setVersionPersons(-1, String.valueOf(conId));
            mGlobalPrefs.setMenuTimestamp("", String.valueOf(conId));
        }
    }



    /**
     * Returns -1 when the DAO has no convention column or every delete failed, and 0 when at least
     * one delete succeeded.
     */
    private <T> int deleteConventionRelatedEntities(List<Long> conIds, AbstractDao<T, ?> dao) {

        Property[] properties = dao.getProperties();
        Property conIdProperty = null;
        Log.d("DeleteConvention", dao.getTablename() + " will be deleted");

        boolean hasProperty = false;
        for (Property property : properties) {

            // A property named "convention_id" or "currentConventionId" marks the table as tied to
            // a convention; if both are present, the later one in the property array is used.
            if (property.name.equals("convention_id") || property.name.equals("currentConventionId")) {
                conIdProperty = property;
                hasProperty = true;
            }
        }

        int result = -1;
        if (!hasProperty) {
            return -1;
        }

        // Builds and runs one delete query per convention id; a failure is logged and the loop
        // goes on with the next id.
        for (Long conId : conIds) {
            QueryBuilder<T> queryBuilder = dao.queryBuilder();
            queryBuilder.where(conIdProperty.eq(conId));

            DeleteQuery<T> deleteQuery = queryBuilder.buildDelete();

            try {
                // Rows are removed in the database, but entities already held in the session's
                // identity scope are not detached.
                deleteQuery.executeDeleteWithoutDetachingEntities();
                // A later failure does not turn this back to -1.
                result = 0;
            } catch (Exception e) {
                Log.e("DeleteConvention", "Delete ErrorCallback");
            }
        }


        return result;
    }
}
