/*
 * Imports one convention's offline JSON payload into the local greenDAO database and brings each
 * table in line with the payload, while keeping user-local flags such as favourites.
 * insertOfflineData parses the payload and fetches every array before it writes anything. It then
 * sets the shared static convention id that every insert method reads, calls the per-table methods
 * in a fixed order, and reports a percentage to the sync screen after each one. Entity tables
 * mostly go through the inherited insertJSONArray with a factory and a comparator or updater; link
 * tables are either wiped for the convention and rebuilt, or diffed by content. Persons, custom
 * pages, POIs, group parents and survey data use hand-written diffs that queue inserts and updates
 * and delete the ids returned by the Utils difference helpers. Days must be written before blocks,
 * because block timestamps are built from stored Day rows.
 */
package net.caldetra.mea.database;

import com.joshdholtz.sentry.Sentry;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.DayQueries;
import net.caldetra.mea.model.greenDao.Answer;
import net.caldetra.mea.model.greenDao.AnswerDao;
import net.caldetra.mea.model.greenDao.BeaconRegion;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockCategory;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategory;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategoryDao;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroup;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.ContextHint;
import net.caldetra.mea.model.greenDao.ContextHintDao;
import net.caldetra.mea.model.greenDao.ContextHintHaveUserGroup;
import net.caldetra.mea.model.greenDao.ContextHintHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.CustomPage;
import net.caldetra.mea.model.greenDao.CustomPageDao;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.model.greenDao.DocumentDao;
import net.caldetra.mea.model.greenDao.DocumentHaveUserGroup;
import net.caldetra.mea.model.greenDao.DocumentHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventsHaveQuiz;
import net.caldetra.mea.model.greenDao.EventsHaveQuizDao;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakers;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakersDao;
import net.caldetra.mea.model.greenDao.EventsHaveVotings;
import net.caldetra.mea.model.greenDao.EventsHaveVotingsDao;
import net.caldetra.mea.model.greenDao.EventsHaveWalls;
import net.caldetra.mea.model.greenDao.EventsHaveWallsDao;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.ExhibitorHaveDocument;
import net.caldetra.mea.model.greenDao.ExhibitorHaveDocumentDao;
import net.caldetra.mea.model.greenDao.ExhibitorHaveEvent;
import net.caldetra.mea.model.greenDao.ExhibitorHaveEventDao;
import net.caldetra.mea.model.greenDao.ExhibitorHaveGoodsGroups;
import net.caldetra.mea.model.greenDao.ExhibitorHaveGoodsGroupsDao;
import net.caldetra.mea.model.greenDao.GoodsGroups;
import net.caldetra.mea.model.greenDao.GroupIsInGroup;
import net.caldetra.mea.model.greenDao.GroupIsInGroupDao;
import net.caldetra.mea.model.greenDao.LeadQuestion;
import net.caldetra.mea.model.greenDao.LeadQuestionOption;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.model.greenDao.NewsDao;
import net.caldetra.mea.model.greenDao.NewsHaveUserGroup;
import net.caldetra.mea.model.greenDao.NewsHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.Nominee;
import net.caldetra.mea.model.greenDao.NomineeCategory;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.PhotoAlbum;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbum;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbumDao;
import net.caldetra.mea.model.greenDao.Poi;
import net.caldetra.mea.model.greenDao.PoiDao;
import net.caldetra.mea.model.greenDao.PoiLayer;
import net.caldetra.mea.model.greenDao.Product;
import net.caldetra.mea.model.greenDao.Question;
import net.caldetra.mea.model.greenDao.QuestionDao;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.model.greenDao.QuizDao;
import net.caldetra.mea.model.greenDao.QuizHaveUserGroup;
import net.caldetra.mea.model.greenDao.QuizHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.Sponsor;
import net.caldetra.mea.model.greenDao.SponsorCategory;
import net.caldetra.mea.model.greenDao.Survey;
import net.caldetra.mea.model.greenDao.SurveyDao;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.greenDao.UserGroup;
import net.caldetra.mea.model.greenDao.WallOfIdea;
import net.caldetra.mea.model.refac.voting.VotingGeneral;
import net.caldetra.mea.model.refac.voting.VotingOptions;
import net.caldetra.mea.model.refac.voting.VotingQuestions;
import net.caldetra.mea.network.core.Endpoints;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.ConventionSyncFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.MeaFragment;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mDaoSession, mGlobalPreferences, insertJSONArray, getLongValue and the ObjectInsert, Comparable
 * and Updater callback types are not declared in this class, so they come from DatabaseController.
 * Comparable here is that callback type with a two-argument equals, not java.lang.Comparable. An
 * instance keeps progress state across calls, while the convention id is static and shared by all
 * instances.
 */
public class OfflineData extends DatabaseController{

    /**
     * Tag passed to every Log.d and Log.b call in this class, so all import timings and counts can
     * be filtered under one name.
     */
    private static final String TAG = "Database";

    /**
     * Convention whose data is being written; every insert method filters, deletes or tags rows by
     * this value. It is -1 until insertOfflineData first runs, and because it is static the last
     * import on any instance wins, which is also the value insertGroupFromConfig passes on.
     */
    private static Long sCurrentConventionId = -1L;


    /**
     * Accumulated percentage shown on the sync screen. updateProgress adds entries times step
     * after each table, so it climbs toward 100 as the import proceeds.
     */
    private float mProgressEventData = 0;
    /**
     * Percentage worth of one JSON entry, computed once per import as 100 divided by the total
     * number of entries across all arrays that are counted.
     */
    private float mProgressEventDataStep = 0;


