/*
 * Holds one NOMINEE_CATEGORY row: a primitive long id, an optional name and a nullable convention
 * id, which NomineeCategoryDao reads and writes.
 */
package net.caldetra.mea.model.greenDao;

import net.caldetra.mea.interfaces.Id;

/**
 * Entity mapped to table "NOMINEE_CATEGORY".
 */
public class NomineeCategory implements Id {

    /**
     * Primitive, so an unset id is 0 rather than null.
     */
    private long id;
    private String name;
    private Long convention_id;

    public NomineeCategory() {
    }

    public NomineeCategory(long id) {
        this.id = id;
    }

    public NomineeCategory(long id, String name, Long convention_id) {
        this.id = id;
        this.name = name;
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

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
