/*
 * Holds one LOCATIONS row as a plain entity with a getter and a setter for each column, and no
 * session or relation logic. LocationsDao fills it through the full constructor or the setters and
 * reads it back through the getters when binding statements. Every field except id is boxed, so a
 * SQL NULL comes back as null instead of a default value.
 */
package net.caldetra.mea.model.greenDao;

import net.caldetra.mea.interfaces.Id;

/**
 * Entity mapped to table "LOCATIONS".
 */
public class Locations implements Id {

    /**
     * Primitive, so the no-argument constructor leaves it at 0 and it can never be null; it maps
     * to the NOT NULL _id key.
     */
    private long id;
    private String name;
    private String popup;
    private String link_target;
    private String region_id;
    private Double beacon_threshold;
    private Integer gamification_points;
    private Long visited_ts;
    /**
     * Has three states, null, true and false, which LocationsDao stores as NULL, 1 and 0.
     */
    private Boolean needSync;
    private Long convention_id;

    public Locations() {
    }

    public Locations(long id) {
        this.id = id;
    }

    /**
     * The parameter order matches the column order, which LocationsDao.readEntity relies on when
     * it passes values by position.
     */
    public Locations(long id, String name, String popup, String link_target, String region_id, Double beacon_threshold, Integer gamification_points, Long visited_ts, Boolean needSync, Long convention_id) {
        this.id = id;
        this.name = name;
        this.popup = popup;
        this.link_target = link_target;
        this.region_id = region_id;
        this.beacon_threshold = beacon_threshold;
        this.gamification_points = gamification_points;
        this.visited_ts = visited_ts;
        this.needSync = needSync;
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

    public String getPopup() {
        return popup;
    }

    public void setPopup(String popup) {
        this.popup = popup;
    }

    public String getLink_target() {
        return link_target;
    }

    public void setLink_target(String link_target) {
        this.link_target = link_target;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public Double getBeacon_threshold() {
        return beacon_threshold;
    }

    public void setBeacon_threshold(Double beacon_threshold) {
        this.beacon_threshold = beacon_threshold;
    }

    public Integer getGamification_points() {
        return gamification_points;
    }

    public void setGamification_points(Integer gamification_points) {
        this.gamification_points = gamification_points;
    }

    public Long getVisited_ts() {
        return visited_ts;
    }

    public void setVisited_ts(Long visited_ts) {
        this.visited_ts = visited_ts;
    }

    public Boolean getNeedSync() {
        return needSync;
    }

    public void setNeedSync(Boolean needSync) {
        this.needSync = needSync;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
