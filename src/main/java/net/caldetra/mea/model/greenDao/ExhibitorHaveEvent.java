/*
 * Holds one row of EXHIBITOR_HAVE_EVENT, which pairs an exhibitor id with an event id under a
 * convention id, and is read and written by ExhibitorHaveEventDao. All fields are nullable Longs.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "EXHIBITOR_HAVE_EVENT".
 */
public class ExhibitorHaveEvent {

    /**
     * Stays null until an insert through ExhibitorHaveEventDao sets it from the row id SQLite
     * assigns; hasKey relies on that null.
     */
    private Long id;
    private Long Exhibitor_id;
    private Long Event_id;
    private Long convention_id;

    public ExhibitorHaveEvent() {
    }

    public ExhibitorHaveEvent(Long id) {
        this.id = id;
    }

    public ExhibitorHaveEvent(Long id, Long Exhibitor_id, Long Event_id, Long convention_id) {
        this.id = id;
        this.Exhibitor_id = Exhibitor_id;
        this.Event_id = Event_id;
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

    public Long getEvent_id() {
        return Event_id;
    }

    public void setEvent_id(Long Event_id) {
        this.Event_id = Event_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
