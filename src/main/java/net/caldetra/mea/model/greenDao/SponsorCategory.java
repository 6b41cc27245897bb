/*
 * Holds one row of the sponsorcategory table as an object implementing Id. SponsorCategoryDao
 * fills it through the five-argument constructor or the setters, and reads it back through the
 * getters in the same column order.
 */
package net.caldetra.mea.model.greenDao;

import net.caldetra.mea.interfaces.Id;

/**
 * Entity mapped to table "sponsorcategory".
 */
public class SponsorCategory implements Id {

    /**
     * Primitive, so the no-argument constructor leaves it at 0, and SponsorCategoryDao stores that
     * 0 as the key.
     */
    private long id;
    private String categoryName;
    /**
     * Boxed Long, like convention_id, so a NULL column stays null instead of reading as 0.
     */
    private Long categoryPosition;
    private String display;
    private Long convention_id;

    public SponsorCategory() {
    }

    public SponsorCategory(long id) {
        this.id = id;
    }

    public SponsorCategory(long id, String categoryName, Long categoryPosition, String display, Long convention_id) {
        this.id = id;
        this.categoryName = categoryName;
        this.categoryPosition = categoryPosition;
        this.display = display;
        this.convention_id = convention_id;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public Long getCategoryPosition() {
        return categoryPosition;
    }

    public void setCategoryPosition(Long categoryPosition) {
        this.categoryPosition = categoryPosition;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
