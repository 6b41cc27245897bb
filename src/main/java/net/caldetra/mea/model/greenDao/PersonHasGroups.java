/*
 * Holds one row of the person_has_groups table, linking a Person by its String ID to a group by a
 * Long id, under its own Long row key that PersonHasGroupsDao fills in after insert.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "person_has_groups".
 */
public class PersonHasGroups {

    private Long id;
    /**
     * A String, matching the type of Person.ID, which it refers to.
     */
    private String Person_id;
    private Long group_id;

    public PersonHasGroups() {
    }

    public PersonHasGroups(Long id) {
        this.id = id;
    }

    public PersonHasGroups(Long id, String Person_id, Long group_id) {
        this.id = id;
        this.Person_id = Person_id;
        this.group_id = group_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPerson_id() {
        return Person_id;
    }

    public void setPerson_id(String Person_id) {
        this.Person_id = Person_id;
    }

    public Long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(Long group_id) {
        this.group_id = group_id;
    }

}
