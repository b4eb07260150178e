/*
 * Process-wide access point to four location tables: provinces, cities, counties and combined
 * province-city-county rows. getInstance builds one instance lazily from the application's
 * DaoSession and caches one DAO per table. The other methods pass their work to one of those DAOs.
 * Each table gets count, load by key, load all, raw query, insert-or-replace, batch save and
 * delete operations. The county and combined tables add filtered or sorted queries.
 */
package cn.rentetix.client.database;

import android.content.Context;

import cn.rentetix.client.LawyerApplication;
import cn.rentetix.client.database.bean.LocationCity;
import cn.rentetix.client.database.bean.LocationCounty;
import cn.rentetix.client.database.bean.LocationProvince;
import cn.rentetix.client.database.bean.LocationProvinceCityCounty;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DBManager {

    @SuppressWarnings("unused")
    private static final String TAG = DBManager.class.getSimpleName();
    /**
     * volatile, so the unsynchronized first check in getInstance sees a fully assigned reference
     * from any thread.
     */
    private static volatile DBManager instance;

    private DaoSession mDaoSession;
    private LocationProvinceDao mLocationProvinceDao;
    private LocationCityDao mLocationCityDao;
    private LocationCountyDao mLocationCountyDao;
    /**
     * All four DAOs come from the same DaoSession, so they share its database and identity scopes.
     */
    private LocationProvinceCityCountyDao mLocationProvinceCityCountyDao;

    private DBManager() {
    }

    /**
     * The context's application object must be a LawyerApplication, or the cast throws. The
     * context is used only on the first call; later calls return the cached instance whatever
     * context is passed.
     */
    public static DBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    DBManager manager = new DBManager();
                    manager.mDaoSession = ((LawyerApplication) context.getApplicationContext()).getDaoSession();
                    manager.mLocationProvinceDao = manager.mDaoSession.getLocationProvinceDao();
                    manager.mLocationCityDao = manager.mDaoSession.getLocationCityDao();
                    manager.mLocationCountyDao = manager.mDaoSession.getLocationCountyDao();
                    manager.mLocationProvinceCityCountyDao = manager.mDaoSession
                            .getLocationProvinceCityCountyDao();
                    // Published only once its DAOs are set, so no other thread sees it half made.
                    instance = manager;
                }
            }
        }
        return instance;
    }

    /**
     * The getters expose the DAOs for operations not wrapped in this class.
     */
    public LocationProvinceDao getLocationProvinceDao() {
        return mLocationProvinceDao;
    }

    public LocationCityDao getLocationCityDao() {
        return mLocationCityDao;
    }

    public LocationCountyDao getLocationCountyDao() {
        return mLocationCountyDao;
    }

    public LocationProvinceCityCountyDao getLocationProvinceCityCountyDao() {
        return mLocationProvinceCityCountyDao;
    }

    /**
     * LocationProvince 操作 start--->
     */
    public long getLocationProvinceCount() {
        return mLocationProvinceDao.count();
    }

    /**
     * Loads by primary key and returns null when no row has that id.
     */
    public LocationProvince getLocationProvince(long id) {
        return mLocationProvinceDao.load(id);
    }

    public List<LocationProvince> getAllLocationProvinces() {
        return mLocationProvinceDao.loadAll();
    }

    /**
     * where is an SQL fragment appended after the table's select statement, so it must bring its
     * own WHERE or ORDER BY. Each ? in it is bound to the next params value in order.
     */
    public List<LocationProvince> queryLocationProvince(String where, String ... params) {
        return mLocationProvinceDao.queryRaw(where, params);
    }

    /**
     * Returns the row id of the written row; a row with the same key is overwritten, not
     * duplicated.
     */
    public long insertOrReplaceLocationProvince(LocationProvince locationProvince) {
        return mLocationProvinceDao.insertOrReplace(locationProvince);
    }

    /**
     * Null or empty lists are skipped. Otherwise all elements are written in one transaction, so a
     * failure saves none of them.
     */
    public void saveLocationProvinces(List<LocationProvince> locationProvinceList) {
        if (locationProvinceList != null && !locationProvinceList.isEmpty()) {
            mLocationProvinceDao.insertOrReplaceInTx(locationProvinceList);
        }
    }

    public void deleteAllLocationProvince() {
        mLocationProvinceDao.deleteAll();
    }

    public void deleteLocationProvince(long id) {
        mLocationProvinceDao.deleteByKey(id);
    }

    /**
     * Deletes by the entity's key; its other fields are not compared.
     */
    public void deleteLocationProvince(LocationProvince locationProvince) {
        mLocationProvinceDao.delete(locationProvince);
    }
    // <--- LocationProvince 操作 end


    /**
     * LocationCity 操作 start--->
     */
    public long getLocationCityCount() {
        return mLocationCityDao.count();
    }

    public LocationCity getLocationCity(long id) {
        return mLocationCityDao.load(id);
    }

    /**
     * Uses the same primary-key load as getLocationCity, so key must be a primary key value.
     */
    public LocationCity getLocationCityByCountCode(long key) {
        return mLocationCityDao.load(key);
    }

    public List<LocationCity> getLocationCities() {
        return mLocationCityDao.loadAll();
    }

    public List<LocationCity> queryLocationCities(String where, String ... params) {
        return mLocationCityDao.queryRaw(where, params);
    }

    public long insertOrReplaceLocationCity(LocationCity locationCity) {
        return mLocationCityDao.insertOrReplace(locationCity);
    }

    public void saveLocationCities(List<LocationCity> locationCityList) {
        if (locationCityList != null && !locationCityList.isEmpty()) {
            mLocationCityDao.insertOrReplaceInTx(locationCityList);
        }
    }

    public void deleteAllLocationCities() {
        mLocationCityDao.deleteAll();
    }

    public void deleteLocationCity(long id) {
        mLocationCityDao.deleteByKey(id);
    }

    public void deleteLocationCity(LocationCity locationCity) {
        mLocationCityDao.delete(locationCity);
    }
    // <--- LocationCity 操作 end


    /**
     * LocationCounty 操作 start--->
     */
    public long getLocationCountyCount() {
        return mLocationCountyDao.count();
    }

    public LocationCounty getLocationCounty(long id) {
        return mLocationCountyDao.load(id);
    }

    public List<LocationCounty> getAllLocationCounties() {
        return mLocationCountyDao.loadAll();
    }

    public List<LocationCounty> queryLocationCounties(String where, String ... params) {
        return mLocationCountyDao.queryRaw(where, params);
    }

    public long insertOrReplaceLocationCounty(LocationCounty locationCounty) {
        return mLocationCountyDao.insertOrReplace(locationCounty);
    }

    public void saveLocationCounties(List<LocationCounty> locationCountyList) {
        if (locationCountyList != null && !locationCountyList.isEmpty()) {
            mLocationCountyDao.insertOrReplaceInTx(locationCountyList);
        }
    }

    public void deleteAllLocationCounties() {
        mLocationCountyDao.deleteAll();
    }

    public void deleteLocationCounty(long id) {
        mLocationCountyDao.deleteByKey(id);
    }

    public void deleteLocationCounty(LocationCounty locationCounty) {
        mLocationCountyDao.delete(locationCounty);
    }

    /**
     * Filters on the CountyId column, not the primary key. If several rows match, the first one in
     * the list is returned, and null if none match.
     */
    public LocationCounty getLocationCountyByCountyId(String countyId) {
        QueryBuilder<LocationCounty> queryBuilder = mLocationCountyDao.queryBuilder();
        queryBuilder.where(LocationCountyDao.Properties.CountyId.eq(countyId));
        List<LocationCounty> list = queryBuilder.list();
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Returns one entry per input id, in input order. unique() gives null for an id with no row,
     * so the list may hold nulls, and it throws if an id matches more than one row. For example,
     * ids [a, b] with only a stored give [county a, null].
     */
    public List<LocationCounty> getLocationCountiesByCountyIds(List<String> cvCountyIds) {
        List<LocationCounty> list = new ArrayList<>();
        for (String countyId : cvCountyIds) {
            // 每个 id 使用新的查询，避免条件累加
            QueryBuilder<LocationCounty> queryBuilder = mLocationCountyDao.queryBuilder();
            queryBuilder.where(LocationCountyDao.Properties.CountyId.eq(countyId));
            list.add(queryBuilder.unique());
        }
        return list;
    }

    // <--- LocationCounty 操作 end


    /**
     * LocationProvinceCityCounty 操作 start--->
     */
    public long getLocationProvinceCityCountyCount() {
        return mLocationProvinceCityCountyDao.count();
    }

    public LocationProvinceCityCounty getLocationProvinceCityCounty(long id) {
        return mLocationProvinceCityCountyDao.load(id);
    }

    public List<LocationProvinceCityCounty> getAllLocationProvinceCityCounties() {
        return mLocationProvinceCityCountyDao.loadAll();
    }

    /**
     * Sorted ascending on the CountySortString column rather than by key, in SQLite's string
     * comparison order.
     */
    public List<LocationProvinceCityCounty> getAllLocationProvinceCityCountiesBySortString() {
        QueryBuilder<LocationProvinceCityCounty> queryBuilder = mLocationProvinceCityCountyDao
                .queryBuilder();
        queryBuilder.orderAsc(LocationProvinceCityCountyDao.Properties.CountySortString);
        return queryBuilder.list();
    }

    public List<LocationProvinceCityCounty> queryLocationProvinceCityCounties(String where, String
            ... params) {
        return mLocationProvinceCityCountyDao.queryRaw(where, params);
    }

    public long insertOrReplaceLocationProvinceCityCounty(LocationProvinceCityCounty locationProvinceCityCounty) {
        return mLocationProvinceCityCountyDao.insertOrReplace(locationProvinceCityCounty);
    }

    public void saveLocationProvinceCityCounties(List<LocationProvinceCityCounty>
            locationProvinceCityCountyList) {
        if (locationProvinceCityCountyList != null && !locationProvinceCityCountyList.isEmpty()) {
            mLocationProvinceCityCountyDao.insertOrReplaceInTx(locationProvinceCityCountyList);
        }
    }

    public void deleteAllLocationProvinceCityCounty() {
        mLocationProvinceCityCountyDao.deleteAll();
    }

    public void deleteLocationProvinceCityCounty(long id) {
        mLocationProvinceCityCountyDao.deleteByKey(id);
    }

    public void deleteLocationProvinceCityCounty(LocationProvinceCityCounty
            locationProvinceCityCounty) {
        mLocationProvinceCityCountyDao.delete(locationProvinceCityCounty);
    }

    public List<LocationProvinceCityCounty> getSearchResults(String keyWord) {
        QueryBuilder<LocationProvinceCityCounty> queryBuilder = mLocationProvinceCityCountyDao.queryBuilder();
        // The keyword is wrapped in %, so it matches anywhere in the county name; for example "an"
        // becomes "%an%" and matches every name containing an. Results are ordered by CountyId,
        // not by name.
        queryBuilder.where(LocationProvinceCityCountyDao.Properties.CountyName.like("%" + keyWord + "%"));
        queryBuilder.orderAsc(LocationProvinceCityCountyDao.Properties.CountyId);
        return queryBuilder.list();
    }
    // <--- LocationProvinceCityCounty 操作 end
}
