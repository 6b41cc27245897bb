/*
 * Holds one row of the sponsors table as an object implementing Id. SponsorDao builds it from a
 * cursor row through the seven-argument constructor or the setters, and binds it back through the
 * getters in the same column order. The category and convention ids are kept only as numbers;
 * unlike Survey, nothing here loads the related objects.
 */
package net.caldetra.mea.model.greenDao;

import net.caldetra.mea.interfaces.Id;

/**
 * Entity mapped to table "sponsors".
 */
public class Sponsor implements Id {

    /**
     * Primitive, so it defaults to 0, and SponsorDao stores that 0 as the key.
     */
    private long id;
    private String title;
    private String link;
    /**
     * Boxed, like the two foreign ids below, so that a NULL column stays null instead of becoming
     * 0.
     */
    private Long sort;
    private String pic;
    /**
     * Stored in column SPONSOR_CATEGORY_ID.
     */
    private Long SponsorCategory_id;
    private Long convention_id;

    public Sponsor() {
    }

    public Sponsor(long id) {
        this.id = id;
    }

    public Sponsor(long id, String title, String link, Long sort, String pic, Long SponsorCategory_id, Long convention_id) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.sort = sort;
        this.pic = pic;
        this.SponsorCategory_id = SponsorCategory_id;
        this.convention_id = convention_id;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Long getSort() {
        return sort;
    }

    public void setSort(Long sort) {
        this.sort = sort;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public Long getSponsorCategory_id() {
        return SponsorCategory_id;
    }

    public void setSponsorCategory_id(Long SponsorCategory_id) {
        this.SponsorCategory_id = SponsorCategory_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
