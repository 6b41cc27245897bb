/*
 * Holds one chat row: its key, two id strings, a partner id, text, names, a timestamp, a read flag
 * and a convention id. Two to-one links, the Person matched by partner and the Convention matched
 * by convention_id, are fetched lazily through the DaoSession that ChatDao attaches and cached
 * with the key they were loaded for. delete, update and refresh forward to that DAO, so these
 * calls throw DaoException until a session has been attached.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "chat".
 */
public class Chat {

    /**
     * Primary key in the _id column; ChatDao writes the new row id here after an insert.
     */
    private Long messageID;
    private String fromID;
    private String toID;
    private String partner;
    private String text;
    private String firstname;
    private String lastname;
    private Long unix_ts;
    private Boolean readMsg;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ChatDao myDao;

    private Person partnerEntity;

    /**
     * partner value the cached partnerEntity was loaded for; when it differs from partner the
     * getter reloads.
     */
    private transient String partnerEntity__resolvedKey;

    private Convention convention;

    /**
     * convention_id value the cached convention was loaded for.
     */
    private transient Long convention__resolvedKey;

    public Chat() {
    }

    public Chat(Long messageID) {
        this.messageID = messageID;
    }

    /**
     * Argument order matches the column order ChatDao reads from a cursor.
     */
    public Chat(Long messageID, String fromID, String toID, String partner, String text, String firstname, String lastname, Long unix_ts, Boolean readMsg, Long convention_id) {
        this.messageID = messageID;
        this.fromID = fromID;
        this.toID = toID;
        this.partner = partner;
        this.text = text;
        this.firstname = firstname;
        this.lastname = lastname;
        this.unix_ts = unix_ts;
        this.readMsg = readMsg;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao is derived from the session, so passing null detaches the entity and the checked
        // calls below then throw.
        myDao = daoSession != null ? daoSession.getChatDao() : null;
    }

    public Long getMessageID() {
        return messageID;
    }

    public void setMessageID(Long messageID) {
        this.messageID = messageID;
    }

    public String getFromID() {
        return fromID;
    }

    public void setFromID(String fromID) {
        this.fromID = fromID;
    }

    public String getToID() {
        return toID;
    }

    public void setToID(String toID) {
        this.toID = toID;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public Long getUnix_ts() {
        return unix_ts;
    }

    public void setUnix_ts(Long unix_ts) {
        this.unix_ts = unix_ts;
    }

    public Boolean getReadMsg() {
        return readMsg;
    }

    public void setReadMsg(Boolean readMsg) {
        this.readMsg = readMsg;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Person getPartnerEntity() {
        String __key = this.partner;
        // Reloads when nothing has been resolved yet or partner has changed since; while partner
        // stays null the cached key stays null too, so the lookup repeats on each call.
        if (partnerEntity__resolvedKey == null || !partnerEntity__resolvedKey.equals(__key)) {
            __throwIfDetached();
            PersonDao targetDao = daoSession.getPersonDao();
            Person partnerEntityNew = targetDao.load(__key);
            // Only storing the result is synchronized, so object and key change together; the load
            // runs outside the lock.
            synchronized (this) {
                partnerEntity = partnerEntityNew;
            	partnerEntity__resolvedKey = __key;
            }
        }
        return partnerEntity;
    }

    public void setPartnerEntity(Person partnerEntity) {
        synchronized (this) {
            this.partnerEntity = partnerEntity;
            // partner is rewritten from the given Person's ID, or null for a null Person, and
            // marked resolved so the next get returns this object without a query.
            partner = partnerEntity == null ? null : partnerEntity.getID();
            partnerEntity__resolvedKey = partner;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Same rule as the partner getter, keyed on convention_id.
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
            // Like setPartnerEntity, this rewrites convention_id from the object and marks it
            // resolved.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        // Throws before touching myDao when the entity is detached.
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
        // A null myDao is the detached state: never attached, or reset by __setDaoSession(null).
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
