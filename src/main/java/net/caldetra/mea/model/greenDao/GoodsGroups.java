/*
 * Holds one GOODS_GROUPS row: a primitive long id, a name and a nullable convention id, with getId
 * implementing the method declared by Id.
 */
package net.caldetra.mea.model.greenDao;

import net.caldetra.mea.interfaces.Id;

/**
 * Entity mapped to table "GOODS_GROUPS".
 */
public class GoodsGroups implements Id {

    /**
     * Primitive, so it can never be null; the no-argument constructor leaves it 0 until setId or
     * another constructor sets it.
     */
    private long id;
    private String name;
    /**
     * A Long object rather than a primitive, so an unset convention is null rather than 0.
     */
    private Long convention_id;

    public GoodsGroups() {
    }

    public GoodsGroups(long id) {
        this.id = id;
    }

    public GoodsGroups(long id, String name, Long convention_id) {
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
