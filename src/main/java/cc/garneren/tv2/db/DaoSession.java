/*
 * Gives one session access to the two history DAOs. The constructor clones each registered
 * DaoConfig, so the identity scope built here belongs to this session alone. It then creates the
 * DAOs and registers them by entity class, so generic session calls can find the right DAO for an
 * entity.
 */
package cc.garneren.tv2.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig playHistoryDaoConfig;
    private final DaoConfig searchHistoryDaoConfig;

    private final PlayHistoryDao playHistoryDao;
    private final SearchHistoryDao searchHistoryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // If the DAO class was never registered in DaoMaster, get returns null and the clone call
        // fails with a NullPointerException.
        playHistoryDaoConfig = daoConfigMap.get(PlayHistoryDao.class).clone();
        playHistoryDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        playHistoryDao = new PlayHistoryDao(playHistoryDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);

        registerDao(PlayHistory.class, playHistoryDao);
        registerDao(SearchHistory.class, searchHistoryDao);
    }

    public PlayHistoryDao getPlayHistoryDao() {
        return playHistoryDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

}
