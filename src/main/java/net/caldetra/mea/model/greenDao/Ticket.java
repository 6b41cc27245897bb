/*
 * A plain data holder for one row of the "TICKET" table. Unlike the other entities here, its id is
 * a nullable Long. A Ticket can therefore exist with no key, and TicketDao lets the database
 * assign one on insert.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "TICKET".
 */
public class Ticket {

    /**
     * Null means the ticket has no key yet. TicketDao.hasKey tests exactly this field.
     */
    private Long id;
    private String checkInIdentifier;
    /**
     * Null is distinct from false; TicketDao stores it as SQL NULL rather than 0.
     */
    private Boolean lockSceenDisplay;
    private Long start;
    private Long end;
    private Long convention_id;

    public Ticket() {
    }

    public Ticket(Long id) {
        this.id = id;
    }

    /**
     * Sets every column value at once. readEntity in TicketDao relies on this parameter order.
     */
    public Ticket(Long id, String checkInIdentifier, Boolean lockSceenDisplay, Long start, Long end, Long convention_id) {
        this.id = id;
        this.checkInIdentifier = checkInIdentifier;
        this.lockSceenDisplay = lockSceenDisplay;
        this.start = start;
        this.end = end;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCheckInIdentifier() {
        return checkInIdentifier;
    }

    public void setCheckInIdentifier(String checkInIdentifier) {
        this.checkInIdentifier = checkInIdentifier;
    }

    public Boolean getLockSceenDisplay() {
        return lockSceenDisplay;
    }

    public void setLockSceenDisplay(Boolean lockSceenDisplay) {
        this.lockSceenDisplay = lockSceenDisplay;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(Long end) {
        this.end = end;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
