/*
 * Holds one row of News_have_UserGroup, which pairs a news id with a user-group id under a
 * convention id. All four fields are nullable Long values; a null id lets SQLite assign one when
 * NewsHaveUserGroupDao inserts the row.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "News_have_UserGroup".
 */
public class NewsHaveUserGroup {

    private Long id;
    private Long News_id;
    private Long UserGroup_id;
    private Long convention_id;

    public NewsHaveUserGroup() {
    }

    /**
     * Sets only the key; the other three fields stay null.
     */
    public NewsHaveUserGroup(Long id) {
        this.id = id;
    }

    public NewsHaveUserGroup(Long id, Long News_id, Long UserGroup_id, Long convention_id) {
        this.id = id;
        this.News_id = News_id;
        this.UserGroup_id = UserGroup_id;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getNews_id() {
        return News_id;
    }

    public void setNews_id(Long News_id) {
        this.News_id = News_id;
    }

    public Long getUserGroup_id() {
        return UserGroup_id;
    }

    public void setUserGroup_id(Long UserGroup_id) {
        this.UserGroup_id = UserGroup_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
