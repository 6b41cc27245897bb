/*
 * Orders conventions by numeric id so that a sort puts lower ids first.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.Convention;

/**
 * Orders conventions by id, ascending.
 */
public class CoventionIdComperator implements Comparator<Convention> {

    @Override
    public int compare(Convention c1, Convention c2) {
        long id1 = c1.getId();
        long id2 = c2.getId();

        if (id1 < id2)
            return -1;
        // Explicit checks return exactly -1, 0 or 1, and they cannot overflow the way subtracting
        // long ids into an int result could.
        if (id1 > id2)
            return 1;
        return 0;
    }
}
