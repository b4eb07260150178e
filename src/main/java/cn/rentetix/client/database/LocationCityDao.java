/*
 * Maps LocationCity objects to the LOCATION_CITY table for greenDAO: an autoincrement _id key plus
 * the CITY_ID and CITY_NAME text columns. greenDAO calls bindValues to fill insert and update
 * statements, and readEntity and readKey to build objects from query rows. It calls
 * updateKeyAfterInsert to hand the new row id back to the object. All of these use the column
 * order 0, 1, 2 of Properties, so adding a column means changing each of them in step.
 */
package cn.rentetix.client.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.rentetix.client.database.bean.LocationCity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOCATION_CITY", in the form greenDAO's generator writes.
 */
public class LocationCityDao extends AbstractDao<LocationCity, Long> {

    public static final String TABLENAME = "LOCATION_CITY";

    /**
     * Properties of entity LocationCity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * These ordinals must match the column positions in createTable and the cursor offsets
         * below; the fourth argument marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CityId = new Property(1, String.class, "cityId", false, "CITY_ID");
        public final static Property CityName = new Property(2, String.class, "cityName", false, "CITY_NAME");
    }

    public LocationCityDao(DaoConfig config) {
        super(config);
    }

    public LocationCityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table is already there, so
        // running it again does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION_CITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"CITY_ID\" TEXT," +
                "\"CITY_NAME\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION_CITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocationCity entity) {
        // Bindings are cleared first, so a null field leaves its column NULL instead of the value
        // that an earlier entity bound on the same statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Statement indices start at 1. A null id stays unbound, so SQLite assigns the next
            // autoincrement value.
            stmt.bindLong(1, id);
        }
        String cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindString(2, cityId);
        }
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(3, cityName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocationCity entity) {
        // The same binding, for the plain Android SQLiteStatement that greenDAO can use instead of
        // its own statement wrapper.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindString(2, cityId);
        }
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(3, cityName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is 0 for a plain query
        // and later in a joined one.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocationCity readEntity(Cursor cursor, int offset) {
        // Null columns become null fields rather than 0 or "", so a missing value reads back as
        // missing.
        return new LocationCity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, LocationCity entity, int offset) {
        // Fills an existing object in place, as greenDAO does when it refreshes an entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCityId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCityName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(LocationCity entity, long rowId) {
        // Gives the inserted object its row id, so later update and delete calls can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocationCity entity) {
        // This is null-safe for the entity, while hasKey below throws on a null entity.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LocationCity entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO refresh and update instances of this entity in place.
        return true;
    }
}
