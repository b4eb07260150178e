/*
 * Maps LocationProvinceCityCounty objects to rows of one SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable manage the table, bindValues writes an entity into a
 * prepared statement, and the two readEntity methods rebuild one from a cursor row. All of them
 * share one column order: _id is index 0 in Properties and in the cursor but bind slot 1, and the
 * seven text columns follow in the same order. Adding or moving a column therefore means changing
 * the CREATE statement, Properties, both bindValues and both readEntity together. The row id is
 * the key, and updateKeyAfterInsert writes it back into the entity after an insert.
 */
package cn.rentetix.client.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.rentetix.client.database.bean.LocationProvinceCityCounty;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOCATION_PROVINCE_CITY_COUNTY", in the form greenDAO's generator writes.
 */
public class LocationProvinceCityCountyDao extends AbstractDao<LocationProvinceCityCounty, Long> {

    /**
     * The same name is spelled out again in the CREATE and DROP statements below, so a rename has
     * to change all three.
     */
    public static final String TABLENAME = "LOCATION_PROVINCE_CITY_COUNTY";

    /**
     * Properties of entity LocationProvinceCityCounty.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index 0 is the primary key (the true flag), stored in column _id. The other properties
         * are plain text columns with indexes 1 to 7, and readEntity uses the same numbers as
         * cursor offsets.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CountyId = new Property(1, String.class, "countyId", false, "COUNTY_ID");
        public final static Property CountyName = new Property(2, String.class, "countyName", false, "COUNTY_NAME");
        public final static Property CityId = new Property(3, String.class, "cityId", false, "CITY_ID");
        public final static Property CityName = new Property(4, String.class, "cityName", false, "CITY_NAME");
        public final static Property ProvinceId = new Property(5, String.class, "provinceId", false, "PROVINCE_ID");
        public final static Property ProvinceName = new Property(6, String.class, "provinceName", false, "PROVINCE_NAME");
        public final static Property CountySortString = new Property(7, String.class, "countySortString", false, "COUNTY_SORT_STRING");
    }

    public LocationProvinceCityCountyDao(DaoConfig config) {
        super(config);
    }

    public LocationProvinceCityCountyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists, so it
        // can run on every open. With false, a second call fails with an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns increasing ids to rows
        // inserted without one and does not reuse the id of a deleted row. Every other column is
        // nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION_PROVINCE_CITY_COUNTY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"COUNTY_ID\" TEXT," +
                "\"COUNTY_NAME\" TEXT," +
                "\"CITY_ID\" TEXT," +
                "\"CITY_NAME\" TEXT," +
                "\"PROVINCE_ID\" TEXT," +
                "\"PROVINCE_NAME\" TEXT," +
                "\"COUNTY_SORT_STRING\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there throws an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION_PROVINCE_CITY_COUNTY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocationProvinceCityCounty entity) {
        // Bindings stay on a reused statement, so they are cleared first. A null field then stays
        // unbound and is written as SQL NULL, instead of keeping the value bound for the previous
        // entity.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves slot 1 as NULL, so AUTOINCREMENT picks the id. An id that is set is
        // written as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind slots are 1-based, one above the Properties index: countyId is property 1 and slot
        // 2, and countySortString is property 7 and slot 8.
        String countyId = entity.getCountyId();
        if (countyId != null) {
            stmt.bindString(2, countyId);
        }
        String countyName = entity.getCountyName();
        if (countyName != null) {
            stmt.bindString(3, countyName);
        }
        String cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindString(4, cityId);
        }
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(5, cityName);
        }
        String provinceId = entity.getProvinceId();
        if (provinceId != null) {
            stmt.bindString(6, provinceId);
        }
        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(7, provinceName);
        }
        String countySortString = entity.getCountySortString();
        if (countySortString != null) {
            stmt.bindString(8, countySortString);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocationProvinceCityCounty entity) {
        // These are the same bindings as the DatabaseStatement version, for the Android
        // SQLiteStatement type. The two must stay in step, or rows written through each path would
        // differ.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String countyId = entity.getCountyId();
        if (countyId != null) {
            stmt.bindString(2, countyId);
        }
        String countyName = entity.getCountyName();
        if (countyName != null) {
            stmt.bindString(3, countyName);
        }
        String cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindString(4, cityId);
        }
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(5, cityName);
        }
        String provinceId = entity.getProvinceId();
        if (provinceId != null) {
            stmt.bindString(6, provinceId);
        }
        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(7, provinceName);
        }
        String countySortString = entity.getCountySortString();
        if (countySortString != null) {
            stmt.bindString(8, countySortString);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor row, so the key is column
        // offset + 0. A NULL _id gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocationProvinceCityCounty readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order 0 to 7, and each NULL column becomes a null
        // field. For example, with offset 0 the cursor's column 3 becomes cityId and column 7
        // becomes countySortString.
        return new LocationProvinceCityCounty(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    public void readEntity(Cursor cursor, LocationProvinceCityCounty entity, int offset) {
        // This fills an existing object from the same columns instead of creating one. Every field
        // is overwritten, with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCountyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCountyName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCityId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCityName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProvinceId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProvinceName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCountySortString(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(LocationProvinceCityCounty entity, long rowId) {
        // The entity gets the row id SQLite assigned, so a later update or delete of the same
        // object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocationProvinceCityCounty entity) {
        // A null entity gives a null key rather than an exception. hasKey below has no such check
        // and throws NullPointerException on null.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LocationProvinceCityCounty entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks entities of this DAO as updatable, not only insertable and
        // readable.
        return true;
    }
}
