/*
 * Sorts JSON page elements with the comparator and checks that positions stored as strings are
 * compared as numbers, and that an element without the position key compares equal instead of
 * failing.
 */
package net.caldetra.mea.util.comparators;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Custom CMS pages show their elements in the order of "page_element_position". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the comparator needs Android's org.json only, not the app
public class CustomPageComparatorTest {

    private static JSONObject element(String position, String text) throws Exception {
        // The position is put as a string, so the comparator has to parse it to order the elements
        // numerically.
        return new JSONObject().put("page_element_position", position).put("text", text);
    }

    @Test
    public void pageElementsAreOrderedNumericallyByPosition() throws Exception {
        List<JSONObject> elements = new ArrayList<>();
        elements.add(element("10", "footer"));
        elements.add(element("2", "image"));
        elements.add(element("1", "headline"));
        // Numeric order gives 1, 2, 10; plain string order would put "10" before "2" and fail the
        // asserts.
        Collections.sort(elements, new CustomPageComparator());
        assertEquals("headline", elements.get(0).getString("text"));
        assertEquals("image", elements.get(1).getString("text"));
        assertEquals("footer", elements.get(2).getString("text"));
    }

    @Test
    public void elementWithoutPositionComparesEqual() throws Exception {
        JSONObject noPosition = new JSONObject().put("text", "x");
        // An element without a position against one at position 1 yields 0.
        assertEquals(0, new CustomPageComparator().compare(noPosition, element("1", "y")));
    }
}
