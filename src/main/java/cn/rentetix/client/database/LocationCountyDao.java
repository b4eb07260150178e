/*
 * Maps LocationCounty objects to the LOCATION_COUNTY table for greenDAO: an autoincrement _id key
 * plus the COUNTY_ID and COUNTY_NAME text columns. Writes go through bindValues, and reads through
 * readKey and the two readEntity forms. updateKeyAfterInsert gives a new object its row id. Each
 * of them uses the column order 0, 1, 2 set in Properties, so a new column has to be added to
 * createTable, both bindValues, both readEntity methods and Properties together.
 */
package cn.rentetix.client.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.rentetix.client.database.bean.LocationCounty;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOCATION_COUNTY", in the form greenDAO's generator writes.
 */
public class LocationCountyDao extends AbstractDao<LocationCounty, Long> {

    public static final String TABLENAME = "LOCATION_COUNTY";

    /**
     * Properties of entity LocationCounty.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * These ordinals are the column positions that createTable, the binds and the cursor
         * offsets use; the fourth argument marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CountyId = new Property(1, String.class, "countyId", false, "COUNTY_ID");
        public final static Property CountyName = new Property(2, String.class, "countyName", false, "COUNTY_NAME");
    }

    public LocationCountyDao(DaoConfig config) {
        super(config);
    }

    public LocationCountyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true a table that already exists is left alone, so a repeated create
        // does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION_COUNTY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"COUNTY_ID\" TEXT," +
                "\"COUNTY_NAME\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION_COUNTY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocationCounty entity) {
        // Clearing first keeps values of the entity bound before on the same statement from
        // staying in columns whose field is null now.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // SQL statement indices start at 1. Leaving a null id unbound lets SQLite pick the
            // next autoincrement key.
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
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocationCounty entity) {
        // The same binding, for the plain Android SQLiteStatement path.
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
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Columns are read from offset onward, so this also works when the county columns sit
        // after other columns in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocationCounty readEntity(Cursor cursor, int offset) {
        // A NULL column becomes a null field, not 0 or "".
        return new LocationCounty(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, LocationCounty entity, int offset) {
        // Overwrites all three fields of an existing object from the row, as a refresh does.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCountyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCountyName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(LocationCounty entity, long rowId) {
        // Stores the new row id in the inserted object so that it can later be updated or deleted
        // by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocationCounty entity) {
        // This is null-safe for the entity; hasKey below throws NullPointerException on a null
        // entity.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LocationCounty entity) {
        // The id stays null until the entity is inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO refresh and update instances of this entity in place.
        return true;
    }
}
