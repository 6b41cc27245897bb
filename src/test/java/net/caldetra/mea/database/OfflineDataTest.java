/*
 * Builds offline payloads in memory and imports them with OfflineData.insertOfflineData, then
 * reads them back through BlockQueries, DayQueries, PersonQueries, GalleryQueries and
 * ExhibitorQueries, the way the agenda and search use them. Each test fills every key in KEYS with
 * an empty array and then overwrites the few arrays it needs, using the block and event helpers
 * for the agenda rows. The current convention is set before each import. Blocks are edited through
 * the DAO where a test needs planner, booking or own-appointment state. The database is emptied
 * before every test because it persists between tests.
 */
package net.caldetra.mea.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.DayQueries;
import net.caldetra.mea.database.customQueries.ExhibitorQueries;
import net.caldetra.mea.database.customQueries.GalleryQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbum;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.AgendaFilterHelper;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offline import (OfflineDataController) read back as the agenda shows it (stubs/data offline.json shapes). */
@RunWith(RobolectricTestRunner.class)
public class OfflineDataTest {

    /**
     * Lists every top-level array of an offline payload, so that each test's payload carries all
     * of them even when most are empty.
     */
    private static final String[] KEYS = {"days", "block_categories", "blocks", "events", "event_persons",
            "events_have_persons", "events_have_quiz", "events_have_walls", "nominee_categories", "nominees",
            "exhibitors", "exhibitors_have_documents", "exhibitors_have_events", "good_groups",
            "exhibitors_have_good_groups", "sponsors", "sponsor_categories", "news", "photos", "photo_albums",
            "albums_have_photos", "pages", "tags", "lead_questions", "lead_question_options", "groups",
            "group_is_in_group", "beacon_context_hints", "beacon_regions", "products", "poi_layer", "pois", "quiz",
            "documents", "walls_of_ideas", "votings", "event_votings", "voting_questions", "voting_options", "locations"};

    /**
     * Every block sits on day 101 of convention 1 in category 1 and room "Hall A". The parent is
     * JSONObject.NULL for a top-level block or the parent's id as a string. The groups argument is
     * raw JSON array text such as "[]" or "[40]".
     */
    private static JSONObject block(long id, String start, String end, Object parent, long event, String groups) throws Exception {
        return new JSONObject("{\"block_start\":\"" + start + "\",\"block_end\":\"" + end + "\",\"block_room\":\"Hall A\","
                + "\"block_room_link\":\"\",\"booking\":\"\",\"day_id\":101,\"convention_id\":1,\"block_categories\":[1],"
                + "\"groups\":" + groups + "}").put("block_id", id).put("block_parent_id", parent).put("event_id", event);
    }

    /**
     * Every event has the same description, type and options; only its id and name differ.
     */
    private static JSONObject event(long id, String name) throws Exception {
        return new JSONObject("{\"event_desc\":\"<p>x</p>\",\"event_type\":\"event\",\"convention_id\":1,"
                + "\"event_options\":{\"detail\":1,\"planner\":1,\"show_time\":1}}").put("event_id", id).put("event_name", name);
    }

    @Before
    public void emptyDatabase() {
        ConventionQueries.getInstance().deleteMeaContent(); // the app's database outlives one test
    }

