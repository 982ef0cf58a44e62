/*
 * Converts between HazardNewsDB objects and rows of the HAZARD_NEWS_DB table for greenDAO's
 * AbstractDao, which runs the SQL. Writes go through bindValues, which fills a reused insert
 * statement by position. Reads go through readEntity and readKey, which take columns from a cursor
 * starting at an offset. After an insert, updateKeyAfterInsert writes the rowid back into the
 * entity. Positions come from Properties: ordinal n is cursor column offset + n and bind index n +
 * 1, and createTable declares the columns in the same order.
 */
package database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HAZARD_NEWS_DB". In the form greenDAO 2.1's generator gives.
 */
public class HazardNewsDBDao extends AbstractDao<HazardNewsDB, Long> {

    /**
     * Must match the name in createTable and dropTable, which spell it out again.
     */
    public static final String TABLENAME = "HAZARD_NEWS_DB";

    /**
     * Properties of entity HazardNewsDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property marked as primary key (fourth argument true). Its column is INTEGER
         * PRIMARY KEY, which makes it SQLite's rowid.
         */
        public final static Property HazardNewsId = new Property(0, Long.class, "hazardNewsId", true, "HAZARD_NEWS_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Message = new Property(2, String.class, "message", false, "MESSAGE");
        public final static Property Authority_id = new Property(3, String.class, "authority_id", false, "AUTHORITY_ID");
        public final static Property Authority_address = new Property(4, String.class, "authority_address", false, "AUTHORITY_ADDRESS");
        public final static Property Authority_name = new Property(5, String.class, "authority_name", false, "AUTHORITY_NAME");
        public final static Property CreationDate = new Property(6, Long.class, "creationDate", false, "CREATION_DATE");
        public final static Property Level = new Property(7, String.class, "level", false, "LEVEL");
        public final static Property Timestamp = new Property(8, Long.class, "timestamp", false, "TIMESTAMP");
        /**
         * Declared Boolean but stored in an INTEGER column as 1 or 0.
         */
        public final static Property HasHazardNews = new Property(9, Boolean.class, "hasHazardNews", false, "HAS_HAZARD_NEWS");
        public final static Property HazardId = new Property(10, Integer.class, "hazardId", false, "HAZARD_ID");
        public final static Property Address = new Property(11, String.class, "address", false, "ADDRESS");
        public final static Property LocationLatitude = new Property(12, Double.class, "locationLatitude", false, "LOCATION_LATITUDE");
        public final static Property LocationLongitude = new Property(13, Double.class, "locationLongitude", false, "LOCATION_LONGITUDE");
        public final static Property Type_code = new Property(14, String.class, "type_code", false, "TYPE_CODE");
        public final static Property Type_name = new Property(15, String.class, "type_name", false, "TYPE_NAME");
        public final static Property SmallContentUrl = new Property(16, String.class, "smallContentUrl", false, "SMALL_CONTENT_URL");
        public final static Property MediumContentUrl = new Property(17, String.class, "mediumContentUrl", false, "MEDIUM_CONTENT_URL");
        public final static Property LargeContentUrl = new Property(18, String.class, "largeContentUrl", false, "LARGE_CONTENT_URL");
    }


