/*
 * Plain holder for one row of the matching-list/user-group table. It has its own key plus three
 * ids: matching list, user group and convention. All four are nullable Longs that
 * MatchingListHaveUserGroupDao maps to columns in the order id, list, group, convention.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "MATCHING_LIST_HAVE_USER_GROUP".
 */
public class MatchingListHaveUserGroup {

    /**
     * Row key; stays null until the DAO's insert path writes the SQLite row id back through setId.
     */
    private Long id;
    private Long MatchingList_id;
    private Long UserGroup_id;
    private Long convention_id;

    /**
     * Leaves every field null, so inserting such an object lets SQLite assign the key.
     */
    public MatchingListHaveUserGroup() {
    }

    public MatchingListHaveUserGroup(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order the DAO reads, columns 0 to 3.
     */
    public MatchingListHaveUserGroup(Long id, Long MatchingList_id, Long UserGroup_id, Long convention_id) {
        this.id = id;
        this.MatchingList_id = MatchingList_id;
        this.UserGroup_id = UserGroup_id;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMatchingList_id() {
        return MatchingList_id;
    }

    public void setMatchingList_id(Long MatchingList_id) {
        this.MatchingList_id = MatchingList_id;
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
