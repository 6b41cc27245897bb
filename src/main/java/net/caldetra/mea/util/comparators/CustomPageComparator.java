/*
 * Orders JSON page elements by the integer parsed from their "page_element_position" string, so
 * "3" sorts before "10"; if either value is missing or not a number, the pair counts as equal.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import org.json.JSONObject;

public class CustomPageComparator implements Comparator<JSONObject> {

    @Override
    public int compare(JSONObject obj1, JSONObject obj2) {
        int obj1Number;
        int obj2Number;
        try {
            obj1Number = Integer.parseInt(obj1.getString("page_element_position"));
            obj2Number = Integer.parseInt(obj2.getString("page_element_position"));
        } catch (Exception e) {
            return 0;
        }

        if (obj1Number < obj2Number)
            return -1;
        if (obj1Number > obj2Number)
            return 1;
        return 0;
    }
}