    @Test
    public void agendaOfADayShowsTheGuestsSessionsInTimeOrderWithSubSessionsAndSpeakers() throws Exception {
        JSONObject offline = new JSONObject();
        for (String key : KEYS) offline.put(key, new JSONArray());
        offline.put("days", new JSONArray("[{\"day_id\":101,\"day_date\":\"2030-05-02\",\"convention_id\":1}]"));
        offline.put("block_categories", new JSONArray("[{\"category_id\":1,\"category_name\":\"Keynote\","
                + "\"category_position\":\"1\",\"category_color\":\"#C62828\",\"convention_id\":1}]"));
        offline.put("events", new JSONArray().put(event(201, "Opening keynote")).put(event(202, "Solar parks"))
                .put(event(203, "Q&A")).put(event(204, "VIP lunch")));
        // Blocks are added out of time order (11:00 before 09:00), so the expected agenda order
        // has to come from the start times, not from insertion order.
        offline.put("blocks", new JSONArray()
                .put(block(302, "11:00:00", "12:00:00", JSONObject.NULL, 202, "[]"))
                .put(block(301, "09:00:00", "10:00:00", JSONObject.NULL, 201, "[]"))
                .put(block(303, "09:30:00", "10:00:00", "301", 203, "[]"))
                .put(block(304, "12:00:00", "13:00:00", JSONObject.NULL, 204, "[40]")));
        offline.put("event_persons", new JSONArray("[{\"person_id\":\"s-ada\",\"person_title\":\"Prof.\","
                + "\"person_firstname\":\"Ada\",\"person_lastname\":\"Vogel\",\"person_photo\":\"\",\"person_thumbnail\":\"\","
                + "\"person_email\":\"\",\"person_company\":\"TU\",\"person_position\":\"\",\"person_desc\":\"\","
                + "\"person_city\":\"Berlin\",\"person_deleted\":\"no\"}]"));
        // Links speaker s-ada to event 201 at position 1. This link is the only thing that lets
        // the speaker query and the name search find the keynote.
        offline.put("events_have_persons", new JSONArray("[{\"event_id\":201,\"person_id\":\"s-ada\",\"position\":1,\"convention_id\":1}]"));

        GlobalPreferences.getInstance().setCurrentConvention("1");
        // The convention is made current before the import, and the import is given the same id,
        // 1L.
        new OfflineData().insertOfflineData(offline.toString(), 1L);

        List<Day> days = DayQueries.getInstance().getDayList();
        assertEquals(1, days.size());
        List<String> agenda = new ArrayList<>();
        for (EventData item : BlockQueries.getInstance().getEventDataByDay(days.get(0), false, true)) {
            agenda.add(item.mBlock.getStart() + " " + item.mBlock.getEvent().getName());
        }
        // the VIP lunch is for group 40 only; the Q&A is a sub-session of the keynote
        assertEquals("[09:00:00 Opening keynote, 09:30:00 Q&A, 11:00:00 Solar parks]", agenda.toString());

        // Only event 201 has a row in events_have_persons, so exactly one person is expected.
        List<Person> speakers = new PersonQueries().getSpeakerForEvent(201);
        assertEquals(1, speakers.size());
        assertEquals("Vogel", speakers.get(0).getLastname());

        // the agenda search finds a session by its speaker's name
        List<EventData> found = BlockQueries.getInstance().getBlocksBySearch("Vogel", null, false, false);
        // The search term matches neither an event name nor a description, so the keynote is found
        // only through its linked speaker's last name.
        assertEquals(1, found.size());
        assertEquals("Opening keynote", found.get(0).mBlock.getEvent().getName());
        assertEquals("[Opening keynote]", searched("Ada", null).toString());  // and by first name
    }

    /**
     * Runs the agenda search and collects a name for each hit: the event name for a block, or the
     * title of an own appointment when the hit has no block.
     */
    private static List<String> searched(String term, List<Long> categories) {
        List<String> names = new ArrayList<>();
        for (EventData item : BlockQueries.getInstance().getBlocksBySearch(term, categories, false, false)) {
            names.add(item.mBlock != null ? item.mBlock.getEvent().getName() : item.mCustomEvent.getTitle());
        }
        return names;
    }

    // the category filter matches whole ids (10 is not 0, which stands for "no category"); a
    // deleted own appointment is not found by its description; a block of a convention other than
    // the current one is found by its id
    @Test
    public void searchKeepsToChosenCategoriesAndLiveAppointments() throws Exception {
        JSONObject offline = new JSONObject();
        for (String key : KEYS) offline.put(key, new JSONArray());
        offline.put("days", new JSONArray("[{\"day_id\":101,\"day_date\":\"2030-05-02\",\"convention_id\":1}]"));
        offline.put("events", new JSONArray().put(event(201, "Opening keynote")).put(event(205, "Solar storage")));
        offline.put("blocks", new JSONArray().put(block(301, "09:00:00", "10:00:00", JSONObject.NULL, 201, "[]"))
                .put(block(305, "11:00:00", "12:00:00", JSONObject.NULL, 205, "[]").put("block_categories", new JSONArray())));
        GlobalPreferences.getInstance().setCurrentConvention("1");
        new OfflineData().insertOfflineData(offline.toString(), 1L);
        // Adds an own appointment on day 101 whose description contains "storage". As the note
        // above the test says, it is a deleted one, so the searches below must not return it.
        DatabaseController.getDaoSession().getCustomEventDao().insert(new CustomEvent(null, "Old plan", "Solar storage tour",
                "10:00", "10:30", "2030-05-02", null, null, "0", 101L, true, false, false, 1L));

        // Category 10 is neither block 305's missing category (0) nor block 301's category 1, so
        // nothing matches.
        assertEquals("[]", searched("Solar", Arrays.asList(10L)).toString());
        // Id 0 stands for "no category", which selects block 305, and "Solar storage" contains the
        // term.
        assertEquals("[Solar storage]", searched("Solar", Arrays.asList(0L)).toString());
        // "storage" also appears in the own appointment's description, but only the session is
        // expected, because the appointment is deleted.
        assertEquals("[Solar storage]", searched("storage", null).toString());

        GlobalPreferences.getInstance().setCurrentConvention("2");
        // After switching to convention 2, block 301 is still loaded when convention "1" is passed
        // explicitly.
        assertNotNull(BlockQueries.getInstance().getBlockById(301, "1"));
    }

