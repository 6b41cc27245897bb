/*
 * Holds one row of INSTANCES, one field per column, read and written by InstancesDao. id is a
 * primitive long, so it is never null and is 0 on a fresh object. The other non-String fields are
 * boxed, so null stands for SQL NULL.
 */
package net.caldetra.mea.model.marketDao;

/**
 * Entity mapped to table "INSTANCES".
 */
public class Instances {

    /**
     * Maps to the _id primary key. InstancesDao always binds it, so an object inserted without
     * setting id is stored with key 0.
     */
    private long id;
    private String icon;
    private String code;
    /**
     * Stored as INTEGER 1 or 0; null leaves the column NULL.
     */
    private Boolean publicAccess;
    private String name;
    private String desc;
    private String url;
    private Long lastAccess;

    public Instances() {
    }

    public Instances(long id) {
        this.id = id;
    }

    /**
     * The parameter order follows column indexes 0 to 7, which readEntity in InstancesDao relies
     * on when it passes cursor values by position.
     */
    public Instances(long id, String icon, String code, Boolean publicAccess, String name, String desc, String url, Long lastAccess) {
        this.id = id;
        this.icon = icon;
        this.code = code;
        this.publicAccess = publicAccess;
        this.name = name;
        this.desc = desc;
        this.url = url;
        this.lastAccess = lastAccess;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Boolean getPublicAccess() {
        return publicAccess;
    }

    public void setPublicAccess(Boolean publicAccess) {
        this.publicAccess = publicAccess;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getLastAccess() {
        return lastAccess;
    }

    public void setLastAccess(Long lastAccess) {
        this.lastAccess = lastAccess;
    }

}
