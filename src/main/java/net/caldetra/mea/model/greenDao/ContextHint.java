/*
 * Holds one CONTEXT_HINT row: eleven column fields and a lazily resolved link to its Convention.
 * id is a primitive long, and every other column field may be null. ContextHintDao fills the
 * fields through the constructors and setters, and when it attaches the entity it passes the
 * DaoSession that the convention lookup and the delete, update and refresh shortcuts depend on.
 * Those shortcuts throw DaoException if the entity has no DAO attached.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

import net.caldetra.mea.interfaces.Id;

/**
 * Entity mapped to table "CONTEXT_HINT".
 */
public class ContextHint implements Id {

    /**
     * Primitive, so it is never null and a new instance starts at 0; ContextHintDao binds it on
     * every write.
     */
    private long id;
    private Integer cooldown;
    private Long start;
    private Long end;
    /**
     * exit and sticky are written by the DAO as INTEGER 1 or 0, and null is left as NULL.
     */
    private Boolean exit;
    private Boolean sticky;
    private Long last_access_ts;
    private Long regionID;
    private String target;
    private String teaser;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ContextHintDao myDao;

    /**
     * Cached target of convention_id, valid only while convention__resolvedKey equals
     * convention_id.
     */
    private Convention convention;

    private transient Long convention__resolvedKey;

    public ContextHint() {
    }

    public ContextHint(long id) {
        this.id = id;
    }

    public ContextHint(long id, Integer cooldown, Long start, Long end, Boolean exit, Boolean sticky, Long last_access_ts, Long regionID, String target, String teaser, Long convention_id) {
        this.id = id;
        this.cooldown = cooldown;
        this.start = start;
        this.end = end;
        this.exit = exit;
        this.sticky = sticky;
        this.last_access_ts = last_access_ts;
        this.regionID = regionID;
        this.target = target;
        this.teaser = teaser;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session clears myDao, after which delete, update, refresh and any getConvention
        // call that must load throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getContextHintDao() : null;
    }

    /**
     * Returns the id required by the Id interface.
     */
    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getCooldown() {
        return cooldown;
    }

    public void setCooldown(Integer cooldown) {
        this.cooldown = cooldown;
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

    public Boolean getExit() {
        return exit;
    }

    public void setExit(Boolean exit) {
        this.exit = exit;
    }

    public Boolean getSticky() {
        return sticky;
    }

    public void setSticky(Boolean sticky) {
        this.sticky = sticky;
    }

    public Long getLast_access_ts() {
        return last_access_ts;
    }

    public void setLast_access_ts(Long last_access_ts) {
        this.last_access_ts = last_access_ts;
    }

    public Long getRegionID() {
        return regionID;
    }

    public void setRegionID(Long regionID) {
        this.regionID = regionID;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTeaser() {
        return teaser;
    }

    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        // Reloads when nothing has been resolved yet or convention_id has changed since the last
        // resolve, e.g. resolved for key 5, then setConvention_id(8), so the next call loads key
        // 8. A null convention_id leaves the resolved key null, so this branch runs on every call.
        Long __key = this.convention_id;
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            // The attach check only runs when a load is needed, so a cached convention is still
            // returned from a detached entity.
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // Object and key are set together under the same lock that setConvention uses.
            synchronized (this) {
                convention = conventionNew;
            	convention__resolvedKey = __key;
            }
        }
        return convention;
    }

    public void setConvention(Convention convention) {
        // Keeps the object, the foreign key and the resolved key in step, so the next
        // getConvention returns this object without a query; passing null clears the foreign key.
        synchronized (this) {
            this.convention = convention;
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
