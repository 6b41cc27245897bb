/*
 * Holds one row of the events_have_votings table and lazily loads the Event, Survey and Convention
 * rows that its three foreign-key fields point to. EventsHaveVotingsDao fills the fields from a
 * cursor and calls __setDaoSession when it attaches the entity. Until then, the relation getters
 * and delete, update and refresh throw DaoException. Each relation caches the loaded object
 * together with the key it was loaded for. Changing an id through its plain setter therefore
 * causes a reload on the next getter call, while the object setters change object, id and cached
 * key together under the entity's lock.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "events_have_votings".
 */
public class EventsHaveVotings {

    /**
     * Primary key. It is a primitive, so an entity built with the no-argument constructor holds 0,
     * and the DAO binds this value on every insert instead of leaving the key to the database.
     */
    private long id;
    private Boolean send;
    private String event_voting_name;
    private Integer voting_position;
    /**
     * Foreign key read by getEvent. setEvent_id changes it without touching the cached Event, and
     * getEvent notices this by comparing it with event__resolvedKey.
     */
    private long Event_id;
    private long surveyId;
    /**
     * Boxed and nullable, unlike Event_id and surveyId, so a row may have no convention. For the
     * same reason, setConvention accepts null where the other two object setters throw.
     */
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EventsHaveVotingsDao myDao;

    private Event event;

    /**
     * Key that the cached event was loaded for. Null means nothing has been loaded or set yet.
     */
    private transient Long event__resolvedKey;

    private Survey survey;

    private transient Long survey__resolvedKey;

    private Convention convention;

    private transient Long convention__resolvedKey;

    public EventsHaveVotings() {
    }

    public EventsHaveVotings(long id) {
        this.id = id;
    }

    public EventsHaveVotings(long id, Boolean send, String event_voting_name, Integer voting_position, long Event_id, long surveyId, Long convention_id) {
        this.id = id;
        this.send = send;
        this.event_voting_name = event_voting_name;
        this.voting_position = voting_position;
        this.Event_id = Event_id;
        this.surveyId = surveyId;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao doubles as the attached flag checked by __throwIfDetached, so passing a null
        // session detaches the entity again.
        myDao = daoSession != null ? daoSession.getEventsHaveVotingsDao() : null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Boolean getSend() {
        return send;
    }

    public void setSend(Boolean send) {
        this.send = send;
    }

    public String getEvent_voting_name() {
        return event_voting_name;
    }

    public void setEvent_voting_name(String event_voting_name) {
        this.event_voting_name = event_voting_name;
    }

    public Integer getVoting_position() {
        return voting_position;
    }

    public void setVoting_position(Integer voting_position) {
        this.voting_position = voting_position;
    }

    public long getEvent_id() {
        return Event_id;
    }

    public void setEvent_id(long Event_id) {
        this.Event_id = Event_id;
    }

    public long getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(long surveyId) {
        this.surveyId = surveyId;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Event getEvent() {
        long __key = this.Event_id;
        // Reload only when nothing is cached or the key moved. For example, if the cache holds the
        // event for key 5 and Event_id is now 7, the event is loaded again for 7.
        if (event__resolvedKey == null || !event__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EventDao targetDao = daoSession.getEventDao();
            // The load runs outside the lock; only the two assignments are synchronized, so other
            // synchronized code sees object and key change as a pair.
            Event eventNew = targetDao.load(__key);
            synchronized (this) {
                event = eventNew;
            	event__resolvedKey = __key;
            }
        }
        return event;
    }

    public void setEvent(Event event) {
        // Event_id is a primitive backed by a NOT NULL column, so it has no value that could stand
        // for a missing event.
        if (event == null) {
            throw new DaoException("To-one property 'Event_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.event = event;
            // Id and cached key are updated with the object, so the next getEvent returns this
            // event without querying.
            Event_id = event.getId();
            event__resolvedKey = Event_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Survey getSurvey() {
        long __key = this.surveyId;
        if (survey__resolvedKey == null || !survey__resolvedKey.equals(__key)) {
            __throwIfDetached();
            SurveyDao targetDao = daoSession.getSurveyDao();
            Survey surveyNew = targetDao.load(__key);
            synchronized (this) {
                survey = surveyNew;
            	survey__resolvedKey = __key;
            }
        }
        return survey;
    }

    public void setSurvey(Survey survey) {
        if (survey == null) {
            throw new DaoException("To-one property 'surveyId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.survey = survey;
            surveyId = survey.getId();
            survey__resolvedKey = surveyId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        // Boxed key, because convention_id may be null. The equality test then compares against a
        // possibly null key.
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
            // Passing null clears the convention, its id and the cached key together.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        // Needs an attached entity; each of these three active-entity calls fails fast with
        // DaoException when no DAO was set by attachEntity.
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

    /**
     * Shared guard for every path that needs a session or DAO, so a detached entity fails with a
     * clear message before dereferencing null.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
