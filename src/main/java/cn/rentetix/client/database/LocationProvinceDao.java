/*
 * Stores LocationProvince objects in one SQLite table through greenDAO's AbstractDao, with three
 * columns: _id, PROVINCE_ID and PROVINCE_NAME. Properties indexes double as cursor offsets, and
 * bind slots are one higher. createTable, both bindValues and both readEntity must therefore keep
 * that order together. Rows inserted with a null id get one from SQLite, and updateKeyAfterInsert
 * copies it back into the entity.
 */
package cn.rentetix.client.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.rentetix.client.database.bean.LocationProvince;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOCATION_PROVINCE", in the form greenDAO's generator writes.
 */
public class LocationProvinceDao extends AbstractDao<LocationProvince, Long> {

    public static final String TABLENAME = "LOCATION_PROVINCE";

    /**
     * Properties of entity LocationProvince.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property 0 is the primary key in column _id. provinceId and provinceName are text
         * columns 1 and 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProvinceId = new Property(1, String.class, "provinceId", false, "PROVINCE_ID");
        public final static Property ProvinceName = new Property(2, String.class, "provinceName", false, "PROVINCE_NAME");
    }

    public LocationProvinceDao(DaoConfig config) {
        super(config);
    }

    public LocationProvinceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id lets SQLite pick ids for rows inserted with a null id. Both text
        // columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION_PROVINCE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"PROVINCE_ID\" TEXT," +
                "\"PROVINCE_NAME\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION_PROVINCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocationProvince entity) {
        // Clearing first stops a previous entity's values from carrying into slots whose field is
        // now null; those slots go in as NULL. Slots are 1-based, so provinceName at property
        // index 2 is bound to slot 3.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String provinceId = entity.getProvinceId();
        if (provinceId != null) {
            stmt.bindString(2, provinceId);
        }
        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(3, provinceName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocationProvince entity) {
        // This mirrors the DatabaseStatement version for the Android statement type, so change
        // both together.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String provinceId = entity.getProvinceId();
        if (provinceId != null) {
            stmt.bindString(2, provinceId);
        }
        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(3, provinceName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads column offset + 0; a NULL id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocationProvince readEntity(Cursor cursor, int offset) {
        // With offset 0, cursor column 1 becomes provinceId and column 2 becomes provinceName.
        // NULL columns give null fields.
        return new LocationProvince(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, LocationProvince entity, int offset) {
        // Overwrites all three fields of the given object, setting null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProvinceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProvinceName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(LocationProvince entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so later updates of this object
        // target its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocationProvince entity) {
        // A null entity yields null here, whereas hasKey below throws on null.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LocationProvince entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