    /**
     * Built by DaoSession with its own cloned configuration, and bound to the session that created
     * it.
     */
    public HazardNewsDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left untouched, columns included, even if
        // they differ from these.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HAZARD_NEWS_DB\" (" + //
                "\"HAZARD_NEWS_ID\" INTEGER PRIMARY KEY ," + // 0: hazardNewsId
                "\"TITLE\" TEXT," + // 1: title
                "\"MESSAGE\" TEXT," + // 2: message
                "\"AUTHORITY_ID\" TEXT," + // 3: authority_id
                "\"AUTHORITY_ADDRESS\" TEXT," + // 4: authority_address
                "\"AUTHORITY_NAME\" TEXT," + // 5: authority_name
                "\"CREATION_DATE\" INTEGER," + // 6: creationDate
                "\"LEVEL\" TEXT," + // 7: level
                "\"TIMESTAMP\" INTEGER," + // 8: timestamp
                "\"HAS_HAZARD_NEWS\" INTEGER," + // 9: hasHazardNews
                "\"HAZARD_ID\" INTEGER," + // 10: hazardId
                "\"ADDRESS\" TEXT," + // 11: address
                "\"LOCATION_LATITUDE\" REAL," + // 12: locationLatitude
                "\"LOCATION_LONGITUDE\" REAL," + // 13: locationLongitude
                "\"TYPE_CODE\" TEXT," + // 14: type_code
                "\"TYPE_NAME\" TEXT," + // 15: type_name
                "\"SMALL_CONTENT_URL\" TEXT," + // 16: smallContentUrl
                "\"MEDIUM_CONTENT_URL\" TEXT," + // 17: mediumContentUrl
                "\"LARGE_CONTENT_URL\" TEXT);"); // 18: largeContentUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, a missing table makes execSQL throw SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HAZARD_NEWS_DB\"";
        // DaoMaster.dropAllTables calls this with ifExists true.
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HazardNewsDB entity) {
        // The statement is reused across inserts, and a null field is skipped rather than bound.
        // Without clearing, it would keep the previous entity's value; cleared parameters insert
        // as NULL.
        stmt.clearBindings();

        Long hazardNewsId = entity.getHazardNewsId();
        // The bind index is ordinal + 1, because binding is 1-based. A null id leaves index 1
        // NULL, so SQLite picks the key on insert.
        if (hazardNewsId != null) {
            stmt.bindLong(1, hazardNewsId);
        }

        // The same null check repeats for every field, down to index 19.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }

        String authority_id = entity.getAuthority_id();
        if (authority_id != null) {
            stmt.bindString(4, authority_id);
        }

        String authority_address = entity.getAuthority_address();
        if (authority_address != null) {
            stmt.bindString(5, authority_address);
        }

        String authority_name = entity.getAuthority_name();
        if (authority_name != null) {
            stmt.bindString(6, authority_name);
        }

        Long creationDate = entity.getCreationDate();
        if (creationDate != null) {
            // creationDate and timestamp bind as longs into INTEGER columns unchanged.
            stmt.bindLong(7, creationDate);
        }

        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(8, level);
        }

        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(9, timestamp);
        }

        Boolean hasHazardNews = entity.getHasHazardNews();
        if (hasHazardNews != null) {
            // Example: true binds 1, false binds 0, and null binds nothing and stores NULL.
            stmt.bindLong(10, hasHazardNews ? 1L: 0L);
        }

        Integer hazardId = entity.getHazardId();
        if (hazardId != null) {
            // The Integer widens to long for bindLong; reading uses getInt, so values stay in int
            // range.
            stmt.bindLong(11, hazardId);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(12, address);
        }

        Double locationLatitude = entity.getLocationLatitude();
        if (locationLatitude != null) {
            // Doubles bind as REAL; a null leaves the coordinate NULL.
            stmt.bindDouble(13, locationLatitude);
        }

        Double locationLongitude = entity.getLocationLongitude();
        if (locationLongitude != null) {
            stmt.bindDouble(14, locationLongitude);
        }

        String type_code = entity.getType_code();
        if (type_code != null) {
            stmt.bindString(15, type_code);
        }

        String type_name = entity.getType_name();
        if (type_name != null) {
            stmt.bindString(16, type_name);
        }

        String smallContentUrl = entity.getSmallContentUrl();
        if (smallContentUrl != null) {
            stmt.bindString(17, smallContentUrl);
        }

        String mediumContentUrl = entity.getMediumContentUrl();
        if (mediumContentUrl != null) {
            stmt.bindString(18, mediumContentUrl);
        }

        String largeContentUrl = entity.getLargeContentUrl();
        if (largeContentUrl != null) {
            // Index 19 is the last parameter and must match the 19 columns declared in
            // createTable.
            stmt.bindString(19, largeContentUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. It is non-zero when the row
        // is part of a wider query, and ordinal 0 sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public HazardNewsDB readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, because the numeric cursor getters never
        // return null and would turn a missing value into a number.
        HazardNewsDB entity = new HazardNewsDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // hazardNewsId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // message
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // authority_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // authority_address
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // authority_name
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // creationDate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // level
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // timestamp
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // hasHazardNews
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // hazardId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // address
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // locationLatitude
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // locationLongitude
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // type_code
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // type_name
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // smallContentUrl
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // mediumContentUrl
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // largeContentUrl
        );
        // A new object is made on every call; caching by key is left to the session's identity
        // scope.
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HazardNewsDB entity, int offset) {
        // Overwrites every field of an existing entity, setting a field to null when its column is
        // NULL, so no old value survives the refresh.
        entity.setHazardNewsId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuthority_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAuthority_address(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAuthority_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreationDate(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setLevel(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTimestamp(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        // Comparing getShort with != 0 means any nonzero stored value, such as 2, reads as true.
        entity.setHasHazardNews(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setHazardId(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setAddress(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLocationLatitude(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setLocationLongitude(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setType_code(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setType_name(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSmallContentUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setMediumContentUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // The last column is offset + 18, so a cursor supplying this entity needs at least offset
        // + 19 columns.
        entity.setLargeContentUrl(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HazardNewsDB entity, long rowId) {
        // rowId is the value SQLite returned for the insert; storing it gives the entity its key
        // even when it was inserted with a null id.
        entity.setHazardNewsId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(HazardNewsDB entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getHazardNewsId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True because the entity has a setter for every property, key included, so values can be
        // written back into it.
        return true;
    }

}
