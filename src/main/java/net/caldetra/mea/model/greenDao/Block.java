/*
 * Holds one row of the blocks table and works as a greenDAO active entity. Each to-one relation to
 * Event, Day and Convention is loaded lazily through the attached session. The loaded object is
 * cached alongside the foreign key it was resolved for, and the link is fetched again once that
 * key changes. The to-many list of BlockHaveBlockCategory rows is loaded on first access and kept
 * until resetHaveBlockCategory clears it. delete, update and refresh only work after
 * __setDaoSession has attached the entity, and they throw DaoException otherwise.
 */
package net.caldetra.mea.model.greenDao;

import java.util.List;
import org.greenrobot.greendao.DaoException;

import net.caldetra.mea.interfaces.Id;

/**
 * Entity mapped to table "blocks".
 */
public class Block implements Id {

    private long id;

    private String start;
    private String end;
    private String room;
    private Boolean inPlaner;
    private Boolean needPlannerSync;
    private String parent_id;
    private String roomLink;
    private String booking;
    private Boolean isBooked;
    private Long startUnix;
    private Long endUnix;
    private Long Event_id;
    private Long Day_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BlockDao myDao;

    private Event event;

    /**
     * Holds the Event_id value that event was loaded for. When it differs from the current
     * Event_id, the cached event is out of date and getEvent loads it again.
     */
    private transient Long event__resolvedKey;

    private Day day;

    private transient Long day__resolvedKey;

    private Convention convention;

    private transient Long convention__resolvedKey;

    /**
     * Stays null until first read. getHaveBlockCategory fills it, and resetHaveBlockCategory
     * empties it again.
     */
    private List<BlockHaveBlockCategory> haveBlockCategory;

    public Block() {
    }

    public Block(long id) {
        this.id = id;
    }

    public Block(long id, String start, String end, String room, Boolean inPlaner, Boolean needPlannerSync, String parent_id, String roomLink, String booking, Boolean isBooked, Long startUnix, Long endUnix, Long Event_id, Long Day_id, Long convention_id) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.room = room;
        this.inPlaner = inPlaner;
        this.needPlannerSync = needPlannerSync;
        this.parent_id = parent_id;
        this.roomLink = roomLink;
        this.booking = booking;
        this.isBooked = isBooked;
        this.startUnix = startUnix;
        this.endUnix = endUnix;
        this.Event_id = Event_id;
        this.Day_id = Day_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, which detaches the entity so the active operations and
        // relation loads throw.
        myDao = daoSession != null ? daoSession.getBlockDao() : null;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStart() {
        return start;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public Boolean getInPlaner() {
        return inPlaner;
    }

    public void setInPlaner(Boolean inPlaner) {
        this.inPlaner = inPlaner;
    }

    public Boolean getNeedPlannerSync() {
        return needPlannerSync;
    }

    public void setNeedPlannerSync(Boolean needPlannerSync) {
        this.needPlannerSync = needPlannerSync;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getRoomLink() {
        return roomLink;
    }

    public void setRoomLink(String roomLink) {
        this.roomLink = roomLink;
    }

    public String getBooking() {
        return booking;
    }

    public void setBooking(String booking) {
        this.booking = booking;
    }

    public Boolean getIsBooked() {
        return isBooked;
    }

    public void setIsBooked(Boolean isBooked) {
        this.isBooked = isBooked;
    }

    public Long getStartUnix() {
        return startUnix;
    }

    public void setStartUnix(Long startUnix) {
        this.startUnix = startUnix;
    }

    public Long getEndUnix() {
        return endUnix;
    }

    public void setEndUnix(Long endUnix) {
        this.endUnix = endUnix;
    }

    public Long getEvent_id() {
        return Event_id;
    }

    public void setEvent_id(Long Event_id) {
        this.Event_id = Event_id;
    }

    public Long getDay_id() {
        return Day_id;
    }

    public void setDay_id(Long Day_id) {
        this.Day_id = Day_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Event getEvent() {
        Long __key = this.Event_id;
        // While Event_id is null, resolvedKey also stays null, so each call repeats the lookup and
        // throws if the entity is detached. Changing Event_id through setEvent_id alone makes the
        // keys differ, so the next call reloads.
        if (event__resolvedKey == null || !event__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EventDao targetDao = daoSession.getEventDao();
            Event eventNew = targetDao.load(__key);
            // Only the store of the object and its key is synchronized, so the load itself can run
            // twice under contention. Whichever result is stored last is the one returned.
            synchronized (this) {
                event = eventNew;
            	event__resolvedKey = __key;
            }
        }
        return event;
    }

    public void setEvent(Event event) {
        synchronized (this) {
            this.event = event;
            // Keeps the foreign key and the resolved key in step with the object passed in, so the
            // next getEvent returns it without a database load. Passing null clears both.
            Event_id = event == null ? null : event.getId();
            event__resolvedKey = Event_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Day getDay() {
        Long __key = this.Day_id;
        // Uses the same resolve-on-key-change rule as getEvent, applied to Day_id.
        if (day__resolvedKey == null || !day__resolvedKey.equals(__key)) {
            __throwIfDetached();
            DayDao targetDao = daoSession.getDayDao();
            Day dayNew = targetDao.load(__key);
            synchronized (this) {
                day = dayNew;
            	day__resolvedKey = __key;
            }
        }
        return day;
    }

    public void setDay(Day day) {
        synchronized (this) {
            this.day = day;
            Day_id = day == null ? null : day.getId();
            day__resolvedKey = Day_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Uses the same resolve-on-key-change rule as getEvent, applied to convention_id.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            synchronized (this) {
                convention = conventionNew;
            	convention__resolvedKey = __key;
            }
        }
        return convention;
    }

    public void setConvention(Convention convention) {
        synchronized (this) {
            this.convention = convention;
            // Setting the object also rewrites convention_id, so a later update() stores the new
            // foreign key.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<BlockHaveBlockCategory> getHaveBlockCategory() {
        if (haveBlockCategory == null) {
            __throwIfDetached();
            BlockHaveBlockCategoryDao targetDao = daoSession.getBlockHaveBlockCategoryDao();
            // Looks up the link rows by this block's id.
            List<BlockHaveBlockCategory> haveBlockCategoryNew = targetDao._queryBlock_HaveBlockCategory(id);
            synchronized (this) {
                // A second check inside the lock means that if two threads both queried, the first
                // list stored wins and the later result is discarded.
                if(haveBlockCategory == null) {
                    haveBlockCategory = haveBlockCategoryNew;
                }
            }
        }
        return haveBlockCategory;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHaveBlockCategory() {
        // Only drops the cached list. The next getHaveBlockCategory runs a fresh query.
        haveBlockCategory = null;
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
    * Entity must attached to an entity context.
    */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
    * Entity must attached to an entity context.
    */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        // myDao is set only by __setDaoSession, so an entity built with new and never loaded or
        // inserted through a DAO counts as detached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
