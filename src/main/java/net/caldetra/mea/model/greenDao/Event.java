/*
 * Holds one row of the "events" table: each column is a plain field, and the two transient fields
 * are filled in by __setDaoSession once a DAO attaches the object. The Note and Convention
 * relations are loaded lazily by their foreign keys and cached together with the key they were
 * loaded for. The Block and EventsHaveSpeakers lists are queried once by this event's id and
 * cached until the matching reset method clears them. delete, update, refresh and every relation
 * load that reaches the database need an attached session first; without one they throw
 * DaoException.
 */
package net.caldetra.mea.model.greenDao;

import java.util.List;
import org.greenrobot.greendao.DaoException;

import net.caldetra.mea.interfaces.Id;

/**
 * Entity mapped to table "events".
 */
public class Event implements Id {

    /**
     * Primitive long, so it is never null and a new instance starts at 0; the to-many queries
     * filter on this value and EventDao.getKey returns it.
     */
    private long id;
    private String name;
    private String desc;
    private String hasDetail;
    private String type;
    /**
     * Boxed types throughout, so null is a third state: EventDao leaves null fields unbound when
     * writing and reads SQL NULL back as null.
     */
    private Float userRating;
    private Boolean isInPlanner;
    private Boolean livevoting;
    private Boolean eventrating;
    private Boolean eventsurvey;
    private Boolean notes;
    private Boolean question;
    private Boolean planner;
    private Boolean detail;
    private Boolean documents;
    private Boolean showTime;
    /**
     * Foreign key for getNote; changing it through setNote_id makes the next getNote reload,
     * because it no longer equals note__resolvedKey.
     */
    private Long note_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EventDao myDao;

    private Note note;

    /**
     * Key that the cached note was loaded for; null means nothing is cached yet.
     */
    private transient Long note__resolvedKey;

    private Convention convention;

    private transient Long convention__resolvedKey;

    /**
     * Null means not loaded yet, or reset; getBlockList fills it on the next call.
     */
    private List<Block> blockList;

    private List<EventsHaveSpeakers> eventsHaveSpeakersList;

    public Event() {
    }

    public Event(long id) {
        this.id = id;
    }

    /**
     * Argument order follows the column order, which EventDao.readEntity relies on when it builds
     * an Event from a cursor row.
     */
    public Event(long id, String name, String desc, String hasDetail, String type, Float userRating, Boolean isInPlanner, Boolean livevoting, Boolean eventrating, Boolean eventsurvey, Boolean notes, Boolean question, Boolean planner, Boolean detail, Boolean documents, Boolean showTime, Long note_id, Long convention_id) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.hasDetail = hasDetail;
        this.type = type;
        this.userRating = userRating;
        this.isInPlanner = isInPlanner;
        this.livevoting = livevoting;
        this.eventrating = eventrating;
        this.eventsurvey = eventsurvey;
        this.notes = notes;
        this.question = question;
        this.planner = planner;
        this.detail = detail;
        this.documents = documents;
        this.showTime = showTime;
        this.note_id = note_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also nulls myDao, which leaves the entity detached, so later active
        // operations throw.
        myDao = daoSession != null ? daoSession.getEventDao() : null;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getHasDetail() {
        return hasDetail;
    }

    public void setHasDetail(String hasDetail) {
        this.hasDetail = hasDetail;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Float getUserRating() {
        return userRating;
    }

    public void setUserRating(Float userRating) {
        this.userRating = userRating;
    }

    public Boolean getIsInPlanner() {
        return isInPlanner;
    }

    public void setIsInPlanner(Boolean isInPlanner) {
        this.isInPlanner = isInPlanner;
    }

    public Boolean getLivevoting() {
        return livevoting;
    }

    public void setLivevoting(Boolean livevoting) {
        this.livevoting = livevoting;
    }

    public Boolean getEventrating() {
        return eventrating;
    }

    public void setEventrating(Boolean eventrating) {
        this.eventrating = eventrating;
    }

    public Boolean getEventsurvey() {
        return eventsurvey;
    }

    public void setEventsurvey(Boolean eventsurvey) {
        this.eventsurvey = eventsurvey;
    }

    public Boolean getNotes() {
        return notes;
    }

    public void setNotes(Boolean notes) {
        this.notes = notes;
    }

    public Boolean getQuestion() {
        return question;
    }

    public void setQuestion(Boolean question) {
        this.question = question;
    }

    public Boolean getPlanner() {
        return planner;
    }

    public void setPlanner(Boolean planner) {
        this.planner = planner;
    }

    public Boolean getDetail() {
        return detail;
    }

    public void setDetail(Boolean detail) {
        this.detail = detail;
    }

    public Boolean getDocuments() {
        return documents;
    }

    public void setDocuments(Boolean documents) {
        this.documents = documents;
    }

    public Boolean getShowTime() {
        return showTime;
    }

    public void setShowTime(Boolean showTime) {
        this.showTime = showTime;
    }

    public Long getNote_id() {
        return note_id;
    }

    public void setNote_id(Long note_id) {
        this.note_id = note_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Note getNote() {
        Long __key = this.note_id;
        // Reloads when nothing is cached or note_id has changed since the last load. While note_id
        // is null, note__resolvedKey stays null, so every call takes this branch again.
        if (note__resolvedKey == null || !note__resolvedKey.equals(__key)) {
            __throwIfDetached();
            NoteDao targetDao = daoSession.getNoteDao();
            Note noteNew = targetDao.load(__key);
            // Assigns the note and its key under one lock so another thread never sees a note
            // paired with the wrong resolved key.
            synchronized (this) {
                note = noteNew;
            	note__resolvedKey = __key;
            }
        }
        return note;
    }

    public void setNote(Note note) {
        synchronized (this) {
            this.note = note;
            // Keeps the foreign key in step with the object, so clearing the note also clears
            // note_id. Recording the key as resolved means the next getNote returns this object
            // without a query.
            note_id = note == null ? null : note.getId();
            note__resolvedKey = note_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Same rule as getNote: for example, when convention_id changes from 3 to 4, the stored
        // key 3 no longer matches and the convention is loaded again.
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
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Block> getBlockList() {
        if (blockList == null) {
            __throwIfDetached();
            BlockDao targetDao = daoSession.getBlockDao();
            // Queried outside the lock, so two threads may both run this query on first access.
            List<Block> blockListNew = targetDao._queryEvent_BlockList(id);
            synchronized (this) {
                // Checked again under the lock so the first list stored wins and every caller gets
                // that same cached instance.
                if(blockList == null) {
                    blockList = blockListNew;
                }
            }
        }
        return blockList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBlockList() {
        // Synchronized on the same monitor the getter uses to store its result, so the clear and
        // the fill cannot interleave.
        blockList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EventsHaveSpeakers> getEventsHaveSpeakersList() {
        if (eventsHaveSpeakersList == null) {
            __throwIfDetached();
            EventsHaveSpeakersDao targetDao = daoSession.getEventsHaveSpeakersDao();
            // Filters by this event's id; with an unsaved id of 0 it uses that value as is.
            List<EventsHaveSpeakers> eventsHaveSpeakersListNew = targetDao._queryEvent_EventsHaveSpeakersList(id);
            synchronized (this) {
                if(eventsHaveSpeakersList == null) {
                    eventsHaveSpeakersList = eventsHaveSpeakersListNew;
                }
            }
        }
        return eventsHaveSpeakersList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEventsHaveSpeakersList() {
        eventsHaveSpeakersList = null;
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        // Detached entities fail here before reaching the DAO.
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
        // Only myDao is checked, and it is set together with daoSession, so passing this check
        // also means daoSession is non-null.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