    /**
     * Entry point for a full offline import of one convention: result is the raw JSON payload and
     * conventionId the convention it belongs to. The method always logs the elapsed time at the
     * end, whether the import finished or was stopped by a JSONException.
     */
    public void insertOfflineData(String result, Long conventionId) {

        long startTime = System.currentTimeMillis();
        // Leaves a breadcrumb with the convention id, so that any error Sentry reports later in
        // this import shows which convention was being written.
        Sentry.addBreadcrumb("Imports", "insert offline data " + conventionId);
        // Has to be set before any insert method runs, since each of them reads the static id
        // rather than taking it as a parameter.
        sCurrentConventionId = conventionId;
        try {
            // Malformed JSON throws here, and control jumps to the catch at the end, so nothing is
            // written to the database.
            JSONObject resObj = new JSONObject(result);

            //create arrays for content
            JSONArray days = resObj.getJSONArray("days");
            // getJSONArray throws JSONException when a key is missing or does not hold an array.
            // Because every array is fetched before the first insert, a payload missing any one of
            // these keys aborts the import before the database is touched.
            JSONArray blockCategories = resObj.getJSONArray("block_categories");
            JSONArray blocks = resObj.getJSONArray("blocks");
            JSONArray events = resObj.getJSONArray("events");
            // Two person arrays are read: event_persons carries the person records and their
            // delete flag, while events_have_persons carries the event-to-speaker links with
            // positions.
            JSONArray eventsHavePerson = resObj.getJSONArray("event_persons");
            JSONArray eventHavePersons = resObj.getJSONArray("events_have_persons");

            JSONArray eventsHaveQuiz = resObj.getJSONArray("events_have_quiz");
            JSONArray eventsHaveWalls = resObj.getJSONArray("events_have_walls");

            JSONArray nomineeCategory = resObj.getJSONArray("nominee_categories");
            JSONArray nominee = resObj.getJSONArray("nominees");

            JSONArray exhibitors = resObj.getJSONArray("exhibitors");
            JSONArray exhibitorsHaveDocuments = resObj.getJSONArray("exhibitors_have_documents");
            JSONArray exhibitorHaveEvents = resObj.getJSONArray("exhibitors_have_events");
            JSONArray goodsGroups = resObj.getJSONArray("good_groups");
            JSONArray exhibitorHaveGoodsGroups = resObj.getJSONArray("exhibitors_have_good_groups");

            JSONArray sponsor = resObj.getJSONArray("sponsors");
            JSONArray sponsorCategory = resObj.getJSONArray("sponsor_categories");

            JSONArray news = resObj.getJSONArray("news");

            JSONArray photos = resObj.getJSONArray("photos");
            // photo_albums is the only optional array; optJSONArray returns null when the key is
            // absent or not an array. Swapping in an empty array keeps both the step sum and
            // insertAlbums working without null checks.
            JSONArray photoAlbums = resObj.optJSONArray("photo_albums");
            if (photoAlbums == null) {
                photoAlbums = new JSONArray();
            }
            JSONArray photosHaveAlbums = resObj.getJSONArray("albums_have_photos");

            JSONArray customPages = resObj.getJSONArray("pages");

            JSONArray tags = resObj.getJSONArray("tags");
            JSONArray leadQuesiton = resObj.getJSONArray("lead_questions");
            JSONArray leadQuestionOption = resObj.getJSONArray("lead_question_options");

            JSONArray userGroups = resObj.getJSONArray("groups");
            JSONArray userGroupsParent = resObj.getJSONArray("group_is_in_group");

            JSONArray contextHinst = resObj.getJSONArray("beacon_context_hints");

            JSONArray beaconRegions = resObj.getJSONArray("beacon_regions");

            JSONArray products = resObj.getJSONArray("products");

            JSONArray pois_layer = resObj.getJSONArray("poi_layer");
            JSONArray pois = resObj.getJSONArray("pois");

            JSONArray quiz = resObj.getJSONArray("quiz");

            JSONArray documents = resObj.getJSONArray("documents");

            JSONArray wallOfIdeas = resObj.getJSONArray("walls_of_ideas");

            JSONArray surveys = resObj.getJSONArray("votings");
            JSONArray eventsHaveVotings = resObj.getJSONArray("event_votings");
            JSONArray surveyQuestions = resObj.getJSONArray("voting_questions");
            JSONArray surveyQuestionOptions = resObj.getJSONArray("voting_options");

            JSONArray locations = resObj.getJSONArray("locations");



            //calculate step size
            mProgressEventDataStep = 100f /
                    (days.length()
                    + blockCategories.length()
                    + blocks.length()
                    + events.length()
                    + eventsHavePerson.length()
                    + eventsHaveQuiz.length()
                    + eventHavePersons.length()
                    + eventsHaveWalls.length()
                    + nomineeCategory.length()
                    + nominee.length()
                    + exhibitors.length()
                    + exhibitorsHaveDocuments.length()
                    + exhibitorHaveEvents.length()
                    + goodsGroups.length()
                    + exhibitorHaveGoodsGroups.length()
                    + sponsor.length()
                    + sponsorCategory.length()
                    + news.length()
                    + photos.length()
                    + photoAlbums.length()
                    + photosHaveAlbums.length()
                    + customPages.length()
                    + tags.length()
                    + leadQuesiton.length()
                    + leadQuestionOption.length()
                    + userGroups.length()
                    + userGroupsParent.length()
                    + contextHinst.length()
                    + beaconRegions.length()
                    + products.length()
                    + pois_layer.length()
                    + pois.length()
                    + quiz.length()
                    + documents.length()
                    + wallOfIdeas.length()
                    + surveys.length()
                    + eventsHaveVotings.length()
                    + surveyQuestions.length()
                    + surveyQuestionOptions.length()
                    + locations.length());

            //insert data in database
            insertDays(days);
            // Each table's progress is added right after its insert. For example, if all arrays
            // together hold 400 entries, the step is 100 / 400 = 0.25, and after 8 days the sync
            // screen receives (int) (8 * 0.25) = 2. Days go first because insertBlocks reads
            // stored Day rows to build block timestamps.
            updateProgress(days.length());

            insertBlockCategories(blockCategories);
            updateProgress(blockCategories.length());

            insertBlocks(blocks);
            // Three passes read the same blocks array: the Block rows themselves, then the
            // block-to-category links, then the block-to-user-group links. Progress is added once
            // for the three, matching the single blocks.length() in the step sum.
            insertBlockHasCategory(blocks);
            insertBlockHaveUserGroup(blocks);
            updateProgress(blocks.length());

            insertEvents(events);
            updateProgress(events.length());

            // Writes Person rows and, where missing, ConventionProfile rows from the person array.
            // The event-to-speaker links from events_have_persons follow in the next call.
            insertEventsPerson(eventsHavePerson);
            updateProgress(eventsHavePerson.length());

            insertEventsHaveSpeakers(eventHavePersons);
            updateProgress(eventHavePersons.length());

            // Besides the News rows, insertNews rebuilds the news-to-group links and refreshes the
            // main menu counter when that fragment exists.
            insertNews(news);
            updateProgress(news.length());

            insertEventsHaveWalls(eventsHaveWalls);
            updateProgress(eventsHaveWalls.length());

            insertEventsHaveQuiz(eventsHaveQuiz);
            updateProgress(eventsHaveQuiz.length());

            insertNomineeCategories(nomineeCategory);
            updateProgress(nomineeCategory.length());

            insertNominees(nominee);
            updateProgress(nominee.length());

            insertExhibitors(exhibitors);
            updateProgress(exhibitors.length());

            insertExhibitorHaveDocumnets(exhibitorsHaveDocuments);
            updateProgress(exhibitorsHaveDocuments.length());

            insertExhibitorHaveEvents(exhibitorHaveEvents);
            updateProgress(exhibitorHaveEvents.length());

            insertGoodsGroups(goodsGroups);
            updateProgress(goodsGroups.length());

            insertExhibitorsHaveGoodsGroups(exhibitorHaveGoodsGroups);
            updateProgress(exhibitorHaveGoodsGroups.length());

            insertSponsors(sponsor);
            updateProgress(sponsor.length());

            insertSponsorCategories(sponsorCategory);
            updateProgress(sponsorCategory.length());

            insertPhotos(photos);
            updateProgress(photos.length());

            // If "photo_albums" was absent, photoAlbums is the empty array set above, just as it
            // was in the step sum.
            insertAlbums(photoAlbums);
            updateProgress(photoAlbums.length());

            insertPhotosHaveAlbums(photosHaveAlbums);
            updateProgress(photosHaveAlbums.length());

            insertCustomPages(customPages);
            updateProgress(customPages.length());

            insertTags(tags);
            updateProgress(tags.length());

            insertLeadQuestions(leadQuesiton);
            updateProgress(leadQuesiton.length());

            insertLeadQuestionOptions(leadQuestionOption);
            updateProgress(leadQuestionOption.length());

            // Only the groups array is counted in this step; the parent links that are also passed
            // in are counted after insertGroupParents.
            insertGroups(userGroups, userGroupsParent);
            updateProgress(userGroups.length());

            // Group parents are compared against the whole GroupIsInGroup table, not just this
            // convention's rows, because that table has no convention column.
            insertGroupParents(userGroupsParent);
            updateProgress(userGroupsParent.length());

            insertContextHints(contextHinst);
            // Hints and their group links come from the same array, so both calls share one
            // progress step of contextHinst.length().
            insertContextHintsGroups(contextHinst);
            updateProgress(contextHinst.length());

            insertBeaconRegions(beaconRegions);
            updateProgress(beaconRegions.length());

            insertProducts(products);
            updateProgress(products.length());

            insertPOILayer(pois_layer);
            updateProgress(pois_layer.length());

            insertPOI(pois);
            updateProgress(pois.length());

            // The four survey arrays are written in one call, so the progress step adds all four
            // lengths, the same four that appear in the step sum.
            insertSurveyData(surveys,surveyQuestions,surveyQuestionOptions,eventsHaveVotings);
            updateProgress(surveys.length() + surveyQuestionOptions.length() + surveyQuestions.length() + eventsHaveVotings.length());

            insertQuiz(quiz);
            updateProgress(quiz.length());

            insertDocuments(documents);
            updateProgress(documents.length());

            insertWallOfIdeas(wallOfIdeas);
            updateProgress(wallOfIdeas.length());

            insertLocations(locations);
            updateProgress(locations.length());


            //force progress value to 100%
            if(mProgressEventData < 100f) {
                mProgressEventData = 100f;
                updateProgress(0);
            }

        } catch (JSONException e) {
            // The private insert methods do not declare JSONException, so this catch only sees
            // failures from the JSONObject constructor and the getJSONArray calls. Runtime
            // exceptions from any step propagate to the caller.
            e.printStackTrace();
        }

        // Log.b timing line written for both finished and aborted imports, measured from the start
        // of the method.
        Log.b(TAG, "InsertOfflineData ElapsedTime = " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Adds progressSteps * step to the running percentage and pushes it to the sync screen. Called
     * with 0, it only re-sends the current value.
     */
    private void updateProgress(int progressSteps) {
        //calcualte progress
        mProgressEventData += progressSteps * mProgressEventDataStep;

        MeaFragment currentFragment = null;

        // Guarded so the view controller is not asked for a fragment before it is initialized; in
        // that case currentFragment stays null and the instanceof check below is false.
        if (ViewController.isInitialized()) {
            currentFragment = ViewController.getCurrentFragment();
        }

        // Only the convention sync screen shows this progress; for any other fragment, or none,
        // the value is updated silently. The cast truncates, so 37.9 is shown as 37.
        if (currentFragment instanceof ConventionSyncFragment) {
            ((ConventionSyncFragment) currentFragment).updateEventDataProgress((int) mProgressEventData);
        }
    }

    //public Methods
    public void insertGroupFromConfig(JSONArray groups, JSONArray groupParents){
        // Writes user groups and their parent links from a config payload instead of the offline
        // payload. insertGroups passes sCurrentConventionId on to insertJSONArray, which here is
        // whatever the last import set, or -1 before any import.
        insertGroups(groups, groupParents);
        insertGroupParents(groupParents);
    }

    // private Methods
    private void insertEventsPerson(JSONArray jsonArray) {

        // Upserts Person rows and adds missing ConventionProfile rows for this convention from the
        // event_persons array. Entries flagged person_deleted = yes are deleted instead. All
        // inserts and updates are collected first and written in transactions after the loop.
        long startTime = System.currentTimeMillis();

        final PersonDao personDao = mDaoSession.getPersonDao();

        // Convention profiles are keyed per convention and person, so one person shared by several
        // conventions gets one profile in each.
        ConventionProfileDao conventionProfileDao = mDaoSession.getConventionProfileDao();

        List<Person> entitiesToInsert = new ArrayList<>();
        List<Person> entitiesToUpdate = new ArrayList<>();

        List<ConventionProfile> entitiesToInsertPorfile = new ArrayList<>();

        // Counts only persons that existed when their delete flag was seen, so repeated delete
        // flags for a missing person are not counted.
        long deletedCount = 0;

        try {
        for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject entity = jsonArray.getJSONObject(i);

                    // A person is deleted only when person_deleted is present and equals "yes";
                    // any other value, or a missing key, goes to the insert-or-update branch.
                    if (entity.has("person_deleted") && !entity.getString("person_deleted").isEmpty() && entity.getString("person_deleted").equals("yes")) {
                        Person entityObject = personDao.load(entity.getString("person_id"));

                        if (entityObject != null) {
                            // The delete runs immediately inside the loop rather than being
                            // batched. executeDeleteWithoutDetachingEntities deletes the row
                            // without detaching any copy cached in the session's identity scope.
                            personDao.queryBuilder().where(PersonDao.Properties.ID.eq(entity.getString("person_id"))).buildDelete().executeDeleteWithoutDetachingEntities();
                            deletedCount++;
                        }
                    } else {

                        // The sort name fields are derived from the raw names through
                        // Utils.replaceNameForSorting, and the deleted field is fixed to "no".
                        // Favorite and needSync start false here and are copied from the stored
                        // row when the person is updated.
                        Person newEntry = new Person(
                                entity.getString("person_id"),
                                entity.getString("person_title"),
                                entity.getString("person_firstname"),
                                entity.getString("person_lastname"),
                                Utils.replaceNameForSorting(entity.getString("person_firstname")),
                                Utils.replaceNameForSorting(entity.getString("person_lastname")),
                                entity.getString("person_photo"),
                                entity.getString("person_thumbnail"),
                                entity.getString("person_email"),
                                entity.getString("person_company"),
                                entity.getString("person_position"),
                                entity.getString("person_desc"),
                                entity.getString("person_city"),
                                "no",
                                false, false,null,null,null,null);

                        // The profile id is the convention id and person id joined as text,
                        // because Long + String concatenates: convention 12 and person "p7" give
                        // "12p7". The trailing arguments link the profile to that person id and to
                        // the current convention.
                        ConventionProfile profileEntry = new ConventionProfile(
                                sCurrentConventionId + entity.getString("person_id"),
                                "no","no","no","0",null,0,null,null,"null",0,0,"",true,"",entity.getString("person_id"),sCurrentConventionId
                        );
                        Person personEntity = personDao.load(newEntry.getID());
                        // Looks up the profile by the same concatenated key used to build it, so
                        // the lookup and the insert always agree on the id.
                        ConventionProfile profileEntity = conventionProfileDao.load(sCurrentConventionId + entity.getString("person_id"));

                        // Profiles are only ever inserted, never updated, so an existing profile
                        // keeps all of its stored values across imports.
                        if(profileEntity == null){
                            entitiesToInsertPorfile.add(profileEntry);
                        }

                        if (personEntity == null) {
                            entitiesToInsert.add(newEntry);
                        } else {

                            // Only title, first and last name, photo, thumbnail, email and the
                            // deleted flag are compared. A change in company, position,
                            // description or city alone leaves the stored row as it is.
                            boolean haveSameContent = (newEntry.getTitle().equals(personEntity.getTitle()) &&
                                    newEntry.getFirstname().equals(personEntity.getFirstname()) &&
                                    newEntry.getLastname().equals(personEntity.getLastname()) &&
                                    newEntry.getFotoPath().equals(personEntity.getFotoPath()) &&
                                    newEntry.getThumbnailPath().equals(personEntity.getThumbnailPath()) &&
                                    newEntry.getEmail().equals(personEntity.getEmail()) &&
                                    newEntry.getDeleted().equals(personEntity.getDeleted()));

                            if (!haveSameContent) {
                                // Favorite and needSync are user-local state, so they are carried
                                // over from the stored row; without this an update would reset
                                // them to false.
                                newEntry.setFavorite(personEntity.getFavorite());
                                newEntry.setNeedSync(personEntity.getNeedSync());
                                entitiesToUpdate.add(newEntry);
                            }

                        }
                    }

            }

            // Inserts, updates and new profiles are each written in their own transaction after
            // the loop. Any exception thrown during the loop skips all three writes, but deletes
            // already executed in the loop stay done.
            personDao.insertInTx(entitiesToInsert);
            personDao.updateInTx(entitiesToUpdate);
            conventionProfileDao.insertInTx(entitiesToInsertPorfile);

            // The logged entity count covers the whole Person table across all conventions, not
            // just this one.
            long entityCount = personDao.loadAll().size();
            long insertCount = entitiesToInsert.size();
            long updateCount = entitiesToUpdate.size();

            Log.d(TAG, "InsertSpeaker ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Entities: " + entityCount + " | Inserted: " + insertCount + " | Updated: " + updateCount + " | Deleted: " + deletedCount);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reconciles Day rows through insertJSONArray. The factory records each entry's day_id in the
     * list it is given and builds a Day with its date and convention; the comparator treats two
     * days as equal when their date strings match.
     */
    private void insertDays(JSONArray jsonArray) {

        ObjectInsert<Day> makeObjectFunc = new ObjectInsert<Day>() {
            @Override
            public Day insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("day_id"));

                return new Day(
                        obj.getLong("day_id"),
                        obj.getString("day_date"),
                        obj.getLong("convention_id")
                );
            }
        };

        Comparable<Day> compareFunc = new Comparable<Day>() {
            @Override
            public boolean equals(Day entity1, Day entity2) {

                // Only the date is compared, so days whose other fields differ but whose date
                // matches count as equal in this check.
                return (entity1.getDay_date().equals(entity2.getDay_date()));
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getDayDao(), makeObjectFunc, compareFunc, sCurrentConventionId);
    }

    /**
     * Reconciles block categories; two categories count as equal when name, position and colour
     * all match.
     */
    private void insertBlockCategories(JSONArray jsonArray) {

        ObjectInsert<BlockCategory> makeObjectFunc = new ObjectInsert<BlockCategory>() {
            @Override
            public BlockCategory insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("category_id"));

                return new BlockCategory(
                        obj.getLong("category_id"),
                        obj.getString("category_name"),
                        obj.getString("category_position"),
                        obj.getString("category_color"),
                        obj.getLong("convention_id")
                );
            }
        };

        Comparable<BlockCategory> compareFunc = new Comparable<BlockCategory>() {
            @Override
            public boolean equals(BlockCategory entity1, BlockCategory entity2) {

                return (entity1.getName().equals(entity2.getName()) && entity1.getPosition().equals(entity2.getPosition()) && entity1.getColor().equals(entity2.getColor()));
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getBlockCategoryDao(), makeObjectFunc, compareFunc, sCurrentConventionId);
    }

    /**
     * Reconciles Block rows. Each block's start and end are turned into epoch milliseconds from
     * its stored Day date, and an updater decides which existing rows are queued for update.
     */
    private void insertBlocks(JSONArray jsonArray) {

        ObjectInsert<Block> makeObjectFunc = new ObjectInsert<Block>() {
            @Override
            public Block insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("block_id"));

                Day day;
                long timestampStart = -1, timestampEnd = -1;

                // Reads the Day row written by insertDays earlier in the same import, which is why
                // days must be inserted first.
                day = DayQueries.getInstance().getDay(obj.getLong("day_id"));

                try {
                    // An end time is used only when block_end has content and is not JSON null;
                    // the day's date, a space and the time are joined, so a block_end of 10:30:00
                    // is parsed as "<day_date> 10:30:00".
                    if (Utils.hasContent(obj.getString("block_end")) && !obj.isNull("block_end")) {
                        timestampEnd = Format.ORIGIN_DATE_TIME_FORMAT.parse(day.getDay_date() + " " + obj.getString("block_end")).getTime();
                    } else {
                        //use 24:00 as endtime, if there is none
                        timestampEnd = Format.ORIGIN_DATE_TIME_FORMAT.parse(day.getDay_date() + " 24:00:00").getTime();
                    }

                    // The start has no fallback. A missing block_start throws JSONException from
                    // getString, which is not caught here but propagates out of the factory.
                    timestampStart = Format.ORIGIN_DATE_TIME_FORMAT.parse(day.getDay_date() + " " + obj.getString("block_start")).getTime();

                } catch (ParseException e) {
                    // A ParseException leaves any timestamp not yet assigned at -1. Since the end
                    // is parsed first, an unparseable start leaves timestampStart at -1 while
                    // timestampEnd is already set.
                    e.printStackTrace();
                }

                // Planner and sync flags start false. block_room_link and booking are read with
                // optString, so a missing key yields an empty string rather than an error.
                return new Block(
                        obj.getLong("block_id"),
                        obj.getString("block_start"),
                        obj.getString("block_end"),
                        obj.getString("block_room"),
                        false,
                        false,
                        obj.getString("block_parent_id"),
                        obj.optString("block_room_link"),
                        obj.optString("booking"),
                        false,
                        timestampStart,
                        timestampEnd,
                        obj.getLong("event_id"),
                        obj.getLong("day_id"),
                        obj.getLong("convention_id"));
            }
        };

        // Compares id, times, room, room link, booking, day, event, parent and convention. When
        // any of them differ an entity is added to the list the updater is given; when all match
        // nothing is queued.
        Updater<Block> updateFunc = new Updater<Block>() {
            @Override
            public void update(Block entityOrigin, Block entityNew, List<Block> objects) {
                boolean haveSameContent = (entityOrigin.getId() == entityNew.getId() &&
                        entityOrigin.getStart().equals(entityNew.getStart()) &&
                        entityOrigin.getEnd().equals(entityNew.getEnd()) &&
                        entityOrigin.getRoom().equals(entityNew.getRoom()) &&
                        entityOrigin.getRoomLink().equals(entityNew.getRoomLink()) &&
                        entityOrigin.getBooking().equals(entityNew.getBooking()) &&
                        entityOrigin.getDay_id().equals(entityNew.getDay_id()) &&
                        entityOrigin.getEvent_id().equals(entityNew.getEvent_id()) &&
                        entityOrigin.getParent_id().equals(entityNew.getParent_id()) &&
                        entityOrigin.getConvention_id().equals(entityNew.getConvention_id()));

                if (!haveSameContent) {

                    entityOrigin.setInPlaner(entityNew.getInPlaner());
                    entityOrigin.setNeedPlannerSync(entityNew.getNeedPlannerSync());
                    objects.add(entityOrigin);
                }
            }
        };