    // a menu entry that shows only planned and booked sessions lists the sessions that are both
    @Test
    public void plannerAndBookingMenuFiltersTogether() throws Exception {
        JSONObject offline = new JSONObject();
        for (String key : KEYS) offline.put(key, new JSONArray());
        offline.put("days", new JSONArray("[{\"day_id\":101,\"day_date\":\"2030-05-02\",\"convention_id\":1}]"));
        offline.put("events", new JSONArray().put(event(201, "Opening keynote")).put(event(202, "Solar parks")).put(event(203, "Q&A")));
        offline.put("blocks", new JSONArray().put(block(301, "09:00:00", "10:00:00", JSONObject.NULL, 201, "[]"))
                .put(block(302, "11:00:00", "12:00:00", JSONObject.NULL, 202, "[]")).put(block(303, "13:00:00", "14:00:00", JSONObject.NULL, 203, "[]")));
        GlobalPreferences.getInstance().setCurrentConvention("1");
        new OfflineData().insertOfflineData(offline.toString(), 1L);
        // After this loop, 301 is both planned and booked, 302 is booked only, and 303 is planned
        // only.
        for (Block block : DatabaseController.getDaoSession().getBlockDao().loadAll()) {
            block.setInPlaner(block.getId() != 302);
            block.setIsBooked(block.getId() != 303);
            DatabaseController.getDaoSession().getBlockDao().update(block);
        }
        List<AgendaFilterHelper.FilterData> filters = new ArrayList<>();
        for (LKey key : new LKey[]{LKey.SCHEDULE_LBL_MY_PLANNER, LKey.SCHEDULE_LBL_BOOKING}) {
            // Each filter carries the localized label of the planner or booking entry and is
            // marked as a CMS filter. This matches how a menu entry's planner and booking flags
            // show up as filters.
            filters.add(new AgendaFilterHelper.FilterData(null, L.get(key), null, 0, AgendaFilterHelper.eType.GENERAL));
            filters.get(filters.size() - 1).setCmsFilter(true);
        }
        List<String> shown = new ArrayList<>();
        // Null items and items without a block are skipped, so only sessions are compared. Of the
        // three, only 301 passes both filters.
        for (EventData item : BlockQueries.getInstance().getEventDataByFilter(filters, DayQueries.getInstance().getDayList().get(0), false, true, false)) {
            if (item != null && item.mBlock != null) shown.add(item.mBlock.getEvent().getName());
        }
        assertEquals("[Opening keynote]", shown.toString());
    }

    // photos of several albums come album by album; exhibitors of several conventions are deleted
    @Test
    public void queriesOverSeveralIdsCoverEachOfThem() {
        GlobalPreferences.getInstance().setCurrentConvention("1");
        // Each pair is {album id, photo id}: album 1 holds 601 and 602, album 2 holds 603 and 604.
        // The int constructor argument reuses the photo id.
        long[][] albumPhotos = {{1, 601}, {1, 602}, {2, 603}, {2, 604}};
        for (long[] link : albumPhotos) {
            DatabaseController.getDaoSession().getPhotoDao().insert(new Photo(link[1], "p" + link[1], "", "", (int) link[1], 1L));
            DatabaseController.getDaoSession().getPhotoHavePhotoAlbumDao().insert(new PhotoHavePhotoAlbum(null, link[1], link[0], 1L));
        }
        GalleryQueries.getInstance().setSort(GalleryQueries.eGallerySort.position);
        List<Long> photos = new ArrayList<>();
        for (Photo photo : GalleryQueries.getInstance().getPhotosFromMultipleAlbums(Arrays.asList(1L, 2L))) photos.add(photo.getId());
        // With position sort, photos come album by album in the order the album ids were given.
        assertEquals("[601, 602, 603, 604]", photos.toString());

        // One exhibitor is created for each of conventions 1, 2 and 3.
        for (long convention = 1; convention <= 3; convention++) {
            Exhibitor exhibitor = new Exhibitor(convention);
            exhibitor.setConvention_id(convention);
            DatabaseController.getDaoSession().getExhibitorDao().insert(exhibitor);
        }
        ExhibitorQueries.getsInstance().deleteExhibitorsByConventionIds(Arrays.asList(1L, 2L));
        List<Long> left = new ArrayList<>();
        for (Exhibitor exhibitor : DatabaseController.getDaoSession().getExhibitorDao().loadAll()) left.add(exhibitor.getConvention_id());
        // Deleting conventions 1 and 2 in one call must remove both, leaving only the exhibitor of
        // convention 3.
        assertEquals("[3]", left.toString());
    }
}
