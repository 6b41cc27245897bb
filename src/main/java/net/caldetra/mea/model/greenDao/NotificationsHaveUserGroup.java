/*
 * Holds one row of the NOTIFICATIONS_HAVE_USER_GROUP table as a plain object, linking a
 * notification id, a user group id and a convention id, each a nullable Long, under its own Long
 * id; NotificationsHaveUserGroupDao reads and writes these fields by column position.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "NOTIFICATIONS_HAVE_USER_GROUP".
 */
public class NotificationsHaveUserGroup {

    /**
     * Null until the row is inserted; NotificationsHaveUserGroupDao.updateKeyAfterInsert then
     * stores the row id SQLite assigned.
     */
    private Long id;
    private Long Notifications_id;
    private Long UserGroup_id;
    private Long convention_id;

    public NotificationsHaveUserGroup() {
    }

    public NotificationsHaveUserGroup(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order 0 to 3 that NotificationsHaveUserGroupDao.readEntity
     * passes in.
     */
    public NotificationsHaveUserGroup(Long id, Long Notifications_id, Long UserGroup_id, Long convention_id) {
        this.id = id;
        this.Notifications_id = Notifications_id;
        this.UserGroup_id = UserGroup_id;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getNotifications_id() {
        return Notifications_id;
    }

    public void setNotifications_id(Long Notifications_id) {
        this.Notifications_id = Notifications_id;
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
