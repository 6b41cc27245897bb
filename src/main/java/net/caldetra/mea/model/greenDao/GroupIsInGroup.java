/*
 * Plain holder for one GROUP_IS_IN_GROUP row with three nullable Long values: id, groupID and
 * parentID. It has no session and loads no relations, and GroupIsInGroupDao reads and writes it
 * through these getters and setters.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "GROUP_IS_IN_GROUP".
 */
public class GroupIsInGroup {

    /**
     * Null until it is set, or until an insert writes the new row id back.
     */
    private Long id;
    private Long groupID;
    private Long parentID;

    public GroupIsInGroup() {
    }

    public GroupIsInGroup(Long id) {
        this.id = id;
    }

    public GroupIsInGroup(Long id, Long groupID, Long parentID) {
        this.id = id;
        this.groupID = groupID;
        this.parentID = parentID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGroupID() {
        return groupID;
    }

    public void setGroupID(Long groupID) {
        this.groupID = groupID;
    }

    public Long getParentID() {
        return parentID;
    }

    public void setParentID(Long parentID) {
        this.parentID = parentID;
    }

}
