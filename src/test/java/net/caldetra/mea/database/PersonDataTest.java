/*
 * Imports person lists in the shape the native person endpoint sends through
 * PersonData.insertPersons, then reads them back as a group person list via PersonQueries. It
 * covers a full import, deltas that delete or change a person, the stored sync timestamp, and the
 * checkin sort with daily checkin turned on. The last test binds a dashboard slider card once
 * before any person exists and again after an import and refreshData, then checks that the card
 * shows the person. The database is emptied before each test because it persists between tests.
 */
package net.caldetra.mea.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.adapter.DashboardSliderRecyclerViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The native person list (PersonController.fetchPersons) read back as a person list of one group shows it. */
@RunWith(RobolectricTestRunner.class)
public class PersonDataTest {

    /**
     * Defaults the last checkin to JSON null, meaning the person was never checked in.
     */
    private static String person(String id, String first, String last, String group, String visible) {
        return person(id, first, last, group, visible, "null");
    }

    private static String person(String id, String first, String last, String group, String visible, String checkin) {
        // The e-mail address is built from the id, so the "<>" in the expected strings shows that
        // no address was returned at all, not that one was blank.
        return "{\"person_id\":\"" + id + "\",\"person_title\":\"\",\"person_firstname\":\"" + first + "\","
                + "\"person_lastname\":\"" + last + "\",\"person_photo\":\"\",\"person_thumbnail\":\"\","
                + "\"person_email\":\"" + id + "@example.org\",\"person_company\":\"TU\",\"person_position\":\"\","
                + "\"person_desc\":\"\",\"person_city\":\"Berlin\",\"person_deleted\":\"no\",\"person_unix_ts\":1700000000,"
                + "\"setup_complete_unix_ts\":null,\"groups\":[\"" + group + "\"],\"person_ticket\":\"\",\"belongs_to_convention\":true,"
                + "\"profile\":{\"visible\":\"" + visible + "\",\"person_chat\":\"no\",\"person_email_flag\":\"no\",\"checkin\":\"1\",\"last_checkin_unix_ts\":" + checkin + "}}";
    }

    private static List<String> speakers() {
        return speakers("name");
    }

    /**
     * Lists group 20 only, in the given sort order, as "First Last <email>".
     */
    private static List<String> speakers(String sort) {
        PersonQueries queries = new PersonQueries();
        queries.setGroupIds(new ArrayList<>(Collections.singletonList(20L)));
        List<String> names = new ArrayList<>();
        for (Person p : queries.getPersonListWithGroupSorted(sort, false, false)) {
            names.add(p.getFirstname() + " " + p.getLastname() + " <" + p.getEmail() + ">");
        }
        return names;
    }

    @Before
    public void emptyDatabase() {
        ConventionQueries.getInstance().deleteMeaContent(); // the app's database outlives one test
    }

    @Test
    public void groupListShowsVisibleMembersByLastNameAndADeltaRemovesDeletedOnes() throws Exception {
        GlobalPreferences.getInstance().setCurrentConvention("1");
        // Four persons are sent: Ada and Tom are visible in group 20, Ben is in group 10, and
        // "Hidden Aal" is in group 20 but has visible "no".
        new PersonData().insertPersons("{\"timestamp\":\"1700000000\",\"meta\":[],\"data\":["
                + person("s-ada", "Ada", "Vogel", "20", "yes") + "," + person("s-tom", "Tom", "Adler", "20", "yes") + ","
                + person("p-ben", "Ben", "Kurz", "10", "yes") + "," + person("s-hid", "Hidden", "Aal", "20", "no") + "]}", false, 1L);

        // guests (email_flag false) get no e-mail addresses
        assertEquals("[Tom Adler <>, Ada Vogel <>]", speakers().toString());
        // The payload's timestamp is stored as the convention's last person sync.
        assertEquals("1700000000", new PersonQueries().getTimestampOfLastSyncPersonList(1L));

        // A delta may carry only the id, the deleted flag and an empty profile. Tom is then
        // removed from the list, and the sync timestamp moves on to 1700000100.
        new PersonData().insertPersons("{\"timestamp\":\"1700000100\",\"data\":["
                + "{\"person_id\":\"s-tom\",\"person_deleted\":\"yes\",\"profile\":{}}]}", false, 1L);
        assertEquals("[Ada Vogel <>]", speakers().toString());
        assertEquals("1700000100", new PersonQueries().getTimestampOfLastSyncPersonList(1L));

        // a delta that changes only the company reaches the stored person
        new PersonData().insertPersons("{\"timestamp\":\"1700000200\",\"data\":["
                + person("s-ada", "Ada", "Vogel", "20", "yes").replace("\"TU\"", "\"KIT\"") + "]}", false, 1L);
        assertEquals("KIT", DatabaseController.getDaoSession().getPersonDao().load("s-ada").getCompany());
    }

