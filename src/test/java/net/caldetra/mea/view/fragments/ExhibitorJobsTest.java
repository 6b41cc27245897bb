package net.caldetra.mea.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.testing.AppDriver;
import net.caldetra.mea.view.activities.ImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * From the Energy Summit dashboard: exhibitors (list, favourites, details, map),
 * product groups, products, sponsors (tile and list), the venue map and a location link.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorJobsTest {

    /** The first shown view with this id, or with this content description (images have no text). */
    static View shown(AppDriver app, int id, String description) {
        View found = find(app.activity.getWindow().getDecorView(), id, description);
        if (found == null) {
            throw new AssertionError("nothing shown with id " + id + " / " + description + "; the screen shows " + app.visibleTexts());
        }
        return found;
    }

    private static View find(View view, int id, String description) {
        if (!view.isShown()) {
            return null;
        }
        if (id != 0 ? view.getId() == id : description.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, description);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static AppDriver click(AppDriver app, View view) throws InterruptedException {
        view.performClick();
        return app.settle();
    }

    private static AppDriver dashboard() throws Exception {
        return AppDriver.loginAs("anna", "Summit#2024");
    }

    // A-Z list, a starred exhibitor in the favourites tab
    @Test
    public void exhibitorListAndFavourites() throws Exception {
        AppDriver app = dashboard().menu("Exhibitors");
        List<String> list = app.visibleTexts();
        assertTrue(list.toString(), list.containsAll(Arrays.asList("All (3)", "GridCoop eG", "Solarwerk AG", "Windkraft GmbH")));
        assertTrue(list.indexOf("GridCoop eG") < list.indexOf("Solarwerk AG"));

        app.tap("Windkraft GmbH").tap("Add to favourites");
        List<String> favourites = app.menu("Exhibitors").tap(favouritesTab(app)).visibleTexts();
        assertTrue(favourites.toString(), favourites.contains("Windkraft GmbH"));
        assertFalse(favourites.contains("GridCoop eG"));
    }

    // the product groups; a group opens the exhibitor list filtered to it (its two exhibitors)
    @Test
    public void productGroupOpensItsExhibitors() throws Exception {
        AppDriver app = dashboard().menu("Product groups");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Solar", "Wind", "Grids")));
        List<String> grids = app.tap("Grids").visibleTexts();
        assertTrue(grids.toString(), grids.containsAll(Arrays.asList("Selected goods groups", "Grids", "All (2)")));
        assertFalse(grids.contains("Windkraft GmbH"));
    }

    private static String favouritesTab(AppDriver app) {
        for (String text : app.visibleTexts()) {
            if (text.startsWith("Favorites (")) {
                return text;
            }
        }
        throw new AssertionError(app.visibleTexts().toString());
    }

    // details from the dashboard's exhibitor slider; the location opens the map, also when built again
    @Test
    public void exhibitorDetailsShowBoothDocumentsEventsAndMap() throws Exception {
        AppDriver app = dashboard().tap("Solarwerk AG");
        List<String> details = app.visibleTexts();
        assertTrue(details.toString(), details.containsAll(Arrays.asList("Solar modules and inverters.", "Hall A, booth 12",
                "Exhibitor guide", "Solar parks in practice", "Show on map")));

        List<String> map = app.tap("Show on map").visibleTexts();
        assertTrue(map.toString(), map.toString().contains("Solarwerk AG (52.52100, 13.41100)"));
        map = app.recreate().visibleTexts();  // the map is built again from its saved state
        assertTrue(map.toString(), map.toString().contains("Solarwerk AG (52.52100, 13.41100)"));
    }

    @Test
    public void productsListShowsTeasers() throws Exception {
        List<String> products = dashboard().menu("Products").visibleTexts();
        assertTrue(products.toString(), products.containsAll(Arrays.asList("Module X400", "400 W module", "Turbine T5", "5 MW turbine")));
        assertTrue(products.indexOf("Module X400") < products.indexOf("Turbine T5"));
    }

    // the dashboard's sponsor tile opens the sponsors by category; a logo opens its sponsor
    @Test
    public void sponsorTileOpensSponsorsAndLogoOpensSponsor() throws Exception {
        AppDriver app = dashboard();
        List<String> sponsors = click(app, shown(app, R.id.sponsorImage1, null)).visibleTexts();
        assertTrue(sponsors.toString(), sponsors.containsAll(Arrays.asList("Gold", "Silver")));

        List<String> sponsor = click(app, shown(app, 0, "Solarwerk AG")).visibleTexts();
        assertTrue(sponsor.toString(), sponsor.contains("Hall A, booth 12"));
    }

    // layers, markers and legend on the CMS floor plan; a marker's pop-up opens its exhibitor
    @Test
    public void venueMapShowsMarkersAndOpensPoi() throws Exception {
        AppDriver app = dashboard().menu("Venue map").tap("Continue");
        List<String> map = app.visibleTexts();
        assertTrue(map.toString(), map.containsAll(Arrays.asList("Hall A", "Outdoor", "Legend", "12", "Hall A stage")));

        // turned to landscape, the layer opens full screen
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        app.controller.configurationChange();
        android.content.Intent full = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), full.getComponent().getClassName());
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, full).setup().get();
        app.settle();
        assertNotNull(((ImageView) ((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0)).getDrawable());
        org.robolectric.RuntimeEnvironment.setQualifiers("+port");
        app.controller.configurationChange();

        List<String> poi = app.tap("12").tap("Open exhibitor").visibleTexts();
        assertTrue(poi.toString(), poi.contains("Hall A, booth 12"));
    }

    // from a session: its room link opens the map with the room's pop-up; the room's link
    // opens the agenda of that room
    @Test
    public void sessionRoomOpensItsPoiAndTheRoomsAgenda() throws Exception {
        AppDriver app = dashboard().menu("Programme").tap(AgendaJobsTest.day(-1)).tap("Opening keynote").tap("Hall A");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Hall A stage", "Open room")));

        List<String> agenda = app.tap("Open room").visibleTexts();
        assertTrue(agenda.toString(), agenda.contains("Opening keynote") && !agenda.contains("Grid workshop"));
    }

    // an exhibitor's location link shows the location's pop-up text in the app (this one has no map)
    @Test
    public void locationLinkShowsPopup() throws Exception {
        AppDriver app = dashboard().tap("GridCoop eG");
        assertFalse(app.visibleTexts().toString(), app.visibleTexts().contains("Show on map"));  // no coordinates, no map

        List<String> shown = app.tap("Lab check-in").visibleTexts();
        assertTrue(shown.toString(), shown.toString().contains("You found the Lab."));
    }
}
