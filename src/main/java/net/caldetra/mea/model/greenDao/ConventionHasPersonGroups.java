/*
 * Plain row holder for the CONVENTION_HAS_PERSON_GROUPS table, linking a group id to a convention
 * id; ConventionHasPersonGroupsDao reads and writes it.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "CONVENTION_HAS_PERSON_GROUPS".
 */
public class ConventionHasPersonGroups {

    /**
     * Nullable: stays null until insert, when the DAO copies the SQLite row id into it.
     */
    private Long id;
    private Long group_id;
    private Long convention_id;

    public ConventionHasPersonGroups() {
    }

    public ConventionHasPersonGroups(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the table's column order used by readEntity.
     */
    public ConventionHasPersonGroups(Long id, Long group_id, Long convention_id) {
        this.id = id;
        this.group_id = group_id;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(Long group_id) {
        this.group_id = group_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
