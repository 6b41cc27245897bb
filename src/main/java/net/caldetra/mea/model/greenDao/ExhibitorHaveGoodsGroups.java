/*
 * Holds one row of EXHIBITOR_HAVE_GOODS_GROUPS, which pairs an exhibitor id with a goods-group id
 * under a convention id, and is read and written by ExhibitorHaveGoodsGroupsDao. Every field is a
 * nullable Long.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "EXHIBITOR_HAVE_GOODS_GROUPS".
 */
public class ExhibitorHaveGoodsGroups {

    /**
     * Null until the row is inserted; ExhibitorHaveGoodsGroupsDao then sets it from SQLite's row
     * id, and its hasKey treats null as not stored.
     */
    private Long id;
    private Long Exhibitor_id;
    private Long GoodsGroups_id;
    private Long convention_id;

    public ExhibitorHaveGoodsGroups() {
    }

    public ExhibitorHaveGoodsGroups(Long id) {
        this.id = id;
    }

    public ExhibitorHaveGoodsGroups(Long id, Long Exhibitor_id, Long GoodsGroups_id, Long convention_id) {
        this.id = id;
        this.Exhibitor_id = Exhibitor_id;
        this.GoodsGroups_id = GoodsGroups_id;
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

    public Long getGoodsGroups_id() {
        return GoodsGroups_id;
    }

    public void setGoodsGroups_id(Long GoodsGroups_id) {
        this.GoodsGroups_id = GoodsGroups_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
