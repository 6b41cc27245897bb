/*
 * Holds one row of the surveys table. Once attached to a DaoSession, it can load its Convention
 * and delete, update or refresh itself through SurveyDao. __setDaoSession stores the session and
 * its SurveyDao, and every database call first checks that a DAO is present and otherwise throws
 * DaoException. The related Convention is cached with the key it was loaded for, so a changed
 * convention_id causes a fresh load on the next access.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "surveys".
 */
public class Survey {

    private long id;
    private String voting_name;
    private Long start_time;
    private Long end_time;
    private Boolean send;
    private String participation;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SurveyDao myDao;

    /**
     * Cached result of the last lookup or setConvention; it is current only while
     * convention__resolvedKey equals convention_id.
     */
    private Convention convention;

    /**
     * Key the cached convention belongs to. It is null both before any lookup and after a null
     * convention_id has been resolved.
     */
    private transient Long convention__resolvedKey;

    public Survey() {
    }

    public Survey(long id) {
        this.id = id;
    }

    public Survey(long id, String voting_name, Long start_time, Long end_time, Boolean send, String participation, Long convention_id) {
        this.id = id;
        this.voting_name = voting_name;
        this.start_time = start_time;
        this.end_time = end_time;
        this.send = send;
        this.participation = participation;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity, so delete, update and
        // refresh then throw.
        myDao = daoSession != null ? daoSession.getSurveyDao() : null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getVoting_name() {
        return voting_name;
    }

    public void setVoting_name(String voting_name) {
        this.voting_name = voting_name;
    }

    public Long getStart_time() {
        return start_time;
    }

    public void setStart_time(Long start_time) {
        this.start_time = start_time;
    }

    public Long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Long end_time) {
        this.end_time = end_time;
    }

    public Boolean getSend() {
        return send;
    }

    public void setSend(Boolean send) {
        this.send = send;
    }

    public String getParticipation() {
        return participation;
    }

    public void setParticipation(String participation) {
        this.participation = participation;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Example: with convention_id 5, the first call loads and caches key 5; after
        // setConvention_id(7) the keys differ and the next call reloads. With convention_id null,
        // both sides stay null, so the lookup runs on every call.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            // Checked only when a lookup is needed, so a detached Survey can still return a
            // convention given through setConvention.
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // The two fields are written under the same lock that setConvention takes, so the two
            // methods cannot interleave these writes.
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
            // Takes the foreign key from the object and marks it resolved, so the next
            // getConvention returns it without a load. Null clears both the object and the key.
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
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
