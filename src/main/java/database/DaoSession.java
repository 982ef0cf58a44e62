/*
 * Each session holds its own HazardNewsDBDao, built from a clone of the master's configuration.
 * Its identity scope, the cache of loaded entities, is therefore separate from every other
 * session's.
 */
package database;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 * In the form greenDAO 2.1's generator gives.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig hazardNewsDBDaoConfig;

    private final HazardNewsDBDao hazardNewsDBDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the master's shared configuration free of this
        // session's cache.
        hazardNewsDBDaoConfig = daoConfigMap.get(HazardNewsDBDao.class).clone();
        hazardNewsDBDaoConfig.initIdentityScope(type);

        hazardNewsDBDao = new HazardNewsDBDao(hazardNewsDBDaoConfig, this);

        registerDao(HazardNewsDB.class, hazardNewsDBDao);
    }

    public HazardNewsDBDao getHazardNewsDBDao() {
        return hazardNewsDBDao;
    }

}
