/*
 * Holds one row of EXHIBITOR_HAVE_DOCUMENT, which pairs an exhibitor id with a document id under a
 * convention id, and is read and written by ExhibitorHaveDocumentDao. Every field is a nullable
 * Long.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "EXHIBITOR_HAVE_DOCUMENT".
 */
public class ExhibitorHaveDocument {

    /**
     * Null means the row has not been inserted yet: ExhibitorHaveDocumentDao.hasKey then returns
     * false, and an insert leaves _id unbound so SQLite chooses it.
     */
    private Long id;
    private Long Exhibitor_id;
    private Long Document_id;
    private Long convention_id;

    public ExhibitorHaveDocument() {
    }

    public ExhibitorHaveDocument(Long id) {
        this.id = id;
    }

    public ExhibitorHaveDocument(Long id, Long Exhibitor_id, Long Document_id, Long convention_id) {
        this.id = id;
        this.Exhibitor_id = Exhibitor_id;
        this.Document_id = Document_id;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getExhibitor_id() {
        return Exhibitor_id;
    }

    public void setExhibitor_id(Long Exhibitor_id) {
        this.Exhibitor_id = Exhibitor_id;
    }

    public Long getDocument_id() {
        return Document_id;
    }

    public void setDocument_id(Long Document_id) {
        this.Document_id = Document_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
