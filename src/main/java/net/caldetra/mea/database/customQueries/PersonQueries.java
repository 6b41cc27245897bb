/*
 * Reads and updates the local greenDAO/SQLite store for the persons of the current convention. It
 * covers single lookups, group and tag links, sorted and filtered person lists, matchmaking
 * scores, person-list sync timestamps and favourite sync flags. The group-scoped lists read shared
 * state: the ids last passed to setGroupIds and the showAllPersons flag derived from them. Some
 * queries use QueryBuilder joins. Others build raw SQL strings, with ids either inlined or bound
 * as arguments, run them with rawQuery and load each Person by the id in the first column. The
 * Matchmaking scores that updateMatchmaking writes into convention profiles drive the best-match
 * orderings.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.ConventionHasPersonGroups;
import net.caldetra.mea.model.greenDao.ConventionHasPersonGroupsDao;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakers;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakersDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.PersonHasGroups;
import net.caldetra.mea.model.greenDao.PersonHasGroupsDao;
import net.caldetra.mea.model.greenDao.PersonHasTags;
import net.caldetra.mea.model.greenDao.PersonHasTagsDao;
import net.caldetra.mea.model.greenDao.PersonListSync;
import net.caldetra.mea.model.greenDao.PersonListSyncDao;
import net.caldetra.mea.model.greenDao.PersonMetaFieldsDao;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.greenDao.TagDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.PersonFilterHelper;
import net.caldetra.mea.util.PersonFilterHelper.FilterData;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class PersonQueries extends BaseQueries {

    /**
     * Sort choices passed to getPersonsWithTag and applied by orderBy; FAVORITE also filters to
     * favourites, and BESTMATCH adds a join on convention profiles.
     */
    public enum Order {
        LASTNAME, COMPANY, FAVORITE , BESTMATCH
    }

    private static final String TAG = "PersonQueries";
    /**
     * Cache used by getInstance; because the field is not static, the cache belongs to the object
     * getInstance is called on.
     */
    private PersonQueries instance = null;

    /**
     * Taken from DatabaseController when the object is constructed; mPersonDao below is
     * initialised from it, so this field must stay declared first.
     */
    protected DaoSession mDaoSession = DatabaseController.getDaoSession();

    protected PersonDao mPersonDao = mDaoSession.getPersonDao();

    /**
     * Group ids chosen by setGroupIds, which stores the caller's list itself, so later changes to
     * that list show here; the group-scoped queries add the ids from getChildGroup to these.
     */
    protected List<Long> mGroupId = new ArrayList<>();

    /**
     * Read by getPersonListSearch, getFilteredPersonList and getBestMatchPersonList, which then
     * use every group of the current convention instead of mGroupId; getPersonListWithGroupSorted
     * and getCheckinPersonList do not read it.
     */
    protected boolean showAllPersons = false;

    public PersonQueries(){
    }

    /**
     * Returns the object cached in the instance field, creating it on the first call only.
     */
    public PersonQueries getInstance(){
        if (instance == null){
            instance = new PersonQueries();
        }
        return instance;
    }

    public void setGroupIds(List<Long> groupId){
        mGroupId = groupId;
        // A first id of -1 means "all persons". An empty list throws here. Any other
        // first id clears showAllPersons again.
        if(mGroupId.get(0).equals(-1L)){
            showAllPersons = true;
        } else {
            showAllPersons = false;
        }
    }

    /**
     * Returns the first matching person, or null. With visible false, only rows whose Deleted
     * column is 'no' qualify. With showBlacklisted false, the person must also be in a group
     * linked to conventionId; otherwise conventionId is ignored.
     */
    public Person getPersonById(String id, String conventionId, boolean visible , boolean showBlacklisted){

        QueryBuilder queryBuilder = DatabaseController.getDaoSession().getPersonDao().queryBuilder();
        queryBuilder.where(PersonDao.Properties.ID.eq(id));
        if (!visible)
            queryBuilder.where(PersonDao.Properties.Deleted.eq("no"));
        // restrict to persons whose groups belong to the given convention
        if (!showBlacklisted){
            // The inner join links person to person_has_groups by Person_id, and the outer join
            // links that join's Group_id to convention_has_person_groups, whose Convention_id is
            // then filtered. A person in several such groups yields several rows, and only the
            // first is returned.
            Join conventionHasPersonGroupsJoin = queryBuilder.join(queryBuilder.join(PersonHasGroups.class, PersonHasGroupsDao.Properties.Person_id), PersonHasGroupsDao.Properties.Group_id , ConventionHasPersonGroups.class , ConventionHasPersonGroupsDao.Properties.Group_id);
            conventionHasPersonGroupsJoin.where(ConventionHasPersonGroupsDao.Properties.Convention_id.eq(conventionId));
        }

        if (queryBuilder.build().list().size() > 0){
            return ((Person)queryBuilder.build().list().get(0));
        }
        else
            return null;
    }

    /**
     * Returns, as strings, the ids of the person's groups, limited to groups that
     * getAllGroupIdsFromCurrentConvention links to the current convention; a group linked to the
     * person only through another convention is left out.
     */
    public List<String> getPersonGroups(String id){
        QueryBuilder queryBuilder = DatabaseController.getDaoSession().getPersonHasGroupsDao().queryBuilder();
        queryBuilder.where(PersonHasGroupsDao.Properties.Person_id.eq(id) , PersonHasGroupsDao.Properties.Group_id.in(getAllGroupIdsFromCurrentConvention()));
        List<String> displayGroupIdsList = new ArrayList<>();
        for (PersonHasGroups personHasGroups : (List<PersonHasGroups>) queryBuilder.build().list()){
            displayGroupIdsList.add(String.valueOf(personHasGroups.getGroup_id()));
        }
        return displayGroupIdsList;
    }

    /**
     * Reads convention_has_person_groups for the convention id in mGlobalPrefs and returns its
     * group ids in query order, keeping duplicates; it is the full group set whenever
     * showAllPersons is true.
     */
    public List<Long> getAllGroupIdsFromCurrentConvention(){
        QueryBuilder queryBuilder = mDaoSession.getConventionHasPersonGroupsDao().queryBuilder();
        queryBuilder.where(ConventionHasPersonGroupsDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()));
        List<Long> groupList = new ArrayList<>();
        for(ConventionHasPersonGroups conventionHasPersonGroups : (List<ConventionHasPersonGroups>) queryBuilder.list()){
            groupList.add(conventionHasPersonGroups.getGroup_id());
        }
        return groupList;
    }

    /**
     * Collects, in query order, the tag of each PersonHasTags row for this person, tag type and
     * current convention; getTag follows the relation from the link row to its Tag.
     */
    public List<Tag> getTagsFromPerson(String personId, String tagType){
        QueryBuilder<PersonHasTags> queryBuilder = mDaoSession.getPersonHasTagsDao().queryBuilder();
        queryBuilder.where(PersonHasTagsDao.Properties.Person_id.eq(personId),
        PersonHasTagsDao.Properties.Tag_type.eq(tagType), PersonHasTagsDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()));

        List<Tag> tagsList = new ArrayList<>();

        for (PersonHasTags pht : queryBuilder.list()){
            tagsList.add(pht.getTag());
        }

        return tagsList;

    }


    /**
     * Each id in tagIdList is bound to a placeholder compared with the group column of
     * person_has_groups. The result is the persons in any of those groups whose profile for the
     * current convention has a non-zero Matchmaking score, best score first, then comparator last
     * and first name. A person in two of the listed groups matches twice and is loaded twice.
     */
    public List<Person> getPersonsWithMatchingTags(List<Long> tagIdList){

        String joinString = "";

        int elementCount = tagIdList.size();
        String[] tagStringArr = new String[elementCount];

        for (int i=0;i<elementCount;i++){
            tagStringArr[i] = String.valueOf(tagIdList.get(i));
        }

        joinString = "SELECT * FROM " + "person" +
                " P JOIN " + "person_has_groups" + " PH ON P." + PersonDao.Properties.ID.columnName + "= PH." + PersonHasGroupsDao.Properties.Person_id.columnName +
                " JOIN " + "convention_profile" + " CP ON P." + PersonDao.Properties.ID.columnName + "= CP." + ConventionProfileDao.Properties.Person_id.columnName +
                " WHERE PH." + PersonHasGroupsDao.Properties.Group_id.columnName + " IN (?";

        // The string already holds one '?', so elementCount - 1 more are added: three ids give
        // '?,?,?', one for each entry of tagStringArr.
        if ( elementCount > 1 ){
            for (int i =0; i < (elementCount-1);i++){
                joinString += "," + "?";
            }
        }

        joinString += ") AND CP." + ConventionProfileDao.Properties.Convention_id.columnName + "=";
        // The convention id goes into the SQL text itself rather than as a bound argument, so
        // tagStringArr holds only the ids.
        joinString += mGlobalPrefs.getCurrentConventionString();
        joinString += " AND CP." + ConventionProfileDao.Properties.Matchmaking.columnName + "<>0 ORDER BY CP." + ConventionProfileDao.Properties.Matchmaking.columnName + " DESC, " +
                "P." + PersonDao.Properties.ComperatorLastname.columnName + " ASC, " + "P." + PersonDao.Properties.ComperatorFirstname.columnName + " ASC";

        Cursor cursor;
        cursor = mDaoSession.getDatabase().rawQuery(joinString,tagStringArr);
        List<Person> personList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Column 0 of SELECT * is the first column of person, the id column that
                    // getBestMatchPersonList also reads as the ID; each person is then loaded in
                    // full through the DAO.
                    personList.add(mDaoSession.getPersonDao().load(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return personList;
    }

    /**
     * Returns non-deleted persons linked to tagId with the given tag type who have a convention
     * profile with BelongsToConvention = 1. Both joins are inner, so persons lacking either are
     * dropped, and the tag link is not filtered by convention. distinct removes the repeats that
     * several matching links or profiles would produce. A null order leaves the row order to the
     * database.
     */
    public List<Person> getPersonsWithTag (Long tagId, String type, PersonQueries.Order order) {
        QueryBuilder<Person> personQueryBuilder = mPersonDao.queryBuilder();

        personQueryBuilder.where(PersonDao.Properties.Deleted.eq("no"));
        WhereCondition whereEquals = PersonHasTagsDao.Properties.Tag_id.eq(tagId);
        WhereCondition typeEquals = PersonHasTagsDao.Properties.Tag_type.eq(type);

        personQueryBuilder
                .join(PersonHasTags.class, PersonHasTagsDao.Properties.Person_id).where(whereEquals, typeEquals);
        personQueryBuilder.join(ConventionProfile.class , ConventionProfileDao.Properties.Person_id).where(ConventionProfileDao.Properties.BelongsToConvention.eq(1));

        if ( order != null ){
            // Besides the ordering, orderBy may add a where clause (FAVORITE) or a second profile
            // join (BESTMATCH).
            personQueryBuilder = orderBy(personQueryBuilder , order);
        }

        return personQueryBuilder.distinct().list();

    }

    /**
     * Builds raw SQL over person left-joined to convention_profile, kept to visible profiles of
     * the current convention. With favsOnly the group selection is ignored and only Favorite = 1
     * counts. Otherwise the person must be in mGroupId or a group getChildGroup adds.
     * onlyWithPicture needs a thumbnail path that is not NULL, not empty and not the text 'null'.
     */
    public List<Person> getPersonListWithGroupSorted(String sort , boolean favsOnly, boolean onlyWithPicture){

        // The list from getChildGroup gets mGroupId appended; showAllPersons is not consulted
        // here.
        List<Long> tmpGroupList = getChildGroup(mGroupId);
        tmpGroupList.addAll(mGroupId);
        int elementCount = tmpGroupList.size();
        String[] selectionArguments;

        // Arguments follow the placeholder order. For favourites that is '1' for Favorite, then
        // the convention id. Otherwise there is one entry per group with the convention id last:
        // groups 5 and 8 give {"5", "8", convention id}, and elementCount becomes 3.
        if (favsOnly) {
            selectionArguments = new String[2];
            selectionArguments[0] = "1";
            selectionArguments[1] = mGlobalPrefs.getCurrentConventionString();
        }
        else
        {
            selectionArguments = new String[elementCount+1];

            for (int i=0;i<elementCount;i++){
                selectionArguments[i] = String.valueOf(tmpGroupList.get(i));
            }
            selectionArguments[elementCount] = mGlobalPrefs.getCurrentConventionString();

            // From here elementCount counts the groups plus the convention slot, which the
            // placeholder loop below relies on.
            elementCount = selectionArguments.length;

        }

        // person comes first in SELECT *, so column 0 of each row is the person id loaded below.
        String joinString = "SELECT * FROM " + "person" +
                " LEFT OUTER JOIN " + "convention_profile" +
                " ON " + "person" + "." + PersonDao.Properties.ID.columnName + " = " +
                "convention_profile" + "." + ConventionProfileDao.Properties.Person_id.columnName;

        if ( !favsOnly ) {
            joinString += " WHERE (" + "person" + "." + PersonDao.Properties.ID.columnName + " IN " + "(" +
                    "SELECT " + "person_has_groups" + "." + PersonHasGroupsDao.Properties.Person_id.columnName +
                    " FROM " + "person_has_groups" + " WHERE " + "person_has_groups" + "." + PersonHasGroupsDao.Properties.Group_id.columnName + " IN " + "(";

            //groups
            if (elementCount > 1) {
                // elementCount - 1 is the group count, and each group gets '?,'; the substring
                // then cuts the final comma. Two groups give '?,?,' and then '?,?', before ')))'
                // closes the IN list, the subquery and the WHERE group.
                for (int i = 0; i < (elementCount - 1); i++) {
                    joinString += "?" + ",";
                }
            }

            //change last character of query
            joinString = joinString.substring(0, joinString.length() - 1);

            //match person ids
            joinString += ")))";
        } else {
            joinString += " WHERE " + "person" + "." + PersonDao.Properties.Favorite.columnName + "=?";
        }

        // Appended after the WHERE, so it is ANDed with either the group condition or the
        // favourite condition.
        if (onlyWithPicture) {
            joinString += " AND (" + "person" + "." + PersonDao.Properties.ThumbnailPath.columnName + " != 'null' AND " +
                    "person" + "." + PersonDao.Properties.ThumbnailPath.columnName + " IS NOT NULL AND " +
                    "person" + "." + PersonDao.Properties.ThumbnailPath.columnName + " != '')";
        }


        //and convention id is current
        joinString += " AND " + "convention_profile" + "." + ConventionProfileDao.Properties.Convention_id.columnName + "=?";
        //and has to be visible
        joinString +=" AND " + "convention_profile" + "." + ConventionProfileDao.Properties.Visible.columnName + "='yes'";

        // sort list in query
        switch (sort){
            // Both cases return early: the SQL built so far and onlyWithPicture are discarded, and
            // the called method builds its own query from favsOnly alone.
            case "matchmaking":
                return getBestMatchPersonList(favsOnly);
            case "checkin" :
                return getCheckinPersonList(favsOnly);
            case "setup_complete":
                // Keeps only profiles with a setup time, most recent first, with names breaking
                // ties; GROUP BY folds any repeated rows into one per person.
                joinString += " AND " + "convention_profile" + "." + ConventionProfileDao.Properties.SetupCompleteUnixTS.columnName + " IS NOT NULL ";
                joinString += " GROUP BY " + "person" + "." + PersonDao.Properties.ID.columnName;
                joinString += " ORDER BY " + "convention_profile" + "." + ConventionProfileDao.Properties.SetupCompleteUnixTS.columnName + " DESC," +
                        "person" + "." + PersonDao.Properties.ComperatorLastname.columnName + " ASC," +
                        "person" + "." + PersonDao.Properties.ComperatorFirstname.columnName + " ASC";
                break;
            case "random" :
                joinString += " GROUP BY " + "person" + "." + PersonDao.Properties.ID.columnName;
                joinString += " ORDER BY RANDOM() ";
                break;
            case "name" :
                joinString += " GROUP BY " + "person" + "." + PersonDao.Properties.ID.columnName;
                joinString += " ORDER BY " + "person" + "." + PersonDao.Properties.ComperatorLastname.columnName + " ASC," +
                        "person" + "." + PersonDao.Properties.ComperatorFirstname.columnName + " ASC";
                break;
        }

        Cursor cursor = null;
        List<Person> personList = new ArrayList<>();
        // A sort value not listed in the switch reaches here with no GROUP BY or ORDER BY, so the
        // rows come in database order.
        cursor = mDaoSession.getDatabase().rawQuery(joinString,selectionArguments);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    personList.add(mDaoSession.getPersonDao().load(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return personList;
    }

    /**
     * Recomputes, for each convention profile of the current convention, how many of the user's
     * search tags that person carries as 'ownTag' in the same convention. It runs only when a user
     * is logged in, matchmaking is enabled and the profile has search tags. The elapsed time is
     * logged in every case.
     */
    public void updateMatchmaking(){
        long start = System.currentTimeMillis();
        if ( UserManager.INSTANCE.isLoggedIn() && GlobalPreferences.getInstance().getMatchmakingEnabled()){
            List<String> searchTags;
            searchTags = UserPreferences.INSTANCE.getProfile().getSearchTags();

            if (searchTags != null) {
                // Maps each person with a profile to a comma-terminated string of matched tag ids.
                // Seeding every id with '' keeps out the tag rows of persons without a profile,
                // and it means the lookup in the second loop never returns null.
                Map<String, String> personHasTags = new HashMap<>();
                List<ConventionProfile> conventionProfileList = new ArrayList<>();

                conventionProfileList.addAll(mDaoSession.getConventionProfileDao().queryBuilder().where(ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())).list());

                for (ConventionProfile conventionProfile : conventionProfileList) {
                    personHasTags.put(conventionProfile.getPerson_id(), "");
                }

                QueryBuilder<PersonHasTags> queryBuilder = mDaoSession.getPersonHasTagsDao().queryBuilder();
                queryBuilder.where(PersonHasTagsDao.Properties.Tag_type.eq("ownTag")
                        , PersonHasTagsDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())
                        , PersonHasTagsDao.Properties.Tag_id.in(searchTags));

                for (PersonHasTags personHasTagsItem : queryBuilder.list()) {
                    if (personHasTags.containsKey(personHasTagsItem.getPerson_id())) {
                        String str = personHasTags.get(personHasTagsItem.getPerson_id());
                        // Each matching row appends 'id,', so a person with tags 4 and 9 ends up
                        // with '4,9,'.
                        str += personHasTagsItem.getTag_id() + ",";
                        personHasTags.put(personHasTagsItem.getPerson_id(), str);
                    }
                }

                List<ConventionProfile> updatedConventionProfiles = new ArrayList<>();
                for (ConventionProfile cp : conventionProfileList) {
                    String tagString = personHasTags.get(cp.getPerson_id());
                    // Drops the trailing comma and counts the pieces: '4,9,' becomes '4,9', so
                    // Matchmaking is 2 and MatchingTags is '4,9'. A person matching nothing gets 0
                    // and '', which the Matchmaking <> 0 test in getPersonsWithMatchingTags
                    // excludes.
                    if (!tagString.isEmpty()) {
                        tagString = tagString.substring(0, tagString.length() - 1);

                        cp.setMatchmaking(tagString.split(",").length);
                        cp.setMatchingTags(tagString);
                    } else {
                        cp.setMatchmaking(0);
                        cp.setMatchingTags("");
                    }

                    updatedConventionProfiles.add(cp);
                }

                // Every profile of the convention, changed or not, is written back in a single
                // transaction.
                mDaoSession.getConventionProfileDao().updateInTx(updatedConventionProfiles);
            }
        }
        Log.d(TAG, "Updated Matchmaking finished - ElapsedTime: " + (System.currentTimeMillis() - start));
    }

    /**
     * Searches visible, non-deleted persons belonging to the current convention, within the
     * selected groups or, with showAllPersons, all groups of the convention. Results are narrowed
     * by the general filters ORed together, by any one of the chosen own tags, and by the search
     * text. The text is matched against an ownTag tag name, 'first last', a meta-field value or
     * the title; rows are grouped per person and sorted by comparator last, then first name.
     */
    public List<Person> getPersonListSearch(CharSequence search , List<FilterData> filter){

        String joinString = "";

        // Only the person id is selected, so the row shape stays fixed; the extra joins serve the
        // WHERE clauses and multiply the rows per person until GROUP BY folds them.
        joinString += "SELECT " + "person" + "." + PersonDao.Properties.ID.columnName + " FROM " + "person" + " INNER JOIN " + "person_has_groups" +
                " ON " + "person" + "." + PersonDao.Properties.ID.columnName + " = " +
                "person_has_groups" + "." + PersonHasGroupsDao.Properties.Person_id.columnName + " LEFT OUTER JOIN " + "PERSON_HAS_TAGS" + " ON " + "person" + "." + PersonDao.Properties.ID.columnName + " = " +
                "PERSON_HAS_TAGS" + "." + PersonHasTagsDao.Properties.Person_id.columnName     + " LEFT OUTER JOIN " + "convention_profile" + " ON " + "person" + "." + PersonDao.Properties.ID.columnName + " = " +
                "convention_profile" + "." + ConventionProfileDao.Properties.Person_id.columnName + " LEFT OUTER JOIN " + "PERSON_META_FIELDS" + " ON " + "person" + "." + PersonDao.Properties.ID.columnName + " = " +
                "PERSON_META_FIELDS" + "." + PersonMetaFieldsDao.Properties.Person_id.columnName + " LEFT OUTER JOIN " + "Tags" + " ON " + "PERSON_HAS_TAGS" + "." + PersonHasTagsDao.Properties.Tag_id.columnName + " = " + "Tags" + "." + TagDao.Properties.Id.columnName;

        joinString += " WHERE (" + "convention_profile" + "." + ConventionProfileDao.Properties.BelongsToConvention.columnName + "=1 AND " + "person" + "." + PersonDao.Properties.Deleted.columnName + "='no' AND " + "convention_profile" + "." + ConventionProfileDao.Properties.Visible.columnName + "='yes' )";

        List<Long> tmpGroupList;

        String groupString = "";
        // Group ids are written into the SQL as literals joined by commas: groups 5 and 8 give 'IN
        // (5,8)'. The substring cuts the trailing comma only when at least one id is present.
        if ( !showAllPersons ) {
            tmpGroupList = getChildGroup(mGroupId);
            tmpGroupList.addAll(mGroupId);

            for (Long id : tmpGroupList) {
                groupString += id + ",";
            }

            if (!groupString.isEmpty()) {
                groupString = groupString.substring(0, groupString.length() - 1);
            }
            joinString += " AND (" + "person_has_groups" + "." + PersonHasGroupsDao.Properties.Group_id.columnName + " IN (" + groupString + "))";

        }else{
            tmpGroupList = getAllGroupIdsFromCurrentConvention();

            for (Long id : tmpGroupList) {
                groupString += id + ",";
            }

            if (!groupString.isEmpty()) {
                groupString = groupString.substring(0, groupString.length() - 1);
            }

            joinString += " AND (" + "person_has_groups" + "." + PersonHasGroupsDao.Properties.Group_id.columnName + " IN (" + groupString + "))";
        }


        boolean doCheckinFilterAfterwards = false;
        List<FilterData> filterData = new ArrayList<>();
        String filterTagIds = "";

        // GENERAL filters are matched by display name below; every other filter type is treated as
        // a tag, and its id is collected.
        for (FilterData data : filter){
            if(data.getType().equals(PersonFilterHelper.eType.GENERAL)) {
                filterData.add(data);
            }else{
                filterTagIds += data.getId() + ",";
            }
        }

        if( filterData.size() >0 ){

            joinString += " AND " + "(";

            for ( int i = 0; i < filterData.size(); i++){

                if ( i > 0 ){
                    joinString += " OR ";
                }

                // Each filter name is compared with the value of L.get for a label key, and the
                // matching condition is ORed with the others, so a person needs to pass only one
                // selected filter.
                if (filterData.get(i).getName().equals(L.get(LKey.PERSONS_LBL_FAVORITES))){
                    joinString += "person" + "." + PersonDao.Properties.Favorite.columnName + " =1 ";
                }

                if (filterData.get(i).getName().equals(L.get(LKey.PERSONS_LBL_CHAT))){
                    joinString += "convention_profile" + "." + ConventionProfileDao.Properties.Chat_allowed.columnName + " ='yes' ";
                }
                if (filterData.get(i).getName().equals(L.get(LKey.PERSONS_LBL_MAIL))){
                    // Here the mail filter requires an e-mail value that is not NULL, not empty
                    // and not the text 'null'; getFilteredPersonList checks Email_allowed instead.
                    joinString += "(" + "person" + "." + PersonDao.Properties.Email.columnName + " IS NOT NULL" + " AND ";
                    joinString += "person" + "." + PersonDao.Properties.Email.columnName + " != ''" + " AND ";
                    joinString += "person" + "." + PersonDao.Properties.Email.columnName + " != 'null'" + ")";
                }
                if (filterData.get(i).getName().equals(L.get(LKey.PERSONS_LBL_CHECKED_IN))){
                    // The SQL only requires some check-in time; doCheckinFilterAfterwards tells
                    // the loop below to keep only same-day check-ins when daily check-in is on for
                    // this convention.
                    joinString += ConventionProfileDao.Properties.CheckinUnixTS.columnName + " IS NOT NULL";
                    doCheckinFilterAfterwards = true;
                }
            }

            joinString += ")";

        }

        // A tag filter matches if the person has any one of the ids as an ownTag link;
        // getFilteredPersonList requires all of them instead.
        if ( filterTagIds.length() > 0) {

            filterTagIds = filterTagIds.substring(0, filterTagIds.length() - 1);

            joinString += " AND (";
            joinString += "PERSON_HAS_TAGS" + "." + PersonHasTagsDao.Properties.Tag_id.columnName + " IN (" + filterTagIds + ")";
            joinString += " AND " + "PERSON_HAS_TAGS" + "." + PersonHasTagsDao.Properties.Tag_type.columnName + "= 'ownTag')";
        }

        // The five arguments follow the placeholders below: the tag name pattern, 'ownTag' for the
        // tag type, then the name, meta-field and title patterns. For the search 'ann' each
        // pattern is '%ann%', so LIKE finds it anywhere, ignoring ASCII case under SQLite's
        // default LIKE.
        String[] selectionArguments = new String[5];
        int searchArgumentCount = 5;
        for (int i = 0; i < searchArgumentCount; i++){
            selectionArguments[i] = "%" + search + "%";
        }
        selectionArguments[1] = "ownTag";

            // The tag-name branch needs an ownTag link. The name, meta-field and title branches
            // need no tag at all, because the tag join is a LEFT OUTER JOIN.
            joinString += "AND ((" + TagDao.Properties.Name.columnName + " LIKE ? AND " + PersonHasTagsDao.Properties.Tag_type.columnName + "=?) OR "
                    + PersonDao.Properties.Firstname.columnName + " || ' ' || " + PersonDao.Properties.Lastname.columnName
                    + " LIKE ? OR " + PersonMetaFieldsDao.Properties.DataValue.columnName + " LIKE ?  OR " + PersonDao.Properties.Title.columnName + " LIKE ?) ";

        // Grouping by person id folds the rows multiplied by the group, tag and meta-field joins
        // into one per person.
        joinString += " GROUP BY " + "person" + "." + PersonDao.Properties.ID.columnName;
        joinString += " ORDER BY " + "person" + "." + PersonDao.Properties.ComperatorLastname.columnName + " ASC, " + "person" + "." + PersonDao.Properties.ComperatorFirstname.columnName  + " ASC";

        List<Person> personList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(joinString, selectionArguments);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Person pers = DatabaseController.mDaoSession.getPersonDao().load(String.valueOf(cursor.getString(0)));
                    if (pers != null) {
                        // With the check-in filter set and daily check-in on, the person's profile
                        // for the current convention is fetched again. The person is kept only if
                        // its check-in time has the same year, month and day as the untouched
                        // Calendar from Format.createCalendarInstance; a missing profile or time
                        // drops the person.
                        if (doCheckinFilterAfterwards && mGlobalPrefs.getDailyCheckin(mGlobalPrefs.getCurrentConventionString())) {
                            ConventionProfile cp = DatabaseController.getDaoSession().getConventionProfileDao().queryBuilder().where(ConventionProfileDao.Properties.Person_id.eq(cursor.getString(0)), ConventionProfileDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionLong())).unique();
                            Calendar lastCheckin = Format.createCalendarInstance();
                            Calendar currentCheckin = Format.createCalendarInstance();
                            if (cp != null && cp.getCheckinUnixTS() != null) {
                                lastCheckin.setTimeInMillis(cp.getCheckinUnixTS());
                                if (lastCheckin.get(Calendar.YEAR) == currentCheckin.get(Calendar.YEAR) && lastCheckin.get(Calendar.MONTH) == currentCheckin.get(Calendar.MONTH) && lastCheckin.get(Calendar.DAY_OF_MONTH) == currentCheckin.get(Calendar.DAY_OF_MONTH)) {
                                    personList.add(pers);
                                }
                            }
                        } else {
                            personList.add(pers);
                        }
                    }
                } while (cursor.moveToNext());
            }
            // The cursor is closed here on success and again in finally; the isClosed check keeps
            // close from running a second time.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            // errors are logged, the persons collected so far are returned
            Log.e(TAG, "person query failed: " + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return personList;
    }

    /**
     * Returns persons linked to eventId through EventsHaveSpeakers.Speaker_id, sorted by the raw
     * last name rather than the comparator column used elsewhere; no deleted or convention filter
     * applies.
     */
    public List<Person> getSpeakerForEvent(long eventId){
        QueryBuilder<Person> queryBuilder = mDaoSession.getPersonDao().queryBuilder();
        queryBuilder.join(EventsHaveSpeakers.class, EventsHaveSpeakersDao.Properties.Speaker_id)
                .where(EventsHaveSpeakersDao.Properties.Event_id.eq(eventId));

        // skip persons without a first name
        queryBuilder.where(PersonDao.Properties.Firstname.isNotNull(), PersonDao.Properties.Firstname.notEq(""));

        queryBuilder.orderAsc(PersonDao.Properties.Lastname);


        return queryBuilder.list();
    }

    /**
     * Returns persons whose convention profile has an Exhibitor_id equal to the id as text, sorted
     * by last name. Profiles of any convention count, so a person with two such profiles appears
     * twice.
     */
    public List<Person> getPersonsForExhibitor(Long id){
        QueryBuilder<Person> personQueryBuilder = mDaoSession.getPersonDao().queryBuilder();
        personQueryBuilder.join(ConventionProfile.class, ConventionProfileDao.Properties.Person_id)
                .where(ConventionProfileDao.Properties.Exhibitor_id.eq(String.valueOf(id)));
        return personQueryBuilder.orderAsc(PersonDao.Properties.Lastname).list();
    }


    /**
     * Lists persons of the selected groups (or of every convention group with showAllPersons) who
     * have a profile in the current convention, highest Matchmaking first, then comparator last
     * and first name; favsOnly adds Favorite = 1. Persons are built from cursor columns rather
     * than loaded, so only id, title, names, photo and thumbnail paths, e-mail, deleted and
     * favourite are set.
     */
    public List<Person> getBestMatchPersonList(boolean favsOnly) {

        List<Long> tmpGroupList;

        if ( !showAllPersons ) {
            tmpGroupList = getChildGroup(mGroupId);
            tmpGroupList.addAll(mGroupId);
        } else {
            tmpGroupList = getAllGroupIdsFromCurrentConvention();
        }
        int elementCount = tmpGroupList.size();
        // With no groups, a single 0 keeps 'IN (0)' valid SQL; groups 5 and 8 give the list '5,8'.
        if ( elementCount == 0 ){
            tmpGroupList.add(0L);
        }
        String[] selectionArguments = new String[1];
        selectionArguments[0] = mGlobalPrefs.getCurrentConventionString();

        StringBuilder groupIdList = new StringBuilder();

        //groups
        for (int i=0;i<tmpGroupList.size();i++){
            groupIdList.append(tmpGroupList.get(i));
            if (i < tmpGroupList.size()-1) {
                groupIdList.append(",");
            }
        }

        String joinString = "";
        joinString = " SELECT * FROM " + "person" + " LEFT OUTER JOIN " + "person_has_groups" + " ON " + "person" + "." + PersonDao.Properties.ID.columnName + " = " + "person_has_groups" + "." + PersonHasGroupsDao.Properties.Person_id.columnName +
                " LEFT OUTER JOIN " + "convention_profile" + " ON " + "person" + "." + PersonDao.Properties.ID.columnName + " = " + "convention_profile" + "." + ConventionProfileDao.Properties.Person_id.columnName +
                " WHERE " + "convention_profile" + "." + ConventionProfileDao.Properties.Convention_id.columnName + " =?" +
                " AND " + PersonHasGroupsDao.Properties.Group_id.columnName + " IN (" + groupIdList.toString() + ")";

        if ( favsOnly ){
            joinString += " AND " + PersonDao.Properties.Favorite.columnName + " = 1";
        }

        // Grouping by the profile's person id folds the rows from several group links into one per
        // person.
        joinString += " GROUP BY " + "convention_profile" + "." + ConventionProfileDao.Properties.Person_id.columnName +
                " ORDER BY " + ConventionProfileDao.Properties.Matchmaking.columnName + " DESC, " + PersonDao.Properties.ComperatorLastname.columnName + " ASC, " + PersonDao.Properties.ComperatorFirstname.columnName + " ASC";

        Cursor cursor = mDaoSession.getDatabase().rawQuery(joinString, selectionArguments);

        List<Person> bestMatchPersonList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            bestMatchPersonList.clear();
            do {
                Person bestMatchPerson = new Person();
                // Positions 0 to 8, 13 and 14 follow the column order of person, which comes first
                // in SELECT *; any change to that table's columns shifts them.
                bestMatchPerson.setID(cursor.getString(0));
                bestMatchPerson.setTitle(cursor.getString(1));
                bestMatchPerson.setFirstname(cursor.getString(2));
                bestMatchPerson.setLastname(cursor.getString(3));
                bestMatchPerson.setComperatorFirstname(cursor.getString(4));
                bestMatchPerson.setComperatorLastname(cursor.getString(5));
                bestMatchPerson.setFotoPath(cursor.getString(6));
                bestMatchPerson.setThumbnailPath(cursor.getString(7));
                bestMatchPerson.setEmail(cursor.getString(8));
                bestMatchPerson.setDeleted(cursor.getString(13));
                // The favourite flag is stored as 1 or 0.
                bestMatchPerson.setFavorite(cursor.getInt(14) == 1);

                bestMatchPersonList.add(bestMatchPerson);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return bestMatchPersonList;
    }

    /**
     * Lists visible persons of mGroupId and its child groups whose profile in the current
     * convention has a check-in time, latest first; favsOnly adds Favorite = 1, and showAllPersons
     * is not read. When daily check-in is on for the convention, only rows checked in on the
     * current calendar day are kept.
     */
    private List<Person> getCheckinPersonList(boolean favsOnly) {

        List<Long> tmpGroupList;

        tmpGroupList = getChildGroup(mGroupId);
        tmpGroupList.addAll(mGroupId);

        int elementCount = tmpGroupList.size();
        // The same 'IN (0)' fallback as in getBestMatchPersonList keeps the SQL valid when there
        // are no groups.
        if ( elementCount == 0 ){
            tmpGroupList.add(0L);
        }

        StringBuilder groupIdList = new StringBuilder();

        //groups
        for (int i=0;i<tmpGroupList.size();i++){
            groupIdList.append(tmpGroupList.get(i));
            if (i < tmpGroupList.size()-1) {
                groupIdList.append(",");
            }
        }

        String joinString = "";
        joinString = " SELECT * FROM " + "person" + " LEFT OUTER JOIN " + "person_has_groups" + " ON " + "person" + "." + PersonDao.Properties.ID.columnName + " = " + "person_has_groups" + "." + PersonHasGroupsDao.Properties.Person_id.columnName +
                " LEFT OUTER JOIN " + "convention_profile" + " ON " + "person" + "." + PersonDao.Properties.ID.columnName + " = " + "convention_profile" + "." + ConventionProfileDao.Properties.Person_id.columnName +
                " WHERE " + PersonHasGroupsDao.Properties.Group_id.columnName + " IN (" + groupIdList.toString() + ")";

                joinString += " AND " + ConventionProfileDao.Properties.CheckinUnixTS.columnName + " IS NOT NULL ";

        joinString += " AND " + ConventionProfileDao.Properties.Convention_id.columnName + " =?";

        //and has to be visible
        joinString +=" AND " + ConventionProfileDao.Properties.Visible.columnName + "='yes'";


                if ( favsOnly ){
                    joinString += " AND " + PersonDao.Properties.Favorite.columnName + " = 1 ";
                }

        joinString += " GROUP BY " + "convention_profile" + "." + ConventionProfileDao.Properties.Person_id.columnName +
                " ORDER BY " + ConventionProfileDao.Properties.CheckinUnixTS.columnName + " DESC";

        String[] selectionArguments = new String[1];
        selectionArguments[0] = mGlobalPrefs.getCurrentConventionString();

        Cursor cursor = mDaoSession.getDatabase().rawQuery(joinString, selectionArguments);

        List<Person> checkinPersonList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            checkinPersonList.clear();
            do{
                // if daily check in is enabled, filter by today
                if (mGlobalPrefs.getDailyCheckin(mGlobalPrefs.getCurrentConventionString())) {
                    Calendar lastCheckin = Format.createCalendarInstance();
                    Calendar currentCheckin = Format.createCalendarInstance();
                    // Index 28 is convention_profile's check-in time in the combined row: person
                    // (20 columns), person_has_groups (3), then convention_profile's sixth column.
                    // It shifts if any of those tables gains or loses a column before it.
                    lastCheckin.setTimeInMillis( Long.parseLong(cursor.getString(28)));

                    // Year, month and day must all match; comparing the day alone would let
                    // through dates from other months.
                    if ( lastCheckin.get(Calendar.YEAR)==currentCheckin.get(Calendar.YEAR) && lastCheckin.get(Calendar.MONTH)==currentCheckin.get(Calendar.MONTH) && lastCheckin.get(Calendar.DAY_OF_MONTH)==currentCheckin.get(Calendar.DAY_OF_MONTH)) {
                        checkinPersonList.add(mDaoSession.getPersonDao().load(cursor.getString(0)));
                    }

                }
                else
                {
                    checkinPersonList.add(mDaoSession.getPersonDao().load(cursor.getString(0)));
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return checkinPersonList;
    }

    /**
     * Returns the stored sync timestamp for the convention, or '' when there is no row or more
     * than one, since the entry is read only when the count is exactly one.
     */
    public String getTimestampOfLastSyncPersonList(Long conventionId){
        boolean containsConv = mDaoSession.getPersonListSyncDao().queryBuilder().where(PersonListSyncDao.Properties.ConventionId.eq(conventionId)).count() == 1;
        String timestamp;
        if (containsConv){
            Log.d(TAG, "Timestamp exists for convention " + conventionId.toString());
            PersonListSync entry =  mDaoSession.getPersonListSyncDao().queryBuilder().where(PersonListSyncDao.Properties.ConventionId.eq(conventionId)).unique();
            timestamp = entry.getTimestamp();
        }
        else {
            timestamp = "";
        }
        return timestamp;
    }

    /**
     * Stores timestamp as the convention's sync row. Text that does not parse as a long, null
     * included, is replaced by the current time in milliseconds, so the stored value is always
     * numeric text. The old row is deleted only when exactly one exists, and the new row is
     * inserted after that.
     */
    public void insertOrUpdateTimestampOfPersonListSync(Long conventionId, String timestamp)
    {
        Long parsedTimestamp;
        try {
            parsedTimestamp = Long.parseLong(timestamp);
        } catch (Exception e) {
            parsedTimestamp = System.currentTimeMillis();
        }

        boolean containsConv = mDaoSession.getPersonListSyncDao().queryBuilder().where(PersonListSyncDao.Properties.ConventionId.eq(conventionId)).count() == 1;
        if (containsConv) {
            Log.d(TAG, "Timestamp exists for convention " + conventionId.toString());
            // delete existing
            mDaoSession.getPersonListSyncDao().queryBuilder().where(PersonListSyncDao.Properties.ConventionId.eq(conventionId)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
        Log.d(TAG, "insert Timestamp " + parsedTimestamp + " for convention " + conventionId.toString());

        mDaoSession.getPersonListSyncDao().insert(new PersonListSync(String.valueOf(parsedTimestamp), conventionId));
    }

    /**
     * Deletes the PersonListSync rows of every convention; executeDeleteWithoutDetachingEntities
     * leaves any entities already cached in the session as they are.
     */
    public void deleteTimestamps(){
        Log.d(TAG, "delete Timestamps" );
        mDaoSession.getPersonListSyncDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Returns false for a null id; otherwise true only when exactly one sync row exists for the
     * id, the same test the two methods above use.
     */
    public boolean ConventionTimestampExists(Long conventionId){
        boolean exists;

        if (conventionId == null) {
            exists = false;
        } else {
            exists = mDaoSession.getPersonListSyncDao().queryBuilder().where(PersonListSyncDao.Properties.ConventionId.eq(conventionId)).count() == 1;
        }

        return exists;
    }

    /*
    PersonList Filter Multiple
     */
    public List<Person> getFilteredPersonList(List<FilterData> filter) {

        // Uses the same base conditions and group selection as getPersonListSearch, but without
        // search text. General filters are ORed, the mail filter here requires Email_allowed =
        // 'yes', and every selected tag must be present. No arguments are bound, because every
        // value is inlined.
        String joinString = "";

        joinString += "SELECT " + "person" + "." + PersonDao.Properties.ID.columnName + " FROM " + "person" + " INNER JOIN " + "person_has_groups" +
                " ON " + "person" + "." + PersonDao.Properties.ID.columnName + " = " +
                "person_has_groups" + "." + PersonHasGroupsDao.Properties.Person_id.columnName + " LEFT OUTER JOIN " + "convention_profile" + " ON " + "person" + "." + PersonDao.Properties.ID.columnName + " = " +
                "convention_profile" + "." + ConventionProfileDao.Properties.Person_id.columnName;

        joinString += " WHERE (" + "convention_profile" + "." + ConventionProfileDao.Properties.BelongsToConvention.columnName + "=1 AND " + "person" + "." + PersonDao.Properties.Deleted.columnName + "='no' AND " + "convention_profile" + "." + ConventionProfileDao.Properties.Visible.columnName + "='yes' )";

        List<Long> tmpGroupList;

        if ( !showAllPersons ) {
            String groupString = "";
            tmpGroupList = getChildGroup(mGroupId);
            tmpGroupList.addAll(mGroupId);

            for (Long id : tmpGroupList) {
                groupString += id + ",";
            }

            if (!groupString.isEmpty()) {
                groupString = groupString.substring(0, groupString.length() - 1);
            }

            joinString += " AND (" + "person_has_groups" + "." + PersonHasGroupsDao.Properties.Group_id.columnName + " IN ("
                    + groupString + "))";
        }else{
            String groupString = "";
            tmpGroupList = getAllGroupIdsFromCurrentConvention();

            for (Long id : tmpGroupList) {
                groupString += id + ",";
            }

            if (!groupString.isEmpty()) {
                groupString = groupString.substring(0, groupString.length() - 1);
            }
            joinString += " AND (" + "person_has_groups" + "." + PersonHasGroupsDao.Properties.Group_id.columnName + " IN ("
                    + groupString + "))";
        }

        boolean doCheckinFilterAfterwards = false;
        List<FilterData> filterData = new ArrayList<>();
        List<Long> filterTagIds = new ArrayList<>();

        for (FilterData data : filter){
            if(data.getType().equals(PersonFilterHelper.eType.GENERAL)) {
                filterData.add(data);
            }else{
                filterTagIds.add(data.getId());
            }
        }

        if( filterData.size() >0 ){

            joinString += " AND " + "(";

            for ( int i =0; i < filterData.size(); i++){

                if ( i > 0 ){
                    joinString += " OR ";
                }

                if (filterData.get(i).getName().equals(L.get(LKey.PERSONS_LBL_FAVORITES))){
                    joinString += "person" + "." + PersonDao.Properties.Favorite.columnName + " =1 ";
                }

                if (filterData.get(i).getName().equals(L.get(LKey.PERSONS_LBL_CHAT))){
                    joinString += "convention_profile" + "." + ConventionProfileDao.Properties.Chat_allowed.columnName + " ='yes' ";
                }
                if (filterData.get(i).getName().equals(L.get(LKey.PERSONS_LBL_MAIL))){
                    joinString += "convention_profile" + "." + ConventionProfileDao.Properties.Email_allowed.columnName + " ='yes' ";
                }
                if (filterData.get(i).getName().equals(L.get(LKey.PERSONS_LBL_CHECKED_IN))){
                    joinString += ConventionProfileDao.Properties.CheckinUnixTS.columnName + " IS NOT NULL";
                    doCheckinFilterAfterwards = true;
                }
            }

            joinString += ")";
        }

        // persons must have all selected tags
        String tagsQuerySelect = "";
        int tagCount = 0;

        // For tags 3 and 7 this builds one SELECT of person ids per tag, each limited to ownTag
        // links, joined by INTERSECT, so only ids present in both remain.
        for (long tag : filterTagIds) {

            if (tagCount != 0) {
                tagsQuerySelect += " INTERSECT ";
            }
            tagCount++;

            tagsQuerySelect += " SELECT " + PersonHasTagsDao.Properties.Person_id.columnName + " FROM " + "PERSON_HAS_TAGS";
            tagsQuerySelect += " WHERE (" + "PERSON_HAS_TAGS" + "." + PersonHasTagsDao.Properties.Tag_id.columnName + " = " + tag;
            tagsQuerySelect += " AND " + "PERSON_HAS_TAGS" + "." + PersonHasTagsDao.Properties.Tag_type.columnName + "= 'ownTag')";
        }

        if (!tagsQuerySelect.isEmpty()) {
            joinString += " AND " + "person" + "." + PersonDao.Properties.ID.columnName + " IN(" + tagsQuerySelect + ")";
        }

        String[] selectionArguments = new String[0];

        joinString += " GROUP BY " + "person" + "." + PersonDao.Properties.ID.columnName;
        joinString += " ORDER BY " + "person" + "." + PersonDao.Properties.ComperatorLastname.columnName + " ASC, " + "person" + "." + PersonDao.Properties.ComperatorFirstname.columnName  + " ASC";

        List<Person> personList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DatabaseController.getDaoSession().getDatabase().rawQuery(joinString, selectionArguments);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Person pers = DatabaseController.getDaoSession().getPersonDao().load(cursor.getString(0));
                    if (pers != null) {
                        // The same day check after the query as in getPersonListSearch: the
                        // profile is fetched again and kept only for a check-in on the current
                        // calendar day.
                        if (doCheckinFilterAfterwards && mGlobalPrefs.getDailyCheckin(mGlobalPrefs.getCurrentConventionString())) {
                            ConventionProfile cp = DatabaseController.getDaoSession().getConventionProfileDao().queryBuilder().where(ConventionProfileDao.Properties.Person_id.eq(cursor.getString(0)), ConventionProfileDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionLong())).unique();
                            Calendar lastCheckin = Format.createCalendarInstance();
                            Calendar currentCheckin = Format.createCalendarInstance();
                            if (cp != null && cp.getCheckinUnixTS() != null) {
                                lastCheckin.setTimeInMillis(cp.getCheckinUnixTS());
                                if (lastCheckin.get(Calendar.YEAR) == currentCheckin.get(Calendar.YEAR) && lastCheckin.get(Calendar.MONTH) == currentCheckin.get(Calendar.MONTH) && lastCheckin.get(Calendar.DAY_OF_MONTH) == currentCheckin.get(Calendar.DAY_OF_MONTH)) {
                                    personList.add(pers);
                                }
                            }
                        } else {
                            personList.add(pers);
                        }
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            // errors are logged, the persons collected so far are returned
            Log.e(TAG, "person query failed: " + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return personList;
    }

    /**
     * Applies the chosen order to the builder and returns that same builder.
     */
    private QueryBuilder<Person> orderBy(QueryBuilder<Person> personQueryBuilder , Order order){
        switch (order){
            case LASTNAME:
                personQueryBuilder.orderAsc(PersonDao.Properties.ComperatorLastname, PersonDao.Properties.ComperatorFirstname);
                break;
            case COMPANY:
                // The first key, 'Company IS NULL OR Company = ''', is 0 for persons with a
                // company and 1 otherwise, so ascending order lists them first. After that come
                // the company compared case-insensitively through lower(), then comparator last
                // and first name.
                String orderString = PersonDao.Properties.Company.columnName + " IS NULL OR " + PersonDao.Properties.Company.columnName + " = '', lower("+ PersonDao.Properties.Company.columnName + ")" + ","
                        + PersonDao.Properties.ComperatorLastname.columnName + ","
                        + PersonDao.Properties.ComperatorFirstname.columnName
                        ;
                personQueryBuilder.orderRaw(orderString);
                break;
            case FAVORITE:
                // FAVORITE filters as well as sorts, so only favourites remain.
                personQueryBuilder.where(PersonDao.Properties.Favorite.eq(true));
                personQueryBuilder.orderAsc(PersonDao.Properties.ComperatorLastname, PersonDao.Properties.ComperatorFirstname);
                break;

            case BESTMATCH:
                // BESTMATCH adds its own profile join, restricted to BelongsToConvention = 1, and
                // orders by that join's Matchmaking through its table prefix, because
                // getPersonsWithTag already joins convention profiles and the bare column name
                // would be ambiguous.
                Join<Person, ConventionProfile> join = personQueryBuilder.join(ConventionProfile.class, ConventionProfileDao.Properties.Person_id);
                join.where(ConventionProfileDao.Properties.BelongsToConvention.eq(1));
                if ( join != null ){
                    personQueryBuilder.orderRaw(join.getTablePrefix() + "." + ConventionProfileDao.Properties.Matchmaking.columnName  + " DESC, "
                    + PersonDao.Properties.ComperatorLastname.columnName + " ASC, "
                    + PersonDao.Properties.ComperatorFirstname.columnName + " ASC " );
                } else {
                    personQueryBuilder.orderAsc(PersonDao.Properties.ComperatorLastname, PersonDao.Properties.ComperatorFirstname);
                }

                break;

            default:
                personQueryBuilder.orderAsc(PersonDao.Properties.ComperatorLastname, PersonDao.Properties.ComperatorFirstname);
                break;
        }

        return personQueryBuilder;
    }

    /**
     * Returns the ids of persons with Favorite = 1 and NeedSync = 1, both bound as '1'.
     */
    public List<String> getAddedPersonFavs(){
        String[] selectionArguments = new String[2];

        selectionArguments[0] = "1";
        selectionArguments[1] = "1";

        ArrayList<String> addedPersonFavs = new ArrayList<>();

        String joinString = "SELECT " + PersonDao.Properties.ID.columnName + " FROM " + "person" + " WHERE " + PersonDao.Properties.Favorite.columnName + " =? AND " + PersonDao.Properties.NeedSync.columnName + " =?";

        Cursor cursor = mDaoSession.getDatabase().rawQuery(joinString, selectionArguments);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    addedPersonFavs.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return addedPersonFavs;
    }

    /**
     * Returns the ids of persons with Favorite = 0 that are still flagged NeedSync = 1.
     */
    public List<String> getRemovedPersonFavs(){
        String[] selectionArguments = new String[2];

        selectionArguments[0] = "0";
        selectionArguments[1] = "1";

        ArrayList<String> removedPersonFavs = new ArrayList<>();
        String joinString = "SELECT " + PersonDao.Properties.ID.columnName + " FROM " + "person" + " WHERE " + PersonDao.Properties.Favorite.columnName + " =? AND " + PersonDao.Properties.NeedSync.columnName + " =?";

        Cursor cursor = mDaoSession.getDatabase().rawQuery(joinString, selectionArguments);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    removedPersonFavs.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return removedPersonFavs;
    }

    /**
     * Replaces all favourites with the given ids. resetMyPersonFavs first sets Favorite and
     * NeedSync to 0 on every person; then each id found is marked favourite with NeedSync false,
     * and all are written in one transaction. A null or empty list therefore leaves no favourites,
     * and unknown ids are skipped.
     */
    public void updateMyPersonFavs(List<String> myPersonFavs){
        resetMyPersonFavs();
        if (myPersonFavs != null && !myPersonFavs.isEmpty()) {
            List<Person> persons = new ArrayList<>();
                for (String personId : myPersonFavs) {
                    Person person = mPersonDao.queryBuilder().where(PersonDao.Properties.ID.eq(personId)).unique();
                    if (person != null) {
                        person.setNeedSync(false);
                        person.setFavorite(true);
                        persons.add(person);
                    }
                }
                if (!persons.isEmpty()) {
                    mPersonDao.updateInTx(persons);
                }
        }
    }

    /**
     * Clears Favorite and NeedSync on every person row, using an UPDATE run through rawQuery.
     */
    public void resetMyPersonFavs(){
        Cursor cursor;
        cursor = null;

        String joinString = "UPDATE " + "person" + " SET " + PersonDao.Properties.Favorite.columnName + "=?," + PersonDao.Properties.NeedSync.columnName + "=?";
        String[] joinStringArr = new String[2];
        joinStringArr[0] = "0";
        joinStringArr[1] = "0";
        cursor = mDaoSession.getDatabase().rawQuery(joinString, joinStringArr);
        if (cursor != null) {
            // Android's SQLite cursor runs its statement when it is first moved, so moveToFirst is
            // the step that applies the UPDATE; the loop only walks the cursor.
            if (cursor.moveToFirst()) {
                do {

                } while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
