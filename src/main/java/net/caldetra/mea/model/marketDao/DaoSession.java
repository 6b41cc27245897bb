/*
 * Gives callers one InstancesDao bound to a database and an identity scope. The constructor takes
 * the master's shared config for InstancesDao and clones it, so each session has its own entity
 * cache. clear empties only that cache.
 */
package net.caldetra.mea.model.marketDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import net.caldetra.mea.model.marketDao.Instances;

import net.caldetra.mea.model.marketDao.InstancesDao;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig instancesDaoConfig;

    private final InstancesDao instancesDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's cache apart from the master's shared config and from
        // other sessions.
        instancesDaoConfig = daoConfigMap.get(InstancesDao.class).clone();
        instancesDaoConfig.initIdentityScope(type);

        instancesDao = new InstancesDao(instancesDaoConfig, this);

        // Maps the Instances class to this DAO, so the session's generic calls on an Instances
        // object are routed here.
        registerDao(Instances.class, instancesDao);
    }
    
    public void clear() {
        // Drops cached entities only; rows in the database stay.
        instancesDaoConfig.clearIdentityScope();
    }

    public InstancesDao getInstancesDao() {
        return instancesDao;
    }

}
