package net.caldetra.mea.interfaces;

import java.util.List;

import net.caldetra.mea.util.AgendaFilterHelper.FilterData;

/**
 * Told by the agenda filter screen when the user applies a filter.
 */
public interface AgendaFilterCallbacks {

    /**
     * Called before updateFilter when the "live now" filter is switched on.
     */
    void onLiveFilterActivated();

    /**
     * The list holds every active filter; an empty list means no filter.
     */
    void updateFilter(List<FilterData> activeFilter);
}
