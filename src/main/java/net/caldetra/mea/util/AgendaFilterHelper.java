package net.caldetra.mea.util;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.R;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

import java.util.List;

/**
 * Filter entries of the agenda (general switches, categories, rooms) and the rows that show them
 * in the agenda filter screen.
 */
public class AgendaFilterHelper {

    /** Name of the category filter that matches sessions without a category. */
    public static final String UNCATEGORIZED_FILTER = "Uncategorized";

    public enum eType {
        GENERAL, CATEGORY, ROOM
    }

    /**
     * One filter: general filters are told apart by their localized name, categories by id (the
     * uncategorized one by name) and rooms by the room name. isCmsFilter marks filters the menu
     * entry sets, which the user cannot remove.
     */
    public static class FilterData {
        private final String icon;
        private final String name;
        private final Long id;
        private final int color;
        private final eType type;
        private boolean isCmsFilter = false;

        public FilterData(String icon, String name, Long id, int color, eType type) {
            this.icon = icon;
            this.name = name;
            this.id = id;
            this.color = color;
            this.type = type;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public Long getId() {
            return id;
        }

        public int getColor() {
            return color;
        }

        public eType getType() {
            return type;
        }

        public boolean isCmsFilter() {
            return isCmsFilter;
        }

        public void setCmsFilter(boolean cmsFilter) {
            isCmsFilter = cmsFilter;
        }

        /**
         * Two entries are the same filter when type, name and id match; icon, color and the CMS
         * flag do not count.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof FilterData)) return false;
            FilterData other = (FilterData) o;
            return type == other.type
                    && (name == null ? other.name == null : name.equals(other.name))
                    && (id == null ? other.id == null : id.equals(other.id));
        }

        @Override
        public int hashCode() {
            int result = type != null ? type.hashCode() : 0;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            return 31 * result + (id != null ? id.hashCode() : 0);
        }
    }

    public static boolean isFilterActive(FilterData data, List<FilterData> activeFilter) {
        return activeFilter != null && activeFilter.contains(data);
    }

    /**
     * A row with the filter's icon glyph and name (general and room filters), not attached to
     * container; the checkmark shows when isActive, the divider hides on the last row.
     */
    public static View generateIconAgendaFilterItem(FilterData data, ViewGroup container, boolean isActive, boolean isLast) {
        View item = LayoutInflater.from(container.getContext()).inflate(R.layout.item_filter_icon, container, false);

        MeaIcoMoonTextView icon = (MeaIcoMoonTextView) item.findViewById(R.id.icon);
        icon.setText(data.getIcon());
        icon.setTextColor(MeaColor.getInstance().getFontColor());
        AccessibilityHelper.Companion.blockFocus(icon);

        fillRow(item, data, isActive, isLast);
        return item;
    }

    /**
     * A row with a dot in the category colour and the filter's name, not attached to container.
     */
    public static View generateCircleAgendaFilterItem(FilterData data, ViewGroup container, boolean isActive, boolean isLast) {
        View item = LayoutInflater.from(container.getContext()).inflate(R.layout.item_filter, container, false);

        View circle = item.findViewById(R.id.circle);
        circle.getBackground().mutate().setColorFilter(data.getColor(), PorterDuff.Mode.SRC_ATOP);

        fillRow(item, data, isActive, isLast);
        return item;
    }

    private static void fillRow(View item, FilterData data, boolean isActive, boolean isLast) {
        MeaRegularTextView filterName = (MeaRegularTextView) item.findViewById(R.id.filterName);
        filterName.setText(data.getName());
        filterName.setTextColor(MeaColor.getInstance().getFontColor());

        item.findViewById(R.id.checkmark).setVisibility(isActive ? View.VISIBLE : View.GONE);
        if (isLast) {
            item.findViewById(R.id.divider).setVisibility(View.GONE);
        }
    }
}
