/*
 * Holds one NOMINEE row: a primitive long id and category id, which cannot be null, three optional
 * texts and a nullable convention id. NomineeDao maps it to and from the table, and the getId
 * override returns the stored key.
 */
package net.caldetra.mea.model.greenDao;

import net.caldetra.mea.interfaces.Id;

/**
 * Entity mapped to table "NOMINEE".
 */
public class Nominee implements Id {

    /**
     * Primitive, so it is 0 until set, and NomineeDao binds it on every insert.
     */
    private long id;
    private String name;
    private String description;
    private String url;
    /**
     * Primitive like id, matching the NOT NULL NOMINEE_CATEGORY_ID column; the no-arg constructor
     * leaves it 0.
     */
    private long NomineeCategory_id;
    private Long convention_id;

    public Nominee() {
    }

    public Nominee(long id) {
        this.id = id;
    }

    public Nominee(long id, String name, String description, String url, long NomineeCategory_id, Long convention_id) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.url = url;
        this.NomineeCategory_id = NomineeCategory_id;
        this.convention_id = convention_id;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getNomineeCategory_id() {
        return NomineeCategory_id;
    }

    public void setNomineeCategory_id(long NomineeCategory_id) {
        this.NomineeCategory_id = NomineeCategory_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