    @Test
    public void checkinSortedListWithDailyCheckinShowsOnlyTodaysCheckins() throws Exception {
        GlobalPreferences.getInstance().setCurrentConvention("1");
        // Daily checkin is turned on for convention 1, and its timezone is stored before the
        // persons arrive. The Europe/Berlin timezone sets the day that counts as today.
        GlobalPreferences.getInstance().setDailyCheckin(true, "1");
        new ConventionData().insertConventionData("[{\"convention_id\":1,\"convention_timezone\":\"Europe/Berlin\"}]");
        // Timestamps are in seconds. Ada checked in just now, Tom three days earlier (now minus
        // 259200), and Eve never (null), so only Ada counts as checked in today.
        long now = System.currentTimeMillis() / 1000;
        new PersonData().insertPersons("{\"timestamp\":\"1\",\"data\":["
                + person("s-ada", "Ada", "Vogel", "20", "yes", String.valueOf(now)) + ","
                + person("s-tom", "Tom", "Adler", "20", "yes", String.valueOf(now - 3 * 86400)) + ","
                + person("s-eve", "Eve", "Berg", "20", "yes") + "]}", false, 1L);

        // the dashboard's person tile sorted by "checkin" (TileCreator)
        assertEquals("[Ada Vogel <>]", speakers("checkin").toString());
    }

    // the dashboard's person slider shows grey placeholders until the persons arrive; a card
    // first bound as a placeholder then shows its person as any other card does
    @Test
    public void placeholderCardReboundForAPersonShowsTheName() throws Exception {
        GlobalPreferences.getInstance().setCurrentConvention("1");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        // The activity gets the app's theme before any card view is inflated from it.
        activity.setTheme(R.style.AppTheme);
        RecyclerView slider = new RecyclerView(activity);
        slider.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        DashboardSliderRecyclerViewAdapter adapter = new DashboardSliderRecyclerViewAdapter(activity, 20L, false, "name", "name", 10, false);
        DashboardSliderRecyclerViewAdapter.SliderViewHolder card = adapter.onCreateViewHolder(slider, 0);
        // No person exists yet, so this first bind draws the placeholder card.
        adapter.onBindViewHolder(card, 0);

        new PersonData().insertPersons("{\"timestamp\":\"1\",\"data\":[" + person("s-ada", "Ada", "Vogel", "20", "yes") + "]}", false, 1L);
        // refreshData reloads the persons imported just before. Binding the same holder again must
        // then undo the placeholder look.
        adapter.refreshData();
        adapter.onBindViewHolder(card, 0);
        TextView firstName = card.itemView.findViewById(R.id.sliderItemFirstName);
        TextView lastName = card.itemView.findViewById(R.id.sliderItemLastName);
        assertEquals(View.VISIBLE, firstName.getVisibility());
        assertEquals("Ada", firstName.getText().toString());
        // A card that was once a placeholder must keep no grey background or left margin on the
        // last-name field, so it looks like any other card.
        assertNull(lastName.getBackground());
        assertEquals(0, ((LinearLayout.LayoutParams) lastName.getLayoutParams()).leftMargin);
    }
}
