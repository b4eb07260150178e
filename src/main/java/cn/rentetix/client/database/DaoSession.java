/*
 * Session that holds one DAO per location table over a shared database. The constructor copies
 * each table's config from the master's map and gives the copy its own identity scope of the
 * requested type. It then builds the DAO on that copy and registers it under its entity class.
 * clear empties those scopes, and the getters return the DAOs that DBManager caches.
 */
package cn.rentetix.client.database;

import cn.rentetix.client.database.bean.LocationCity;
import cn.rentetix.client.database.bean.LocationCounty;
import cn.rentetix.client.database.bean.LocationProvince;
import cn.rentetix.client.database.bean.LocationProvinceCityCounty;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig locationCityDaoConfig;
    private final DaoConfig locationCountyDaoConfig;
    private final DaoConfig locationProvinceDaoConfig;
    private final DaoConfig locationProvinceCityCountyDaoConfig;

    /**
     * Built once per session and final, so every getter call returns the same DAO object.
     */
    private final LocationCityDao locationCityDao;
    private final LocationCountyDao locationCountyDao;
    private final LocationProvinceDao locationProvinceDao;
    private final LocationProvinceCityCountyDao locationProvinceCityCountyDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloned so the identity scope set up next belongs to this session alone and is not shared
        // with other sessions from the same master.
        locationCityDaoConfig = daoConfigMap.get(LocationCityDao.class).clone();
        locationCityDaoConfig.initIdentityScope(type);

        locationCountyDaoConfig = daoConfigMap.get(LocationCountyDao.class).clone();
        locationCountyDaoConfig.initIdentityScope(type);

        locationProvinceDaoConfig = daoConfigMap.get(LocationProvinceDao.class).clone();
        locationProvinceDaoConfig.initIdentityScope(type);

        locationProvinceCityCountyDaoConfig = daoConfigMap.get(LocationProvinceCityCountyDao.class).clone();
        locationProvinceCityCountyDaoConfig.initIdentityScope(type);

        locationCityDao = new LocationCityDao(locationCityDaoConfig, this);
        locationCountyDao = new LocationCountyDao(locationCountyDaoConfig, this);
        locationProvinceDao = new LocationProvinceDao(locationProvinceDaoConfig, this);
        locationProvinceCityCountyDao = new LocationProvinceCityCountyDao(locationProvinceCityCountyDaoConfig, this);

        // Registering by entity class lets the generic session methods, such as insert or delete
        // on an entity, find the right DAO.
        registerDao(LocationCity.class, locationCityDao);
        registerDao(LocationCounty.class, locationCountyDao);
        registerDao(LocationProvince.class, locationProvinceDao);
        registerDao(LocationProvinceCityCounty.class, locationProvinceCityCountyDao);
    }
    
    /**
     * Drops cached entities, so later loads read fresh rows from the database instead of returning
     * objects already held.
     */
    public void clear() {
        locationCityDaoConfig.clearIdentityScope();
        locationCountyDaoConfig.clearIdentityScope();
        locationProvinceDaoConfig.clearIdentityScope();
        locationProvinceCityCountyDaoConfig.clearIdentityScope();
    }

    public LocationCityDao getLocationCityDao() {
        return locationCityDao;
    }

    public LocationCountyDao getLocationCountyDao() {
        return locationCountyDao;
    }

    public LocationProvinceDao getLocationProvinceDao() {
        return locationProvinceDao;
    }

    public LocationProvinceCityCountyDao getLocationProvinceCityCountyDao() {
        return locationProvinceCityCountyDao;
    }

}
