/*
 * Holds one link row tying a document id to a user group id within a convention, all as plain
 * nullable numbers. It carries no session and no relation objects, so it is only read and written
 * through its DAO.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "Document_have_UserGroup".
 */
public class DocumentHaveUserGroup {

    /**
     * Nullable, unlike the Day and Document keys: null marks an entity not yet stored, and the DAO
     * fills the id in after insert.
     */
    private Long id;
    private Long Document_id;
    private Long UserGroup_id;
    private Long convention_id;

    public DocumentHaveUserGroup() {
    }

    public DocumentHaveUserGroup(Long id) {
        this.id = id;
    }

    public DocumentHaveUserGroup(Long id, Long Document_id, Long UserGroup_id, Long convention_id) {
        this.id = id;
        this.Document_id = Document_id;
        this.UserGroup_id = UserGroup_id;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDocument_id() {
        return Document_id;
    }

    public void setDocument_id(Long Document_id) {
        this.Document_id = Document_id;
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
