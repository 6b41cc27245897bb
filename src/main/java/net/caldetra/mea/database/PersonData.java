/*
 * Imports a convention's person list from a JSON string into the local greenDAO tables: the
 * optional meta field definitions first, then each person is deleted, inserted or updated along
 * with their per-convention profile, tag and group rows. insertPersons builds Person and
 * ConventionProfile rows, compares them with the stored ones and queues them in lists. insertTags
 * and insertGroups turn JSON id arrays into join rows, deleting stale stored rows on the way. The
 * queued lists are written in batches after the loop, then the sync timestamp and matchmaking are
 * updated. Progress is pushed to the sync screen while the import runs.
 */
package net.caldetra.mea.database;

import com.joshdholtz.sentry.Sentry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.user.ProfileController;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.PersonHasGroups;
import net.caldetra.mea.model.greenDao.PersonHasGroupsDao;
import net.caldetra.mea.model.greenDao.PersonHasTags;
import net.caldetra.mea.model.greenDao.PersonHasTagsDao;
import net.caldetra.mea.model.greenDao.PersonMetaFieldsDao;
import net.caldetra.mea.model.refac.profile.ProfileMeta;
import net.caldetra.mea.network.core.eLoadingType;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Mapper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.profile.InternalUserSync;
import net.caldetra.mea.view.fragments.ConventionSyncFragment;
import net.caldetra.mea.view.fragments.MeaFragment;

import org.greenrobot.greendao.query.WhereCondition;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mDaoSession and mGlobalPreferences are not declared here, so they come from DatabaseController;
 * every query and write in this class goes through that session.
 */
public class PersonData extends DatabaseController {
    private static final String TAG = "PersonData";

    /**
     * Set at the start of each insertPersons call and read by insertTags for its queries and new
     * rows, so insertTags only works after insertPersons has set it; it is also the prefix of
     * every ConventionProfile key built here.
     */
    private Long mConventionId;

    /**
     * Builds the tag rows to insert for one person, convention and tag type. On a first import
     * every incoming tag is returned and nothing is deleted. Otherwise the stored rows are wiped
     * once, as soon as one incoming tag is not among them or their counts differ, and the full
     * incoming list is returned to replace them. If the incoming tags match the stored ones, an
     * empty list is returned and the stored rows stay.
     */
    private List<PersonHasTags> insertTags(String person_id, JSONArray tags, String tagType, Boolean firstImport){
        List<PersonHasTags> ownTagsList = new ArrayList<PersonHasTags>();
        Boolean clearOldEntries = false;

        PersonHasTagsDao phtDao = mDaoSession.getPersonHasTagsDao();
        // Loaded once before the loop; deletions below do not refresh this list, so every later
        // size check compares against the rows as they were when the call began.
        List<PersonHasTags> oldTags = phtDao.queryBuilder().where(PersonHasTagsDao.Properties.Person_id.eq(person_id), PersonHasTagsDao.Properties.Convention_id.eq(mConventionId), PersonHasTagsDao.Properties.Tag_type.eq(tagType)).list();

        for (int i = 0; i < tags.length(); i++){

            try {
                // getLong throws for an entry that is not a number; the empty catch drops that
                // entry, so it is neither compared nor returned.
                PersonHasTags ownTag = new PersonHasTags(person_id, tags.getLong(i), tagType, mConventionId);

                // Once the rows have been wiped there is nothing left to compare, and with no
                // stored rows there is nothing to wipe, so the scan is skipped in both cases.
                if (!firstImport && !clearOldEntries && oldTags.size() != 0){
                    Boolean foundOldTag = false;
                    for (PersonHasTags oldTag: oldTags){
                        if (oldTag.getTag_id().equals(ownTag.getTag_id())){
                            foundOldTag = true;
                        }
                    }

                    if (!foundOldTag){
                        //clear old Entries, but only once
                        phtDao.queryBuilder().where(PersonHasTagsDao.Properties.Person_id.eq(person_id), PersonHasTagsDao.Properties.Convention_id.eq(mConventionId), PersonHasTagsDao.Properties.Tag_type.eq(tagType)).buildDelete().executeDeleteWithoutDetachingEntities();
                        clearOldEntries = true;
                    }
                }

                // Every parsed tag is collected whether or not it was found, so the list always
                // holds the full incoming set until the final check decides to keep or empty it.
                ownTagsList.add(ownTag);
            }catch (JSONException e){

            }
        }

        // a removed tag leaves fewer incoming tags than stored ones, so the stored rows are replaced
        if (!firstImport && !clearOldEntries && oldTags.size() != 0 && oldTags.size() != ownTagsList.size()){
            // Example: stored {1,2,3}, incoming {1,2}; each incoming tag is found so nothing was
            // wiped in the loop, but 3 differs from 2, so the rows are deleted here and [1,2] is
            // returned to be inserted.
            phtDao.queryBuilder().where(PersonHasTagsDao.Properties.Person_id.eq(person_id), PersonHasTagsDao.Properties.Convention_id.eq(mConventionId), PersonHasTagsDao.Properties.Tag_type.eq(tagType)).buildDelete().executeDeleteWithoutDetachingEntities();
            clearOldEntries = true;
        }

        // unchanged tags are not inserted again
        if (!clearOldEntries && oldTags.size() != 0){
            // Example: stored {1,2}, incoming {2,1}; all found and sizes equal, so nothing is
            // deleted and an empty list is returned. With no stored rows the list is returned in
            // full even when this is not a first import.
            ownTagsList.clear();
        }
        return ownTagsList;
    }