        insertJSONArray(jsonArray, mDaoSession.getBlockDao(), makeObjectFunc, updateFunc, sCurrentConventionId);
    }

    /**
     * Rebuilds block-to-category links for this convention: all existing links are deleted, then
     * one row is created per category id in each block's block_categories. A block 5 listing [2,
     * 3] yields rows (5, 2) and (5, 3).
     */
    private void insertBlockHasCategory(JSONArray jsonArray){
        QueryBuilder builder = mDaoSession.getBlockHaveBlockCategoryDao().queryBuilder();

        // The delete runs before the loop, so links of a block whose JSON entry fails to parse are
        // gone without being rebuilt.
        builder
                .where(BlockHaveBlockCategoryDao.Properties.Convention_id.eq(sCurrentConventionId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();

        List<BlockHaveBlockCategory> entities = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject entity = jsonArray.getJSONObject(i);


                Long blockId = entity.getLong("block_id");
                Long conventionId = entity.getLong("convention_id");
                // A missing block_categories key throws JSONException, and that block is skipped
                // after printing the stack trace; the other blocks are still processed.
                JSONArray catList = (JSONArray) entity.get("block_categories");

                for(int o = 0; o < catList.length(); o++){
                    Long categoryId = catList.getLong(o);

                    // The id is passed as null, so saveInTx inserts a new row each time instead of
                    // updating one.
                    entities.add(new BlockHaveBlockCategory(null, blockId, categoryId, conventionId));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mDaoSession.getBlockHaveBlockCategoryDao().saveInTx(entities);

    }

    /**
     * Rebuilds block-to-user-group links. Rows carry no convention column here, so the old links
     * are found by joining on Block and filtering by the block's convention.
     */
    private void insertBlockHaveUserGroup(JSONArray jsonArray){

        //user groups
        QueryBuilder qbBlocksHaveUserGroups = mDaoSession.getBlockHaveUserGroupDao().queryBuilder();

        qbBlocksHaveUserGroups.join(BlockHaveUserGroupDao.Properties.Block_id, Block.class)
                .where(BlockDao.Properties.Convention_id.eq(sCurrentConventionId));

        // Skips loading the list when the join matches nothing; otherwise each matched link is
        // deleted one at a time through the DAO.
        if (qbBlocksHaveUserGroups.count() != 0) {

            for (BlockHaveUserGroup tmp : (List<BlockHaveUserGroup>) qbBlocksHaveUserGroups.list()) {
                mDaoSession.getBlockHaveUserGroupDao().delete(tmp);
            }
        }

        List<BlockHaveUserGroup> blockHaveUserGroups = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                JSONObject blockHaveGroups = jsonArray.getJSONObject(i);

                Long blockId = blockHaveGroups.getLong("block_id");

                // A block without a groups key throws JSONException, which is swallowed, so that
                // block simply gets no group links.
                JSONArray groups = (JSONArray) blockHaveGroups.get("groups");

                for (int o = 0; o < groups.length(); o++) {
                    Long groupId = groups.getLong(o);

                    BlockHaveUserGroup tmp = new BlockHaveUserGroup();
                    tmp.setBlock_id(blockId);
                    tmp.setUserGroup_id(groupId);
                    blockHaveUserGroups.add(tmp);
                }


            } catch (JSONException e) {

            }
        }
        // All new links are inserted in one transaction after every block has been read.
        mDaoSession.getBlockHaveUserGroupDao().insertInTx(blockHaveUserGroups);
    }

    /**
     * Reconciles Event rows. Feature flags come from the nested event_options object, and an
     * updater decides which stored events are queued for update.
     */
    private void insertEvents(JSONArray jsonArray) {

        ObjectInsert<Event> makeObjectFunc = new ObjectInsert<Event>() {
            @Override
            public Event insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("event_id"));

                // event_options is required; a missing object throws JSONException out of the
                // factory.
                JSONObject options = obj.getJSONObject("event_options");

                // Missing option keys default to 0, which Utils.intToBool converts, and a missing
                // event_type defaults to "event". The user rating starts at 0, the planner flag at
                // false and the note id at -1; "detail" is read twice, once as a string with
                // default "0" and once as an int flag.
                return new Event(
                        obj.getLong("event_id"),
                        obj.getString("event_name"),
                        obj.getString("event_desc"),
                        options.optString("detail", "0"),
                        obj.optString("event_type", "event"),
                        0f,
                        false,
                        Utils.intToBool(options.optInt("livevoting", 0)),
                        Utils.intToBool(options.optInt("eventrating", 0)),
                        Utils.intToBool(options.optInt("eventsurvey", 0)),
                        Utils.intToBool(options.optInt("notes", 0)),
                        Utils.intToBool(options.optInt("question", 0)),
                        Utils.intToBool(options.optInt("planner", 0)),
                        Utils.intToBool(options.optInt("detail", 0)),
                        Utils.intToBool(options.optInt("documents", 0)),
                        Utils.intToBool(options.optInt("show_time", 0)),
                        -1L,
                        obj.getLong("convention_id"));
            }
        };

        Updater<Event> updateFunc = new Updater<Event>() {
            @Override
            public void update(Event entityOrigin, Event entityNew, List<Event> objects) {

                // All content fields and the flags are compared, together with note id and user
                // rating. Only when one of them differs is an entity queued for update.
                boolean haveSameContent = (
                        entityOrigin.getName().equals(entityNew.getName()) &&
                                entityOrigin.getDesc().equals(entityNew.getDesc()) &&
                                entityOrigin.getType().equals(entityNew.getType()) &&
                                entityOrigin.getHasDetail().equals(entityNew.getHasDetail()) &&
                                entityOrigin.getLivevoting().equals(entityNew.getLivevoting()) &&
                                entityOrigin.getEventrating().equals(entityNew.getEventrating()) &&
                                entityOrigin.getEventsurvey().equals(entityNew.getEventsurvey()) &&
                                entityOrigin.getNotes().equals(entityNew.getNotes()) &&
                                entityOrigin.getQuestion().equals(entityNew.getQuestion()) &&
                                entityOrigin.getPlanner().equals(entityNew.getPlanner()) &&
                                entityOrigin.getDetail().equals(entityNew.getDetail()) &&
                                entityOrigin.getDocuments().equals(entityNew.getDocuments()) &&
                                entityOrigin.getNote_id().equals(entityNew.getNote_id()) &&
                                entityOrigin.getShowTime().equals(entityNew.getShowTime()) &&
                                entityOrigin.getUserRating().equals(entityNew.getUserRating()));


                if (!haveSameContent) {

                    if (entityNew.getUserRating() != null) {
                        entityOrigin.setUserRating(entityNew.getUserRating());
                    }
                    entityOrigin.setIsInPlanner(entityNew.getIsInPlanner());
                    entityOrigin.setNote_id(entityNew.getNote_id());
                    objects.add(entityOrigin);
                }
            }
        };

        insertJSONArray(jsonArray, mDaoSession.getEventDao(), makeObjectFunc, updateFunc, sCurrentConventionId);
    }

    /**
     * Reconciles tags; two tags count as equal when their names match.
     */
    private void insertTags(JSONArray jsonArray){

        ObjectInsert<Tag> makeObjectFunc = new ObjectInsert<Tag>() {
            @Override
            public Tag insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("tag_id"));

                return new Tag(
                        obj.getLong("tag_id"),
                        obj.getString("tag_name"),
                        obj.getLong("convention_id")
                );
            }
        };

        Comparable<Tag> compareFunc = new Comparable<Tag>() {
            @Override
            public boolean equals(Tag entity1, Tag entity2) {

                return (entity1.getName().equals(entity2.getName()));
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getTagDao(), makeObjectFunc, compareFunc, sCurrentConventionId);

    }

    /**
     * Reconciles lead questions; equal means the same name, type and sort position.
     */
    private void insertLeadQuestions(JSONArray jsonArray){

        ObjectInsert<LeadQuestion> makeObjectFunc = new ObjectInsert<LeadQuestion>() {
            @Override
            public LeadQuestion insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("lead_question_id"));

                return new LeadQuestion(
                        obj.getLong("lead_question_id"),
                        obj.getString("lead_question_name"),
                        obj.getString("lead_question_type"),
                        obj.getInt("lead_question_sort"),
                        obj.getLong("convention_id")
                );
            }
        };

        Comparable<LeadQuestion> compareFunc = new Comparable<LeadQuestion>() {
            @Override
            public boolean equals(LeadQuestion entity1, LeadQuestion entity2) {

                return (entity1.getName().equals(entity2.getName()) && entity1.getType().equals(entity2.getType()) && entity1.getSort().equals(entity2.getSort()));
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getLeadQuestionDao(), makeObjectFunc, compareFunc, sCurrentConventionId);

    }

    /**
     * Reconciles lead question options; equal means the same name and question id.
     */
    private void insertLeadQuestionOptions(JSONArray jsonArray){

        ObjectInsert<LeadQuestionOption> makeObjectFunc = new ObjectInsert<LeadQuestionOption>() {
            @Override
            public LeadQuestionOption insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("lead_question_option_id"));

                return new LeadQuestionOption(
                        obj.getLong("lead_question_option_id"),
                        obj.getString("lead_question_option_name"),
                        obj.getLong("lead_question_id"),
                        obj.getLong("convention_id")
                );
            }
        };

        Comparable<LeadQuestionOption> compareFunc = new Comparable<LeadQuestionOption>() {
            @Override
            public boolean equals(LeadQuestionOption entity1, LeadQuestionOption entity2) {

                return (entity1.getName().equals(entity2.getName()) && entity1.getQuestionId() == entity2.getQuestionId());
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getLeadQuestionOptionDao(), makeObjectFunc, compareFunc, sCurrentConventionId);

    }

    /**
     * Reconciles user groups; equal means the same short name and name. UserGroup has no
     * convention field, yet the current convention id is still passed to insertJSONArray.
     */
    private void insertGroups(JSONArray jsonArray, JSONArray groupIsInGroup){

        ObjectInsert<UserGroup> makeObjectFunc = new ObjectInsert<UserGroup>() {
            @Override
            public UserGroup insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("group_id"));

                return new UserGroup(
                        obj.getLong("group_id"),
                        obj.getString("group_short_name"),
                        obj.getString("group_name")
                );
            }
        };

        Comparable<UserGroup> compareFunc = new Comparable<UserGroup>() {
            @Override
            public boolean equals(UserGroup entity1, UserGroup entity2) {

                return (entity1.getShortName().equals(entity2.getShortName()) && entity1.getName().equals(entity2.getName()));
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getUserGroupDao(), makeObjectFunc, compareFunc, sCurrentConventionId);

    }
    /**
     * Syncs group-to-parent links by content. Each JSON pair (group, parent) is matched against
     * every stored row, matched rows are kept by id, unmatched pairs are inserted, and the ids
     * returned by the difference helper are deleted.
     */
    private void insertGroupParents(JSONArray jsonArray){

        long startTime = System.currentTimeMillis();

        GroupIsInGroupDao groupParentDao = mDaoSession.getGroupIsInGroupDao();

        try {

            // Loads the whole table, since the rows carry no convention; the stored ids are
            // collected for the difference step.
            List<GroupIsInGroup> originList = groupParentDao.loadAll();
            List<GroupIsInGroup> groupParentList = new ArrayList<>();
            List<Long> parentIdsInDb = new ArrayList<>();

            for (GroupIsInGroup origin : originList) {
                parentIdsInDb.add(origin.getId());
            }

            List<Long> parentIdsList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                GroupIsInGroup groupParentObj = new GroupIsInGroup();

                // Both ids are read as strings and parsed, so a numeric string such as "14" is
                // accepted.
                groupParentObj.setGroupID(Long.parseLong(object.getString("group_id")));
                groupParentObj.setParentID(Long.parseLong(object.getString("group_parent_id")));


                boolean parentIsInDb = false;
                // Linear scan over all stored rows for every JSON entry. The first stored row with
                // the same group and parent supplies the id that is kept; duplicate JSON pairs add
                // that same id again.
                for (int o = 0; o < originList.size(); o++) {

                    GroupIsInGroup origin = originList.get(o);

                    boolean sameContent = (origin.getGroupID().equals(groupParentObj.getGroupID()) && origin.getParentID().equals(groupParentObj.getParentID()));

                    if (sameContent) {

                        parentIsInDb = true;
                        parentIdsList.add(origin.getId());
                        break;

                    }

                }

                if (!parentIsInDb) {
                    // A pair with no stored match is queued with a null id, so insertInTx gives it
                    // a new row id.
                    groupParentList.add(groupParentObj);
                }
            }

            // "create difference list between the we should have and we have"
            List<Long> deleteList = new ArrayList<>();

            // Each id returned by Utils.getDifferencesListLong for the kept and stored id lists is
            // deleted one at a time before the new pairs are inserted.
            deleteList.addAll(Utils.getDifferencesListLong(parentIdsList, parentIdsInDb, "GroupParents"));

            //delete objects we habe to much
            for (Long objId : deleteList) {
                GroupIsInGroup obj = groupParentDao.queryBuilder().where(GroupIsInGroupDao.Properties.Id.eq(objId)).build().unique();
                groupParentDao.queryBuilder().where(GroupIsInGroupDao.Properties.Id.eq(objId)).buildDelete().executeDeleteWithoutDetachingEntities();
            }
            // New pairs are inserted after the deletes, so freshly inserted rows are never
            // candidates for deletion in the same run.
            groupParentDao.insertInTx(groupParentList);

            long entityCount = groupParentDao.count();

            Log.d(TAG, "InsertGroupParents ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Entities: " + entityCount);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Syncs custom pages for this convention by page key. Pages are inserted when their key is new
     * and updated when name, data, id or convention differ; keys returned by
     * Utils.getDifferencesListString are deleted.
     */
    private void insertCustomPages(JSONArray jsonArray) {

        long startTime = System.currentTimeMillis();

        CustomPageDao customPageDao = mDaoSession.getCustomPageDao();
        List<CustomPage> originList;

        // Count before any change, used at the end to work out how many rows were deleted.
        long entityCount = customPageDao.queryBuilder().where(CustomPageDao.Properties.Convention_id.eq(sCurrentConventionId)).count();

        try {
            originList = customPageDao.queryBuilder().where(CustomPageDao.Properties.Convention_id.eq(sCurrentConventionId)).list();

            List<String> originListKeys = new ArrayList<>();
            List<String> newListKeys = new ArrayList<>();

            List<CustomPage> pageInsertList = new ArrayList<>();
            List<CustomPage> pageUpdateList = new ArrayList<>();

            for (CustomPage customPage : originList) {
                // Stored keys already include the convention suffix added below, so stored and new
                // keys are compared in the same form.
                originListKeys.add(customPage.getPage_key());
            }

            //update Content and get values to delete

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                CustomPage customPage = null;

                // Keys are the page key with the convention id appended as text: page_key "agenda"
                // in convention "12" becomes "agenda12", so equal keys in different conventions
                // stay distinct.
                newListKeys.add(object.getString("page_key") + object.getString("convention_id"));

                // page_id arrives as a string and goes through Long.valueOf; elements is stored as
                // the page data string unchanged.
                customPage = new CustomPage(
                        Long.valueOf(object.getString("page_id")),
                        object.getString("page_key") + object.getString("convention_id"),
                        object.getString("page_name"),
                        object.getString("elements"),
                        object.getLong("convention_id"));

                CustomPage customPageDb = null;

                // Looks for a stored page with the same key and convention. When one exists the
                // same query runs a second time to fetch it, and the first result is used.
                if (customPageDao.queryBuilder().where(CustomPageDao.Properties.Page_key.eq(customPage.getPage_key()), CustomPageDao.Properties.Convention_id.eq(object.getLong("convention_id"))).build().list().size() != 0) {
                    customPageDb = customPageDao.queryBuilder().where(CustomPageDao.Properties.Page_key.eq(customPage.getPage_key()), CustomPageDao.Properties.Convention_id.eq(object.getLong("convention_id"))).build().list().get(0);
                }

                //if pagekey don't exist, insert the new
                if (customPageDb == null) {

                    pageInsertList.add(customPage);

                } else {

                    // Compares id, name, data and convention; an unchanged page is neither
                    // inserted nor updated.
                    boolean haveSameContent = (customPage.getPage_id() == customPageDb.getPage_id() &&
                            customPage.getPage_name().equals(customPageDb.getPage_name()) &&
                            customPage.getData().equals(customPageDb.getData()) &&
                            customPage.getConvention_id().equals(customPageDb.getConvention_id()));

                    if (!haveSameContent) {
                        pageUpdateList.add(customPage);
                    }
                }
            }

            List<String> deleteKeysList = new ArrayList<>();

            // The keys returned for the stored and new key lists are deleted one at a time, each
            // scoped to this convention.
            deleteKeysList.addAll(Utils.getDifferencesListString(originListKeys, newListKeys, "CustomPages"));

            //delete objects we habe to much
            for (String key : deleteKeysList) {
                CustomPage pageToDelete = customPageDao.queryBuilder().where(CustomPageDao.Properties.Convention_id.eq(sCurrentConventionId), CustomPageDao.Properties.Page_key.eq(key)).build().unique();
                customPageDao.queryBuilder().where(CustomPageDao.Properties.Convention_id.eq(sCurrentConventionId), CustomPageDao.Properties.Page_key.eq(key)).buildDelete().executeDeleteWithoutDetachingEntities();
            }

            // Deletes, inserts and updates all follow the loop, so a JSONException in any page
            // entry skips all three and the table stays as it was.
            customPageDao.insertInTx(pageInsertList);
            customPageDao.updateInTx(pageUpdateList);

            long entityCountAfter = customPageDao.queryBuilder().where(CustomPageDao.Properties.Convention_id.eq(sCurrentConventionId)).count();
            long insertCount = pageInsertList.size();
            long updateCount = pageUpdateList.size();
            // Deleted count is before minus after, floored at zero, so inserts in the same run
            // offset it. With 10 rows before, 3 deleted and 2 inserted, 9 remain and 1 is
            // reported.
            long deleteCount = entityCount > entityCountAfter ? entityCount - entityCountAfter : 0;

            Log.d(TAG, "InsertCustomPages ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Entities: " + entityCountAfter + " | Inserted: " + insertCount + " | Updated: " + updateCount + " | Deleted: " + deleteCount);

        } catch (JSONException e) {

        }
    }

    /**
     * Rebuilds event-to-speaker links for this convention: all links of the convention are
     * deleted, then one row is inserted per JSON entry.
     */
    private void insertEventsHaveSpeakers(JSONArray jsonArray) {

        long startTime = System.currentTimeMillis();

        EventsHaveSpeakersDao eventsHavePersonDao = mDaoSession.getEventsHaveSpeakersDao();

        QueryBuilder eventsHaveSpeakersQB = mDaoSession.getEventsHaveSpeakersDao().queryBuilder();

        // The delete runs before parsing, so an entry that fails to parse loses its link without
        // getting a new one.
        eventsHaveSpeakersQB.where(EventsHaveSpeakersDao.Properties.Convention_id.eq(sCurrentConventionId)).buildDelete().executeDeleteWithoutDetachingEntities();

        List<EventsHaveSpeakers> entitiesToInsert = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                JSONObject entity = jsonArray.getJSONObject(i);
                Long eventId = entity.getLong("event_id");
                String personId = entity.getString("person_id");
                // A missing position defaults to 0; event, person and convention ids are required,
                // and an entry lacking any of them is silently skipped.
                int position = entity.optInt("position", 0);
                Long conventionId = entity.getLong("convention_id");

                EventsHaveSpeakers ehp = new EventsHaveSpeakers();
                ehp.setEvent_id(eventId);
                // The speaker id is the person id string, the same key the Person rows use.
                ehp.setSpeaker_id(personId);
                ehp.setConvention_id(conventionId);
                ehp.setPosition(position);

                entitiesToInsert.add(ehp);

            } catch (JSONException e) {

            }

        }

        eventsHavePersonDao.insertInTx(entitiesToInsert);

        // The logged count covers every convention's links, not just this one.
        long entityCount = eventsHavePersonDao.count();

        Log.d(TAG, "InsertEventsHaveSpeakers ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Entities: " + entityCount);
    }

    /**
     * Syncs event-to-wall links for this convention by content, since the JSON gives them no id of
     * their own. Stored rows matching on event, wall, position and name are kept, new combinations
     * are inserted, and stored ids returned by the difference helper are deleted.
     */
    private void insertEventsHaveWalls(JSONArray entities) {
        long startTime = System.currentTimeMillis();

        EventsHaveWallsDao dao = mDaoSession.getEventsHaveWallsDao();

        try {

            // Stored links of this convention; their ids form the stored-side list for the
            // difference step.
            List<EventsHaveWalls> originList = dao.queryBuilder().where(EventsHaveWallsDao.Properties.Convention_id.eq(sCurrentConventionId)).list();
            List<EventsHaveWalls> insertList = new ArrayList<>();
            List<Long> entityIdsInDb = new ArrayList<>();

            for (EventsHaveWalls origin : originList) {
                entityIdsInDb.add(origin.getId());
            }

            List<Long> entityIdsList = new ArrayList<>();

            for (int i = 0; i < entities.length(); i++) {
                JSONObject object = entities.getJSONObject(i);

                EventsHaveWalls newEntry = new EventsHaveWalls();

                newEntry.setEvent_id(Long.parseLong(object.getString("event_id")));
                newEntry.setWallOfIdea_id(Long.parseLong(object.getString("wall_id")));
                // Event id, wall id and position arrive as strings and are parsed to numbers.
                newEntry.setPosition(Integer.parseInt(object.getString("wall_position")));
                newEntry.setName(object.getString("event_wall_name"));
                newEntry.setConvention_id(object.getLong("convention_id"));

                boolean isInDatabase = false;
                for (int o = 0; o < originList.size(); o++) {

                    EventsHaveWalls origin = originList.get(o);

                    // A stored row matches when event id, wall id, position and name all agree;
                    // the first match ends the scan.
                    boolean sameContent = (origin.getEvent_id() == newEntry.getEvent_id() &&
                                        origin.getWallOfIdea_id() == newEntry.getWallOfIdea_id()  &&
                            origin.getPosition().equals(newEntry.getPosition()) &&
                            origin.getName().equals(newEntry.getName()));

                    if (sameContent) {
                        isInDatabase = true;
                        // Collects ids of stored rows the payload still describes, for the
                        // difference step below.
                        entityIdsList.add(origin.getId());
                        break;

                    }

                }

                if (!isInDatabase) {
                    // A link with no matching stored row is queued with a null id, so insertInTx
                    // gives it a new id.
                    insertList.add(newEntry);
                }
            }

            List<Long> deleteList = new ArrayList<>();

            // The returned ids are deleted one at a time, each scoped to this convention, before
            // the new links are inserted.
            deleteList.addAll(Utils.getDifferencesListLong(entityIdsList, entityIdsInDb, "EventsHaveWalls"));

            //delete objects we habe to much
            for (Long objId : deleteList) {
                EventsHaveWalls objectToDelete = dao.queryBuilder()
                        .where(EventsHaveWallsDao.Properties.Convention_id.eq(sCurrentConventionId),
                                EventsHaveWallsDao.Properties.Id.eq(objId))
                        .build().unique();
                dao.queryBuilder()
                        .where(EventsHaveWallsDao.Properties.Convention_id.eq(sCurrentConventionId),
                                EventsHaveWallsDao.Properties.Id.eq(objId))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }
            // Inserts happen after the deletes, so new rows cannot be removed in the same run.
            dao.insertInTx(insertList);

            long entityCountAfter = dao.queryBuilder().where(EventsHaveWallsDao.Properties.Convention_id.eq(sCurrentConventionId)).count();

            Log.d(TAG, "InsertEventsHaveWalls ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Entities: " + entityCountAfter);

        } catch (JSONException e) {

        }

    }

    /**
     * Same content-based sync as the wall links, for event-to-quiz links: a match needs the same
     * event, quiz, position and name.
     */
    private void insertEventsHaveQuiz(JSONArray entities) {
        long startTime = System.currentTimeMillis();

        EventsHaveQuizDao dao = mDaoSession.getEventsHaveQuizDao();

        try {

            // Only this convention's stored links take part in the comparison and the deletes.
            List<EventsHaveQuiz> originList = dao.queryBuilder().where(EventsHaveQuizDao.Properties.Convention_id.eq(sCurrentConventionId)).list();
            List<EventsHaveQuiz> insertList = new ArrayList<>();
            List<Long> entityIdsInDb = new ArrayList<>();

            for (EventsHaveQuiz origin : originList) {
                entityIdsInDb.add(origin.getId());
            }

            List<Long> entityIdsList = new ArrayList<>();

            for (int i = 0; i < entities.length(); i++) {
                JSONObject object = entities.getJSONObject(i);

                EventsHaveQuiz newEntry = new EventsHaveQuiz();

                newEntry.setEvent_id(Long.parseLong(object.getString("event_id")));
                newEntry.setQuiz_id(Long.parseLong(object.getString("quiz_id")));
                newEntry.setPosition(Integer.parseInt(object.getString("quiz_position")));
                newEntry.setName(object.getString("event_quiz_name"));
                newEntry.setConvention_id(object.getLong("convention_id"));

                boolean isInDatabase = false;
                for (int o = 0; o < originList.size(); o++) {

                    EventsHaveQuiz origin = originList.get(o);

                    // A stored row matches when event id, quiz id, position and name all agree,
                    // and its id is kept.
                    boolean sameContent = (origin.getEvent_id() == newEntry.getEvent_id() &&
                            origin.getQuiz_id() == newEntry.getQuiz_id()  &&
                            origin.getPosition().equals(newEntry.getPosition()) &&
                            origin.getName().equals(newEntry.getName()));

                    if (sameContent) {
                        isInDatabase = true;
                        entityIdsList.add(origin.getId());
                        break;

                    }

                }

                if (!isInDatabase) {
                    insertList.add(newEntry);
                }
            }

            List<Long> deleteList = new ArrayList<>();

            // Ids returned for the kept and stored lists are deleted; the loop below scopes each
            // delete to this convention.
            deleteList.addAll(Utils.getDifferencesListLong(entityIdsList, entityIdsInDb, "EventsHaveQuiz"));

            //delete objects we habe to much
            for (Long objId : deleteList) {
                EventsHaveQuiz objectToDelete = dao.queryBuilder()
                        .where(EventsHaveQuizDao.Properties.Convention_id.eq(sCurrentConventionId),
                                EventsHaveQuizDao.Properties.Id.eq(objId))
                        .build().unique();
                dao.queryBuilder()
                        .where(EventsHaveQuizDao.Properties.Convention_id.eq(sCurrentConventionId),
                                EventsHaveQuizDao.Properties.Id.eq(objId))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }
            // Unmatched links are inserted after the deletes in one transaction.
            dao.insertInTx(insertList);

            long entityCountAfter = dao.queryBuilder().where(EventsHaveQuizDao.Properties.Convention_id.eq(sCurrentConventionId)).count();

            Log.d(TAG, "InsertEventsHaveQuiz ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Entities: " + entityCountAfter);

        } catch (JSONException e) {

        }

    }

    /**
     * Reconciles nominee categories; equal means the same name.
     */
    private void insertNomineeCategories(JSONArray jsonArray) {

        ObjectInsert<NomineeCategory> makeObjectFunc = new ObjectInsert<NomineeCategory>() {
            @Override
            public NomineeCategory insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("category_id"));

                return new NomineeCategory(
                        obj.getLong("category_id"),
                        obj.getString("category_name"),
                        obj.getLong("convention_id")
                );
            }
        };

        Comparable<NomineeCategory> compareFunc = new Comparable<NomineeCategory>() {
            @Override
            public boolean equals(NomineeCategory entity1, NomineeCategory entity2) {

                return (entity1.getName().equals(entity2.getName()));
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getNomineeCategoryDao(), makeObjectFunc, compareFunc, sCurrentConventionId);
    }

    /**
     * Reconciles nominees; equal means the same name, description, picture url and category id.
     */
    private void insertNominees(JSONArray jsonArray) {

        ObjectInsert<Nominee> makeObjectFunc = new ObjectInsert<Nominee>() {
            @Override
            public Nominee insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("nominee_id"));

                return new Nominee(
                        obj.getLong("nominee_id"),
                        obj.getString("nominee_name"),
                        obj.getString("nominee_desc"),
                        obj.getString("nominee_pic"),
                        obj.getLong("category_id"),
                        obj.getLong("convention_id")
                );
            }
        };

        Comparable<Nominee> compareFunc = new Comparable<Nominee>() {
            @Override
            public boolean equals(Nominee entity1, Nominee entity2) {

                return (entity1.getName().equals(entity2.getName()) &&
                entity1.getDescription().equals(entity2.getDescription())  &&
                entity1.getUrl().equals(entity2.getUrl()) &&
                entity1.getNomineeCategory_id() == entity2.getNomineeCategory_id());
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getNomineeDao(), makeObjectFunc, compareFunc, sCurrentConventionId);
    }

    /**
     * Reconciles exhibitors. Latitude and longitude are kept as strings, and the two boolean flags
     * start false.
     */
    private void insertExhibitors(JSONArray jsonArray) {

        ObjectInsert<Exhibitor> makeObjectFunc = new ObjectInsert<Exhibitor>() {
            @Override
            public Exhibitor insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("exhibitor_id"));

                return new Exhibitor(
                        obj.getLong("exhibitor_id"),
                        obj.getString("exhibitor_title"),
                        obj.getString("exhibitor_description"),
                        obj.getString("exhibitor_pic"),
                        obj.getString("exhibitor_link"),
                        obj.getString("exhibitor_goods"),
                        obj.getString("exhibitor_deeplink"),
                        obj.getString("exhibitor_deeplink_label"),
                        obj.getString("exhibitor_address"),
                        obj.getString("exhibitor_latitude"),
                        obj.getString("exhibitor_longitude"),
                        false,
                        false,
                        obj.getLong("convention_id")
                );
            }
        };

        Updater<Exhibitor> updateFunc = new Updater<Exhibitor>() {
            @Override
            public void update(Exhibitor entityOrigin, Exhibitor entityNew, List<Exhibitor> objects) {

                // Compares all text fields, the address and the coordinates. Only when one of them
                // differs is an entity queued for update.
                boolean haveSameContent = (
                        entityOrigin.getName().equals(entityNew.getName()) &&
                                entityOrigin.getDescription().equals(entityNew.getDescription()) &&
                                entityOrigin.getPicturelink().equals(entityNew.getPicturelink()) &&
                                entityOrigin.getWeblink().equals(entityNew.getWeblink()) &&
                                entityOrigin.getGoods().equals(entityNew.getGoods()) &&
                                entityOrigin.getDeeplink().equals(entityNew.getDeeplink()) &&
                                entityOrigin.getDeeplink_label().equals(entityNew.getDeeplink_label()) &&
                                entityOrigin.getAddress().equals(entityNew.getAddress()) &&
                                entityOrigin.getLatitude().equals(entityNew.getLatitude()) &&
                                entityOrigin.getLongitude().equals(entityNew.getLongitude()));

                if (!haveSameContent) {

                    entityOrigin.setFavorite(entityNew.getFavorite());
                    objects.add(entityOrigin);
                }
            }
        };

        insertJSONArray(jsonArray, mDaoSession.getExhibitorDao(), makeObjectFunc, updateFunc, sCurrentConventionId);
    }

    /**
     * Rebuilds exhibitor-to-document links for this convention by deleting them all and inserting
     * one row per valid JSON entry; entries missing an id are skipped.
     */
    private void insertExhibitorHaveDocumnets(JSONArray jsonArray) {
        long startTime = System.currentTimeMillis();

        ExhibitorHaveDocumentDao dao = mDaoSession.getExhibitorHaveDocumentDao();

        dao.queryBuilder().where(ExhibitorHaveDocumentDao.Properties.Convention_id.eq(sCurrentConventionId)).buildDelete().executeDeleteWithoutDetachingEntities();

        List<ExhibitorHaveDocument> entitiesToInsert = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                JSONObject entity = jsonArray.getJSONObject(i);
                Long exhibitorId = entity.getLong("exhibitor_id");
                Long documentId = entity.getLong("document_id");
                Long conventionId = entity.getLong("convention_id");

                ExhibitorHaveDocument ehd = new ExhibitorHaveDocument();
                ehd.setExhibitor_id(exhibitorId);
                ehd.setDocument_id(documentId);
                ehd.setConvention_id(conventionId);

                entitiesToInsert.add(ehd);

            } catch (JSONException e) {

            }

        }

        dao.insertInTx(entitiesToInsert);

        // Count over all conventions' links, used only in the log line.
        long entityCount = dao.count();

        Log.d(TAG, "InsertExhibitorsHaveDocuments ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Entities: " + entityCount);
    }

    /**
     * Rebuilds exhibitor-to-event links for this convention the same way: delete all, then insert
     * each parseable entry.
     */
    private void insertExhibitorHaveEvents(JSONArray jsonArray){
        long startTime = System.currentTimeMillis();

        ExhibitorHaveEventDao dao = mDaoSession.getExhibitorHaveEventDao();

        dao.queryBuilder().where(ExhibitorHaveEventDao.Properties.Convention_id.eq(sCurrentConventionId)).buildDelete().executeDeleteWithoutDetachingEntities();

        List<ExhibitorHaveEvent> entitiesToInsert = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                JSONObject entity = jsonArray.getJSONObject(i);
                Long exhibitorId = entity.getLong("exhibitor_id");
                Long eventId = entity.getLong("event_id");
                Long conventionId = entity.getLong("convention_id");

                ExhibitorHaveEvent ehe = new ExhibitorHaveEvent();
                ehe.setExhibitor_id(exhibitorId);
                ehe.setEvent_id(eventId);
                ehe.setConvention_id(conventionId);

                entitiesToInsert.add(ehe);

            } catch (JSONException e) {

            }

        }

        dao.insertInTx(entitiesToInsert);

        long entityCount = dao.count();

        Log.d(TAG, "InsertExhibitorHaveEvent ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Entities: " + entityCount);
    }

    /**
     * Reconciles goods groups; an updater queues an entity when name or id differ.
     */
    private void insertGoodsGroups(JSONArray jsonArray) {

        ObjectInsert<GoodsGroups> makeObjectFunc = new ObjectInsert<GoodsGroups>() {
            @Override
            public GoodsGroups insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("good_group_id"));

                return new GoodsGroups(
                        obj.getLong("good_group_id"),
                        obj.getString("good_group_name"),
                        obj.getLong("convention_id")
                );
            }
        };

        Updater<GoodsGroups> updateFunc = new Updater<GoodsGroups>() {
            @Override
            public void update(GoodsGroups entityOrigin, GoodsGroups entityNew, List<GoodsGroups> objects) {

                boolean haveSameContent = (
                        entityOrigin.getName().equals(entityNew.getName()) &&
                                entityOrigin.getId() == entityNew.getId());

                if (!haveSameContent) {

                    objects.add(entityOrigin);
                }
            }
        };

        insertJSONArray(jsonArray, mDaoSession.getGoodsGroupsDao(), makeObjectFunc, updateFunc, sCurrentConventionId);
    }

    /**
     * Rebuilds exhibitor-to-goods-group links for this convention by delete-then-insert, skipping
     * entries whose ids cannot be read.
     */
    private void insertExhibitorsHaveGoodsGroups(JSONArray jsonArray) {
        long startTime = System.currentTimeMillis();

        ExhibitorHaveGoodsGroupsDao dao = mDaoSession.getExhibitorHaveGoodsGroupsDao();

        dao.queryBuilder().where(ExhibitorHaveGoodsGroupsDao.Properties.Convention_id.eq(sCurrentConventionId)).buildDelete().executeDeleteWithoutDetachingEntities();

        List<ExhibitorHaveGoodsGroups> entitiesToInsert = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                JSONObject entity = jsonArray.getJSONObject(i);
                Long exhibitorId = entity.getLong("exhibitor_id");
                Long goodsGroupId = entity.getLong("good_group_id");
                Long conventionId = entity.getLong("convention_id");

                ExhibitorHaveGoodsGroups ehd = new ExhibitorHaveGoodsGroups();
                ehd.setExhibitor_id(exhibitorId);
                ehd.setGoodsGroups_id(goodsGroupId);
                ehd.setConvention_id(conventionId);

                entitiesToInsert.add(ehd);

            } catch (JSONException e) {

            }

        }

        dao.insertInTx(entitiesToInsert);

        long entityCount = dao.count();

        Log.d(TAG, "InsertExhibitorHaveGoodsGroups ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Entities: " + entityCount);
    }

    /**
     * Reconciles sponsors. The category is optional and becomes -1 when the JSON has null, and
     * sponsors compare equal when title, link, sort, picture and category match.
     */
    private void insertSponsors(JSONArray jsonArray) {

        ObjectInsert<Sponsor> makeObjectFunc = new ObjectInsert<Sponsor>() {
            @Override
            public Sponsor insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("sponsor_id"));

                Long SponsorCategoryId = -1l;

                // For a JSON null, org.json's getString returns the text "null", so that text
                // marks a missing category. A value of "7" is parsed to 7; a missing key throws
                // JSONException.
                if (!obj.getString("category_id").equals("null")) {
                    SponsorCategoryId = Long.parseLong(obj.getString("category_id"));
                }

                return new Sponsor(
                        obj.getLong("sponsor_id"),
                        obj.getString("sponsor_title"),
                        obj.getString("sponsor_link"),
                        obj.getLong("sponsor_sort"),
                        obj.getString("sponsor_pic"),
                        SponsorCategoryId,
                        obj.getLong("convention_id")
                );
            }
        };

        Comparable<Sponsor> compareFunc = new Comparable<Sponsor>() {
            @Override
            public boolean equals(Sponsor entity1, Sponsor entity2) {

                return (entity1.getTitle().equals(entity2.getTitle()) &&
                        entity1.getLink().equals(entity2.getLink()) &&
                        entity1.getSort() == entity2.getSort() &&
                        entity1.getPic().equals(entity2.getPic()) &&
                        entity1.getSponsorCategory_id().equals(entity2.getSponsorCategory_id()));
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getSponsorDao(), makeObjectFunc, compareFunc, sCurrentConventionId);
    }

    /**
     * Reconciles sponsor categories; equal means the same name, position and display value.
     */
    private void insertSponsorCategories(JSONArray jsonArray) {

        ObjectInsert<SponsorCategory> makeObjectFunc = new ObjectInsert<SponsorCategory>() {
            @Override
            public SponsorCategory insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("category_id"));

                return new SponsorCategory(
                        obj.getLong("category_id"),
                        obj.getString("category_name"),
                        obj.getLong("category_position"),
                        obj.getString("display"),
                        obj.getLong("convention_id")
                );
            }
        };

        Comparable<SponsorCategory> compareFunc = new Comparable<SponsorCategory>() {
            @Override
            public boolean equals(SponsorCategory entity1, SponsorCategory entity2) {

                return (entity1.getCategoryName().equals(entity2.getCategoryName()) &&
                        entity1.getCategoryPosition() == entity2.getCategoryPosition() &&
                        entity1.getDisplay() == entity2.getDisplay());
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getSponsorCategoryDao(), makeObjectFunc, compareFunc, sCurrentConventionId);
    }

    /**
     * Reconciles photos. The id list uses getLong, so an entry without photo_id fails, while the
     * entity itself is built with opt getters that default missing fields to 0 or an empty string.
     */
    private void insertPhotos(JSONArray jsonArray) {

        ObjectInsert<Photo> makeObjectFunc = new ObjectInsert<Photo>() {
            @Override
            public Photo insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("photo_id"));

                return new Photo(
                        obj.optLong("photo_id"),
                        obj.optString("photo_name"),
                        obj.optString("photo_pic"),
                        obj.optString("photo_thumb"),
                        obj.optInt("photo_position"),
                        obj.optLong("convention_id")
                );
            }
        };

        Comparable<Photo> compareFunc = new Comparable<Photo>() {
            @Override
            public boolean equals(Photo entity1, Photo entity2) {

                // Photos count as equal when name, url, thumbnail and position match.
                return (entity1.getName().equals(entity2.getName()) &&
                        entity1.getUrl().equals(entity2.getUrl()) &&
                        entity1.getThumbnail().equals(entity2.getThumbnail()) &&
                        (entity1.getPosition() == (entity2.getPosition())));
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getPhotoDao(), makeObjectFunc, compareFunc, sCurrentConventionId);
    }

    /**
     * Reconciles photo albums; equal means the same name and position. Missing name or position
     * default to an empty string or 0.
     */
    private void insertAlbums(JSONArray jsonArray) {

        ObjectInsert<PhotoAlbum> makeObjectFunc = new ObjectInsert<PhotoAlbum>() {
            @Override
            public PhotoAlbum insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("album_id"));

                return new PhotoAlbum(
                        obj.optLong("album_id"),
                        obj.optString("album_name"),
                        obj.optInt("album_position"),
                        obj.optLong("convention_id")
                );
            }
        };

        Comparable<PhotoAlbum> compareFunc = new Comparable<PhotoAlbum>() {
            @Override
            public boolean equals(PhotoAlbum entity1, PhotoAlbum entity2) {

                return (entity1.getName().equals(entity2.getName()) &&
                        (entity1.getPosition().equals(entity2.getPosition())));
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getPhotoAlbumDao(), makeObjectFunc, compareFunc, sCurrentConventionId);
    }

    /**
     * Rebuilds photo-to-album links for this convention by delete-then-insert. A missing album or
     * photo id becomes 0 through optLong, while a missing convention id skips the entry.
     */
    private void insertPhotosHaveAlbums(JSONArray jsonArray) {
        long startTime = System.currentTimeMillis();

        PhotoHavePhotoAlbumDao photoHavePhotoAlbumDao = mDaoSession.getPhotoHavePhotoAlbumDao();

        photoHavePhotoAlbumDao.queryBuilder().where(PhotoHavePhotoAlbumDao.Properties.Convention_id.eq(sCurrentConventionId)).buildDelete().executeDeleteWithoutDetachingEntities();

        List<PhotoHavePhotoAlbum> entitiesToInsert = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                JSONObject entity = jsonArray.getJSONObject(i);
                Long albumId = entity.optLong("album_id");
                Long photoId = entity.optLong("photo_id");
                Long conventionId = entity.getLong("convention_id");

                PhotoHavePhotoAlbum phpa = new PhotoHavePhotoAlbum();
                phpa.setPhotoAlbum_id(albumId);
                phpa.setPhoto_id(photoId);
                phpa.setConvention_id(conventionId);

                entitiesToInsert.add(phpa);

            } catch (JSONException e) {

            }

        }

        photoHavePhotoAlbumDao.insertInTx(entitiesToInsert);

        long entityCount = photoHavePhotoAlbumDao.count();

        Log.d(TAG, "InsertPhotosHaveAlbums ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Entities: " + entityCount);
    }

    /**
     * Reconciles news. The read flag is worked out per item, and the news-to-group links are
     * rebuilt afterwards.
     */
    private void insertNews(JSONArray jsonArray) {

        ObjectInsert<News> makeObjectFunc = new ObjectInsert<News>() {
            @Override
            public News insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("news_id"));

                // Defaults to read; the branches below decide whether the item should count as
                // unread.
                boolean isRead = true;

                // A logged-in user with a profile compares the news time against the moment their
                // convention setup completed.
                if (UserManager.INSTANCE.isLoggedIn() && UserPreferences.INSTANCE.getProfile() != null) {

                    Long tillTimeStamp = UserPreferences.INSTANCE.getProfile().getConventionSetupCompleteUnixTS();

                    if (tillTimeStamp == null) {
                        // Without a recorded setup time, all news counts as read.
                        isRead = true;
                    } else {
                        // Seconds are turned into milliseconds first. With news_unix_ts 100, the
                        // value 100000 is read when the setup time is 200000, and unread when it
                        // is 50000.
                        isRead = (obj.getLong("news_unix_ts") * 1000) < tillTimeStamp;
                    }

                } else {
                    // Without a login, an item counts as read only when the convention has not
                    // been synced yet and the item's time lies in the past.
                    boolean isOnline = mGlobalPreferences.isConventionSync(obj.getLong("convention_id"));

                    long newsUnixTS = obj.getLong("news_unix_ts") * 1000;
                    boolean isInPast = newsUnixTS < System.currentTimeMillis();

                    isRead = !isOnline && isInPast;
                }

                return new News(
                        obj.getLong("news_id"),
                        obj.optString("news_title"),
                        obj.optString("news_teaser"),
                        obj.optString("news_text"),
                        isRead,
                        !obj.optString("news_sticky", "0").equals(("0")),
                        obj.optString("news_author"),
                        obj.optString("news_photo_title"),
                        obj.optString("news_photo"),
                        obj.optString("news_thumbnail"),
                        obj.optString("news_source"),
                        false,
                        obj.getLong("news_unix_ts") * 1000,
                        obj.getLong("convention_id"));
            }
        };

        Updater<News> updateFunc = new Updater<News>() {
            @Override
            public void update(News entityOrigin, News entityNew, List<News> objects) {

                // Compares author, sticky flag, photo fields, source, text, timestamp and title;
                // teaser is not among them.
                boolean haveSameContent = (
                        entityOrigin.getAuthor().equals(entityNew.getAuthor()) &&
                                entityOrigin.getIsSticky().equals(entityNew.getIsSticky()) &&
                                entityOrigin.getPhotoPath().equals(entityNew.getPhotoPath()) &&
                                entityOrigin.getThumbnailPath().equals(entityNew.getThumbnailPath()) &&
                                entityOrigin.getPhotoTitle().equals(entityNew.getPhotoTitle()) &&
                                entityOrigin.getSource().equals(entityNew.getSource()) &&
                                entityOrigin.getText().equals(entityNew.getText()) &&
                                entityOrigin.getUnix_ts().equals(entityNew.getUnix_ts()) &&
                                entityOrigin.getTitle().equals(entityNew.getTitle()));


                if (!haveSameContent) {
                    entityOrigin.setIsRead(entityNew.getIsRead());
                    objects.add(entityOrigin);
                }
            }
        };

        insertJSONArray(jsonArray, mDaoSession.getNewsDao(), makeObjectFunc, updateFunc, sCurrentConventionId);

        //insert news groups
        QueryBuilder newsGroupQB = mDaoSession.getNewsHaveUserGroupDao().queryBuilder();
        // News-to-group rows have no convention column here, so old links are found by joining on
        // News and filtering by the news convention.
        newsGroupQB.join(NewsHaveUserGroupDao.Properties.News_id, News.class)
                .where(NewsDao.Properties.Convention_id.eq(sCurrentConventionId));

        if (newsGroupQB.count() != 0) {

            for (NewsHaveUserGroup tmp : (List<NewsHaveUserGroup>) newsGroupQB.list()) {
                mDaoSession.getNewsHaveUserGroupDao().delete(tmp);
            }
        }

        List<NewsHaveUserGroup> newsGroupList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                JSONObject newsObject = jsonArray.getJSONObject(i);

                Long newsId = newsObject.getLong("news_id");


                // isNull is also true when news_groups is absent, so news without groups simply
                // gets no links.
                if(!newsObject.isNull("news_groups") ){

                    JSONArray groups = (JSONArray) newsObject.get("news_groups");

                    for (int o = 0; o < groups.length(); o++) {
                        Long groupId = groups.getLong(o);

                        NewsHaveUserGroup tmp = new NewsHaveUserGroup();
                        tmp.setNews_id(newsId);
                        tmp.setUserGroup_id(groupId);
                        newsGroupList.add(tmp);

                    }
                }



            } catch (JSONException e) {

            }
        }
        mDaoSession.getNewsHaveUserGroupDao().insertInTx(newsGroupList);

        //update newsbadge
        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
            // Refreshes the main menu counter so the news badge reflects the read flags just
            // written; it is skipped when that fragment does not exist.
            MainMenuFragment.getInstance().updateMenuCounter();
        }

    }

    /**
     * Reconciles quizzes and then rebuilds quiz-to-group links. Missing quiz fields default
     * through optLong, optInt and optString to 0 or an empty string.
     */
    private void insertQuiz(JSONArray jsonArray) {

        ObjectInsert<Quiz> makeObjectFunc = new ObjectInsert<Quiz>() {
            @Override
            public Quiz insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.optLong("quiz_id"));

                return new Quiz(
                        obj.optLong("quiz_id"),
                        obj.optString("quiz_name"),
                        obj.optString("quiz_description"),
                        obj.optInt("quiz_position"),
                        obj.optInt("quiz_timer"),
                        Endpoints.INSTANCE.getC_BASE_URL() + obj.optString("quiz_image"),
                        obj.optInt("quiz_visibility"),
                        obj.optInt("quiz_question_count"),
                        obj.optInt("quiz_question_gamification_points"),
                        obj.optInt("quiz_start_unix_ts"),
                        obj.optInt("quiz_end_unix_ts"),
                        "",
                        false,
                        obj.getLong("convention_id")
                );
            }
        };

        Comparable<Quiz> compareFunc = new Comparable<Quiz>() {
            @Override
            public boolean equals(Quiz entity1, Quiz entity2) {

                // Quizzes count as equal when every content field, including image and start and
                // end times, matches.
                return (entity1.getName().equals(entity2.getName()) &&
                        entity1.getDesciption().equals(entity2.getDesciption()) &&
                        entity1.getPosition().equals(entity2.getPosition()) &&
                        entity1.getTimer().equals(entity2.getTimer()) &&
                        entity1.getImage().equals(entity2.getImage()) &&
                        entity1.getVisibility().equals(entity2.getVisibility()) &&
                        entity1.getQuestionCounter().equals(entity2.getQuestionCounter()) &&
                        entity1.getQuestionGamificationPoints().equals(entity2.getQuestionGamificationPoints()) &&
                        entity1.getStarttime().equals(entity2.getStarttime()) &&
                        entity1.getEndtime().equals(entity2.getEndtime()));
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getQuizDao(), makeObjectFunc, compareFunc, sCurrentConventionId);

        //insert quiz groups
        QueryBuilder quizGroupQB = mDaoSession.getQuizHaveUserGroupDao().queryBuilder();
        // Old quiz-to-group links are found through a join on Quiz filtered by the quiz
        // convention, then deleted one at a time.
        quizGroupQB.join(QuizHaveUserGroupDao.Properties.Quiz_id, Quiz.class)
                .where(QuizDao.Properties.Convention_id.eq(sCurrentConventionId));

        if (quizGroupQB.count() != 0) {

            for (QuizHaveUserGroup tmp : (List<QuizHaveUserGroup>) quizGroupQB.list()) {
                mDaoSession.getQuizHaveUserGroupDao().delete(tmp);
            }
        }

        List<QuizHaveUserGroup> quizGroupList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                JSONObject quizObject = jsonArray.getJSONObject(i);

                Long quizId = quizObject.getLong("quiz_id");

                // A quiz with null or missing groups gets no group links.
                if(!quizObject.isNull("groups") ){
                    JSONArray groups = (JSONArray) quizObject.get("groups");

                    for (int o = 0; o < groups.length(); o++) {
                        Long groupId = groups.getLong(o);

                        QuizHaveUserGroup tmp = new QuizHaveUserGroup();
                        tmp.setQuiz_id(quizId);
                        tmp.setUserGroup_id(groupId);
                        quizGroupList.add(tmp);

                    }
                }



            } catch (JSONException e) {

            }
        }
        mDaoSession.getQuizHaveUserGroupDao().insertInTx(quizGroupList);
    }

    /**
     * Syncs surveys, their event links, questions and answer options for this convention. Each of
     * the four groups is compared by id with the stored rows to queue inserts and updates, then
     * written in the order surveys, event links, questions, answers, with stale ids deleted first
     * in each group.
     */
    private void insertSurveyData(JSONArray surveys,JSONArray surveyQuestions, JSONArray surveyQuestionOptions, JSONArray eventsHaveVotings){
        Long startTime = System.currentTimeMillis();

        EventsHaveVotingsDao eventsHaveVotingsDao = mDaoSession.getEventsHaveVotingsDao();
        long countBefour =  eventsHaveVotingsDao.count();

        QuestionDao questionDao = mDaoSession.getQuestionDao();
        // Counts of this convention's rows before any change.
        long questionDaoCountBefour = questionDao.queryBuilder().where(QuestionDao.Properties.Convention_id.eq(sCurrentConventionId)).count();

        AnswerDao answerDao = mDaoSession.getAnswerDao();
        long answerDaoCountBefour = answerDao.queryBuilder().where(AnswerDao.Properties.Convention_id.eq(sCurrentConventionId)).count();

        SurveyDao surveyDao = mDaoSession.getSurveyDao();
        long surveyDaoCountBefour = surveyDao.queryBuilder().where(SurveyDao.Properties.Convention_id.eq(sCurrentConventionId)).count();

        try {
            //get entries from db
            List<Question> questionsOriginList = questionDao.queryBuilder().where(QuestionDao.Properties.Convention_id.eq(sCurrentConventionId)).list();
            List<Long> questionsOriginIdList = new ArrayList<>();
            List<Long> questionsNewIdList = new ArrayList<>();
            for(Question question: questionsOriginList){
                questionsOriginIdList.add(question.getId());
            }
            List<Question> questionsForInsert = new ArrayList<>();
            List<Question> questionsForUpdate = new ArrayList<>();

            List<Answer> answersOriginList = answerDao.queryBuilder().where(AnswerDao.Properties.Convention_id.eq(sCurrentConventionId)).list();
            List<Long> answersOriginIdList = new ArrayList<>();
            List<Long> answersNewIdList = new ArrayList<>();
            for(Answer answer: answersOriginList){
                answersOriginIdList.add(answer.getId());
            }
            List<Answer> answersForInsert = new ArrayList<>();
            List<Answer> answersForUpdate = new ArrayList<>();

            List<EventsHaveVotings> eventsHaveVotingsOriginList = eventsHaveVotingsDao.queryBuilder().where(EventsHaveVotingsDao.Properties.Convention_id.eq(sCurrentConventionId)).list();
            List<Long> eventsHaveVotingsOriginIdList = new ArrayList<>();
            List<Long> eventsHaveVotingsNewIdList = new ArrayList<>();
            for(EventsHaveVotings eventHaveVotings: eventsHaveVotingsOriginList){
                eventsHaveVotingsOriginIdList.add(eventHaveVotings.getId());
            }
            List<EventsHaveVotings> eventsHaveVotingsForInsert = new ArrayList<>();
            List<EventsHaveVotings> eventsHaveVotingsForUpdate = new ArrayList<>();

            List<Survey> surveysOriginList = surveyDao.queryBuilder().where(SurveyDao.Properties.Convention_id.eq(sCurrentConventionId)).list();
            List<Long> surveysOriginIdList = new ArrayList<>();
            List<Long> surveysNewIdList = new ArrayList<>();
            for(Survey survey: surveysOriginList){
                surveysOriginIdList.add(survey.getId());
            }
            List<Survey> surveyInsertList = new ArrayList<>();
            List<Survey> surveyUpdateList = new ArrayList<>();

            // Iterate throw surveys
            for (int i = 0; i < surveys.length(); i++) {
                JSONObject object = surveys.getJSONObject(i);

                // Seconds are turned into milliseconds; a missing key gives -1 * 1000 = -1000,
                // which the checks below turn into null, while 1500 becomes 1500000.
                Long startTimeInMilli = 1000* object.optLong("start_time_unix_ts", -1);
                Long endTimeInMilli = 1000* object.optLong("end_time_unix_ts", -1);

                if (startTimeInMilli < 0) {
                    startTimeInMilli = null;
                }

                if (endTimeInMilli < 0) {
                    endTimeInMilli = null;
                }

                Long conventionId = object.getLong("convention_id");

                //create survey entry
                Survey newEntry = new Survey(object.getLong("voting_id"), object.optString("voting_name"), startTimeInMilli, endTimeInMilli, false, object.optString("voting_participation", "once"), conventionId);

                //fill newList of survey ids
                surveysNewIdList.add(newEntry.getId());

                //get old survey with this id
                Survey originSuevey = surveyDao.load(newEntry.getId());

                //if surveyId don't exist, insert the new
                if (originSuevey == null) {
                    surveyInsertList.add(newEntry);

                } else { //else update entry
                    boolean startTimeAreSame = true;

                    // Null-safe comparison of start times: both null counts as same, one null and
                    // one set as different, otherwise equals decides. Stored null against new 5000
                    // is different.
                    if (originSuevey.getStart_time() == null && newEntry.getStart_time() == null) {
                        startTimeAreSame = true;

                    } else if (originSuevey.getStart_time() != null && newEntry.getStart_time() != null) {
                        startTimeAreSame = newEntry.getStart_time().equals(originSuevey.getStart_time());

                    } else if ((originSuevey.getStart_time() == null && newEntry.getStart_time() != null) || (originSuevey.getStart_time() != null && newEntry.getStart_time() == null)) {
                        startTimeAreSame = false;
                    }

                    boolean endTimeAreSame = true;

                    // Same null-safe comparison for the end times.
                    if (originSuevey.getEnd_time() == null && newEntry.getEnd_time() == null) {
                        endTimeAreSame = true;

                    } else if (originSuevey.getEnd_time() != null && newEntry.getEnd_time() != null) {
                        endTimeAreSame = newEntry.getEnd_time().equals(originSuevey.getEnd_time());

                    } else if ((originSuevey.getEnd_time() == null && newEntry.getEnd_time() != null) || (originSuevey.getEnd_time() != null && newEntry.getEnd_time() == null)) {
                        endTimeAreSame = false;
                    }

                    // A survey is updated when its name, either time or its participation differs;
                    // the new entry replaces the stored one.
                    boolean haveSameContent = (newEntry.getVoting_name().equals(originSuevey.getVoting_name()) &&
                            startTimeAreSame &&
                            endTimeAreSame &&
                            newEntry.getParticipation().equals(originSuevey.getParticipation()));

                    if (!haveSameContent) {
                        surveyUpdateList.add(newEntry);
                    }
                }
            }

            // Iterate throw EventsHaveVotings
            for (int i = 0; i < eventsHaveVotings.length(); i++) {
                JSONObject object = eventsHaveVotings.getJSONObject(i);

                long id = object.getLong("events_have_votings_id");
                long eventId = object.getLong("event_id");
                long surveyId = object.getLong("voting_id");
                Long convId = object.getLong("convention_id");

                int position = object.getInt("voting_position");
                String surveyName = object.getString("event_voting_name");

                //fill NewIdList of EventsHaveVotings
                eventsHaveVotingsNewIdList.add(id);

                // Unlike walls and quizzes, these event links carry their own id in the JSON, so
                // they are matched by id rather than by content.
                EventsHaveVotings newEventHaveVoting = new EventsHaveVotings(id, false, surveyName, position, eventId, surveyId, convId);

                // Looked up by id within the link's own convention.
                EventsHaveVotings originEventHaveVoting = eventsHaveVotingsDao.queryBuilder()
                        .where(EventsHaveVotingsDao.Properties.Convention_id.eq(convId),
                                EventsHaveVotingsDao.Properties.Id.eq(newEventHaveVoting.getId()))
                        .build().unique();
                //if eventId doesn't exist, insert the new
                if (originEventHaveVoting == null) {
                    eventsHaveVotingsForInsert.add(newEventHaveVoting);

                } else { //else update entry

                    // Only event id and survey id are compared, so a change in position or name
                    // alone does not trigger an update.
                    boolean haveSameContent = (newEventHaveVoting.getEvent_id() == originEventHaveVoting.getEvent_id() &&
                            newEventHaveVoting.getSurveyId() == originEventHaveVoting.getSurveyId());

                    if (!haveSameContent) {
                        eventsHaveVotingsForUpdate.add(newEventHaveVoting);
                    }
                }
            }

            // Iterate through survey questions
            for (int i = 0; i < surveyQuestions.length(); i++) {
                JSONObject object = surveyQuestions.getJSONObject(i);
                long id = object.getLong("question_id");
                String name = object.getString("question_name");
                String type = object.getString("question_type");
                int position = object.getInt("question_sort");
                // Required only when answer_required is exactly "yes".
                boolean required = object.getString("answer_required").equals("yes");
                long surveyId = object.getLong("voting_id");
                Long convId = object.getLong("convention_id");

                //fill newList of question ids
                questionsNewIdList.add(id);

                //create new Question object and get entry from db
                Question newQuestion = new Question(id, name, type, required, position, surveyId, convId);
                // Questions are looked up by id alone; a stored question is updated when name,
                // type, required flag, position or survey id differ.
                Question existingQuestion = questionDao.load(newQuestion.getId());

                //if QuestionsId doesn't exist, insert the new
                if (existingQuestion == null) {
                    questionsForInsert.add(newQuestion);
                } else { //else update entry

                    boolean haveSameContent = (newQuestion.getName().equals(existingQuestion.getName()) &&
                            newQuestion.getType().equals(existingQuestion.getType()) &&
                            newQuestion.getAnswer_required() == existingQuestion.getAnswer_required() &&
                            newQuestion.getPosition().equals(existingQuestion.getPosition()) &&
                            newQuestion.getSurveyId() == (existingQuestion.getSurveyId()));

                    if (!haveSameContent) {
                        questionsForUpdate.add(newQuestion);
                    }
                }
            }

            // Iterate through survey question options
            for (int i = 0; i < surveyQuestionOptions.length(); i++) {
                JSONObject object = surveyQuestionOptions.getJSONObject(i);
                long id = object.getLong("option_id");
                String name = object.getString("option_name");
                Long convId = object.getLong("convention_id");

                //fill newList of Answers ID's
                answersNewIdList.add(id);

                //create new answer
                boolean isRequired = false;

                // option_required is optional; an absent key leaves the answer not required, while
                // a present one must equal "yes" to count.
                if (object.has("option_required")){
                    isRequired = object.getString("option_required").equals("yes");
                }

                long questionId = object.getLong("question_id");
                Answer newAnswer = new Answer(id, name, isRequired, questionId, convId);
                Answer existingAnswer = answerDao.load(newAnswer.getId());

                //if QuestionsId doesn't exist, insert the new
                if (existingAnswer == null) {
                    answersForInsert.add(newAnswer);
                } else { //else update entry

                    // An answer is updated when its name, required flag or question id differ.
                    boolean haveSameContent = (newAnswer.getName().equals(existingAnswer.getName()) &&
                            newAnswer.getRequired() == existingAnswer.getRequired() &&
                            newAnswer.getQuestionId() == existingAnswer.getQuestionId());

                    if (!haveSameContent) {
                        answersForUpdate.add(newAnswer);
                    }
                }
            }

            // delete old surveys
            List<Long> surveysDeleteList = new ArrayList<>();
            // Stored survey ids returned by the difference helper are deleted, each delete scoped
            // to this convention.
            surveysDeleteList.addAll(Utils.getDifferencesListLong(surveysOriginIdList, surveysNewIdList, "Surveys"));

            long surveysDeleteCount = 0;

            for(Long id: surveysDeleteList){
                // Counts only ids that still exist in this convention before the delete, so the
                // logged number matches the rows actually removed.
                if(surveyDao.queryBuilder()
                        .where(SurveyDao.Properties.Convention_id.eq(sCurrentConventionId),
                                SurveyDao.Properties.Id.eq(id))
                        .build().unique() != null){
                    surveysDeleteCount++;
                }

                surveyDao.queryBuilder().where(SurveyDao.Properties.Convention_id.eq(sCurrentConventionId), SurveyDao.Properties.Id.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
            }

            // Surveys are inserted and updated after the deletes, each list in its own
            // transaction.
            surveyDao.insertInTx(surveyInsertList);
            surveyDao.updateInTx(surveyUpdateList);

            long countAfter = surveyDao.queryBuilder().where(SurveyDao.Properties.Convention_id.eq(sCurrentConventionId)).count();

            // compare entity count before and after
            long countDifference = 0;

            // The result of this before-and-after comparison is not read anywhere.
            if (surveyDaoCountBefour < countAfter) {
                countDifference = -1;

            } else if (surveyDaoCountBefour == countAfter) {
                countDifference = 0;

            } else if (surveyDaoCountBefour > countAfter) {
                countDifference = 1;

            }

            Log.d(TAG, "InsertSurvey ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Entities: " + countAfter + " | Inserted: " + surveyInsertList.size() + " | Updated: " + surveyUpdateList.size() + " | Deleted: " + surveysDeleteCount);

            //delete old entries
            List<Long> eventsHaveVotingsDeletedList = new ArrayList<>();
            // Same delete, then insert, then update sequence for the event links, using their
            // stored and new id lists.
            eventsHaveVotingsDeletedList.addAll(Utils.getDifferencesListLong(eventsHaveVotingsOriginIdList, eventsHaveVotingsNewIdList, "EventsHaveVotings"));

            long eventsHaveVotingsDeletedCount = 0;

            for (Long id : eventsHaveVotingsDeletedList) {
                // Counted only when the link exists in this convention before deletion.
                if ( eventsHaveVotingsDao.queryBuilder()
                            .where(EventsHaveVotingsDao.Properties.Convention_id.eq(sCurrentConventionId),
                                    EventsHaveVotingsDao.Properties.Id.eq(id))
                            .build().unique() != null) {
                    eventsHaveVotingsDeletedCount++;
                }
                eventsHaveVotingsDao.queryBuilder().where(EventsHaveVotingsDao.Properties.Convention_id.eq(sCurrentConventionId), EventsHaveVotingsDao.Properties.Id.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
            }

            // insert to database
            eventsHaveVotingsDao.insertInTx(eventsHaveVotingsForInsert);
            // update to database
            eventsHaveVotingsDao.updateInTx(eventsHaveVotingsForUpdate);

            long entityCount = eventsHaveVotingsDao.queryBuilder().where(EventsHaveVotingsDao.Properties.Convention_id.eq(sCurrentConventionId)).count();

            Log.d(TAG, "Insert EventsHaveVotings ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Entities: " + entityCount + " | Inserted: " + eventsHaveVotingsForInsert.size() + " | Updated: " + eventsHaveVotingsForUpdate.size() + " | Deleted: " + eventsHaveVotingsDeletedCount);

            //delete old Questions
            List<Long> questionsDeleteList = new ArrayList<>();

            // Questions follow the same sequence; stale question ids are deleted before the new
            // ones are written.
            questionsDeleteList.addAll(Utils.getDifferencesListLong(questionsOriginIdList, questionsNewIdList, "SurveyQuestions"));
            long questionsDeletedCount = 0;

            for (Long id : questionsDeleteList) {
                if ( questionDao.queryBuilder()
                            .where(QuestionDao.Properties.Convention_id.eq(sCurrentConventionId),
                                    QuestionDao.Properties.Id.eq(id))
                            .build().unique() != null) {
                    questionsDeletedCount++;
                }
                questionDao.queryBuilder().where(QuestionDao.Properties.Convention_id.eq(sCurrentConventionId), QuestionDao.Properties.Id.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
            }

            // insert to database
            questionDao.insertInTx(questionsForInsert);
            // update to database
            questionDao.updateInTx(questionsForUpdate);

            long questionDaoCountAfter = questionDao.queryBuilder().where(QuestionDao.Properties.Convention_id.eq(sCurrentConventionId)).count();

            Log.d(TAG, "InsertSurveyQuestions ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Entities: " + questionDaoCountAfter + " | Inserted: " + questionsForInsert.size() + " | Updated: " + questionsForUpdate.size() + " | Deleted: " + questionsDeletedCount);

            //delete old Answers
            List<Long> answersDeleteList = new ArrayList<>();

            // Answers come last, with the same delete, insert and update sequence.
            answersDeleteList.addAll(Utils.getDifferencesListLong(answersOriginIdList, answersNewIdList, "SurveyAnswers"));
            long answerDeletedCount = 0;
            for (Long id : answersDeleteList) {
                if ( answerDao.queryBuilder()
                            .where(AnswerDao.Properties.Convention_id.eq(sCurrentConventionId),
                                    AnswerDao.Properties.Id.eq(id))
                            .build().unique() != null) {
                    answerDeletedCount++;
                }
                answerDao.queryBuilder().where(AnswerDao.Properties.Convention_id.eq(sCurrentConventionId), AnswerDao.Properties.Id.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
            }

            // insert to database
            answerDao.insertInTx(answersForInsert);
            // update to database
            answerDao.updateInTx(answersForUpdate);

            long answerDaoCountAfter = answerDao.queryBuilder().where(AnswerDao.Properties.Convention_id.eq(sCurrentConventionId)).count();

            Log.d(TAG, "InsertSurveyAnswers ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Entities: " + answerDaoCountAfter + " | Inserted: " + answersForInsert.size() + " | Updated: " + answersForUpdate.size() + " | Deleted: " + answerDeletedCount);

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one survey's data fetched from a request rather than the offline payload. The survey
     * row is updated or created, and its questions and the answer options of those questions are
     * diffed by id. A JSONException is declared to the caller rather than caught.
     */
    public void insertSurveyDataFromRequest(List<VotingGeneral> votingGenerals, List<VotingQuestions> votingQuestions, List<VotingOptions> votingOptions) throws JSONException {
        Long insertStartTime = System.currentTimeMillis();

        SurveyDao surveyDao = mDaoSession.getSurveyDao();
        QuestionDao questionDao = mDaoSession.getQuestionDao();
        AnswerDao answerDao = mDaoSession.getAnswerDao();

        // Only the first VotingGeneral is used, so the lists are expected to describe a single
        // survey; an empty list throws IndexOutOfBoundsException.
        VotingGeneral general = votingGenerals.get(0);

        List<Long> questionsOriginIdList = new ArrayList<>();
        List<Long> questionsNewIdList = new ArrayList<>();

        List<Long> answersNewIdList = new ArrayList<>();

        // Seconds are turned into milliseconds, and negative results become null below, the same
        // rule as in the offline import.
        Long startTimeInMilli = general.getStartTimestamp() * 1000;
        Long endTimeInMilli = general.getEndTimestamp() * 1000;

        if (startTimeInMilli < 0) {
            startTimeInMilli = null;
        }

        if (endTimeInMilli < 0) {
            endTimeInMilli = null;
        }

        Long conventionId = general.getConventionId();
        // The survey is looked up by id within the given convention.
        Survey surveyToUpdate = surveyDao
                .queryBuilder()
                .where(
                        SurveyDao.Properties.Id.eq(general.getId()),
                        SurveyDao.Properties.Convention_id.eq(conventionId)
                ).unique();

        if (surveyToUpdate != null) {
            // An existing survey gets new times and participation, but its name and send flag are
            // left as stored.
            surveyToUpdate.setStart_time(startTimeInMilli);
            surveyToUpdate.setEnd_time(endTimeInMilli);
            surveyToUpdate.setParticipation(general.getParticipation());
            surveyDao.update(surveyToUpdate);
        } else {
            // A new survey starts with an empty name and send set to false.
            surveyToUpdate = new Survey();
            surveyToUpdate.setId(general.getId());
            surveyToUpdate.setStart_time(startTimeInMilli);
            surveyToUpdate.setEnd_time(endTimeInMilli);
            surveyToUpdate.setVoting_name("");
            surveyToUpdate.setParticipation(general.getParticipation());
            surveyToUpdate.setConvention_id(conventionId);
            surveyToUpdate.setSend(false);
            // insertOrReplace replaces any row with the same id, even one stored under a different
            // convention.
            surveyDao.insertOrReplace(surveyToUpdate);
        }

        // Iterate through survey questions
        List<Question> questionsForInsert = new ArrayList<>();
        List<Question> questionsForUpdate = new ArrayList<>();
        for (int i = 0; i < votingQuestions.size(); i++) {
            VotingQuestions newVotingQuestion = votingQuestions.get(i);
            long id = newVotingQuestion.getId();
            String name = newVotingQuestion.getName();
            String type = newVotingQuestion.getType();
            // Question position comes from the sort field, and required is true only for the exact
            // text "yes".
            int position = newVotingQuestion.getSort();
            boolean required = newVotingQuestion.getAnswerRequired().equals("yes");
            long surveyId = newVotingQuestion.getVotingId();

            //fill newList of question ids
            questionsNewIdList.add(id);

            //create new Question object and get entry from db
            Question newQuestion = new Question(id, name, type, required, position, surveyId, conventionId);

            // Questions are looked up by id alone; an update is queued when any compared field,
            // now including the convention, differs.
            Question existingQuestion = questionDao.load(newQuestion.getId());

            //if QuestionsId doesn't exist, insert the new
            if (existingQuestion == null) {
                questionsForInsert.add(newQuestion);
            } else { //else update entry

                boolean haveSameContent = (newQuestion.getName().equals(existingQuestion.getName()) &&
                        newQuestion.getType().equals(existingQuestion.getType()) &&
                        newQuestion.getAnswer_required() == existingQuestion.getAnswer_required() &&
                        newQuestion.getPosition().equals(existingQuestion.getPosition()) &&
                        newQuestion.getSurveyId() == (existingQuestion.getSurveyId()) &&
                        newQuestion.getConvention_id().equals(existingQuestion.getConvention_id()));

                if (!haveSameContent) {
                    questionsForUpdate.add(newQuestion);
                }
            }
        }

        // Iterate through survey question options
        List<Answer> answersForInsert = new ArrayList<>();
        List<Answer> answersForUpdate = new ArrayList<>();
        for (int i = 0; i < votingOptions.size(); i++) {
            VotingOptions newOption = votingOptions.get(i);
            long id = newOption.getId();
            String name = newOption.getName();
            // Answers keep their own convention id from the option.
            Long convId = newOption.getConventionId();

            //fill newList of Answers ID's
            answersNewIdList.add(id);

            //create new answer
            boolean isRequired = newOption.getRequired().equals("yes");
            long questionId = newOption.getQuestionId();
            Answer newAnswer = new Answer(id, name, isRequired, questionId, convId);
            Answer existingAnswer = answerDao.load(newAnswer.getId());
            //if QuestionsId doesn't exist, insert the new
            if (existingAnswer == null) {
                answersForInsert.add(newAnswer);
            } else { //else update entry

                boolean haveSameContent = (newAnswer.getName().equals(existingAnswer.getName()) &&
                        newAnswer.getRequired() == existingAnswer.getRequired() &&
                        newAnswer.getQuestionId() == existingAnswer.getQuestionId() &&
                        newAnswer.getConvention_id() == existingAnswer.getConvention_id());

                if (!haveSameContent) {
                    answersForUpdate.add(newAnswer);
                }
            }
        }

        // Only questions of this survey in this convention are candidates for deletion, so other
        // surveys' questions are untouched.
        List<Question> originQuestionsFromSurvey = questionDao.queryBuilder().where(
                QuestionDao.Properties.Convention_id.eq(conventionId),
                QuestionDao.Properties.SurveyId.eq(general.getId())).list();

        for (Question question : originQuestionsFromSurvey) {
            questionsOriginIdList.add(question.getId());
        }

        //delete old Questions
        List<Long> questionsDeleteList = new ArrayList<>();
        // Stored question ids returned by the difference helper are deleted, each scoped to this
        // convention.
        questionsDeleteList.addAll(Utils.getDifferencesListLong(questionsOriginIdList, questionsNewIdList, "SurveyQuestions"));

        long questionsDeletedCount = 0;

        for (Long id : questionsDeleteList) {
            if (questionDao.queryBuilder().where(QuestionDao.Properties.Convention_id.eq(conventionId), QuestionDao.Properties.Id.eq(id))
                    .build().unique() != null) {
                questionsDeletedCount++;
            }


            questionDao.queryBuilder().where(QuestionDao.Properties.Convention_id.eq(conventionId), QuestionDao.Properties.Id.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
        }

        // insert to database
        questionDao.insertInTx(questionsForInsert);
        // update to database
        questionDao.updateInTx(questionsForUpdate);

        long questionDaoCountAfter = questionDao.queryBuilder().where(QuestionDao.Properties.Convention_id.eq(conventionId)).count();

        Log.d(TAG, "InsertSurveyQuestions ElapsedTime = " + (System.currentTimeMillis() - insertStartTime) + " | Entities: " + questionDaoCountAfter + " | Inserted: " + questionsForInsert.size() + " | Updated: " + questionsForUpdate.size() + " | Deleted: " + questionsDeletedCount);

        //delete old Answers
        questionsOriginIdList.clear();


        // The emptied question id list is reused to hold stored answer ids: the answers of every
        // question in the new question list, collected per question.
        for (Long id : questionsNewIdList) {
            List<Answer> answersByQuestionId = answerDao.queryBuilder()
                    .where(AnswerDao.Properties.Convention_id.eq(conventionId),
                            AnswerDao.Properties.QuestionId.eq(id))
                    .list();
            for (Answer answer : answersByQuestionId) {
                questionsOriginIdList.add(answer.getId());
            }
        }

        List<Long> answersDeleteList = new ArrayList<>();

        // Stored answer ids returned for these lists are deleted before the new and changed
        // answers are written.
        answersDeleteList.addAll(Utils.getDifferencesListLong(questionsOriginIdList, answersNewIdList, "SurveyAnswers"));

        long answerDeletedCount = 0;
        for (Long id : answersDeleteList) {
            if (answerDao.queryBuilder()
                    .where(AnswerDao.Properties.Convention_id.eq(conventionId),
                            AnswerDao.Properties.Id.eq(id))
                    .build().unique() != null) {
                answerDeletedCount++;
            }
            answerDao.queryBuilder().where(AnswerDao.Properties.Convention_id.eq(conventionId), AnswerDao.Properties.Id.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
        }

        // insert to database
        answerDao.insertInTx(answersForInsert);
        // update to database
        answerDao.updateInTx(answersForUpdate);

        long answerDaoCountAfter = answerDao.queryBuilder().where(AnswerDao.Properties.Convention_id.eq(conventionId)).count();

        Log.d(TAG, "InsertSurveyAnswers ElapsedTime = " + (System.currentTimeMillis() - insertStartTime) + " | Entities: " + answerDaoCountAfter + " | Inserted: " + answersForInsert.size() + " | Updated: " + answersForUpdate.size() + " | Deleted: " + answerDeletedCount);
    }

    /**
     * Reconciles documents and rebuilds document-to-group links. An event id given as JSON null
     * becomes -1, so "null" maps to -1 and "42" to 42.
     */
    private void insertDocuments(JSONArray jsonArray) {
        ObjectInsert<Document> makeObjectFunc = new ObjectInsert<Document>() {
            @Override
            public Document insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("document_id"));

                return new Document(
                        obj.optLong("document_id"),
                        obj.optString("document_name"),
                        obj.optString("document_file"),
                        obj.optInt("document_size"),
                        obj.optString("document_type"),
                        obj.optLong("document_unix_ts"),
                        Long.valueOf(obj.getString("event_id").equals("null")?"-1":obj.getString("event_id")),
                        obj.optLong("convention_id")
                );
            }
        };

        Comparable<Document> compareFunc = new Comparable<Document>() {
            @Override
            public boolean equals(Document entity1, Document entity2) {

                // Documents count as equal when name, file, event, size, timestamp and type all
                // match.
                return (entity1.getDocument_name().equals(entity2.getDocument_name()) &&
                        entity1.getDocument_file().equals(entity2.getDocument_file()) &&
                        entity1.getEvent_id().equals(entity2.getEvent_id()) &&
                        entity1.getDocument_size().equals(entity2.getDocument_size()) &&
                        entity1.getDocument_ts().equals(entity2.getDocument_ts()) &&
                        entity1.getDocument_type().equals(entity2.getDocument_type()));
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getDocumentDao(), makeObjectFunc, compareFunc, sCurrentConventionId);

        // Group Handling
        QueryBuilder documentGroupQB = mDaoSession.getDocumentHaveUserGroupDao().queryBuilder();
        // Old links are found by joining on Document and filtering by the document convention,
        // then deleted one at a time.
        documentGroupQB.join(DocumentHaveUserGroupDao.Properties.Document_id, Document.class).where(DocumentDao.Properties.Convention_id.eq(sCurrentConventionId));
        if (documentGroupQB.count() != 0) {

            for (DocumentHaveUserGroup tmp : (List<DocumentHaveUserGroup>) documentGroupQB.list()) {
                mDaoSession.getDocumentHaveUserGroupDao().delete(tmp);
            }
        }

        List<DocumentHaveUserGroup> documentGroupList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject documentObject = jsonArray.getJSONObject(i);

                Long documentId = documentObject.getLong("document_id");

                // A document with null or missing groups gets no group links.
                if (!documentObject.isNull("groups")) {

                    JSONArray groups = (JSONArray) documentObject.get("groups");

                    for (int groupIterator = 0; groupIterator < groups.length(); groupIterator++) {
                        Long groupId = groups.getLong(groupIterator);

                        DocumentHaveUserGroup tmp = new DocumentHaveUserGroup();
                        tmp.setDocument_id(documentId);
                        tmp.setUserGroup_id(groupId);
                        documentGroupList.add(tmp);
                    }
                }
            } catch (JSONException e) {
            }
        }
        mDaoSession.getDocumentHaveUserGroupDao().insertInTx(documentGroupList);
    }

    /**
     * Reconciles beacon context hints. Start and end arrive in seconds and are stored in
     * milliseconds, so 1500 becomes 1500000.
     */
    private void insertContextHints(JSONArray jsonArray) {

        ObjectInsert<ContextHint> makeObjectFunc = new ObjectInsert<ContextHint>() {
            @Override
            public ContextHint insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("hint_id"));
                ContextHint newHint = new ContextHint(obj.getLong("hint_id"));
                newHint.setStart(obj.getLong("hint_start_unix_ts") * 1000);
                newHint.setEnd(obj.getLong("hint_end_unix_ts") * 1000);
                newHint.setCooldown(obj.getInt("hint_cooldown"));
                newHint.setTarget(obj.getString("hint_target"));
                // A hint without a region gets region id -1.
                newHint.setRegionID(obj.optLong("region_id", -1));
                newHint.setTeaser(obj.getString("hint_teaser"));
                newHint.setConvention_id(obj.getLong("convention_id"));
                // Sticky and exit are true only for the text "yes"; a missing key defaults to
                // "no".
                newHint.setSticky(obj.optString("hint_sticky", "no").equals("yes"));
                newHint.setExit(obj.optString("hint_on_exit", "no").equals("yes"));
                return newHint;
            }
        };

        Comparable<ContextHint> compareFunc = new Comparable<ContextHint>() {
            @Override
            public boolean equals(ContextHint entity1, ContextHint entity2) {

                return (entity1.getId() == entity2.getId() &&
                        entity1.getCooldown().equals(entity2.getCooldown()) &&
                        entity1.getEnd().equals(entity2.getEnd()) &&
                        entity1.getRegionID() == entity2.getRegionID() &&
                        entity1.getStart().equals(entity2.getStart()) &&
                        entity1.getTarget().equals(entity2.getTarget()) &&
                        entity1.getTeaser().equals(entity2.getTeaser()) &&
                        entity1.getSticky() == entity2.getSticky() &&
                        entity1.getExit() == entity2.getExit());
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getContextHintDao(), makeObjectFunc, compareFunc, sCurrentConventionId);
    }

    /**
     * Rebuilds context-hint-to-group links for this convention from the same hint array that
     * insertContextHints used.
     */
    private void insertContextHintsGroups(JSONArray newData) {
        Long startTime = System.currentTimeMillis();

        // delete old values
        QueryBuilder builder = mDaoSession.getContextHintHaveUserGroupDao().queryBuilder();
        // Old links are found by joining on ContextHint by id and filtering by the hint
        // convention; each deleted link is counted for the log.
        builder.join(ContextHintHaveUserGroupDao.Properties.ContextHint_id, ContextHint.class, ContextHintDao.Properties.Id)
                .where(ContextHintDao.Properties.Convention_id.eq(sCurrentConventionId));
        
        long entityCountAfter;
        long deleteCount = 0;

        if (builder.count() != 0) {
            for (ContextHintHaveUserGroup tmp : (List<ContextHintHaveUserGroup>) builder.list()) {
                mDaoSession.getContextHintHaveUserGroupDao().delete(tmp);
                deleteCount++;
            }
        }

        // insert new Groups
        List<ContextHintHaveUserGroup> contextHintHaveUserGroups = new ArrayList<>();

        for (int i = 0; i < newData.length(); i++) {

            try {
                JSONObject hintObject = newData.getJSONObject(i);

                Long contextHint_id = hintObject.getLong("hint_id");

                if (!hintObject.isNull("groups")) {

                    JSONArray groups = hintObject.getJSONArray("groups");

                    for (int o = 0; o < groups.length(); o++) {
                        Long groupId = groups.getLong(o);

                        ContextHintHaveUserGroup tmp = new ContextHintHaveUserGroup();
                        tmp.setContextHint_id(contextHint_id);
                        tmp.setUserGroup_id(groupId);
                        // New links are tagged with the static convention id rather than a value
                        // from the JSON.
                        tmp.setConvention_id(sCurrentConventionId);
                        contextHintHaveUserGroups.add(tmp);
                    }
                }
            } catch (JSONException e) {
            }
        }

        mDaoSession.getContextHintHaveUserGroupDao().insertInTx(contextHintHaveUserGroups);
        // Counted over the whole table via loadAll, across all conventions.
        entityCountAfter = mDaoSession.getContextHintHaveUserGroupDao().loadAll().size();
        long insertCount = contextHintHaveUserGroups.size();
        // Links are only deleted and inserted, never updated, so the logged update count is 0.
        long updateCount = 0;

        Log.d(TAG, "InsertContextHintsGroups ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Entities: " + entityCountAfter + " | Inserted: " + insertCount + " | Updated: " + updateCount + " | Deleted: " + deleteCount);                      // Nothing Updated

    }

    /**
     * Reconciles beacon regions; trackable is true only for "yes", and major and minor must be
     * integers.
     */
    private void insertBeaconRegions(JSONArray jsonArray) {

        ObjectInsert<BeaconRegion> makeObjectFunc = new ObjectInsert<BeaconRegion>() {
            @Override
            public BeaconRegion insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("region_id"));
                BeaconRegion newRegion = new BeaconRegion(obj.getLong("region_id"));
                newRegion.setName(obj.getString("region_name"));
                newRegion.setUuid(obj.getString("region_uuid"));
                newRegion.setMajor(obj.getInt("region_major"));
                newRegion.setMinor(obj.getInt("region_minor"));
                newRegion.setTrackable(obj.getString("region_trackable").equals("yes"));
                newRegion.setConvention_id(obj.getLong("convention_id"));
                return newRegion;
            }
        };

        Comparable<BeaconRegion> compareFunc = new Comparable<BeaconRegion>() {
            @Override
            public boolean equals(BeaconRegion entity1, BeaconRegion entity2) {

                return (entity1.getId() == entity2.getId() &&
                        entity1.getMajor().equals(entity2.getMajor()) &&
                        entity1.getMinor().equals(entity2.getMinor()) &&
                        entity1.getName().equals(entity2.getName()) &&
                        entity1.getUuid().equals(entity2.getUuid()) &&
                        entity1.getTrackable().equals(entity2.getTrackable()));
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getBeaconRegionDao(), makeObjectFunc, compareFunc, sCurrentConventionId);
    }

    private void insertProducts(JSONArray jsonArray) {

        ObjectInsert<Product> makeObjectFunc = new ObjectInsert<Product>() {
            @Override
            public Product insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("product_id"));
                Product newProduct = new Product(obj.getLong("product_id"));
                newProduct.setName(obj.getString("product_name"));
                newProduct.setTeaser(obj.getString("product_teaser"));
                newProduct.setThumbnail(obj.getString("product_thumbnail"));
                newProduct.setSort(obj.getInt("product_sort"));
                // Detail page and region ids are read through the inherited getLongValue helper
                // rather than getLong.
                newProduct.setDetailPageId(getLongValue(obj, "product_detail_page_id"));
                newProduct.setProductRegionID(getLongValue(obj, "region_id"));
                newProduct.setConvention_id(obj.getLong("convention_id"));
                return newProduct;
            }
        };

        Comparable<Product> compareFunc = new Comparable<Product>() {
            @Override
            public boolean equals(Product entity1, Product entity2) {

                // Products count as equal when id, name, teaser, thumbnail, sort, detail page and
                // region all match.
                return (entity1.getId() == entity2.getId() &&
                        entity1.getName().equals(entity2.getName()) &&
                        entity1.getTeaser().equals(entity2.getTeaser()) &&
                        entity1.getThumbnail().equals(entity2.getThumbnail()) &&
                        entity1.getSort().equals(entity2.getSort()) &&
                        entity1.getDetailPageId().equals(entity2.getDetailPageId()) &&
                        entity1.getProductRegionID() == entity2.getProductRegionID());
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getProductDao(), makeObjectFunc, compareFunc, sCurrentConventionId);
    }

    /**
     * Reconciles walls of ideas. The anonymous and comments flags go through
     * Utils.stringToBoolean, while image sharing and the like list are true only for "yes";
     * optional keys default to "no".
     */
    private void insertWallOfIdeas(JSONArray jsonArray) {

        ObjectInsert<WallOfIdea> makeObjectFunc = new ObjectInsert<WallOfIdea>() {
            @Override
            public WallOfIdea insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("wall_id"));

                return new WallOfIdea(
                        obj.getLong("wall_id"),
                        obj.getString("wall_name"),
                        Utils.stringToBoolean(obj.getString("wall_post_anonymous")),
                        obj.getString("wall_info_text"),
                        obj.optString("wall_share_image", "no").equals("yes"),
                        Utils.stringToBoolean(obj.optString("wall_comments", "no")),
                        obj.optString("wall_like_list", "no").equals("yes"),
                        obj.getLong("convention_id")
                );
            }
        };

        Comparable<WallOfIdea> compareFunc = new Comparable<WallOfIdea>() {
            @Override
            public boolean equals(WallOfIdea entity1, WallOfIdea entity2) {

                return (entity1.getId() == entity2.getId() &&
                        entity1.getName().equals(entity2.getName()) &&
                        entity1.getAnonymousAllowed() == entity2.getAnonymousAllowed() &&
                        entity1.getCommentsEnabled() == entity2.getCommentsEnabled() &&
                        entity1.getSharePicturesAllowed() == entity2.getSharePicturesAllowed() &&
                        entity1.getLikeListEnabled() == entity2.getLikeListEnabled() &&
                        entity1.getInfo().equals(entity2.getInfo()));
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getWallOfIdeaDao(), makeObjectFunc, compareFunc, sCurrentConventionId);

    }

    /**
     * Reconciles locations. region_id is kept as a string and may be null, and a missing beacon
     * threshold defaults to 0.0.
     */
    private void insertLocations(JSONArray jsonArray) {
        ObjectInsert<Locations> makeObjectFunc = new ObjectInsert<Locations>() {
            @Override
            public Locations insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("location_id"));

                return new Locations(
                        obj.getLong("location_id"),
                        obj.getString("location_name"),
                        obj.getString("location_popup"),
                        obj.getString("location_link_target"),
                        obj.optString("region_id", null),
                        obj.optDouble("location_beacon_threshold", 0.0),
                        obj.getInt("location_gamification_points"),
                        null,
                        false,
                        obj.getLong("convention_id")
                );


            }
        };

        Comparable<Locations> compareFunc = new Comparable<Locations>() {
            @Override
            public boolean equals(Locations entity1, Locations entity2) {

                // Region and beacon threshold are not compared, so a change in those alone does
                // not mark a location as changed.
                return (entity1.getId() == entity2.getId() &&
                        entity1.getName().equals(entity2.getName()) &&
                        entity1.getPopup().equals(entity2.getPopup()) &&
                        entity1.getLink_target().equals(entity2.getLink_target()) &&
                        entity1.getGamification_points().equals(entity2.getGamification_points()));
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getLocationsDao(), makeObjectFunc, compareFunc, sCurrentConventionId);
    }

    /**
     * Reconciles point-of-interest layers. The convention comes from the static id, not from the
     * JSON.
     */
    private void insertPOILayer(JSONArray jsonArray) {

        ObjectInsert<PoiLayer> makeObjectFunc = new ObjectInsert<PoiLayer>() {
            @Override
            public PoiLayer insert(List<Long> objects, JSONObject obj) throws JSONException {
                objects.add(obj.getLong("layer_id"));


                return new PoiLayer(
                        obj.optLong("layer_id"),
                        obj.optString("layer_image"),
                        obj.optInt("layer_position"),
                        obj.optInt("layer_width"),
                        obj.optInt("layer_height"),
                        obj.optString("layer_name"),
                        sCurrentConventionId
                );
            }
        };

        Comparable<PoiLayer> compareFunc = new Comparable<PoiLayer>() {
            @Override
            public boolean equals(PoiLayer entity1, PoiLayer entity2) {

                return (entity1.getId() == entity2.getId() &&
                        entity1.getImage().equals(entity2.getImage()) &&
                        entity1.getPosition().equals(entity2.getPosition()) &&
                        entity1.getWidth().equals(entity2.getWidth()) &&
                        entity1.getHeight().equals(entity2.getHeight()) &&
                        entity1.getName().equals(entity2.getName()));
            }

        };

        insertJSONArray(jsonArray, mDaoSession.getPoiLayerDao(), makeObjectFunc, compareFunc, sCurrentConventionId);

    }

    /**
     * Syncs points of interest for this convention by id. New ids are inserted, changed ones
     * updated, and stored ids returned by the difference helper deleted.
     */
    private void insertPOI(JSONArray entitiesFromRequest) {

        long startTime = System.currentTimeMillis();

        PoiDao mPOIDao;
        List<Poi> originList;
        List<Long> originListIds = new ArrayList<>();
        List<Long> newListIds = new ArrayList<>();

        mPOIDao = mDaoSession.getPoiDao();

        // The count taken here also bounds the loop that collects stored ids from the list fetched
        // right after.
        long entityCountBefore = mPOIDao.queryBuilder().where(PoiDao.Properties.Convention_id.eq(sCurrentConventionId)).count();

        try {
            originList = mPOIDao.queryBuilder().where(PoiDao.Properties.Convention_id.eq(sCurrentConventionId)).list();

            for (int o = 0; o < entityCountBefore; o++) {
                originListIds.add(originList.get(o).getId());
            }

            List<Poi> poiInsertList = new ArrayList<Poi>();
            List<Poi> poiUpdateList = new ArrayList<Poi>();

            for (int i = 0; i < entitiesFromRequest.length(); i++) {
                JSONObject object = entitiesFromRequest.getJSONObject(i);

                newListIds.add(object.getLong("poi_id"));

                // A missing poi_index falls back to the entry's array position, so the third entry
                // without one gets 2.
                Poi newEntry = new Poi(
                        object.getLong("poi_id"),
                        object.optInt("poi_index", i),
                        object.optString("poi_name"),
                        object.optString("poi_link"),
                        object.optInt("poi_y"),
                        object.optInt("poi_x"),
                        object.optString("poi_type"),
                        object.optString("poi_label"),
                        object.optString("poi_reference"),
                        object.optString("poi_color"),
                        object.optLong("layer_id"),
                        object.optLong("convention_id")
                );

                Poi existingEntry = null;

                // Looked up by id alone; an existing point is updated when any compared field
                // differs.
                existingEntry = mPOIDao.load(newEntry.getId());

                if (existingEntry == null) {
                    poiInsertList.add(newEntry);
                } else {                                                // Update
                    boolean entityHasSameContent = (newEntry.getId().equals(existingEntry.getId()) &&
                            newEntry.getName().equals(existingEntry.getName()) &&
                            newEntry.getLink().equals(existingEntry.getLink()) &&
                            newEntry.getPosition().equals(existingEntry.getPosition()) &&
                            newEntry.getX().equals(existingEntry.getX()) &&
                            newEntry.getY().equals(existingEntry.getY()) &&
                            newEntry.getType().equals(existingEntry.getType()) &&
                            newEntry.getLabel().equals(existingEntry.getLabel()) &&
                            newEntry.getReference().equals(existingEntry.getReference()) &&
                            newEntry.getColor().equals(existingEntry.getColor()) &&
                            newEntry.getPoiLayer_id().equals(existingEntry.getPoiLayer_id()));

                    if (!entityHasSameContent) {
                        poiUpdateList.add(newEntry);
                    }
                }
            }

            List<Long> deleteList = new ArrayList<>();
            // Ids returned for the stored and new id lists are deleted; the count includes only
            // ids that still exist in this convention.
            deleteList.addAll(Utils.getDifferencesListLong(originListIds, newListIds, "POI"));

            long deleteCount = 0;

            //delete objects we have to much
            for (Long objId : deleteList) {

                Poi objectToDelete = mDaoSession.getPoiDao().queryBuilder()
                        .where(PoiDao.Properties.Convention_id.eq(sCurrentConventionId),
                                PoiDao.Properties.Id.eq(objId))
                        .build().unique();

                if (objectToDelete != null) {
                    deleteCount++;
                }

                mDaoSession.getPoiDao().queryBuilder()
                        .where(PoiDao.Properties.Convention_id.eq(sCurrentConventionId),
                                PoiDao.Properties.Id.eq(objId))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }

            // Inserts and updates run after the deletes, each in its own transaction; a
            // JSONException earlier in the loop skips all of them.
            mDaoSession.getPoiDao().insertInTx(poiInsertList);
            mDaoSession.getPoiDao().updateInTx(poiUpdateList);

            long entityCountAfter = mPOIDao.queryBuilder().where(PoiDao.Properties.Convention_id.eq(sCurrentConventionId)).count();
            long insertCount     = poiInsertList.size();
            long updateCount     = poiUpdateList.size();

            Log.d(TAG, "InsertPOI ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Entities: " + entityCountAfter + " | Inserted: " + insertCount + " | Updated: " + updateCount + " | Deleted: " + deleteCount);

        } catch (JSONException e) {

        }
    }

}
