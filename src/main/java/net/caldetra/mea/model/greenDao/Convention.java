package net.caldetra.mea.model.greenDao;

import java.util.List;
import org.greenrobot.greendao.DaoException;

import net.caldetra.mea.interfaces.Id;

/**
 * Entity mapped to table "convention".
 */
public class Convention implements Id {

    private long id;
    private String name;
    private String start;
    private String end;
    private String city;
    private String country;
    private String feature_image;
    private String timezone;
    private String visibile;
    private String is_global;
    private String is_community;
    private Long UserGroup_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ConventionDao myDao;

    private List<Block> blockList;

    private List<PersonListConfiguration> personListConfigurationList;

    public Convention() {
    }

    public Convention(long id) {
        this.id = id;
    }

    public Convention(long id, String name, String start, String end, String city, String country, String feature_image, String timezone, String visibile, String is_global, String is_community, Long UserGroup_id) {
        this.id = id;
        this.name = name;
        this.start = start;
        this.end = end;
        this.city = city;
        this.country = country;
        this.feature_image = feature_image;
        this.timezone = timezone;
        this.visibile = visibile;
        this.is_global = is_global;
        this.is_community = is_community;
        this.UserGroup_id = UserGroup_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getConventionDao() : null;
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

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFeature_image() {
        return feature_image;
    }

    public void setFeature_image(String feature_image) {
        this.feature_image = feature_image;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getVisibile() {
        return visibile;
    }

    public void setVisibile(String visibile) {
        this.visibile = visibile;
    }

    public String getIs_global() {
        return is_global;
    }

    public void setIs_global(String is_global) {
        this.is_global = is_global;
    }

    public String getIs_community() {
        return is_community;
    }

    public void setIs_community(String is_community) {
        this.is_community = is_community;
    }

    public Long getUserGroup_id() {
        return UserGroup_id;
    }

    public void setUserGroup_id(Long UserGroup_id) {
        this.UserGroup_id = UserGroup_id;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Block> getBlockList() {
        if (blockList == null) {
            __throwIfDetached();
            BlockDao targetDao = daoSession.getBlockDao();
            List<Block> blockListNew = targetDao._queryConvention_BlockList(id);
            synchronized (this) {
                if(blockList == null) {
                    blockList = blockListNew;
                }
            }
        }
        return blockList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBlockList() {
        blockList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PersonListConfiguration> getPersonListConfigurationList() {
        if (personListConfigurationList == null) {
            __throwIfDetached();
            PersonListConfigurationDao targetDao = daoSession.getPersonListConfigurationDao();
            List<PersonListConfiguration> personListConfigurationListNew = targetDao._queryConvention_PersonListConfigurationList(id);
            synchronized (this) {
                if(personListConfigurationList == null) {
                    personListConfigurationList = personListConfigurationListNew;
                }
            }
        }
        return personListConfigurationList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPersonListConfigurationList() {
        personListConfigurationList = null;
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
