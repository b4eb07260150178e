/*
 * greenDAO schema root for the four location tables at schema version 1. The constructor registers
 * each DAO class so newSession can build a DaoSession from their configs, and the static helpers
 * create or drop all four tables together. OpenHelper creates the tables when the database file is
 * first made. DevOpenHelper also handles version upgrades by dropping and rebuilding them.
 */
package cn.rentetix.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    /**
     * Raising this value sends an existing database through onUpgrade, which with DevOpenHelper
     * removes all stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * 创建数据库表
     *
     * @param db       db
     * @param ifNotExists 是否忽略错误
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        LocationCityDao.createTable(db, ifNotExists);
        LocationCountyDao.createTable(db, ifNotExists);
        LocationProvinceDao.createTable(db, ifNotExists);
        LocationProvinceCityCountyDao.createTable(db, ifNotExists);
    }

    /**
     * 数据库删除操作
     *
     * @param db  db
     * @param ifExists 是否忽略错误
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        LocationCityDao.dropTable(db, ifExists);
        LocationCountyDao.dropTable(db, ifExists);
        LocationProvinceDao.dropTable(db, ifExists);
        LocationProvinceCityCountyDao.dropTable(db, ifExists);
    }

    /**
     * Opens or creates the named database through DevOpenHelper, so a schema change wipes its
     * data, and returns a session with a per-session identity scope.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Every DAO a session uses must be registered here, because DaoSession takes its configs
        // from daoConfigMap.
        super(db, SCHEMA_VERSION);
        registerDaoClass(LocationCityDao.class);
        registerDaoClass(LocationCountyDao.class);
        registerDaoClass(LocationProvinceDao.class);
        registerDaoClass(LocationProvinceCityCountyDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * 升级时删除所有表并重新创建
         */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // true makes each drop use IF EXISTS, so tables missing from an older file do not stop
            // the upgrade; onCreate then recreates them empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false means plain CREATE TABLE without IF NOT EXISTS, which suits a newly created
            // file that has no tables yet.
            createAllTables(db, false);
        }
    }

}
