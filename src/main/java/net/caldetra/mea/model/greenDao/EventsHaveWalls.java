/*
 * Plain holder for one row of EVENTS_HAVE_WALLS, filled and read by EventsHaveWallsDao. It keeps
 * no DAO session and loads no related objects, so its foreign keys are bare numbers.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "EVENTS_HAVE_WALLS".
 */
public class EventsHaveWalls {

    /**
     * Boxed id. Null means the row is not yet stored: the DAO then binds no id, so SQLite picks
     * one on insert, and hasKey reports false.
     */
    private Long id;
    private String name;
    private Integer position;
    /**
     * Primitive foreign keys default to 0 when never set. They are always written, matching the
     * NOT NULL columns.
     */
    private long Event_id;
    private long WallOfIdea_id;
    private Long convention_id;

    public EventsHaveWalls() {
    }

    public EventsHaveWalls(Long id) {
        this.id = id;
    }

    public EventsHaveWalls(Long id, String name, Integer position, long Event_id, long WallOfIdea_id, Long convention_id) {
        this.id = id;
        this.name = name;
        this.position = position;
        this.Event_id = Event_id;
        this.WallOfIdea_id = WallOfIdea_id;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public long getEvent_id() {
        return Event_id;
    }

    public void setEvent_id(long Event_id) {
        this.Event_id = Event_id;
    }

    public long getWallOfIdea_id() {
        return WallOfIdea_id;
    }

    public void setWallOfIdea_id(long WallOfIdea_id) {
        this.WallOfIdea_id = WallOfIdea_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