    /**
     * Unlike insertTags, groups are not compared: on any later import every stored group row of
     * the person is deleted and the incoming array becomes the new set. The lookup filters by
     * person only, so rows are removed regardless of convention.
     */
    private List<PersonHasGroups> insertGroups(String person_id, JSONArray groups, Boolean firstImport){
        List<PersonHasGroups> groupsList = new ArrayList<PersonHasGroups>();


        if (!firstImport){
            PersonHasGroupsDao phgDao = mDaoSession.getPersonHasGroupsDao();
            List<PersonHasGroups> phgEntrysDB = phgDao.queryBuilder().where(PersonHasGroupsDao.Properties.Person_id.eq(person_id)).list();

            if (phgEntrysDB != null && !phgEntrysDB.isEmpty()){
                phgDao.queryBuilder().where(PersonHasGroupsDao.Properties.Person_id.eq(person_id)).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }

        // Each entry is read through toString and Long.valueOf; a JSONException skips the entry,
        // while a NumberFormatException is not caught here and reaches the catch in insertPersons,
        // ending that import.
        for (int i = 0; i < groups.length(); i++){
            try {
                PersonHasGroups group = new PersonHasGroups();
                group.setGroup_id(Long.valueOf(groups.get(i).toString()));
                group.setPerson_id(person_id);
                groupsList.add(group);
            }catch (JSONException e){

            }
        }
        // Returns null rather than an empty list when nothing was parsed, which the caller checks.
        // The stored rows have already been deleted by then, so an empty incoming array leaves the
        // person with no groups.
        if (groupsList.size() > 0){
            return groupsList;
        }else{
            return null;
        }
    }

    /**
     * Returns the person's tags that match the current user's search tags, comma separated.
     * @param tags_of_person tag ids of the person
     * @return matching tag ids, or an empty string
     */
    public String getMatchingTags(JSONArray tags_of_person) {
        String matchingTags = "";

        // Matching needs a logged-in user, matchmaking switched on and a profile with search tags;
        // any missing condition returns the empty string.
        if (!UserManager.INSTANCE.isLoggedIn()){
            return matchingTags;
        }

        if (!mGlobalPreferences.getMatchmakingEnabled()){
            return matchingTags;
        }

        if (UserPreferences.INSTANCE.getProfile().getSearchTags() == null){
            return matchingTags;
        }

        List<String> usersSearchTagsList = UserPreferences.INSTANCE.getProfile().getSearchTags();
        for (int tagIndex = 0; tagIndex < tags_of_person.length(); tagIndex++) {
            String personTagRaw = "";
            try {
                // If the entry cannot be read as a number, personTagRaw stays empty and the
                // isEmpty check below skips it.
                personTagRaw = String.valueOf(tags_of_person.getLong(tagIndex));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each equal search tag appends one copy, so a search list holding the same id twice
            // adds it twice. Example: person tags [4,7,9], search tags ["7","9"] gives "7,9,"
            // before trimming.
            for (String searchTag : usersSearchTagsList) {
                if (!personTagRaw.isEmpty() && !searchTag.isEmpty()) {
                    if (searchTag.equals(personTagRaw)) {
                        matchingTags += personTagRaw + ",";
                    }
                }
            }

        }



        if (!matchingTags.isEmpty()){
            // Drops the trailing comma, so "7,9," becomes "7,9"; the check keeps an empty result
            // from being cut.
            matchingTags = matchingTags.substring(0, matchingTags.length()-1);
        }
        return matchingTags;
    }

    /**
     * Expects a JSON object with a "data" array, an optional "meta" array and a "timestamp"
     * string. email_flag decides whether email, chat and email permission values are taken from
     * the input or blanked. Any exception ends the import in the catch at the end; queued rows are
     * then never written, although meta rows and person deletions already executed stay.
     */
    public void insertPersons(String input, boolean email_flag, Long conventionId) {
        // Records the import on the Sentry breadcrumb trail so a later crash report shows which
        // convention was being imported.
        Sentry.addBreadcrumb("Imports", "import persons " + conventionId);

        long startTime = System.currentTimeMillis();

        // Must be assigned before insertTags is called in the loop, since that helper reads it for
        // both queries and new rows.
        this.mConventionId = conventionId;
        PersonDao personDao = mDaoSession.getPersonDao();
        ConventionProfileDao convProfileDao = mDaoSession.getConventionProfileDao();

        PersonHasTagsDao phtDao = mDaoSession.getPersonHasTagsDao();
        PersonHasGroupsDao phgDao = mDaoSession.getPersonHasGroupsDao();
        PersonMetaFieldsDao metaDao = mDaoSession.getPersonMetaFieldsDao();

        List<Person> personsInsert = new ArrayList<Person>();
        List<Person> personsUpdate = new ArrayList<Person>();

        List<ConventionProfile> profilesInsert = new ArrayList<>();
        List<ConventionProfile> profilesUpdate = new ArrayList<>();

        List<PersonHasTags> tagsInsert = new ArrayList<PersonHasTags>();
        List<PersonHasGroups> groupsInsert = new ArrayList<PersonHasGroups>();

        List<String> updateContactIds = new ArrayList<>();

        // Counts only persons that were actually stored and deleted; deletion markers for unknown
        // persons are not counted. Used only in the timing log.
        long deleteCounter = 0L;

        try {
            JSONObject personPool = new JSONObject(input);
            float syncScreenProgressPercent = 0;

            JSONArray persons = personPool.getJSONArray("data");
            JSONArray metaArray = null;
            if (personPool.has("meta")) {
                metaArray = personPool.getJSONArray("meta");
            }

            if (metaArray != null) {
                // Gson maps the meta array to ProfileMeta objects, each is passed through mapToDb,
                // then all are written in one transaction that replaces rows with the same key.
                // This happens before the person loop, so it stays even if the loop fails.
                ProfileMeta[] profileMetas = Mapper.INSTANCE.getGson().fromJson(metaArray.toString(), ProfileMeta[].class);
                for (ProfileMeta meta : profileMetas) {
                    meta.mapToDb();
                }

                metaDao.insertOrReplaceInTx(new ArrayList<>(Arrays.asList(profileMetas)));
            }

            // Float division, so 200 persons give 0.5 each. An empty array gives Infinity without
            // an exception; the loop then never runs and the final check sets the screen to 100.
            Float syncScreenPercentPerPerson = (100f / persons.length());

            Boolean refreshUserData = false;
            for (int i = 0; i < persons.length(); i++) {
                JSONObject person = persons.getJSONObject(i);
                // getJSONObject throws if "profile" is missing, even for a deleted person, which
                // ends the whole import.
                JSONObject convProfile = person.getJSONObject("profile");

                if (person.getString("person_deleted").equals("yes")) {
                    // Deletion runs immediately rather than being batched and removes only the
                    // person row and that person's group rows; this branch does not touch profile
                    // or tag rows.
                    if ( personDao.load(person.getString("person_id")) != null){
                        personDao.queryBuilder().where(PersonDao.Properties.ID.eq(person.getString("person_id"))).buildDelete().executeDeleteWithoutDetachingEntities();
                        mDaoSession.getPersonHasGroupsDao().queryBuilder().where(PersonHasGroupsDao.Properties.Person_id.eq(person.getString("person_id"))).buildDelete().executeDeleteWithoutDetachingEntities();
                        deleteCounter++;
                    }
                    syncScreenProgressPercent = syncScreenProgressPercent + syncScreenPercentPerPerson;
                    updateSyncScreenProgess((int) syncScreenProgressPercent);
                }  else {

                    // Optional fields become "" when absent and the email is blanked without
                    // email_flag. Each timestamp is null when the key is missing, JSON null, empty
                    // or the text "null"; otherwise seconds are turned into milliseconds, e.g.
                    // 1234 becomes 1234000.
                    Person personObj = new Person(
                            person.getString("person_id"),
                            person.optString("person_title"),
                            person.optString("person_firstname"),
                            person.optString("person_lastname"),
                            Utils.replaceNameForSorting(person.optString("person_firstname")),
                            Utils.replaceNameForSorting(person.optString("person_lastname")),
                            person.optString("person_photo"),
                            person.optString("person_thumbnail"),
                            (email_flag) ? (person.optString("person_email")) : (""),
                            (person.has("person_company")) ? person.optString("person_company") : "",
                            (person.has("person_position")) ? person.optString("person_position") : "",
                            (person.has("person_desc")) ? person.optString("person_desc") : "",
                            (person.has("person_city")) ? person.optString("person_city") : "",
                            person.optString("person_deleted"),
                            false,
                            false,
                            ((person.has("person_unix_ts")) && (!person.isNull("person_unix_ts")) && (!person.optString("person_unix_ts").isEmpty()) && !(person.optString("person_unix_ts").equals("null"))) ? (person.getLong("person_unix_ts")) * 1000 : null, // Unix TS
                            ((person.has("setup_complete_unix_ts")) && (!person.isNull("setup_complete_unix_ts"))
                                    && !person.optString("setup_complete_unix_ts").isEmpty()
                                            && !person.optString("setup_complete_unix_ts").equals("null"))
                                    ? (person.getLong("setup_complete_unix_ts")) * 1000
                                    : null,
                            person.optString("person_xing", ""),
                            person.optString("person_linkedin", "")
                    );

                    // The key is the convention id followed directly by the person id as text,
                    // e.g. convention 12 and person "345" give "12345". Chat and email permission
                    // become "no" without email_flag, visible defaults to "no", and the numeric
                    // counters start at 0; matchmaking is filled in further down.
                    ConventionProfile profileObj = new ConventionProfile(
                            mConventionId + person.getString("person_id"),
                            (email_flag) ? (convProfile.optString("person_chat")) : "no",
                            (email_flag) ? (convProfile.optString("person_email_flag")) : "no",
                            convProfile.optString("visible", "no"),
                            convProfile.optString("checkin"),
                            ((convProfile.has("last_checkin_unix_ts")) && (!convProfile.isNull("last_checkin_unix_ts"))
                                    && !convProfile.optString("last_checkin_unix_ts").isEmpty()
                                    && !convProfile.optString("last_checkin_unix_ts").equals("null")) // Unix TS
                                    ? (convProfile.getLong("last_checkin_unix_ts")) * 1000
                                    : null,
                            0,
                            ((convProfile.has("setup_complete_unix_ts")) && (!convProfile.isNull("setup_complete_unix_ts"))
                                    && !convProfile.optString("setup_complete_unix_ts").isEmpty()
                                    && !convProfile.optString("setup_complete_unix_ts").equals("null"))
                                    ? (convProfile.getLong("setup_complete_unix_ts")) * 1000
                                    : null,
                            ((convProfile.has("person_unix_ts")) && (!convProfile.isNull("person_unix_ts"))
                                    && !convProfile.optString("person_unix_ts").isEmpty()
                                    && !convProfile.optString("person_unix_ts").equals("null")) // Unix TS
                                    ? (convProfile.getLong("person_unix_ts")) * 1000
                                    : null,
                            convProfile.optString("exhibitor_id", "null"),
                            0,
                            0,
                            person.optString("person_ticket"),
                            person.optBoolean("belongs_to_convention", true),
                            "",
                            person.getString("person_id"),
                            mConventionId
                    );

                    // These two lookups decide the path: no stored person queues both new rows;
                    // otherwise each row is compared and re-queued only if it changed.
                    Person checkPersonExisting = personDao.load(personObj.getID());
                    ConventionProfile checkProfileExisting = convProfileDao.load(mConventionId + person.getString("person_id"));

                    if (checkPersonExisting == null) {
                        profilesInsert.add(profileObj);
                        personsInsert.add(personObj);
                    } else {
                        // The person row is rewritten only when one of the compared fields
                        // differs.
                        if (!(personObj.getTitle().equals(checkPersonExisting.getTitle())
                                && personObj.getFirstname().equals(checkPersonExisting.getFirstname())
                                && personObj.getLastname().equals(checkPersonExisting.getLastname())
                                && personObj.getFotoPath().equals(checkPersonExisting.getFotoPath())
                                && personObj.getThumbnailPath().equals(checkPersonExisting.getThumbnailPath())
                                && personObj.getEmail().equals(checkPersonExisting.getEmail())
                                && personObj.getCompany().equals(checkPersonExisting.getCompany())
                                && personObj.getPosition().equals(checkPersonExisting.getPosition())
                                && personObj.getDesc().equals(checkPersonExisting.getDesc())
                                && personObj.getCity().equals(checkPersonExisting.getCity())
                                && personObj.getDeleted().equals(checkPersonExisting.getDeleted())
                                && ((checkPersonExisting.getPersonUnixTS() == null && personObj.getPersonUnixTS() == null)
                                        || (checkPersonExisting.getPersonUnixTS() != null
                                                && personObj.getPersonUnixTS() != null && personObj.getPersonUnixTS().equals(checkPersonExisting.getPersonUnixTS())))
                                && ((checkPersonExisting.getSetupCompleteUnixTS() == null && personObj.getSetupCompleteUnixTS() == null)
                                        || (checkPersonExisting.getSetupCompleteUnixTS() != null && personObj.getSetupCompleteUnixTS() != null
                                                && personObj.getSetupCompleteUnixTS().equals(checkPersonExisting.getSetupCompleteUnixTS())))
                                && personObj.getXing().equals(checkPersonExisting.getXing())
                                && personObj.getLinkedIn().equals(checkPersonExisting.getLinkedIn())))
                        {
                            // These two values are kept locally and are not in the server data, so
                            // they are copied from the stored row to survive the update.
                            personObj.setNeedSync(checkPersonExisting.getNeedSync());
                            personObj.setFavorite(checkPersonExisting.getFavorite());
                            personsUpdate.add(personObj);
                        }

                        // A changed profile is replaced rather than updated: the stored row is
                        // queued for deletion and the new one for insertion.
                        if (checkProfileExisting != null) {
                            if (!(profileObj.getChat_allowed().equals(checkProfileExisting.getChat_allowed())
                                    && profileObj.getEmail_allowed().equals(checkProfileExisting.getEmail_allowed())
                                    && profileObj.getCheckin().equals(checkProfileExisting.getCheckin())
                                    && profileObj.getVisible().equals(checkProfileExisting.getVisible())
                                    && ((checkProfileExisting.getCheckinUnixTS() == null && profileObj.getCheckinUnixTS() == null)
                                            || (checkProfileExisting.getCheckinUnixTS() != null
                                                    && profileObj.getCheckinUnixTS() != null && profileObj.getCheckinUnixTS().equals(checkProfileExisting.getCheckinUnixTS())))
                                    && profileObj.getExhibitor_id().equals(checkProfileExisting.getExhibitor_id())
                                    && ((checkProfileExisting.getPersonUnixTS() == null && profileObj.getPersonUnixTS() == null)
                                            || (checkProfileExisting.getPersonUnixTS() != null
                                                    && profileObj.getPersonUnixTS() != null && profileObj.getPersonUnixTS().equals(checkProfileExisting.getPersonUnixTS())))
                                    && ((checkProfileExisting.getSetupCompleteUnixTS() == null && profileObj.getSetupCompleteUnixTS() == null)
                                            || (checkProfileExisting.getSetupCompleteUnixTS() != null
                                                    && profileObj.getSetupCompleteUnixTS() != null && profileObj
                                                            .getSetupCompleteUnixTS().equals(checkProfileExisting.getSetupCompleteUnixTS())))
                                    && checkProfileExisting.getBelongsToConvention() == profileObj.getBelongsToConvention()))
                            {
                                // Rank and score are computed locally, so they are carried over
                                // for convention members and reset to 0 for persons that do not
                                // belong to the convention.
                                if (profileObj.getBelongsToConvention() == true){
                                    profileObj.setRank(checkProfileExisting.getRank());
                                    profileObj.setScore(checkProfileExisting.getScore());
                                }else{
                                    profileObj.setRank(0);
                                    profileObj.setScore(0);
                                }

                                profilesInsert.add(profileObj);
                                profilesUpdate.add(checkProfileExisting);

                                // True only for the logged-in user's own person while a convention
                                // is selected.
                                boolean showSetupInfoDialog = UserManager.INSTANCE.isLoggedIn()
                                        && personObj.getID().equals(UserPreferences.INSTANCE.getCurrentUserId())
                                        && !mGlobalPreferences.getCurrentConventionString().isEmpty();
                                // The setup request is sent only when the server's profile
                                // timestamp is newer than the stored one; it is posted to the
                                // current activity's UI thread.
                                if (showSetupInfoDialog
                                        && profileObj.getPersonUnixTS() != null
                                        && checkProfileExisting.getPersonUnixTS() != null
                                        && profileObj.getPersonUnixTS() > checkProfileExisting.getPersonUnixTS())
                                {
                                    Controller
                                            .getInstance()
                                            .getCurrentActivity()
                                            .runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sendSetupRequest();
                                                }
                                            });
                                }
                            }
                        } else {
                            // The person exists but has no profile for this convention yet, so the
                            // profile is queued as new.
                            profilesInsert.add(profileObj);
                        }
                    }

                    List<String> ownTagIds = new ArrayList<>();
                    List<String> searchTagIds = new ArrayList<>();

                    // A missing stored profile counts as a first import, so insertTags neither
                    // compares nor deletes.
                    if ((convProfile.has("has_tags")) && (!convProfile.isNull("has_tags"))) {
                        tagsInsert.addAll(insertTags(personObj.getID(), convProfile.getJSONArray("has_tags"), "ownTag", checkProfileExisting == null));
                        for (PersonHasTags ownTag: tagsInsert) {
                            ownTagIds.add(String.valueOf(ownTag.getTag_id()));
                        }

                        // The matchmaking result is written to this person's profile when it is
                        // the last one queued for insertion.
                        if (profilesInsert.size() > 0 && profilesInsert.get(profilesInsert.size() - 1) == profileObj) {
                            // The profile is only last in the queue when it was just added, so an
                            // unchanged profile keeps its stored matchmaking values. Example:
                            // "7,9" gives a count of 2, while "" gives 0 because split would
                            // return one empty entry.
                            String matchmakingDelimitedString = getMatchingTags(convProfile.getJSONArray("has_tags"));

                            // count does not count empty entries
                            int count = matchmakingDelimitedString.isEmpty() ? 0 : matchmakingDelimitedString.split(",").length;
                            profilesInsert.get(profilesInsert.size() - 1).setMatchmaking(count);
                            profilesInsert.get(profilesInsert.size() - 1).setMatchingTags(matchmakingDelimitedString);
                        }
                    }

                    if ((convProfile.has("search_tags")) && (!convProfile.isNull("search_tags"))) {
                        // Search tags use the same compare-and-replace logic under a separate tag
                        // type, so wiping one type leaves the other type's rows alone.
                        List<PersonHasTags> searchTags = insertTags(personObj.getID(), convProfile.getJSONArray("search_tags"), "searchTag", checkProfileExisting == null);
                        for (PersonHasTags searchTag: searchTags) {
                            searchTagIds.add(String.valueOf(searchTag.getTag_id()));
                        }
                        tagsInsert.addAll(searchTags);
                    }



                    if ((person.has("groups")) && (!person.isNull("groups"))) {
                        // Unlike tags, a first import here depends on whether the person row
                        // existed, not the profile.
                        List<PersonHasGroups> groups = insertGroups(personObj.getID(), person.getJSONArray("groups"), checkPersonExisting == null);
                        if (groups != null) {
                            groupsInsert.addAll(groups);
                        }
                    }

                    // Marks that the logged-in user's own data arrived, so their profile is
                    // re-synced from the database after the batch writes.
                    if (UserManager.INSTANCE.isLoggedIn() && personObj.getID().equals(UserPreferences.INSTANCE.getProfile().getPersonId())) {
                        refreshUserData = true;
                    }

                    // Adds one person's share and truncates to int, e.g. after 3 of 200 persons
                    // the screen shows 1.
                    syncScreenProgressPercent = syncScreenProgressPercent + syncScreenPercentPerPerson;
                    updateSyncScreenProgess((int) syncScreenProgressPercent);
                }
            }

            // Each call is its own transaction, so a failure in a later batch leaves the earlier
            // ones written.
            personDao.insertInTx(personsInsert);
            personDao.updateInTx(personsUpdate);

            // The stored profiles must be deleted before the replacements are inserted, because
            // both use the same key.
            convProfileDao.deleteInTx(profilesUpdate);
            convProfileDao.insertInTx(profilesInsert);

            phtDao.insertInTx(tagsInsert);
            phgDao.insertInTx(groupsInsert);

            // Loads every person row only to count them for the timing log.
            long entityCountAfterInsert = personDao.loadAll().size();

            PersonQueries personQueries = new PersonQueries();
            // getString throws if "timestamp" is missing; by then all rows are written, so only
            // the sync timestamp and the matchmaking update are skipped.
            personQueries.insertOrUpdateTimestampOfPersonListSync(conventionId, personPool.getString("timestamp"));
            personQueries.updateMatchmaking();

            if (refreshUserData) {
                // Runs after all writes so the user profile is rebuilt from the updated rows; both
                // callbacks only log.
                InternalUserSync.syncProfileWithDb(new InternalUserSync.InternalUserSyncCb() {
                    @Override
                    public void success() {
                        Log.d(TAG, "syncProfileWithDb success" );
                    }

                    @Override
                    public void failed() {
                        Log.e(TAG, "syncProfileWithDb failed" );
                    }
                });
            }

            // Truncation can stop short of 100, e.g. three persons add 33.333… each and the int
            // sum ends at 99, so the screen is set to 100 explicitly.
            if (syncScreenProgressPercent < 100) {
                updateSyncScreenProgess(100);
            }

            long timeElapsed = System.currentTimeMillis() - startTime;

            Log.d(TAG, "InsertPersons ElapsedTime = " + timeElapsed + " | Entities: " + entityCountAfterInsert + " | Inserted: " + personsInsert.size()
                    +" | Updated: " + personsUpdate.size() + " | Deleted: "+ deleteCounter);

        } catch (Exception e) {
            // Catches everything raised above, including JSON, NumberFormatException and database
            // errors; the caller gets no signal beyond the log.
            Log.e(TAG, "insertPersons failed: " + e.toString());
            e.printStackTrace();
        }
    }

    private void sendSetupRequest() {
        // Fetches the user's convention profile through ProfileController with a callback that
        // returns null and no second argument, using the VIEW loading type.
        ProfileController.INSTANCE.fetchConventionProfile(() -> null, null, eLoadingType.VIEW);
    }

    private void updateSyncScreenProgess(int percent){
        // Progress is shown only while the sync screen is the current fragment; on any other
        // fragment the update is dropped.
        MeaFragment mFragment = ViewController.getCurrentFragment();

        if (mFragment instanceof ConventionSyncFragment){
            ((ConventionSyncFragment) mFragment).updatePersonDataProgress(percent);
        }
    }
}
