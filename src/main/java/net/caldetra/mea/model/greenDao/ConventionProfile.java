/*
 * Holds one convention_profile row as a mutable bean with seventeen column fields, which
 * ConventionProfileDao fills when reading and reads back when writing, and lazily links it to a
 * Person and a Convention. When the DAO attaches a row it calls __setDaoSession, which supplies
 * the session that getPerson and getConvention query through and the DAO that delete, update and
 * refresh delegate to; before that, those calls throw DaoException. Each to-one link caches the
 * loaded object together with the key it was loaded for, so a changed foreign-key field makes the
 * next getter reload. The session, DAO and cached keys are transient, so a deserialized copy
 * starts detached and unresolved.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "convention_profile".
 */
public class ConventionProfile implements java.io.Serializable {

    /**
     * Primary key, stored as TEXT; the DAO binds it with no null check and reads it back as the
     * entity's identity key after insert.
     */
    private String id;
    private String chat_allowed;
    private String email_allowed;
    private String visible;
    private String checkin;
    private Long checkinUnixTS;
    private Integer matchmaking;
    private Long setupCompleteUnixTS;
    private Long personUnixTS;
    private String exhibitor_id;
    private Integer rank;
    private Integer score;
    private String person_ticket;
    /**
     * Persisted as INTEGER 1 for true and 0 for false; null stays SQL NULL and reads back as null.
     */
    private Boolean belongsToConvention;
    private String matchingTags;
    /**
     * Foreign key that getPerson loads by and that the deep query joins to the person table's ID
     * column.
     */
    private String Person_id;
    /**
     * Foreign key that getConvention loads by and that the deep query joins to the convention
     * table's _id column.
     */
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ConventionProfileDao myDao;

    /**
     * Cached Person, trusted by getPerson only while person__resolvedKey equals Person_id.
     */
    private Person person;

    /**
     * Key the cached person was loaded for; null means nothing is cached, so getPerson queries
     * again.
     */
    private transient String person__resolvedKey;

    private Convention convention;

    /**
     * Key the cached convention was loaded for; it plays the same role for getConvention as
     * person__resolvedKey does for getPerson.
     */
    private transient Long convention__resolvedKey;

    public ConventionProfile() {
    }

    public ConventionProfile(String id) {
        this.id = id;
    }

    public ConventionProfile(String id, String chat_allowed, String email_allowed, String visible, String checkin, Long checkinUnixTS, Integer matchmaking, Long setupCompleteUnixTS, Long personUnixTS, String exhibitor_id, Integer rank, Integer score, String person_ticket, Boolean belongsToConvention, String matchingTags, String Person_id, Long convention_id) {
        this.id = id;
        this.chat_allowed = chat_allowed;
        this.email_allowed = email_allowed;
        this.visible = visible;
        this.checkin = checkin;
        this.checkinUnixTS = checkinUnixTS;
        this.matchmaking = matchmaking;
        this.setupCompleteUnixTS = setupCompleteUnixTS;
        this.personUnixTS = personUnixTS;
        this.exhibitor_id = exhibitor_id;
        this.rank = rank;
        this.score = score;
        this.person_ticket = person_ticket;
        this.belongsToConvention = belongsToConvention;
        this.matchingTags = matchingTags;
        this.Person_id = Person_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, which is the detached state that __throwIfDetached
        // rejects.
        myDao = daoSession != null ? daoSession.getConventionProfileDao() : null;
    }

    public String getId() {
        return id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setId(String id) {
        this.id = id;
    }

    public String getChat_allowed() {
        return chat_allowed;
    }

    public void setChat_allowed(String chat_allowed) {
        this.chat_allowed = chat_allowed;
    }

    public String getEmail_allowed() {
        return email_allowed;
    }

    public void setEmail_allowed(String email_allowed) {
        this.email_allowed = email_allowed;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getCheckin() {
        return checkin;
    }

    public void setCheckin(String checkin) {
        this.checkin = checkin;
    }

    public Long getCheckinUnixTS() {
        return checkinUnixTS;
    }

    public void setCheckinUnixTS(Long checkinUnixTS) {
        this.checkinUnixTS = checkinUnixTS;
    }

    public Integer getMatchmaking() {
        return matchmaking;
    }

    public void setMatchmaking(Integer matchmaking) {
        this.matchmaking = matchmaking;
    }

    public Long getSetupCompleteUnixTS() {
        return setupCompleteUnixTS;
    }

    public void setSetupCompleteUnixTS(Long setupCompleteUnixTS) {
        this.setupCompleteUnixTS = setupCompleteUnixTS;
    }

    public Long getPersonUnixTS() {
        return personUnixTS;
    }

    public void setPersonUnixTS(Long personUnixTS) {
        this.personUnixTS = personUnixTS;
    }

    public String getExhibitor_id() {
        return exhibitor_id;
    }

    public void setExhibitor_id(String exhibitor_id) {
        this.exhibitor_id = exhibitor_id;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getPerson_ticket() {
        return person_ticket;
    }

    public void setPerson_ticket(String person_ticket) {
        this.person_ticket = person_ticket;
    }

    public Boolean getBelongsToConvention() {
        return belongsToConvention;
    }

    public void setBelongsToConvention(Boolean belongsToConvention) {
        this.belongsToConvention = belongsToConvention;
    }

    public String getMatchingTags() {
        return matchingTags;
    }

    public void setMatchingTags(String matchingTags) {
        this.matchingTags = matchingTags;
    }

    public String getPerson_id() {
        return Person_id;
    }

    public void setPerson_id(String Person_id) {
        this.Person_id = Person_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Person getPerson() {
        String __key = this.Person_id;
        // Reloads when nothing is cached or the foreign key changed, e.g. Person "a" is cached and
        // setPerson_id("b") was called, so "a" no longer equals "b". While Person_id is null the
        // cached key also stays null, so every call takes this branch again.
        if (person__resolvedKey == null || !person__resolvedKey.equals(__key)) {
            __throwIfDetached();
            PersonDao targetDao = daoSession.getPersonDao();
            // The lookup runs outside the lock; only the two assignments are synchronized, so the
            // object and its key always change together.
            Person personNew = targetDao.load(__key);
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
            // Derives the foreign key from the given Person, and a null Person clears it. Setting
            // the resolved key lets the next getPerson return this object without a query. Only
            // the in-memory field changes until update() is called.
            Person_id = person == null ? null : person.getID();
            person__resolvedKey = Person_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        // Follows the same reload rule as getPerson, keyed on convention_id.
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
            // Takes the foreign key from the Convention's id, and marks it resolved so no query
            // follows.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        // Throws DaoException unless a session was attached; update and refresh check the same
        // way.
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
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
