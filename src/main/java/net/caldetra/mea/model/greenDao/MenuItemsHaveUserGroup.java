/*
 * Holds one menu-items/user-group row: its own nullable key plus three nullable Long ids, which
 * MenuItemsHaveUserGroupDao maps to four INTEGER columns in the order id, menu item, user group,
 * convention.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "MenuItems_have_UserGroup".
 */
public class MenuItemsHaveUserGroup {

    /**
     * Null until inserted; the DAO then sets it to SQLite's row id.
     */
    private Long id;
    private Long MenuItems_id;
    private Long UserGroup_id;
    private Long convention_id;

    /**
     * All fields stay null, so inserting this object lets SQLite pick the key.
     */
    public MenuItemsHaveUserGroup() {
    }

    public MenuItemsHaveUserGroup(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the DAO's column order 0 to 3.
     */
    public MenuItemsHaveUserGroup(Long id, Long MenuItems_id, Long UserGroup_id, Long convention_id) {
        this.id = id;
        this.MenuItems_id = MenuItems_id;
        this.UserGroup_id = UserGroup_id;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMenuItems_id() {
        return MenuItems_id;
    }

    public void setMenuItems_id(Long MenuItems_id) {
        this.MenuItems_id = MenuItems_id;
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
