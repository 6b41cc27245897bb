package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.MetaFieldOptions;

/**
 * Orders the options of a profile select field by their position, ascending; options without a
 * position go last.
 */
public class MetaFieldOptionComparator implements Comparator<MetaFieldOptions> {

    @Override
    public int compare(MetaFieldOptions option1, MetaFieldOptions option2) {
        Integer position1 = option1.getPosition();
        Integer position2 = option2.getPosition();
        if (position1 == null || position2 == null) {
            return position1 == null ? (position2 == null ? 0 : 1) : -1;
        }
        return position1.compareTo(position2);
    }
}
