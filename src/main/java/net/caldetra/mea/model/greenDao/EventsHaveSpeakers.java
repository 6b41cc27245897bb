/*
 * Holds one events_have_speakers row linking an event to a speaker by Speaker_id, plus to-one
 * links to a Person and a Convention loaded lazily through the DaoSession. getPerson and
 * getConvention compare the current foreign key with the key they last resolved, and query the
 * matching DAO only when it differs. The relation setters update the object, the key and the
 * resolved key together. The DAO supplies the session when it attaches the entity; before that,
 * delete, update, refresh and the lazy loads throw DaoException.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "events_have_speakers".
 */
public class EventsHaveSpeakers {

    private Long id;
    private Long Event_id;
    private String Speaker_id;
    private Integer position;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EventsHaveSpeakersDao myDao;

    private Person person;

    /**
     * The Speaker_id value the cached person was loaded for; a mismatch with Speaker_id makes
     * getPerson load again.
     */
    private transient String person__resolvedKey;

    private Convention convention;

    private transient Long convention__resolvedKey;

    public EventsHaveSpeakers() {
    }

    public EventsHaveSpeakers(Long id) {
        this.id = id;
    }

    public EventsHaveSpeakers(Long id, Long Event_id, String Speaker_id, Integer position, Long convention_id) {
        this.id = id;
        this.Event_id = Event_id;
        this.Speaker_id = Speaker_id;
        this.position = position;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao follows the session, so passing null detaches the entity, and __throwIfDetached
        // then reports it.
        myDao = daoSession != null ? daoSession.getEventsHaveSpeakersDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEvent_id() {
        return Event_id;
    }

    public void setEvent_id(Long Event_id) {
        this.Event_id = Event_id;
    }

    public String getSpeaker_id() {
        return Speaker_id;
    }

    public void setSpeaker_id(String Speaker_id) {
        this.Speaker_id = Speaker_id;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Person getPerson() {
        String __key = this.Speaker_id;
        // Reloads when nothing is resolved yet or Speaker_id has changed since, e.g. after
        // setSpeaker_id. A null Speaker_id never counts as resolved, so each call with it goes to
        // the DAO again.
        if (person__resolvedKey == null || !person__resolvedKey.equals(__key)) {
            __throwIfDetached();
            PersonDao targetDao = daoSession.getPersonDao();
            Person personNew = targetDao.load(__key);
            // Only the assignment of the object and its resolved key is synchronized; the DAO load
            // above runs outside the lock.
            synchronized (this) {
                person = personNew;
            	person__resolvedKey = __key;
            }
        }
        return person;
    }

    public void setPerson(Person person) {
        synchronized (this) {
            this.person = person;
            // Takes the foreign key from Person.getID(), or null when no person is given. Setting
            // the resolved key too means the next getPerson returns this object without a query.
            Speaker_id = person == null ? null : person.getID();
            person__resolvedKey = Speaker_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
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
            // The foreign key and resolved key follow the Convention's id, so getConvention won't
            // reload it.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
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
        // myDao stays null until __setDaoSession receives a session, e.g. for an entity built with
        // new and not yet attached by its DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
