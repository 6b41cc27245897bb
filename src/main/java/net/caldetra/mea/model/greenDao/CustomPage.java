/*
 * Holds one CUSTOM_PAGE row as plain fields with getters and setters, which CustomPageDao reads
 * and writes.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "CUSTOM_PAGE".
 */
public class CustomPage {

    /**
     * A primitive key, so a page built with the no-argument constructor has id 0 rather than null,
     * and CustomPageDao always binds it.
     */
    private long page_id;
    private String page_key;
    private String page_name;
    private String data;
    /**
     * Boxed, so a missing convention link stays null and maps to a NULL column.
     */
    private Long convention_id;

    public CustomPage() {
    }

    public CustomPage(long page_id) {
        this.page_id = page_id;
    }

    /**
     * The argument order matches the column order that CustomPageDao.readEntity reads.
     */
    public CustomPage(long page_id, String page_key, String page_name, String data, Long convention_id) {
        this.page_id = page_id;
        this.page_key = page_key;
        this.page_name = page_name;
        this.data = data;
        this.convention_id = convention_id;
    }

    public long getPage_id() {
        return page_id;
    }

    public void setPage_id(long page_id) {
        this.page_id = page_id;
    }

    public String getPage_key() {
        return page_key;
    }

    public void setPage_key(String page_key) {
        this.page_key = page_key;
    }

    public String getPage_name() {
        return page_name;
    }

    public void setPage_name(String page_name) {
        this.page_name = page_name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
